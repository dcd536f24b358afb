/*
 * Robolectric tests for the AR host in a started app. startHost launches the app, builds a
 * CloudAnchorHost whose shared callback records each report as one string in heard, and waits
 * until the fragment is resumed and has an AR frame. The tests then drive the fake Session with
 * images in view, anchors and touches. They check the fragment's anchor nodes, video players,
 * overlay, window flags and the reported strings. tearDown stops the app, so each test gets a
 * fresh run and a fresh heard list.
 */
package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.Node;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArFragmentTest
{
	/**
	 * Translation 0,0,-1 with the identity rotation quaternion; every image and anchor in these
	 * tests is placed with it.
	 */
	private static final Pose POSE = new Pose(new float[] {0f, 0f, -1f}, new float[] {0f, 0f, 0f, 1f});
	private static final AugmentedImage.TrackingMethod FULL = AugmentedImage.TrackingMethod.FULL_TRACKING;

	/** What the callbacks heard: "level message cloudAnchorId id". */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	/**
	 * String concatenation turns null arguments into "null", which the expected strings rely on,
	 * e.g. "1 Image in view null poster" for a report with no cloud anchor id.
	 */
	private final CloudAnchorHost.Callback callback = (level, message, cloudAnchorId, id) -> heard.add(level + " " + message + " " + cloudAnchorId + " " + id);
	private ActivityController<KonyMain> app;

	@After
	public void tearDown() throws Exception
	{
		TestApp.stop();
	}

	/** The started app's AR host, once its fragment runs frames. */
	private CloudAnchorHost startHost(boolean cloudEnabled) throws Exception
	{
		app = TestApp.start("BUILD=debug");
		// The host is built on the activity context, so startup must first reach state 1.
		assertTrue(TestApp.idleUntil(() -> KonyMain.startupState == 1));
		CloudAnchorHost host = new CloudAnchorHost(KonyMain.getActivityContext(), cloudEnabled, callback);
		// The tests drive the session through frames, so the fragment must be resumed and already
		// rendering an AR frame before any image or anchor is put in view.
		assertTrue(TestApp.idleUntil(() -> host.arFragment.isResumed() && host.arFragment.getArSceneView().getArFrame() != null));
		assertSame(KonyMain.getActivityContext(), host.arFragment.getActivity());
		assertTrue(host.arFragment.getArSceneView().isShown());
		return host;
	}

	private String heard(String start) throws Exception
	{
		// The result of idleUntil is ignored, so a report that never comes makes this return null,
		// which callers catch with assertNotNull; when several reports match, the earliest is
		// returned.
		TestApp.idleUntil(() -> heard.stream().anyMatch(s -> s.startsWith(start)));
		return heard.stream().filter(s -> s.startsWith(start)).findFirst().orElse(null);
	}

	@Test
	public void imagesInViewGetOneNodeEachAndLoseItWhenStopped() throws Exception
	{
		CloudAnchorHost host = startHost(false);
		CloudArFragment fragment = host.arFragment;
		Session session = fragment.getArSceneView().getSession();
		String video = "/sdcard/screen.mp4";
		// Without registered media info the shadow player cannot prepare this path;
		// MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(KonyMain.getActivityContext(), Uri.fromFile(new File(video))),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Both defs are added while the map's monitor is held; "unknown" gets no def, so only two
		// nodes are expected below.
		synchronized (fragment.augmentedImageDefs) {
			fragment.augmentedImageDefs.put("poster", new AugmentedImageDef("poster", "image", null, callback));
			fragment.augmentedImageDefs.put("screen", new AugmentedImageDef("screen", "video", video, callback));
		}
		session.putImageInView("poster", POSE, FULL);
		session.putImageInView("screen", POSE, FULL);
		session.putImageInView("unknown", POSE, FULL);
		assertTrue(TestApp.idleUntil(() -> fragment.anchorNodes.size() == 2));
		// Putting poster in view again once it has a node must not add a second one, which the
		// count of scene children then checks.
		session.putImageInView("poster", POSE, FULL);
		assertNotNull(heard("1 Image in view null poster"));
		assertNotNull(heard("1 Video image in view null screen"));
		assertEquals(2, fragment.getArSceneView().getScene().getChildren().size());
		// Index 1 is screen because it was put in view after poster.
		VideoAnchorNode screen = (VideoAnchorNode) fragment.getArSceneView().getScene().getChildren().get(1);
		assertTrue(screen.player.isPlaying());

		// Only a last known pose pauses the video; full tracking plays it on.
		session.putImageInView("screen", POSE, AugmentedImage.TrackingMethod.LAST_KNOWN_POSE);
		assertTrue(TestApp.idleUntil(() -> !screen.player.isPlaying()));
		session.putImageInView("screen", POSE, FULL);
		assertTrue(TestApp.idleUntil(() -> screen.player.isPlaying()));

		session.stopImage("poster");
		assertTrue(TestApp.idleUntil(() -> fragment.anchorNodes.size() == 1));
		// Stopping poster removes only its node; screen's node stays in the map.
		assertTrue(fragment.anchorNodes.containsValue(screen));

		// The clear task releases and detaches every image node.
		host.clear();
		// Checked without idling, so clear has already emptied the map, detached the node and
		// released the player (state END) by the time it returns.
		assertTrue(fragment.anchorNodes.isEmpty());
		assertNull(screen.getParent());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.player).getState());

		// While focused the screen stays on; destroying the fragment releases its video nodes.
		session.putImageInView("screen", POSE, FULL);
		assertTrue(TestApp.idleUntil(() -> fragment.anchorNodes.size() == 1));
		VideoAnchorNode again = (VideoAnchorNode) fragment.anchorNodes.values().iterator().next();
		// Focus sets FLAG_KEEP_SCREEN_ON while a video node exists; commitNow then destroys the
		// fragment at once, which clears the flag and ends the new node's player.
		app.windowFocusChanged(true);
		int flags = KonyMain.getActivityContext().getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		KonyMain.getActivityContext().getFragmentManager().beginTransaction().remove(fragment).commitNow();
		flags = KonyMain.getActivityContext().getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(again.player).getState());
	}

	@Test
	public void cloudAnchorsAreHostedAndResolvedWithTheirModels() throws Exception
	{
		CloudAnchorHost host = startHost(true);
		Session session = host.arFragment.getArSceneView().getSession();
		// The chair's model is loaded from this temporary file's path.
		File model = File.createTempFile("chair", ".sfb");
		Files.write(model.toPath(), new byte[] {1, 2, 3});

		// An anchor that stops tracking fails to host and is dropped; the loop goes on to the next.
		AugmentedImage wall = session.putImageInView("wall", POSE, FULL);
		Anchor gone = wall.createAnchor(POSE);
		host.host(gone, "lost", "Lost", 0, null, callback);
		// Detached before hosting gets to it, so this anchor fails with the dataset error, is
		// removed from anchors, and hosting goes on to the chair.
		gone.detach();
		host.host(wall.createAnchor(POSE), "chair", "Chair", 0, model.getPath(), callback);
		assertNotNull(heard("2 Error in hosting cloud anchor\nERROR_HOSTING_DATASET_PROCESSING_FAILED null lost"));
		String hosted = heard("1 Hosted successfully ");
		assertTrue(hosted.endsWith(" chair"));
		// For "1 Hosted successfully <id> chair" the space-split tokens are 1, Hosted,
		// successfully, <id>, chair, so index 3 is the cloud anchor id.
		String cloudId = hosted.split(" ")[3];
		CloudAnchorHost.AnchorEntry chair = host.anchors.get("chair");
		assertEquals(CloudAnchorHost.CloudState.HOSTED, chair.cloudState);
		assertFalse(host.anchors.containsKey("lost"));

		// The hosted anchor is placed with its model, loaded from its file.
		assertTrue(TestApp.idleUntil(() -> chair.model != null && chair.node.getChildren().size() == 1));
		Node placed = chair.node.getChildren().get(0);
		assertSame(chair.model, placed.getRenderable());
		assertSame(host.arFragment.getArSceneView().getScene(), chair.node.getParent());

		// Resolving: a known id is found and attached, and its model (a missing resource) fails; an unknown id fails.
		// Meanwhile the overlay lists the titles kept.
		host.resolve(cloudId, "lamp", "Lamp", 0x7f010000, null, callback);
		host.resolve("no-such-id", "ghost", "Ghost", 0, null, callback);
		host.showOverlay();
		assertEquals(View.VISIBLE, host.overlay.getVisibility());
		// Titles appear in the order their anchors were added, including lamp and ghost while they
		// are still resolving.
		assertEquals("Chair\nLamp\nGhost", host.overlay.getText().toString());
		host.hideOverlay();
		assertEquals(View.GONE, host.overlay.getVisibility());
		assertNotNull(heard("1 Overlay hidden null null"));
		assertNotNull(heard("1 Resolved successfully null lamp"));
		assertNotNull(heard("2 Error in resolving cloud anchor\nERROR_CLOUD_ID_NOT_FOUND null ghost"));
		// Lamp resolves, but its model then fails to load, which shows a dialog titled with the
		// anchor's title and removes lamp from anchors.
		assertTrue(TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !host.anchors.containsKey("lamp")));
		assertEquals("Loading of Model Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Lamp", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(host.anchors.containsKey("ghost"));
		assertTrue(host.anchors.containsKey("chair"));
	}

	@Test
	public void aTapOnEmptySpaceReachesTheHostOnce() throws Exception
	{
		CloudAnchorHost host = startHost(false);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			host.arFragment.getArSceneView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 12, 34, 0));
		}
		// Exact list equality: the down and up pair gives one report with the touch's coordinates,
		// and nothing else is reported.
		assertEquals(List.of("1 Scene touched at 12,34 null null"), heard);
	}
}
