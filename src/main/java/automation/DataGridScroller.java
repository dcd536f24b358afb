/*
 * Taps a DataGrid cell, given by row and column, by injecting a tap through TouchInjector at the
 * cell view's position relative to the grid view. It runs while holding AutomationActions.LOCK and
 * notifies it whether or not a tap happened. The wrong widget type notifies and throws a LuaError.
 */
package automation;

import android.view.View;

import com.solvavo.api.ui.DataGridView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

final class DataGridScroller implements Runnable {

	private LuaWidget widget;
	private int row;
	private int column;

	DataGridScroller(LuaWidget widget, int row, int column) {
		this.widget = widget;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void run() {
		synchronized (AutomationActions.LOCK) {
			View grid = this.widget.getWidget();
			if(widget != null && widget.getType().intern() == "DataGrid") {
				ArrayList<DataGridView.Row> datagridRow = ((DataGridView) widget.getViewForAutomation()).getRows();
				// A row or column at or past its count taps nothing, but the lock is still notified.
				if (datagridRow.size() > row && datagridRow.get(row).getRowModel().getColumns().size() > column) {
					DataGridView.Row rowComponent = datagridRow.get(row);
					DataGridView.Column targetCell = rowComponent.getRowModel().getColumns().get(column);
					String cellKey = targetCell.getColumnId();
					// The cell view is looked up in the row's cell views by the column's id.
					View dataView = rowComponent.getCellViews().get(cellKey);
					int data[] = new int[2]; 
					int dataGrid[] = new int[2];
					// Both positions are screen coordinates, so their difference is the cell's
					// offset inside the grid: a cell at (300, 500) in a grid at (100, 200) is
					// tapped at (200, 300).
					dataView.getLocationOnScreen(data);
					grid.getLocationOnScreen(dataGrid);
					TouchInjector.tapView(grid, data[0] - dataGrid[0], data[1] - dataGrid[1]);
				}
				AutomationActions.LOCK.notify();
			} else {
				AutomationActions.LOCK.notify();
				throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
			}
		}
	}
}
