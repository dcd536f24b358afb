/*
 * Flattens the segment's sections into one item list: the rows of section 0, then section 1, and
 * so on. locate and toAdapterPosition convert between the two forms. Binding asks the segment for
 * a row's view, puts it in the holder's FrameLayout and sends click and long press back to the
 * segment, then lets a subclass bind the data in bindRow. update compares old and new sections to
 * report changes before rebinding every item. A scroll listener tells the segment which section is
 * at the top so it can pin that section's header.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import automation.SegmentData;

import java.util.Set;
import java.util.Vector;

/**
 * The rows of a segment's list, one item for each row of each section in order. A row's view
 * goes into the item's FrameLayout; a click on it is the segment's row click, a long press its
 * long press. The container is the strip above the rows that holds the pinned section header
 * (attachedViews). Data changes are told, section by section, to the data listener.
 */
public abstract class SegmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface SegmentDataListener {
        void onDataChanged(String sectionId, boolean isRemove);
    }

    protected final SegmentWidget segment;
    /** The views in the container. */
    public Set<View> attachedViews;
    public View.OnLongClickListener longClickListener;
    ViewGroup container;
    private SegmentDataListener dataListener;

    protected SegmentAdapter(SegmentWidget segment) {
        this.segment = segment;
        // A long press on the pinned header reports its section with row -1. On a list item, the
        // adapter position is mapped to section and row. Any other view returns false, so the
        // press is not handled.
        longClickListener = view -> {
            int[] at = view == segment.pinnedHeader ? new int[] {segment.pinnedSection, -1}
                    : view.getParent() instanceof RecyclerView ? locate(((RecyclerView) view.getParent()).getChildAdapterPosition(view)) : null;
            if (at == null) {
                return false;
            }
            segment.longPressed(at[0], at[1]);
            return true;
        };
    }

    public void setDataListener(SegmentDataListener listener) {
        dataListener = listener;
    }

    /** The strip above the rows (a ScrollableContainer). */
    public ViewGroup getContainer() {
        return container;
    }

    /** Tells the data listener that a section changed or went. */
    void notifyDataChanged(int section, boolean isRemove) {
        if (dataListener != null) {
            dataListener.onDataChanged(String.valueOf(section), isRemove);
        }
    }

    /** Shows the current data, telling each section that differs from old. */
    void update(Vector<SegmentData.Section> old) {
        Vector<SegmentData.Section> now = segment.getSegmentData();
        // Loops to the longer of the two lists: sections past the new end are reported removed,
        // new or differing ones changed, equal ones not at all. Example: old 3 sections, now 2
        // with section 1 differing, gives (1, false) then (2, true).
        for (int s = 0; s < Math.max(old.size(), now.size()); s++) {
            if (s >= now.size()) {
                notifyDataChanged(s, true);
            } else if (s >= old.size() || !old.get(s).sameAs(now.get(s))) {
                notifyDataChanged(s, false);
            }
        }
        // The whole list is rebound, whichever sections changed.
        notifyDataSetChanged();
    }

    /** The item of row in section, or -1 when there is no such row. */
    public int toAdapterPosition(int section, int row) {
        Vector<SegmentData.Section> sections = segment.getSegmentData();
        // A section or row out of range gives -1 instead of throwing.
        if (section < 0 || section >= sections.size() || row < 0 || row >= sections.get(section).getRows().size()) {
            return -1;
        }
        // Adds the row counts of earlier sections. Example: with 3 and 2 rows, section 1 row 1 is
        // 1 + 3 = 4.
        int position = row;
        for (int s = 0; s < section; s++) {
            position += sections.get(s).getRows().size();
        }
        return position;
    }

    /** The item of the last row, where scrolling to the end of the list goes. */
    public int getRowIndex() {
        // -1 for an empty list.
        return getItemCount() - 1;
    }

    /** The section and row of an item, or null. */
    protected int[] locate(int position) {
        // RecyclerView reports no position as -1.
        if (position < 0) {
            return null;
        }
        Vector<SegmentData.Section> sections = segment.getSegmentData();
        // Subtracts each section's row count until position falls inside one. With 3 and 2 rows,
        // position 4 becomes 4 - 3 = 1, so {1, 1}; a position past the end gives null.
        for (int s = 0; s < sections.size(); s++) {
            int rows = sections.get(s).getRows().size();
            if (position < rows) {
                return new int[] {s, position};
            }
            position -= rows;
        }
        return null;
    }

    /** The list pins the header of the section at its top as it scrolls. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                // Requires a LinearLayoutManager. With no visible item, -1 makes locate return
                // null, so -1 is passed and no header is pinned.
                int[] at = locate(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
                segment.showSectionHeader(at != null ? at[0] : -1);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SegmentData.Section section : segment.getSegmentData()) {
            count += section.getRows().size();
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int[] at = locate(position);
        FrameLayout frame = (FrameLayout) holder.itemView;
        // Frames are reused, so the previous row view is removed first.
        frame.removeAllViews();
        View row = segment.rowView(frame.getContext(), at[0], at[1]);
        // addView fails on a child that already has a parent, so the row view is detached first.
        if (row.getParent() instanceof ViewGroup) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
        frame.addView(row);
        // at is captured per bind, so the click reports the row this frame was last bound to.
        frame.setOnClickListener(view -> segment.rowClicked(at[0], at[1]));
        frame.setOnLongClickListener(longClickListener);
        // Runs after the row view is attached, with the raw row data of that position.
        bindRow(holder, segment.getSegmentData().get(at[0]).getRows().get(at[1]));
    }

    /** Hands the holder its row's data. */
    protected abstract void bindRow(RecyclerView.ViewHolder holder, Object rowItem);
}
