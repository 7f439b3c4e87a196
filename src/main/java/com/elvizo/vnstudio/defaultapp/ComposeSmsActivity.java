/*
 * Declares an activity that adds no behavior to the platform Activity.
 */
package com.elvizo.vnstudio.defaultapp;

import android.app.Activity;

public class ComposeSmsActivity extends Activity {

}
