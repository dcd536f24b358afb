/*
 * Loads a page object model as JSON, either over HTTP from a URL built from a script base and the
 * device type or from a fixed file, and looks up entries in it. getPageObjects reads the static
 * pomJson, which the two loaders return but never assign, so a caller must store a loaded model
 * there first. Each request table yields one result: the JSON under appName, then type (default
 * "Forms"), then id, as a Lua table, or null when any level is absent.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Class for page object model related functions.
 * Reads the page object model and looks up page objects in it.
 */

public final class PageObjects {
    /**
     * The POM JSON.
     */
    public static JSONObject pomJson = null;

    /**
     * Reads the page object model over HTTP.
     *
     * @param scriptURL the base URL of the automation scripts
     * @return the Page Objects model
     */
    public static JSONObject getPOMFromHttp(String scriptURL) {
        KonyApplication.getLogger().log(0, "AutomationThread", "Entry of getPOMFromHttp API");
        JSONObject pomJson = null;
        // A null base stops the method before any URL is built or read.
        if (scriptURL == null) {
            KonyApplication.getLogger().log(2, "AutomationThread", "scriptURL is null");
            return null;
        }
        // The file name is appended directly to the base and device type, so a base "s/" and
        // device type "t" give "s/tPageObjectModel.json".
        String pomUrl = scriptURL + AutomationUtil.getDeviceType() + "PageObjectModel.json";
        try {
            final String jsonString = AutomationUtil.readHttpContent(pomUrl);
            // A null body leaves the result null, the same as a parse failure.
            if (jsonString != null) {
                pomJson = new JSONObject(jsonString);
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "AutomationThread", "Unable to read pom");
            KonyApplication.getLogger().log(2, "AutomationThread", e.getMessage());
        }
        KonyApplication.getLogger().log(0, "AutomationThread", "Exit of getPOMFromHttp API");
        return pomJson;
    }

    /**
     * Gets the Page Objects model from file.
     *
     * @return the Page Objects model
     */
    public static JSONObject getPOMFromFile() {
        KonyApplication.getLogger().log(0, "AutomationThread", "Entry of getPOMFromFile API");
        // Read from a fixed path below com.solvavo.api.io.FileSystemLib.externalFilesPath.
        String pomFilePath = com.solvavo.api.io.FileSystemLib.externalFilesPath + "/AutomationScripts/PageObjectModel.json";
        JSONObject pomJson = null;
        try {
            // As with the HTTP loader, a missing body or bad JSON ends in a null return rather
            // than an exception.
            String jsonString = AutomationUtil.readFileContent(pomFilePath);
            if (jsonString != null) {
                pomJson = new JSONObject(jsonString);
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "AutomationThread", "Unable to read pom file");
            KonyApplication.getLogger().log(2, "AutomationThread", e.getMessage());
        }
        KonyApplication.getLogger().log(0, "AutomationThread", "Exit of getPOMFromFile API");
        return pomJson;
    }

    /**
     * Gets the page objects.
     *
     * @param objects the page objects
     * @return the page object values
     */
    public static Object[] getPageObjects(LuaTable objects) {
        KonyApplication.getLogger().log(0, "AutomationThread", "Entry of getPageObjects API");
        // A null table fails with code 203 before any lookup is made.
        if (objects == null) {
            KonyApplication.getLogger().log(0, "AutomationThread", "objects for getPageObjects is null");
            throw new LuaError(203, "Jasmine Exception", "Invalid params are passed for getPageObjects API");
        }
        LuaTable result = new LuaTable();
        try {
            // Results follow the order of objects.list, one per request, so the caller can pair
            // them by index.
            for (Object object : objects.list) {
                // A list element that is not a LuaTable causes a ClassCastException, which the
                // catch below turns into a code 203 Lua error.
                final LuaTable table = (LuaTable) object;
                Hashtable obj = table.map;
                if (obj.get("appName") instanceof String) {
                    if (obj.get("id") instanceof String) {
                        String appName = (String) obj.get("appName");
                        // If pomJson was never set, this call throws a NullPointerException, which
                        // is also reported as code 203.
                        if (pomJson.has(appName)) {
                            String id = (String) obj.get("id");
                            JSONObject appJson = pomJson.getJSONObject(appName);
                            String type = "Forms";
                            // Only a null type falls back to "Forms"; a non-string type fails the
                            // cast and ends in code 203.
                            if (obj.get("type") != null) {
                                type = (String) obj.get("type");
                            }
                            if (appJson.has(type)) {
                                JSONObject widgetsJSON = appJson.getJSONObject(type);
                                if (widgetsJSON.has(id)) {
                                    JSONObject widgetJson = widgetsJSON.getJSONObject(id);
                                    // The matching JSON object is converted into a Lua table
                                    // before it is added.
                                    result.add(com.solvavo.hybrid.JsonTables.toTable(widgetJson, 1));
                                } else {
                                    // Null entries keep each result at the same index as its
                                    // request.
                                    result.add(null);
                                }
                            } else {
                                result.add(null);
                            }
                        } else {
                            result.add(null);
                        }
                    } else {
                        KonyApplication.getLogger().log(2, "AutomationThread", "Invalid params are sent getPageObjects API. key 'id' is missing");
                        throw new LuaError(203, "Jasmine Exception", "key 'id' is missing for getPageObjects API");
                    }
                } else {
                    KonyApplication.getLogger().log(2, "AutomationThread", "Invalid params are sent getPageObjects API. key 'appName' is missing");
                    throw new LuaError(203, "Jasmine Exception", "key 'appName' is missing for getPageObjects API");
                }
            }
        } catch (Exception e) {
            // Any exception from the loop, including JSON library errors, is rethrown as a
            // LuaError with code 203 and the exception's message.
            KonyApplication.getLogger().log(2, "AutomationThread", "exception occured while proccessing getPageObjects " + e.getMessage());
            throw new LuaError(203, "Jasmine Exception", e.getMessage());
        }
        KonyApplication.getLogger().log(0, "AutomationThread", "Exit of getPageObjects API");
        // The table is wrapped in a one-element array, the same shape that the other automation
        // calls return.
        return new Object[]{result};
    }
}
