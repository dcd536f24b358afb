/*
 * Builds a container's view from its layoutType and enableScrolling properties. It keeps the
 * ViewGroup that children go into in container and any TwoWayScrollView in scrollView. createView
 * chooses among a scrolling free-form container, a plain FrameLayout or LinearLayout, and that
 * plain group inside a scroll view, which may sit under a pull-to-refresh layout and a wrapper.
 * All events are sent by name through sendEvent. RefreshEvents answers the refresh layout's
 * questions from the widget's own properties at the time they are asked. showChild and
 * getChildContainer read the fields that createView sets.
 */
package automation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.TwoWayScrollView;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The flex container (and, without a layoutType, the box). Its view by layoutType: free form a
 * FrameLayout, flow vertical or horizontal a LinearLayout. With enableScrolling a free-form
 * container is a ScrollableContainer; a flow one scrolls in a TwoWayScrollView, boxed in a ContainerViewWrapper
 * when its parent has no layoutType. A drag in that TwoWayScrollView, or a scroll of the ScrollableContainer,
 * sends onScrolling. With onPull or onPush that
 * TwoWayScrollView sits in a PullRefreshLayout: pulled past its start, or pushed past its end, and let go, it
 * sends onPull or onPush (reaching either end on the way, onReachingBeginning or onReachingEnd).
 */
public class SequenceWidget extends ContainerWidget {
	public static final String EVENT_ON_SCROLLING = "onScrolling";
	public static final String EVENT_ON_PULL = "onPull";
	public static final String EVENT_ON_PUSH = "onPush";
	public static final String EVENT_ON_REACHING_BEGINNING = "onReachingBeginning";
	public static final String EVENT_ON_REACHING_END = "onReachingEnd";

	private transient ViewGroup container;
	private transient TwoWayScrollView scrollView;

	public SequenceWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
		super(properties, layoutProperties, platformProperties);
	}

	private int layoutType() {
		Object value = getTable("layoutType");
		// Any value that is not a Number gives 0, the box.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private boolean isScrolling() {
		return getTable("enableScrolling") == Boolean.TRUE;
	}

	@Override
	public String getType() {
		// layoutType 0 is "Box" whatever enableScrolling says; 1 with scrolling is
		// "FlexScrollContainer".
		return layoutType() == 0 ? "Box" : isScrolling() ? "FlexScrollContainer" : "FlexContainer";
	}

	@Override
	protected View createView(Context context) {
		int layout = layoutType();
		// This path returns early, so a scrolling free-form container gets no TwoWayScrollView, no
		// refresh layout and no wrapper, and scrollView stays null.
		if (isScrolling() && layout == LAYOUT_FREE_FORM) {
			container = new ScrollableContainer(context);
			container.setOnScrollChangeListener((view, x, y, oldX, oldY) -> sendEvent(EVENT_ON_SCROLLING));
			return container;
		}
		if (layout == LAYOUT_FREE_FORM) {
			container = new FrameLayout(context);
		} else {
			LinearLayout flow = new LinearLayout(context);
			// && binds tighter than ||: a flow-horizontal layout is horizontal, and a box (0) is
			// horizontal only when its orientation property is "horizontal".
			boolean horizontal = layout == LAYOUT_FLOW_HORIZONTAL || layout == 0 && "horizontal".equals(getTable("orientation"));
			flow.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			container = flow;
		}
		if (!isScrolling()) {
			return container;
		}
		final TwoWayScrollView scroll = new TwoWayScrollView(context);
		scrollView = scroll;
		// Worked out again from the built group, so a FrameLayout counts as vertical.
		boolean horizontal = container instanceof LinearLayout && ((LinearLayout) container).getOrientation() == LinearLayout.HORIZONTAL;
		// The content wraps along the scroll axis and fills the other one: a horizontal row is
		// WRAP_CONTENT wide and MATCH_PARENT tall.
		scroll.addView(container, new FrameLayout.LayoutParams(horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
				horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.setOnScrollChangeListener((view, x, y, oldX, oldY) -> {
			// onScrolling is sent only while scroll.userScroll is set, not for every change of
			// scroll position.
			if (scroll.userScroll) {
				sendEvent(EVENT_ON_SCROLLING);
			}
		});
		View outer = scroll;
		// The refresh layout is added only when onPull or onPush is a Function at the time the
		// view is built.
		if (getTable(EVENT_ON_PULL) instanceof Function || getTable(EVENT_ON_PUSH) instanceof Function) {
			PullRefreshLayout refresh = new PullRefreshLayout(context, true, true, null);
			refresh.forceVertical(horizontal ? 1 : 0);
			refresh.setContent(scroll);
			refresh.setListener(new RefreshEvents());
			outer = refresh;
		}
		// The wrapper is used only when there is a parent and that parent is not of a flex type.
		return parentWidget == null || isParentTypeFlex() ? outer : new ContainerViewWrapper(context, outer);
	}

	@Override
	protected ViewGroup getChildContainer() {
		// Called for the widget's view first, then hands back container, the group children are
		// added to, not the outer scroll or refresh view.
		getWidget();
		return container;
	}

	/** Scrolls the child into view (smoothly when asked, in a ScrollableContainer) and shows it. */
	public void showChild(Object child, Boolean smooth) {
		LuaWidget widget = (LuaWidget) child;
		widget.setVisibility(true);
		View view = widget.getWidget();
		View own = getWidget();
		// The container is scrolled when it is a ScrollableContainer or a flow container with a
		// scroll view; otherwise the child is only made visible.
		if (own instanceof ScrollableContainer) {
			((ScrollableContainer) own).scrollToChild(view, Boolean.TRUE.equals(smooth));
		} else if (scrollView != null) {
			scrollView.scrollToChild(view);
		}
	}

	/** True for the root container of a component (its isComponent property). */
	public boolean isComponentRoot() {
		return getTable("isComponent") == Boolean.TRUE;
	}

	/** True for the root of a segment row made from a template. */
	public boolean isTemplateRoot() {
		// A template root is a segment-row widget with no parent widget.
		return isSegUIWidget && parentWidget == null;
	}

	/** The refresh events its PullRefreshLayout sends, each with the container as key0. */
	private final class RefreshEvents implements RefreshListener {
		@Override
		public boolean hasReachedTopListener() {
			return getTable(EVENT_ON_REACHING_BEGINNING) instanceof Function;
		}

		@Override
		public void onReachedTop() {
			sendEvent(EVENT_ON_REACHING_BEGINNING);
		}

		@Override
		public boolean hasReachedBottomListener() {
			return getTable(EVENT_ON_REACHING_END) instanceof Function;
		}

		@Override
		public void onReachedBottom() {
			sendEvent(EVENT_ON_REACHING_END);
		}

		@Override
		public boolean hasPullListener() {
			return getTable(EVENT_ON_PULL) instanceof Function;
		}

		@Override
		public void onPull() {
			sendEvent(EVENT_ON_PULL);
		}

		@Override
		public boolean hasPushListener() {
			return getTable(EVENT_ON_PUSH) instanceof Function;
		}

		@Override
		public void onPush() {
			sendEvent(EVENT_ON_PUSH);
		}
	}
}
