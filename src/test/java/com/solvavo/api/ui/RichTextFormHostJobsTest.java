/*
 * Tests of RichText link taps and of FormHost loading pages into browser widgets. show starts the
 * app with automation and activates frmHome; tapLink invokes the text's first ClickableSpan
 * directly; loaded delivers a page-finished event to the browser's WebViewClient as the WebView
 * would. The browser tests assign FormHost.mainWidget or secondaryWidget before loading;
 * TestApp.stop nulls them again, since FormHost is among the classes it resets. tearDown puts the
 * recorder back to idle first.
 */
package com.solvavo.api.ui;

import static com.solvavo.android.TestApp.function;
import static com.solvavo.android.TestApp.seen;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;

import automation.AutomationController;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** RichText link taps and the recorder; the web-form host's page loads and the views it builds. */
@RunWith(RobolectricTestRunner.class)
public class RichTextFormHostJobsTest
{
	/**
	 * One link whose text is Help, followed by plain text.
	 */
	private static final String LINK = "<a href=\"https://example.com/help\">Help</a> me";

	@After
	public void tearDown() throws Exception
	{
		AutomationController.setRecorderMode(AutomationController.RecorderState.IDLE);
		TestApp.stop();
	}

	/** Starts the app and shows frmHome with the widgets. */
	private static FormRegistry show(LuaWidget... widgets) throws Exception
	{
		TestApp.start("BUILD=debug", "AutomationEnabled=true");
		FormRegistry form = new FormRegistry(table("id", "frmHome"), null, null);
		for (LuaWidget widget : widgets) {
			form.add(widget);
		}
		form.activate();
		return form;
	}

	/** Taps the first link of the rich text view, as its movement method does. */
	private static void tapLink(RichTextView view)
	{
		((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class)[0].onClick(view);
	}

	/** The browser's page is in: its WebViewClient hears so, as from the WebView. */
	private static void loaded(BrowserWidget browser)
	{
		KonyWeb web = (KonyWeb) browser.widgetView;
		// The last loaded URL is passed, so the finished event matches what the view actually
		// loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aTappedLinkFiresOnClickWithTextHrefAndRow() throws Exception
	{
		// row is undefined for a standalone widget and carries sectionIndex and rowIndex inside a
		// segment.
		String onClick = "function (w, text, link, row) { seen.add(w.getID() + ' ' + text + ' ' + link.href + ' ' + (row ? row.sectionIndex + ',' + row.rowIndex : row)); }";
		RichText rich = new RichText(table("id", "rtxHelp", "text", LINK, "onClick", function(onClick)), null, null);
		LuaTable data = new LuaTable();
		data.add(table("name", "row0", "rtxRow", "<a href=\"https://example.com/row0\">Row0</a>"));
		SegmentWidget segment = new automation.SegmentWidget(table("id", "seg", "data", data,
				"rowTemplate", new RichText(table("id", "rtxRow", "onClick", function(onClick)), null, null)), null, null);
		show(rich, segment);
		tapLink((RichTextView) rich.getWidget());
		ViewGroup list = (ViewGroup) segment.getViewForAutomation();
		// Segment rows are built later on the main looper, so the test waits for the first child.
		assertTrue(TestApp.idleUntil(() -> list.getChildCount() > 0));
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// The row's first child is the template's rich text, its text taken from the row data
		// under rtxRow.
		tapLink((RichTextView) row.getChildAt(0));
		assertTrue(TestApp.idleUntil(() -> seen.size() == 2));
		assertEquals(Arrays.asList("rtxHelp Help https://example.com/help undefined", "rtxRow Row0 https://example.com/row0 0,0"), seen);
	}

	@Test
	public void withNoCallbackTheLinkOpensInAViewIntent() throws Exception
	{
		RichText rich = new RichText(table("id", "rtxHelp", "text", LINK), null, null);
		show(rich);
		tapLink((RichTextView) rich.getWidget());
		// With no onClick, the tap is expected to start a VIEW intent for the link's href.
		Intent intent = shadowOf(KonyMain.getActivityContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/help", intent.getDataString());
	}

	@Test
	@Config(shadows = ChoiceWidgetJobsTest.RecorderDoor.class, instrumentedPackages = "automation.AutomationController")
	public void whileRecordingATapIsHandedToTheRecorder() throws Exception
	{
		RichText rich = new RichText(table("id", "rtxHelp", "text", LINK), null, null);
		show(rich);
		// This click comes before recording starts, so the recorder gets nothing from it.
		rich.getWidget().performClick();
		AutomationController.setRecorderMode(AutomationController.RecorderState.RECORDING);
		rich.getWidget().performClick();
		// Only the click made while recording is handed over, with null metadata.
		assertEquals(Arrays.asList("richtext/click null rtxHelp"), seen);
	}

	@Test
	public void theMainBrowsersLoadMakesTheFormReadyThenRefreshesAndActivatesIt() throws Exception
	{
		TestApp.start("BUILD=debug", "AppMode=wrapper");
		FormRegistry web = new FormRegistry(table("id", "frmWeb"), null, null);
		// Assigned before load, so the host loads into this browser.
		BrowserWidget main = FormHost.mainWidget = new BrowserWidget(table("id", "brwMain"), null, null);
		new FormHost("frmWeb").load("https://example.com/form");
		// FormWidgetRefreshRunnable builds the browser's view, which loads the url.
		assertTrue(TestApp.idleUntil(() -> main.widgetView != null));
		assertEquals("https://example.com/form", shadowOf((KonyWeb) main.widgetView).getLastLoadedUrl());
		// Neither the host nor the form is ready until the page finishes.
		assertFalse(FormHost.isReady() || FormHost.isFormReady("frmWeb"));
		loaded(main);
		assertTrue(FormHost.isReady() && FormHost.isFormReady("frmWeb"));
		// In a wrapper app, FormPostLoadRunnable puts the browser on the form and activates it.
		assertTrue(TestApp.idleUntil(() -> FormRegistry.getCurrent() == web));
		assertSame(web, main.getParent());
		// The listener is gone: a later load leaves the host as it is.
		FormHost.setReady(false);
		loaded(main);
		// The first finish removed the listener, so this one leaves ready false.
		assertFalse(FormHost.isReady());
	}

	@Test
	public void aSynchronousLoadWakesTheWaitingThread() throws Exception
	{
		// With no widgets, show still starts the app and activates an empty frmHome.
		show();
		BrowserWidget main = FormHost.mainWidget = new BrowserWidget(table("id", "brwMain"), null, null);
		// loadSync blocks until the page is in, so it runs on a thread of its own; an interrupt
		// records "interrupted" instead.
		Thread loader = new Thread(() -> {
			try {
				FormHost.loadSync("https://example.com/sync");
				seen.add("loaded");
			} catch (InterruptedException e) {
				seen.add("interrupted");
			}
		});
		loader.start();
		// WidgetInitRunnable builds the view; the thread waits on the main browser until its page is in.
		assertTrue(TestApp.idleUntil(() -> main.widgetView != null && loader.getState() == Thread.State.WAITING));
		loaded(main);
		// Bounded, so a thread that never wakes cannot hang the test.
		loader.join(2000);
		assertEquals(Arrays.asList("loaded"), seen);
		assertTrue(FormHost.isReady());
	}

	@Test
	public void theSecondaryBrowserIsReadyOnItsOwnLoadAndReloads() throws Exception
	{
		show();
		BrowserWidget main = FormHost.mainWidget = new BrowserWidget(table("id", "brwMain"), null, null);
		BrowserWidget second = FormHost.secondaryWidget = new BrowserWidget(table("id", "brwSecond"), null, null);
		FormHost.loadSecondary("https://example.com/second");
		// SecondaryWidgetRefreshRunnable builds the secondary browser's view alone.
		assertTrue(TestApp.idleUntil(() -> second.widgetView != null));
		// The main browser is left alone when only the secondary one loads.
		assertNull(main.widgetView);
		loaded(second);
		assertTrue(FormHost.isSecondaryReady());
		// Main readiness does not follow the secondary browser's load.
		assertFalse(FormHost.isReady());
		// SecondaryWidgetUpdateRunnable reloads it; the next load makes it ready again.
		FormHost.reloadSecondary();
		// Readiness is cleared at once, before the reload itself runs.
		assertFalse(FormHost.isSecondaryReady());
		assertTrue(TestApp.idleUntil(() -> shadowOf((KonyWeb) second.widgetView).getReloadInvocations() == 1));
		loaded(second);
		assertTrue(FormHost.isSecondaryReady());
	}
}
