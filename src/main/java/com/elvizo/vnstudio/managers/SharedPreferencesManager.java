/*
 * Holds one shared handle on the app's private preferences file and reads and writes strings
 * through it. The first getInstance call opens the file; later calls return the same object, so
 * changing AppConstants.context afterwards has no effect.
 */
package com.elvizo.vnstudio.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvizo.vnstudio.constants.AppConstants;

public class SharedPreferencesManager {

    private static SharedPreferencesManager sharedPreferencesManager;
    private SharedPreferences sharedPreferences;

    private SharedPreferencesManager() {
    }

    /**
     * The first call opens the preferences through AppConstants.context, which the application
     * sets.
     */
    public static SharedPreferencesManager getInstance() {
        if (sharedPreferencesManager == null) {
            sharedPreferencesManager = new SharedPreferencesManager();
            sharedPreferencesManager.sharedPreferences = AppConstants.context.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferencesManager;
    }

    public void setString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so an
        // immediate getString already sees the value; under Android's rules a null value removes
        // the key.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns AppConstants.KEY_NOT_FOUND for a key that was never set.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, AppConstants.KEY_NOT_FOUND);
    }
}
