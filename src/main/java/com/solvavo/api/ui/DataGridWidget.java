/*
 * Reads the column definitions and the data rows from the widget's properties and builds a
 * DataGridView from them. When a row is tapped, the view's listener stores its index as
 * selectedIndex and then raises onRowClick. If columnHeadersConfig or data is not a table, it
 * counts as empty: no columns, or no rows.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * DataGrid: a DataGridView of its data (a list of rows, each a table by column id) in the
 * columns of columnHeadersConfig ({columnID, columnHeaderText} each). A tapped row becomes
 * selectedIndex and is sent to onRowClick.
 */
public class DataGridWidget extends LuaWidget {
    public static final String ATTR_SELECTED_INDEX = "selectedIndex";
    public static final String EVENT_ON_ROW_CLICK = "onRowClick";

    public DataGridWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "DataGrid";
    }

    @Override
    protected View createView(Context context) {
        List<DataGridView.Column> columns = new ArrayList<DataGridView.Column>();
        Object config = getTable("columnHeadersConfig");
        if (config instanceof LuaTable) {
            for (Object entry : ((LuaTable) config).list) {
                // Each entry must be a table, or the cast fails.
                LuaTable column = (LuaTable) entry;
                Object title = column.getTable("columnHeaderText");
                // A nil header text shows as an empty title. The column id is the toString of
                // columnID.
                columns.add(new DataGridView.Column(column.getTable("columnID").toString(), title == LuaNil.nil ? "" : title.toString()));
            }
        }
        List<LuaTable> rows = new ArrayList<LuaTable>();
        Object data = getTable("data");
        if (data instanceof LuaTable) {
            for (Object row : ((LuaTable) data).list) {
                // Rows must be tables, or the cast fails. Only the array part of data is read.
                rows.add((LuaTable) row);
            }
        }
        return new DataGridView(context, columns, rows, index -> {
            // The 0-based index is stored as a double before the event, so the third row gives 2.0
            // and the handler sees it.
            setTable(ATTR_SELECTED_INDEX, (double) index);
            sendEvent(EVENT_ON_ROW_CLICK);
        });
    }
}
