/*
 * Encodes an image of the given widget as a Base64 string into imageObject[0] on the UI thread,
 * for captureWidgetImage to return. Any failure is logged and leaves the slot null, and
 * AutomationBridge.lock is notified either way so the caller wakes.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vmintf.KonyJSVM;

final class WidgetImageTask implements Runnable {

	private LuaWidget widget;
	private Object[] imageObject;
	
	WidgetImageTask(LuaWidget widget, Object[] imageObject) {
		this.widget = widget;
		this.imageObject = imageObject;
	}
	
	@Override
	public void run() {
		synchronized (AutomationBridge.lock) {
            try {
                RawBytes imageBytes = ((ImageObject) KonyJSVM.createJSObject("kony.image.Image", new Object[]{this.widget})).getRawBytes(1);
                imageObject[0] = com.solvavo.api.RawBytesConverter.toBase64(new Object[]{imageBytes});
            }
            catch (Throwable t) {
                KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(t));
            }
            AutomationBridge.lock.notify();
        }
	}

}
