package automation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The Dispatcher Class for AS API calls.
 */
public final class AutomationDispatcher {
    /**
     * The lock object used for synchronization.
     */
    /*package*/ static final Object lock = new Object();

    /**
     * Helps in getting the property value of a widget.
     * @param args The widgetpath, its index, property name are found in this parameter.
     * @param property The name of the property whose value needs to be found
     * @return Array containing the result of getProperty call
     */
    public static Object[] callWidgetProperty(Object[] args, String property) {
        // The result array is shared with the runnable, which fills index 0 before notifying.
        Object[] result = new Object[1];
        LuaWidget widget = AutomationUtil.findWidget(args);
        try {
            synchronized (lock) {
                // Posting and waiting share one synchronized block: the runnable also locks on
                // lock, so it cannot notify before this thread is waiting and leave it blocked.
                KonyMain.postToUi(new WidgetPropertyReader(widget, property, result));
                // wait releases the lock so the runnable can take it, and returns after its
                // notify.
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        return result;
    }

    /**
     * Calls the respective javascript functions with KonyParams
     * and returns the values back to native.
     *
     * @param args The platform property path and property name are found in this param
     * @param property the platform property
     * @return an object array containing the required values
     */
    public static Object[] callJsProperty(Object[] args, String property) {
        Object[] result = new Object[1];
        try {
            synchronized (lock) {
                KonyMain.getHandler().post(new PropertyFetcher(args, property, result));
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        // JS errors come back as a table with exceptionType; only Jasmine becomes a LuaError,
        // carrying errorCode, which must be a Double, and errorMsg.
        if (result[0] instanceof LuaTable) {
            LuaTable resultTable = (LuaTable) result[0];
            if (resultTable.getTable("exceptionType") != LuaNil.nil) {
                if (resultTable.getTable("exceptionType").toString()
                        .equals("Jasmine")) {
                    throw new LuaError(
                            ((Double) resultTable.getTable("errorCode"))
                                    .intValue(), "Jasmine Exception",
                            resultTable.getTable("errorMsg").toString());
                }
            }
        }
        return result;
    }

    /**
     * Gets the widgets by filter.
     *
     * @param widgets the widgets
     * @param filter the filter
     * @param param the param
     * @return the widgets by filter
     */
    public static Object[] getWidgetsByFilter(Object widgets, Object filter, Object param) {
        Object[] result = new Object[1];
        try {
            synchronized (lock) {
                KonyMain.getHandler().post(new WidgetFilterFetcher(widgets, filter, param, result));
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        if (result[0] instanceof LuaTable) {
            LuaTable resultTable = (LuaTable) result[0];
            if (resultTable.getTable("exceptionType") != LuaNil.nil) {
                if (resultTable.getTable("exceptionType").toString()
                        .equals("Jasmine")) {
                    throw new LuaError(
                            ((Double) resultTable.getTable("errorCode"))
                                    .intValue(), "Jasmine Exception",
                            resultTable.getTable("errorMsg").toString());
                }
            }
        }

        // Past the error check the result must be a table. Each LuaWidget is replaced by its
        // widget path and other entries are dropped. Example: three items holding two widgets give
        // two paths.
        LuaTable resultArr = (LuaTable) result[0];
        Vector list = resultArr.list;
        LuaTable newResultArr = new LuaTable(list.size(), 0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof LuaWidget) {
                LuaWidget widget = (LuaWidget) list.get(i);
                newResultArr.add(AutomationUtil.buildWidgetPath(widget));
            }
        }
        result[0] = newResultArr;

        return result;
    }
}
