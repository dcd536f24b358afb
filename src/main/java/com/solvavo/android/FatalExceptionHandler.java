/*
 * Uncaught-exception handler installed on the script thread. It converts any throwable to a
 * LuaError and logs it when KonyMain.logUncaughtErrors is on, adding the stack trace only for
 * throwables that are not already LuaErrors.
 */
package com.solvavo.android;

import android.util.Log;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaErrorUtil;

final class FatalExceptionHandler implements Thread.UncaughtExceptionHandler
{
    final KonyStartupInitializer initializer;
    FatalExceptionHandler(KonyStartupInitializer initializer)
    {
	    this.initializer = initializer;
    }
    
	@Override
	public final void uncaughtException(Thread thread, final Throwable throwable)
	{
		final LuaError err = LuaErrorUtil.toLuaError(throwable);
		if (KonyMain.logUncaughtErrors)
		{
			KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG, "Error code "+err.getErrorCode());
			KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG, err.getErrorMessage());
			if(!(throwable instanceof LuaError))
				KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG , Log.getStackTraceString(throwable));
		}
		// The report is posted to the UI thread because onError may build an alert dialog. The
		// thread's original handler is reached only later, if the user confirms that dialog.
		KonyMain.postToUi(new ErrorReportRunnable(this, err, throwable));
	}
}
