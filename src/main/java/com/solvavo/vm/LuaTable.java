/*
 * Holds sequential values in a Vector and keyed values in a Hashtable. The keyed accessors touch
 * only the hash part, and size counts only the array part.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * A script table: the array part {@code list} and the hash part {@code map}. A missing key reads as
 * {@link LuaNil#nil}.
 */
public class LuaTable implements Serializable
{
	public Vector<Object> list;
	public Hashtable<Object, Object> map;

	public LuaTable()
	{
		this(0, 0);
	}

	public LuaTable(int arrayCapacity, int hashCapacity)
	{
		list = new Vector<Object>(Math.max(arrayCapacity, 1));
		map = new Hashtable<Object, Object>(Math.max(hashCapacity, 1));
	}

	public Object getTable(Object key)
	{
		// Hashtable takes no null keys, so a null key reads as nil instead of throwing.
		Object value = key == null ? null : map.get(key);
		return value == null ? LuaNil.nil : value;
	}

	/** A null or nil value removes the key. */
	public void setTable(Object key, Object value)
	{
		// The key must be non-null, because Hashtable throws on a null key for both remove and
		// put.
		if (value == null || value == LuaNil.nil) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public void add(Object value)
	{
		// Null is stored as nil, so list positions stay filled.
		list.add(value == null ? LuaNil.nil : value);
	}

	public int size()
	{
		return list.size();
	}

	/** The keys of the hash part. */
	public Set<Object> getKeys()
	{
		return map.keySet();
	}

	public Object[] getArrayValues()
	{
		return list.toArray();
	}

	@Override
	public String toString()
	{
		return "LuaTable" + list + map;
	}
}
