/*
 * Stand-in for com.google.ar.sceneform.FrameTime (Sceneform, not served by any repository): the time of a
 * frame and the time since the frame before.
 */
package com.google.ar.sceneform;

/**
 * Has none of Sceneform's getters, such as getDeltaSeconds.
 */
public class FrameTime
{
	private final long startNanos;
	private final long deltaNanos;

	public FrameTime(long startNanos, long deltaNanos)
	{
		this.startNanos = startNanos;
		this.deltaNanos = deltaNanos;
	}
}
