/*
 * Runs after the main widget loads: looks up the form by the host's id and, if it is found,
 * refreshes the host first and then activates the form.
 */
package com.solvavo.api.ui;

final class FormPostLoadRunnable implements Runnable {

    private FormLoadListener listener;

    FormPostLoadRunnable(FormLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        FormRegistry form = FormRegistry.findForm(this.listener.host.formId);
        if (form != null) {
            this.listener.host.refreshForm(true);
            form.activate();
        }
    }
}
