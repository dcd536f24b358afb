/*
 * Runnable with an empty body: the thread that loadProperties starts with it ends as soon as it
 * runs.
 */
package com.solvavo.android;

final class IdleRunnable implements Runnable
{
	private KonyStartupInitializer initializer;
	IdleRunnable(KonyStartupInitializer initializer)
    {
	    this.initializer = initializer;
    }
	
	@Override
    public final void run()
    {
    }

}
