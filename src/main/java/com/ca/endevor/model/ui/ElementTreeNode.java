/*
 * Tree node for one element; its label and component flag come from the element.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.Element;

public class ElementTreeNode extends TreeNode {

	private final Element element;

	public ElementTreeNode(Object parent, Element element) {
		super(parent);
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	public boolean isUsingComponents() {
		return element.isUsingComponents();
	}

	@Override
	public String toString() {
		return element.toString();
	}
}
