/*
 * Ends the app by finishing the current activity, when one exists, and then exiting the process
 * with status 0. StartupMessageHandler posts it with a 3000 ms delay.
 */
package com.solvavo.android;

final class ExitRunnable implements Runnable
{
    private StartupMessageHandler handler;
    ExitRunnable(StartupMessageHandler handler)
    {
	    this.handler = handler;
    }

	@Override
    public final void run()
    {
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) 
            activity.finish();
        System.exit(0);
    }
}
