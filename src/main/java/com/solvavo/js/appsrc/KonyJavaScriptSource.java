package com.solvavo.js.appsrc;

/**
 * A script embedded in the app: its name and its text, in chunks that are joined in order.
 */
public abstract class KonyJavaScriptSource
{
	public abstract String getSourceName();

	public abstract String[] getSource();
}
