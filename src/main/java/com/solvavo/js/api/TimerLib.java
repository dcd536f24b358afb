/*
 * Converts script arguments with KonyJavaScriptVM.toJava and hands each timer to a new ca, which
 * posts it on the calling thread's Looper and registers it in ca.aLW. Clearing a timer means
 * removing its id from that registry. setTimeout ids come from one counter shared by every scope
 * and thread.
 */
package com.solvavo.js.api;

import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Script timers, run later on the Looper of the calling script thread: the {@code setTimeout} and
 * {@code clearTimeout} globals and {@link #scheduleTimer}.
 */
public final class TimerLib
{
	private static final AtomicInteger lastTimeoutId = new AtomicInteger();

	private TimerLib()
	{
	}

	/**
	 * Schedules {id, function, seconds, repeat (optional)}: the function runs after that many seconds
	 * (and again every as many while repeat is true) until the id is removed from {@link ca#aLW}.
	 * Script values (a script function) are taken as well as Java ones.
	 */
	public static Object[] scheduleTimer(Object[] value)
	{
		Object id = KonyJavaScriptVM.toJava(value[0]);
		Function function = (Function) KonyJavaScriptVM.toJava(value[1]);
		// Seconds become whole milliseconds by truncation: 1.5 gives 1500 and 0.0004 gives 0.
		double seconds = ((Number) KonyJavaScriptVM.toJava(value[2])).doubleValue();
		// Only a value that converts to Boolean.TRUE repeats; a missing or other fourth value
		// gives a one-shot timer.
		boolean repeat = value.length > 3 && Boolean.TRUE.equals(KonyJavaScriptVM.toJava(value[3]));
		// Numbers convert to Double here just as in setTimeout, so a numeric id equal to a
		// setTimeout id replaces that timer.
		new ca(id, function, (long) (seconds * 1000), repeat).schedule();
		return null;
	}

	/** Defines {@code setTimeout(function, millis)} (its id, a number) and {@code clearTimeout(id)} in the scope. */
	public static void init(ScriptableObject scope)
	{
		scope.defineProperty("setTimeout", new LambdaFunction(scope, "setTimeout", 2, (cx, s, thisObj, args) -> {
			// The id is a Double so that clearTimeout's Context.toNumber result, also a Double,
			// finds the same registry key. The first call returns 1.0.
			Double id = (double) lastTimeoutId.incrementAndGet();
			// A missing or NaN delay means 0, and arguments after the second are ignored.
			double millis = args.length > 1 ? Context.toNumber(args[1]) : 0;
			new ca(id, (Function) KonyJavaScriptVM.toJava(args[0]), Double.isNaN(millis) ? 0 : (long) millis, false).schedule();
			return id;
		}), ScriptableObject.DONTENUM);
		scope.defineProperty("clearTimeout", new LambdaFunction(scope, "clearTimeout", 1, (cx, s, thisObj, args) -> {
			if (args.length > 0) {
				ca.aLW.remove(Context.toNumber(args[0]));
			}
			return Undefined.instance;
		}), ScriptableObject.DONTENUM);
	}
}
