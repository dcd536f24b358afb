/*
 * Injects gestures into widgets for automation scripts. sendPinchGesture and sendPanGesture build
 * a LuaTable of gesture data, post it with the callback to the UI handler without waiting, then
 * report the event on the widget. The public perform methods find the widget, post a dispatcher to
 * the UI thread while holding this class's lock and block until notified. After waking, they turn
 * a captured LuaError or an unset result flag into an exception on the calling thread.
 */
package automation;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class GestureHelper {
	/**
	 * Separate from AutomationBridge.lock; callers here wait on this monitor, so only a notify on
	 * this same object wakes them.
	 */
	final static Object lock = new Object();

	// Posts a pinch event for the widget to the UI handler and reports the gesture phase.
	static void sendPinchGesture(LuaWidget widget, Function callback, LuaTable setUpParams,
			int gestureIndex, LuaTable gestureInfo, Double[] point, int gestureState) {
		Double zero = 0.0;
		Object defaultScale = zero;
		// point is an out parameter: both slots are reset to 0 first, so a missing point entry
		// leaves the caller reading 0,0.
		point[0] = zero;
		point[1] = zero;
		Object pointValue = gestureInfo.getTable("point");
		LuaTable pointTable;
		if (pointValue != LuaNil.nil) {
			pointTable = (LuaTable) pointValue;
		} else {
			pointTable = null;
		}
		if (pointTable != null) {
			// The point list must hold at least two numbers, x first and y second.
			point[0] = (Double) pointTable.list.get(0);
			point[1] = (Double) pointTable.list.get(1);
		}
		Object scaleValue = gestureInfo.getTable("scale");
		// A missing scale falls back to 0. The value is narrowed to float and widened back, so 1.1
		// arrives as 1.100000023841858.
		float scale = ((Double) (scaleValue != LuaNil.nil ? scaleValue : defaultScale)).floatValue();
		LuaTable eventInfo = new LuaTable();
		eventInfo.setTable("gestureType", com.solvavo.api.util.ContinuousGestureRecognizer.PINCH);
		eventInfo.setTable("gesturesetUpParams", setUpParams);
		eventInfo.setTable("gestureX", point[0]);
		eventInfo.setTable("gestureY", point[1]);
		eventInfo.setTable("widgetWidth", (double) widget.getWidget().getWidth());
		eventInfo.setTable("widgetHeight", (double) widget.getWidget().getHeight());
		eventInfo.setTable("gestureState", (double) gestureState);
		eventInfo.setTable("scale", (double) scale);
		// The message has what 1 and the callback in obj, with the widget, the event table and a
		// null third value under key0 to key2. sendMessage only queues it, so the callback runs
		// later on the handler's thread.
		Message message = Message.obtain();
		message.what = 1;
		message.obj = callback;
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("key0", widget);
		bundle.putSerializable("key1", eventInfo);
		bundle.putSerializable("key2", null);
		message.setData(bundle);
		KonyMain.getHandler().sendMessage(message);
		// States 1, 2 and 3 report begin, change and end; any other state still posts the event
		// but reports nothing.
		if (gestureState == 1) {
			widget.reportUIEvent("Gesture", "SCALEBEGIN_" + gestureIndex);
			return;
		}
		if (gestureState == 2) {
			widget.reportUIEvent("Gesture", "SCALE_" + gestureIndex);
			return;
		}
		if (gestureState == 3) {
			widget.reportUIEvent("Gesture", "SCALEEND_" + gestureIndex);
		}
	}

	// Posts a pan event (point, velocity, translation) for the widget to the UI handler and reports it.
	static void sendPanGesture(LuaWidget widget, Function callback, LuaTable setUpParams,
			int gestureIndex, LuaTable gestureInfo, Double[] point, Double[] velocity,
			Double[] translation, int gestureState) {
		Double zero = 0.0;
		// All three arrays are out parameters reset to 0 first, so each missing entry in
		// gestureInfo reads as 0,0.
		point[0] = zero;
		point[1] = zero;
		velocity[0] = zero;
		velocity[1] = zero;
		translation[0] = zero;
		translation[1] = zero;
		Object pointValue = gestureInfo.getTable("point");
		LuaTable pointTable;
		if (pointValue != LuaNil.nil) {
			pointTable = (LuaTable) pointValue;
		} else {
			pointTable = null;
		}
		if (pointTable != null) {
			point[0] = (Double) pointTable.list.get(0);
			point[1] = (Double) pointTable.list.get(1);
		}
		Object velocityValue = gestureInfo.getTable("velocity");
		LuaTable velocityTable;
		if (velocityValue != LuaNil.nil) {
			velocityTable = (LuaTable) velocityValue;
		} else {
			velocityTable = null;
		}
		if (velocityTable != null) {
			velocity[0] = (Double) velocityTable.list.get(0);
			velocity[1] = (Double) velocityTable.list.get(1);
		}
		Object translationValue = gestureInfo.getTable("translation");
		LuaTable translationTable;
		if (translationValue != LuaNil.nil) {
			translationTable = (LuaTable) translationValue;
		} else {
			translationTable = null;
		}
		if (translationTable != null) {
			translation[0] = (Double) translationTable.list.get(0);
			translation[1] = (Double) translationTable.list.get(1);
		}
		LuaTable eventInfo = new LuaTable();
		eventInfo.setTable("gestureState", gestureState);
		eventInfo.setTable("gestureType", com.solvavo.api.util.GestureRecognizer.PAN);
		// Unlike the pinch path, set-up parameters are added only when present.
		if (setUpParams != null && setUpParams != LuaNil.nil) {
			eventInfo.setTable("gesturesetUpParams", setUpParams);
		}
		eventInfo.setTable("gestureX", point[0]);
		eventInfo.setTable("gestureY", point[1]);
		// Same float round trip as the pinch scale; for example, 0.1 becomes 0.10000000149011612.
		float velocityX = velocity[0].floatValue();
		float velocityY = velocity[1].floatValue();
		eventInfo.setTable("velocityX", (double) velocityX);
		eventInfo.setTable("velocityY", (double) velocityY);
		View widgetView = widget.getWidget();
		eventInfo.setTable("widgetWidth", (double) widgetView.getWidth());
		eventInfo.setTable("widgetHeight", (double) widgetView.getHeight());
		eventInfo.setTable("translationX", translation[0]);
		eventInfo.setTable("translationY", translation[1]);
		Message message = Message.obtain();
		message.what = 1;
		message.obj = callback;
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("key0", widget);
		bundle.putSerializable("key1", eventInfo);
		bundle.putSerializable("key2", null);
		message.setData(bundle);
		KonyMain.getHandler().sendMessage(message);
		// Every pan is reported as SCROLL with the index, whatever its state.
		widget.reportUIEvent("Gesture", "SCROLL_" + gestureIndex);
	}

	/**
	 * The dispatcher as posted: a LuaError it throws (no matching set-up) is kept in error[0] and the
	 * waiting caller is woken, to throw it on its own thread.
	 */
	private static Runnable keepingError(final Runnable dispatcher, final LuaError[] error) {
		// On a normal return this wrapper does not notify, so the wrapped dispatcher has to wake
		// the caller itself.
		return () -> {
			try {
				dispatcher.run();
			} catch (LuaError e) {
				synchronized (lock) {
					error[0] = e;
					lock.notify();
				}
			}
		};
	}

	public static void performPointGesture(Object[] widgetPath,
			Double[] points, int duration) {
		// The widget is looked up on the calling thread before anything is posted.
		LuaWidget widget = AutomationUtil.findWidget(widgetPath);
		final LuaError[] error = new LuaError[1];
		try {
			synchronized (lock) {
				KonyMain.postToUi(keepingError(new LongPressDispatcher(widget, duration,
						points), error));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception",
					e.toString());
		}
		// A LuaError captured on the UI thread is rethrown here, after the caller has woken and
		// left the lock.
		if (error[0] != null) {
			throw error[0];
		}
	}

	public static void performSwipeGesture(Object[] widgetPath,
			Double[] points, int gestureCount, int gestureMode) {
		LuaWidget widget = AutomationUtil.findWidget(widgetPath);
		// Stays false unless the dispatcher sets it, so an interrupted wait also ends in the
		// no-gesture error.
		final Boolean[] found = new Boolean[] { Boolean.valueOf(false) };

		try {
			synchronized (lock) {
				Runnable task;
				task = new SwipeDispatcher(widget, gestureCount, found, gestureMode,
						points);
				KonyMain.postToUi(task);
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception",
					e.toString());
		}

		if (!found[0].booleanValue()) {
			throw new LuaError(200, "jasmineException",
					"No gesture found matching the input gesture parameters");
		}
	}

	public static void performFlingGesture(Object[] widgetPath,
			Double[] points, int gestureCount, int gestureMode) {
		LuaWidget widget = AutomationUtil.findWidget(widgetPath);
		final Boolean[] done = new Boolean[] { Boolean.valueOf(false) };

		try {
			synchronized (lock) {
				Runnable task;
				task = new TapDispatcher(widget,
						gestureCount, gestureMode, done,
						points);
				KonyMain.postToUi(task);
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception",
					e.toString());
		}

		// Same flag check as the swipe path, with done filled by TapDispatcher.
		if (!done[0].booleanValue()) {
			throw new LuaError(200, "jasmineException",
					"No gesture found matching the input gesture parameters");
		}
	}

	public static void performTableGesture(Object[] widget,
			final LuaTable gestureChecked, LuaTable gestureInfo,
			LuaTable expression, int gestureIndex) {
		LuaWidget luaWidget = AutomationUtil.findWidget(widget);
		final LuaError[] error = new LuaError[1];

		try {
			synchronized (lock) {
				// Set-up errors reach the caller through error, as in performPointGesture; other
				// exceptions around the post are wrapped in a LuaError with code 200.
				KonyMain.postToUi(keepingError(new GestureSetUpDispatcher(luaWidget,
						gestureIndex, gestureChecked, gestureInfo,
						expression), error));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "jasmineException",
					e.toString());
		}
		if (error[0] != null) {
			throw error[0];
		}
	}

	public static void performDispatchedTableGesture(Object[] widget,
			LuaTable gestureChecked, LuaTable gestureInfo,
			LuaTable expression, int gestureIndex) {
		LuaWidget luaWidget = AutomationUtil.findWidget(widget);
		final LuaError[] error = new LuaError[1];

		try {
			synchronized (lock) {
				// Same flow as performTableGesture, but the UI thread runs a
				// ContinuousGestureDispatcher.
				KonyMain.postToUi(keepingError(new ContinuousGestureDispatcher(luaWidget,
						gestureIndex, gestureChecked, gestureInfo,
						expression), error));
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception",
					e.toString());
		}
		if (error[0] != null) {
			throw error[0];
		}
	}

}
