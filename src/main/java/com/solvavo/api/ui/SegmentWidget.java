/*
 * Holds a segment's rows as parsed sections and builds each row's view by cloning rowTemplate, or
 * sectionHeaderTemplate for row -1. It fills the clone from the row's data and binds every widget
 * in it to this segment with its {section, row} key. Those widgets read their indexes from
 * getContextTable and report their data edits to onSegmentDataChanged, which writes them back into
 * the row's table and marks the section changed. Setting data replaces the sections and lets the
 * adapter compare old with new. setAdapter must come before withHeaderStrip, and the adapter's
 * scroll listener drives showSectionHeader.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import automation.ScrollableContainer;
import automation.SegmentData;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The segment (SegmentUI2): rows in sections (SegmentData), each row a copy of rowTemplate filled
 * from the row's data through widgetDataMap (template widget id to data key; without it the data
 * keys are the widget ids), or a plain text row without a template. A row's widgets take their
 * row's context (sectionIndex, rowIndex) from the segment (ContextProvider) and tell it of their
 * own data changes, which go into the row's data. A click on a row selects it (selectedRowIndex)
 * and sends onRowClick (segment, section, row); a long press sends onLongPress likewise. Each change of the data is told, section by
 * section, to the adapter's data listener, which sends target (onDataChanged) to the script.
 */
public abstract class SegmentWidget extends LuaWidget implements LuaWidget.ContextProvider, LuaWidget.DataChangeListener {
    public static final String EVENT_ROW_CLICK = "onRowClick";
    public static final String EVENT_LONG_PRESS = "onLongPress";
    public static final String EVENT_DATA_CHANGED = "onDataChanged";

    /** The rows' adapter of the list; null for the carousel. */
    public transient SegmentAdapter adapter;
    /** The data-changed callback. */
    public Object target;
    protected Vector<SegmentData.Section> sections;
    /** The section whose header is pinned above the rows, and that header's view. */
    transient int pinnedSection = -1;
    transient View pinnedHeader;
    /** The last copy of the template made for each row ("section,row"). */
    transient HashMap<String, LuaWidget> rowWidgets = new HashMap<String, LuaWidget>();

    protected SegmentWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
        // The first data is parsed here; later data arrives through setTable.
        sections = SegmentData.parse(getTable("data"));
        Object callback = getTable(EVENT_DATA_CHANGED);
        // target holds only a Function; any other onDataChanged value leaves it null.
        target = callback instanceof Function ? callback : null;
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    /** The adapter of the rows, which tells the data changes to this segment's SegmentDataChangeListener. */
    protected void setAdapter(SegmentAdapter adapter) {
        this.adapter = adapter;
        // The listener is attached with the adapter, so changes are reported only once an adapter
        // exists.
        adapter.setDataListener(new SegmentDataChangeListener(this));
    }

    /** Shows the rows again after the data changed from old to the current sections. */
    protected void refreshRows(Vector<SegmentData.Section> old) {
        // With no adapter, nothing is redrawn or reported.
        if (adapter != null) {
            adapter.update(old);
        }
    }

    public Vector<SegmentData.Section> getSegmentData() {
        return sections;
    }

    /** The row and section header templates. */
    public ArrayList<LuaWidget> getRowTemplates() {
        ArrayList<LuaWidget> templates = new ArrayList<LuaWidget>();
        // Only values that are LuaWidgets are returned, row template before header template.
        for (String key : new String[] {"rowTemplate", "sectionHeaderTemplate"}) {
            if (getTable(key) instanceof LuaWidget) {
                templates.add((LuaWidget) getTable(key));
            }
        }
        return templates;
    }

    /** A copy of this segment, with rows of its own. */
    @Override
    public LuaWidget createClone() {
        SegmentWidget copy = (SegmentWidget) super.createClone();
        // A new map keeps the copy's row widgets apart from this segment's.
        copy.rowWidgets = new HashMap<String, LuaWidget>();
        return copy;
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // The value is stored first, then parsed. Outside restore, or on the main thread, the rows
        // are replaced at once; during restore off the main thread the replacement is posted to
        // the UI thread.
        if ("data".equals(key)) {
            if (viewState != KONY_WIDGET_RESTORE || Looper.myLooper() == Looper.getMainLooper()) {
                setData(value);
            } else {
                KonyMain.postToUi(() -> setData(value));
            }
        } else if (EVENT_DATA_CHANGED.equals(key)) {
            target = value instanceof Function ? value : null;
        } else {
            // Keys other than data and onDataChanged reach the built view.
            updateViewProperty(key, value);
        }
    }

    private void setData(Object data) {
        // The old sections are kept so the adapter can tell which sections changed. Resetting
        // pinnedSection makes the next showSectionHeader pin again.
        Vector<SegmentData.Section> old = sections;
        sections = SegmentData.parse(data);
        pinnedSection = -1;
        refreshRows(old);
    }

    /**
     * The view of a row (row -1: the section's header): a filled copy of the template, or a text
     * row without one.
     */
    protected View rowView(Context context, int section, int row) {
        SegmentData.Section s = sections.get(section);
        // Row -1 picks the section's header data and the header template.
        Object data = row < 0 ? s.getHeader() : s.getRows().get(row);
        Object template = getTable(row < 0 ? "sectionHeaderTemplate" : "rowTemplate");
        if (template instanceof LuaWidget) {
            return rowWidget((LuaWidget) template, data, new int[] {section, row}).getWidget();
        }
        // Without a template, the row is a TextView with rowText.
        TextView text = new TextView(context);
        text.setText(rowText(data));
        return text;
    }

    private static String rowText(Object data) {
        // Data that is not a table is its own text, and nil is empty. A table uses its label, else
        // its first String value in key order, else empty. Example: {b = "x", a = "y"} gives "y".
        if (!(data instanceof LuaTable)) {
            return data == LuaNil.nil ? "" : data.toString();
        }
        Object label = ((LuaTable) data).getTable(ATTR_WIDGET_LABEL);
        if (label != LuaNil.nil) {
            return label.toString();
        }
        for (Object value : new TreeMap<Object, Object>(((LuaTable) data).map).values()) {
            if (value instanceof String) {
                return (String) value;
            }
        }
        return "";
    }

    /** A copy of the template with the data in its widgets, each widget knowing its row. */
    private LuaWidget rowWidget(LuaWidget template, Object data, int[] key) {
        // The bind is undone right after createClone, so it covers only this copy.
        TemplateRowContext.bind(this);
        LuaWidget copy = template.createClone();
        TemplateRowContext.bind(null);
        if (data instanceof LuaTable) {
            LuaTable row = (LuaTable) data;
            Object mapping = getTable("widgetDataMap");
            // With widgetDataMap, each template widget id gets the row's value under its mapped
            // data key; a missing key gives nil and is skipped below. Without it, each data key is
            // taken as a widget id. Example: map {lblTitle = "title"} with row {title = "T"} sets
            // label T on lblTitle.
            Map<Object, Object> bindings = new TreeMap<Object, Object>();
            if (mapping instanceof LuaTable) {
                for (Map.Entry<Object, Object> binding : ((LuaTable) mapping).map.entrySet()) {
                    bindings.put(binding.getKey(), row.getTable(binding.getValue()));
                }
            } else {
                bindings.putAll(row.map);
            }
            for (Map.Entry<Object, Object> binding : bindings.entrySet()) {
                // The widget is looked up by id anywhere in the copy's tree; ids with no widget
                // are ignored.
                LuaWidget widget = find(copy, binding.getKey().toString());
                if (widget == null || binding.getValue() == LuaNil.nil) {
                    continue;
                }
                // A table value sets several properties of the widget at once; any other value
                // becomes its label text. Both are written straight into the widget's map, not
                // through setTable.
                if (binding.getValue() instanceof LuaTable) {
                    widget.map.putAll(((LuaTable) binding.getValue()).map);
                } else {
                    widget.map.put(ATTR_WIDGET_LABEL, binding.getValue().toString());
                }
            }
        }
        // Binding after filling ties every widget of the copy to this row. The copy replaces any
        // earlier one under the same key, for example "0,-1" for section 0's header.
        bindRow(copy, key);
        rowWidgets.put(key[0] + "," + key[1], copy);
        return copy;
    }

    private void bindRow(LuaWidget widget, int[] key) {
        // Each widget and, recursively, its children get this segment as context provider and data
        // listener, with the same key.
        widget.setSegUIWidgetType();
        widget.contextProvider = this;
        widget.contextKey = key;
        widget.dataListener = this;
        widget.mSegUIWidgetDataChangeHolder = key;
        ArrayList<LuaWidget> children = widget.getChildWidgets();
        if (children != null) {
            for (LuaWidget child : children) {
                bindRow(child, key);
            }
        }
    }

    private static LuaWidget find(LuaWidget widget, String id) {
        // Depth-first, this widget before its children; the first widget whose id string matches
        // is returned.
        if (id.equals(widget.getTable(ATTR_WIDGET_ID).toString())) {
            return widget;
        }
        ArrayList<LuaWidget> children = widget.getChildWidgets();
        if (children != null) {
            for (LuaWidget child : children) {
                LuaWidget found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The widgets of row {section, row} as shown (its copy of the template), or null when that row is not shown. */
    public LuaWidget getRowWidget(int section, int row) {
        LuaWidget widget = rowWidgets.get(section + "," + row);
        // A stored copy counts only while its view exists and isShown is true; otherwise null.
        return widget != null && widget.widgetView != null && widget.widgetView.isShown() ? widget : null;
    }

    /** The context of the row (or header, without rowIndex) {section, row}: its sectionIndex and rowIndex. */
    @Override
    public LuaTable getContextTable(Object key, boolean create) {
        int[] at = (int[]) key;
        LuaTable context = new LuaTable();
        // Indexes are stored as doubles; a header (row -1) gets no rowIndex.
        context.setTable("sectionIndex", (double) at[0]);
        if (at[1] >= 0) {
            context.setTable("rowIndex", (double) at[1]);
        }
        return context;
    }

    /** The data of the row (or header) {section, row}, or null when it has no table. */
    private LuaTable rowData(int[] at) {
        Object data = LuaNil.nil;
        // Bounds checks make a stale key give null instead of throwing.
        if (at[0] >= 0 && at[0] < sections.size()) {
            SegmentData.Section s = sections.get(at[0]);
            data = at[1] < 0 ? s.getHeader() : at[1] < s.getRows().size() ? s.getRows().get(at[1]) : LuaNil.nil;
        }
        return data instanceof LuaTable ? (LuaTable) data : null;
    }

    /** A row widget's new data goes into its entry of the row, and the section counts as changed. */
    @Override
    public void onSegmentDataChanged(LuaWidget widget, Object holder, LuaTable newData) {
        int[] at = (int[]) widget.contextKey;
        LuaTable row = rowData(at);
        if (row == null) {
            return;
        }
        // The widget id is the data key unless widgetDataMap maps it, which follows the same
        // mapping rowWidget uses.
        Object key = widget.getID();
        Object mapping = getTable("widgetDataMap");
        if (mapping instanceof LuaTable && ((LuaTable) mapping).getTable(key) != LuaNil.nil) {
            key = ((LuaTable) mapping).getTable(key);
        }
        Object entry = row.getTable(key);
        // A table entry is updated in place. A plain value becomes the label of a new table: entry
        // "T" with new {k = 1} gives {label "T", k = 1}.
        LuaTable values = entry instanceof LuaTable ? (LuaTable) entry : new LuaTable();
        if (entry != LuaNil.nil && !(entry instanceof LuaTable)) {
            values.setTable(ATTR_WIDGET_LABEL, entry);
        }
        // New values overwrite ones of the same name.
        values.map.putAll(newData.map);
        row.setTable(key, values);
        if (adapter != null) {
            // Only this section is reported as changed; the list is not rebound here.
            adapter.notifyDataChanged(at[0], false);
        }
    }

    protected void rowClicked(int section, int row) {
        LuaTable index = new LuaTable();
        index.add((double) section);
        index.add((double) row);
        // super.setTable skips this class's override, so the selection is stored without reaching
        // updateViewProperty.
        super.setTable("selectedRowIndex", index);
        sendEvent(EVENT_ROW_CLICK, (double) section, (double) row);
    }

    void longPressed(int section, int row) {
        // A long press on a pinned header arrives with row -1.
        sendEvent(EVENT_LONG_PRESS, (double) section, (double) row);
    }

    /**
     * The rows below a strip that shows the header of the section at the top of the rows (the
     * adapter's container, a ScrollableContainer).
     */
    protected View withHeaderStrip(Context context, View rows) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        ScrollableContainer strip = new ScrollableContainer(context);
        // adapter must already be set, because the strip becomes its container.
        adapter.container = strip;
        column.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the rows take whatever height the strip leaves.
        column.addView(rows, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return column;
    }

    /**
     * Pins the header of the section now at the top of the rows in the strip, in place of the
     * last one; a section without a header (or without sectionHeaderTemplate) pins none.
     */
    protected void showSectionHeader(int section) {
        // The same section again does nothing, so scrolling within a section does not rebuild its
        // header.
        if (section == pinnedSection) {
            return;
        }
        pinnedSection = section;
        if (pinnedHeader != null) {
            // Removal is posted to the UI thread ahead of any addition below, and pinnedHeader is
            // cleared at once so no later call removes it again.
            KonyMain.postToUi(new SegmentRemoveViewRunnable(this, pinnedHeader));
            pinnedHeader = null;
        }
        Object template = getTable("sectionHeaderTemplate");
        // No header is pinned for -1, an out-of-range section, a nil header or a missing template.
        // pinnedSection still records the section, so nothing is rebuilt until it changes.
        if (section < 0 || section >= sections.size() || sections.get(section).getHeader() == LuaNil.nil || !(template instanceof LuaWidget)) {
            return;
        }
        // The header copy uses row -1, so its widgets' context has no rowIndex.
        LuaWidget header = rowWidget((LuaWidget) template, sections.get(section).getHeader(), new int[] {section, -1});
        pinnedHeader = header.getWidget();
        KonyMain.postToUi(new SegmentAddViewRunnable(this, pinnedHeader, header));
    }
}
