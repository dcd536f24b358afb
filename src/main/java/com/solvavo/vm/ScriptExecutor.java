/*
 * Holds the Handler that script callbacks go to. setHandler may swap it while other threads read
 * it, and the volatile field lets them see the change.
 */
package com.solvavo.vm;

import android.os.Handler;

/**
 * The executor of one script thread: the Handler that script callbacks are sent to.
 */
public class ScriptExecutor
{
	private volatile Handler handler;

	public ScriptExecutor(Handler handler)
	{
		this.handler = handler;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public Handler getHandler()
	{
		return handler;
	}
}
