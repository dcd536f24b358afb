package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One registered gesture recogniser of a widget: by gesture-type key, its set-up table (aFk) and
 * its handler (aFj). The keys: aFl a single tap, aFm a double tap, YE a swipe, YF a long press,
 * YG a pan (af.YH a pinch).
 */
public class r implements Serializable
{
	public static final Integer aFl = 1;
	public static final Integer YE = 2;
	public static final Integer YF = 3;
	public static final Integer YG = 4;
	/** A tap of two taps has a slot of its own. */
	public static final Integer aFm = 11;

	public final Hashtable<Integer, Function> aFj = new Hashtable<Integer, Function>();
	public final Hashtable<Integer, LuaTable> aFk = new Hashtable<Integer, LuaTable>();
	private final LuaWidget owner;

	/** The row context of a widget inside a segment row, given to the handler as its third argument. */
	public static final class RowContext
	{
		private final LuaWidget widget;

		RowContext(LuaWidget widget)
		{
			this.widget = widget;
		}

		public Serializable rQ()
		{
			return widget.contextProvider.getContextTable(widget.contextKey, true);
		}
	}

	public r(LuaWidget owner, Integer type, LuaTable setUp, Function handler)
	{
		this.owner = owner;
		aFk.put(type, setUp);
		aFj.put(type, handler);
	}

	/** The owner's row context, or null when the owner is not in a segment row. */
	public RowContext tE()
	{
		return owner.contextProvider != null ? new RowContext(owner) : null;
	}
}
