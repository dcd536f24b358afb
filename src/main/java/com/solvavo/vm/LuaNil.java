/*
 * The shown code tests for nil by identity with ==, and toString prints "nil".
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script's nil. An interface, so that a table-typed value can be compared with {@link #nil};
 * its one value keeps its identity when serialised.
 */
public interface LuaNil extends Serializable
{
	LuaNil nil = Nil.NIL;

	enum Nil implements LuaNil
	{
		NIL;

		@Override
		public String toString()
		{
			return "nil";
		}
	}
}
