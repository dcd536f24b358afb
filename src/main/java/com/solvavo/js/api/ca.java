/*
 * Each instance owns a Handler on its creating thread's Looper, so it must be made on a thread
 * that has one. schedule and run work through the static aLW registry, which decides whether a
 * posted run still counts.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.Hashtable;

/**
 * One scheduled script timer, run on the Looper of the thread that scheduled it. {@link #aLW} is the
 * registry of the scheduled timers by id: a timer runs only while it is registered there, so
 * removing its id cancels it.
 */
public final class ca implements Runnable
{
	public static final Hashtable<Object, ca> aLW = new Hashtable<Object, ca>();

	private final Object id;
	private final Function function;
	private final long delayMillis;
	private final boolean repeat;
	private final Handler handler = new Handler(Looper.myLooper());

	ca(Object id, Function function, long delayMillis, boolean repeat)
	{
		this.id = id;
		this.function = function;
		this.delayMillis = delayMillis;
		this.repeat = repeat;
	}

	/** Registers the timer under its id, in place of any timer of that id, and schedules it. */
	void schedule()
	{
		aLW.put(id, this);
		handler.postDelayed(this, delayMillis);
	}

	@Override
	public void run()
	{
		// A replaced or cleared timer still gets its posted run, and this identity check turns
		// that run into a no-op.
		if (aLW.get(id) != this) {
			return;
		}
		if (repeat) {
			// The timer is posted again before the function runs, so a throwing function keeps
			// repeating, and one that clears its own id stops at the next run.
			handler.postDelayed(this, delayMillis);
		} else {
			// Removes only this entry, so a newer timer under the same id stays.
			aLW.remove(id, this);
		}
		try {
			function.execute(new Object[0]);
		} catch (RuntimeException e) {
			((KonyJavaScriptVM) KonyMain.getJSRuntime()).reportError(e);
		}
	}
}
