/*
 * Checks three app singletons under Robolectric against a MainActivity built in setUp: the
 * text-to-speech engine's context and language, the soft keyboard's visibility, and whether
 * openNewActivity finishes the current activity. All results are read from Robolectric shadows,
 * not from the managers themselves.
 */
package com.elvizo.vnstudio;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvizo.vnstudio.managers.ActivityControllerManager;
import com.elvizo.vnstudio.managers.InputManager;
import com.elvizo.vnstudio.managers.TextToSpeechManager;
import com.elvizo.vnstudio.views.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import standin.StandInPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        StandInPhone.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void speechEngineIsBuiltFromApplicationAndSetToEnglish() {
        TextToSpeech engine = TextToSpeechManager.getInstance().getTextToSpeech();
        // The context and language are read only after StandInPhone.startSpeechEngine(), so
        // English is expected once the engine has started, not at construction.
        StandInPhone.startSpeechEngine();
        assertSame(RuntimeEnvironment.getApplication(), shadowOf(engine).getContext());
        assertEquals(Locale.ENGLISH, shadowOf(engine).getCurrentLanguage());
    }

    @Test
    public void keyboardShowsAndHides() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputManager.getInstance().showKeyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // hideKeyboard is given a fresh EditText rather than a focused view, and must still clear
        // the visibility that showKeyboard set.
        InputManager.getInstance().hideKeyboard(new EditText(activity));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void openNewActivityFinishesCurrentOnlyWithoutFade() {
        ActivityControllerManager.getInstance().openNewActivity(MainActivity.class, true);
        assertFalse(activity.isFinishing());
        ActivityControllerManager.getInstance().openNewActivity(MainActivity.class, false);
        // getNextStartedActivity returns the earliest recorded intent, which may come from the
        // first call; both calls name MainActivity, so the check holds either way.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
