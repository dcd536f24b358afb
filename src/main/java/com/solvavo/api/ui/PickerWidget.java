/*
 * Builds one wheel per entry of masterData, turning each entry into key/text rows. On each wheel
 * it preselects the row named by the matching element of selectedKeys, or the first row. entries
 * maps wheel index to the current row: it is filled while building and updated by notifySelection,
 * which rebuilds selectedKeys from it in wheel order. setWidgetEvents expects widgetView to be a
 * PickerView.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * PickerView: a wheel for each component of masterData (a list of [key, text] rows each). The
 * row picked on each wheel is kept in entries and as selectedKeys; PickerSelectionListener sends
 * onSelection.
 */
public class PickerWidget extends LuaWidget {
    public static final String ATTR_SELECTED_KEYS = "selectedKeys";
    public static final String EVENT_SELECTION = "onSelection";

    /** The row picked on each wheel, by wheel index. */
    final Map<Integer, PickerView.PickerSelection> entries = new TreeMap<Integer, PickerView.PickerSelection>();

    public PickerWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "PickerView";
    }

    @Override
    protected View createView(Context context) {
        PickerView view = new PickerView(context);
        Object masterData = getTable("masterData");
        Object selected = getTable(ATTR_SELECTED_KEYS);
        // Clearing first means entries holds only rows of the wheels built below.
        entries.clear();
        if (masterData instanceof LuaTable) {
            for (Object component : ((LuaTable) masterData).list) {
                List<PickerView.PickerSelection> rows = new ArrayList<PickerView.PickerSelection>();
                for (String[] pair : keyTextPairs(component)) {
                    rows.add(new PickerView.PickerSelection(pair[0], pair[1]));
                }
                view.addWheel(rows);
                // The wheel just added is the last child, so its index equals the component's
                // position in masterData.
                int wheel = view.getChildCount() - 1;
                for (int row = 0; row < rows.size(); row++) {
                    // The preselected key is the wheel-th element of selectedKeys; a missing table
                    // or a shorter list gives null.
                    Object key = selected instanceof LuaTable && wheel < ((LuaTable) selected).list.size() ? ((LuaTable) selected).list.get(wheel) : null;
                    // With no preselected key the first row is chosen, otherwise the row whose key
                    // equals it. Example: selectedKeys {"b"} over rows a, b selects row 1. A key
                    // matching no row selects nothing and leaves that wheel out of entries.
                    if (row == 0 && key == null || rows.get(row).key.equals(key)) {
                        view.selectRow(wheel, row);
                        entries.put(wheel, rows.get(row));
                    }
                }
            }
        }
        hapticView = view;
        return view;
    }

    @Override
    protected void setWidgetEvents() {
        ((PickerView) widgetView).setSelectionCallback(new PickerSelectionListener(this));
        ((PickerView) widgetView).setDragListener(new PickerDragListener(this));
    }

    /** Keeps the row picked on a wheel, and the keys picked as selectedKeys. */
    void notifySelection(int component, PickerView.PickerSelection selection) {
        entries.put(component, selection);
        // entries is a TreeMap, so keys are added in wheel order. A wheel with no picked row is
        // skipped, which moves every later key down one place.
        LuaTable keys = new LuaTable();
        for (PickerView.PickerSelection entry : entries.values()) {
            keys.add(entry.key);
        }
        setTable(ATTR_SELECTED_KEYS, keys);
    }
}
