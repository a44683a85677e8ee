/*
 * Declares the static native entry points into the engine. The static block runs once, when the
 * class is first initialized, and loads fmodex before tatengine. If either library fails to load,
 * initialization throws an error, and none of these methods can be called.
 */
package com.bravador.tengine.test;

public class TatEngineLib {
	static {		
		System.loadLibrary("fmodex");
		System.loadLibrary("tatengine");
	}
	
	public native static void SetSdPath(String path);
	public native static void OnChangeScreenSize(int width, int height);
	
	public native static void StartEngine();
	public native static void StopEngine();
	public native static void OnPause();
	public native static void OnResume();
	public native static void OnTouch(int touch_type, float data[], int count);
	public native static void OnInvalidateTextures();
	public native static void OnBackPressed();
	public native static void TickEngine();
	public native static void ProductPurchased(String itemId);
    public native static void SetAppName(String appName);
    public native static void ProductPurchaseCancelled();
}
