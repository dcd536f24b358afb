/*
 * Lets an automation thread press back, set orientation, capture screenshots and run a screenshot
 * comparison against the running app. The first four hand their work to task objects on the UI
 * thread and block until that task notifies the shared lock. Comparison saves a screenshot the
 * same way and builds JSON metadata around it. While recording it hands that metadata to the
 * automation VM; otherwise it sends it over the cross-app socket and waits for a verdict.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking entry points for automation scripts. Each call posts a task through KonyMain.postToUi while
 * holding lock, then waits on lock until the task calls notify. Tasks return results through
 * one-element arrays that the caller reads after waking.
 */
public final class AutomationBridge {

	/**
	 * The tasks synchronize on this same object and call notify when done; a waiting caller is
	 * released only by that notify or by an interrupt.
	 */
	final static Object lock = new Object();
	private static final String tag = "AutomationThread";
	private static String compareClientName = "compareClient";

	public static void sendBackKey() {
		try {
			synchronized (lock) {
				KonyMain.postToUi(new BackKeyTask());
				// Posting while still holding lock means the task cannot enter its synchronized
				// block until wait releases the monitor, so its notify cannot fire before the
				// caller is waiting. An interrupt is only logged, and the call then returns
				// normally.
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	public static void setOrientation(int orientationIndex) {
		try {
			synchronized (lock) {
				// Any index is passed through unchanged; OrientationTask decides what it means.
				KonyMain.postToUi(new OrientationTask(orientationIndex));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	public static void captureScreenshot(Object[] widgetPathInput) {
		saveScreenshot(widgetPathInput, null);
	}

	private static String saveScreenshot(Object[] widgetPathInput,
            String imageName) {
		final Boolean[] isSaved = new Boolean[] { false };
		final String[] filePath = new String[] { "" };
		LuaWidget widget = null;
		try {
			synchronized (lock) {
				// With a null path, the widget returned by FormRegistry.getCurrent() is captured.
				if (widgetPathInput == null) {
					widget = FormRegistry.getCurrent();
				} else {
					widget = AutomationUtil.findWidget(widgetPathInput);
				}

				// This Exception is caught below and rethrown as a LuaError with code 200; no task
				// is posted for a missing widget.
				if (widget == null)
					throw new Exception("AutomationThread "
							+ "The widget could not be found at the widgetpath. If the widgetpath is right, "
							+ "try using waitFor API before performing widget actions.");
				KonyMain.postToUi(new ScreenshotSaveTask(imageName,
						widget, isSaved, filePath));
				lock.wait();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}

		// isSaved stays false when the task failed or the wait was interrupted, so both cases end
		// in this error. A set filePath does not prove a write, because the task sets it even
		// after a failed create.
		if (isSaved[0] == true) {
			return filePath[0];
		} else {
			throw new LuaError(200, "Jasmine Exception",
					"Unable to capture screenshot");
		}
	}

	public static Object captureWidgetImage() {
		final Object[] imageObject = new Object[]{null};
		FormRegistry currentForm = FormRegistry.getCurrent();
		// Without a current form nothing is posted and null is returned.
		if(currentForm == null)
			return null;
		
		try {
			synchronized (lock) {
				KonyMain.postToUi(new WidgetImageTask(currentForm, imageObject));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if the task could not build the image or the wait was interrupted; exceptions
		// around the posting and waiting are only logged here.
		return imageObject[0];
	}
	
	/**
	 * This always returns null. The outcome shows only as a thrown LuaError in playback or deploy
	 * mode. In recording mode the metadata goes to KonyApplication.getAutomationVM() and is not compared.
	 */
	public static Object[] takeScreenshotAndCompare(String fileName, LuaTable expTable) {
		KonyApplication.getLogger().log(0, tag, "Entry of takeScreenshotAndCompare api " );
		// The screenshot is saved while the metadata is built, before the mode check, so recording
		// and playback both capture an image.
		JSONObject jsonObjectMetaData = parseScreenshotParams(fileName, expTable);
		if(AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING) {
		    // Recording hands the metadata to the automation VM as a screenshotCompare event and
		    // waits for no reply.
		    HashMap testDatahasMap = new HashMap();
		    testDatahasMap.put("ActionType", "screenshotCompare");
		    testDatahasMap.put("widgetType", "screenshotCompare");
		    testDatahasMap.put("metadata", jsonObjectMetaData);
		    KonyApplication.getAutomationVM().sendWidgetEvent(testDatahasMap , null, null);
		}
		else {
			sendScreentshotMessageInPlaybackOrDeployMode(jsonObjectMetaData);
		}
		KonyApplication.getLogger().log(0, tag, "Exit of takeScreenshotAndCompare api " );
		return null;		
	}
		
	private static void sendScreentshotMessageInPlaybackOrDeployMode(JSONObject jsonObjectMetaData) {
		KonyApplication.getLogger().log(0, tag, "Entry of sendScreentshotMessageInPlaybackOrDeployMode() " );
		
		// Without an open socket there is no peer to compare with, so this fails with code 202
		// before anything is sent.
		if(CrossAppSocket.getSocketClient() == null) {
			KonyApplication.getLogger().log(2, tag, "Cross app WebSocket connection is not established");
			throw new LuaError(202, "Jasmine Exception", "Cross app WebSocket connection is not established");
		}
		LuaTable messageHelper = new LuaTable();
		messageHelper.setTable("to", compareClientName);
		messageHelper.setTable("eventName", "screenshotCompare");
		messageHelper.setTable("data", jsonObjectMetaData);
		CrossAppSocket.sendMessage(messageHelper);
    	
		LuaTable hashMapFilter = new LuaTable();
		hashMapFilter.setTable("eventName", "screenshotCompareResult");
		// Blocks until a message with eventName screenshotCompareResult arrives; element 0 is a
		// LuaTable whose map carries eventSuccess and, on failure, error.
		Object[] comparisionResponse = CrossAppSocket.waitForMessage(hashMapFilter);
		KonyApplication.getLogger().log(0, tag, "comparision data = " + comparisionResponse);
		
		Hashtable repsonseHashTable = ((LuaTable)(comparisionResponse[0])).map;
		// A false eventSuccess becomes a LuaError carrying the peer's error text; true returns
		// normally.
		if(! (Boolean)repsonseHashTable.get("eventSuccess")) {
			String errorMessage = (String) repsonseHashTable.get("error");
			throw new LuaError(202, "Jasmine Exception", errorMessage);
		}
		KonyApplication.getLogger().log(0, tag, "Exit of sendScreentshotMessageInPlaybackOrDeployMode() " );	
	}
	
	@SuppressWarnings("null")
	private static JSONObject parseScreenshotParams(String fileName, LuaTable expTable) {
		KonyApplication.getLogger().log(0, tag, "Entry of takeScreenshotParseParamsAddToJSONObject api " );
		
		String imageName = fileName;
		String appName = null;
		Object formName = null;
		String widgetPath = null;
		String channelName = null;
		String platformName = "Android";
		String errorMessage = null;
		String[] imagePath = null;
		Object imagePathObj = null;
		double threshold = 0;
		boolean isaWidgetPathPresent = false;
		boolean isScreenshotSavedSuccessfully = true;
		JSONObject imageJson = new JSONObject();
		JSONObject imageCapturedJsonObject = new JSONObject();
		
		try {
			// Only a null fileName fails this test, since instanceof is false for null.
			if(!(imageName instanceof String)) {
				KonyApplication.getLogger().log(2, tag, "Invalid imageName is passed fortakeScreenshotAndCompare API");
				throw new LuaError(202, "Jasmine Exception", "Invalid type is passed for fileName property of takeScreenshotAndCompare API");
			}
		
			// Only screenshotType "widget" sets imagePath. Any other type leaves it null, so the
			// widget from FormRegistry.getCurrent() is captured.
			if((expTable.getTable("screenshotType")).equals("widget")) {
				imagePathObj = expTable.getTable("widgetPath");
				if(imagePathObj == LuaNil.nil || imagePathObj == null)
					throw new LuaError(202, "Jasmine Exception", "Invalid widgetPath type ");
				else if (imagePathObj instanceof String) {
					widgetPath = (String) imagePathObj;
					// A path without a slash gets the current app name prefixed before splitting
					// on dots. For example, frmHome.btnOk under app MyApp becomes
					// MyApp/frmHome.btnOk and splits into MyApp/frmHome and btnOk.
					if (!(widgetPath.contains("/")))
						imagePathObj = FormRegistry.getCurrent().getAppName() + "/" + imagePathObj;
					imagePath = ((String) imagePathObj).split("\\.");
					isaWidgetPathPresent = true;
				} else if (imagePathObj instanceof LuaTable) {
					imagePath = AutomationUtil.toStringArray(imagePathObj);
					isaWidgetPathPresent = false;
				} else {
					throw new LuaError(202, "Jasmine Exception", "Invalid widgetPath type ");
				}
			}
			
			if(expTable.getTable("threshold") != LuaNil.nil) {
				threshold = (Double)CommonUtil.convertValue(expTable.getTable("threshold"), 1, 0.0);
			}
			
			// Saving inside this try sends a missing widget or a failed write to the catch blocks
			// below.
			imageJson.put("filePath", saveScreenshot(imagePath, "screenshot"));
			appName = FormRegistry.getCurrent().getAppName();
			formName = FormRegistry.getCurrent().getID();

			imageJson.put("appName", appName);
			imageJson.put("formName", formName);
			imageJson.put("fileName", imageName);
			imageJson.put("threshold", threshold);
			imageJson.put("screenshotType", expTable.getTable("screenshotType"));
			if(isaWidgetPathPresent)
				imageJson.put("widgetPath", imagePathObj);
			imageJson.put("resolution", CommonUtil.formatSize(CommonUtil.getScreenSize(), CommonUtil.Formats.RESOLUTION));
			imageJson.put("platformName", platformName);
			
			String deviceType = AutomationUtil.getDeviceType();
			// Drops the last character of the device type; for example, abcd gives abc.
			channelName = deviceType.substring(0, deviceType.length() - 1);
			imageJson.put("channelName", channelName);
			
			imageCapturedJsonObject.put("status", isScreenshotSavedSuccessfully);
		} catch (JSONException e) {
			KonyApplication.getLogger().log(0, tag, "JSONException error = "+e.getMessage());
			// In both catch blocks, a failure while recording is kept in the metadata rather than
			// thrown. The recording still gets an entry whose imageCaptured status is false,
			// together with the error message.
			if(AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING) {
				isScreenshotSavedSuccessfully = false;
				errorMessage = e.getMessage();
			}else {
				throw new LuaError(202, "Jasmine Exception", "JSONException in takeScreenshotAndCompare api, error = "+e.getMessage());
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, tag, "Exception error = "+e.getMessage());
			if(AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING) {
				isScreenshotSavedSuccessfully = false;
				errorMessage = e.getMessage();
			}
			else {
				throw new LuaError(202, "Jasmine Exception", "Exception in takeScreenshotAndCompare api, error = "+e.getMessage());
			}
		} finally {
			try {
				// Runs on every path, so imageCaptured is attached even while a LuaError is
				// propagating; status stays true only when the try block finished.
				if(isScreenshotSavedSuccessfully==false) {
					imageCapturedJsonObject.put("status", false);
					imageCapturedJsonObject.put("message", errorMessage);
				}
				imageJson.put("imageCaptured", imageCapturedJsonObject);
			}catch(JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		KonyApplication.getLogger().log(0, tag, "Exit of takeScreenshotParseParamsAddToJSONObject api " );	
		return imageJson;
	}

}
