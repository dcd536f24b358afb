package com.solvavo.api.ui;

import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class WidgetWiringTest
{
	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	@Test
	public void buttonClickOnAShownFormRunsItsFunctionOnTheScriptThread() throws Exception
	{
		TestApp.start("BUILD=debug");
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
		Map<String, Object> result = new ConcurrentHashMap<String, Object>();
		Context cx = KonyJavaScriptVM.enter();
		Function onClick;
		try {
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "result", Context.javaToJS(result, scope));
			onClick = new Function(cx.compileFunction(scope,
					"function (button) { result.put('id', button.getID()); result.put('thread', java.lang.Thread.currentThread()); }",
					"onClick", 1, null), scope);
		} finally {
			Context.exit();
		}
		FormRegistry form = new FormRegistry(table("id", "frmLogin"), null, null);
		go button = new go(table("id", "btnOk", "text", "OK", "onClick", onClick), null, null);
		form.add(button);
		form.activate();

		assertSame(form, FormRegistry.getCurrent());
		assertTrue(form.getWidget().isAttachedToWindow());
		assertEquals("OK", ((ax) button.getViewForAutomation()).getText().toString());
		assertTrue(button.getViewForAutomation().performClick());
		assertTrue(TestApp.idleUntil(() -> result.containsKey("thread")));
		assertEquals("btnOk", result.get("id"));
		assertSame(KonyMain.getHandler().getLooper().getThread(), result.get("thread"));
	}
}
