package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread startup messages. 99990 sets startupState to 1 and starts automation. 99991 reports
 * error 611, clears the splash view and exits the process. Anything else uses the default handling.
 */
final class StartupMessageHandler extends Handler
{
	private KonyStartupInitializer initializer;
    StartupMessageHandler(KonyStartupInitializer initializer, Looper looper)
    {
        super(looper);
        this.initializer = initializer;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if (msg.what == 99990) {
            KonyMain.startupState = 1;
            KonyApplication.startAutomation();
        } else if (msg.what == 99991) 
        {
            initializer.onError(611, "Failed to load bytecode", null);
            KonyMain.splashView.setAnimation(null);
            KonyMain.splashView.setImageDrawable(null);
            // The 3000 ms delay leaves the error dialog visible before ExitRunnable ends the
            // process.
            KonyStartupInitializer.mainHandler.postDelayed(new ExitRunnable(StartupMessageHandler.this), 3000L);
        }
        else 
            super.handleMessage(msg);
    }
}
