/*
 * Tree node listing the local files of a project's workspace project. Children are rebuilt on each
 * call and linked to element nodes through the temp file registry. The parent must be a project
 * tree node, because getChildren reads the project from it.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class LocalProjectTreeNode extends TreeNode {

	private final List<ElementTreeNode> elementNodes;

	public LocalProjectTreeNode(ProjectTreeNode parent, List<ElementTreeNode> elementNodes) {
		super(parent);
		this.elementNodes = elementNodes;
	}

	@Override
	public Object[] getChildren() {
		List<LocalElementTreeNode> children = new ArrayList<>();
		org.eclipse.core.resources.IProject folder = ((ProjectTreeNode) getParent()).getProject().getWorkspaceProject();
		try {
			// A closed project yields no children. Only direct members are scanned, so the
			// listings folder and its files never appear.
			for (IResource resource : folder.isOpen() ? folder.members() : new IResource[0]) {
				// Skips folders and dot-named files such as ".project".
				if (resource instanceof IFile && !resource.getName().startsWith(".")) {
					Element element = TempFileManager.getInstance().getEditElement((IFile) resource);
					children.add(new LocalElementTreeNode(this, (IFile) resource,
							elementNodes.stream().filter(node -> node.getElement().equals(element)).findFirst().orElse(null)));
				}
			}
		} catch (CoreException e) {
			UIPlugin.logError(e);
		}
		return children.toArray();
	}

	@Override
	public String toString() {
		return UIPlugin.bind("ProjectView.local");
	}
}
