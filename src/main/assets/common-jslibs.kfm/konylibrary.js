/*
 * The script helpers the automation code looks up by name (AutomationUtil through its tasks).
 * AutomationController loads this file into the automation context.
 */
var _forms = Packages.com.solvavo.api.ui.FormRegistry;

/*
 * The widget at a path of ids [formId, containerId, ..., widgetId]: the form by id, then each child
 * by id; an id not found gives the error table that AutomationUtil raises as a LuaError.
 */
function _getWidgetInstance(path) {
  var widget = _forms.findForm(path[0]);
  for (var i = 1; widget != null && i < path.length; i++) {
    widget = widget.getChildWidget(path[i]);
  }
  if (widget == null) {
    return {errorCode: 201, errorMsg: "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions."};
  }
  return widget;
}

/* The id of the form of that name, or null when there is none. */
function _getFormId(formName) {
  var form = _forms.findForm(formName);
  return form == null ? null : String(form.getID());
}
