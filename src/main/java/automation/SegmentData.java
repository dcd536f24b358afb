/*
 * Parses a segment's data table into Sections and compares sections by content. parse decides the
 * shape of the whole list at once: the list is sectioned only if every item is a header-and-rows
 * pair; otherwise it becomes one section of rows with a nil header. sameAs and same compare nested
 * tables recursively, so two tables built separately with equal content count as the same.
 */
package automation;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The rows of a segment in sections. A segment's data is either a list of rows (one section
 * without a header) or a list of sections, each a list of its header and its list of rows.
 */
public final class SegmentData {
	private SegmentData() {
	}

	public static final class Section {
		final Object header;
		final Vector<LuaTable> rows;

		Section(Object header, Vector<LuaTable> rows) {
			this.header = header;
			this.rows = rows;
		}

		public Object getHeader() {
			return header;
		}

		public Vector<LuaTable> getRows() {
			return rows;
		}

		/** The same header and rows, by content. */
		public boolean sameAs(Section other) {
			if (!same(header, other.header) || rows.size() != other.rows.size()) {
				return false;
			}
			for (int i = 0; i < rows.size(); i++) {
				if (!same(rows.get(i), other.rows.get(i))) {
					return false;
				}
			}
			return true;
		}
	}

	/** The sections of a segment's data; none for anything but a list. */
	public static Vector<Section> parse(Object data) {
		Vector<Section> sections = new Vector<Section>();
		if (!(data instanceof LuaTable)) {
			return sections;
		}
		Vector<Object> items = ((LuaTable) data).list;
		// An empty list is never sectioned, so it gives one section with no rows.
		boolean sectioned = !items.isEmpty();
		for (Object item : items) {
			// A single item of another shape makes the whole list plain rows; two pairs and one
			// row table give three plain rows, the pairs included.
			sectioned &= item instanceof LuaTable && ((LuaTable) item).map.isEmpty() && ((LuaTable) item).list.size() == 2
					&& ((LuaTable) item).list.get(1) instanceof LuaTable;
		}
		if (!sectioned) {
			sections.add(new Section(LuaNil.nil, rows(items)));
			return sections;
		}
		for (Object item : items) {
			Vector<Object> pair = ((LuaTable) item).list;
			sections.add(new Section(pair.get(0), rows(((LuaTable) pair.get(1)).list)));
		}
		return sections;
	}

	private static Vector<LuaTable> rows(Vector<Object> items) {
		Vector<LuaTable> rows = new Vector<LuaTable>();
		for (Object item : items) {
			// Items that are not tables are skipped, so row indexes count only tables.
			if (item instanceof LuaTable) {
				rows.add((LuaTable) item);
			}
		}
		return rows;
	}

	private static boolean same(Object a, Object b) {
		if (!(a instanceof LuaTable) || !(b instanceof LuaTable)) {
			// Values that are not tables compare by equals, and so does a table compared with a
			// value that is not a table.
			return a == b || a != null && a.equals(b);
		}
		LuaTable x = (LuaTable) a;
		LuaTable y = (LuaTable) b;
		// The keys must match exactly; then the values are compared recursively, the list part by
		// position and the map part by key.
		if (x.list.size() != y.list.size() || !x.map.keySet().equals(y.map.keySet())) {
			return false;
		}
		for (int i = 0; i < x.list.size(); i++) {
			if (!same(x.list.get(i), y.list.get(i))) {
				return false;
			}
		}
		for (Object key : x.map.keySet()) {
			if (!same(x.map.get(key), y.map.get(key))) {
				return false;
			}
		}
		return true;
	}
}
