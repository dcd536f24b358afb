/*
 * Stand-in for com.google.ar.core.TrackingState (ARCore).
 */
package com.google.ar.core;

public enum TrackingState
{
	TRACKING, PAUSED, STOPPED
}
