/*
 * Shows one picker component as a single-choice list whose rows come from a WheelAdapter over the
 * given PickerSelection list. The adapter returns each row as its item and uses the position as
 * its id. It renders the row's text in the platform's single-choice list item, so the checked row
 * shows a check mark.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * One wheel (component) of a PickerView: a list of its rows, the selected one checked.
 */
public class PickerWheel extends ListView {
    /** The rows of a wheel. */
    public static class WheelAdapter extends BaseAdapter {
        private final Context context;
        private final List<PickerView.PickerSelection> rows;

        WheelAdapter(Context context, List<PickerView.PickerSelection> rows) {
            this.context = context;
            this.rows = rows;
        }

        /**
         * Same value as getCount.
         */
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public PickerView.PickerSelection getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a TextView; otherwise a new single-choice
            // row is inflated.
            TextView row = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
            row.setText(rows.get(position).text);
            return row;
        }
    }

    public PickerWheel(Context context, List<PickerView.PickerSelection> rows) {
        super(context);
        // Single choice mode is what lets setItemChecked in PickerView mark exactly one row.
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(new WheelAdapter(context, rows));
    }
}
