/*
 * Queued task that calls refresh on the shared secondary widget.
 */
package com.solvavo.api.ui;

final class SecondaryWidgetUpdateRunnable implements Runnable {
    SecondaryWidgetUpdateRunnable() {
    }

    @Override
    public final void run() {
        FormHost.secondaryWidget.refresh();
    }
}
