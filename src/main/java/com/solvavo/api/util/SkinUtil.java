/*
 * toSkin passes a Skin through unchanged, wraps a LuaTable in a new Skin on each call, and gives
 * null for null or anything else.
 */
package com.solvavo.api.util;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

/**
 * Makes skins from skin values.
 */
public final class SkinUtil
{
	private SkinUtil()
	{
	}

	/** The skin of a skin table (or the skin itself); null for any other value. */
	public static Skin toSkin(Object value)
	{
		if (value instanceof Skin) {
			return (Skin) value;
		}
		return value instanceof LuaTable ? new Skin((LuaTable) value) : null;
	}
}
