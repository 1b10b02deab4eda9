package com.accenture.lincoln.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the letters a to z of a field as capitals. Only the display changes; the text keeps
 * what was typed.
 */
public class InputLowerToUpper extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
