/*
 * Converts script values to Booleans, Doubles and strings, checks text against a format, and reads
 * screen figures from the display metrics of KonyMain's app context. The converters treat null and
 * nil alike and give null when a value does not convert. The display helpers read the metrics on
 * every call, so the app context must already exist.
 */
package com.solvavo.api.util;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Value conversions and small device and IO helpers.
 */
public final class CommonUtil
{
	/** A point's coordinate: pixels ("px"), density-independent pixels ("dp") or percent. */
	public static final Pattern COORDINATE_FORMAT = Pattern.compile("\\d+(\\.\\d+)?(px|dp|%)");

	/** Text formats. */
	public static final class Formats
	{
		/** A screen resolution: width x height in pixels. */
		public static final String RESOLUTION = "%dx%d";

		private Formats()
		{
		}
	}

	private CommonUtil()
	{
	}

	/**
	 * A script value as type 0 (Boolean), 1 (a number, as Double) or 2 (String); null when it is
	 * nil or cannot be converted.
	 */
	public static Object convertValue(Object value, int type)
	{
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		switch (type) {
			case 0:
				if (value instanceof Boolean) {
					return value;
				}
				// Only the exact lowercase words convert, so "TRUE" or "yes" gives null.
				if (value instanceof String && (value.equals("true") || value.equals("false"))) {
					return Boolean.valueOf((String) value);
				}
				return null;
			case 1:
				if (value instanceof Number) {
					return ((Number) value).doubleValue();
				}
				// Text goes through parseNumber, which trims it first, so " 4.5 " gives 4.5 and
				// "abc" gives null.
				return value instanceof String ? parseNumber((String) value, 1) : null;
			case 2:
				if (value instanceof String) {
					return value;
				}
				if (value instanceof Number) {
					double number = ((Number) value).doubleValue();
					// 3.0 gives "3" and 2.5 gives "2.5"; the infinities keep String.valueOf's
					// form.
					return number == Math.rint(number) && !Double.isInfinite(number)
							? String.valueOf((long) number) : String.valueOf(number);
				}
				return value instanceof Boolean ? value.toString() : null;
			default:
				return null;
		}
	}

	/** As convertValue, with the default (converted alike) when the value does not convert. */
	public static Object convertValue(Object value, int type, Object defaultValue)
	{
		Object converted = convertValue(value, type);
		// When the default does not convert either, the result is null.
		return converted != null ? converted : convertValue(defaultValue, type);
	}

	/** Pixels as density-independent pixels. */
	public static int pxToDp(int px)
	{
		// The int is divided as a float before rounding: 300 px at density 2.625 is 114.29, so
		// 114.
		return Math.round(px / KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	/** Whether the text is in the format (a dimension or a point's coordinate). */
	public static boolean matchesFormat(String value, Pattern format)
	{
		return value != null && format.matcher(value).matches();
	}

	/** The screen size written in the format (Formats.RESOLUTION: "1080x1920"). */
	public static String formatSize(Point size, String format)
	{
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, format, size.x, size.y);
	}

	/** The screen's size in pixels. */
	public static Point getScreenSize()
	{
		DisplayMetrics metrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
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

	/**
	 * Each side in inches is its pixels over that axis's dpi, and the diagonal is their
	 * hypotenuse: 1080 by 1920 pixels at 420 dpi gives 2.571 and 4.571 inches, about 5.25.
	 */
	public static double getDeviceDiagonalInches()
	{
		DisplayMetrics metrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	/**
	 * Null is allowed, and an IOException from close is swallowed; a runtime exception still
	 * propagates.
	 */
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
			// Every key goes to the hash part. Nested Hashtables are copied at any depth, and
			// other values are stored as they are.
			table.setTable(entry.getKey(), value instanceof Hashtable ? toLuaTable((Hashtable<String, Object>) value) : value);
		}
		return table;
	}
}
