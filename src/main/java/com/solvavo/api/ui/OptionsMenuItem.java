/*
 * Bundles a menu item's id, title and callback; all three are fixed once it is constructed.
 */
package com.solvavo.api.ui;

/**
 * An item of a form's options menu: its id, its title and the function it calls.
 */
public class OptionsMenuItem {
    public final String id;
    final String title;
    final Object callback;

    OptionsMenuItem(String id, String title, Object callback) {
        this.id = id;
        this.title = title;
        this.callback = callback;
    }
}
