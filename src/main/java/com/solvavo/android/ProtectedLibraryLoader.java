/*
 * Background step for protected builds: it loads the c++_shared and konyjsvm native libraries and
 * queries device compromise. It then posts RootCheckTask to the main looper so startup continues
 * on the main thread.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

final class ProtectedLibraryLoader implements Runnable
{

    final KonyStartupInitializer startup;
    ProtectedLibraryLoader(KonyStartupInitializer startup)
    {
        this.startup = startup;
    }

    @Override
    public final void run()
    {
        if (KonyStartupInitializer.appProperties.getProperty("BUILD").equals("protected")) 
        {
            System.loadLibrary("c++_shared");
            System.loadLibrary("konyjsvm");
        }

        KonyApplication.isDeviceCompromised();
        KonyApplication.isDeviceCompromised();
        // RootCheckTask receives this loader to reach its startup instance, and it calls startMain
        // there from the main thread.
        new Handler(Looper.getMainLooper()).post(new RootCheckTask(ProtectedLibraryLoader.this));
    }

}
