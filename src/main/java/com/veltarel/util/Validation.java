/*
 * Each check clears the field's previous error first, then sets a message and returns false only
 * on failure, so running them in turn leaves each field showing its own current result.
 */
package com.veltarel.util;

import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Form checks that mark the field with an error when it fails and clear the mark when it passes.
 */
public class Validation {

    private static final String REQUIRED_MSG = "Required";
    private static final String EMAIL_MSG = "Invalid email";
    private static final String PHONE_MSG = "Invalid phone number";

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, Patterns.EMAIL_ADDRESS, EMAIL_MSG, required);
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, Patterns.PHONE, PHONE_MSG, required);
    }

    private static boolean isValid(EditText editText, Pattern pattern, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (required && !hasText(editText)) return false;
        if (text.length() > 0 && !pattern.matcher(text).matches()) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }
}
