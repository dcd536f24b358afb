package com.solvavo.api.util;

import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Value conversions and small device and IO helpers.
 */
public final class CommonUtil
{
	private CommonUtil()
	{
	}

	/** The text as a number (type 1: a Double), or null when it is not one. */
	public static Object parseNumber(String value, int type)
	{
		if (value == null || type != 1) {
			return null;
		}
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static double getDeviceDiagonalInches()
	{
		DisplayMetrics metrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	public static void closeQuietly(Closeable closeable)
	{
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The entries as a table; nested Hashtables become nested tables. */
	public static LuaTable toLuaTable(Hashtable<String, Object> values)
	{
		LuaTable table = new LuaTable();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			table.setTable(entry.getKey(), value instanceof Hashtable ? toLuaTable((Hashtable<String, Object>) value) : value);
		}
		return table;
	}
}
