/*
 * Lets a tab view report its kind as a string.
 */
package com.solvavo.api.ui;

/**
 * A tab view that names its kind.
 */
public interface TabbedView {
    String getTabViewType();
}
