/*
 * Runs the registered headless-mode library callback on the UI handler, with the converted
 * parameter table passed as its single argument.
 */
package com.solvavo.android;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class HeadlessCallbackRunnable implements Runnable {
    private Function callback;
    private LuaTable args;

    HeadlessCallbackRunnable(Function callback, LuaTable args) {
        this.callback = callback;
        this.args = args;
    }

    @Override
    public final void run() {
        try {
            KonyApplication.getLogger().log(0, KonyStartupInitializer.TAG ,"Calling registered headless mode library callback ");
            callback.execute(new Object[] {args});
        } catch (Exception e) {
            // Failures are logged at level 2 by message only and then swallowed, so a throwing
            // callback does not reach the UI thread's exception handling.
            KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG, e.getMessage());
        }
    }

}
