package com.ca.endevor.model.ui;

import java.util.Objects;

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

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && o.toString().equals(toString())
				&& Objects.equals(parent, ((TreeNode) o).parent);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
