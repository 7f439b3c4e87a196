/*
 * Drives MainActivity through Robolectric as a user would. After setUp builds it and drains the
 * main looper, one test clicks the create and restore backup entries, checks which fragment fills
 * R.id.container and which menu items show, then leaves with the home button; the other clicks two
 * menu items and reads the store intents they start. idle() runs pending main-looper tasks after
 * each click, because fragment transactions and menu rebuilds are posted rather than done at once.
 */
package com.elvizo.vnstudio;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.elvizo.vnstudio.constants.AppConstants;
import com.elvizo.vnstudio.managers.ActivityControllerManager;
import com.elvizo.vnstudio.views.activities.MainActivity;
import com.elvizo.vnstudio.views.fragments.CreateBackupFragment;
import com.elvizo.vnstudio.views.fragments.RestoreBackupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        StandInPhone.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void launcherOpensHomeScreenAndEachEntryItsBackupScreen() {
        // By the end of setup the app is expected to have stored the application context in
        // AppConstants and registered this activity as current.
        assertSame(RuntimeEnvironment.getApplication(), AppConstants.context);
        assertSame(activity, ActivityControllerManager.getInstance().getCurrentActivity());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.rateUs).isVisible() && menu.findItem(R.id.privacyPolicy).isVisible());

        activity.findViewById(R.id.createBackup).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreateBackupFragment);
        menu = shadowOf(activity).getOptionsMenu();
        // While a backup fragment is shown, the menu is expected to hide its general entries and
        // show a forward item instead.
        assertFalse(menu.findItem(R.id.moreApps).isVisible() || menu.findItem(R.id.privacyPolicy).isVisible());
        assertTrue(menu.findItem(R.id.forward).isVisible());
        // android.R.id.home is the toolbar's up button; afterwards the container must be empty, so
        // the fragment has to be removed, since a merely hidden one would still be found.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));

        activity.findViewById(R.id.restoreBackup).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RestoreBackupFragment);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.rateUs).isVisible());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void menuOpensStorePages() {
        shadowOf(activity).clickMenuItem(R.id.rateUs);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.elvizo.vnstudio", rate.getDataString());
        shadowOf(activity).clickMenuItem(R.id.moreApps);
        assertEquals("market://search?q=com.elvizo", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
