/*
 * Stand-in for com.google.ar.sceneform.ux.ArFragment (Sceneform UX, not served by any repository): a fragment
 * showing an ArSceneView. On resume it creates the ARCore session once, configured by
 * getSessionConfiguration, and runs the view's frames, each reaching onUpdate; it pauses them on pause.
 * The window's focus changes reach onWindowFocusChanged, which makes the activity full screen.
 */
package com.google.ar.sceneform.ux;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;

public class ArFragment extends Fragment implements Scene.OnUpdateListener
{
	private ArSceneView arSceneView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		arSceneView = new ArSceneView(getActivity());
		arSceneView.getScene().addOnUpdateListener(this);
		arSceneView.getViewTreeObserver().addOnWindowFocusChangeListener(this::onWindowFocusChanged);
		return arSceneView;
	}

	public ArSceneView getArSceneView()
	{
		return arSceneView;
	}

	protected Config getSessionConfiguration(Session session)
	{
		return new Config(session);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// No camera-permission request or ARCore install check comes before the session, unlike
		// Sceneform's fragment.
		if (arSceneView.getSession() == null) {
			Session session = new Session(getActivity());
			session.configure(getSessionConfiguration(session));
			arSceneView.setupSession(session);
		}
		arSceneView.resume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		arSceneView.pause();
	}

	/** Called on each frame, after the session's update. */
	@Override
	public void onUpdate(FrameTime frameTime)
	{
		// The real fragment hides its plane-discovery hint here once a plane is tracked; the stand-in shows none.
	}

	protected void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus && getActivity() != null) {
			getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
