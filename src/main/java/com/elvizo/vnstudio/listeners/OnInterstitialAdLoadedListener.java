/*
 * Single-method callback; implementers decide what showInterstitialIfLoaded does.
 */
package com.elvizo.vnstudio.listeners;

public interface OnInterstitialAdLoadedListener {

    void showInterstitialIfLoaded();
}
