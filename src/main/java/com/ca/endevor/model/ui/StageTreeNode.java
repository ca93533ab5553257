/*
 * Root node for one environment and stage. It has no children of its own, and its label is the
 * descriptor's path, such as DEV/1.
 */
package com.ca.endevor.model.ui;

public class StageTreeNode extends TreeNode {

	private final LocationDescriptor locationDesc;

	public StageTreeNode(LocationDescriptor locationDesc) {
		super(null);
		this.locationDesc = locationDesc;
	}

	public LocationDescriptor getLocationDesc() {
		return locationDesc;
	}

	@Override
	public String toString() {
		return locationDesc.toString();
	}
}
