/*
 * Runs on the script looper thread and dispatches its messages by what: start and callback
 * messages go to the VM from KonyMain.getJSRuntime(). A what-6 message removes pending what-1
 * messages that carry the same obj, and all other whats are ignored.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The VM thread's handler: 0 starts the VM, 1 and 7 run a script callback, 6 drops the pending
 * callbacks of the same function.
 */
final class ScriptThreadHandler extends Handler
{
	private final KonyStartupInitializer.ScriptLooperThread thread;

	ScriptThreadHandler(KonyStartupInitializer.ScriptLooperThread thread, Looper looper)
	{
		super(looper);
		this.thread = thread;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0 || msg.what == 1 || msg.what == 7) {
			// The VM must already be set through KonyMain.setScriptVM when the first such message
			// arrives.
			KonyMain.getJSRuntime().handleMessage(msg);
		} else if (msg.what == 6) {
			// Matches obj by identity; an obj of null removes every pending what-1 message.
			removeMessages(1, msg.obj);
		}
	}
}
