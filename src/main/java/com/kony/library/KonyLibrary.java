/*
 * A class of static helpers that cannot be instantiated. reportInitError writes the error code and
 * the exception's message to the application logger at the error level.
 */
package com.kony.library;

import com.solvavo.android.KonyApplication;

/**
 * The entry point of an app built as a library.
 */
public final class KonyLibrary
{
	private KonyLibrary()
	{
	}

	/** The library could not start: the host app learns it from the log. */
	public static void reportInitError(int errorCode, Exception e)
	{
		KonyApplication.getLogger().log(2, "KonyLibrary", "Library init failed, error code " + errorCode + ": " + e.getMessage());
	}
}
