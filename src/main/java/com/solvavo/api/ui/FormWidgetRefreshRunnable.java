/*
 * Queued task that calls getWidget on the main widget shared through FormHost's static field.
 */
package com.solvavo.api.ui;

final class FormWidgetRefreshRunnable implements Runnable {

    private FormHost host;

    FormWidgetRefreshRunnable(FormHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        FormHost.mainWidget.getWidget();
    }
}
