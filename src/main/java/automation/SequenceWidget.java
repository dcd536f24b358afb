package automation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.hi;
import com.solvavo.api.ui.t;
import com.solvavo.vm.LuaTable;

/**
 * The flex container (and, without a layoutType, the box). Its view by layoutType: free form a
 * FrameLayout, flow vertical or horizontal a LinearLayout. With enableScrolling a free-form
 * container is a ScrollableContainer; a flow one scrolls in a t, boxed in a ContainerViewWrapper
 * when its parent has no layoutType. A drag in that t sends onScrolling.
 */
public class SequenceWidget extends hi
{
	public static final String EVENT_ON_SCROLLING = "onScrolling";

	private transient ViewGroup container;

	public SequenceWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties)
	{
		super(properties, layoutProperties, platformProperties);
	}

	private int layoutType()
	{
		Object value = getTable("layoutType");
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private boolean isScrolling()
	{
		return getTable("enableScrolling") == Boolean.TRUE;
	}

	@Override
	public String getType()
	{
		return layoutType() == 0 ? "Box" : isScrolling() ? "FlexScrollContainer" : "FlexContainer";
	}

	@Override
	protected View createView(Context context)
	{
		int layout = layoutType();
		if (isScrolling() && layout == LAYOUT_FREE_FORM) {
			container = new ScrollableContainer(context);
			return container;
		}
		if (layout == LAYOUT_FREE_FORM) {
			container = new FrameLayout(context);
		} else {
			LinearLayout flow = new LinearLayout(context);
			boolean horizontal = layout == LAYOUT_FLOW_HORIZONTAL || layout == 0 && "horizontal".equals(getTable("orientation"));
			flow.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			container = flow;
		}
		if (!isScrolling()) {
			return container;
		}
		final t scroll = new t(context);
		boolean horizontal = container instanceof LinearLayout && ((LinearLayout) container).getOrientation() == LinearLayout.HORIZONTAL;
		scroll.addView(container, new FrameLayout.LayoutParams(horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
				horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.setOnScrollChangeListener((view, x, y, oldX, oldY) -> {
			if (scroll.yL) {
				sendEvent(EVENT_ON_SCROLLING);
			}
		});
		return getParent() == null || isParentTypeFlex() ? scroll : new ContainerViewWrapper(context, scroll);
	}

	@Override
	protected ViewGroup getChildContainer()
	{
		getWidget();
		return container;
	}

	/** Scrolls the child into view (smoothly when asked, in a ScrollableContainer) and shows it. */
	public void showChild(Object child, Boolean smooth)
	{
		LuaWidget widget = (LuaWidget) child;
		widget.setVisibility(true);
		View view = widget.getWidget();
		View own = getWidget();
		if (own instanceof ScrollableContainer) {
			((ScrollableContainer) own).scrollToChild(view, Boolean.TRUE.equals(smooth));
		} else if (own instanceof ContainerViewWrapper) {
			((t) ((ContainerViewWrapper) own).getInnerView()).scrollToChild(view);
		} else if (own instanceof t) {
			((t) own).scrollToChild(view);
		}
	}

	/** True for the root container of a component (its isComponent property). */
	public boolean isComponentRoot()
	{
		return getTable("isComponent") == Boolean.TRUE;
	}

	/** True for the root of a segment row made from a template. */
	public boolean isTemplateRoot()
	{
		return isSegUIWidget && getParent() == null;
	}
}
