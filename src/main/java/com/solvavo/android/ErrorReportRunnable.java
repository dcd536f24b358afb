/*
 * Runnable that FatalExceptionHandler posts to the UI thread. It passes the converted error's code
 * and message, plus the raw throwable, to the initializer's onError.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaError;

final class ErrorReportRunnable implements Runnable
{
    private FatalExceptionHandler handler;
    private LuaError err;
    private Throwable ex;

    ErrorReportRunnable(FatalExceptionHandler handler, LuaError err, Throwable ex)
    {
	    this.handler = handler;
	    this.err = err;
	    this.ex = ex;
    }

	@Override
    public final void run()
    {
		handler.initializer.onError(err.getErrorCode(), err.getErrorMessage(), ex);
    }
}
