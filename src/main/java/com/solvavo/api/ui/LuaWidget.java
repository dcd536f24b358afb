/*
 * Widget base: a LuaTable of properties that builds its Android view lazily through getWidget.
 * getWidget calls the subclass's createView, replays every stored String property through
 * applyViewProperty, then attaches events with setWidgetEvents. Later changes reach the view
 * through updateViewProperty, which acts only once the view exists and moves to the main thread
 * when needed. Subclasses extend applyViewProperty and fall back to super for keys they do not
 * handle. Events become messages that carry the Function and a Bundle of arguments to the script
 * handler.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import automation.AutomationObserver;
import automation.AutomationUtil;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The base of every widget: a table of the widget's properties (children of a container under
 * their ids) that builds its Android view on first use. Until then the widget is in
 * KONY_WIDGET_BACKUP and only stores changes; once built it is in KONY_WIDGET_RESTORE and k/e
 * apply them to the view. An event sends the Function stored under its key as a what=1 message
 * to the script thread.
 */
public abstract class LuaWidget extends LuaTable implements Cloneable {
    /**
     * applyViewProperty compares interned keys to these names by reference, which works because
     * string constants are interned.
     */
    public static final String ATTR_WIDGET_ID = "id";
    public static final String ATTR_WIDGET_SKIN = "skin";
    public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static final String ATTR_WIDGET_LABEL = "text";
    public static final String ATTR_WIDGET_ENABLED = "enable";
    public static final String EVENT_ON_CLICK = "onClick";

    public static final int KONY_WIDGET_BACKUP = 0;
    public static final int KONY_WIDGET_RESTORE = 1;

    /** Who hands a row widget its row: a widget inside a segment row reads its data from here. */
    public interface ContextProvider extends Serializable {
        /**
         * recordStep and sendCallback both call this with contextKey and create set to true.
         */
        LuaTable getContextTable(Object key, boolean create);
    }

    /** Hears a row widget's data changes (a widget inside a flex segment row). */
    public interface DataChangeListener extends Serializable {
        void onSegmentDataChanged(LuaWidget widget, Object holder, LuaTable newData);
    }

    /** The view state: KONY_WIDGET_BACKUP (no view) or KONY_WIDGET_RESTORE (view built). */
    public int viewState = KONY_WIDGET_BACKUP;
    /** The built view that getWidget returns. */
    protected transient View widgetView;
    /** The parent widget. */
    protected LuaWidget parentWidget;
    /**
     * Becomes true after swapLeftAndRightProperties; cleanup leaves it set, and createClone copies
     * it.
     */
    protected boolean isLayoutSwaped;
    /**
     * Volatile, so a write from one thread is visible to reads on another without locking.
     */
    public volatile boolean animationIsDone = true;
    /**
     * The content size in pixels, filled in by subclasses such as LabelWidget after layout; zero
     * until then.
     */
    public int contentHeight;
    public int contentWidth;
    /** The layout parameters the widget's view takes in a flex parent. */
    public transient Object flexParams;
    public DataChangeListener dataListener;
    public Object mSegUIWidgetDataChangeHolder;
    public boolean enableHapticFeedback;
    /**
     * The view that receives haptic feedback; cleanup and createClone clear it along with the
     * view.
     */
    public transient View hapticView;
    /**
     * With contextKey, selects this widget's row: getContextTable(contextKey, true) gives the row
     * table that recordStep and sendCallback pass on.
     */
    public ContextProvider contextProvider;
    public Object contextKey;
    /** Set on the copies a segment makes of its row templates. */
    protected boolean isSegUIWidget;
    /** The view is wrapped for a parent without a layoutType (wrapForParent). */
    protected transient boolean wrapped;

    /** A copy of {@code copyFrom} (see copyProperties) that takes its row from {@code context}. */
    protected LuaWidget(LuaTable copyFrom, ContextProvider context) {
        // Only sizes the new tables from copyFrom; no entries are copied, init does not run, and
        // flexParams stays null until copyProperties fills them.
        super(copyFrom.list.size(), copyFrom.map.size());
        contextProvider = context;
    }

    /** An empty widget table of the given capacities. */
    protected LuaWidget(int arrayCapacity, int hashCapacity, float loadFactor, boolean widgetTable) {
        super(arrayCapacity, hashCapacity);
        // Replaces the map with a Hashtable of at least one slot, so a capacity of 0 becomes 1,
        // using the given load factor; a Hashtable rejects null keys and values.
        map = new Hashtable<Object, Object>(Math.max(hashCapacity, 1), loadFactor);
    }

    /** A widget with the given properties, layout and platform properties (each may be null). */
    protected LuaWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        // The capacity is the number of properties at load factor 1.0, e.g. 12 properties give 12
        // slots; the layout and platform properties then grow it.
        this(0, properties != null ? properties.map.size() : 0, 1.0F, true);
        if (properties != null) {
            map.putAll(properties.map);
        }
        // init runs after the properties are in the map. Layout and then platform entries
        // overwrite any properties with the same key, so platform values win.
        init(properties, layoutProperties, platformProperties);
    }

    /** Takes the layout and platform properties; a flex layout gives the view its flexParams. */
    protected void init(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        if (layoutProperties != null) {
            map.putAll(layoutProperties.map);
        }
        if (platformProperties != null) {
            map.putAll(platformProperties.map);
        }
        // Width and height default to WRAP_CONTENT, and margins default to 0, when absent or
        // unreadable. For example, a width of 100 at density 2.0 gives 200 px. These params are
        // built for every widget, flex parent or not.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimension(getTable("width"), ViewGroup.LayoutParams.WRAP_CONTENT),
                dimension(getTable("height"), ViewGroup.LayoutParams.WRAP_CONTENT));
        params.leftMargin = dimension(getTable("left"), 0);
        params.topMargin = dimension(getTable("top"), 0);
        params.rightMargin = dimension(getTable("right"), 0);
        params.bottomMargin = dimension(getTable("bottom"), 0);
        flexParams = params;
        // Compared by reference with Boolean.TRUE, so only that instance, as autoboxing produces
        // it, turns feedback on.
        enableHapticFeedback = getTable("enableHapticFeedback") == Boolean.TRUE;
    }

    /**
     * Also the source of the recorder's widgetType in recordStep.
     */
    public abstract String getType();

    /** The view this widget builds, or null for a widget without one. */
    protected View createView(Context context) {
        // Returning null keeps the widget without a view: getWidget then returns null and the
        // widget stays in backup.
        return null;
    }

    /** Builds the view once (from the stored properties) and returns it. */
    public View getWidget() {
        // Builds only when there is no view and the state is backup. After cleanup both hold
        // again, so the next call builds a fresh view.
        if (widgetView == null && viewState == KONY_WIDGET_BACKUP) {
            View view = createView(KonyMain.getActivityContext());
            // Nothing is stored, so a widget with no view tries again on every call.
            if (view == null) {
                return null;
            }
            widgetView = view;
            // The state changes before the replay, so an updateViewProperty call reached during
            // the replay is applied rather than skipped.
            viewState = KONY_WIDGET_RESTORE;
            // Iterates over a copy of the keys so that applyViewProperty may change the map
            // without breaking the loop. Non-String keys are skipped because applyViewProperty
            // casts the key to String.
            for (Object key : new ArrayList<Object>(map.keySet())) {
                if (key instanceof String) {
                    applyViewProperty(key, map.get(key));
                }
            }
            // Events are attached only after every property has been applied, once for each built
            // view.
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(widgetView);
            }
        }
        return widgetView;
    }

    /** The view automation acts on; the built view unless a widget wraps it. */
    public View getViewForAutomation() {
        return getWidget();
    }

    /**
     * The view inside a LinearLayout when the parent lays its children out without a layoutType,
     * so that margins and weight belong to the wrapper.
     */
    protected View wrapForParent(View view) {
        // With no parent or a flex parent, the view is used as is; otherwise it is nested at full
        // width in a LinearLayout. parentWidget must be set before getWidget runs, because a view
        // built without a parent is never wrapped.
        if (parentWidget == null || isParentTypeFlex()) {
            return view;
        }
        LinearLayout wrapper = new LinearLayout(view.getContext());
        wrapper.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapped = true;
        return wrapper;
    }

    /** The inner view of a view built by wrapForParent, else the view itself. */
    protected View unwrap(View view) {
        // Depends on wrapped, which cleanup and createClone reset, so a LinearLayout that a widget
        // builds as its own view is not mistaken for a wrapper.
        return wrapped && view instanceof LinearLayout ? ((LinearLayout) view).getChildAt(0) : view;
    }

    public String getID() {
        return getTable(ATTR_WIDGET_ID).toString();
    }

    /** The parent widget; for the root of a segment row, the segment. */
    public LuaWidget getParent() {
        return parentWidget == null && isSegUIWidget && contextProvider instanceof LuaWidget ? (LuaWidget) contextProvider : parentWidget;
    }

    /** The form this widget is on, or null while it is on none. */
    public LuaWidget getFormWidget() {
        LuaWidget widget = parentWidget;
        // Follows parentWidget links, not getParent, so a widget inside a segment row, whose chain
        // ends at the row root, finds no form.
        while (widget != null && !(widget instanceof FormRegistry)) {
            widget = widget.parentWidget;
        }
        return widget;
    }

    /** True when the parent lays out its children by layoutType (a flex container). */
    public boolean isParentTypeFlex() {
        // A missing layoutType must read as LuaNil.nil for the parent to count as non-flex; any
        // other value counts as flex.
        return parentWidget != null && parentWidget.getTable("layoutType") != LuaNil.nil;
    }

    /** Left, top, right, bottom margins in pixels. */
    public int[] getWidgetViewMargins() {
        return edges("margin");
    }

    /** Left, top, right, bottom paddings in pixels. */
    public int[] getWidgetViewPaddings() {
        return edges("padding");
    }

    private int[] edges(String key) {
        // Reads up to four list entries of a LuaTable in left, top, right, bottom order, each
        // through dimension. Missing entries, or a value that is not a table, stay 0; e.g. {10, 5}
        // at density 2.0 gives 20, 10, 0, 0.
        int[] edges = new int[4];
        Object value = getTable(key);
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            for (int i = 0; i < 4 && i < table.list.size(); i++) {
                edges[i] = dimension(table.list.get(i), 0);
            }
        }
        return edges;
    }

    /** Tells the automation observers of an event on this widget, e.g. ("Gesture", "TAP_3"). */
    public void reportUIEvent(String category, String event) {
        AutomationObserver.notifyWidget(this, category, event);
    }

    /**
     * The recorder's id: stable for one widget path in one app, so a recorded step finds the same
     * widget again; a widget-level step (not a child widget) is named by its own path.
     */
    public String getUUID(String widgetPath, boolean isChildWidget) {
        // The path is formId/path, or formId/widgetId:path for a child widget or a null path. It
        // is hashed into a name-based UUID, so the same path always gives the same id. For
        // example, form f, widget b, null path gives f/b:null, and with no form the path starts
        // with a slash.
        LuaWidget form = getFormWidget();
        String path = (form != null ? form.getID() : "") + "/" + (isChildWidget || widgetPath == null ? getID() + ":" + widgetPath : widgetPath);
        return UUID.nameUUIDFromBytes(path.getBytes()).toString();
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        // Widgets without children return null, not an empty list.
        return null;
    }

    public LuaWidget getChildWidget(String id) {
        // A child is stored under its id in the property table, so any other value under that key
        // gives null.
        Object child = getTable(id);
        return child instanceof LuaWidget ? (LuaWidget) child : null;
    }

    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        // Copies only plain values with String keys, leaving out child widgets and event
        // Functions; the table is new, but the values are the same objects.
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            if (key instanceof String && !(value instanceof LuaWidget) && !(value instanceof Function)) {
                properties.put(key, value);
            }
        }
        return properties;
    }

    public Object getProperty(String name) {
        return getTable(name);
    }

    /** Gives the view its share of a LinearLayout parent: containerWeight percent. */
    public void setWeight() {
        Object weight = getTable("containerWeight");
        // Applies only when the view exists, the weight is a number, and the view already holds
        // LinearLayout params; e.g. 50 gives weight 50.0.
        if (widgetView != null && weight instanceof Number && widgetView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) widgetView.getLayoutParams();
            params.weight = ((Number) weight).floatValue();
            widgetView.setLayoutParams(params);
        }
    }

    public int getWidth() {
        // Falls back up the parent chain until a view has a positive width, e.g. before any layout
        // pass; 0 when none has.
        if (widgetView != null && widgetView.getWidth() > 0) {
            return widgetView.getWidth();
        }
        return parentWidget != null ? parentWidget.getWidth() : 0;
    }

    public void setWidth(int width) {
        resize(width, true);
    }

    public void setHeight(int height) {
        resize(height, false);
    }

    private void resize(int size, boolean width) {
        // Before the view exists, the size in pixels goes into flexParams; afterwards it goes into
        // the view's own params, which are set again so the layout updates.
        ViewGroup.LayoutParams params = widgetView != null ? widgetView.getLayoutParams() : (ViewGroup.LayoutParams) flexParams;
        // A built view that is not yet attached has no layout params, so nothing changes.
        if (params == null) {
            return;
        }
        if (width) {
            params.width = size;
        } else {
            params.height = size;
        }
        if (widgetView != null) {
            widgetView.setLayoutParams(params);
        }
    }

    /** Lays the view out again for the new orientation. */
    public void handleOrientationChange(int orientation) {
        if (widgetView != null) {
            widgetView.requestLayout();
        }
    }

    public void setVisibility(boolean visible) {
        // Stores through LuaTable's setTable directly, bypassing any subclass override, then
        // pushes the value to the view if it is built.
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        updateViewProperty(ATTR_WIDGET_ISVISIBLE, visible);
    }

    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLED, enabled);
        updateViewProperty(ATTR_WIDGET_ENABLED, enabled);
    }

    /** The text colour of a text view, from the first colour given. */
    public void setFontColor(Object[] colors) {
        // Acts on the inner text view of a wrapper; before the view is built, unwrap gives null
        // and nothing happens.
        View view = unwrap(widgetView);
        if (view instanceof TextView && colors != null && colors.length > 0) {
            ((TextView) view).setTextColor(ColorUtil.toColor(colors[0]));
        }
    }

    public void setFocus() {
        if (widgetView != null) {
            widgetView.requestFocus();
        }
    }

    /** Drops the view; the widget goes back to KONY_WIDGET_BACKUP and builds a new one when asked. */
    public void cleanup() {
        if (widgetView != null) {
            // The old view is detached so that it does not stay on screen next to the view built
            // later.
            ViewParent parent = widgetView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(widgetView);
            }
        }
        widgetView = null;
        // Reset so the next build decides wrapping afresh and unwrap does not look inside a view
        // that is not a wrapper.
        wrapped = false;
        hapticView = null;
        viewState = KONY_WIDGET_BACKUP;
    }

    /** A copy of this widget with the same properties and no view. */
    public LuaWidget createClone() {
        try {
            // Object.clone copies the fields shallowly, so the view-bound fields are replaced
            // below; child widgets and contextProvider in the copied map and fields are shared,
            // not cloned.
            LuaWidget clone = (LuaWidget) super.clone();
            clone.list = new Vector<Object>(list);
            clone.map = new Hashtable<Object, Object>(map);
            clone.widgetView = null;
            clone.wrapped = false;
            clone.hapticView = null;
            clone.parentWidget = null;
            clone.viewState = KONY_WIDGET_BACKUP;
            // The params are copied so that resizing the clone leaves the original's layout
            // unchanged.
            clone.flexParams = flexParams instanceof FrameLayout.LayoutParams
                    ? new FrameLayout.LayoutParams((FrameLayout.LayoutParams) flexParams) : flexParams;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the other widget's properties (not its children). */
    protected void copyProperties(LuaWidget other) {
        // Child widgets are skipped; every other entry, event Functions included, is shared by
        // reference.
        for (Object key : other.map.keySet()) {
            Object value = other.map.get(key);
            if (!(value instanceof LuaWidget)) {
                map.put(key, value);
            }
        }
        flexParams = other.flexParams instanceof FrameLayout.LayoutParams
                ? new FrameLayout.LayoutParams((FrameLayout.LayoutParams) other.flexParams) : other.flexParams;
        enableHapticFeedback = other.enableHapticFeedback;
    }

    /** Marks this widget as a segment row's copy of a template: its events carry the row. */
    protected void setSegUIWidgetType() {
        isSegUIWidget = true;
    }

    /** True for a widget in a flex parent while the app runs right to left. */
    protected boolean isMirroringFlexPropertiesRequiredForRTL() {
        return isParentTypeFlex() && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Swaps the left and right layout properties (once). */
    protected void swapLeftAndRightProperties() {
        // Swaps left and right through LuaTable's setTable and swaps the pixel margins in
        // flexParams, e.g. left 10, right 0 becomes left 0, right 10; a second call undoes the
        // first.
        Object left = getTable("left");
        super.setTable("left", getTable("right"));
        super.setTable("right", left);
        if (flexParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) flexParams;
            int margin = params.leftMargin;
            params.leftMargin = params.rightMargin;
            params.rightMargin = margin;
        }
        isLayoutSwaped = true;
    }

    /** Hands a stored property change to the built view, on the UI thread. */
    protected void updateViewProperty(final Object key, final Object value) {
        // Before the view is built nothing happens here; getWidget replays the stored value later.
        if (viewState != KONY_WIDGET_RESTORE || widgetView == null) {
            return;
        }
        // On the main thread the view changes at once; from any other thread the change is posted
        // to run later on the UI thread.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            applyViewProperty(key, value);
        } else {
            KonyMain.postToUi(() -> applyViewProperty(key, value));
        }
    }

    /** Applies a property to the built view: the attributes every widget has. */
    protected void applyViewProperty(Object key, Object value) {
        // Needed because a posted update can run after cleanup has dropped the view.
        if (widgetView == null) {
            return;
        }
        // Interning lets the key be compared by reference with the constant names below.
        String name = ((String) key).intern();
        if (name == ATTR_WIDGET_ISVISIBLE) {
            // Only Boolean.FALSE hides the view, using GONE so that it takes no space; nil or any
            // other value shows it. enable likewise disables only on Boolean.FALSE.
            widgetView.setVisibility(value == Boolean.FALSE ? View.GONE : View.VISIBLE);
        } else if (name == ATTR_WIDGET_ENABLED) {
            widgetView.setEnabled(value != Boolean.FALSE);
        } else if (name == ATTR_WIDGET_SKIN) {
            // nil or null leaves the current look in place. The background goes on the outer view,
            // and the text colour and font go on the inner text view.
            Skin skin = value == null || value == LuaNil.nil ? null : com.solvavo.api.util.SkinUtil.toSkin(value);
            if (skin != null) {
                widgetView.setBackground(skin.getBackgroundDrawable());
                View inner = unwrap(widgetView);
                if (inner instanceof TextView) {
                    ((TextView) inner).setTextColor(skin.getTextColor());
                    skin.applyFont((TextView) inner);
                }
            }
        } else if (name == "padding") {
            // Reads the stored padding table rather than the value argument; missing sides are 0.
            int[] paddings = getWidgetViewPaddings();
            widgetView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        }
    }

    /** A drag that starts on the widget stays with it until it ends: the scroll views around it do not take it. */
    void handleDragEvent(MotionEvent event) {
        // Sets the flag on the parent, which passes it up through the ancestors; it stays set
        // until ACTION_UP or ACTION_CANCEL releases it.
        ViewParent parent = widgetView != null ? widgetView.getParent() : null;
        if (parent != null) {
            int action = event.getActionMasked();
            parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
    }

    /** Attaches the listeners of the events this widget fires: a click is recorded and sends onClick. */
    protected void setWidgetEvents() {
        // The listener goes on the inner view and is attached only if onClick holds a Function
        // when the view is built; the step is recorded before the event message is queued.
        if (getTable(EVENT_ON_CLICK) instanceof Function) {
            unwrap(widgetView).setOnClickListener(view -> {
                recordStep("click", null);
                sendEvent(EVENT_ON_CLICK);
            });
        }
    }

    /**
     * While recording, hands the recorder a step on this widget: the action (the automation call that
     * replays it) under the widget's automation sub-namespace, with the text entered, if any, and the
     * row's context for a widget in a segment row.
     */
    protected void recordStep(String actionType, String text) {
        if (AutomationUtil.isAutomationRecording()) {
            HashMap<String, Object> step = new HashMap<String, Object>();
            // Lower-cases with Locale.ROOT, so the result does not depend on the device language,
            // then removes every 2 and every "scroll", e.g. Image2 gives image and
            // FlexScrollContainer gives flexcontainer.
            step.put("widgetType", getType().toLowerCase(Locale.ROOT).replace("2", "").replace("scroll", ""));
            step.put("ActionType", actionType);
            // An empty JSON object when no text was entered, else one holding the text under
            // "text".
            step.put("metadata", new JSONObject(text == null ? Collections.emptyMap() : Collections.singletonMap("text", text)));
            KonyApplication.getAutomationVM().sendWidgetEvent(step, this, contextProvider != null ? contextProvider.getContextTable(contextKey, true) : null);
        }
    }

    /** The automation id of the view: its content description, the widget id. */
    protected void setWidgetID(View view) {
        Object id = getTable(ATTR_WIDGET_ID);
        // A widget with no id gets no description; getWidget calls this only when automation ids
        // are enabled.
        if (id != LuaNil.nil && view != null) {
            view.setContentDescription(id.toString());
        }
    }

    /** Sends the Function under the event key, if any, as {@link #sendCallback} does. */
    protected boolean sendEvent(String eventKey, Serializable... args) {
        return sendCallback(getTable(eventKey), args);
    }

    /**
     * Sends the callback, if it is a Function, to the script thread with this widget as key0 and the
     * arguments after it; a row copy adds its row last.
     */
    public boolean sendCallback(Object callback, Serializable... args) {
        if (!(callback instanceof Function)) {
            return false;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        // The capacity counts key0, the arguments and a possible row table; the keys run key0,
        // key1 and on, in argument order.
        Bundle bundle = new Bundle(args.length + 2);
        bundle.putSerializable("key0", this);
        int n = 1;
        for (Serializable arg : args) {
            // A null argument is sent as LuaNil.nil, so later arguments keep their numbers, e.g.
            // (a, null) gives key1 a and key2 nil.
            bundle.putSerializable("key" + n++, arg == null ? LuaNil.nil : arg);
        }
        // Only segment row copies add their row, under the next free key, e.g. key3 after two
        // arguments.
        if (isSegUIWidget && contextProvider != null) {
            bundle.putSerializable("key" + n, contextProvider.getContextTable(contextKey, true));
        }
        msg.setData(bundle);
        // sendMessage only queues the message, so true means it was sent, not that the script has
        // run.
        KonyMain.getHandler().sendMessage(msg);
        return true;
    }

    /** The [key, text] pairs of a masterData list, as {key, text}. */
    protected static java.util.List<String[]> keyTextPairs(Object masterData) {
        // Entries that are not tables, or that have fewer than two items, are skipped; extra items
        // are ignored, and both key and text are taken through toString.
        java.util.List<String[]> pairs = new ArrayList<String[]>();
        if (masterData instanceof LuaTable) {
            for (Object entry : ((LuaTable) masterData).list) {
                if (entry instanceof LuaTable && ((LuaTable) entry).list.size() >= 2) {
                    Vector<Object> pair = ((LuaTable) entry).list;
                    pairs.add(new String[] {pair.get(0).toString(), pair.get(1).toString()});
                }
            }
        }
        return pairs;
    }

    /** A size in pixels: a number is in dp, a String "Ndp" or "Npx"; anything else gives the default. */
    public static int dimension(Object value, int fallback) {
        // A number or a "dp" string is scaled by the display density, while a "px" string is only
        // rounded; anything unreadable returns the fallback unscaled, so WRAP_CONTENT passes
        // through as is.
        float dp;
        if (value instanceof Number) {
            dp = ((Number) value).floatValue();
        } else if (value instanceof String && ((String) value).endsWith("px")) {
            try {
                return Math.round(Float.parseFloat(((String) value).substring(0, ((String) value).length() - 2)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        } else if (value instanceof String && ((String) value).endsWith("dp")) {
            try {
                dp = Float.parseFloat(((String) value).substring(0, ((String) value).length() - 2));
            } catch (NumberFormatException e) {
                return fallback;
            }
        } else {
            return fallback;
        }
        // For example, at density 2.0: 8 gives 16, "8dp" gives 16, "8.4px" gives 8, and "abc" or
        // nil gives the fallback.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                KonyMain.getAppContext().getResources().getDisplayMetrics()));
    }

    @Override
    public String toString() {
        return getType() + ": " + getTable(ATTR_WIDGET_ID);
    }
}
