package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.Hashtable;

/**
 * One scheduled script timer, run on the Looper of the thread that scheduled it. {@link #timers} is the
 * registry of the scheduled timers by id: a timer runs only while it is registered there, so
 * removing its id cancels it.
 */
public final class ScriptTimer implements Runnable
{
	public static final Hashtable<Object, ScriptTimer> timers = new Hashtable<Object, ScriptTimer>();

	private final Object id;
	private final Function function;
	private final long delayMillis;
	private final boolean repeat;
	private final Handler handler = new Handler(Looper.myLooper());

	ScriptTimer(Object id, Function function, long delayMillis, boolean repeat)
	{
		this.id = id;
		this.function = function;
		this.delayMillis = delayMillis;
		this.repeat = repeat;
	}

	/** Registers the timer under its id, in place of any timer of that id, and schedules it. */
	void schedule()
	{
		timers.put(id, this);
		handler.postDelayed(this, delayMillis);
	}

	@Override
	public void run()
	{
		if (timers.get(id) != this) {
			return;
		}
		if (repeat) {
			handler.postDelayed(this, delayMillis);
		} else {
			timers.remove(id, this);
		}
		try {
			function.execute(new Object[0]);
		} catch (RuntimeException e) {
			((KonyJavaScriptVM) KonyMain.getJSRuntime()).reportError(e);
		}
	}
}
