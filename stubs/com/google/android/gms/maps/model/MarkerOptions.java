/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps): a marker's position and texts.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}
}
