/*
 * Stand-in for com.google.ar.sceneform.AnchorNode (Sceneform, not served by any repository): a node placed
 * at an ARCore anchor.
 */
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

/**
 * Does not follow the anchor's pose each frame as Sceneform's AnchorNode does.
 */
public class AnchorNode extends Node
{
	private Anchor anchor;

	public AnchorNode(Anchor anchor)
	{
		this.anchor = anchor;
	}

	public Anchor getAnchor()
	{
		return anchor;
	}
}
