/*
 * Holds, in a static field, a script function that other code can invoke; the class cannot be
 * instantiated.
 */
package com.solvavo.api;

import com.solvavo.vm.Function;

/**
 * The application callbacks that scripts register.
 */
public final class ApplicationCallbacks
{
	/** Run with a table of params when the app is started headless as a library; null if unset. */
	public static Function libraryHeadlessModeCallback;

	private ApplicationCallbacks()
	{
	}
}
