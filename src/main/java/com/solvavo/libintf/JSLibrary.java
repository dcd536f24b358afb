/*
 * KonyJavaScriptVM places each library under getNameSpace, split on dots; a subclass overrides it
 * to change the default.
 */
package com.solvavo.libintf;

/**
 * A library of script calls: {@code <namespace>.<name>(args...)} runs {@link #execute}.
 */
public abstract class JSLibrary
{
	public String getNameSpace()
	{
		return "kony.automation";
	}

	public abstract Object[] execute(String methodName, Object[] args);
}
