package com.bravador.tengine.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInMarket;
import com.bravador.tengine.billing.Consts;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the game's activity under Robolectric and does the device's part only. It hands
 * the stand-in market to the billing bind intent, and as the GL host calls the renderer. Run with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The device's part: the billing bind intent reaches the stand-in market. */
    static StandInMarket installMarket() {
        Application application = RuntimeEnvironment.getApplication();
        StandInMarket market = new StandInMarket(application);
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), market);
        return market;
    }

    /** Runs the work on the view's GL thread, waits for it, then runs what it posted to the main thread. */
    static void onGlThread(TatEngineView view, Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(work);
        view.queueEvent(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the GL thread did not run the work");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GL host's part: a first surface, a landscape size, then frames. */
    static void runSurface(TatEngineView view, int frames) throws InterruptedException {
        TatEngineView.TatEngineRenderer renderer = view.mRenderer;
        onGlThread(view, () -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 800, 480);
            for (int i = 0; i < frames; i++) {
                renderer.onDrawFrame(null);
            }
        });
    }

    /** Builds the activity as a device starts it, with window focus, and lets the splash end. */
    static TatEngineActivity launch() {
        TatEngineActivity activity = Robolectric.buildActivity(TatEngineActivity.class)
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    @Test
    public void start() throws InterruptedException {
        installMarket();
        TatEngineActivity activity = launch();
        runSurface(activity.mView, 3);
        for (int i = 0; i < activity.glViewLayout.getChildCount(); i++) {
            System.out.println("glViewLayout holds: " + activity.glViewLayout.getChildAt(i));
        }
        System.out.println("engine calls heard: " + ShadowTatEngineLib.calls());
    }
}
