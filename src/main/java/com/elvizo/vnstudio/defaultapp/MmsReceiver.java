/*
 * Broadcast receiver whose onReceive ignores every intent, so delivering a broadcast here has no
 * effect.
 */
package com.elvizo.vnstudio.defaultapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // do nothing
    }
}
