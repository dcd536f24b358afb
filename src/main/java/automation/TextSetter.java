/*
 * Enters text into a TextArea2 or TextBox2 widget's EditText while holding AutomationActions.LOCK,
 * then notifies the lock. Any other widget type notifies and throws a LuaError.
 */
package automation;

import android.widget.EditText;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TextInputView;
import com.solvavo.vm.LuaError;

final class TextSetter implements Runnable {

	private LuaWidget widget;
	private String text;

	TextSetter(LuaWidget widget, String text) {
		this.widget = widget;
		this.text = text;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			if (widget != null) {
				String type = widget.getType().intern();
				if (type == "TextArea2" || type == "TextBox2") {
					EditText ui = ((TextInputView) widget.getViewForAutomation()).getEditText();
					char textChar[] = text.toCharArray();
					String typedText = "";
					// Empty text clears the field with a single setText. Otherwise each prefix is
					// set in turn, so "abc" sets "a", then "ab", then "abc", and the field ends
					// holding the full text.
					if(textChar.length == 0){
						ui.setText("");
					}else{
						// Types the text one character at a time
						for (int count = 0; count < textChar.length; count++) {
					        char character = textChar[count];
					        typedText = typedText.concat("" + character);
					        ui.setText(typedText);
					    }
					}
				} else {
					AutomationActions.LOCK.notify();
					throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
				}
				AutomationActions.LOCK.notify();
			}
		}
	}
}
