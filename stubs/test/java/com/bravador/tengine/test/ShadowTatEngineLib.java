/*
 * Each shadowed TatEngineLib method here only records and prints its call, then returns, so the
 * engine does no work of its own.
 */
package com.bravador.tengine.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native engine libtatengine: a Robolectric shadow of TatEngineLib that records
 * each call with its arguments and prints one line per call, so a run shows what the engine heard.
 */
@Implements(TatEngineLib.class)
public class ShadowTatEngineLib {
    private static final List<String> sCalls = new ArrayList<String>();

    /**
     * Synchronized since renderer calls come on the GL thread while a test reads calls() from its
     * own.
     */
    private static synchronized void heard(String call) {
        sCalls.add(call);
        System.out.println("engine: " + call);
    }

    /** The calls heard so far, oldest first, such as "OnChangeScreenSize(800, 480)". */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(sCalls);
    }

    @Resetter
    public static synchronized void reset() {
        sCalls.clear();
    }

    @Implementation
    protected static void SetSdPath(String path) {
        heard("SetSdPath(" + path + ")");
    }

    @Implementation
    protected static void OnChangeScreenSize(int width, int height) {
        heard("OnChangeScreenSize(" + width + ", " + height + ")");
    }

    @Implementation
    protected static void StartEngine() {
        heard("StartEngine()");
    }

    @Implementation
    protected static void StopEngine() {
        heard("StopEngine()");
    }

    @Implementation
    protected static void OnPause() {
        heard("OnPause()");
    }

    @Implementation
    protected static void OnResume() {
        heard("OnResume()");
    }

    @Implementation
    protected static void OnTouch(int touch_type, float data[], int count) {
        heard("OnTouch(" + touch_type + ", " + Arrays.toString(data) + ", " + count + ")");
    }

    @Implementation
    protected static void OnInvalidateTextures() {
        heard("OnInvalidateTextures()");
    }

    @Implementation
    protected static void OnBackPressed() {
        heard("OnBackPressed()");
    }

    @Implementation
    protected static void TickEngine() {
        heard("TickEngine()");
    }

    @Implementation
    protected static void ProductPurchased(String itemId) {
        heard("ProductPurchased(" + itemId + ")");
    }

    @Implementation
    protected static void SetAppName(String appName) {
        heard("SetAppName(" + appName + ")");
    }

    @Implementation
    protected static void ProductPurchaseCancelled() {
        heard("ProductPurchaseCancelled()");
    }
}
