package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest
{
	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	@Test
	public void startupReadsPropertiesAndStartsTheVm() throws Exception
	{
		TestApp.start("BUILD=debug", "AppMode=mixed", "EnableIdForAutomation=true", "EnableVulkan=TRUE",
				"PushNotificationType=2", "EnableJSBindings=true", "EnableActionBar=true");
		assertTrue(KonyMain.DEBUG);
		assertTrue(KonyMain.logUncaughtErrors);
		assertEquals(2, KonyMain.getAppMode());
		assertTrue(KonyMain.idForAutomationEnabled);
		assertTrue(KonyMain.vulkanEnabled);
		assertTrue(KonyMain.jsBindingsEnabled);
		assertEquals(2, KonyApplication.pushNotificationType);
		assertEquals("mixed", KonyMain.p("AppMode"));
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
	}

	@Test
	public void releaseBuildKeepsDebugFlagsOff() throws Exception
	{
		TestApp.start("BUILD=release", "AutomationEnabled=true");
		assertFalse(KonyMain.DEBUG);
		assertFalse(KonyApplication.automationEnabled);
		assertNull(KonyMain.getActivityContext().getActionBar());
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
	}
}
