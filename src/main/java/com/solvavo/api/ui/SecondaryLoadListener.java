/*
 * When the secondary widget reports a successful load, it flags that widget ready and detaches
 * this listener so later results are not delivered here.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class SecondaryLoadListener implements KonyWeb.LoadListener {

    SecondaryLoadListener() {
    }

    @Override
    public final void onResult(boolean onLoad, LuaTable params) {
        if (onLoad) {
            FormHost.setSecondaryReady(true);
            FormHost.secondaryWidget.setLoadListener(null);
        }
    }
}
