/*
 * Blocking automation calls that take widget paths and Lua values and raise LuaError: each method
 * resolves the path through AutomationUtil.findWidget, posts a Runnable holding the widget and its
 * arguments to the UI thread, and parks the calling thread on the shared LOCK until that task, or
 * a listener it installs, calls LOCK.notify. TouchAtWidgetTask, SegmentScrollTask and
 * ScrollStopListener notify the same LOCK, so every task posted from here must notify it on each
 * path, or the caller stays blocked. Failures during the hand-off surface as LuaError code 200,
 * while an interrupt ends the wait quietly.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Blocking entry points. Each looks up the widget, hands a task to KonyMain.postToUi while holding LOCK,
 * and waits until the task notifies LOCK. Because LOCK is held across the hand-off and the wait,
 * the task can enter its synchronized block only once wait() has released the monitor, so its
 * notify is not lost. The wait has no timeout.
 */
public final class AutomationActions {

    // Each action is posted to the UI thread; the caller waits until the task notifies this lock.
    static final Object LOCK = new Object();

    /**
     * findWidget runs before the try, so any exception it raises reaches the caller unwrapped;
     * only failures from posting or waiting become LuaError. A null widget is still posted:
     * TouchAtWidgetTask then skips the tap but still notifies, so the call returns without
     * touching anything.
     */
    public static void tapWidget(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new TouchAtWidgetTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt during wait lands here and the method returns normally, so the caller
            // cannot tell a finished action from an abandoned one; the interrupted status, which
            // wait clears when it throws, stays cleared. The posted task has already been handed
            // over and may still run afterwards.
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception raised inside the try block is rethrown as a LuaError with code
            // 200 whose message is e.toString(), so the Lua side sees one error type.
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Forwards val unchanged to a TextSetter for the found widget; a null val or a null widget is
     * passed on, and whether it is tolerated depends on TextSetter.
     */
    public static void setWidgetString(Object[] widgetPath, String val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new TextSetter(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Takes no value; the widget alone is handed to a TextClearTask, and the caller is released
     * only when that task notifies LOCK.
     */
    public static void invokeWidgetAction(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new TextClearTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Same hand-off with a TextEnterKeyTask; since the wait has no timeout, a task that throws
     * before notifying leaves this thread blocked.
     */
    public static void pressNext(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new TextEnterKeyTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * The only method here that returns data: ret is a one-element out-parameter handed to
     * SegmentRowItemTask, and whatever sits in ret[0] when the wait ends is copied into a fresh
     * array. On interrupt this catch does not return, so the method still returns, with ret[0]
     * holding whatever had been stored by then, or null if nothing was.
     */
    public static Object[] getWidgetValue(Object[] widgetPath, LuaTable arg) {
        Object[] ret = new Object[1];
        LuaWidget widget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SegmentRowItemTask(arg, widget, ret));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        return new Object[] {ret[0]};
    }

    /**
     * Hands the Lua table val and the widget to a SegmentClickTask; no keys of val are read here.
     */
    public static void applyWidgetTable(Object[] widgetPath, LuaTable val) {
        LuaWidget lb = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SegmentClickTask(val, lb));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Same pattern as applyWidgetTable, with a SegmentShowRowTask; val is again forwarded without
     * inspection.
     */
    public static void updateWidgetTable(Object[] widgetPath, LuaTable val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SegmentShowRowTask(val, lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Posts a SegmentFirstRowTask; the widget type is not checked here, so a path naming a
     * non-segment widget is handled, or rejected, inside the task.
     */
    public static void scrollSegmentToTop(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SegmentFirstRowTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Posts a ScrollToSegmentRunnable; as elsewhere in this class, the widget found may be null
     * and is passed on without a check.
     */
    public static void scrollSegmentToBottom(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new ScrollToSegmentRunnable(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Can block for the length of a smooth scroll: SegmentScrollTask may register a
     * ScrollStopListener and return without notifying, and the caller is then released by that
     * listener once the list reaches SCROLL_STATE_IDLE. A widget that is not a SegmentWidget of
     * type SegmentUI2 makes the task notify and then throw on the UI thread, so this caller wakes
     * and returns normally.
     */
    public static void scrollSegmentWidget(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SegmentScrollTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Posts a SegmentScroller; nothing beyond the widget reaches it.
     */
    public static void pushSegment(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SegmentScroller(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Takes no widget. Each way out is logged through KonyApplication.getLogger().log.
     */
    public static void openMenu() {
        // With no widget path there is no lookup step. An interrupt logs its own message and then,
        // since that catch does not return, also the plain exit message below; any other exception
        // logs its message and rethrows, skipping the final log.
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new OptionsMenuOpener());
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.open Via interuptException");
            e.printStackTrace();
        } catch (Exception e) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.open Via Exception");
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.open");
    }

    /**
     * The string val goes straight to a MenuItemSelector without any widget lookup, so an unknown
     * name is handled, if at all, by that task.
     */
    public static void runNamedAction(String val) {
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new MenuItemSelector(val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * val is an untyped Object passed unchanged to a CheckBoxToggler; the type it must have is
     * decided by that task.
     */
    public static void setWidgetValue(Object[] widgetPath, Object val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new CheckBoxToggler(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Same shape as setWidgetValue, with a RadioButtonSelector receiving val.
     */
    public static void applyWidgetValue(Object[] widgetPath, Object val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new RadioButtonSelector(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Same shape again, with a ListBoxItemClicker receiving val.
     */
    public static void updateWidgetValue(Object[] widgetPath, Object val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new ListBoxItemClicker(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * The Vector is handed as is to a PickerViewSelector; its elements are not read here.
     */
    public static void setWidgetList(Object[] widgetPath, Vector val) {
        LuaWidget lb = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new PickerViewSelector(lb, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * The int val reaches a SliderProgressSetter unchanged; no range check is made here.
     */
    public static void setWidgetIndex(Object[] widgetPath, int val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SliderProgressSetter(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Takes no value; the widget alone goes to a SwitchToggler.
     */
    public static void toggleSwitch(Object[] widgetPath) {
        LuaWidget lb = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new SwitchToggler(lb));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Both ints go, in this order, to a DataGridScroller; their meaning and ranges are set by that
     * task.
     */
    public static void setWidgetRange(Object[] widgetPath, int val, int val1) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new DataGridScroller(lw, val, val1));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Hands the string val to a TabScroller for the widget.
     */
    public static void setWidgetText(Object[] widgetPath, String val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new TabScroller(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * The three ints go in the given order to a CalendarDateSetter, so their order must match that
     * task's constructor.
     */
    public static void setWidgetColor(Object[] widgetPath, int val, int val1, int val2) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new CalendarDateSetter(lw, val, val1, val2));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * The int val goes to a MapItemSelector.
     */
    public static void setWidgetFlag(Object[] widgetPath, int val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new MapItemSelector(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * The two floats go, in order, to a MapPinAnimator.
     */
    public static void setWidgetPosition(Object[] widgetPath, float val, float val1) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new MapPinAnimator(lw, val, val1));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Same two-float hand-off, to a MapCalloutAnimator.
     */
    public static void setWidgetSize(Object[] widgetPath, float val, float val1) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new MapCalloutAnimator(lw, val, val1));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Same two-float hand-off, to a MapCalloutTask.
     */
    public static void setWidgetOffset(Object[] widgetPath, float val, float val1) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new MapCalloutTask(lw, val, val1));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Same two-float hand-off, to a MapCameraMoveTask.
     */
    public static void setWidgetScale(Object[] widgetPath, float val, float val1) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new MapCameraMoveTask(lw, val, val1));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * No delay is made here: val is passed to a DialogButtonClickTask, and the caller blocks only
     * until that task notifies LOCK.
     */
    public static void waitFor(int val) {
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new DialogButtonClickTask(val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * The float array goes unchanged to a BrowserTouchTask; its length is not checked here.
     */
    public static void setWidgetPoints(Object[] widgetPath, float[] val) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new BrowserTouchTask(lw, val));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Posts a CameraResetTask for the widget.
     */
    public static void captureCamera(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new CameraResetTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Only the two failure paths are logged; a normal return writes nothing, unlike openMenu.
     */
    public static void launchCamera(Object[] widgetPath) {
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new CameraCaptureTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT camera.capture via InterruptedException ");
            e.printStackTrace();
        } catch (Exception e) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT camera.capture via Exception ");
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }


    /**
     * Opens the camera again, as launchCamera does, so the next capture takes a new picture.
     */
    public static void retakeCamera(Object[] widgetPath) {
        // Posts the same CameraCaptureTask type as launchCamera, but without its logging.
        LuaWidget lw = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (LOCK) {
                KonyMain.postToUi(new CameraCaptureTask(lw));
                LOCK.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

}
