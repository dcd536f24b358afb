/*
 * Holds a form's vertical stack and keeps references to the body's scroll view and content view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A form's root view: its headers, the scrolling body and its footers, top to bottom. getBodyScrollView() is the
 * body's scroll view, getBodyContent() the ViewGroup that holds the body's widgets.
 */
public class FormRootView extends LinearLayout {
    private final View scrollView;
    private final ViewGroup content;

    /**
     * For a flex form, scrollView and content are the same object. FormRegistry adds the children
     * itself.
     */
    public FormRootView(Context context, View scrollView, ViewGroup content) {
        super(context);
        setOrientation(VERTICAL);
        this.scrollView = scrollView;
        this.content = content;
    }

    public View getBodyScrollView() {
        return scrollView;
    }

    public ViewGroup getBodyContent() {
        return content;
    }
}
