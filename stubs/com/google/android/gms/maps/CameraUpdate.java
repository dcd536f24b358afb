/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps): a change of the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	private final LatLng target;
	/** The new zoom, or NaN to keep the current one. */
	private final float zoom;

	CameraUpdate(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current)
	{
		return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
	}
}
