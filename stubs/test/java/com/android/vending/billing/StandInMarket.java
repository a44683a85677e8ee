package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravador.tengine.billing.Consts;
import com.bravador.tengine.billing.Consts.PurchaseState;
import com.bravador.tengine.billing.Consts.ResponseCode;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's billing service, served in the same process. It answers unpaid:
 * billing is supported, a purchase is cancelled by the user and a restore finds nothing owned.
 * Only a test's own call makes the buyer pay or has the order cancelled. State changes are
 * broadcast, as the market does.
 */
public class StandInMarket extends IMarketBillingService.Stub {
    private final Context mContext;
    private final Set<String> mOwned = new LinkedHashSet<String>();
    private PurchaseState mNextPurchaseState;

    public StandInMarket(Context context) {
        mContext = context;
    }

    /** A test's call: the next purchase is paid (PURCHASED) or has its order cancelled (CANCELED). */
    public synchronized void setNextPurchaseState(PurchaseState state) {
        mNextPurchaseState = state;
    }

    /** A test's call: the buyer already owns the item, so a restore reports it. */
    public synchronized void own(String itemId) {
        mOwned.add(itemId);
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(Consts.BILLING_REQUEST_METHOD);
        String itemId = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
        ResponseCode responseCode = ResponseCode.RESULT_OK;
        if (Consts.REQUEST_PURCHASE.equals(method)) {
            if (itemId == null || itemId.isEmpty()) {
                responseCode = ResponseCode.RESULT_DEVELOPER_ERROR;
            } else if (mNextPurchaseState == null) {
                responseCode = ResponseCode.RESULT_USER_CANCELED;
            } else {
                if (mNextPurchaseState == PurchaseState.PURCHASED) {
                    mOwned.add(itemId);
                }
                broadcastState(mNextPurchaseState, itemId,
                        request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
                mNextPurchaseState = null;
            }
        } else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
            for (String owned : mOwned) {
                broadcastState(PurchaseState.PURCHASED, owned, null);
            }
        } else if (!Consts.CHECK_BILLING_SUPPORTED.equals(method)) {
            responseCode = ResponseCode.RESULT_DEVELOPER_ERROR;
        }
        Bundle response = new Bundle();
        response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, responseCode.ordinal());
        return response;
    }

    private void broadcastState(PurchaseState state, String itemId, String developerPayload) {
        Intent intent = new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED);
        intent.putExtra(Consts.BILLING_RESPONSE_PURCHASE_STATE, state.ordinal());
        intent.putExtra(Consts.BILLING_REQUEST_ITEM_ID, itemId);
        intent.putExtra(Consts.BILLING_RESPONSE_PURCHASE_TIME, System.currentTimeMillis());
        intent.putExtra(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);
        mContext.sendBroadcast(intent);
    }
}
