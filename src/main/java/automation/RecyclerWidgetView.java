/*
 * A RecyclerView that sets up its own vertical LinearLayoutManager, so it lists rows once an
 * adapter such as SegmentAdapter is set.
 */
package automation;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a segment's rows: a RecyclerView laid out by a vertical LinearLayoutManager.
 */
public class RecyclerWidgetView extends RecyclerView {
	public RecyclerWidgetView(Context context) {
		super(context);
		setLayoutManager(new LinearLayoutManager(context));
	}
}
