/*
 * Tree node for one project. Its children are one node per project element, followed by a single
 * local node that is handed those same element nodes.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.UIPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectTreeNode extends TreeNode {

	private final Project project;

	public ProjectTreeNode(Project project) {
		super(null);
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	@Override
	public Object[] getChildren() {
		// The children are rebuilt from the project on every call. If listing the elements fails,
		// the error is logged and the nodes made so far are kept, and the local node is still
		// added last.
		List<ElementTreeNode> elementNodes = new ArrayList<>();
		try {
			for (Element element : project.getElements()) {
				elementNodes.add(new ElementTreeNode(this, element));
			}
		} catch (IOException e) {
			UIPlugin.logError(e);
		}
		List<Object> children = new ArrayList<>(elementNodes);
		children.add(new LocalProjectTreeNode(this, elementNodes));
		return children.toArray();
	}

	@Override
	public String toString() {
		return project.toString();
	}
}
