/*
 * Links BillingService to the app by holding one PurchaseObserver and one Preferences in static
 * fields. Every method holds the class lock, so register or setPreferences can't interleave with a
 * callback. Response codes reach the observer synchronously on the caller's thread, while purchase
 * states are posted to the observer's handler. With no observer registered, answers are dropped,
 * but a PURCHASED state is still saved.
 */
package com.bravador.tengine.billing;

import com.bravador.tengine.billing.BillingService.RequestPurchase;
import com.bravador.tengine.billing.BillingService.RestoreTransactions;
import com.bravador.tengine.billing.Consts.PurchaseState;
import com.bravador.tengine.billing.Consts.ResponseCode;

/**
 * Hands each answer of the market to the one registered PurchaseObserver. A PURCHASED state is
 * written to the purchase Preferences before the observer hears of it.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;
    private static Preferences sPreferences;

    public static synchronized void register(PurchaseObserver observer) {
        // A later register replaces the earlier observer; passing null stops all callbacks.
        sPurchaseObserver = observer;
    }

    public static synchronized void setPreferences(Preferences preferences) {
        sPreferences = preferences;
    }

    public static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }

    public static synchronized void responseCodeReceived(RequestPurchase request,
            ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    public static synchronized void responseCodeReceived(RestoreTransactions request,
            ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }

    public static synchronized void purchaseResponse(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {
        // Saving before posting means the item already reads as purchased when the posted callback
        // runs.
        if (purchaseState == PurchaseState.PURCHASED && sPreferences != null) {
            sPreferences.setItemAsPurchased(itemId);
        }
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity,
                    purchaseTime, developerPayload);
        }
    }
}
