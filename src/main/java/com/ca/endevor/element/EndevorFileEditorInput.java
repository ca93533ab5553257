/*
 * Wraps a workspace file as editor input for opening element files.
 */
package com.ca.endevor.element;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

public class EndevorFileEditorInput extends FileEditorInput {

	public EndevorFileEditorInput(IFile file) {
		super(file);
	}
}
