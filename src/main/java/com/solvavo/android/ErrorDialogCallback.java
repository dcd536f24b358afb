package com.solvavo.android;

import com.solvavo.api.ui.AlertPopup;

/**
 * A true result passes the throwable to the VM thread's original uncaught handler; a false result
 * does nothing.
 */
final class ErrorDialogCallback implements AlertPopup.Listener
{
	private KonyStartupInitializer initializer;
	private Throwable ex;
	ErrorDialogCallback(KonyStartupInitializer p0, Throwable ex1)
    {
	    initializer = p0;
	    ex = ex1;
    }
	
	 @Override
     public final void onResult(boolean paramAnonymousBoolean)
     {
         if (paramAnonymousBoolean) 
         {
        	 KonyStartupInitializer.vmThread.defaultExceptionHandler.uncaughtException(KonyStartupInitializer.vmThread, ex);
         }
     }
}
