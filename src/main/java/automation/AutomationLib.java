/*
 * Dispatches script automation calls by their interned method name. Several branches check the
 * shape of their arguments and throw a LuaError with code 202 when it is wrong, and most branches
 * delegate to helpers such as AutomationUtil, AutomationBridge, AutomationDispatcher and
 * GestureAutomation. The report branch does one of two things. If a recording socket is open, it
 * hands the arguments to EventMessageTask on the main handler. Otherwise it writes report files,
 * posts CodeCoverageReportTask or UserReporterTask, and may forward the status to the cross-app
 * socket. After dispatch, the main thread is resumed only if no branch cleared resumeMainThread.
 */
package automation;

import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.FileSystemLib;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.TimerLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public final class AutomationLib extends JSLibrary {

	/**
	 * Shared with EventMessageTask, which reads the socket through this field. Because it is
	 * static, every instance and task sees the value set by the most recent constructor call.
	 */
	static AutomationController konyAutomationVM = null;

	/**
	 * Each construction overwrites the shared static field with the application's current
	 * automation VM.
	 */
	public AutomationLib() {
		konyAutomationVM = KonyApplication.getAutomationVM();
	}

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String mname, Object[] value) {
		Object[] retObj = null;
		// Interning makes each == comparison against the string literals below behave like equals.
		// Without it, a name built at runtime would match no branch.
		mname = mname.intern();
		// Calls that hand control back themselves clear this flag.
		boolean resumeMainThread = true;
		KonyApplication.getLogger().log(1, "JSAutomationLib", " ENTER " + "automation."
				+ mname);
		// Requires exactly one argument, and it must be a Double. The value is truncated by
		// intValue, so 1500.9 stores 1500. ListBoxLib, MapLib and PickerViewLib sleep for this
		// stored value before resuming the main thread.
		if (mname == "defaultWaitTime") {
			if (value.length != 1 || value[0] == LuaNil.nil
					|| !(value[0] instanceof Double)) {
				KonyApplication.getLogger()
						.log(1, "AutomationThread",
								" EXIT " + "automation." + mname
										+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");

			} else {
				AutomationUtil
						.setDefaultWaitTime(((Double) value[0]).intValue());
				KonyApplication.getLogger().log(1, "JSAutomationLib",
						" EXIT " + "automation." + mname);
				resumeMainThread = false;
			}
		} else if (mname == "capture") {
			// No arguments captures the current form; one table argument captures the widget at that path.
			if (value.length == 0) {
				AutomationBridge.captureScreenshot(null);
				KonyApplication.getLogger().log(1, "JSAutomationLib",
						" EXIT " + "automation." + mname + " empty args");
			} else if (value.length == 1 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable)) {
				// Converts the LuaTable widget path into a String array for the bridge.
				String[] widgetpath = AutomationUtil.toStringArray(value[0]);
				AutomationBridge.captureScreenshot(widgetpath);
				KonyApplication.getLogger().log(1, "JSAutomationLib",
						" EXIT " + "automation." + mname + " widgetpath");
			} else {
				KonyApplication.getLogger()
						.log(1, "AutomationThread",
								" EXIT " + "automation." + mname
										+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}

			resumeMainThread = false;
		} else if (mname == "report") {

			// When recording with an open socket, the raw argument array is posted to the main
			// handler and serialized there. Nothing is written locally on this path.
			if (AutomationController.getRecorderMode() == AutomationController.RecorderState.RECORDING
					&& konyAutomationVM.getSocket() != null
					&& konyAutomationVM.getSocket().isOpen()) {

				KonyMain.getHandler().post(new EventMessageTask(this, value));
			} else {
				// For a status report, value[2] is cast to String when it is not nil. The call
				// therefore expects at least three arguments, with a string in the third position.
				if (value[0].equals("jasmineStatusReport")) {

					if (value[2] != LuaNil.nil) {
						KonyApplication.getAutomationVM().writeReport((String) value[2]);
					}
					LuaTable configJSON = KonyApplication.getAutomationVM()
							.getConfigWithWindowType();
					boolean fetchFromLocalStorage = true;
					if (configJSON != null) {
						// Only an entry that is false turns it off; a config without it keeps true.
						fetchFromLocalStorage = !Boolean.FALSE.equals(configJSON
								.getTable("fetchScriptsFromLocalStorage"));
					}
					// The failed-suite file is written only when all of these hold: the flag is
					// on, a non-nil fifth argument exists, and metaInfo.json enables capture. The
					// metaInfo.json check runs last, so that file is read only when the cheaper
					// checks pass.
					if (fetchFromLocalStorage && value.length > 4
							&& value[4] != LuaNil.nil
							&& isCaptureFailedSuitesEnabled()) {
						String suites = (String) CommonUtil.convertValue(value[4], 2);
						String filePath = FileSystemLib.getExternalFilesDir(new Object[] {});
						if (filePath == null) {
							KonyApplication
									.getLogger()
									.log(0, "JSAutomationLib",
											"getExternalFilesDir returned null value");
						} else {
							// With a projectName of Demo, the path becomes
							// <externalFilesDir>/JasmineTestResults/Demo_FailedTestSuites.json.
							filePath += "/" + "JasmineTestResults" + "/"
									+ KonyApplication.projectName
									+ "_FailedTestSuites.json";
							try {
								File file = new File(filePath);
								// Deleting first lets createNewFile succeed on a later report, so
								// each report replaces the previous file. If the
								// JasmineTestResults directory does not exist, createNewFile
								// throws an IOException, which is logged below.
								if (file.exists()) {
									file.delete();
								}

								if (!file.createNewFile()) {
									KonyApplication
											.getLogger()
											.log(0, "JSAutomationLib",
													"Unable to create file FailedTestSuites.json");
								} else {
									FileWriter fileWriter = new FileWriter(file);
									BufferedWriter bufferedWriter = new BufferedWriter(
											fileWriter);
									bufferedWriter.write(suites);
									bufferedWriter.close();
								}
							} catch (Exception e) {
								KonyApplication.getLogger().log(
										2,
										"JSAutomationLib",
										"Exeception occured"
												+ e.getMessage());
							}
						}
					}
					// Coverage generation is posted to the main handler after the file step, and
					// only when the coverage flag is set.
					if (KonyApplication.jasmineCodeCoverage) {
						KonyMain.getHandler().post(new CodeCoverageReportTask(this));
					}

				} else {
					// Any other report name is routed to the script's user reporter. The first
					// argument names the callback.
					KonyMain.getHandler().post(new UserReporterTask(this, value));

					// Additionally forwards a jasmineStatus message when local-storage scripts are
					// in use and the cross-app socket is connected. value[2] must parse as a JSON
					// object; if it does not, the exception is logged and nothing is sent.
					if (AutomationController.fetchScriptsFromLocalStorage
							&& CrossAppSocket.connected) {

						final WebSocketClient socket = CrossAppSocket
								.getSocketClient();
						JSONObject jnl = new JSONObject();
						try {
							jnl.put("eventName", "jasmineStatus");
							jnl.put("to", "afwsclient");
							jnl.put("status", (String) value[0]);
							JSONObject jsonInfo = new JSONObject(
									(String) value[2]);
							jnl.put("result", jsonInfo);
							socket.send(jnl.toString());
						} catch (Exception e) {
							KonyApplication
									.getLogger()
									.log(2, "JSAutomationLib",
											"Exception occured while sending event to the websocket");
							e.printStackTrace();
						}
					}
				}

			}
			resumeMainThread = false;

		} else if (mname == "endAutomationContext") {
			// Detaches the script VM's handler, then quits the Looper of the thread making this
			// call, if it has one, so that thread's message loop returns.
			AutomationController.ScriptThread scriptThread = konyAutomationVM.getScriptThread();
			if (scriptThread != null) {
				scriptThread.vmInstance.setHandler(null);
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
				}
			}
			resumeMainThread = false;
		} else if (mname == "scrollToWidget") {
			String[] widgetPath;
			if (value.length == 1 && value[0] != LuaNil.nil
					&& value[0] instanceof LuaTable) {
				widgetPath = AutomationUtil.toStringArray(value[0]);
				// A segment bracket in the path means the path must first be parsed. The first
				// element of the parsed result replaces widgetPath before the widgets are
				// connected.
				int entityIndex = AutomationUtil
						.indexOfSegmentBracket(widgetPath);
				if (entityIndex != -1) {
					Object[] data = AutomationUtil.parseSegmentPath(widgetPath,
							entityIndex);
					widgetPath = AutomationUtil.toStringArray(data[0]);
					GestureAutomation.connectWidgets(widgetPath);

				} else {
					GestureAutomation.connectWidgets(widgetPath);
				}
			}
		} else if (mname == "scheduleTimer") {
			// All arguments go to TimerLib. A String first argument is also recorded in
			// registeredScripts.
			TimerLib.scheduleTimer(value);
			if (value != null && value[0] instanceof String) {
				String functionRef = (String) value[0];
				KonyApplication.getAutomationVM().registeredScripts.add(functionRef);
			}
			resumeMainThread = false;
		} else if (mname == "captureAsBase64") {
			retObj = (Object[]) AutomationBridge.captureWidgetImage();
			KonyApplication.getLogger().log(1, "JSAutomationLib",
					" EXIT " + "automation." + mname);
			resumeMainThread = false;
		} else if (mname == "getAutomationConfig") {
			retObj = new Object[] { KonyApplication.getAutomationVM()
					.getConfigWithWindowType() };
			resumeMainThread = false;
		} else if (mname == "getCurrentForm") {
			// When no form is current, retObj stays null.
			FormRegistry form = FormRegistry.getCurrent();
			if (form != null) {
				retObj = new Object[] { form.getID() };
			}
			resumeMainThread = false;
		} else if (mname == "getWidgetsByFilter") {
			// Needs at least two non-nil arguments. An optional third argument is used as the
			// context only when it is a LuaTable; otherwise the context is null.
			if (value.length < 2 || value[0] == LuaNil.nil
					|| value[1] == LuaNil.nil) {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
			LuaTable context = null;
			if (value.length > 2 && value[2] != LuaNil.nil
					&& value[2] instanceof LuaTable) {
				context = (LuaTable) value[2];
			}
			retObj = AutomationDispatcher
					.getWidgetsByFilter(value[0], value[1], context);
			resumeMainThread = false;
		} else if (mname == "takeScreenshotAndCompare") {
			// The checks run in order: argument count, a String file name, then a LuaTable of
			// options. The first check that fails throws.
			if (value.length < 2) {
				throw new LuaError(
						202,
						"Jasmine Exception",
						"Invalid number of arguments passed to takeScreenshotAndCompare api");
			}

			if (!(value[0] instanceof String)) {
				throw new LuaError(
						202,
						"Jasmine Exception",
						"Invalid type of argument passed to filName param,expected String type");
			}

			if (!(value[1] instanceof LuaTable)) {
				throw new LuaError(
						202,
						"Jasmine Exception",
						"Invalid type of argument passed to options param,expected JSON type ");
			}

			retObj = AutomationBridge.takeScreenshotAndCompare(
					(String) value[0], (LuaTable) value[1]);
			resumeMainThread = false;
		}

		if (resumeMainThread) {
			KonyMain.resumeMainThread();
		}

		return retObj;

	}

	// Reads the captureFailedTestSuites flag from AutomationScripts/metaInfo.json.
	private static boolean isCaptureFailedSuitesEnabled() {
		// Uses the static externalFilesPath field rather than calling getExternalFilesDir. The
		// result is false in each of these cases: the path is null, the file is missing or
		// unreadable, the key is absent, or reading or parsing fails. A non-boolean value makes
		// the cast throw, which the catch below also turns into false.
		String metaFilePath = FileSystemLib.externalFilesPath;
		if (metaFilePath == null) {
			KonyApplication.getLogger().log(0, "JSAutomationLib",
					"getExternalFilesDir returned null value");
			return false;
		}
		metaFilePath += "/" + "AutomationScripts" + "/" + "metaInfo.json";
		File metaFile = new File(metaFilePath);
		if (!metaFile.exists() || !metaFile.canRead()) {
			KonyApplication.getLogger().log(0, "JSAutomationLib",
					"MetaFile doesn't exists or can't read");
			return false;
		} else {
			try {
				FileReader metaFileReader = new FileReader(metaFile);
				BufferedReader bufferedReader = new BufferedReader(
						metaFileReader);
				StringBuilder metaInfoBuilder = new StringBuilder();
				String line = bufferedReader.readLine();
				while (line != null) {
					// Lines are rejoined with newlines, which the JSON parser treats as
					// whitespace.
					metaInfoBuilder.append(line).append("\n");
					line = bufferedReader.readLine();
				}
				bufferedReader.close();
				String metaInfo = metaInfoBuilder.toString();
				JSONObject metaInfoJSON = new JSONObject(metaInfo);
				if (metaInfoJSON.has("captureFailedTestSuites")) {
					return (boolean) metaInfoJSON.get("captureFailedTestSuites");
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "JSAutomationLib",
						"Exeception occured" + e.getMessage());
			}
			return false;
		}
	}
}
