/*
 * At process start, turns debug mode off and stores the application context in AppConstants for
 * code that has no context of its own.
 */
package com.elvizo.vnstudio;

import android.app.Application;

import com.elvizo.vnstudio.constants.AppConstants;

public class SmartSwitchApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConstants.DEBUG_MODE = false;
        AppConstants.context = getApplicationContext();
    }
}
