/*
 * Turns gesture automation calls (tap, swipe, longPress, pinch, pan) into GestureHelper calls. It
 * reads a widget path from the first argument and gesture settings from a second table. Each
 * required key that is missing throws LuaError 202, or 203 for a bad tap count, and an error skips
 * the closing wait and main-thread resume. Names it does not handle fall through to that wait.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class GestureAutomationLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		KonyApplication.getLogger().log(1, "JSAutomationGestureLib", "ENTER gesture." + methodName);
		// Every method name, even an unknown one, needs a non-nil table as args[0], or the call
		// throws LuaError 202.
		if (args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
			// The path is converted once, before the switch, and shared by all cases.
			final String[] inArr = AutomationUtil.toStringArray(args[0]);
			switch (methodName.intern()) {
				case "tap" :
					if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
						final LuaTable outTab = (LuaTable) args[1];
						Double finger[] = new Double[2];
						Double fingers;
						int touchCount = 0;
						// "point" must be a table whose first two list entries are Double x and y
						// values.
						if (outTab.getTable("point") != LuaNil.nil) {
							final LuaTable innTab = (LuaTable) outTab.getTable("point");
							finger[0] = (Double) innTab.list.get(0);
							finger[1] = (Double) innTab.list.get(1);
						} else
							throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");

						// "fingers" is truncated to int, so 2.9 gives a touch count of 2.
						if (outTab.getTable("fingers") != LuaNil.nil) {
							fingers = (Double) outTab.getTable("fingers");
							touchCount = fingers.intValue();
						} else
							throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");

						Double taps;
						int tapCount = 0;
						if (outTab.getTable("taps") != LuaNil.nil) {
							taps = (Double) outTab.getTable("taps");
							tapCount = taps.intValue();
						} else
							throw new LuaError(202, "jasmineException", "\"taps\" argument is not passed");

						// Only 1 or 2 taps are accepted; for example, taps set to 3 throws code
						// 203, not 202.
						if (!(tapCount == 1 || tapCount == 2))
							throw new LuaError(203, "jasmineException", "Invalid number of arguments passed");

						// A tap is sent through performFlingGesture with the point, touch count
						// and tap count.
						GestureHelper.performFlingGesture(inArr, finger, touchCount, tapCount);
					} else {
						KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed");
						throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
					}
					break;
				case "swipe" :
					if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
						int touchCount = 0;
						Double finger[] = new Double[2];
						int direction = 0;
						final LuaTable outTab = (LuaTable) args[1];
						Double fingers;
						if (outTab.getTable("point") != LuaNil.nil) {
							final LuaTable innTab = (LuaTable) outTab.getTable("point");

							finger[0] = (Double) innTab.list.get(0);
							finger[1] = (Double) innTab.list.get(1);
						} else
							throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");

						if (outTab.getTable("fingers") != LuaNil.nil) {
							fingers = (Double) outTab.getTable("fingers");
							touchCount = fingers.intValue();
						} else
							throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
						// The swipe direction is truncated to int and passed on unchecked.
						if (outTab.getTable("swipeDirection") != LuaNil.nil) {
							final Double swipeDirection = (Double) outTab.getTable("swipeDirection");
							direction = swipeDirection.intValue();
						} else
							throw new LuaError(202, "jasmineException", "\"swipeDirection\" argument is not passed");

						GestureHelper.performSwipeGesture(inArr, finger, touchCount, direction);
					} else {

						KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed ");
						throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
					}
					break;
				case "longPress" :
					// A long press needs only "point" and "fingers"; no tap count or direction is
					// read.
					if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
						final LuaTable outTab = (LuaTable) args[1];
						Double finger[] = new Double[2];
						int touchCount;
						final Double fingers;
						if (outTab.getTable("point") != LuaNil.nil) {
							final LuaTable innTab = (LuaTable) outTab.getTable("point");
							finger[0] = (Double) innTab.list.get(0);
							finger[1] = (Double) innTab.list.get(1);
						} else
							throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");

						if (outTab.getTable("fingers") != LuaNil.nil) {
							fingers = (Double) outTab.getTable("fingers");
							touchCount = fingers.intValue();
						} else
							throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
						GestureHelper.performPointGesture(inArr, finger, touchCount);
					} else {
						KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed wrong widgetpath");
						throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
					}
					break;
				case "pinch" :
					if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
						final LuaTable outTab = (LuaTable) args[1];
						int touchCount;
						final Double fingers;
						if (outTab.getTable("fingers") != LuaNil.nil) {
							fingers = (Double) outTab.getTable("fingers");
							touchCount = fingers.intValue();
						} else
							throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");

						// Each of "start", "move" and "end" is optional, and a nil value becomes
						// Java null for GestureHelper.
						final Object startValue = outTab.getTable("start");
						final LuaTable start = startValue != LuaNil.nil ? (LuaTable) startValue : null;
						final Object moveValue = outTab.getTable("move");
						final LuaTable move = moveValue != LuaNil.nil ? (LuaTable) moveValue : null;
						final Object endValue = outTab.getTable("end");
						final LuaTable end = endValue != LuaNil.nil ? (LuaTable) endValue : null;
						// Pinch parses the same keys as pan but calls
						// performDispatchedTableGesture instead of performTableGesture.
						GestureHelper.performDispatchedTableGesture(inArr, start, move, end, touchCount);
					} else {
						KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed ");
						throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
					}
					break;
				case "pan" :
					if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
						final LuaTable outTab = (LuaTable) args[1];
						int touchCount;
						Double fingers;
						if (outTab.getTable("fingers") != LuaNil.nil) {

							fingers = (Double) outTab.getTable("fingers");
							touchCount = fingers.intValue();
						} else
							throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");

						final Object startValue = outTab.getTable("start");
						final LuaTable start = startValue != LuaNil.nil ? (LuaTable) startValue : null;
						final Object moveValue = outTab.getTable("move");
						final LuaTable move = moveValue != LuaNil.nil ? (LuaTable) moveValue : null;
						final Object endValue = outTab.getTable("end");
						final LuaTable end = endValue != LuaNil.nil ? (LuaTable) endValue : null;
						GestureHelper.performTableGesture(inArr, start, move, end, touchCount);
					} else {
						KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed ");
						throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
					}
					break;
				// An unknown name reads nothing from args[1] and goes on to the wait.
				default :
					break;

			}
		} else {
			KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed wrong widgetpath");
			throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
		}
		// The wait and resume are reached only when no LuaError was thrown above.
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		KonyMain.resumeMainThread();
		return null;
	}
}
