/*
 * Has only static helpers; the private constructor prevents instances.
 */
package automation;

import com.solvavo.vm.LuaTable;

/**
 * Turns Java arguments into script values for the script helpers (_getWidgetInstance, _getProperty).
 */
final class JsConverter {

    private JsConverter() {
    }

    /**
     * The elements as one script array (a list table, which the VM hands to the script as an
     * array), to be passed as a single argument.
     */
    static Object toJsArray(Object[] elements) {
        LuaTable array = new LuaTable(elements.length, 0);
        for (Object element : elements) {
            // Added in order, so the script sees each element at the same position.
            array.add(element);
        }
        return array;
    }
}
