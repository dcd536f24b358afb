/*
 * Keeps one set-up table and one handler per gesture key in two parallel Hashtables, both filled
 * by the constructor. When the owner widget sits in a segment row, it also hands that row's
 * context to the handler.
 */
package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One registered gesture recogniser of a widget: by gesture-type key, its set-up table (setUps) and
 * its handler (handlers). The keys: TAP a single tap, DOUBLE_TAP a double tap, SWIPE a swipe, LONG_PRESS a long press,
 * PAN a pan (ContinuousGestureRecognizer.PINCH a pinch).
 */
public class GestureRecognizer implements Serializable
{
	public static final Integer TAP = 1;
	public static final Integer SWIPE = 2;
	public static final Integer LONG_PRESS = 3;
	public static final Integer PAN = 4;
	/** A tap of two taps has a slot of its own. */
	public static final Integer DOUBLE_TAP = 11;

	/**
	 * Both maps use the same keys. Hashtable rejects null keys and values, so the constructor
	 * needs a non-null type, set-up and handler.
	 */
	public final Hashtable<Integer, Function> handlers = new Hashtable<Integer, Function>();
	public final Hashtable<Integer, LuaTable> setUps = new Hashtable<Integer, LuaTable>();
	private final LuaWidget owner;

	/** The row context of a widget inside a segment row, given to the handler as its third argument. */
	public static final class RowContext
	{
		private final LuaWidget widget;

		RowContext(LuaWidget widget)
		{
			this.widget = widget;
		}

		public Serializable getTable()
		{
			// Reads the widget's provider and key when it is called, not when the RowContext was
			// made.
			return widget.contextProvider.getContextTable(widget.contextKey, true);
		}
	}

	public GestureRecognizer(LuaWidget owner, Integer type, LuaTable setUp, Function handler)
	{
		this.owner = owner;
		setUps.put(type, setUp);
		handlers.put(type, handler);
	}

	/** The owner's row context, or null when the owner is not in a segment row. */
	public RowContext getRowContext()
	{
		// Makes a new RowContext on every call.
		return owner.contextProvider != null ? new RowContext(owner) : null;
	}
}
