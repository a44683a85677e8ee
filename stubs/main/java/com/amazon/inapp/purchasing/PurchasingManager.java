package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Amazon's in-app purchasing SDK: keeps the registered observer and answers each
 * request on the main thread, unpaid: the user id is known, a purchase fails and the purchase
 * updates hold no receipts.
 */
public class PurchasingManager {
    private static final String USER_ID = "local-user";

    private static BasePurchasingObserver sObserver;

    public static void registerObserver(BasePurchasingObserver observer) {
        sObserver = observer;
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                sObserver.onGetUserIdResponse(new GetUserIdResponse(requestId,
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return requestId;
    }

    /**
     * The sku is ignored and the receipt is null; the Amazon SDK buys the named item.
     */
    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                sObserver.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID,
                        PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                // The offset comes back unchanged; the Amazon SDK answers the offset to resume
                // paging from.
                sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        USER_ID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                        Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset,
                        false));
            }
        });
        return requestId;
    }

    private static void answer(Runnable response) {
        if (sObserver != null) {
            new Handler(Looper.getMainLooper()).post(response);
        }
    }
}
