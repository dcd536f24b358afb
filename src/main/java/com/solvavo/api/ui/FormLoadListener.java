/*
 * Reacts to the main widget finishing its load: it detaches itself so it fires once, flags the
 * host ready, marks this form ready, and in app mode 3 posts a post-load task to the UI.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class FormLoadListener implements KonyWeb.LoadListener {

    final FormHost host;

    FormLoadListener(FormHost host) {
        this.host = host;
    }

    @Override
    public final void onResult(boolean onLoad, LuaTable params) {
        if (onLoad) {
            FormHost.mainWidget.setLoadListener(null);
            FormHost.setReady(true);
            FormHost.markFormReady(host.formId);
            if (KonyMain.getAppMode() == 3) {
                KonyMain.postToUi(new FormPostLoadRunnable(this));
            }
        }
    }
}
