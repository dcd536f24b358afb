/*
 * Static helpers for UI automation: finding widgets from path segments, building a widget's id
 * path back from the widget, parsing bracketed segment row indexes, and reading text from a file
 * or an HTTP URL. Lookups that need the script runtime are posted to the KonyMain handler as
 * tasks. The calling thread then waits on the shared lock until the task stores its answer in a
 * one-slot array and notifies. String paths go through that handshake, while container-rooted
 * paths are walked directly on the calling thread. The automation flags combine KonyMain.DEBUG,
 * the application switch and the controller's recorder mode.
 */
package automation;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public final class AutomationUtil {

    /**
     * Monitor shared with FormIdTask and WidgetInstanceTask. A caller holds it while posting a
     * task and then waits on it, and the task must take it before running, so the task's notify
     * cannot come before the caller's wait.
     */
    static final Object lock = new Object();

    /**
     * Screen metrics are read once when the class initializes, so KonyMain's application context
     * must exist by then; nothing here refreshes them later.
     */
    public static int screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
    public static int screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
    private static float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

    /**
     * Only the setter and getter below read or write it here.
     */
    private static int defaultWaitTime = 500;

    public static String getAppLabel(Context context)
    {
        // When labelRes is nonzero, the label resource is resolved through the context for the
        // current locale; when it is zero, the raw nonLocalizedLabel is used.
        ApplicationInfo ai = context.getApplicationInfo();
        int stringId = ai.labelRes;
        return stringId==0 ? ai.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static void setDefaultWaitTime(int defaultWaitTime) {
        AutomationUtil.defaultWaitTime = defaultWaitTime;
    }


    public static int getDefaultWaitTime() {
        return defaultWaitTime;
    }

    /**
     * Casts the argument to LuaTable and converts only its list part, calling toString on each
     * element in order; an empty list gives an empty array, and a non-table argument fails the
     * cast.
     */
    public static String[] toStringArray(Object luaObject)
    {
        LuaTable table = (LuaTable)luaObject;
        Vector emTable = table.list;
        String[] namesArr=new String[emTable.size()];

        for (int i = 0; i < emTable.size(); i++) {
            namesArr[i]=emTable.get(i).toString();
        }

        return  namesArr;
    }


    /**
     * The first element is either a ContainerWidget, which is walked key by key, or a String, which
     * resolves the whole path through the script. Any other type throws 203. A null or empty path
     * throws 201.
     */
    public static LuaWidget findWidget(Object[] segmentValues)
    {
        LuaWidget currentWidget;
        if(segmentValues != null && segmentValues.length  > 0)
        {
            // Container root: each later segment is a key looked up with getTable on the widget
            // reached so far, and each step waits until that child's view is shown and attached
            // before moving on. A one-element path returns the container itself without waiting.
            if(segmentValues[0] instanceof com.solvavo.api.ui.ContainerWidget)
            {
                currentWidget = (com.solvavo.api.ui.ContainerWidget)segmentValues[0];

                path:
                for(int i=1; i < segmentValues.length; i++)
                {
                    currentWidget = (LuaWidget)currentWidget.getTable(segmentValues[i]);

                    // Wait until the widget is shown and attached to the window
                    while(currentWidget.getWidget() == null || !currentWidget.getWidget().isShown() || !currentWidget.getWidget().isAttachedToWindow())
                    {
                        // Polls every 500 ms with no upper bound. An interrupt ends the wait: the
                        // widget counts as not found, and the thread keeps its interrupt.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            currentWidget = null;
                            break path;
                        }
                    }
                }
            }
            else
            {
                if(segmentValues[0] instanceof String)
                {
                    // String root: the whole array goes to the script lookup on the UI thread; a
                    // null result falls through to the 201 error below, and a script error table
                    // is thrown from invokeFindWidget.
                    currentWidget = (LuaWidget)invokeFindWidget(segmentValues);
                }
                else
                {
                    throw new LuaError(203,"Jasmine Exception","Invalid type of argument");
                }
            }
        }
        else
        {
            currentWidget = null;
        }
        // Reached with null for an empty path, an interrupted wait or a lookup that returned
        // nothing, and all three are reported as the same 201 error.
        if(currentWidget == null)
        {
            throw new LuaError(201,
                    "Jasmine Exception",
                    "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
        }
        return currentWidget;
    }


    /**
     * Unlike findWidget, returns the raw lookup result, which can be null, instead of throwing
     * 201; script error tables still become LuaError.
     */
    public static Object findWidgetFromList(ArrayList<Object> segmentValues)
    {
        return  invokeFindWidget(segmentValues.toArray(new Object[segmentValues.size()]));
    }

    /**
     * A LuaWidget result is returned as is. A LuaTable result is an error report whose errorCode,
     * a Double, is truncated to the int code of the thrown LuaError, with errorMsg as its message.
     * Anything else, including no result, gives null.
     */
    private static Object invokeFindWidget(final Object[] args)
    {
        final Object[] result = new Object[1];
        try {
            synchronized (AutomationUtil.lock) {
                final WidgetInstanceTask task = new WidgetInstanceTask(args,result);
                KonyMain.getHandler().post(task);
                AutomationUtil.lock.wait();
            }
        } catch (InterruptedException e) {
            // An interrupted wait is only printed; result[0] is then read as it stands, which is
            // null unless the task already stored a value.
            e.printStackTrace();
        }

        if (result[0] instanceof LuaWidget)
        {
            return result[0];
        }
        else
            if (result[0] instanceof LuaTable) {
                LuaTable errorMsgTable = (LuaTable) result[0];
                throw new LuaError(((Double)errorMsgTable.getTable("errorCode")).intValue(), "Jasmine Exception", errorMsgTable.getTable("errorMsg").toString());
            }
        return null;
    }

    /**
     * Same post-and-wait handshake as invokeFindWidget, but with FormIdTask; returns the script's
     * first return value unchanged, or null when the function is missing, returns nothing or
     * throws.
     */
    public static Object getFormId(final String formName)
    {
        final Object[] result = new Object[1];
        try {
            synchronized (AutomationUtil.lock) {
                final FormIdTask task = new FormIdTask(formName,result);
                KonyMain.getHandler().post(task);
                AutomationUtil.lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }


    public static String getAppNameFromPath(String widget_path){
        String app_name = "";
        // Only a path with exactly two segments is used. For example, "app/Form1" gives "app".
        // Otherwise the name comes from FormRegistry.getCurrent(), or stays empty when that returns null.
        if(widget_path.split("/").length == 2)
            app_name = widget_path.split("/")[widget_path.split("/").length - 2];
        else if(com.solvavo.api.ui.FormRegistry.getCurrent()!=null){
            app_name =  com.solvavo.api.ui.FormRegistry.getCurrent().getAppName();
        }
        return app_name;
    }

    /**
     * Returns the index of the first segment containing '[', or -1 if there is none; that index is
     * the segmentIndex parseSegmentPath expects.
     */
    public static int indexOfSegmentBracket(String[] paths){
        for(int i=0;i<paths.length;i++){
            if(paths[i].contains("[")){
                return i;
            }

        }
        return -1;
    }

    /**
     * Splits a path around its bracketed segment into {left ids, row indexes, right ids}, each a
     * LuaTable. Example: paths [frm, seg[0,2], lbl] with segmentIndex 1 give left [frm, seg],
     * indexes [0.0, 2.0] and right [lbl]. The bracket holds one or two non-negative numbers,
     * parsed as doubles; a negative or non-numeric value, or three or more values, throws 207.
     */
    public static Object[] parseSegmentPath(String[] paths,int segmentIndex){
        Object[] values = new Object[3];
        LuaTable leftPaths = new LuaTable();
        LuaTable segmentValues = new LuaTable();
        LuaTable rightPaths = new LuaTable();

        int index =0;

        // After this loop index equals segmentIndex, so paths[segmentIndex] must be the bracketed
        // segment.
        for(index =0;index< segmentIndex;index++){
            leftPaths.add(paths[index]);
        }
        String[] seg = paths[index].split("\\[");

        leftPaths.add(seg[0]);
        values[0] = leftPaths;



        String segValue = seg[1].split("\\]")[0];
        String[] rowInfo = segValue.split("\\,");

        if(rowInfo.length <= 2 && rowInfo.length > 0)
            for (int i = 0; i < rowInfo.length; i++) {
                try {
                    Double d = Double.parseDouble(rowInfo[i]);

                    if (d < 0){
                        throw new LuaError(207,"Jasmine Exception","Invalid row info found. Excepted integer type for section and row index.");
                    }
                    segmentValues.add(d);
                }catch(NumberFormatException ex){
                    throw new LuaError(207,"Jasmine Exception","Invalid row info found. Excepted integer type for section and row index.");
                }
            }
        else
            throw new LuaError(207,"Jasmine Exception","Invalid number of arguments passed for segment row index");

        values[1] = segmentValues;

        // The right side starts just after the bracketed segment and is empty when that segment is
        // last.
        for(int i = index+1;i< paths.length;i++){
            rightPaths.add(paths[i]);
        }
        values[2] = rightPaths;

        return values;
    }


    /**
     * This function returns the global row offset
     * @param sections
     * @param sectionindex
     * @param rowindex
     * @return
     */
    public static int computeRowOffset(Vector<SegmentData.Section> sections, int sectionindex, int rowindex)
    {
        // Sums the row counts of all sections before sectionindex, then adds rowindex when that
        // section exists and has more than rowindex rows; otherwise the result is -1. Example: row
        // counts [3, 2, 4] with section 1, row 1 give 3 + 1 = 4, while section 1, row 2 gives -1
        // because that section has only two rows.
        int offset = 0;
        int count = 0;
        Vector<SegmentData.Section> secs = sections;
        while(count < sections.size())
        {
            if(count < sectionindex)
                offset = offset + secs.get(count).getRows().size();
            count++;
        }
        if(sectionindex < secs.size() && secs.get(sectionindex).getRows().size() > rowindex
                )
            offset = offset + rowindex;
        else
            offset = -1;
        return offset;
    }


    public static ArrayList<LuaWidget> getWidgetAncestors(LuaWidget widget)   {
        // Called with a FormRegistry itself, the loop is skipped and the list holds just that
        // form.
        ArrayList<LuaWidget> ancestors = new ArrayList<LuaWidget>();
        LuaWidget currentWidget = widget;
        // Climbs until a FormRegistry instance is reached. That ancestor is included, and the input widget
        // comes last.
        while (!(currentWidget instanceof com.solvavo.api.ui.FormRegistry)) {
            ancestors.add(currentWidget);
            currentWidget = currentWidget.getParent();
        }
        ancestors.add(currentWidget); //Add the parent itself
        Collections.reverse(ancestors); //Reverse the list so the topmost parent appears first! (Form->TabPane->Tab->HBox->Button)
        return ancestors;
    }




    public static boolean isAutomationEnabled() {
        // Both KonyMain.DEBUG and KonyApplication.automationEnabled must be true; the recording
        // and active checks build on this one.
        return KonyMain.DEBUG && KonyApplication.automationEnabled;
    }

    public static boolean isAutomationRecording() {
        return isAutomationEnabled() && AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING;
    }

    public static boolean isAutomationActive() {
        // True while recording or, with automation enabled, during playback; any other recorder
        // mode gives false.
        return isAutomationRecording() || (isAutomationEnabled() && AutomationController.getRecorderMode() == AutomationController.RecorderState.PLAYBACK);
    }



    /**
     * Walks from a widget up to its FormRegistry and returns the kept ids from form to leaf, or
     * null for a null widget. Example: Form1 > HBox1 > seg (a SegmentWidget of type SegmentUI2) >
     * btn gives [Form1, seg, btn], with HBox1 skipped.
     */
    public static LuaTable buildWidgetPath(LuaWidget currentWidget)
    {

        ArrayList<String> widgetIds = new ArrayList<String>();
        if(currentWidget == null)
            return null;
        // Only the first (leaf) widget is always added; ancestors only when they are path containers
        boolean checkForSegmentWin = true;
        while (!(currentWidget instanceof com.solvavo.api.ui.FormRegistry)) {
            // Container widgets are kept only when they are SequenceWidgets marked as component or
            // template root; other containers are skipped unless they are the leaf.
            if(currentWidget instanceof com.solvavo.api.ui.ContainerWidget)
            {
                if(currentWidget instanceof SequenceWidget)
                {
                    SequenceWidget scWidget = (SequenceWidget)currentWidget;
                    if(scWidget.isComponentRoot() ||
                            scWidget.isTemplateRoot())
                    {
                        checkForSegmentWin = false;
                        widgetIds.add(currentWidget.getID());
                    }
                }
            }
            else if(currentWidget.getType().intern() == "SegmentUI2" && (currentWidget instanceof SegmentWidget || currentWidget instanceof CarouselWidget))
            {
                // getType() is interned, so == compares it by identity with the interned literal;
                // a SegmentWidget or CarouselWidget of type SegmentUI2 is kept.
                checkForSegmentWin = false;
                widgetIds.add(currentWidget.getID());
            }
            else if(currentWidget instanceof com.solvavo.api.ui.TabPaneWidget)
            {
                checkForSegmentWin = false;
                widgetIds.add(currentWidget.getID());
            }

            // On the first pass this adds the leaf when no branch above already did, and those
            // branches clear the flag so the leaf is never added twice. On later passes the flag
            // is already false.
            if(checkForSegmentWin)
            {
                widgetIds.add(currentWidget.getID());
                checkForSegmentWin = false;
            }
            currentWidget = currentWidget.getParent();
        }

        // The root FormRegistry id is always added, and the list is then reversed so the path runs from
        // root to leaf.
        widgetIds.add(currentWidget.getID());

        LuaTable currentWidgetPath = new LuaTable();

        for(int i=widgetIds.size()-1;i>=0;i--)
        {
            currentWidgetPath.add(widgetIds.get(i));
        }

        return currentWidgetPath;
    }

    public static String getDeviceType()
    {
        // heightPixels divided by density gives the height in dp, and dividing that by 160 gives
        // inches; more than 6 counts as a tablet. Example: 2000 px at density 2.0 gives 2000 / 320
        // = 6.25, so the result is "Tablet/", trailing slash included.
        return (screenHeight / (density * 160))>6?"Tablet/":"Mobile/";
    }

    /**
     * Returns the file's text, or null when the file does not exist or reading throws; the failure
     * is logged at level 2 and not rethrown.
     */
    public static String readFileContent(String path)
    {
        KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Entry of getContentFromFile API");
        String result = null;
        try {
            com.solvavo.api.io.ScriptFile file = new com.solvavo.api.io.ScriptFile(path,0L);
            if(file.exists()){
                result = file.read().getText();
            }
        }catch(Exception ex){
            KonyApplication.getLogger().log(2, "KonyAutomationUtil", "Unable to read pom file");
            KonyApplication.getLogger().log(2,"KonyAutomationUtil", ex.getMessage());
        }
        KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Exit of getContentFromFile API");
        return result;
    }

    /**
     * Sends a GET with a 10-second connect timeout and returns the body only for status 200; any
     * other status or an exception yields null after logging. readLine drops line terminators, so
     * lines are joined with no separator, and "a\nb" comes back as "ab".
     */
    public static String readHttpContent(String path)
    {
        KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Entry of getContentFromHttp API");
        BufferedReader reader = null;
        StringBuilder content =null;
        int responseCode;
        try {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");
            con.connect();
            responseCode = con.getResponseCode();
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                content = new StringBuilder();
                String oneline;
                while ((oneline = reader.readLine()) != null) {
                    content.append(oneline);
                }
                reader.close();
                return content.toString();
            } else {
                KonyApplication.getLogger().log(2, "KonyAutomationUtil", "Unable to read content from http request");
            }
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2,"KonyAutomationUtil", "Unable to read content from http request");
            KonyApplication.getLogger().log(2,"KonyAutomationUtil", ex.getMessage());
        }

        KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Exit of getContentFromFile API");
        return null;
    }

}
