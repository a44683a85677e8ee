package com.bravador.tengine.billing;

import android.app.Activity;
import android.os.Handler;

import com.bravador.tengine.billing.BillingService.RequestPurchase;
import com.bravador.tengine.billing.BillingService.RestoreTransactions;
import com.bravador.tengine.billing.Consts.PurchaseState;
import com.bravador.tengine.billing.Consts.ResponseCode;

/**
 * Hears the market's answers through ResponseHandler. Purchase state changes are posted through
 * the handler, so they run on the handler's thread.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    /** The market's answers need no activity of their own here; the handler is kept. */
    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request,
            ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode);

    void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
                        developerPayload);
            }
        });
    }
}
