package com.solvavo.android;

final class ExitRunnable implements Runnable
{
    private StartupMessageHandler handler;
    ExitRunnable(StartupMessageHandler p0)
    {
	    handler = p0;
    }

	@Override
    public final void run()
    {
        KonyMain localKonyMain = KonyMain.getActivityContext();
        if (localKonyMain != null) 
            localKonyMain.finish();
        // Finishing the activity does not stop the process, so System.exit(0) always ends it.
        System.exit(0);
    }
}
