/*
 * Turns a TabPane's child widgets into one of three layouts, chosen once in createView by
 * viewType. State shows which layout is live: container is non-null only for the header pane,
 * pager and pages are set only for the paged layout, and widgetView is a TabHostView for the tab
 * host. In the tab host and the paged layout, each child's view is detached and placed directly.
 * In the header pane, createView builds only the headers, and addChildViews adds the children to
 * container later. All three layouts report a change of tab through showTab, which stores
 * activeTab and sends onTabClick.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * TabPane: its children are its tabs (each titled by its tabName). By viewType it shows them as
 * a TabPaneView with a strip of headers over the shown tab (the default), as Android's tabs
 * ("tabhost": a TabHostView), or as pages to swipe ("pageview": a LinearLayout holding a
 * ViewPager of TabPaneView pages). The tab shown is activeTab; a change sends onTabClick.
 */
public class TabPaneWidget extends ContainerWidget {
    public static final String ATTR_ACTIVE_TAB = "activeTab";
    public static final String EVENT_ON_TAB_CLICK = "onTabClick";

    /**
     * The header pane's content frame. It is null in the other layouts, so it also serves as the
     * test for which layout is live.
     */
    private transient ViewGroup container;
    /**
     * The page views in tab order; the adapter serves them by position.
     */
    private transient ArrayList<View> pages;
    private transient ViewPager pager;

    public TabPaneWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "TabPane";
    }

    private String title(LuaWidget tab) {
        Object name = tab.getTable("tabName");
        // Falls back to the tab's id when tabName is nil; any other value, a number included, is
        // shown by its toString.
        return name == LuaNil.nil ? tab.getID() : name.toString();
    }

    /**
     * A view can have only one parent, so it is removed from its current one before being added
     * elsewhere. A view with no parent, or one whose parent is not a ViewGroup, is returned
     * unchanged.
     */
    private static View detached(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    @Override
    protected View createView(Context context) {
        Object viewType = getTable("viewType");
        if ("tabhost".equals(viewType)) {
            final TabHostView host = new TabHostView(context);
            for (LuaWidget tab : childWidgets) {
                host.addTab(tab.getID(), title(tab), detached(tab.getWidget()));
            }
            // The listener ignores the tab id and passes the index of the current tab, which
            // follows the order in which tabs were added.
            host.getTabHost().setOnTabChangedListener(tabId -> showTab(host.getTabHost().getCurrentTab()));
            return host;
        }
        if ("pageview".equals(viewType)) {
            pages = new ArrayList<View>();
            for (LuaWidget tab : childWidgets) {
                pages.add(page(context, tab));
            }
            pager = new ViewPager(context);
            // Keeps every page alive so pages are not destroyed and rebuilt while swiping; the
            // floor of 1 covers a pane with no tabs. With 3 tabs the limit is 3.
            pager.setOffscreenPageLimit(Math.max(1, pages.size()));
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return pages.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page view is its own key, because instantiateItem returns the view
                    // itself.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup parent, int position) {
                    // Adds the stored view rather than building a new one; destroyItem removes it
                    // so it can be added again later.
                    parent.addView(pages.get(position));
                    return pages.get(position);
                }

                @Override
                public void destroyItem(ViewGroup parent, int position, Object object) {
                    parent.removeView((View) object);
                }
            });
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showTab(position);
                }
            });
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return layout;
        }
        TabPaneView pane = new TabPaneView(context);
        TabHeaderScrollView strip = new TabHeaderScrollView(context);
        // The header listener is showTab, so a header tap passes its index straight there.
        TabHeaderView headers = new TabHeaderView(context, this::showTab);
        strip.addView(headers);
        pane.addView(strip);
        container = new FrameLayout(context);
        // container stays empty here; addChildViews adds the tabs' views after createView.
        pane.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Headers follow childWidgets order, the same order in which addChildViews fills
        // container, so header i and content child i are the same tab.
        for (LuaWidget tab : childWidgets) {
            headers.addTab(tab.getID(), title(tab));
        }
        return pane;
    }

    private static TabPaneView page(Context context, LuaWidget tab) {
        TabPaneView page = new TabPaneView(context);
        View view = detached(tab.getWidget());
        view.setTag(tab.getID());
        page.addView(view);
        return page;
    }

    /** A tab added once the view exists joins the headers, the host or the pages. */
    @Override
    protected void addChildView(LuaWidget tab) {
        // The layouts are told apart by state: container means the header pane, a TabHostView
        // means the tab host, and anything else is the paged layout, where pages and pager are
        // set.
        if (container != null) {
            super.addChildView(tab);
            ((TabHeaderView) ((TabHeaderScrollView) ((TabPaneView) widgetView).getChildAt(0)).getChildAt(0)).addTab(tab.getID(), title(tab));
            Object active = getTable(ATTR_ACTIVE_TAB);
            // Reapplying the active tab hides the new child unless it is the active one; a missing
            // activeTab, or one that is not a number, means tab 0.
            showView(active instanceof Number ? ((Number) active).intValue() : 0);
        } else if (widgetView instanceof TabHostView) {
            ((TabHostView) widgetView).addTab(tab.getID(), title(tab), detached(tab.getWidget()));
        } else {
            pages.add(page(widgetView.getContext(), tab));
            // Raised to the page count so the new page also stays alive; the count is at least 1
            // here, so no floor is needed.
            pager.setOffscreenPageLimit(pages.size());
            // Tells the pager the count has grown so it can show the new page.
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    /** Builds the tabs' views into the header pane; the other layouts hold them already. */
    @Override
    protected void addChildViews() {
        // In the tab host and paged layouts, createView already placed each tab's view, so nothing
        // is added here.
        if (container != null) {
            for (LuaWidget tab : childWidgets) {
                // Calls the base addChildView, not this class's override, which would add a second
                // header for each tab.
                super.addChildView(tab);
            }
            Object active = getTable(ATTR_ACTIVE_TAB);
            showView(active instanceof Number ? ((Number) active).intValue() : 0);
        }
    }

    @Override
    protected ViewGroup getChildContainer() {
        return container;
    }

    private void showView(int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // GONE keeps hidden tabs from taking space. With three tabs and index 1, child 1 is
            // VISIBLE and children 0 and 2 are GONE; an index past the last child hides all of
            // them.
            container.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        TabPaneView pane = (TabPaneView) widgetView;
        ((TabHeaderView) ((TabHeaderScrollView) pane.getChildAt(0)).getChildAt(0)).setSelected(index);
    }

    /** Shows the tab (in the header pane) and, when it changes, keeps it and sends onTabClick. */
    private void showTab(int index) {
        if (container != null) {
            showView(index);
        }
        Object active = getTable(ATTR_ACTIVE_TAB);
        // Only a real change is stored and sent. With activeTab 2.0, tapping header 2 does
        // nothing, while tapping header 0 stores 0.0 and sends onTabClick(0.0).
        if (!(active instanceof Number) || ((Number) active).intValue() != index) {
            setTable(ATTR_ACTIVE_TAB, (double) index);
            sendEvent(EVENT_ON_TAB_CLICK, (double) index);
        }
    }
}
