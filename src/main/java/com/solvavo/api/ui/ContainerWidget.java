/*
 * Holds a container's child widgets and lets each one be found by its id. Children go into the
 * container's view in one of two ways. getWidget builds them all the first time the view is made,
 * and add builds a child straight away once the view exists, posting the work to the UI thread
 * when called from elsewhere. childParams picks each child's layout params from the container
 * type. Gesture registrations are grouped by finger count for the gesture code to read through
 * getGestures and getPinchGestures.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.api.util.ContinuousGestureRecognizer;
import com.solvavo.api.util.GestureRecognizer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The base of the containers (form, flex container, tab pane): its children in order (childWidgets), each
 * also under its id, and the gestures registered on it by number of fingers (getGestures: taps, swipes,
 * long presses and pans; getPinchGestures: pinches). A child added before the view exists is built with it;
 * one added later is built and added on the UI thread.
 */
public abstract class ContainerWidget extends LuaWidget {
    public static final int LAYOUT_FREE_FORM = 1;
    public static final int LAYOUT_FLOW_HORIZONTAL = 3;

    /**
     * Public and mutable. The order here is the order addChildViews adds the views.
     */
    public Vector<LuaWidget> childWidgets = new Vector<LuaWidget>();
    /**
     * Outer key is the finger count. Inner keys are slot numbers 0, 1, 2 and so on, with each slot
     * holding one recogniser.
     */
    private transient SparseArray<SparseArray<RegisteredGesture>> gestures = new SparseArray<SparseArray<RegisteredGesture>>();
    private transient SparseArray<SparseArray<RegisteredPinch>> continuousGestures = new SparseArray<SparseArray<RegisteredPinch>>();

    protected ContainerWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    /** Builds the container's view, then its children's views into it. */
    @Override
    public View getWidget() {
        // Worked out before the super call, so children are added only by the call that found no
        // view yet.
        boolean building = widgetView == null && viewState == KONY_WIDGET_BACKUP;
        View view = super.getWidget();
        if (building && view != null) {
            addChildViews();
        }
        return view;
    }

    /** The ViewGroup the children's views go into. */
    protected ViewGroup getChildContainer() {
        return (ViewGroup) getWidget();
    }

    /** A widget is added as a child; any other value goes to the array part. */
    @Override
    public void add(Object value) {
        if (!(value instanceof LuaWidget)) {
            super.add(value);
            return;
        }
        final LuaWidget child = (LuaWidget) value;
        child.parentWidget = this;
        childWidgets.add(child);
        // Storing the child under its id makes it reachable by name as well as by position in
        // childWidgets.
        super.setTable(child.getID(), child);
        // A child added before the view exists is only recorded here; getWidget builds it later.
        if (viewState == KONY_WIDGET_RESTORE && widgetView != null) {
            // On the main thread the view is added at once. From any other thread it is posted,
            // because views may be changed only on the UI thread.
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                addChildView(child);
            } else {
                com.solvavo.android.KonyMain.postToUi(() -> addChildView(child));
            }
        }
    }

    /** Builds the views of the children added so far into the container view. */
    protected void addChildViews() {
        // Works over a copy so that children added while this loop runs cannot break the iteration
        // over the Vector.
        for (LuaWidget child : new ArrayList<LuaWidget>(childWidgets)) {
            addChildView(child);
        }
    }

    protected void addChildView(LuaWidget child) {
        View view = child.getWidget();
        if (view == null) {
            return;
        }
        // A view that already has a parent cannot be added to another one, as addView throws, so
        // it is detached first.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        // getChildContainer is overridable, so a subclass can send children into an inner view
        // instead of this one.
        getChildContainer().addView(view, childParams(child, getChildContainer()));
        child.setWeight();
    }

    /** A child's layout: its flex position in a free-form container, else its size and margins. */
    protected ViewGroup.LayoutParams childParams(LuaWidget child, ViewGroup container) {
        ViewGroup.LayoutParams flex = (ViewGroup.LayoutParams) child.flexParams;
        // For a FrameLayout, a child's FrameLayout flex params are copied so the view never holds
        // the child's own flexParams object.
        if (container instanceof FrameLayout && flex instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) flex);
        }
        int width = flex != null ? flex.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = flex != null ? flex.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A child in a vertical LinearLayout with no width set and no flex width stretches across.
        // For example, a nil width and null flexParams give MATCH_PARENT by WRAP_CONTENT.
        if (container instanceof LinearLayout && ((LinearLayout) container).getOrientation() == LinearLayout.VERTICAL
                && width == ViewGroup.LayoutParams.WRAP_CONTENT && child.getTable("width") == LuaNil.nil) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ViewGroup.MarginLayoutParams params = container instanceof LinearLayout
                ? new LinearLayout.LayoutParams(width, height) : new FrameLayout.LayoutParams(width, height);
        // The four values are used as left, top, right and bottom, the order setMargins takes.
        int[] margins = child.getWidgetViewMargins();
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return new ArrayList<LuaWidget>(childWidgets);
    }

    /**
     * Registers a gesture handler: type 1 a tap (taps 1 or 2), 2 a swipe, 3 a long press, 4 a pan,
     * 5 a pinch; "fingers" in the set-up table (default 1) picks the set it joins, where it takes
     * its slot in the first recogniser whose slot is free (the replay reads every recogniser of the
     * set for the one slot).
     */
    public void addGestureRecognizer(Object type, LuaTable setUp, Function handler) {
        // type must be a Number; any other value fails the cast.
        int gestureType = ((Number) type).intValue();
        Object fingersValue = setUp.getTable("fingers");
        // A missing or non-numeric fingers value means a one-finger set.
        int fingers = fingersValue instanceof Number ? ((Number) fingersValue).intValue() : 1;
        if (gestureType == ContinuousGestureRecognizer.PINCH) {
            SparseArray<RegisteredPinch> set = continuousGestures.get(fingers);
            if (set == null) {
                set = new SparseArray<RegisteredPinch>();
                continuousGestures.put(fingers, set);
            }
            // Each pinch always gets a new recogniser in the next free slot; pinches never share
            // one.
            set.put(set.size(), new RegisteredPinch(new ContinuousGestureRecognizer(this, ContinuousGestureRecognizer.PINCH, setUp, handler)));
            return;
        }
        Integer key = gestureType;
        // A tap is filed under DOUBLE_TAP when taps is 2, and under TAP otherwise, so single and
        // double taps can share a recogniser.
        if (gestureType == GestureRecognizer.TAP) {
            Object taps = setUp.getTable("taps");
            key = taps instanceof Number && ((Number) taps).intValue() == 2 ? GestureRecognizer.DOUBLE_TAP : GestureRecognizer.TAP;
        }
        SparseArray<RegisteredGesture> set = gestures.get(fingers);
        if (set == null) {
            set = new SparseArray<RegisteredGesture>();
            gestures.put(fingers, set);
        }
        // The registration goes into the first recogniser that lacks this key. For example, tap,
        // then double tap, then tap again with one finger: the first two share slot 0 and the
        // third opens slot 1.
        for (int i = 0; i < set.size(); i++) {
            GestureRecognizer recognizer = set.valueAt(i).recognizer;
            if (!recognizer.setUps.containsKey(key)) {
                recognizer.setUps.put(key, setUp);
                recognizer.handlers.put(key, handler);
                return;
            }
        }
        // Slots run 0 to size-1, so size() is always the next free slot.
        set.put(set.size(), new RegisteredGesture(new GestureRecognizer(this, key, setUp, handler)));
    }

    /** The tap, swipe, long-press and pan gestures by number of fingers. */
    public SparseArray<SparseArray<RegisteredGesture>> getGestures() {
        return gestures;
    }

    /** The pinch gestures by number of fingers. */
    public SparseArray<SparseArray<RegisteredPinch>> getPinchGestures() {
        return continuousGestures;
    }

    @Override
    public LuaWidget createClone() {
        ContainerWidget clone = (ContainerWidget) super.createClone();
        // New collections mean the clone never shares children or gestures with the original;
        // gestures are not carried over.
        clone.childWidgets = new Vector<LuaWidget>();
        clone.gestures = new SparseArray<SparseArray<RegisteredGesture>>();
        clone.continuousGestures = new SparseArray<SparseArray<RegisteredPinch>>();
        for (LuaWidget child : childWidgets) {
            // The id entry for the original child is dropped, and add then stores the cloned child
            // under that id.
            clone.map.remove(child.getID());
            clone.add(child.createClone());
        }
        return clone;
    }

    @Override
    public void handleOrientationChange(int orientation) {
        // Children are handled before the container itself, for both orientation changes and
        // cleanup.
        for (LuaWidget child : childWidgets) {
            child.handleOrientationChange(orientation);
        }
        super.handleOrientationChange(orientation);
    }

    @Override
    public void cleanup() {
        // Every child is cleaned up before the container's own cleanup runs.
        for (LuaWidget child : childWidgets) {
            child.cleanup();
        }
        super.cleanup();
    }
}
