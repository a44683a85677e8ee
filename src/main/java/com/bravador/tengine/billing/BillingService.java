/*
 * Sends the three billing requests to the market's bound service and carries the answers back
 * through ResponseHandler. Each request builds a Bundle with the method, API version 1 and the
 * package name, plus its own extras. runRequest sends at once when connected; otherwise it starts
 * a bind and queues the request, and onServiceConnected drains the queue in order. setContext must
 * run before any request, as binding, sending and unbind all use its Context. Purchase state
 * broadcasts arrive in onReceive and go on to ResponseHandler.purchaseResponse.
 */
package com.bravador.tengine.billing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.bravador.tengine.billing.Consts.PurchaseState;
import com.bravador.tengine.billing.Consts.ResponseCode;

import java.util.LinkedList;

/**
 * Sends billing requests to the market's service, binding to it first when needed; a request made
 * before the connection waits for it. Response codes go to ResponseHandler, and purchase state
 * changes, which the market broadcasts, are received from setContext until unbind.
 */
public class BillingService extends BroadcastReceiver implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * Set on connect. It is cleared on disconnect and when a send throws RemoteException, so the
     * next runRequest binds again instead of calling a dead binder.
     */
    private IMarketBillingService mService;
    /**
     * Set by setContext and used to bind, to read the package name for each request, and to
     * unregister in unbind.
     */
    private Context mContext;
    /**
     * Holds requests made while unbound, in the order they were made. It is guarded by the
     * BillingService lock, which both runRequest and onServiceConnected hold.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    abstract class BillingRequest {
        private final String mMethod;

        BillingRequest(String method) {
            mMethod = method;
        }

        /** False when the market can't be bound, so the request can't be sent. */
        boolean runRequest() {
            // Holding the service's lock keeps this check and the enqueue atomic against
            // onServiceConnected, so a request can't be queued after the queue has been drained.
            synchronized (BillingService.this) {
                if (mService != null) {
                    run();
                    return true;
                }
                // While unbound, each call asks to bind again, and the request waits in the queue
                // until onServiceConnected runs it.
                if (bindToMarketBillingService()) {
                    mPendingRequests.add(this);
                    return true;
                }
                return false;
            }
        }

        /**
         * Runs only with mService set: either directly from runRequest or while onServiceConnected
         * drains the queue.
         */
        void run() {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            // Runs after the common extras are in place, so a subclass adds to them.
            addParams(request);
            ResponseCode responseCode;
            try {
                Bundle response = mService.sendBillingRequest(request);
                // An undefined code maps to RESULT_ERROR; for example, 4 reads as
                // RESULT_ITEM_UNAVAILABLE and 9 reads as RESULT_ERROR.
                responseCode = ResponseCode.valueOf(
                        response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
            } catch (RemoteException e) {
                Log.w(TAG, "remote billing service crashed", e);
                // The request is not retried; its handler hears RESULT_ERROR.
                mService = null;
                responseCode = ResponseCode.RESULT_ERROR;
            }
            Log.d(TAG, mMethod + ": " + responseCode);
            responseCodeReceived(responseCode);
        }

        /**
         * Subclasses put their own extras here; the base request adds none.
         */
        void addParams(Bundle request) {
        }

        abstract void responseCodeReceived(ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(Consts.CHECK_BILLING_SUPPORTED);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            super(Consts.REQUEST_PURCHASE);
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        void addParams(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // Without a payload, the extra is left out rather than stored as null.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        public RestoreTransactions() {
            super(Consts.RESTORE_TRANSACTIONS);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /**
     * Must be called before any request or unbind; broadcasts reach this object only between here
     * and unbind.
     */
    public void setContext(Context context) {
        mContext = context;
        // The market broadcasts from its own app, so the receiver is exported.
        mContext.registerReceiver(this, new IntentFilter(Consts.ACTION_PURCHASE_STATE_CHANGED),
                Context.RECEIVER_EXPORTED);
    }

    /** True when the request can go to the market; whether billing is supported comes later. */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    /**
     * True means the request was sent or queued; the outcome arrives later as a response code and
     * a state broadcast.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    private boolean bindToMarketBillingService() {
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
        intent.setPackage(Consts.MARKET_PACKAGE);
        try {
            // BIND_AUTO_CREATE starts the market's service if needed. A false result means the
            // request is not queued and the caller gets false.
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
            return false;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "Billing service connected");
        mService = IMarketBillingService.Stub.asInterface(service);
        // Queued requests run in arrival order on this callback's thread, with the lock held.
        while (!mPendingRequests.isEmpty()) {
            mPendingRequests.removeFirst().run();
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "Billing service disconnected");
        mService = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a state extra reads -1, which PurchaseState.valueOf turns into
        // CANCELED, so nothing is saved as purchased.
        PurchaseState purchaseState = PurchaseState.valueOf(
                intent.getIntExtra(Consts.BILLING_RESPONSE_PURCHASE_STATE, -1));
        // Each broadcast carries one order, so its quantity is one.
        ResponseHandler.purchaseResponse(purchaseState,
                intent.getStringExtra(Consts.BILLING_REQUEST_ITEM_ID), 1,
                intent.getLongExtra(Consts.BILLING_RESPONSE_PURCHASE_TIME, 0),
                intent.getStringExtra(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
    }

    public void unbind() {
        // Needs setContext to have run. The receiver goes first, so no broadcast is handled while
        // the service is being released.
        mContext.unregisterReceiver(this);
        try {
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // The service was never bound.
        }
    }
}
