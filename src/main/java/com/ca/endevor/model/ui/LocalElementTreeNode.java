/*
 * Tree node for a local file, linked to the node of its element when one is tracked.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.TempFileManager;

import org.eclipse.core.resources.IFile;

public class LocalElementTreeNode extends TreeNode {

	private final IFile localFile;
	private final ElementTreeNode elementNode;

	public LocalElementTreeNode(Object parent, IFile localFile, ElementTreeNode elementNode) {
		super(parent);
		this.localFile = localFile;
		this.elementNode = elementNode;
	}

	public IFile getLocalFile() {
		return localFile;
	}

	public ElementTreeNode getElementNode() {
		return elementNode;
	}

	/**
	 * The label is the file name, followed by the status flag set in declaration order and "
	 * unsourced" when marked, for example "PROG.cbl [FILE_CHANGED] unsourced"; an untracked file
	 * shows its name only.
	 */
	@Override
	public String toString() {
		ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry(localFile);
		return localFile.getName() + (entry == null ? "" : " " + entry.getFileStatus()
				+ (entry.isUnsourced() ? " unsourced" : ""));
	}
}
