/*
 * apply copies the log level from KonyStartupInitializer into the application logger; calling it
 * again reads that level again.
 */
package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyStartupInitializer;

/**
 * Release builds: the log keeps only messages at the release log level and above.
 */
public final class ReleaseModeConfig
{
	private ReleaseModeConfig()
	{
	}

	public static void apply()
	{
		KonyApplication.getLogger().setLevel(KonyStartupInitializer.getLogLevel());
	}
}
