/*
 * A JavaScript-enabled WebView whose client turns page events into callbacks. Page start and
 * finish go to the owning BrowserWidget. Finish and main-frame errors also go to the optional load
 * listener, as a table with url, plus errorCode and errorMessage on failure. On finish, the page's
 * content size is stored on the widget before anyone is told, so handlers can read it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvavo.vm.LuaTable;

/**
 * The Browser's view: a WebView that tells its load listener when a page has loaded (true) or
 * failed (false), with the url (and the error) as parameters.
 */
public class KonyWeb extends WebView {
    /** Hears the end of each page load. */
    public interface LoadListener {
        void onResult(boolean onLoad, LuaTable params);
    }

    private LoadListener loadListener;

    public KonyWeb(Context context, final BrowserWidget browser) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                browser.onPageEvent(BrowserWidget.EVENT_ON_PAGE_STARTED, url, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The content height is multiplied by the display density to give pixels, e.g. 500
                // at density 2.0 gives 1000; the width is taken as the horizontal scroll range.
                browser.contentHeight = Math.round(getContentHeight() * getResources().getDisplayMetrics().density);
                browser.contentWidth = computeHorizontalScrollRange();
                LuaTable params = new LuaTable();
                params.setTable("url", url);
                // The listener is optional; without one, the load still reaches the widget as a
                // page event.
                if (loadListener != null) {
                    loadListener.onResult(true, params);
                }
                browser.onPageEvent(BrowserWidget.EVENT_ON_PAGE_FINISHED, url, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources such as images, scripts or frames are ignored; only a
                // failed main page is reported.
                if (!request.isForMainFrame()) {
                    return;
                }
                LuaTable params = new LuaTable();
                params.setTable("url", request.getUrl().toString());
                params.setTable("errorCode", (double) error.getErrorCode());
                params.setTable("errorMessage", String.valueOf(error.getDescription()));
                if (loadListener != null) {
                    loadListener.onResult(false, params);
                }
                browser.onPageEvent(BrowserWidget.EVENT_ON_FAILURE, request.getUrl().toString(), params);
            }
        });
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }
}
