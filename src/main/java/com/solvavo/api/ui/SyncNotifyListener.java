/*
 * On a successful main widget load, it detaches itself, flags the host ready and wakes all threads
 * waiting on the main widget's monitor.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class SyncNotifyListener implements KonyWeb.LoadListener {
    @Override
    public final void onResult(boolean onLoad, LuaTable params) {
        if (onLoad) {
            FormHost.mainWidget.setLoadListener(null);
            FormHost.setReady(true);
            synchronized (FormHost.mainWidget) {
                FormHost.mainWidget.notifyAll();
            }
        }
    }
}
