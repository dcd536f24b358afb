/*
 * Opens the application.properties stored in the app's internal files directory; a caller that
 * gets a stream must close it.
 */
package com.solvavo.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What a wrapper app (app mode 3) supplies itself: its application.properties in the app's files
 * directory.
 */
public final class WrapperAppResources
{
	private WrapperAppResources()
	{
	}

	/** The wrapper's application.properties, or null when it has none. */
	public static InputStream openApplicationProperties() throws IOException
	{
		File file = new File(KonyApplication.getAppContext().getFilesDir(), "application.properties");
		// The existence check and the open are separate steps, so a file removed in between throws
		// FileNotFoundException, an IOException.
		return file.exists() ? new FileInputStream(file) : null;
	}
}
