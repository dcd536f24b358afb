/*
 * Wraps one path for the script file API: existence, a whole-file read, removal (recursive on
 * request), creation and writing. I/O errors never propagate. read gives null, create and write
 * give false, and remove reports nothing.
 */
package com.solvavo.api.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A file of the script file API: exists, read, remove, create and write.
 */
public class ScriptFile
{
	private final File file;

	/** The file at the path; the flags (the callers pass 0) open it as it is. */
	public ScriptFile(String path, long flags)
	{
		file = new File(path);
	}

	/** Whether the file exists. */
	public boolean exists()
	{
		return file.exists();
	}

	/** The file's contents, or null when it cannot be read. */
	public RawBytes read()
	{
		try {
			// Reads the whole file into memory in one call.
			return new RawBytes(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return null;
		}
	}

	/** Removes the file; a directory with its contents only when recursive. */
	public void remove(boolean recursive)
	{
		// Children go first because File.delete fails on a non-empty directory; each child, file
		// or folder, is removed recursively through a new ScriptFile.
		if (recursive && file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error, and then no children are removed.
			if (children != null) {
				for (File child : children) {
					new ScriptFile(child.getPath(), 0L).remove(true);
				}
			}
		}
		// Without recursive a non-empty directory stays in place, because delete returns false and
		// that result is discarded.
		file.delete();
	}

	/** Creates the file; false when it exists or cannot be made. */
	public boolean create()
	{
		try {
			// createNewFile checks and creates in one step. It returns false if the file exists
			// and throws IOException when the parent directory is missing.
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes the bytes, appended or in place of the contents; whether it succeeded. */
	public boolean write(RawBytes data, boolean append)
	{
		// With append false the file is truncated first; try-with-resources closes the stream on
		// success and on failure.
		try (OutputStream out = new FileOutputStream(file, append)) {
			out.write(data.getBytes());
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
