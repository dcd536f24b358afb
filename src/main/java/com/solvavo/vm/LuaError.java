/*
 * LibraryFunction copies the code and type into the thrown script Error's errorCode and name;
 * getErrorMessage just returns getMessage.
 */
package com.solvavo.vm;

/**
 * A script error with its code and type.
 */
public class LuaError extends RuntimeException
{
	private final int errorCode;
	private final String errorType;

	public LuaError(int errorCode, String errorType, String message)
	{
		super(message);
		this.errorCode = errorCode;
		this.errorType = errorType;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorType()
	{
		return errorType;
	}

	public String getErrorMessage()
	{
		return getMessage();
	}
}
