/*
 * KonyJavaScriptVM.reportError calls onError on the UI thread, with the converted code and
 * message.
 */
package com.solvavo.libintf;

/**
 * Told of the script errors that the VM cannot hand back to a caller.
 */
public interface ErrorListener
{
	void onError(int errorCode, String errorMessage, Throwable t);
}
