/*
 * Stand-in for com.google.ar.core.Frame (ARCore), which is native-backed: what one Session.update() found,
 * here the augmented images whose state changed since the update before.
 */
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Frame
{
	private final List<Object> updated;

	Frame(List<Object> updated)
	{
		this.updated = updated;
	}

	public <T> Collection<T> getUpdatedTrackables(Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		for (Object trackable : updated) {
			if (type.isInstance(trackable)) {
				result.add(type.cast(trackable));
			}
		}
		return result;
	}
}
