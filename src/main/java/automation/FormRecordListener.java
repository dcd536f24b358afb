/*
 * Registered as a form listener, it passes every shown form on to recordDebugSnapshot without
 * regard to which form it was.
 */
package automation;

import com.solvavo.api.ui.FormRegistry;

/**
 * Takes the extractor's debug snapshot of each form shown.
 */
final class FormRecordListener implements FormRegistry.FormListener {
	private final WidgetDataExtractor extractor;

	FormRecordListener(WidgetDataExtractor extractor) {
		this.extractor = extractor;
	}

	@Override
	public void onFormShown(FormRegistry form) {
		extractor.recordDebugSnapshot();
	}
}
