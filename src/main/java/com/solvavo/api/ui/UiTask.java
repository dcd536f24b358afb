package com.solvavo.api.ui;

/**
 * A piece of work for the UI thread.
 */
public interface UiTask extends Runnable {
}
