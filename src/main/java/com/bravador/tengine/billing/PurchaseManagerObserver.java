/*
 * Callback contract an app implements to receive billing events from PurchaseManager, which
 * forwards to one registered implementation. State changes carry only the state and the item id.
 */
package com.bravador.tengine.billing;

import com.bravador.tengine.billing.Consts.PurchaseState;

public interface PurchaseManagerObserver {

    public void onBillingSupported(boolean supported);
    public void onPurchaseSentToServer();
    public void onPurchaseCancelled();
    public void onPurchaseFailed();
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId);
    public void onRestoreTransactionsComplete();
    public void onRestoreTransactionsFailed();
}
