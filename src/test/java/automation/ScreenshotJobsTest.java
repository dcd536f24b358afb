package automation;

import static com.solvavo.android.TestApp.automation;
import static com.solvavo.android.TestApp.idleUntil;
import static com.solvavo.android.TestApp.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;
import com.solvavo.api.ui.FormRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ButtonWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import desktop.ScreenshotCompareHost;

import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotJobsTest
{
	private static final String COMPARE = "var r; try { r = String(kony.automation.takeScreenshotAndCompare(%s)); }"
			+ " catch (e) { r = e.errorCode + ' ' + e.message; } r";
	/** The compare host's stored screenshots. */
	@Rule
	public final TemporaryFolder stored = new TemporaryFolder();
	private ButtonWidget button;
	private ScreenshotCompareHost host;

	@After
	public void tearDown() throws Exception
	{
		if (host != null) {
			host.stop(1000);
			CrossAppSocket.socketClient.closeBlocking();
			CrossAppSocket.socketClient = null;
		}
		AutomationController.setRecorderMode(AutomationController.RecorderState.IDLE);
		Field listeners = FormRegistry.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((Vector<?>) listeners.get(null)).clear();
		TestApp.stop();
	}

	/** Shows frmHome with a button in a flex container; with a compare host, connected to it as a local run connects. */
	private void start(boolean compareHost) throws Exception
	{
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TestApp.start("BUILD=debug", "AutomationEnabled=true", "wsport=" + port);
		assertTrue(idleUntil(() -> KonyMain.startupState == 1));
		if (compareHost) {
			host = new ScreenshotCompareHost(port, stored.getRoot());
			host.startAndWait();
			CrossAppSocket.connectToHost(null, true);
			assertTrue(idleUntil(() -> CrossAppSocket.connected));
		}
		FormRegistry form = new FormRegistry(table("id", "frmHome"), null, null);
		SequenceWidget flex = new SequenceWidget(table("id", "flx", "layoutType", 2.0), null, null);
		button = new ButtonWidget(table("id", "btn", "text", "OK"), null, null);
		flex.add(button);
		form.add(flex);
		form.activate();
		assertTrue(idleUntil(() -> button.getWidget().isShown()));
		assertEquals("undefined", automation("kony.automation.defaultWaitTime(0)"));
	}

	private static File screenshot(String name)
	{
		return new File(KonyMain.getAppContext().getExternalFilesDir(null), "Automation/Screenshots/"
				+ AutomationUtil.getAppLabel(KonyMain.getAppContext()) + "/" + name + ".png");
	}

	private static int[] size(File png) throws Exception
	{
		return size(Files.readAllBytes(png.toPath()));
	}

	private static int[] size(byte[] image)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		return new int[] {bitmap.getWidth(), bitmap.getHeight()};
	}

	private static int[] size(LuaWidget widget)
	{
		View view = widget.getWidget();
		return new int[] {view.getWidth(), view.getHeight()};
	}

	/** Runs capture with the arguments and returns the file it saved, the only one then in the screenshots folder. */
	private static File capture(String args) throws Exception
	{
		File folder = screenshot("").getParentFile();
		for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
			old.delete();
		}
		assertEquals("undefined", automation("kony.automation.capture(" + args + ")"));
		return folder.listFiles()[0];
	}

	/** Stores a capture with the arguments as the compare host's screenshot of that name. */
	private void store(String name, String args) throws Exception
	{
		Files.copy(capture(args).toPath(), new File(stored.getRoot(), name + ".png").toPath());
	}

	@Test
	public void captureWritesAPngOfTheFormOrWidgetAndCaptureAsBase64GivesTheFormAsJpeg() throws Exception
	{
		start(false);
		assertArrayEquals(size(FormRegistry.getCurrent()), size(capture("")));
		assertArrayEquals(size(button), size(capture("['frmHome', 'flx', 'btn']")));
		byte[] jpeg = Base64.decode(automation("kony.automation.captureAsBase64()"), Base64.DEFAULT);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertArrayEquals(size(FormRegistry.getCurrent()), size(jpeg));
	}

	@Test
	public void takeScreenshotAndCompareMatchesOrFailsAgainstTheStoredOneAndWhileRecordingOnlyTakesIt() throws Exception
	{
		start(true);
		store("home", "");
		store("btn", "['frmHome', 'flx', 'btn']");
		assertEquals("undefined", automation(String.format(COMPARE, "'home', {screenshotType: 'form'}")));
		assertEquals("undefined", automation(String.format(COMPARE, "'btn', {screenshotType: 'widget', widgetPath: ['frmHome', 'flx', 'btn']}")));
		((TextView) button.getViewForAutomation()).setText("Cancel");
		assertTrue(automation(String.format(COMPARE, "'home', {screenshotType: 'form', threshold: 0}")).startsWith("202 "));

		// While recording the screenshot is taken and handed to the recorder, without the compare host: from a
		// script, and for the recorder's screenshotCompare event (its socket is not connected: the hand-off ends there).
		AutomationController controller = KonyApplication.getAutomationVM();
		RecorderSocket recorder = new RecorderSocket(controller, new URI("ws://127.0.0.1:1"));
		controller.socket = recorder;
		AutomationController.setRecorderMode(AutomationController.RecorderState.RECORDING);
		host.stop(1000);
		assertEquals("undefined", automation(String.format(COMPARE, "'home', {screenshotType: 'form'}")));
		assertArrayEquals(size(FormRegistry.getCurrent()), size(screenshot("screenshot")));
		Thread event = new Thread(() -> recorder.onMessage("{messageType: 'Event', messageData: {Action: 'screenshotCompare',"
				+ " fileName: 'btn', threshold: 0, screenshotType: 'widget', widgetPath: 'frmHome.flx.btn'}}"));
		event.start();
		assertTrue(idleUntil(() -> !event.isAlive()));
		assertArrayEquals(size(button), size(screenshot("screenshot")));
	}

	private static String xml(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void setupRecordingAndStartDebugRecordingWriteTheFormsWidgetTreesAsXml() throws Exception
	{
		start(false);
		LuaTable row = new LuaTable();
		row.add(table("lbl", "a"));
		FormRegistry.getCurrent().add(new SegmentWidget(table("id", "seg", "data", row,
				"rowTemplate", new SequenceWidget(table("id", "tmpl", "layoutType", 1.0), null, null)), null, null));
		FormRegistry.getCurrent().add(new com.solvavo.api.ui.LabelWidget(table("id", "lbl\u00dc", "text", "Gr\u00fc\u00dfe"), null, null));
		WidgetDataExtractor extractor = new WidgetDataExtractor();
		assertArrayEquals(new Object[] {true}, extractor.setupRecording(new Object[] {table("mode", 1.0)}));
		assertTrue(idleUntil(() -> extractor.recordButton != null && extractor.recordButton.isShown()));
		// Without debug information (a release build) containers are recorded without their children.
		KonyMain.debugInfoEnabled = false;
		assertTrue(extractor.recordButton.performClick());
		File file = new File(Environment.getExternalStorageDirectory(), "XMLGen/" + KonyMain.getAppId()).listFiles()[0];
		assertTrue(xml(file).contains("ID=\"flx\"") && !xml(file).contains("ID=\"btn\""));
		KonyMain.debugInfoEnabled = true;
		assertTrue(extractor.recordButton.performClick());
		assertTrue(xml(file), xml(file).matches("(?s)<\\?xml.*<AllWidgets>\\s*<WidgetData Type=\"kony.ui.Form2\" ID=\"frmHome\" Top=\"0\" Left=\"0\""
				+ " Height=\"\\d+\" Width=\"\\d+\".*<WidgetData Type=\"kony.ui.FlexContainer\" ID=\"flx\".*<WidgetData Type=\"kony.ui.Button\" ID=\"btn\".*"
				+ "<WidgetData Type=\"kony.ui.SegmentedUI2\" ID=\"seg\".*<Key>IsSegmentTemplate</Key>.*</AllWidgets>\\s*</AppData>\\s*"));

		// Mode 0 records each form shown, into the same file, replacing the form's earlier entry.
		extractor.setupRecording(new Object[] {table("mode", 0.0)});
		shadowOf(Looper.getMainLooper()).idle();
		FormRegistry two = new FormRegistry(table("id", "frmTwo"), null, null);
		two.activate();
		extractor.startDebugRecording();
		assertEquals(1, file.getParentFile().listFiles().length);
		assertEquals(4, xml(file).split("ID=\"(frmHome|frmTwo|btn)\"").length);
		// The text is written as UTF-8, and the file name holds no colon (external storage refuses one).
		assertTrue(xml(file).contains("ID=\"lbl\u00dc\"") && xml(file).matches("(?s).*</AllWidgets>\\s*</AppData>\\s*") && !file.getName().contains(":"));
	}

	@Test
	public void multipartRequestBuilderBuildsAnUploadOfTextsAndExistingFiles() throws Exception
	{
		File png = stored.newFile("shot.png");
		Files.write(png.toPath(), new byte[] {1, 2, 3});
		MultipartRequestBuilder upload = new MultipartRequestBuilder();
		upload.setParams(Arrays.asList(new BasicNameValuePair("form", "frmHome"),
				new BasicNameValuePair("filename=shot", Uri.fromFile(png).toString()), new BasicNameValuePair("filename=gone", "file:///gone.png")));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		upload.buildEntity().writeTo(body);
		assertTrue(body.toString(), body.toString().matches("(?s)--(\\S+)\r\nContent-Disposition: form-data; name=\"form\"\r\n\r\nfrmHome\r\n"
				+ "--\\1\r\nContent-Disposition: form-data; name=\"shot\"; filename=\"shot.png\"\r\nContent-Type: image/jpg\r\n\r\n\u0001\u0002\u0003\r\n--\\1--\r\n"));
	}

	@Test
	public void argumentErrors() throws Exception
	{
		start(false);
		assertEquals("202,202,202,202,202,200", TestApp.errorCodes("var t = a.takeScreenshotAndCompare;"
				+ "[[t, 'x'], [t, 1, {}], [t, 'x', 'y'], [t, 'x', {screenshotType: 'widget'}], [a.capture, 'x'], [a.capture, ['frmHome', 'nope']]]"));
		LuaError error = assertThrows(LuaError.class, () -> new WidgetDataExtractor().setupRecording(new Object[] {table(), "x"}));
		assertEquals("101 Invalid types of parameters passed to kony.application.setupWidgetDataRecording()",
				error.getErrorCode() + " " + error.getMessage());
	}
}
