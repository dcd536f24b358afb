package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/**
 * Calls the js function that filters widgets and stores its first result.
 */
final class WidgetFilterFetcher implements Runnable {

    /** The widgets. */
    private Object widgets;

    /** The filter. */
    private Object filter;

    /** The param. */
    private Object param;

    /** The result. */
    private Object[] result;

    /**
     * Instantiates a new widget filter fetcher.
     *
     * @param widgets the widgets
     * @param filter the filter
     * @param param the param
     * @param result the result
     */
    WidgetFilterFetcher(Object widgets, Object filter, Object param, Object[] result) {
        this.widgets = widgets;
        this.filter = filter;
        this.param = param;
        this.result = result;
    }

    @Override
    public void run() {
        synchronized (AutomationDispatcher.lock) {
            // _getWidgetsByFilter gets the three arguments as given, without conversion.
            Function jsFun = KonyMain.getJSRuntime().getFunction("_getWidgetsByFilter");
            // If the function is absent, result[0] stays unset, which the caller then reads as a
            // missing table.
            if (jsFun != null) {
                try {
                    Object[] results = jsFun.execute(
                            jsFun.getJSCallback(),
                            new Object[]{widgets,
                                    filter,
                                    param},
                                    0L);
                    // Only the first return value is kept; a null or empty return leaves result[0]
                    // unset.
                    if (results != null && results.length > 0) {
                        result[0] = results[0];
                    }
                } catch (Exception e) {
                    KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
                    AutomationDispatcher.lock.notify();
                }
            }
            // The caller's wait returns only once this block releases the lock.
            AutomationDispatcher.lock.notify();
        }
    }
}
