/*
 * Alert-dialog listener for the error popup from showError. When the user confirms, it hands the
 * stored throwable to the script thread's saved default handler, so the error continues down that
 * thread's original crash path.
 */
package com.solvavo.android;

import com.solvavo.api.ui.AlertPopup;

final class ErrorDialogCallback implements AlertPopup.Listener
{
	private KonyStartupInitializer initializer;
	private Throwable ex;
	ErrorDialogCallback(KonyStartupInitializer initializer, Throwable ex)
    {
	    this.initializer = initializer;
	    this.ex = ex;
    }
	
	 @Override
     public final void onResult(boolean ok)
     {
         if (ok) 
         {
        	 // The handler used here was captured when the script thread was built, before
        	 // FatalExceptionHandler replaced it. Calling it directly avoids looping back into the
        	 // dialog.
        	 KonyStartupInitializer.vmThread.defaultExceptionHandler.uncaughtException(KonyStartupInitializer.vmThread, ex);
         }
     }
}
