/*
 * Calls the script function userReporter.<name>, where the name is the first report argument, and
 * passes on the remaining arguments in order. Any exception from building the arguments, looking
 * up the function or calling it is caught and its stack trace printed.
 */
package automation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class UserReporterTask implements Runnable {

	private Object[] args;
	private AutomationLib lib;

	UserReporterTask(AutomationLib l, Object[] value) {
		this.lib = l;
		this.args = value;
	}

	@Override
	public void run() {

		try {
			// The first argument names the reporter callback; the rest are passed on.
			Object[] output = new Object[args.length - 1];
			System.arraycopy(args, 1, output, 0, args.length - 1);
			Function function = KonyMain.getJSRuntime().getFunction(
					"userReporter." + (String) args[0]);
			function.execute(function.getJSCallback(), output, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
