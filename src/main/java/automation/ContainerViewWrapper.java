/*
 * Holds exactly one child, the inner view, stretched to fill the box. The box can then take the
 * parent's layout params while the inner view keeps its own scrolling, and getInnerView gives that
 * view back.
 */
package automation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The box a scrolling container's scroll view sits in when its parent lays out without a
 * layoutType: the box takes the parent's layout, the inner view scrolls.
 */
public class ContainerViewWrapper extends FrameLayout {
	private final View innerView;

	public ContainerViewWrapper(Context context, View innerView) {
		super(context);
		this.innerView = innerView;
		addView(innerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getInnerView() {
		return innerView;
	}
}
