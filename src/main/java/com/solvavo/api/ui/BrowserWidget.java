/*
 * Script Browser widget backed by a KonyWeb view. While the widget is being restored, a property
 * change is passed straight to the view: url loads that address, htmlString loads the markup as
 * UTF-8 HTML, and other keys go to LuaWidget. The load listener is held on the widget, so a view
 * built later receives it and an existing view is updated at once. KonyWeb reports page events
 * back through onPageEvent, which turns them into script events.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The Browser: a KonyWeb that shows its url (or its htmlString). A change of either loads it
 * again; the page events go to onPageStarted, onPageFinished and onFailure, and to the load
 * listener (FormHost uses one to learn when its page is in). Its content size is the page's.
 */
public class BrowserWidget extends LuaWidget {
    public static final String EVENT_ON_PAGE_STARTED = "onPageStarted";
    public static final String EVENT_ON_PAGE_FINISHED = "onPageFinished";
    public static final String EVENT_ON_FAILURE = "onFailure";

    /**
     * Transient and reapplied in createView, so each newly built view gets the current listener.
     */
    private transient KonyWeb.LoadListener loadListener;

    public BrowserWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Browser";
    }

    @Override
    protected View createView(Context context) {
        KonyWeb web = new KonyWeb(context, this);
        // Hands over a listener that was set before the view existed.
        web.setLoadListener(loadListener);
        return web;
    }

    /** The listener of the next page loads; null detaches it. */
    public synchronized void setLoadListener(KonyWeb.LoadListener listener) {
        loadListener = listener;
        // Before the view exists only the field is set; createView passes it on later.
        if (widgetView != null) {
            ((KonyWeb) widgetView).setLoadListener(listener);
        }
    }

    /** Loads the page again. */
    public void refresh() {
        // Does nothing until the view has been created.
        if (widgetView != null) {
            ((KonyWeb) widgetView).reload();
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Only in the restore state is the change applied to the view at once; otherwise it is
        // only stored in the table.
        if (viewState == KONY_WIDGET_RESTORE) {
            updateViewProperty(key, value);
        }
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // intern() lets the branches compare with ==, because an interned string equal to a
        // literal is the same object.
        String name = ((String) key).intern();
        // A nil or null url, like a nil htmlString, is not loaded but falls through to LuaWidget's
        // handling.
        if (name == "url" && value != LuaNil.nil && value != null) {
            ((KonyWeb) widgetView).loadUrl(value.toString());
        } else if (name == "htmlString" && value != LuaNil.nil && value != null) {
            ((KonyWeb) widgetView).loadDataWithBaseURL(null, value.toString(), "text/html", "UTF-8", null);
        } else {
            super.applyViewProperty(key, value);
        }
    }

    void onPageEvent(String event, String url, LuaTable error) {
        // An error table from KonyWeb is reused and the url is added to it; otherwise a new table
        // holds only the url, so onPageFinished gets one key, url, set to the page's address.
        LuaTable params = error != null ? error : new LuaTable();
        params.setTable("url", url);
        sendEvent(event, params);
    }
}
