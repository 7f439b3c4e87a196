/*
 * Process-wide singleton that remembers one current activity and launches other activities from
 * it. Callers must register an activity with setCurrentActivity first; while none is set,
 * openNewActivity silently does nothing.
 */
package com.elvizo.vnstudio.managers;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class ActivityControllerManager {

    private static ActivityControllerManager activityController;
    private AppCompatActivity currentActivity;

    private ActivityControllerManager() {
    }

    public static ActivityControllerManager getInstance() {
        if (activityController == null) {
            activityController = new ActivityControllerManager();
        }
        return activityController;
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(AppCompatActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void openNewActivity(Class activityToOpen, boolean fadeAnimation) {
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, activityToOpen);
            // True only starts the new screen and keeps the current one; false also finishes the
            // current one, removing it from the back stack.
            if (fadeAnimation) {
                currentActivity.startActivity(intent);
            } else {
                currentActivity.startActivity(intent);
                currentActivity.finish();
            }
        }
    }
}
