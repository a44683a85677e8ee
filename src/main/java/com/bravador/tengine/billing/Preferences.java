/*
 * Keeps one purchased flag per item id in a private shared-preferences file, so purchase state
 * survives app restarts.
 */
package com.bravador.tengine.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private final static String PREFS_NAME = "LilFlippers Purchase prefs";
    private SharedPreferences preferences;
    
    public Preferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    public boolean isItemPurchased(String itemId) {
        // An id that was never marked reads as false.
        return preferences.getBoolean(itemId, false);
    }

    public void setItemAsPurchased(String itemId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(itemId, true);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }
}
