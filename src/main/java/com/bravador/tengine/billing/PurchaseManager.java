/*
 * Wraps the billing service in one process-wide instance that an activity creates through
 * initializeInstance; getInstance returns null until that call. The constructor hands a
 * Preferences store to ResponseHandler and registers an inner observer, which turns billing
 * callbacks into calls on at most one PurchaseManagerObserver. Support checks, purchase requests
 * and restores go straight to BillingService. isProductPurchased only reads the local purchased
 * flags and makes no billing request.
 */
package com.bravador.tengine.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bravador.tengine.billing.BillingService.RequestPurchase;
import com.bravador.tengine.billing.BillingService.RestoreTransactions;
import com.bravador.tengine.billing.Consts.PurchaseState;
import com.bravador.tengine.billing.Consts.ResponseCode;

public class PurchaseManager {
    private static final String TAG = "PurchaseManager";

    /**
     * Overwritten by each initializeInstance call.
     */
    private static PurchaseManager instance;

    private Activity context;
    private Preferences preferences;
    private BillingService billingService;
    private Handler handler;
    
    /**
     * Single listener slot. It is public, so it can also be set directly. While it is null, the
     * inner observer drops events after any logging.
     */
    public PurchaseManagerObserver purchaseObserver;

    /**
     * new Handler() binds to the calling thread's looper and throws on a thread without one, so
     * this must run on such a thread, normally the UI thread.
     */
    private PurchaseManager(Activity context) {
        this.context = context;
        preferences = new Preferences(context);
        this.handler = new Handler();
        ResponseHandler.setPreferences(preferences);
        billingService = new BillingService();
        billingService.setContext(context);
        ResponseHandler.register(new CustomPurchaseObserver(context, handler));
    }

    public static void initializeInstance(Activity context) {
        instance = new PurchaseManager(context);
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    public boolean isBillingSupported() {
        return billingService.checkBillingSupported();
    }

    public boolean requestPurchase(String productId) {
        return billingService.requestPurchase(productId, null);
    }

    public boolean isProductPurchased(String productId) {
        return preferences.isItemPurchased(productId);
    }
    
    public void addObserver(PurchaseManagerObserver observer) {
        // Replaces any earlier observer, because only one is held at a time.
        purchaseObserver = observer;
    }
    
    public void removeObserver(PurchaseManagerObserver observer) {
        // Clears the slot whatever observer is passed, even one that is not the current listener.
        purchaseObserver = null;
    }

    public void unbind() {
        billingService.unbind();
    }

    public boolean restoreTransactions() {
        return billingService.restoreTransactions();
    }
    
    /**
     * Reads purchaseObserver on each callback, so setting or clearing the slot takes effect from
     * the next event.
     */
    private class CustomPurchaseObserver extends PurchaseObserver {

        public CustomPurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (purchaseObserver != null) {
                purchaseObserver.onBillingSupported(supported);
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState,
                String itemId, int quantity, long purchaseTime,
                String developerPayload) {
            if (purchaseObserver != null) {
                // Quantity, purchase time and developer payload are not forwarded.
                purchaseObserver.onPurchaseStateChange(purchaseState, itemId);
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request,
                ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // RESULT_OK maps to onPurchaseSentToServer and RESULT_USER_CANCELED maps to
            // onPurchaseCancelled. Every other code maps to onPurchaseFailed.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                if (purchaseObserver != null) {
                    purchaseObserver.onPurchaseSentToServer();
                }
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                if (purchaseObserver != null) {
                    purchaseObserver.onPurchaseCancelled();
                }
            } else {
                Log.i(TAG, "purchase failed");
                if (purchaseObserver != null) {
                    purchaseObserver.onPurchaseFailed();
                }
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
            // Any code other than RESULT_OK counts as a failed restore.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                if (purchaseObserver != null) {
                    purchaseObserver.onRestoreTransactionsComplete();
                }
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
                if (purchaseObserver != null) {
                    purchaseObserver.onRestoreTransactionsFailed();
                }
            }
        }

    }

}
