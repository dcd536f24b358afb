/*
 * Writes an image of a widget as a PNG under the app's external files directory on the UI thread.
 * It sets the savedFlag and resultPath slots that saveScreenshot reads after waking.
 * AutomationBridge.lock is notified after the try block on success and on any caught Throwable, so
 * the caller wakes even when saving fails.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ScreenshotSaveTask
implements Runnable {
private String fileName;
private LuaWidget widget;
private Boolean[] savedFlag;
private String[] resultPath;

ScreenshotSaveTask(String fileName, LuaWidget widget, Boolean[] savedFlag, String[] resultPath) {
    this.fileName = fileName;
    this.widget = widget;
    this.savedFlag = savedFlag;
    this.resultPath = resultPath;
}

@Override
public final void run() {
    synchronized (AutomationBridge.lock) {
        Date date = new Date();
        // This timestamp, with millisecond resolution, becomes the file name when none is given.
        String dateVar = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss-SSS").format(date);
        try {
            String appName = AutomationUtil.getAppLabel(KonyMain.getAppContext());
            String path = com.solvavo.api.io.FileSystemLib.getExternalFilesDir(new Object[0]);
            // When the single-directory call gives null, the first entry of the directory list is
            // used instead; a null or empty list aborts into the catch.
            if (path == null) {
                Log.d("AutomationThread", "getExternalFilesDir returned null.Checking getExternalFilesDirs API");
                LuaTable table = com.solvavo.api.io.FileSystemLib.getExternalFilesDirs(new Object[0]);
                if (table == null || table.size() <= 0) {
                    throw new Exception("AutomationThreadgetExternalFilesDir,getExternalFilesDirs returned null");
                }
                path = (String) table.list.get(0);
            }
            // For example, base /x with app label Demo gives /x/Automation/Screenshots/Demo/
            // followed by the file name and .png.
            String actRecPath = path + "/Automation/Screenshots/" + appName + "/";
            String scrFileName = this.fileName != null ? this.fileName : dateVar;
            String filePath = actRecPath + scrFileName + ".png";
            File file = new File(actRecPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            RawBytes imageBytes = ((ImageObject) KonyJSVM.createJSObject("kony.image.Image", new Object[]{this.widget})).getRawBytes(0);
            com.solvavo.api.io.ScriptFile f = com.solvavo.api.io.FileSystemLib.getFile(filePath);
            // An existing file of the same name is removed first, so a repeated name replaces the
            // older screenshot.
            if (f.exists()) {
                f.remove(true);
            }
            // savedFlag is set only from the write result after a successful create, while
            // resultPath is set either way.
            if (f.create()) {
                this.savedFlag[0] = f.write(imageBytes, true);
            }
            this.resultPath[0] = filePath;
        }
        catch (Throwable t) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(t));
        }
        AutomationBridge.lock.notify();
    }
}
}
