/*
 * Wraps a byte array that scripts pass around and decodes it as UTF-8 on request.
 */
package com.solvavo.api.io;

import java.nio.charset.StandardCharsets;

/**
 * Raw bytes as scripts hold them: a file's contents or an image's encoded form.
 */
public class RawBytes
{
	private final byte[] bytes;

	public RawBytes(byte[] bytes)
	{
		// The array is kept as given, not copied, so later changes the caller makes to it show
		// through getBytes.
		this.bytes = bytes;
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	/** The contents as UTF-8 text. */
	public String getText()
	{
		// Invalid UTF-8 sequences become replacement characters instead of raising an error.
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
