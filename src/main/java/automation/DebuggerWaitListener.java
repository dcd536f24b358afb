package automation;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.a;

final class DebuggerWaitListener implements a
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
    public void ec(int waitingProgressCycle) {
    }
}
