/*
 * Reports whether a mobile, Wi-Fi or WiMAX network is connected, and on request shows an offline
 * alert. The alert is built once in the constructor and shown through runOnUiThread, so the
 * offline path can be reached from a non-UI thread. openUrl runs that check before launching a
 * view intent for the URL.
 */
package com.bravador.tengine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lantatra.lilflippers.android.R;

public class InternetUtils {

	private Dialog offlineDialog;
	private Activity activity;
	
	/**
	 * Creating the AlertDialog here needs a thread with a looper, normally the UI thread.
	 */
	public InternetUtils(Activity activity) {
		this.activity = activity;
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    // With a null listener, the button only dismisses the dialog.
	    builder.setNeutralButton(R.string.ok, null);
	    builder.setTitle(R.string.error);
	    builder.setMessage(R.string.offlineMsg);
	    offlineDialog = builder.create();
	}
	
	public boolean isOnline(boolean showDialog) {
		boolean isConnected = false;
		if (activity != null) {
			ConnectivityManager connec =  
		                  (ConnectivityManager)activity
		                  .getSystemService(Context.CONNECTIVITY_SERVICE);
		
		        // getNetworkInfo can return null for a type the device lacks, hence the null
		        // checks below; a missing type counts as disconnected.
		        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        NetworkInfo wimax = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		        
		        boolean mobileConnected = false;
		        boolean wifiConnected = false;
		        boolean wimaxConnected = false;
		        
		        if (mobile != null) {
		        	mobileConnected = mobile.isConnected();
		        }
		        if (wimax != null) {
		        	wimaxConnected = wimax.isConnected();
		        }
		        if (wifi != null) {
		        	wifiConnected = wifi.isConnected();
		        }
		
		      // One connected type is enough. For example, Wi-Fi down and mobile up returns true
		      // and shows no dialog.
		      if (mobileConnected || wifiConnected || wimaxConnected) {
		        	isConnected = true;
		      } else {
		    	  if (showDialog) {
		    		  showOfflineDialog();
		    	  }
		      }
		}
		// Also false when activity is null, and then no dialog is shown.
		return isConnected;
	}
	
	private void showOfflineDialog() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					offlineDialog.show();
				}
			});
		}
	}
	
	public native void showOfflineNotification(String url);
	
	public void openUrl(String url) {
		// Passing true makes an offline user see the dialog, and the URL is then not opened.
		if (isOnline(true)) {
			if (activity != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			}
		}
	}
}
