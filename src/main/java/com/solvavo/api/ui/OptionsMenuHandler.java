/*
 * Turns a form's menuItems into the options menu, fills the activity's menu from them, and maps
 * selected menu entries back to the item whose onClick is sent.
 */
package com.solvavo.api.ui;

import android.view.Menu;
import android.view.MenuItem;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * A form's options menu, from its menuItems ({id, text, onClick} each): it fills the activity's
 * menu, and a selected item sends its onClick with the form and the item's id.
 */
public class OptionsMenuHandler {
    private final FormRegistry form;
    private final Vector<OptionsMenuItem> items = new Vector<OptionsMenuItem>();

    OptionsMenuHandler(FormRegistry form, LuaTable menuItems) {
        this.form = form;
        for (Object entry : menuItems.list) {
            LuaTable item = (LuaTable) entry;
            Object text = item.getTable("text");
            // Every entry must be a table with an id; a nil text becomes an empty title.
            items.add(new OptionsMenuItem(item.getTable("id").toString(), text == LuaNil.nil ? "" : text.toString(), item.getTable("onClick")));
        }
    }

    public Vector<OptionsMenuItem> getItems() {
        return items;
    }

    /** Puts the items in the menu, each under its index. */
    public void fill(Menu menu) {
        menu.clear();
        for (int i = 0; i < items.size(); i++) {
            // The index serves as both item id and order, which is how itemOf finds the item
            // again; clearing first keeps a refill from duplicating items.
            menu.add(Menu.NONE, i, i, items.get(i).title);
        }
    }

    /** The item the menu's item stands for, or null. */
    public OptionsMenuItem itemOf(MenuItem menuItem) {
        int index = menuItem.getItemId();
        // An id outside the list, such as one from another menu, gives null.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void selectItem(OptionsMenuItem item) {
        form.sendCallback(item.callback, item.id);
    }
}
