/*
 * createJSObject finds the constructor through the runtime's getFunction and runs it in that
 * function's top-level scope. It then converts the new object back with toJava.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Makes script objects from Java.
 */
public final class KonyJSVM
{
	private KonyJSVM()
	{
	}

	/**
	 * {@code new <name>(args...)} with the constructor at that dotted name (looked up as getFunction
	 * does), as Java sees the result; null when there is no such constructor.
	 */
	public static Object createJSObject(String name, Object[] args)
	{
		Function constructor = KonyMain.getJSRuntime().getFunction(name);
		if (constructor == null) {
			return null;
		}
		org.mozilla.javascript.Function jsConstructor = (org.mozilla.javascript.Function) constructor.getJSCallback();
		Scriptable scope = ScriptableObject.getTopLevelScope(jsConstructor);
		Context cx = KonyJavaScriptVM.enter();
		try {
			// args must be non-null; each one is converted with toJS in the constructor's scope.
			Object[] jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				jsArgs[i] = KonyJavaScriptVM.toJS(args[i], scope);
			}
			// toJava copies a plain script object into a LuaTable of its own properties, so the
			// caller gets a copy, not the live object.
			return KonyJavaScriptVM.toJava(jsConstructor.construct(cx, scope, jsArgs));
		} finally {
			Context.exit();
		}
	}
}
