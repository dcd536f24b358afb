/*
 * Receives events from the debugger-waiting alert shown by ScriptThread: a disconnect request goes
 * to the JSDebugAgent held in the one-element array, and cancel and progress events are ignored.
 */
package automation;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.DebuggerAlertListener;

final class DebuggerWaitListener implements DebuggerAlertListener
{
    private AutomationController.ScriptThread thread;
    private JSDebugAgent[] debugAgentArray;

    DebuggerWaitListener(AutomationController.ScriptThread thread, JSDebugAgent[] debugAgentArray)
    {
        this.thread = thread;
        this.debugAgentArray = debugAgentArray;
    }

    @Override
    public void disconnectDebugger()
    {
        debugAgentArray[0].disconnectDebugger();
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onWaitingProgress(int waitingProgressCycle) {
    }
}
