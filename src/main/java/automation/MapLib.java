/*
 * Handles map widget calls. Each call reads a LuaTable widget path from its first argument, checks
 * its second argument, and forwards to one AutomationActions method. It then sleeps for the
 * default wait time and resumes the main thread. The four coordinate calls share one shape: a
 * LuaTable whose lat and lon entries are both non-nil. Each entry is converted through toString
 * and Double.parseDouble to a float. A missing lat or lon throws code 206, and a wrong argument
 * shape throws code 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MapLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String mname, Object[] value) {

		String[] widgetpath;

		// The path is checked before the name. Any call without a LuaTable first argument, unknown
		// names included, therefore throws code 202 before dispatch.
		if (value.length > 0 && (value[0] instanceof LuaTable)) {
			widgetpath = AutomationUtil.toStringArray(value[0]);
		} else {
			throw new LuaError(202, "Jasmine Exception",
					"Invalid number of arguments passed");
		}

		// Interning lets the == comparisons below match the literals.
		mname = mname.intern();

		if (mname == "click") {
			KonyApplication.getLogger().log(1, "JSAutomationAlertLib",
					"ENTER " + "map." + "click ");
			if (value.length == 2 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable) && value[1] != LuaNil.nil
					&& (value[1] instanceof LuaTable)) {
				// For example, a lat entry of 12.5 becomes the text 12.5 and then 12.5f. Narrowing
				// to float keeps about seven significant digits. Text that is not a number makes
				// parseDouble throw a NumberFormatException rather than a LuaError.
				if (((LuaTable) value[1]).getTable("lat") != LuaNil.nil
						&& ((LuaTable) value[1]).getTable("lon") != LuaNil.nil) {
					AutomationActions.setWidgetScale(
							widgetpath,
							(float) Double.parseDouble(((LuaTable) value[1])
									.getTable("lat").toString()),
							(float) Double.parseDouble(((LuaTable) value[1])
									.getTable("lon").toString()));
					KonyApplication.getLogger().log(1, "JSAutomationAlertLib",
							" EXIT " + "map." + "click via lat & long");
				} else {
					throw new LuaError(206, "Jasmine Exception",
							"No pin is present for the specified co-ordinates");
				}
			} else {
				KonyApplication
						.getLogger()
						.log(1, "AutomationThread",
								" EXIT " + "map." + "click"
										+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (mname == "zoom") {
			// Zoom takes a Double level truncated by intValue, so 3.7 passes 3 to setWidgetFlag.
			// Unlike click, it does not log before throwing.
			if (value.length == 2 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable) && value[1] != LuaNil.nil
					&& (value[1] instanceof Double)) {
				AutomationActions.setWidgetFlag(widgetpath,
						((Double) value[1]).intValue());
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (mname == "clickOnPin") {
			// clickOnPin uses the same coordinate check as click but forwards lat and lon to
			// setWidgetPosition.
			if (value.length == 2 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable) && value[1] != LuaNil.nil
					&& (value[1] instanceof LuaTable)) {
				if (((LuaTable) value[1]).getTable("lat") != LuaNil.nil
						&& ((LuaTable) value[1]).getTable("lon") != LuaNil.nil) {
					AutomationActions.setWidgetPosition(
							widgetpath,
							(float) Double.parseDouble(((LuaTable) value[1])
									.getTable("lat").toString()),
							(float) Double.parseDouble(((LuaTable) value[1])
									.getTable("lon").toString()));
				} else {
					throw new LuaError(206, "Jasmine Exception",
							"No pin is present for the specified co-ordinates");
				}
			} else {
				KonyApplication
						.getLogger()
						.log(1, "AutomationThread",
								" EXIT "
										+ "map."
										+ "clickOnPin"
										+ " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		} else if (mname == "clickOnPinCallout") {
			// clickOnPinCallout uses the same coordinate check and forwards to setWidgetSize.
			if (value.length == 2 && value[0] != LuaNil.nil
					&& (value[0] instanceof LuaTable) && value[1] != LuaNil.nil
					&& (value[1] instanceof LuaTable)) {
				if (((LuaTable) value[1]).getTable("lat") != LuaNil.nil
						&& ((LuaTable) value[1]).getTable("lon") != LuaNil.nil) {
					AutomationActions.setWidgetSize(widgetpath, (float)Double.parseDouble(((LuaTable)value[1]).getTable("lat").toString()),(float)Double.parseDouble(((LuaTable)value[1]).getTable("lon").toString()));
				} else {
					throw new LuaError(206, "Jasmine Exception",
							"No pin is present for the specified co-ordinates");
				}

			} else {
				KonyApplication
						.getLogger()
						.log(1, "AutomationThread",
								"EXIT "
										+ "map."
										+ "clickOnPinCallout"
										+ " Invalid number of arguments passed ");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		}else if(mname == "dismissCallout"){
			// dismissCallout uses the same coordinate check, forwards to setWidgetOffset, and does
			// not log before throwing.
			if(value.length == 2 && value[0] != LuaNil.nil && (value[0] instanceof LuaTable) && value[1] != LuaNil.nil && (value[1] instanceof LuaTable)){
				if(((LuaTable)value[1]).getTable("lat") != LuaNil.nil && ((LuaTable)value[1]).getTable("lon") != LuaNil.nil){
					AutomationActions.setWidgetOffset(widgetpath, (float)Double.parseDouble(((LuaTable)value[1]).getTable("lat").toString()),(float)Double.parseDouble(((LuaTable)value[1]).getTable("lon").toString()));
				}else{
					throw new LuaError(206, "Jasmine Exception","No pin is present for the specified co-ordinates");
				}
			}else{
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		}
		// Unknown names that have a valid path reach this point too, so they also sleep and resume
		// the main thread.
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		KonyMain.resumeMainThread();
		return null;
	}
}
