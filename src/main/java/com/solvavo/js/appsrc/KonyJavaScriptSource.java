/*
 * getSources returns a new array on each call. start runs the sources in that order and joins each
 * one's chunks with no separator.
 */
package com.solvavo.js.appsrc;

/**
 * A script embedded in the app: its name and its text, in chunks that are joined in order.
 */
public abstract class KonyJavaScriptSource
{
	public abstract String getSourceName();

	public abstract String[] getSource();

	/** Every source embedded in the app, in the order they run. */
	public static KonyJavaScriptSource[] getSources()
	{
		return new KonyJavaScriptSource[] {new PaaSLicenseSource()};
	}
}
