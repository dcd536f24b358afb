/*
 * Turns the arguments of a report call into JSON messages and sends them over the socket of the
 * shared AutomationLib.konyAutomationVM. A status report becomes a jasmineDashboardResult message;
 * its metadata carries the HTML and result table except for the started stages. Any other event
 * becomes a jasmineEvent message with a new random UUID. A specDone event first sends a separate
 * jasmineResult message holding its status.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class EventMessageTask implements Runnable {

	private Object[] args;
	private AutomationLib lib;

	EventMessageTask(AutomationLib l, Object[] value) {
		this.lib = l;
		this.args = value;
	}

	@Override
	public void run() {

		JSONObject jnl = new JSONObject();
		JSONObject jnl1 = new JSONObject();
		try {
			// Status report layout: args[1] is the stage, args[2] an HTML string, and args[3] a
			// LuaTable whose map part becomes JSON text.
			if (args[0].equals("jasmineStatusReport")) {

				JSONObject metaInfo1 = new JSONObject();

				jnl.put("jasmineStage", args[1]);
				if (args[1].equals("jasmineStarted")
						|| args[1].equals("suiteStarted")
						|| args[1].equals("specStarted")) {

				} else {

					metaInfo1.put("html", (String) args[2]);
					metaInfo1.put("JSON", new JSONObject(
							((LuaTable) args[3]).map).toString());
				}

				jnl.put("metadata", metaInfo1);
				jnl1.put("messageType", "jasmineDashboardResult");
				jnl1.put("messageData", jnl);

			} else {

				// Here args[0] is the stage and args[2] a JSON string. That string is parsed for
				// every stage, so unparsable text raises a JSONException; it is caught below and
				// nothing is sent.
				jnl.put("jasmineStage", args[0]);
				JSONObject jsonInfo = new JSONObject((String) args[2]);
				if (args[0].equals("jasmineStarted")
						|| args[0].equals("jasmineDone")) {
				} else {
					// The metadata is stored as JSON text, not as a nested object.
					jnl.put("metadata", jsonInfo.toString());
				}
				if (args[0].equals("specDone")) {

					JSONObject jnl2 = new JSONObject();
					jnl2.put("messageType", "jasmineResult");

					JSONObject jnl3 = new JSONObject();
					jnl3.put("result", jsonInfo.get("status"));
					jnl2.put("messageData", jnl3);
					AutomationLib.konyAutomationVM.getSocket().send(
							jnl2.toString());

				}
				jnl1.put("messageType", "jasmineEvent");
				jnl1.put("messageData", jnl);
				jnl1.put("UUID", UUID.randomUUID().toString());
			}

			Log.d("Automation Thread", jnl1.toString());
			AutomationLib.konyAutomationVM.getSocket().send(jnl1.toString());

			if (args[0].equals("jasmineDone")) {
				Log.d("Automation Thread", "jasmineDone");
			}
			KonyApplication.getLogger().log(1, "JSAutomationLib", " EXIT " + "automation.report");
		} catch (JSONException e) {
			KonyApplication.getLogger().log(1, "JSAutomationLib",
					" EXIT " + "automation.report via json exception");
			e.printStackTrace();
		}

	}
}
