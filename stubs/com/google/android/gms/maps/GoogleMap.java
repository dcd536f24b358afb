/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), which needs Play services on a
 * device: it keeps the camera position and the markers of the view that hosts it, projects linearly onto
 * that view (Projection), and finishes animateCamera through its callback on the UI thread.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public interface CancelableCallback
	{
		void onFinish();

		void onCancel();
	}

	public interface OnCameraIdleListener
	{
		void onCameraIdle();
	}

	private final View host;
	private final Handler ui = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0f);
	private OnCameraIdleListener idleListener;
	/** The callback of the camera animation still running, or null. */
	private CancelableCallback running;

	/** A map drawn into the given view, whose size the projection uses. */
	public GoogleMap(View host)
	{
		this.host = host;
	}

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	public Projection getProjection()
	{
		return new Projection(camera, host.getWidth(), host.getHeight());
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public void clear()
	{
		markers.clear();
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener)
	{
		idleListener = listener;
	}

	/** Moves the camera at once; the idle listener hears of it on the UI thread. */
	public void moveCamera(CameraUpdate update)
	{
		cancelRunning();
		camera = update.applyTo(camera);
		ui.post(() -> {
			if (idleListener != null) {
				idleListener.onCameraIdle();
			}
		});
	}

	/** Moves the camera on the UI thread, then calls back; a newer move cancels this one. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback)
	{
		cancelRunning();
		running = callback;
		// The stub applies the update in a single UI post with no frames in between, unlike the
		// real map, which animates over a default duration.
		ui.post(() -> {
			if (running != callback) {
				return;
			}
			running = null;
			camera = update.applyTo(camera);
			if (idleListener != null) {
				idleListener.onCameraIdle();
			}
			if (callback != null) {
				callback.onFinish();
			}
		});
	}

	private void cancelRunning()
	{
		CancelableCallback cancelled = running;
		running = null;
		if (cancelled != null) {
			cancelled.onCancel();
		}
	}
}
