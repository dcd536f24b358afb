/*
 * Loads web-form pages into the shared static main or secondary BrowserWidget and tracks, across
 * threads, whether a page has loaded. Each load clears the matching ready flag, sets a fresh load
 * listener and the URL, and then posts a runnable to the UI thread. loadSync then blocks on
 * mainWidget until ready becomes true. A FormHost ties that shared browser to one form id, which
 * readyForms and refreshForm use.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The host of a wrapper app's web forms: the shared main browser the forms' pages load in, and a
 * secondary browser. A form's page is loaded through FormLoadListener (the form is then ready and,
 * in a wrapper app, refreshed and activated), or synchronously through SyncNotifyListener; the
 * browsers' views are built on the UI thread by the posted runnables.
 */
public class FormHost {
    public static BrowserWidget mainWidget;
    public static BrowserWidget secondaryWidget;
    /**
     * Volatile so a value set on the UI thread is seen by waiting threads.
     */
    private static volatile boolean ready;
    private static volatile boolean secondaryReady;
    /**
     * Synchronized because forms are marked ready and checked from different threads.
     */
    private static final Set<Object> readyForms = Collections.synchronizedSet(new HashSet<Object>());

    final Object formId;

    /** The host of the form with that id. */
    public FormHost(Object formId) {
        this.formId = formId;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setSecondaryReady(boolean value) {
        secondaryReady = value;
    }

    public static boolean isSecondaryReady() {
        return secondaryReady;
    }

    public static void markFormReady(Object formId) {
        readyForms.add(formId);
    }

    public static boolean isFormReady(Object formId) {
        return readyForms.contains(formId);
    }

    /** Loads the form's page in the main browser; FormLoadListener hears when it is in. */
    public void load(String url) {
        // Clearing the flags first means isReady and isFormReady report false until this load's
        // listener marks them.
        setReady(false);
        readyForms.remove(formId);
        mainWidget.setLoadListener(new FormLoadListener(this));
        mainWidget.setTable("url", url);
        KonyMain.postToUi(new FormWidgetRefreshRunnable(this));
    }

    /** Loads a page in the main browser and waits (off the UI thread) until it is in. */
    public static void loadSync(String url) throws InterruptedException {
        setReady(false);
        mainWidget.setLoadListener(new SyncNotifyListener());
        mainWidget.setTable("url", url);
        KonyMain.postToUi(new WidgetInitRunnable());
        // The loop returns only once ready is true and keeps waiting after any earlier wake-up. If
        // mainWidget is never notified, the thread blocks until it is interrupted.
        synchronized (mainWidget) {
            while (!ready) {
                mainWidget.wait();
            }
        }
    }

    /** Loads a page in the secondary browser; SecondaryLoadListener hears when it is in. */
    public static void loadSecondary(String url) {
        setSecondaryReady(false);
        secondaryWidget.setLoadListener(new SecondaryLoadListener());
        secondaryWidget.setTable("url", url);
        KonyMain.postToUi(new SecondaryWidgetRefreshRunnable());
    }

    /** Loads the secondary browser's page again. */
    public static void reloadSecondary() {
        setSecondaryReady(false);
        secondaryWidget.setLoadListener(new SecondaryLoadListener());
        KonyMain.postToUi(new SecondaryWidgetUpdateRunnable());
    }

    /** Puts the main browser on the form (once); relayout lays the form out again. */
    void refreshForm(boolean relayout) {
        FormRegistry form = FormRegistry.findForm(formId);
        if (form == null) {
            return;
        }
        // Adding only when the browser's parent is not this form means repeated refreshes never
        // add it twice.
        if (mainWidget.getParent() != form) {
            form.add(mainWidget);
        }
        // The relayout is skipped while the form has no view yet.
        if (relayout && form.getWidget() != null) {
            form.getWidget().requestLayout();
        }
    }
}
