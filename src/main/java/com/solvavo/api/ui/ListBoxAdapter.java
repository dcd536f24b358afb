/*
 * A drop-down Spinner over an ArrayAdapter of ListBoxItem, whose rows show the item text. The
 * spinner's selection listener and performItemClick both go through report. report drops positions
 * that are out of range or equal to reported, so each change reaches the callback once. select and
 * setSelectionCallback preset reported, so that selections made by the app, or the spinner's own
 * first selection, are not passed on.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * A ListBox's view: a drop-down of its items. A new selection, picked from the list or made
 * with performItemClick, goes to the selection callback once.
 */
public class ListBoxAdapter extends Spinner {
    /** An item: its key and the text shown. */
    public static class ListBoxItem {
        public final String key;
        private final String text;

        ListBoxItem(String key, String text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each item through toString, so the rows display the text, not the
            // key.
            return text;
        }
    }

    /** Hears a new selection. */
    public interface ListBoxSelectionCallback {
        void onItemSelected(ListBoxAdapter adapter, ListBoxItem item);
    }

    private final ArrayAdapter<ListBoxItem> itemAdapter;
    private ListBoxSelectionCallback callback;
    /**
     * The last position that was passed on or preset. INVALID_POSITION means none, so any real
     * pick counts as new.
     */
    private int reported = INVALID_POSITION;

    public ListBoxAdapter(Context context) {
        super(context, MODE_DROPDOWN);
        itemAdapter = new ArrayAdapter<ListBoxItem>(context, android.R.layout.simple_spinner_item);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(itemAdapter);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                report(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing it lets the next selection be reported again, even when it is the same
                // item.
                reported = INVALID_POSITION;
            }
        });
    }

    void addItem(String key, String text) {
        itemAdapter.add(new ListBoxItem(key, text));
    }

    /** Selects the item without telling the callback (the app's own selection). */
    void select(int position) {
        reported = position;
        setSelection(position);
    }

    /** With none selected yet, the spinner's first layout selects the first item: not a new selection. */
    void setSelectionCallback(ListBoxSelectionCallback callback) {
        reported = Math.max(getSelectedItemPosition(), 0);
        this.callback = callback;
    }

    public ArrayAdapter<ListBoxItem> getItemAdapter() {
        return itemAdapter;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // setSelection can make the spinner's listener call report as well. Whichever call comes
        // second finds reported already equal and returns, so clicking item 2 reports it once.
        setSelection(position);
        report(position);
        return true;
    }

    private void report(int position) {
        if (position == reported || position < 0 || position >= itemAdapter.getCount()) {
            return;
        }
        reported = position;
        if (callback != null) {
            callback.onItemSelected(this, itemAdapter.getItem(position));
        }
    }
}
