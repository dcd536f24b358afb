/*
 * Walks the cause chain, so a LuaError wrapped in other exceptions keeps its own code.
 */
package com.solvavo.vm;

public final class LuaErrorUtil
{
	private LuaErrorUtil()
	{
	}

	/** The LuaError that caused the throwable, or error 1000 with its text. */
	public static LuaError toLuaError(Throwable t)
	{
		for (Throwable cause = t; cause != null; cause = cause.getCause()) {
			if (cause instanceof LuaError) {
				return (LuaError) cause;
			}
		}
		// The type is the simple class name, and a null message becomes "null".
		LuaError err = new LuaError(1000, t.getClass().getSimpleName(), String.valueOf(t.getMessage()));
		err.initCause(t);
		return err;
	}
}
