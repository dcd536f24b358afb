/*
 * Turns a script value into an Android ARGB colour int.
 */
package com.solvavo.api.ui;

import android.graphics.Color;

/**
 * Colour values.
 */
public final class ColorUtil {
    private ColorUtil() {
    }

    /**
     * The ARGB colour of a number, or of a String such as "#RRGGBB", "#AARRGGBB", "RRGGBB" or
     * "red"; IllegalArgumentException for anything else.
     */
    public static int toColor(Object value) {
        if (value instanceof Number) {
            // The long is cut to its low 32 bits, so 4278190335 (0xFF0000FF) becomes -16776961,
            // which is opaque blue.
            return (int) ((Number) value).longValue();
        }
        if (!(value instanceof String)) {
            throw new IllegalArgumentException("Not a colour: " + value);
        }
        String text = ((String) value).trim();
        // A "#" is added only to bare 6- or 8-digit hex, so "ff0000" becomes "#ff0000". Names and
        // malformed text go to parseColor as they are.
        if (!text.startsWith("#") && text.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            text = "#" + text;
        }
        return Color.parseColor(text);
    }
}
