/*
 * Switches a tab container to the tab with the given id, choosing the method by the widget's view.
 * A tabbed host with a tab strip, or a pane with header items, gets an injected tap at offset (0,
 * 0) on the matching header. A LinearLayout holding a ViewPager pages to the matching child with
 * smooth scrolling. It runs while holding AutomationActions.LOCK and notifies it at the end; any
 * other view notifies and throws a LuaError, and an id matching no tab changes nothing.
 */
package automation;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TabHeaderScrollView;
import com.solvavo.api.ui.TabHeaderView;
import com.solvavo.api.ui.TabHostView;
import com.solvavo.api.ui.TabPaneView;
import com.solvavo.api.ui.TabbedView;
import com.solvavo.vm.LuaError;

final class TabScroller implements Runnable{
	
	private LuaWidget widget;
	private String tabId;
	
	TabScroller(LuaWidget widget, String tabId){
		this.widget = widget;
		this.tabId = tabId;
	}
	
	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			View tab = widget.getWidget();
			if(tab instanceof TabbedView && ((TabbedView)tab).getTabViewType().intern()=="KonyTabWidget"){
				TabHostView tabWidget = (TabHostView)tab;
				for(int count=0;count<tabWidget.getTabs().size();count++){
					if(tabWidget.getTabs().get(count).getTabId().equals(tabId)){
						TouchInjector.tapView(((TabHostView) widget.getWidget()).getTabHost().getTabWidget().getChildAt(count), 0, 0);
						break;
					}
				}
			}else if(tab instanceof TabPaneView){
				TabHeaderView tabContainer = (TabHeaderView) ((TabHeaderScrollView) ((TabPaneView) tab).getChildAt(0)).getChildAt(0);
				for(int count=0;count<tabContainer.getTabItems().size();count++){
					if(tabContainer.getTabItems().get(count).tabId.equals(tabId)){
						TouchInjector.tapView(tabContainer.getTabItems().get(count).getHeader().getHeaderView(), 0, 0);
						break;
					}
				}
			}else if(tab instanceof LinearLayout){
				// The pager's child views are searched by the tag on each pane's first child.
				// setCurrentItem is skipped when the matching tab is already the current one.
				ViewPager viewPager = (ViewPager)((LinearLayout) tab).getChildAt(0);
				int curTab = viewPager.getCurrentItem();
				for(int count=0;count<viewPager.getChildCount();count++){
					if(((TabPaneView)viewPager.getChildAt(count)).getChildAt(0).getTag().equals(tabId)){
						if(curTab!=count)viewPager.setCurrentItem(count, true);
						break;
					}
				}
			}else{
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
			AutomationActions.LOCK.notify();
		}
	}

}
