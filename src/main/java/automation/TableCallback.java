package automation;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * Callback that receives a map and a Lua table.
 */
public interface TableCallback {
    /**
     * Implementations receive a map and a Lua table in one call.
     */
    void handle(HashMap map, LuaTable table);
}
