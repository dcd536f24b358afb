/*
 * Registers every form by id when it is built and tracks which form was shown last. Its view
 * stacks the header views, a body that fills the remaining height, and the footer views. Body
 * children reach the inner content view through the getChildContainer override. activate runs on
 * the UI thread, puts the view in as the activity's content, sets current and tells the listeners.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import automation.ScrollableContainer;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The form ("Form2"): a container whose view, a FormRootView, fills KonyMain when the form is activated,
 * and the registry of forms: every form by id, the current one and the listeners told when a
 * form is shown. Its body scrolls in a TwoWayScrollView, or is a ScrollableContainer for a flex form (one with a
 * layoutType); its headers and footers stay put above and below it.
 */
public class FormRegistry extends ContainerWidget {
    /** Told each time a form is shown. */
    public interface FormListener {
        void onFormShown(FormRegistry form);
    }

    /**
     * A form built with an existing id replaces the earlier one here.
     */
    private static final Hashtable<String, FormRegistry> forms = new Hashtable<String, FormRegistry>();
    private static final Vector<FormListener> listeners = new Vector<FormListener>();
    private static FormRegistry current;

    private final Vector<LuaWidget> headers = new Vector<LuaWidget>();
    private final Vector<LuaWidget> footers = new Vector<LuaWidget>();
    private transient OptionsMenuHandler menuHandler;

    /** A form; the properties "headers" and "footers" may list the widgets above and below the body. */
    public FormRegistry(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
        takeBars("headers", headers);
        takeBars("footers", footers);
        // The form registers itself while it is being built, so findForm can find it before it is
        // ever shown.
        forms.put(getID(), this);
    }

    /**
     * Bars get this form as parent and an id entry, but stay out of childWidgets, so addChildViews
     * never puts them in the body.
     */
    private void takeBars(String key, Vector<LuaWidget> bars) {
        Object value = getTable(key);
        if (value instanceof LuaTable) {
            for (Object widget : ((LuaTable) value).list) {
                ((LuaWidget) widget).parentWidget = this;
                bars.add((LuaWidget) widget);
                super.setTable(((LuaWidget) widget).getID(), widget);
            }
        }
    }

    public static FormRegistry getCurrent() {
        return current;
    }

    public static FormRegistry findForm(Object formId) {
        // Ids are matched by their toString, so any id whose text matches a registered id finds
        // the form.
        return formId == null ? null : forms.get(formId.toString());
    }

    public static void addFormListener(FormListener listener) {
        listeners.add(listener);
    }

    @Override
    public String getType() {
        return "Form2";
    }

    /** The app the form belongs to: its appName property, else the application's label. */
    public String getAppName() {
        Object name = getTable("appName");
        if (name != LuaNil.nil) {
            return name.toString();
        }
        ApplicationInfo info = KonyMain.getAppContext().getApplicationInfo();
        return info.loadLabel(KonyMain.getAppContext().getPackageManager()).toString();
    }

    @Override
    protected View createView(Context context) {
        ViewGroup content;
        View scroll;
        // Any non-nil layoutType makes a flex form, where one ScrollableContainer is both the
        // scroll view and the content.
        if (getTable("layoutType") != LuaNil.nil) {
            content = new ScrollableContainer(context);
            scroll = content;
        } else {
            TwoWayScrollView body = new TwoWayScrollView(context);
            content = new LinearLayout(context);
            ((LinearLayout) content).setOrientation(LinearLayout.VERTICAL);
            body.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scroll = body;
        }
        FormRootView root = new FormRootView(context, scroll, content);
        for (LuaWidget header : headers) {
            root.addView(header.getWidget());
        }
        // A height of 0 with weight 1 gives the body whatever height the headers and footers leave
        // over.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        for (LuaWidget footer : footers) {
            root.addView(footer.getWidget());
        }
        return root;
    }

    @Override
    protected ViewGroup getChildContainer() {
        return ((FormRootView) getWidget()).getBodyContent();
    }

    /** The headers. */
    public Vector<LuaWidget> getHeaders() {
        return headers;
    }

    /** The body's widgets. */
    public Vector<LuaWidget> getBodyWidgets() {
        return childWidgets;
    }

    /** The footers. */
    public Vector<LuaWidget> getFooters() {
        return footers;
    }

    /** Every widget on the form: headers, body, footers. */
    public Vector<LuaWidget> getAllWidgets() {
        Vector<LuaWidget> all = new Vector<LuaWidget>(headers);
        all.addAll(childWidgets);
        all.addAll(footers);
        return all;
    }

    /** The view the body's widgets are in. */
    public View getBodyView() {
        return getChildContainer();
    }

    /** Scrolls the body so that the child's view shows. */
    public void scrollToWidget(Object child) {
        View body = ((FormRootView) getWidget()).getBodyScrollView();
        View view = ((LuaWidget) child).getWidget();
        // A body view of any other type does not scroll. child must be a LuaWidget.
        if (body instanceof TwoWayScrollView) {
            ((TwoWayScrollView) body).scrollToChild(view);
        } else if (body instanceof ScrollableContainer) {
            ((ScrollableContainer) body).scrollToChild(view, false);
        }
    }

    /** The options menu of the form's menuItems, or null when it has none. */
    public OptionsMenuHandler getOptionsMenuHandler() {
        Object items = getTable("menuItems");
        // Built only once. Changes to menuItems after the first call do not rebuild it.
        if (menuHandler == null && items instanceof LuaTable) {
            menuHandler = new OptionsMenuHandler(this, (LuaTable) items);
        }
        return menuHandler;
    }

    /** Shows the form as KonyMain's content (on the UI thread); it becomes the current form. */
    public void activate() {
        // Called off the UI thread, it posts itself and returns at once, before the form is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            KonyMain.postToUi(this::activate);
            return;
        }
        // The view is detached from any old parent first, because setContentView needs a view with
        // no parent.
        View view = getWidget();
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        KonyMain.getActivityContext().setContentView(view);
        current = this;
        // Makes the activity rebuild its options menu for the new current form.
        KonyMain.getActivityContext().invalidateOptionsMenu();
        // Listeners are called from a copy, so one may add another listener while being told.
        for (FormListener listener : new Vector<FormListener>(listeners)) {
            listener.onFormShown(this);
        }
    }
}
