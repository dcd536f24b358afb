/*
 * Wraps a TabHost built in code: a vertical layout stacks a TabWidget over a FrameLayout for
 * content, and each gets the framework id that TabHost.setup looks up. addTab records the tab id
 * and registers a TabSpec whose content factory returns the view it was given. The tab pane adds
 * tabs through addTab and listens for tab changes through getTabHost.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The TabPane as Android's own tabs ("KonyTabWidget"): a TabHost whose tab widget shows the
 * headers and whose content is the current tab's view.
 */
public class TabHostView extends FrameLayout implements TabbedView {
    /** A tab of the host: its id. */
    public static class Tab {
        private final String tabId;

        Tab(String tabId) {
            this.tabId = tabId;
        }

        public String getTabId() {
            return tabId;
        }
    }

    private final TabHost tabHost;
    private final List<Tab> tabs = new ArrayList<Tab>();

    public TabHostView(Context context) {
        super(context);
        tabHost = new TabHost(context, null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabWidget = new TabWidget(context);
        // TabHost.setup finds its tab widget and content frame by these exact framework ids.
        tabWidget.setId(android.R.id.tabs);
        layout.addView(tabWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabHost.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setup runs after the views with those ids are added and before any addTab, which needs
        // the host already set up.
        tabHost.setup();
        addView(tabHost);
    }

    void addTab(String tabId, String title, final View content) {
        tabs.add(new Tab(tabId));
        // The content factory ignores its tag and returns the same view every time, so the view
        // must have no other parent; TabPaneWidget detaches it first.
        tabHost.addTab(tabHost.newTabSpec(tabId).setIndicator(title).setContent(tag -> content));
    }

    @Override
    public String getTabViewType() {
        return "KonyTabWidget";
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public TabHost getTabHost() {
        return tabHost;
    }
}
