/*
 * Keeps the Context passed at construction, from which device information is read.
 */
package com.solvavo.api.util;

import android.content.Context;

/**
 * Device information, read through the app's context.
 */
public final class DeviceUtil
{
	private final Context context;

	public DeviceUtil(Context context)
	{
		this.context = context;
	}
}
