/*
 * Exception wrapper that initMainHandler installs on the calling thread when
 * KonyMain.logUncaughtErrors is on. It logs the converted error's code and message, adds the stack
 * trace for throwables that are not LuaErrors, and then delegates.
 */
package com.solvavo.android;

import android.util.Log;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaErrorUtil;

final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private KonyStartupInitializer initializer;
	
	LoggingExceptionHandler(KonyStartupInitializer initializer, Thread.UncaughtExceptionHandler src)
	{
		this.initializer = initializer;
		defaultHandler = src;
	}

	@Override
	public final void uncaughtException(Thread thread, final Throwable throwable)
	{
		LuaError err = LuaErrorUtil.toLuaError(throwable);
		KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG, "Error code "+err.getErrorCode()+"\tError Message"+err.getErrorMessage());
		if(!(throwable instanceof LuaError))
			KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG , Log.getStackTraceString(throwable));
		// Delegating to the handler captured at install time keeps the thread's original crash
		// behaviour after logging.
		defaultHandler.uncaughtException(thread, throwable);
	}
}
