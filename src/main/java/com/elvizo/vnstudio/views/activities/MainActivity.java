/*
 * Home screen that opens the create or restore screen in a shared container, offers store links
 * from the options menu, and preloads one interstitial ad that is shown only when a listener call
 * finds it ready. onCreate registers the activity and the click handlers and starts the ad load;
 * nothing else here loads an ad.
 */
package com.elvizo.vnstudio.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elvizo.vnstudio.R;
import com.elvizo.vnstudio.listeners.OnInterstitialAdLoadedListener;
import com.elvizo.vnstudio.managers.ActivityControllerManager;
import com.elvizo.vnstudio.views.fragments.CreateBackupFragment;
import com.elvizo.vnstudio.views.fragments.RestoreBackupFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The home screen: an entry to create a backup and one to restore a backup, each of which opens
 * its screen over this one.
 */
public class MainActivity extends AppCompatActivity implements OnInterstitialAdLoadedListener, View.OnClickListener {

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityControllerManager.getInstance().setCurrentActivity(this);

        findViewById(R.id.createBackup).setOnClickListener(this);
        findViewById(R.id.restoreBackup).setOnClickListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreate reach this, so any id other than
        // createBackup means restore.
        Fragment fragment = v.getId() == R.id.createBackup ? new CreateBackupFragment() : new RestoreBackupFragment();
        // add stacks the screen in R.id.container without removing anything there and puts nothing
        // on the back stack.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rateUs:
            case R.id.privacyPolicy:
                openPage("market://details?id=" + getPackageName());
                return true;
            case R.id.moreApps:
                openPage("market://search?q=com.elvizo");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openPage(String uri) {
        // startActivity throws ActivityNotFoundException when no installed app handles the market
        // uri.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Override
    public void showInterstitialIfLoaded() {
        // If the ad is not ready yet, the call does nothing, and no later show follows from it.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
