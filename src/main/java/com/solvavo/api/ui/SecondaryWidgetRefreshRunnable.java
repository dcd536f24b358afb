/*
 * Queued task that calls getWidget on the shared secondary widget.
 */
package com.solvavo.api.ui;

final class SecondaryWidgetRefreshRunnable implements Runnable {

    SecondaryWidgetRefreshRunnable() {
    }

    @Override
    public final void run() {
        FormHost.secondaryWidget.getWidget();
    }
}
