/*
 * Handler on ScriptThread's looper: messages with what 1 or 7 go to the JS runtime, what 6 drops
 * pending what-1 messages carrying the same obj, and exceptions are swallowed so the loop keeps
 * running.
 */
package automation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class ScriptThreadHandler extends Handler {

    private AutomationController.ScriptThread thread;

    ScriptThreadHandler(AutomationController.ScriptThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            if (msg.what == 1 || msg.what == 7) {
                KonyMain.getJSRuntime().handleMessage(msg);
            } else if (msg.what == 6) {
                removeMessages(1, msg.obj);
            }
        } catch (Exception ignored) {
        }
    }
}
