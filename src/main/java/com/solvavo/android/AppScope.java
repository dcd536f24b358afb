/*
 * Fetches the app scope from the current script runtime on each call. It casts that runtime to
 * KonyJavaScriptVM, so it works only while that VM is in use.
 */
package com.solvavo.android;

import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * The app's script scope, for the automation scope, whose globals include the app's
 * (KonyJavaScriptVM.initAutomationVM).
 */
public final class AppScope
{
	private AppScope()
	{
	}

	public static Object get()
	{
		return ((KonyJavaScriptVM) KonyMain.getJSRuntime()).getAppScope();
	}
}
