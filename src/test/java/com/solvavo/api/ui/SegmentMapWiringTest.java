package com.solvavo.api.ui;

import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import automation.RecyclerWidgetView;
import automation.SequenceWidget;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SegmentMapWiringTest
{
	/** The script callbacks run, with the thread each ran on as its last argument. */
	private final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
	private final Function callback = new Function(null, null)
	{
		@Override
		public Object[] execute(Object[] args)
		{
			Object[] call = java.util.Arrays.copyOf(args, args.length + 1);
			call[args.length] = Thread.currentThread();
			calls.add(call);
			return null;
		}
	};

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** Sections of rows {text = "s.r"}, each with a header; the row at changed reads "changed". */
	private static LuaTable data(int sections, int rows, int changedSection, int changedRow)
	{
		LuaTable data = new LuaTable();
		for (int s = 0; s < sections; s++) {
			LuaTable list = new LuaTable();
			for (int r = 0; r < rows; r++) {
				list.add(table("text", s == changedSection && r == changedRow ? "changed" : s + "." + r));
			}
			LuaTable section = new LuaTable();
			section.add(table("title", "section " + s));
			section.add(list);
			data.add(section);
		}
		return data;
	}

	private void start() throws Exception
	{
		TestApp.start("BUILD=debug");
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
	}

	@Test
	public void segmentPinsHeadersAndSendsDataChangesToItsTarget() throws Exception
	{
		start();
		automation.SegmentWidget segment = new automation.SegmentWidget(table("id", "segment", "data", data(3, 30, -1, -1),
				"onDataChanged", callback, "sectionHeaderTemplate", new SequenceWidget(table("id", "header", "layoutType", 1.0, "height", "30dp"), null, null)),
				null, null);
		KonyMain.getActivityContext().setContentView(segment.getWidget(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RecyclerWidgetView list = (RecyclerWidgetView) segment.getViewForAutomation();
		SegmentWidget rows = segment;
		assertEquals(90, list.getAdapter().getItemCount());
		assertEquals(65, segment.getRowMapper().toAdapterPosition(2, 5));
		assertEquals(-1, segment.getRowMapper().toAdapterPosition(3, 0));

		// The header of the section at the top sits in the strip above the rows.
		assertTrue(TestApp.idleUntil(() -> segment.adapter.getContainer().getChildCount() == 1 && rows.pinnedSection == 0));
		list.scrollToPosition(89);
		assertTrue(TestApp.idleUntil(() -> rows.pinnedSection == 2 && segment.adapter.getContainer().getChildCount() == 1));
		assertEquals(1, segment.adapter.attachedViews.size());

		segment.setTable("data", data(2, 30, 1, 7));
		assertTrue(TestApp.idleUntil(() -> calls.size() == 2));
		assertEquals(60, list.getAdapter().getItemCount());
		Thread vm = calls.get(0)[3] instanceof Thread ? (Thread) calls.get(0)[3] : null;
		assertTrue(vm != Thread.currentThread());
		assertSame(segment, calls.get(0)[0]);
		assertEquals("1", calls.get(0)[1]);
		assertEquals(Boolean.FALSE, calls.get(0)[2]);
		assertEquals("2", calls.get(1)[1]);
		assertEquals(Boolean.TRUE, calls.get(1)[2]);
		assertSame(vm, calls.get(1)[3]);
	}

	@Test
	public void mapBecomesReadyAndSendsPinSelection() throws Exception
	{
		start();
		LuaTable pins = new LuaTable();
		pins.add(table("lat", 10.0, "lon", 20.0, "name", "A"));
		pins.add(table("lat", "11.5", "lon", "21.5", "name", "B"));
		MapWidget map = new MapWidget(table("id", "map", "locationData", pins, "center", table("lat", 11.5, "lon", 21.5), "zoomLevel", 6.0,
				"onPinClick", callback), null, null);
		KonyMain.getActivityContext().setContentView(map.getWidget(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		MapWidgetView view = (MapWidgetView) map.getViewForAutomation();
		assertTrue(TestApp.idleUntil(() -> view.Jk && view.getGoogleMap().getCameraPosition().zoom == 6.0f));
		assertEquals(21.5, view.getGoogleMap().getCameraPosition().target.longitude, 1e-9);
		assertTrue(map.getTable(MapWidget.ATTR_READY) instanceof LuaTable);

		view.selectPin(1);
		assertTrue(((Marker) view.getPins().get(1).getMarker()).isInfoWindowShown());
		assertTrue(TestApp.idleUntil(() -> calls.size() == 1));
		assertSame(map, calls.get(0)[0]);
		assertEquals("B", ((LuaTable) calls.get(0)[1]).getTable("name"));
		assertEquals(11.5, (Double) ((LuaTable) calls.get(0)[1]).getTable("lat"), 1e-6);
	}
}
