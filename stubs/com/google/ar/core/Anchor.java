/*
 * Stand-in for com.google.ar.core.Anchor (ARCore), which is native-backed: a fixed pose with a tracking
 * state and, for an anchor being hosted or resolved, a cloud state that the Session moves to success or to
 * an error on its next update.
 */
package com.google.ar.core;

public class Anchor
{
	public enum CloudAnchorState
	{
		NONE, TASK_IN_PROGRESS, SUCCESS, ERROR_HOSTING_DATASET_PROCESSING_FAILED, ERROR_CLOUD_ID_NOT_FOUND;

		public boolean isError()
		{
			return name().startsWith("ERROR_");
		}
	}

	Pose pose;
	TrackingState trackingState;
	CloudAnchorState cloudAnchorState = CloudAnchorState.NONE;
	String cloudAnchorId;

	Anchor(Pose pose, TrackingState trackingState)
	{
		this.pose = pose;
		this.trackingState = trackingState;
	}

	public Pose getPose()
	{
		return pose;
	}

	public TrackingState getTrackingState()
	{
		return trackingState;
	}

	public CloudAnchorState getCloudAnchorState()
	{
		return cloudAnchorState;
	}

	/** The id the cloud keeps the anchor under, once hosted or resolved; else null. */
	public String getCloudAnchorId()
	{
		return cloudAnchorId;
	}

	/** Stops tracking the anchor for good. */
	public void detach()
	{
		trackingState = TrackingState.STOPPED;
	}
}
