package com.solvavo.vmintf;

/**
 * Listener of the "waiting for debugger" alert (DebuggerWaitControl).
 */
public interface a
{
	void disconnectDebugger();

	void onCancel();

	void ec(int waitingProgressCycle);
}
