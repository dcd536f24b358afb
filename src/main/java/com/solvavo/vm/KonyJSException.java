/*
 * KonyJavaScriptVM.run builds one from the script name and the cause's message.
 */
package com.solvavo.vm;

/**
 * A script that failed to compile or run.
 */
public class KonyJSException extends Exception
{
	public KonyJSException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
