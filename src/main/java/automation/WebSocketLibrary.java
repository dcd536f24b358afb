/*
 * Bridges the scripting layer to CrossAppSocket for two calls. sendMessage passes a LuaTable to
 * CrossAppSocket.sendMessage and returns null. waitForMessage passes a LuaTable to
 * CrossAppSocket.waitForMessage and returns whatever array that produces. Both first require the
 * static CrossAppSocket.connected flag to be true, so a connection must exist before either is
 * called, and then require params[0] to be a LuaTable. Failures throw LuaError 203 rather than the
 * 202 used by the widget libraries.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Automation calls that send and await messages over CrossAppSocket. Unlike the widget libraries,
 * execute has no pause and no resumeMainThread() call afterwards.
 */
public final class WebSocketLibrary extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String func, Object[] params) 
    {
        // The branches below compare with equals, so they match whether or not the string is
        // interned.
        func = func.intern();

        if (func.equals("sendMessage")) 
        {
            KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "ENTER api " + func);

            // Checked before the arguments, so with no connection an invalid call reports the
            // connection error, not the parameter error.
            if (!CrossAppSocket.connected)
            {
                KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "WebSocket connection is not established");
                throw new LuaError(203, "Jasmine Exception","WebSocket connection is not established");
            }

            // Only params[0] is checked and used; further arguments are ignored. A null or empty
            // array fails here and throws.
            if (params == null || params.length <= 0 || ! (params[0] instanceof LuaTable))
            {
                KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "Invalid params are passed to sendMessage API");
                throw new LuaError(203, "Jasmine Exception","Invalid params are passed to sendMessage API");
            }
            
            LuaTable msgTable = (LuaTable)params[0];

            CrossAppSocket.sendMessage(msgTable);
            
            KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "EXIT api " + func);
        }

        else if (func.equals("waitForMessage")) 
        {
            KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "ENTER api " + func);

            if (!CrossAppSocket.connected)
            {
                KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "WebSocket connection is not established");
                throw new LuaError(203, "Jasmine Exception","WebSocket connection is not established");
            }

            if (params == null || params.length <= 0 || ! (params[0] instanceof LuaTable))
            {
                KonyApplication.getLogger().log(2, "JSAutomationWebsocketLib", "Invalid params are passed to sendMessage API");
                throw new LuaError(203, "Jasmine Exception","Invalid params are passed to sendMessage API");
            }
            
            LuaTable msgTable = (LuaTable)params[0];

            // The array from waitForMessage is handed back unchanged as this call's result.
            Object[] retObj = CrossAppSocket.waitForMessage(msgTable);
            
            KonyApplication.getLogger().log(1, "JSAutomationWebsocketLib", "EXIT api " + func);

            return retObj;
        }
        // Any other func name returns null with no logging or error.
        return null;
    }
}
