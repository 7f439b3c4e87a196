/*
 * Lazily created singleton that wraps the platform input method service to show the soft keyboard
 * or hide it for a given EditText.
 */
package com.elvizo.vnstudio.managers;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputManager {

    private static InputManager inputManager;
    private InputMethodManager inputMethodManager;

    public static InputManager getInstance() {
        if (inputManager == null) {
            inputManager = new InputManager();
            // The service is fetched once, from whichever activity is current on the first call;
            // setCurrentActivity must have run by then, or the null activity throws.
            inputManager.inputMethodManager = (InputMethodManager) ActivityControllerManager.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputManager;
    }

    public void showKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard(EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
