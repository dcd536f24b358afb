/*
 * A static flag, off by default, that setEnabled sets and code in the package reads; the class
 * cannot be instantiated.
 */
package com.solvavo.android;

/**
 * Whether KonyMain keeps its action bar (EnableActionBar); without it the window has no title.
 */
public final class ActionBarConfig
{
	static boolean enabled = false;

	private ActionBarConfig()
	{
	}

	public static void setEnabled(boolean enable)
	{
		enabled = enable;
	}
}
