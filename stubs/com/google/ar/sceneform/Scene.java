/*
 * Stand-in for com.google.ar.sceneform.Scene (Sceneform, not served by any repository): the root of the
 * scene graph. It hands each frame to its update listeners and each touch to its peek-touch listeners with
 * the node hit; the stand-in draws nothing, so its nodes have no shape on the screen and a touch hits none.
 */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent
{
	public interface OnPeekTouchListener
	{
		void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
	}

	public interface OnUpdateListener
	{
		void onUpdate(FrameTime frameTime);
	}

	private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<OnPeekTouchListener>();
	private final List<OnUpdateListener> updateListeners = new ArrayList<OnUpdateListener>();

	/** Adds the listener unless it is already there. */
	public void addOnPeekTouchListener(OnPeekTouchListener listener)
	{
		if (!peekTouchListeners.contains(listener)) {
			peekTouchListeners.add(listener);
		}
	}

	public void addOnUpdateListener(OnUpdateListener listener)
	{
		if (!updateListeners.contains(listener)) {
			updateListeners.add(listener);
		}
	}

	void onTouchEvent(MotionEvent motionEvent)
	{
		HitTestResult result = new HitTestResult(null);
		for (OnPeekTouchListener listener : new ArrayList<OnPeekTouchListener>(peekTouchListeners)) {
			listener.onPeekTouch(result, motionEvent);
		}
	}

	/**
	 * Only the listeners are called. Sceneform also updates every node in the graph each frame.
	 */
	void dispatchUpdate(FrameTime frameTime)
	{
		for (OnUpdateListener listener : new ArrayList<OnUpdateListener>(updateListeners)) {
			listener.onUpdate(frameTime);
		}
	}
}
