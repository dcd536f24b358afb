/*
 * Stand-in for com.google.ar.core.Pose (ARCore): a position and an orientation in the session's world,
 * which the stand-in only carries from where a caller puts an image to the anchors made there.
 */
package com.google.ar.core;

/**
 * Keeps neither argument, where ARCore's Pose stores both.
 */
public final class Pose
{
	/** translation {x, y, z} in metres; rotation a quaternion {x, y, z, w}. */
	public Pose(float[] translation, float[] rotation)
	{
	}
}
