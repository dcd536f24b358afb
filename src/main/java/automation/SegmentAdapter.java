/*
 * Extends the API's segment adapter so that each item is a full-width, wrap-height frame held by a
 * SegmentViewHolder. It also records on the holder the row item the base adapter binds, where
 * RowItemScrollListener reads it.
 */
package automation;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.SegmentWidget;

/**
 * The adapter of a segment's list; each item is held by a SegmentViewHolder that keeps its row.
 */
public class SegmentAdapter extends com.solvavo.api.ui.SegmentAdapter {
	public static class SegmentViewHolder extends RecyclerView.ViewHolder {
		/** The data of the row shown. */
		public Object rowItem;

		SegmentViewHolder(FrameLayout frame) {
			super(frame);
		}
	}

	public SegmentAdapter(SegmentWidget segment) {
		super(segment);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout frame = new FrameLayout(parent.getContext());
		// RecyclerView children need RecyclerView.LayoutParams; the frame fills the list's width
		// and takes its content's height.
		frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new SegmentViewHolder(frame);
	}

	@Override
	protected void bindRow(RecyclerView.ViewHolder holder, Object rowItem) {
		((SegmentViewHolder) holder).rowItem = rowItem;
	}
}
