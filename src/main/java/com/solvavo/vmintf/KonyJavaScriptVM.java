/*
 * Runs scripts on Rhino for two kinds of thread. The VM thread builds the app scope when
 * handleMessage gets message 0, then runs Function callbacks sent to it; the automation scope from
 * initAutomationVM inherits the app scope through its prototype. newScope builds every scope from
 * the standard objects, the timers and the libraries registered so far. A ThreadLocal picks the
 * scope that run and getFunction use, and toJava and toJS convert values at every crossing.
 */
package com.solvavo.vmintf;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.js.api.TimerLib;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaErrorUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The script VM, on Rhino in interpreted mode. Each script thread has its own scope: the VM thread
 * the app scope, made by message 0; the automation thread the automation scope, made by
 * initAutomationVM, whose prototype is the app scope. Both have the standard objects and the timers.
 * A thread without a scope of its own runs in the app scope.
 */
public class KonyJavaScriptVM implements ScriptVM
{
	/** Registered libraries by the name they have in their namespace: {library, method or null}. */
	private static final Map<String, Object[]> libraries = new LinkedHashMap<String, Object[]>();
	/**
	 * start and initAutomationVM set it on their own threads. run and getFunction read it, and a
	 * thread where it is unset falls back to the app scope.
	 */
	private static final ThreadLocal<Scriptable> threadScope = new ThreadLocal<Scriptable>();
	private ErrorListener errorListener;
	/**
	 * Written on the VM and automation threads and read from others, hence volatile; each stays
	 * null until start or initAutomationVM has run.
	 */
	private volatile Scriptable appScope;
	private volatile Scriptable automationScope;

	/** Told how loading a script went: 0 loaded, 1 failed to compile or run (with the error), 2 not found. */
	public interface ScriptLoadCallback
	{
		void onLoadResult(String statusMsg, int statusCode, KonyJSException e);
	}

	public static Context enter()
	{
		Context cx = Context.enter();
		// Level -1 is Rhino's interpreted mode. Each caller here pairs this with Context.exit in a
		// finally, so nested enters on one thread stay balanced.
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
	public void handleMessage(Message msg)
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
		// Arguments are read from "key0", "key1" and so on until the first missing key, so keys
		// key0, key1 and key3 give two arguments.
		for (int i = 0; data.containsKey("key" + i); i++) {
			args.add(data.get("key" + i));
		}
		try {
			((Function) msg.obj).execute(args.toArray());
		} catch (RuntimeException e) {
			reportError(e);
		}
	}

	/**
	 * Makes the app scope on the VM thread, runs the host's script APIs and every embedded source in it,
	 * and tells the main handler how it went.
	 */
	private void start()
	{
		Context cx = enter();
		// If the resource is missing, InputStreamReader throws a NullPointerException, and the
		// catch turns it into the failure message.
		try (Reader host = new InputStreamReader(KonyJavaScriptVM.class.getResourceAsStream("/js/apphost.js"), StandardCharsets.UTF_8)) {
			appScope = newScope(cx);
			// The scope is published and bound to this thread before any script runs, so scripts
			// loaded on this thread later through run use it.
			threadScope.set(appScope);
			cx.evaluateReader(appScope, host, "apphost.js", 1, null);
			for (KonyJavaScriptSource source : KonyJavaScriptSource.getSources()) {
				// Sources run in getSources order; one that throws stops the rest and leads to the
				// failure message.
				cx.evaluateString(appScope, String.join("", source.getSource()), source.getSourceName(), 1, null);
			}
			KonyMain.getMainHandler().sendEmptyMessage(99990);
		} catch (IOException | RuntimeException e) {
			KonyMain.getMainHandler().sendEmptyMessage(99991);
		} finally {
			Context.exit();
		}
	}

	private static Scriptable newScope(Context cx)
	{
		ScriptableObject scope = cx.initStandardObjects();
		TimerLib.init(scope);
		// Locked against registerLibrary on other threads; a library registered after this point
		// does not appear in this scope.
		synchronized (libraries) {
			for (Map.Entry<String, Object[]> entry : libraries.entrySet()) {
				// A null method slot marks an object entry, which becomes a LibraryObject; a
				// method entry becomes a LibraryFunction, with its key as the method name.
				JSLibrary library = (JSLibrary) entry.getValue()[0];
				Scriptable namespace = scope;
				// A dotted part that already holds an object is reused; any other part is replaced
				// by a new empty object. With the default namespace, kony and kony.automation are
				// made as needed.
				for (String part : library.getNameSpace().split("\\.")) {
					Object next = ScriptableObject.getProperty(namespace, part);
					if (!(next instanceof Scriptable)) {
						next = cx.newObject(scope);
						namespace.put(part, namespace, next);
					}
					namespace = (Scriptable) next;
				}
				namespace.put(entry.getKey(), namespace, entry.getValue()[1] == null ? new LibraryObject(library, scope)
						: new LibraryFunction(library, entry.getKey(), scope));
			}
		}
		return scope;
	}

	/**
	 * Registers a library for every script context made from now on: as the object {@code name} below
	 * its namespace, whose every method runs {@code execute}, or with no name as the given methods of
	 * the namespace itself.
	 */
	public static void registerLibrary(JSLibrary library, String name, String... methods)
	{
		synchronized (libraries) {
			// Names and methods share one map, so a later entry with the same key replaces the
			// earlier one. LinkedHashMap keeps a replaced key in its first position, which fixes
			// the order newScope defines them in.
			if (name != null) {
				libraries.put(name, new Object[] {library, null});
			}
			for (String method : methods) {
				libraries.put(method, new Object[] {library, method});
			}
		}
	}

	/** A library's object: any property is a function that runs that method. */
	private static final class LibraryObject extends ScriptableObject
	{
		private final JSLibrary library;

		LibraryObject(JSLibrary library, Scriptable scope)
		{
			this.library = library;
			setParentScope(scope);
		}

		@Override
		public String getClassName()
		{
			return "JSLibrary";
		}

		@Override
		public Object get(String name, Scriptable start)
		{
			// Real properties come first. Any other name gets a fresh LibraryFunction on each
			// read, so with object name "ui" in the default namespace, kony.automation.ui.show(1)
			// runs execute("show", [1.0]).
			Object value = super.get(name, start);
			return value != NOT_FOUND ? value : new LibraryFunction(library, name, getParentScope());
		}
	}

	/**
	 * {@code library.execute(name, args)} on the calling thread; a LuaError becomes a script error with its
	 * errorCode, any other exception a wrapped one.
	 */
	private static final class LibraryFunction extends BaseFunction
	{
		private final JSLibrary library;
		private final String name;

		LibraryFunction(JSLibrary library, String name, Scriptable scope)
		{
			super(scope, ScriptableObject.getFunctionPrototype(scope));
			this.library = library;
			this.name = name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
		{
			// toJava makes script numbers arrive as Doubles and arrays and objects as LuaTables.
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				values[i] = toJava(args[i]);
			}
			try {
				Object[] results = library.execute(name, values);
				// Only the first result reaches the script; null or an empty array gives
				// undefined.
				return results == null || results.length == 0 ? Undefined.instance : toJS(results[0], scope);
			} catch (LuaError e) {
				// LuaError is a RuntimeException, so it has to be caught before the general case.
				// The script gets a real Error it can catch, with errorCode as a number and name
				// set to the error type.
				Scriptable error = cx.newObject(scope, "Error", new Object[] {e.getMessage()});
				error.put("errorCode", error, (double) e.getErrorCode());
				error.put("name", error, e.getErrorType());
				JavaScriptException thrown = new JavaScriptException(error, null, 0);
				thrown.initCause(e);
				throw thrown;
			} catch (RuntimeException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
		}
	}

	/** The app scope, once message 0 has made it. */
	public Scriptable getAppScope()
	{
		return appScope;
	}

	/**
	 * Makes the calling (automation) thread's scope. args: the scope whose globals it also sees
	 * ({@code com.solvavo.android.AppScope.get()}, the app scope) and the debug agent or null, which the
	 * caller starts itself.
	 */
	public void initAutomationVM(Object[] args)
	{
		Context cx = enter();
		try {
			Scriptable scope = newScope(cx);
			// args[0] must be a Scriptable. As the prototype, it answers any name the automation
			// scope lacks, so automation scripts see the app's globals.
			scope.setPrototype((Scriptable) args[0]);
			// Must be called on the automation thread itself, because later run calls on that
			// thread use this ThreadLocal binding.
			threadScope.set(scope);
			automationScope = scope;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Loads and runs the script file {@code path} into the calling thread's scope; the root is
	 * {@code appId} when that is a directory, else {@code <external files dir>/AutomationScripts}.
	 */
	public void loadScriptFile(String appId, String path, ScriptLoadCallback callback)
	{
		// When appId names an existing directory D, path "a.js" resolves to D/a.js; otherwise it
		// resolves under the AutomationScripts folder of the external files directory.
		File root = appId != null && new File(appId).isDirectory() ? new File(appId)
				: new File(KonyMain.getAppContext().getExternalFilesDir(null), "AutomationScripts");
		File file = new File(root, path);
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// A missing file gives status 2 with no exception, and nothing is run.
			callback.onLoadResult(file + " not found", 2, null);
			return;
		}
		run(path, in, callback);
	}

	/** Runs each listed file of the asset folder {@code bundle}, in order, into the calling thread's scope. */
	public static void loadBundleFiles(String bundle, String[] files, ScriptLoadCallback callback)
	{
		AssetManager assets = KonyMain.getAppContext().getAssets();
		// Each file is handled on its own, so two files always give two callbacks: a missing or
		// failing file does not stop later ones.
		for (String file : files) {
			InputStream in;
			try {
				in = assets.open(bundle + "/" + file);
			} catch (IOException e) {
				callback.onLoadResult(bundle + "/" + file + " not found", 2, null);
				continue;
			}
			run(bundle + "/" + file, in, callback);
		}
	}

	private static void run(String name, InputStream in, ScriptLoadCallback callback)
	{
		KonyJSException error = null;
		Context cx = enter();
		// run owns the stream: closing the reader closes the stream the caller opened.
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			cx.evaluateReader(scope(), reader, name, 1, null);
		} catch (IOException | RuntimeException e) {
			error = new KonyJSException(name + ": " + e.getMessage(), e);
		} finally {
			Context.exit();
		}
		// The callback is told only after Context.exit. A compile or runtime error gives status 1
		// with the message "name: cause".
		if (error == null) {
			callback.onLoadResult(name + " loaded", 0, null);
		} else {
			callback.onLoadResult(error.getMessage(), 1, error);
		}
	}

	/** Hands a script error to the error listener on the UI thread. */
	public void reportError(RuntimeException e)
	{
		// The conversion runs on the calling thread; with no listener set, the error is dropped.
		final LuaError err = LuaErrorUtil.toLuaError(e);
		if (errorListener != null) {
			KonyMain.postToUi(() -> errorListener.onError(err.getErrorCode(), err.getErrorMessage(), e));
		}
	}

	/** The calling thread's scope. */
	private static Scriptable scope()
	{
		Scriptable scope = threadScope.get();
		// Before start has run, the app scope is null, and so is the result for a thread without a
		// scope of its own.
		return scope != null ? scope : ((KonyJavaScriptVM) KonyMain.getJSRuntime()).appScope;
	}

	/** Looked up in the calling thread's scope, then the automation scope, then the app scope. */
	@Override
	public Function getFunction(String name)
	{
		enter();
		try {
			// A null scope, such as the automation scope before initAutomationVM, resolves nothing
			// and is passed over.
			for (Scriptable scope : new Scriptable[] {threadScope.get(), automationScope, appScope}) {
				Object value = scope;
				for (String part : name.split("\\.")) {
					// A dotted name such as "a.b.c" is followed one property at a time. A missing
					// part reads NOT_FOUND, which is not a Scriptable, so every later part reads
					// null.
					value = value instanceof Scriptable ? ScriptableObject.getProperty((Scriptable) value, part) : null;
				}
				if (value instanceof org.mozilla.javascript.Function) {
					// The Function is bound to the scope it was found in, which becomes its call
					// scope and this.
					return new Function((org.mozilla.javascript.Function) value, scope);
				}
			}
			return null;
		} finally {
			Context.exit();
		}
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
		// Functions and arrays are ScriptableObjects too, so these tests must come before the
		// general object case.
		if (value instanceof org.mozilla.javascript.Function) {
			return new Function((org.mozilla.javascript.Function) value,
					ScriptableObject.getTopLevelScope((Scriptable) value));
		}
		if (value instanceof NativeArray) {
			LuaTable table = new LuaTable();
			// [1, "a", undefined] becomes a list of 1.0, "a" and nil.
			for (Object item : ((NativeArray) value).toArray()) {
				table.add(toJava(item));
			}
			return table;
		}
		if (value instanceof ScriptableObject) {
			ScriptableObject object = (ScriptableObject) value;
			LuaTable table = new LuaTable();
			// getIds lists the object's own enumerable properties, and numeric ids become Double
			// keys. So {x: 1, 2: "b"} maps "x" to 1.0 and 2.0 to "b", and setTable drops a
			// property holding undefined.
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
		// The exact-class test leaves LuaTable subclasses to Context.javaToJS, which wraps them as
		// Java objects.
		if (value.getClass() == LuaTable.class) {
			LuaTable table = (LuaTable) value;
			// Needs a Context already entered on this thread, as Function.execute,
			// LibraryFunction.call and createJSObject provide.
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
					Object key = entry.getKey();
					// List items go to indices 0 upward and map entries come after them, so a
					// whole-number key such as 1.0 overwrites list index 1. A key of 2.5 stays the
					// string key "2.5".
					if (key instanceof Number && ((Number) key).doubleValue() == ((Number) key).intValue()) {
						result.put(((Number) key).intValue(), result, toJS(entry.getValue(), scope));
					} else {
						result.put(String.valueOf(key), result, toJS(entry.getValue(), scope));
					}
				}
			}
			return result;
		}
		return Context.javaToJS(value, scope);
	}
}
