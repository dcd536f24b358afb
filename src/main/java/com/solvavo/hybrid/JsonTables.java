/*
 * Converts between org.json values and LuaTables in both directions by recursion. toTable and
 * toScript walk JSON into tables, and toJson walks tables back for toJsonText to render. Any
 * failure on the way out gives null, not an exception.
 */
package com.solvavo.hybrid;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * JSON and script tables, each into the other: objects are tables by key, arrays are list tables,
 * numbers are Doubles and null is nil.
 */
public final class JsonTables
{
	private JsonTables()
	{
	}

	/** The JSON object as a script table (the callers pass mode 1, the table form). */
	public static Object toTable(JSONObject json, int mode)
	{
		LuaTable table = new LuaTable();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// setTable drops nil, so a member whose value is JSON null is left out of the table.
			table.setTable(key, toScript(json.opt(key)));
		}
		return table;
	}

	private static Object toScript(Object value)
	{
		if (value instanceof JSONObject) {
			return toTable((JSONObject) value, 1);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			LuaTable list = new LuaTable();
			for (int i = 0; i < array.length(); i++) {
				// add keeps nil as an element, so [1, null] becomes the list 1.0, nil, and both
				// positions stay.
				list.add(toScript(array.opt(i)));
			}
			return list;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return value == null || value == JSONObject.NULL ? LuaNil.nil : value;
	}

	/**
	 * The table as JSON text (the callers pass mode 0, compact), or null when it holds a value JSON
	 * cannot (a function or widget).
	 */
	public static String toJsonText(LuaTable table, int mode)
	{
		// A JSONException from the library also ends in null.
		try {
			Object json = toJson(table);
			return json == null ? null : json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** A list table becomes an array, any other table an object; null for a value JSON cannot hold. */
	private static Object toJson(Object value) throws JSONException
	{
		if (value == LuaNil.nil) {
			return JSONObject.NULL;
		}
		if (value instanceof String || value instanceof Boolean || value instanceof Number) {
			return value;
		}
		// Because of the exact-class test, LuaTable subclasses count as values JSON cannot hold,
		// as do null and functions.
		if (value == null || value.getClass() != LuaTable.class) {
			return null;
		}
		LuaTable table = (LuaTable) value;
		// Only a table with an empty hash part and a non-empty array part becomes an array; an
		// empty table becomes {}.
		if (table.map.isEmpty() && !table.list.isEmpty()) {
			JSONArray array = new JSONArray();
			for (Object item : table.list) {
				Object json = toJson(item);
				if (json == null) {
					// One value that cannot convert, at any depth, makes the whole result null.
					return null;
				}
				array.put(json);
			}
			return array;
		}
		JSONObject object = new JSONObject();
		for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
			Object json = toJson(entry.getValue());
			if (json == null) {
				return null;
			}
			object.put(keyText(entry.getKey()), json);
		}
		return object;
	}

	/** A key as JSON names it: a whole number without its fraction. */
	private static String keyText(Object key)
	{
		// 2.0 gives "2", 2.5 gives "2.5" and "x" stays "x".
		if (key instanceof Double && (Double) key == Math.rint((Double) key)) {
			return String.valueOf(((Double) key).longValue());
		}
		return String.valueOf(key);
	}
}
