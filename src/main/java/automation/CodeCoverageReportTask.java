/*
 * When run, for example on the main handler, calls the script function
 * generateJasmineCodeCoverageReport with no arguments. If the lookup returns null, a
 * RuntimeException is thrown; an exception from the call itself is only logged.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class CodeCoverageReportTask implements Runnable {

	private AutomationLib lib;

	CodeCoverageReportTask(AutomationLib l) {
		this.lib = l;
	}

	@Override
	public void run() {

		Function function = KonyMain.getJSRuntime().getFunction(
				"generateJasmineCodeCoverageReport");
		if (function == null) {
			throw new RuntimeException(
					"generateJasmineCodeCoverageReport Function not found");
		} else {
			try {
				function.execute(function.getJSCallback(), new Object[]{}, 0);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "JSAutomationLib",
						"Exeception occured" + e.getMessage());
			}
		}
	}

}
