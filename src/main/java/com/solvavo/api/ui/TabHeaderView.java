/*
 * Builds one centred TextView header per tab in call order and keeps a parallel list of TabItem
 * records. A header's position among the children therefore equals its index in tabItems. Each
 * header's click listener captures its index when it is made, so headers must only be appended;
 * inserting or removing one would make the sent indices drift. setSelected walks the children to
 * mark the shown tab.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabPane's headers side by side; a tap on one goes to the header listener with its index.
 */
public class TabHeaderView extends LinearLayout {
    /** A tab's header view. */
    public static class Header {
        private final View headerView;

        Header(View headerView) {
            this.headerView = headerView;
        }

        public View getHeaderView() {
            return headerView;
        }
    }

    /** A tab: its id and its header. */
    public static class TabItem {
        public final String tabId;
        private final Header header;

        TabItem(String tabId, Header header) {
            this.tabId = tabId;
            this.header = header;
        }

        public Header getHeader() {
            return header;
        }
    }

    /** Hears a tap on a header. */
    interface HeaderListener {
        void onHeaderClick(int index);
    }

    private final List<TabItem> tabItems = new ArrayList<TabItem>();
    private final HeaderListener listener;

    public TabHeaderView(Context context, HeaderListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        this.listener = listener;
    }

    void addTab(String tabId, String title) {
        // The index is the count before adding, so the first tab gets 0, the second 1, and so on.
        final int index = tabItems.size();
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setGravity(Gravity.CENTER);
        // The horizontal padding is the dimension for 12 and the vertical padding is half of it.
        // If that returns 24, the sides get 24 and the top and bottom get 12.
        int padding = LuaWidget.dimension(12.0, 0);
        header.setPadding(padding, padding / 2, padding, padding / 2);
        header.setOnClickListener(view -> listener.onHeaderClick(index));
        addView(header);
        tabItems.add(new TabItem(tabId, new Header(header)));
    }

    /** Marks the header of the shown tab. */
    void setSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Headers that are not selected are dimmed to 60% opacity. An index outside the range
            // leaves every header dimmed.
            getChildAt(i).setSelected(i == index);
            getChildAt(i).setAlpha(i == index ? 1.0F : 0.6F);
        }
    }

    public List<TabItem> getTabItems() {
        return tabItems;
    }
}
