/*
 * Robolectric tests of the game's activity: launch and splash, engine calls from the GL renderer,
 * touches, focus, the back key, dialogs, destroy and URL opening. Engine calls are read from
 * ShadowTatEngineLib's log. Tests that queue engine work run an empty job through
 * Start.onGlThread, so queued GL work and main-looper posts have finished before they assert.
 * NoExit and destroyUntilExit let onDestroy's process exit be caught as an exception instead of
 * ending the test JVM.
 */
package com.bravador.tengine.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;
import android.widget.TextView;

import com.lantatra.lilflippers.android.R;

import java.io.File;
import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TatEngineActivityTest {
    private TatEngineActivity activity;

    @Before
    public void setUp() {
        // Every test begins from a launched activity with the market bound and an empty call log;
        // launch idles the main looper for five seconds so the splash has ended.
        ShadowTatEngineLib.reset();
        Start.installMarket();
        activity = Start.launch();
    }

    /** Stops System.exit; left out of Robolectric's instrumentation, as it checks every call. */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        /**
         * Allows every other check, so only exit is blocked while this manager is set.
         */
        @Override public void checkPermission(Permission permission) {
        }

        @Override public void checkExit(int status) {
            // The status goes into the message, which destroyUntilExit compares with exit 0.
            throw new SecurityException("exit " + status);
        }
    }

    static String message(AlertDialog dialog) {
        // Reads the body text of an AlertDialog through the platform's standard message view id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void goOffline(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both mobile and wifi leaves the activity no network to find; clearing only one
        // would leave the other.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    @Test
    public void startShowsTheGlViewAndRunsTheEngine() throws InterruptedException {
        // A launch with focus has hidden the splash and placed the GL view second in its layout.
        assertEquals(View.GONE, activity.splashView.getVisibility());
        assertEquals(activity.mView, activity.glViewLayout.getChildAt(1));
        String sdPath = Environment.getExternalStorageDirectory().getPath() + "/.lilflippers/";
        assertTrue(new File(sdPath).isDirectory());

        Start.runSurface(activity.mView, 2);
        List<String> calls = ShadowTatEngineLib.calls();
        // Calls made before SetSdPath vary with the launch, so only the calls after it are
        // compared.
        int start = calls.indexOf("SetSdPath(" + sdPath + ")");
        // The trace for two frames is the app name, one engine start, the 800 by 480 size from
        // runSurface, then one tick per frame.
        assertEquals(List.of("SetAppName(LilFlippers)", "StartEngine()",
                "OnChangeScreenSize(800, 480)", "TickEngine()", "TickEngine()"),
                calls.subList(start + 1, calls.size()));

        // The GL context is lost: a new surface only invalidates the textures.
        Start.runSurface(activity.mView, 0);
        calls = ShadowTatEngineLib.calls();
        // The second surface takes the lost-context branch of onSurfaceCreated: textures are
        // invalidated and the size is set again, with no new start.
        assertEquals(List.of("OnInvalidateTextures()", "OnChangeScreenSize(800, 480)"),
                calls.subList(calls.size() - 2, calls.size()));
        assertEquals(1, calls.stream().filter("StartEngine()"::equals).count());
    }

    @Test
    public void aLaterLaunchLogsNoFolderError() {
        ShadowLog.clear();
        // The folder already exists from setUp's launch, so this launch should log nothing about
        // it.
        Start.launch();
        assertTrue(ShadowLog.getLogsForTag("TatEngineActivity").stream()
                .noneMatch(log -> log.msg.contains(".lilflippers")));
    }

    @Test
    public void touchWithTwoPointersReachesTheEngine() throws InterruptedException {
        PointerCoords first = new PointerCoords();
        first.x = 10;
        first.y = 20;
        PointerCoords second = new PointerCoords();
        second.x = 30;
        second.y = 40;
        // ACTION_POINTER_DOWN is 5 and the shift is 8, so the action is 5 | 256 = 261, a second
        // pointer going down; the view forwards it unchanged.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, new int[] {0, 1},
                new PointerCoords[] {first, second}, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(activity.mView.dispatchTouchEvent(event));
        Start.onGlThread(activity.mView, () -> { });
        // The view flattens x then y for each pointer into one array and passes the pointer count
        // with it.
        assertTrue(ShadowTatEngineLib.calls().contains(
                "OnTouch(" + action + ", [10.0, 20.0, 30.0, 40.0], 2)"));
    }

    @Test
    public void focusPausesAndResumesTheEngine() throws InterruptedException {
        ShadowTatEngineLib.reset();
        // Losing and regaining focus should queue a pause, then a resume, in that order.
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        Start.onGlThread(activity.mView, () -> { });
        assertEquals(List.of("OnPause()", "OnResume()"), ShadowTatEngineLib.calls());
    }

    @Test
    public void backKeyGoesToTheEngine() throws InterruptedException {
        ShadowTatEngineLib.reset();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.onGlThread(activity.mView, () -> { });
        assertEquals(List.of("OnBackPressed()"), ShadowTatEngineLib.calls());
        // Back goes to the engine alone, and the activity stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitWarningYesFinishes() throws InterruptedException {
        activity.showExitWarning();
        // Waits for GL and main-thread work so the warning dialog exists before it is read.
        Start.onGlThread(activity.mView, () -> { });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_warning), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect runs on the main looper, so the looper is idled before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    static void destroyUntilExit(TatEngineActivity destroyed) {
        // Set only around the onDestroy call and removed in finally, so a failed assertion can't
        // leave exits blocked for later tests.
        System.setSecurityManager(new NoExit());
        try {
            destroyed.onDestroy();
            // Reached only if onDestroy returns without calling System.exit.
            fail("onDestroy should end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void destroyStopsTheEngineAndUnbindsBilling() {
        destroyUntilExit(activity);
        assertTrue(ShadowTatEngineLib.calls().contains("StopEngine()"));
        // Destroying the activity unbinds the billing connection once.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());

        // Built without window focus, so it stays in the splash; destroying it must also unbind,
        // which takes the count to 2.
        TatEngineActivity inSplash = Robolectric.buildActivity(TatEngineActivity.class).setup().get();
        destroyUntilExit(inSplash);
        assertEquals(2, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void openUrlOnlineStartsAViewIntent() throws InterruptedException {
        activity.openUrl("http://example.com/more");
        Start.onGlThread(activity.mView, () -> { });
        // Online, the URL goes out as an ACTION_VIEW intent that carries it as data.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/more", intent.getDataString());
    }

    @Test
    public void openUrlOfflineShowsTheOfflineDialog() throws InterruptedException {
        goOffline(activity);
        activity.openUrl("http://example.com/more");
        Start.onGlThread(activity.mView, () -> { });
        assertEquals(activity.getString(R.string.offlineMsg),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        // Offline, the dialog is shown instead and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
