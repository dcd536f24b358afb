/*
 * Builds the alert inside a task posted to the UI thread, using the activity context current when
 * the task runs. Back presses and outside taps do not dismiss it.
 */
package com.solvavo.js.debug;

import android.app.AlertDialog;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.DebuggerAlertListener;

/**
 * The "waiting for debugger" alert, shown on the UI thread while the automation scripts wait for the
 * script debugger.
 */
public final class DebuggerWaitControl
{
	private DebuggerWaitControl()
	{
	}

	/** Shows the alert; its Cancel gives up waiting: the debugger is disconnected and the listener told. */
	public static void showDebuggerWaitingAlert(final DebuggerAlertListener listener)
	{
		KonyMain.postToUi(() -> new AlertDialog.Builder(KonyMain.getActivityContext())
				.setTitle("Debugger")
				.setMessage("Waiting for debugger to connect...")
				.setCancelable(false)
				.setNegativeButton("Cancel", (dialog, which) -> {
					// The debugger is disconnected before the listener learns of the cancel.
					listener.disconnectDebugger();
					listener.onCancel();
				})
				.show());
	}
}
