/*
 * Stand-in for com.google.ar.sceneform.Node (Sceneform, not served by any repository): a node of the scene
 * graph with its parent, children and renderable. Nothing is drawn.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.ModelRenderable;

/**
 * Carries no position, rotation or scale, unlike Sceneform's Node.
 */
public class Node extends NodeParent
{
	private NodeParent parent;
	private ModelRenderable renderable;

	/** Moves the node under the given parent, or out of the scene graph with null. */
	public void setParent(NodeParent parent)
	{
		if (this.parent != null) {
			this.parent.children.remove(this);
		}
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public final NodeParent getParent()
	{
		return parent;
	}

	public void setRenderable(ModelRenderable renderable)
	{
		this.renderable = renderable;
	}

	public ModelRenderable getRenderable()
	{
		return renderable;
	}
}
