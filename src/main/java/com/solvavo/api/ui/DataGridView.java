/*
 * Builds a TableLayout with a bold title row and then one row per data table, with a cell for each
 * column. Each data row is also kept as a Row holding its model and its cells by column id. Every
 * cell of a row reports that row's data index to the RowListener given to the constructor.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DataGrid's view: a header row of the column titles, then a row for each data row with a
 * cell per column. A tap on a row's cell goes to the row listener with the row's index.
 */
public class DataGridView extends TableLayout {
    /** A column: its id (the key of its value in a data row) and its title. */
    public static class Column {
        private final String columnId;
        final String title;

        Column(String columnId, String title) {
            this.columnId = columnId;
            this.title = title;
        }

        public String getColumnId() {
            return columnId;
        }
    }

    /** A data row and the columns it is shown in. */
    public static class RowModel {
        private final List<Column> columns;
        final LuaTable data;

        RowModel(List<Column> columns, LuaTable data) {
            this.columns = columns;
            this.data = data;
        }

        public List<Column> getColumns() {
            return columns;
        }
    }

    /** A shown row: its model and its cell views by column id. */
    public static class Row {
        private final RowModel rowModel;
        /**
         * Keeps column order. Two columns with the same id would leave only the later cell here,
         * though both are shown.
         */
        private final Map<String, View> cellViews = new LinkedHashMap<String, View>();

        Row(RowModel rowModel) {
            this.rowModel = rowModel;
        }

        public RowModel getRowModel() {
            return rowModel;
        }

        public Map<String, View> getCellViews() {
            return cellViews;
        }
    }

    /** Hears a tap on a row. */
    interface RowListener {
        void onRowClick(int index);
    }

    /**
     * Data rows only. The title row is not in this list.
     */
    private final ArrayList<Row> rows = new ArrayList<Row>();

    public DataGridView(Context context, List<Column> columns, List<LuaTable> data, final RowListener listener) {
        super(context);
        TableRow header = new TableRow(context);
        for (Column column : columns) {
            TextView title = new TextView(context);
            title.setText(column.title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(title);
        }
        // The title row is view child 0, so data row i is view child i+1, while its index in rows
        // stays i.
        addView(header);
        for (LuaTable values : data) {
            // Read before the row is added, so indexes start at 0. The lambda captures this
            // per-row copy.
            final int index = rows.size();
            Row row = new Row(new RowModel(columns, values));
            TableRow line = new TableRow(context);
            for (Column column : columns) {
                TextView cell = new TextView(context);
                Object value = values.getTable(column.getColumnId());
                // A nil value shows as an empty cell. Any other value shows its toString text.
                cell.setText(value == LuaNil.nil ? "" : value.toString());
                // The listener is on each cell, not on the TableRow, so a tap anywhere in the row
                // other than a cell does not report it.
                cell.setOnClickListener(view -> listener.onRowClick(index));
                line.addView(cell);
                // Every RowModel shares the same columns list.
                row.cellViews.put(column.getColumnId(), cell);
            }
            addView(line);
            rows.add(row);
        }
    }

    public ArrayList<Row> getRows() {
        return rows;
    }
}
