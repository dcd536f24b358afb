package com.solvavo.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric as the host: Android creates KonyApplication (which starts the
 * runtime with src/main/assets/application.properties) and launches KonyMain; the main looper runs
 * until start-up is done. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		System.out.println("KonyMain launched: " + activity + ", BUILD=" + KonyMain.p("BUILD") + ", app mode " + KonyMain.getAppMode());
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
		System.out.println("Script VM started on thread " + KonyStartupInitializer.vmThread.getName() + ", startupState=" + KonyMain.startupState);
		TestApp.stop();
	}
}
