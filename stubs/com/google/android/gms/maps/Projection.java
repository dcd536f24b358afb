/*
 * Stand-in for com.google.android.gms.maps.Projection (play-services-maps): a plain linear projection of
 * the camera onto the map view, 256 pixels for 360 degrees at zoom 0, doubling with each zoom level.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection
{
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height)
	{
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double pixelsPerDegree()
	{
		// The stub is linear in latitude too, unlike the real map's Mercator projection, so points
		// far from the equator land elsewhere.
		return 256.0 * Math.pow(2.0, camera.zoom) / 360.0;
	}

	public Point toScreenLocation(LatLng location)
	{
		double scale = pixelsPerDegree();
		return new Point((int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale),
				(int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point)
	{
		double scale = pixelsPerDegree();
		return new LatLng(camera.target.latitude - (point.y - height / 2.0) / scale,
				camera.target.longitude + (point.x - width / 2.0) / scale);
	}
}
