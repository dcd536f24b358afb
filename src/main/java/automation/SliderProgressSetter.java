/*
 * Sets a Slider widget's seek bar progress while holding AutomationActions.LOCK. If a seek bar
 * listener is set, it also calls that listener's onStopTrackingTouch, as a finished drag would,
 * then notifies the lock. A null widget or the wrong type notifies and throws a LuaError.
 */
package automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SliderSeekBar;
import com.solvavo.api.ui.SliderWidget;
import com.solvavo.vm.LuaError;

final class SliderProgressSetter implements Runnable {

	private LuaWidget widget;
	private int progress;

	SliderProgressSetter(LuaWidget widget, int progress) {
		this.widget = widget;
		this.progress = progress;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null && widget.getType().intern() == "Slider") {

				SliderWidget slider = (SliderWidget) widget;
				// fromAutomation is set to true before setProgress runs and is not reset in this
				// method.
				slider.fromAutomation = true;

				SliderSeekBar seekBar = (SliderSeekBar)slider.getViewForAutomation();
				seekBar.setProgress(progress);

				if (slider.getSeekBarListener() != null) {
					slider.getSeekBarListener().onStopTrackingTouch((SliderSeekBar) slider.getViewForAutomation());
				}

				AutomationActions.LOCK.notify();

			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
		}
	}
}
