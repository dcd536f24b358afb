/*
 * Wraps a Rhino function together with the scope it was found or made in. Each execute enters a
 * Context, converts the arguments with toJS and the result with toJava, then exits again.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJavaScriptVM;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A script function, called on the calling thread in the scope it was made in. Its results: its value,
 * or none when it returns nothing (undefined).
 */
public class Function
{
	private final org.mozilla.javascript.Function jsFunction;
	private final Scriptable scope;

	public Function(org.mozilla.javascript.Function jsFunction, Scriptable scope)
	{
		this.jsFunction = jsFunction;
		this.scope = scope;
	}

	public Object getJSCallback()
	{
		return jsFunction;
	}

	public Object[] execute(Object[] args)
	{
		return execute(jsFunction, args, 0);
	}

	public Object[] execute(Object callback, Object[] args, long flags)
	{
		Context cx = KonyJavaScriptVM.enter();
		try {
			// Null args means a call with no arguments.
			Object[] jsArgs = new Object[args == null ? 0 : args.length];
			for (int i = 0; i < jsArgs.length; i++) {
				jsArgs[i] = KonyJavaScriptVM.toJS(args[i], scope);
			}
			// The stored scope serves as both the call scope and this.
			Object result = ((org.mozilla.javascript.Function) callback).call(cx, scope, scope, jsArgs);
			// A JavaScript null result converts to nil and so gives one element, while undefined
			// gives none.
			return result instanceof Undefined ? new Object[0] : new Object[] {KonyJavaScriptVM.toJava(result)};
		} finally {
			Context.exit();
		}
	}
}
