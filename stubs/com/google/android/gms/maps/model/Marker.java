/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a pin on the map with
 * its info-window state; at most one marker of a map shows its info window.
 */
package com.google.android.gms.maps.model;

public final class Marker
{
	/** The markers of the same map, shared so that showing one info window hides the others. */
	private final java.util.List<Marker> siblings;
	private LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;

	public Marker(java.util.List<Marker> siblings, MarkerOptions options)
	{
		this.siblings = siblings;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public void showInfoWindow()
	{
		for (Marker other : siblings) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public void hideInfoWindow()
	{
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown()
	{
		return infoWindowShown;
	}
}
