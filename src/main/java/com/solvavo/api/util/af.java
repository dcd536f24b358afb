package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * A continuous gesture recogniser (a pinch, key YH): the same set-up and handler maps as r.
 */
public class af extends r
{
	public static final Integer YH = 5;

	public af(LuaWidget owner, Integer type, LuaTable setUp, Function handler)
	{
		super(owner, type, setUp, handler);
	}
}
