/*
 * Builds a ListBoxAdapter from masterData and keeps itemList as a key-to-text copy, rebuilt each
 * time the view is built. Once the view exists, setWidgetEvents wires the selection callback,
 * which stores the picked key under selectedKey before the listener hears it. Setting selectedKey
 * from the script selects the matching item through select, which does not fire the callback.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * ListBox: a ListBoxAdapter of the [key, text] items of masterData (itemList: text by key). A
 * new selection is kept as selectedKey and goes on through ListBoxSelectionListener.
 */
public class ListBoxWidget extends LuaWidget {
    public static final String ATTR_SELECTION_KEY = "selectedKey";
    public static final String EVENT_SELECTION = "onSelection";

    final LuaTable itemList = new LuaTable();

    public ListBoxWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "ListBox";
    }

    @Override
    protected View createView(Context context) {
        ListBoxAdapter view = new ListBoxAdapter(context);
        // Cleared first so that a rebuilt view does not keep items from an older masterData.
        itemList.map.clear();
        for (String[] pair : keyTextPairs(getTable("masterData"))) {
            view.addItem(pair[0], pair[1]);
            itemList.setTable(pair[0], pair[1]);
        }
        // The spinner itself takes haptic feedback, and it is returned without wrapForParent, even
        // under a non-flex parent.
        hapticView = view;
        return view;
    }

    @Override
    protected void setWidgetEvents() {
        final ListBoxSelectionListener listener = new ListBoxSelectionListener(this);
        ((ListBoxAdapter) widgetView).setSelectionCallback((adapter, item) -> {
            setTable(ATTR_SELECTION_KEY, item.key);
            listener.onItemSelected(adapter, item);
        });
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        if (((String) key).intern() == ATTR_SELECTION_KEY) {
            ListBoxAdapter view = (ListBoxAdapter) widgetView;
            for (int i = 0; i < view.getItemAdapter().getCount(); i++) {
                // Keys are compared with equals against the stored value, so only a String value
                // equal to a key matches.
                if (view.getItemAdapter().getItem(i).key.equals(value)) {
                    view.select(i);
                }
            }
        } else {
            super.applyViewProperty(key, value);
        }
    }
}
