package com.solvavo.vmintf;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaErrorUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The script VM, on Rhino in interpreted mode. Each script thread has its own scope: the VM thread
 * the app scope, made by message 0.
 */
public class KonyJavaScriptVM implements ScriptVM
{
	private static final ThreadLocal<Scriptable> threadScope = new ThreadLocal<Scriptable>();
	private ErrorListener errorListener;
	private Scriptable appScope;

	public static Context enter()
	{
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.setLanguageVersion(Context.VERSION_ES6);
		return cx;
	}

	@Override
	public void setErrorListener(ErrorListener listener)
	{
		errorListener = listener;
	}

	@Override
	public void b(Message msg)
	{
		if (msg.what == 0) {
			start();
			return;
		}
		if (!(msg.obj instanceof Function)) {
			return;
		}
		Bundle data = msg.getData();
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; data.containsKey("key" + i); i++) {
			args.add(data.get("key" + i));
		}
		try {
			((Function) msg.obj).execute(args.toArray());
		} catch (RuntimeException e) {
			reportError(e);
		}
	}

	/** Makes the app scope on the VM thread and tells the main handler how it went. */
	private void start()
	{
		Context cx = enter();
		try {
			appScope = cx.initStandardObjects();
			threadScope.set(appScope);
			KonyMain.getMainHandler().sendEmptyMessage(99990);
		} catch (RuntimeException e) {
			KonyMain.getMainHandler().sendEmptyMessage(99991);
		} finally {
			Context.exit();
		}
	}

	/** Hands a script error to the error listener on the UI thread. */
	private void reportError(RuntimeException e)
	{
		final LuaError err = LuaErrorUtil.toLuaError(e);
		if (errorListener != null) {
			KonyMain.postToUi(() -> errorListener.onError(err.getErrorCode(), err.getErrorMessage(), e));
		}
	}

	private Scriptable scope()
	{
		Scriptable scope = threadScope.get();
		return scope != null ? scope : appScope;
	}

	@Override
	public Function getFunction(String name)
	{
		Scriptable scope = scope();
		Object value = scope;
		for (String part : name.split("\\.")) {
			if (!(value instanceof Scriptable)) {
				return null;
			}
			value = ScriptableObject.getProperty((Scriptable) value, part);
		}
		return value instanceof org.mozilla.javascript.Function
				? new Function((org.mozilla.javascript.Function) value, scope) : null;
	}

	/** A script value as Java sees it. */
	public static Object toJava(Object value)
	{
		if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
			return LuaNil.nil;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof org.mozilla.javascript.Function) {
			return new Function((org.mozilla.javascript.Function) value,
					ScriptableObject.getTopLevelScope((Scriptable) value));
		}
		if (value instanceof NativeArray) {
			LuaTable table = new LuaTable();
			for (Object item : ((NativeArray) value).toArray()) {
				table.add(toJava(item));
			}
			return table;
		}
		if (value instanceof ScriptableObject) {
			ScriptableObject object = (ScriptableObject) value;
			LuaTable table = new LuaTable();
			for (Object id : object.getIds()) {
				Object item = id instanceof Number ? object.get(((Number) id).intValue(), object) : object.get(id.toString(), object);
				table.setTable(id instanceof Number ? (Object) ((Number) id).doubleValue() : id.toString(), toJava(item));
			}
			return table;
		}
		return value;
	}

	/** A Java value as the script sees it: plain tables become arrays or objects. */
	public static Object toJS(Object value, Scriptable scope)
	{
		if (value == null) {
			return null;
		}
		if (value == LuaNil.nil) {
			return Undefined.instance;
		}
		if (value instanceof Function) {
			return ((Function) value).getJSCallback();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String || value instanceof Boolean || value instanceof Scriptable) {
			return value;
		}
		if (value.getClass() == LuaTable.class) {
			LuaTable table = (LuaTable) value;
			Context cx = Context.getCurrentContext();
			Scriptable result;
			if (table.map.isEmpty()) {
				Object[] items = table.list.toArray();
				for (int i = 0; i < items.length; i++) {
					items[i] = toJS(items[i], scope);
				}
				result = cx.newArray(scope, items);
			} else {
				result = cx.newObject(scope);
				for (int i = 0; i < table.list.size(); i++) {
					result.put(i, result, toJS(table.list.get(i), scope));
				}
				for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
					result.put(String.valueOf(entry.getKey()), result, toJS(entry.getValue(), scope));
				}
			}
			return result;
		}
		return Context.javaToJS(value, scope);
	}
}
