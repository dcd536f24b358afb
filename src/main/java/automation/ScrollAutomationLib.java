package automation;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ScrollAutomationLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		switch (methodName.intern()) {
			case "scroll" :
				// All four arguments must be non-nil tables. If any is not, scroll does nothing
				// but still waits. The start point comes from args[1], the moves from args[2] and
				// the end point from args[3]: the drag of widget.scroll.
				if (args.length == 4 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable
						&& args[2] != LuaNil.nil && args[2] instanceof LuaTable && args[3] != LuaNil.nil && args[3] instanceof LuaTable) {
					final String[] path = AutomationUtil.toStringArray(args[0]);
					final Vector startPt = ((LuaTable) args[1]).list;
					final Vector endPt = ((LuaTable) args[3]).list;
					float[] startXY = new float[2];
					float[] endXY = new float[2];
					// Only the first two entries of each point list are read, x then y, and each
					// is narrowed from Double to float.
					for (int i = 0; i < 2; i++) {
						startXY[i] = ((Double) startPt.get(i)).floatValue();
						endXY[i] = ((Double) endPt.get(i)).floatValue();
					}
					GestureAutomation.dragPath(path, startXY, ((LuaTable) args[2]).list, endXY);
				}
				break;
			case "scrollToWidget" :
				// args[0] is read without a length check, so an empty args array throws
				// ArrayIndexOutOfBoundsException.
				if (args[0] != LuaNil.nil && args[0] instanceof LuaTable)
					new AutomationLib().execute(methodName, args);
				break;
			// The scroll container moves up (canScroll/scroll direction 1) or down (2) until it can
			// no more: to its start or its end.
			case "scrollToTop" :
				if (args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
					final String[] path = AutomationUtil.toStringArray(args[0]);
					while (Boolean.TRUE.equals(GestureAutomation.canScroll(path, 1)[0]))
						GestureAutomation.scrollTo(path, 1);
				}
				break;
			case "scrollToEnd" :
				if (args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
					final String[] path = AutomationUtil.toStringArray(args[0]);
					while (Boolean.TRUE.equals(GestureAutomation.canScroll(path, 2)[0]))
						GestureAutomation.scrollTo(path, 2);
				}
				break;
			default :
				break;
		}
		// Every branch reaches the wait, including unknown names and invalid arguments.
		AutomationWaits.sleepMillis(AutomationUtil.getDefaultWaitTime());
		KonyMain.resumeMainThread();
		return null;
	}
}
