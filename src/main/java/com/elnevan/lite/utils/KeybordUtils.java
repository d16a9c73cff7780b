/*
 * Shows or hides the soft keyboard for a text field through the InputMethodManager system service.
 * A missing service is ignored.
 */
package com.elnevan.lite.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens and closes the soft keyboard on a text field.
 */
public class KeybordUtils {
    public static void openKeyboard(EditText editText, Context context) {
        // The field takes focus first because showSoftInput works on the view that holds input
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the field's window token, so the field has to be attached to a
            // window. Flags 0 asks for no special behaviour.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
