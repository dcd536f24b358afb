/*
 * Stand-in for com.google.ar.sceneform.NodeParent (Sceneform, not served by any repository): what holds
 * child nodes, the scene or a node.
 */
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeParent
{
	final List<Node> children = new ArrayList<Node>();

	public final void addChild(Node child)
	{
		child.setParent(this);
	}

	public final List<Node> getChildren()
	{
		return Collections.unmodifiableList(children);
	}
}
