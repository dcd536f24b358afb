/*
 * Gives scripts the app's external storage: the external files directory, its path on every
 * volume, and ScriptFile handles for paths.
 */
package com.solvavo.api.io;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.io.File;

/**
 * The script file-system API: the app's external files directory and its files.
 */
public final class FileSystemLib
{
	/** The app's external files directory, set as the application starts; null without one. */
	public static String externalFilesPath;

	private FileSystemLib()
	{
	}

	/** The app's external files directory's path, or null when there is none (the callers pass no arguments). */
	public static String getExternalFilesDir(Object[] args)
	{
		// Null is the app's own top-level directory rather than a named subfolder; the platform
		// gives null when shared storage is unavailable.
		File dir = KonyApplication.getAppContext().getExternalFilesDir(null);
		return dir == null ? null : dir.getAbsolutePath();
	}

	/** The paths of the app's external files directories, one per mounted volume. */
	public static LuaTable getExternalFilesDirs(Object[] args)
	{
		LuaTable paths = new LuaTable();
		// Volumes that are not available now come back as null entries and are skipped, so the
		// table can be shorter than the volume count, or empty.
		for (File dir : KonyApplication.getAppContext().getExternalFilesDirs(null)) {
			if (dir != null) {
				paths.add(dir.getAbsolutePath());
			}
		}
		return paths;
	}

	/** The file at the path. */
	public static ScriptFile getFile(String path)
	{
		// The path is not checked; the file need not exist yet.
		return new ScriptFile(path, 0L);
	}
}
