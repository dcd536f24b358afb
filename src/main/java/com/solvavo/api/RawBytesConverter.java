/*
 * Encodes a script's raw bytes as one-line Base64 text for the script API.
 */
package com.solvavo.api;

import android.util.Base64;

import com.solvavo.api.io.RawBytes;

/**
 * Script API conversions of raw bytes.
 */
public final class RawBytesConverter
{
	private RawBytesConverter()
	{
	}

	/** args[0], raw bytes, as Base64 text; the one result, as script calls return it. */
	public static Object toBase64(Object[] args)
	{
		// The result is a one-element array: for bytes {1, 2, 3} it is {"AQID"}, and NO_WRAP keeps
		// longer output free of line breaks.
		return new Object[] {Base64.encodeToString(((RawBytes) args[0]).getBytes(), Base64.NO_WRAP)};
	}
}
