/*
 * Serves getPageObjects. Given exactly one LuaTable argument, it returns
 * PageObjects.getPageObjects for that table. It first requires the static PageObjects.pomJson to
 * be loaded and throws code 203 if not; any other argument shape also throws 203.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PageObjectModelLib extends JSLibrary {

	public PageObjectModelLib() {

	}

	@Override
	public Object[] execute(String mname, Object[] value) {
		// Unknown names return null. Unlike ListBoxLib, MapLib and PickerViewLib, this library
		// never sleeps or resumes the main thread.
		Object[] retObj = null;
		mname = mname.intern();

		if (mname == "getPageObjects") {
			KonyApplication.getLogger().log(0, "JSAutomationPageObjectModelLib",
					"Entry of JSAutomationPageObjectModelLib execute API");

			if (value != null && value.length == 1
					&& (value[0] instanceof LuaTable)) {
				LuaTable widgetObject = (LuaTable) value[0];

				if (PageObjects.pomJson == null) {
					KonyApplication.getLogger().log(2, "JSAutomationPageObjectModelLib",
							"POM is null");
					throw new LuaError(203, "Jasmine Exception",
							"PageObjectModel is null or empty. Generate POM");
				} else {
					retObj = PageObjects.getPageObjects(widgetObject);
					KonyApplication.getLogger().log(0, "JSAutomationPageObjectModelLib",
							"Exit of JSAutomationPageObjectModelLib execute API");
				}
			} else {
				throw new LuaError(203, "Jasmine Exception",
						"Invalid params are passed for getPageObjects API");
			}
		}

		return retObj;
	}
}
