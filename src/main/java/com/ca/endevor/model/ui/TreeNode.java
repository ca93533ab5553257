/*
 * Base class of the view's tree nodes. It keeps the parent given at construction and reports no
 * children unless a subclass overrides getChildren.
 */
package com.ca.endevor.model.ui;

public abstract class TreeNode {

	private final Object parent;

	protected TreeNode(Object parent) {
		this.parent = parent;
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		return new Object[0];
	}
}
