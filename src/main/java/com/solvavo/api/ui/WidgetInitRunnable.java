/*
 * Queued task that calls getWidget on the shared main widget.
 */
package com.solvavo.api.ui;

final class WidgetInitRunnable implements Runnable {

    WidgetInitRunnable() {
    }

    @Override
    public final void run() {
        FormHost.mainWidget.getWidget();
    }
}
