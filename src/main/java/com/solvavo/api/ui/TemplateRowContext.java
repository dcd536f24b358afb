/*
 * Holds one static row context shared by every reader; bind sets it before copies are made and
 * null clears it afterwards, so two rows must not be built at once.
 */
package com.solvavo.api.ui;

/**
 * The row context that copies of row templates take while a segment builds a row.
 */
public final class TemplateRowContext {
    private static LuaWidget.ContextProvider rowContext;

    private TemplateRowContext() {
    }

    /** Sets the row context for the copies made from now on; null when the row is done. */
    public static void bind(LuaWidget.ContextProvider context) {
        rowContext = context;
    }

    public static LuaWidget.ContextProvider get() {
        return rowContext;
    }
}
