/*
 * Robolectric tests of the purchase path, from the game's activity through PurchaseManager to the
 * market that Start.installMarket binds. They check what the engine is told, what is stored and
 * which dialog shows. Each test starts with an empty engine call log and a fresh market whose next
 * purchase state it may set. buy() drives one purchase and waits for the GL thread and the main
 * looper before it reads the calls.
 */
package com.bravador.tengine.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.StandInMarket;
import com.bravador.tengine.billing.Consts;
import com.bravador.tengine.billing.Consts.PurchaseState;
import com.bravador.tengine.billing.PurchaseManager;
import com.bravador.tengine.billing.PurchaseManagerObserver;
import com.bravador.tengine.utils.Preferences;
import com.lantatra.lilflippers.android.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The call the engine log records when a purchase ends in cancellation; each failure path here
     * expects exactly this one call.
     */
    private static final String CANCELLED = "ProductPurchaseCancelled()";
    private StandInMarket market;

    @Before
    public void setUp() {
        // Cleared before the market is installed and the game launched, so calls from an earlier
        // test don't reach these assertions.
        ShadowTatEngineLib.reset();
        market = Start.installMarket();
    }

    /** Launches the game, buys the product as the engine does, and returns what the engine heard. */
    private List<String> buy(TatEngineActivity activity, String productId) throws InterruptedException {
        // Clearing here keeps only the calls this purchase causes and drops launch-time calls such
        // as engine start or restored items.
        ShadowTatEngineLib.reset();
        activity.purchaseProduct(productId);
        // An empty job: once it has run, everything queued on the GL thread before it has run too,
        // and onGlThread then idles the main looper for posted callbacks.
        Start.onGlThread(activity.mView, () -> { });
        return ShadowTatEngineLib.calls();
    }

    private static String latestDialogMessage() {
        return TatEngineActivityTest.message(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlinePurchaseIsCancelledAndNotSent() throws InterruptedException {
        TatEngineActivity activity = Start.launch();
        // Although the market would answer PURCHASED, going offline must end in a cancel alone and
        // leave the product unowned.
        TatEngineActivityTest.goOffline(activity);
        market.setNextPurchaseState(PurchaseState.PURCHASED);
        assertEquals(List.of(CANCELLED), buy(activity, "shop_world_token"));
        assertFalse(PurchaseManager.getInstance().isProductPurchased("shop_world_token"));
    }

    @Test
    public void unbindableMarketCancelsAndSaysInAppIsNotSupported() throws InterruptedException {
        // Makes the bind intent fail, so bindService returns false and the request can't be sent.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        TatEngineActivity activity = Start.launch();
        assertEquals(List.of(CANCELLED), buy(activity, "shop_world_token"));
        assertEquals(activity.getString(R.string.in_app_not_supported), latestDialogMessage());
    }

    @Test
    public void unpaidIsCancelledAndAnEmptyIdFails() throws InterruptedException {
        TatEngineActivity activity = Start.launch();
        // With no state set on the market, the purchase still ends as a cancel.
        assertEquals(List.of(CANCELLED), buy(activity, "shop_world_token"));
        assertFalse(PurchaseManager.getInstance().isProductPurchased("shop_world_token"));
        // Cleared so that the log check below sees only the empty-id purchase.
        ShadowLog.clear();
        // An empty product id also ends in a cancel, and the activity logs onPurchaseFailed.
        assertEquals(List.of(CANCELLED), buy(activity, ""));
        assertTrue(ShadowLog.getLogsForTag("TatEngineActivity").stream()
                .anyMatch(log -> log.msg.equals("onPurchaseFailed")));
    }

    @Test
    public void paidPurchaseIsKeptAndToldToTheEngine() throws InterruptedException {
        TatEngineActivity activity = Start.launch();
        market.setNextPurchaseState(PurchaseState.PURCHASED);
        // A paid order reaches the engine as one call that carries the product id, with no cancel.
        assertEquals(List.of("ProductPurchased(shop_worlds_pack)"), buy(activity, "shop_worlds_pack"));
        assertTrue(PurchaseManager.getInstance().isProductPurchased("shop_worlds_pack"));
    }

    @Test
    public void cancelledOrderIsToldAndShown() throws InterruptedException {
        TatEngineActivity activity = Start.launch();
        market.setNextPurchaseState(PurchaseState.CANCELED);
        assertEquals(List.of(CANCELLED), buy(activity, "shop_pearl_pack_5k"));
        assertFalse(PurchaseManager.getInstance().isProductPurchased("shop_pearl_pack_5k"));
        assertEquals(activity.getString(R.string.in_app_purchase_cancelled), latestDialogMessage());
    }

    @Test
    public void firstLaunchRestoresOwnedItemsOnce() {
        // The item is owned before the first launch, so only a restore of transactions can report
        // it.
        market.own("shop_worlds_pack");
        Start.launch();
        // The restore flag is kept in preferences, so it outlives the activity.
        assertTrue(new Preferences(RuntimeEnvironment.getApplication()).isTransactionsRestored());
        assertTrue(ShadowTatEngineLib.calls().contains("ProductPurchased(shop_worlds_pack)"));
        assertTrue(PurchaseManager.getInstance().isProductPurchased("shop_worlds_pack"));

        ShadowTatEngineLib.reset();
        // A second launch with a newly owned item must not restore again; the flag set above
        // should skip it, so no ProductPurchased call appears.
        market.own("shop_quest_token");
        Start.launch();
        assertFalse(ShadowTatEngineLib.calls().stream().anyMatch(call -> call.startsWith("ProductPurchased")));
    }

    @Test
    public void purchaseManagerKeepsOneObserver() {
        TatEngineActivity activity = Start.launch();
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        PurchaseManagerObserver first = purchaseManager.purchaseObserver;
        PurchaseManagerObserver second = new PurchaseManagerObserver() {
            public void onBillingSupported(boolean supported) { }
            public void onPurchaseSentToServer() { }
            public void onPurchaseCancelled() { }
            public void onPurchaseFailed() { }
            public void onPurchaseStateChange(PurchaseState purchaseState, String itemId) { }
            public void onRestoreTransactionsComplete() { }
            public void onRestoreTransactionsFailed() { }
        };
        // addObserver replaces rather than adds, so the field holds only the newest observer.
        purchaseManager.addObserver(second);
        assertSame(second, purchaseManager.purchaseObserver);
        // Removing the earlier, already replaced observer still clears the field, as asserted
        // below.
        purchaseManager.removeObserver(first);
        assertNull(purchaseManager.purchaseObserver);
    }
}
