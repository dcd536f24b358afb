/*
 * Stand-in for com.google.ar.core.Session (ARCore), which needs a device camera and native tracking.
 * No camera: the augmented images in view are the ones a caller puts there (putImageInView, stopImage),
 * and each update() reports those changed since the last one. The cloud-anchor service is a map kept by the
 * process: on the next update a hosted anchor gets a new cloud id when it is still tracking, and a resolved
 * id is found when it was hosted; otherwise the cloud state becomes the error ARCore gives for that case.
 */
package com.google.ar.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Session
{
	/** The cloud: the pose of each hosted anchor by its cloud id. */
	private static final Map<String, Pose> CLOUD = new ConcurrentHashMap<String, Pose>();

	private Config config;
	private final Map<String, AugmentedImage> images = new LinkedHashMap<String, AugmentedImage>();
	private final List<Object> changed = new ArrayList<Object>();
	/** Cloud anchors in progress: the local anchor being hosted, or the cloud id being resolved. */
	private final Map<Anchor, Object> cloudTasks = new LinkedHashMap<Anchor, Object>();

	/**
	 * The context is ignored. ARCore's constructor throws when ARCore is missing or unsupported on
	 * the device.
	 */
	public Session(Context context)
	{
		config = new Config(this);
	}

	public void configure(Config config)
	{
		this.config = config;
	}

	/** A new anchor at the local anchor's pose, whose cloud state follows the hosting. */
	public synchronized Anchor hostCloudAnchor(Anchor anchor)
	{
		Anchor cloudAnchor = newCloudAnchor(anchor.getPose(), TrackingState.TRACKING);
		cloudTasks.put(cloudAnchor, anchor);
		return cloudAnchor;
	}

	/** A new anchor, not tracking until the id is resolved, whose cloud state follows the resolving. */
	public synchronized Anchor resolveCloudAnchor(String cloudAnchorId)
	{
		Anchor cloudAnchor = newCloudAnchor(null, TrackingState.PAUSED);
		cloudTasks.put(cloudAnchor, cloudAnchorId);
		return cloudAnchor;
	}

	private Anchor newCloudAnchor(Pose pose, TrackingState state)
	{
		if (config.getCloudAnchorMode() != Config.CloudAnchorMode.ENABLED) {
			throw new IllegalStateException("Cloud anchors are not enabled in the session configuration");
		}
		Anchor cloudAnchor = new Anchor(pose, state);
		cloudAnchor.cloudAnchorState = Anchor.CloudAnchorState.TASK_IN_PROGRESS;
		return cloudAnchor;
	}

	/** Puts the named image in view (or moves it), at the given centre pose and tracked by the given method. */
	public synchronized AugmentedImage putImageInView(String name, Pose centerPose, AugmentedImage.TrackingMethod method)
	{
		AugmentedImage image = images.get(name);
		if (image == null) {
			image = new AugmentedImage(name);
			images.put(name, image);
		}
		image.centerPose = centerPose;
		image.trackingMethod = method;
		changed.remove(image);
		changed.add(image);
		return image;
	}

	/** The session stops tracking the named image: the next update reports it STOPPED, then forgets it. */
	public synchronized void stopImage(String name)
	{
		AugmentedImage image = images.remove(name);
		if (image != null) {
			image.trackingState = TrackingState.STOPPED;
			image.trackingMethod = AugmentedImage.TrackingMethod.NOT_TRACKING;
			changed.remove(image);
			changed.add(image);
		}
	}

	/**
	 * This stub declares no CameraNotAvailableException, which ARCore's update throws, and the
	 * frame it returns carries no camera image.
	 */
	public synchronized Frame update()
	{
		for (Map.Entry<Anchor, Object> task : cloudTasks.entrySet()) {
			Anchor cloudAnchor = task.getKey();
			if (task.getValue() instanceof Anchor) {
				Anchor local = (Anchor) task.getValue();
				if (local.getTrackingState() == TrackingState.TRACKING) {
					cloudAnchor.cloudAnchorId = UUID.randomUUID().toString();
					CLOUD.put(cloudAnchor.cloudAnchorId, local.getPose());
					cloudAnchor.cloudAnchorState = Anchor.CloudAnchorState.SUCCESS;
				} else {
					cloudAnchor.cloudAnchorState = Anchor.CloudAnchorState.ERROR_HOSTING_DATASET_PROCESSING_FAILED;
				}
			} else {
				Pose pose = CLOUD.get((String) task.getValue());
				if (pose != null) {
					cloudAnchor.cloudAnchorId = (String) task.getValue();
					cloudAnchor.pose = pose;
					cloudAnchor.trackingState = TrackingState.TRACKING;
					cloudAnchor.cloudAnchorState = Anchor.CloudAnchorState.SUCCESS;
				} else {
					cloudAnchor.cloudAnchorState = Anchor.CloudAnchorState.ERROR_CLOUD_ID_NOT_FOUND;
				}
			}
		}
		cloudTasks.clear();
		Frame frame = new Frame(new ArrayList<Object>(changed));
		changed.clear();
		return frame;
	}
}
