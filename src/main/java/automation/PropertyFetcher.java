package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/**
 * The runnable for calling the js function to fetch the properties.
 */
final class PropertyFetcher implements Runnable {
    /** The args. */
    private Object[] args;

    /** The property. */
    private String propertyName;

    /** The result. */
    private Object[] result;

    /**
     * Instantiates a new property fetcher.
     *
     * @param args the args
     * @param property the property
     * @param result the result
     */
    PropertyFetcher(Object[] args, String property, Object[] result) {
        this.args = args;
        this.propertyName = property;
        this.result = result;
    }

    /**
     * Calls the JS function _getProperty with converted args and the property name, and keeps only
     * its first return value.
     */
    @Override
    public void run() {
        synchronized (AutomationDispatcher.lock) {
            Function jsFun = KonyMain.getJSRuntime().getFunction("_getProperty");
            // If the function is absent, result[0] stays unset and the caller is still notified
            // below.
            if (jsFun != null) {
                try {
                    Object[] results = jsFun.execute(
                            jsFun.getJSCallback(),
                            new Object[]{JsConverter.toJsArray(args),
                            propertyName}, 0L);
                    // A null or empty return leaves result[0] unset.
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
