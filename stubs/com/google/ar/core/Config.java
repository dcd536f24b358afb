/*
 * Stand-in for com.google.ar.core.Config (ARCore): the session configuration, here only its cloud-anchor
 * mode (disabled by default, as in ARCore).
 */
package com.google.ar.core;

public class Config
{
	public enum CloudAnchorMode
	{
		DISABLED, ENABLED
	}

	private CloudAnchorMode cloudAnchorMode = CloudAnchorMode.DISABLED;

	/**
	 * The stub ignores the session, whereas ARCore's constructor uses it to create the native
	 * config.
	 */
	public Config(Session session)
	{
	}

	public Config setCloudAnchorMode(CloudAnchorMode mode)
	{
		cloudAnchorMode = mode;
		return this;
	}

	public CloudAnchorMode getCloudAnchorMode()
	{
		return cloudAnchorMode;
	}
}
