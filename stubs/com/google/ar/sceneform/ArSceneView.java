/*
 * Stand-in for com.google.ar.sceneform.ArSceneView (Sceneform, not served by any repository), a surface that
 * renders the camera and the scene. Here a plain view: while resumed, a frame every 33 ms on the main thread
 * updates the ARCore session, keeps the frame it returns and hands the frame time to the scene; touches go to
 * the scene.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

public class ArSceneView extends FrameLayout
{
	private static final long FRAME_MILLIS = 33;
	private final Handler frames = new Handler(Looper.getMainLooper());
	private final Runnable frame = this::doFrame;
	private final Scene scene = new Scene();
	private Session session;
	private Frame arFrame;
	private boolean resumed;
	private long lastFrameNanos;

	public ArSceneView(Context context)
	{
		super(context);
	}

	public Scene getScene()
	{
		return scene;
	}

	public void setupSession(Session session)
	{
		this.session = session;
	}

	public Session getSession()
	{
		return session;
	}

	/** The frame of the last session update, or null before the first. */
	public Frame getArFrame()
	{
		return arFrame;
	}

	/**
	 * Neither resumes the session nor declares CameraNotAvailableException, both of which
	 * Sceneform's resume does.
	 */
	public void resume()
	{
		if (!resumed) {
			resumed = true;
			frames.post(frame);
		}
	}

	/**
	 * Leaves the session running, where Sceneform's pause also pauses it.
	 */
	public void pause()
	{
		resumed = false;
		frames.removeCallbacks(frame);
	}

	private void doFrame()
	{
		long frameTimeNanos = SystemClock.uptimeMillis() * 1000000L;
		arFrame = session.update();
		scene.dispatchUpdate(new FrameTime(frameTimeNanos, lastFrameNanos == 0 ? 0 : frameTimeNanos - lastFrameNanos));
		lastFrameNanos = frameTimeNanos;
		if (resumed) {
			frames.postDelayed(frame, FRAME_MILLIS);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scene.onTouchEvent(event);
		return true;
	}
}
