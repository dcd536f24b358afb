/*
 * Reads a skin table once into final fields and turns them into Android drawing: a background
 * drawable for a view, a text colour, and a font size and weight applied to a TextView. The
 * constructor does every type check, so the getters never see a value of the wrong type. Colours
 * stay null when unset, which lets getBackgroundDrawable tell "no background" apart from a colour.
 */
package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A skin: background colour or image, border, corner radius, text colour and font, read from a
 * skin table (backgroundColor, backgroundImage, borderColor, borderWidth, cornerRadius,
 * fontColor, fontSize, fontWeight).
 */
public class Skin implements Serializable {
    /**
     * Null when the table gives no string or number colour; see color.
     */
    private final Integer backgroundColor;
    private final String backgroundImage;
    private final Integer borderColor;
    private final int borderWidth;
    private final int cornerRadius;
    /**
     * Black when fontColor is unset or is neither a string nor a number.
     */
    private final int textColor;
    /**
     * Zero means no size was given, and applyFont then leaves the view's size alone.
     */
    private final float fontSize;
    private final boolean bold;

    public Skin(LuaTable table) {
        backgroundColor = color(table.getTable("backgroundColor"));
        Object image = table.getTable("backgroundImage");
        backgroundImage = image instanceof String ? (String) image : null;
        borderColor = color(table.getTable("borderColor"));
        borderWidth = LuaWidget.dimension(table.getTable("borderWidth"), 0);
        cornerRadius = LuaWidget.dimension(table.getTable("cornerRadius"), 0);
        Integer fontColor = color(table.getTable("fontColor"));
        textColor = fontColor != null ? fontColor : Color.BLACK;
        Object size = table.getTable("fontSize");
        fontSize = size instanceof Number ? ((Number) size).floatValue() : 0;
        // Only the exact string "bold" sets bold; any other weight, or none, gives normal.
        bold = "bold".equals(table.getTable("fontWeight"));
    }

    /**
     * Only strings and numbers reach ColorUtil.toColor; any other value yields null, which means
     * unset.
     */
    private static Integer color(Object value) {
        return value instanceof String || value instanceof Number ? ColorUtil.toColor(value) : null;
    }

    /** A drawable from the app's assets, or null when there is none of that name. */
    public static Drawable loadImage(String assetName) {
        if (assetName == null) {
            return null;
        }
        // try-with-resources closes the asset stream whether decoding succeeds or fails; a missing
        // asset throws IOException and becomes null.
        try (InputStream in = KonyMain.getAppContext().getAssets().open(assetName)) {
            return new BitmapDrawable(KonyMain.getAppContext().getResources(), in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The background image, else the colour with border and corners; null when the skin sets neither. */
    public Drawable getBackgroundDrawable() {
        Drawable image = loadImage(backgroundImage);
        if (image != null) {
            return image;
        }
        // With neither colour there is nothing to draw, so the view keeps its own background.
        if (backgroundColor == null && borderColor == null) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        // A border-only skin gets a transparent fill, so only the stroke shows.
        drawable.setColor(backgroundColor != null ? backgroundColor : Color.TRANSPARENT);
        // The stroke needs both a colour and a positive width: a borderColor with borderWidth 0
        // draws no border, while the corner radius still shapes the fill.
        if (borderColor != null && borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public int getTextColor() {
        return textColor;
    }

    public void applyFont(TextView view) {
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        // Keeps the view's current typeface and changes only its style, so a non-bold skin also
        // clears a bold set earlier.
        view.setTypeface(view.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
