/*
 * Stand-in for com.google.ar.sceneform.HitTestResult (Sceneform, not served by any repository): the node a
 * touch hit, or null.
 */
package com.google.ar.sceneform;

public class HitTestResult
{
	private final Node node;

	HitTestResult(Node node)
	{
		this.node = node;
	}

	public Node getNode()
	{
		return node;
	}
}
