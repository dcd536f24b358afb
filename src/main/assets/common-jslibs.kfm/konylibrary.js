/*
 * The script helpers the automation code looks up by name (AutomationUtil through its tasks).
 * AutomationController loads this file into the automation context.
 */
var _forms = Packages.com.solvavo.api.ui.FormRegistry;

/*
 * The widget at a path of ids [formId, containerId, ..., widgetId]: the form by id (also as
 * appName/formId), then each child by id; a segment's seg[section,row], read as
 * AutomationUtil.parseSegmentPath reads it, leads to that row as shown, whose root's id comes next.
 * An id not found, or a row not shown, gives the error table that AutomationUtil raises as a LuaError.
 */
function _getWidgetInstance(path) {
  var widget = _forms.findForm(String(path[0]).split("/").pop());
  for (var i = 1; widget != null && i < path.length; i++) {
    var id = String(path[i]), bracket = id.indexOf("[");
    widget = widget.getChildWidget(bracket < 0 ? id : id.substring(0, bracket));
    if (bracket >= 0 && widget != null) {
      try {
        var at = Packages.automation.AutomationUtil.parseSegmentPath(path, i)[1].list;
      } catch (e) {
        return {errorCode: e.javaException.getErrorCode(), errorMsg: String(e.javaException.getMessage())};
      }
      widget = widget instanceof Packages.com.solvavo.api.ui.SegmentWidget
          ? widget.getRowWidget(at.size() > 1 ? at.get(0) : 0, at.get(at.size() - 1)) : null;
      if (widget != null && widget.getID() != String(path[++i])) {
        widget = null;
      }
    }
  }
  if (widget == null) {
    return {errorCode: 201, errorMsg: "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions."};
  }
  return widget;
}

/* The id of the form of that name (appName/formId gives formId), whether or not the form exists yet. */
function _getFormId(formName) {
  return String(formName).split("/").pop();
}

/*
 * Widget properties and filters (WidgetLibrary.getWidgetProperty, AutomationLib.getWidgetsByFilter):
 * _getProperty and _getWidgetsByFilter, run on the script thread. A path that finds no widget gives
 * the error table (exceptionType "Jasmine") that the native side raises as that error.
 */
function _widgetOrError(widgetPath) {
  var widget = _getWidgetInstance(widgetPath);
  if (widget instanceof Packages.com.solvavo.api.ui.LuaWidget) {
    return widget;
  }
  return {exceptionType: "Jasmine", errorCode: widget && widget.errorCode || 201,
    errorMsg: widget && widget.errorMsg || "The widget could not be found at the widgetpath."};
}

/* The widget's own property of that name. */
function _getProperty(widgetPath, propertyName) {
  var widget = _widgetOrError(widgetPath);
  return widget instanceof Packages.com.solvavo.api.ui.LuaWidget ? widget.getProperty(propertyName) : widget;
}

/* The widgets whose property filter equals value, below the context's widget (a widget path) or the current form. */
function _getWidgetsByFilter(filter, value, context) {
  var root = context ? _widgetOrError(context) : _forms.getCurrent();
  if (!(root instanceof Packages.com.solvavo.api.ui.LuaWidget)) {
    return root;
  }
  var found = [];
  (function visit(widget) {
    var children = widget.getChildWidgets();
    for (var i = 0; children != null && i < children.size(); i++) {
      if (children.get(i).getProperty(filter) == value) {
        found.push(children.get(i));
      }
      visit(children.get(i));
    }
  })(root);
  return found;
}
