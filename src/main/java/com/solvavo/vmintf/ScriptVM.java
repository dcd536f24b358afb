/*
 * The runtime's view of the script VM: it takes an error listener, runs messages posted to the VM
 * thread, and looks up global functions by name.
 */
package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.libintf.ErrorListener;
import com.solvavo.vm.Function;

/**
 * The script VM as the runtime sees it.
 */
public interface ScriptVM
{
	void setErrorListener(ErrorListener listener);

	/** Runs a message of the VM thread: 0 starts the VM, 1 and 7 run the callback {@code msg.obj}. */
	void handleMessage(Message msg);

	/** A global function by (dotted) name, or null. */
	Function getFunction(String name);
}
