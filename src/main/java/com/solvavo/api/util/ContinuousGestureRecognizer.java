/*
 * Adds only the pinch key, numbered after PAN; construction stores the set-up and handler under
 * the given type exactly as GestureRecognizer does.
 */
package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * A continuous gesture recogniser (a pinch, key PINCH): the same set-up and handler maps as GestureRecognizer.
 */
public class ContinuousGestureRecognizer extends GestureRecognizer
{
	public static final Integer PINCH = 5;

	public ContinuousGestureRecognizer(LuaWidget owner, Integer type, LuaTable setUp, Function handler)
	{
		super(owner, type, setUp, handler);
	}
}
