/*
 * DebuggerWaitControl's Cancel calls disconnectDebugger, then onCancel.
 */
package com.solvavo.vmintf;

/**
 * Listener of the "waiting for debugger" alert (DebuggerWaitControl).
 */
public interface DebuggerAlertListener
{
	void disconnectDebugger();

	void onCancel();

	void onWaitingProgress(int waitingProgressCycle);
}
