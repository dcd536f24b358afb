package com.solvavo.android;

import android.util.Log;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaErrorUtil;

/**
 * Wraps the main thread's previous handler. It logs code and message, adds a stack trace for
 * non-LuaError throwables, then always delegates.
 */
final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private KonyStartupInitializer initializer;
	
	LoggingExceptionHandler(KonyStartupInitializer p0, Thread.UncaughtExceptionHandler src)
	{
		initializer = p0;
		defaultHandler = src;
	}

	@Override
	public final void uncaughtException(Thread paramThread, final Throwable paramThrowable)
	{
		LuaError err = LuaErrorUtil.toLuaError(paramThrowable);
		KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG, "Error code "+err.getErrorCode()+"\tError Message"+err.getErrorMessage());
		if(!(paramThrowable instanceof LuaError))
			KonyApplication.getLogger().log(2, KonyStartupInitializer.TAG , Log.getStackTraceString(paramThrowable));
		// Delegating keeps the previous crash behaviour after logging.
		defaultHandler.uncaughtException(paramThread, paramThrowable);
	}
}
