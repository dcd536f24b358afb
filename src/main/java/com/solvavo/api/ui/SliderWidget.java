/*
 * Binds a Slider's table properties to a SliderSeekBar. createView sets the range,
 * applyViewProperty pushes selectedValue into the bar, and setWidgetEvents installs the listener
 * that writes progress back and sends the events. setWidgetEvents casts widgetView, so the view
 * must already exist. fromAutomation is public state set from outside, so a programmatic
 * setProgress counts as a move until the move ends.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.solvavo.vm.LuaTable;

/**
 * Slider: a SliderSeekBar from min to max (defaults 0 and 100). A move by the user, or by
 * automation (fromAutomation, whose setProgress Android does not count as the user's), is kept
 * as selectedValue and sent to onSlide; the end of the move sends onSelection.
 */
public class SliderWidget extends LuaWidget {
    public static final String ATTR_SELECTED_VALUE = "selectedValue";
    public static final String EVENT_ON_SLIDE = "onSlide";
    public static final String EVENT_SELECTION = "onSelection";

    /**
     * Outside code sets this before calling setProgress. Only onStopTrackingTouch clears it, so it
     * stays true until a stop-tracking call arrives.
     */
    public boolean fromAutomation;
    /**
     * Transient, so it is not serialized with the widget; setWidgetEvents builds it again.
     */
    private transient SeekBar.OnSeekBarChangeListener seekBarListener;

    public SliderWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Slider";
    }

    private int min() {
        Object min = getTable("min");
        return min instanceof Number ? ((Number) min).intValue() : 0;
    }

    @Override
    protected View createView(Context context) {
        SliderSeekBar bar = new SliderSeekBar(context);
        Object max = getTable("max");
        // Defaults to 100 when max is missing or not a number; intValue truncates, so 7.9 becomes
        // 7.
        bar.setMax(max instanceof Number ? ((Number) max).intValue() : 100);
        // min defaults to 0 when it is missing or not a number.
        bar.setMin(min());
        return bar;
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // intern lets the key be compared by identity with the constant. A selectedValue that is
        // not a number falls through to the base class.
        if (((String) key).intern() == ATTR_SELECTED_VALUE && value instanceof Number) {
            ((SeekBar) widgetView).setProgress(((Number) value).intValue());
        } else {
            super.applyViewProperty(key, value);
        }
    }

    @Override
    protected void setWidgetEvents() {
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // A setProgress from code reports fromUser false, so applyViewProperty's own
                // update is not written back or sent to onSlide unless fromAutomation is set.
                if (fromUser || fromAutomation) {
                    // Progress is stored as a double, so progress 42 becomes 42.0.
                    setTable(ATTR_SELECTED_VALUE, (double) progress);
                    sendEvent(EVENT_ON_SLIDE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Ends the automated move, so later setProgress calls from code are ignored again.
                fromAutomation = false;
                sendEvent(EVENT_SELECTION);
            }
        };
        ((SeekBar) widgetView).setOnSeekBarChangeListener(seekBarListener);
    }

    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return seekBarListener;
    }
}
