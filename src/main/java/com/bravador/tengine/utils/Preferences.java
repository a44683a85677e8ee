/*
 * Stores one app-wide flag in a private shared-preferences file kept apart from the billing
 * purchase flags. It records that completed transactions have been restored, so callers can check
 * this before starting a restore.
 */
package com.bravador.tengine.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private final static String PREFS_NAME = "LilFlippers prefs";
    
    private final static String RESTORED_COMPLETED_TRANSACTION = "TransactionRestored";
    private SharedPreferences preferences;
    
    public Preferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    public boolean isTransactionsRestored() {
        // False until setTransactionRestored runs; nothing here resets it.
        return preferences.getBoolean(RESTORED_COMPLETED_TRANSACTION, false);
    }

    public void setTransactionRestored() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(RESTORED_COMPLETED_TRANSACTION, true);
        // commit is synchronous, so a later isTransactionsRestored call sees true.
        editor.commit();
    }
}
