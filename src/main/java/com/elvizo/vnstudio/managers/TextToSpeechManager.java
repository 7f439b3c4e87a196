/*
 * Lazily creates one shared TextToSpeech engine from AppConstants.context and hands it out. The
 * first getInstance call must come after the application has stored that context.
 */
package com.elvizo.vnstudio.managers;

import android.speech.tts.TextToSpeech;

import com.elvizo.vnstudio.constants.AppConstants;

import java.util.Locale;

public class TextToSpeechManager {

    private static TextToSpeechManager textToSpeechManager;
    private static TextToSpeech textToSpeech;

    private TextToSpeechManager() {
    }

    public static TextToSpeechManager getInstance() {
        if (textToSpeechManager == null) {
            textToSpeechManager = new TextToSpeechManager();
            // Engine setup completes asynchronously, so getTextToSpeech can return the engine
            // before onInit has run and before a language is set.
            textToSpeech = new TextToSpeech(AppConstants.context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // English is set on any status other than ERROR; after a failed init, no
                    // language is chosen here.
                    if (status != TextToSpeech.ERROR) {
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                }
            });
        }
        return textToSpeechManager;
    }

    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }
}
