/*
 * Stand-in for com.google.ar.core.AugmentedImage (ARCore), which is native-backed: an image the session
 * tracks, by name, at the centre pose and with the tracking method a caller gave it (Session.putImageInView).
 */
package com.google.ar.core;

public class AugmentedImage
{
	public enum TrackingMethod
	{
		NOT_TRACKING, FULL_TRACKING, LAST_KNOWN_POSE
	}

	private final String name;
	Pose centerPose;
	TrackingState trackingState = TrackingState.TRACKING;
	TrackingMethod trackingMethod;

	AugmentedImage(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Pose getCenterPose()
	{
		return centerPose;
	}

	public TrackingState getTrackingState()
	{
		return trackingState;
	}

	public TrackingMethod getTrackingMethod()
	{
		return trackingMethod;
	}

	/** An anchor at the given pose, in the image's tracking state. */
	public Anchor createAnchor(Pose pose)
	{
		return new Anchor(pose, trackingState);
	}
}
