package com.solvavo.android;

import com.solvavo.vm.LuaError;

final class ErrorReportRunnable implements Runnable
{
    private FatalExceptionHandler handler;
    private LuaError err;
    private Throwable ex;

    ErrorReportRunnable(FatalExceptionHandler p0, LuaError p1, Throwable p2)
    {
	    handler = p0;
	    err = p1;
	    ex = p2;
    }

	@Override
    public final void run()
    {
		// Runs on the UI thread; onError hides the message in release builds.
		handler.initializer.onError(err.getErrorCode(), err.getErrorMessage(), ex);
    }
}
