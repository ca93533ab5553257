/*
 * First page of the add wizard. It takes a local file path and is complete only when that path
 * names an existing regular file. Going on to the next page replaces the wizard's option list with
 * a single entry for that file.
 */
package com.ca.endevor.ui.wizards;

import java.io.File;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class EndevorSourceFilePage extends AbstractWizardPage {

	private Text fileText;

	public EndevorSourceFilePage() {
		super("com.ca.endevor.sourceFilePage", Messages.EndevorSourceFilePage_title, null);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = createComposite(parent, 2);
		createLabel(composite, "Local file");
		fileText = createTextField(composite);
		setControl(composite);
		setPageComplete(false);
	}

	@Override
	protected void updateWidgetEnablements() {
		setPageComplete(new File(fileText.getText()).isFile());
	}

	@Override
	public IWizardPage getNextPage() {
		// JFace also calls getNextPage to decide whether the Next button is enabled, so this can
		// run many times. Resetting the list first keeps it at exactly one entry for the current
		// file.
		if (isPageComplete()) {
			File file = new File(fileText.getText());
			AddElementWizard wizard = (AddElementWizard) getWizard();
			wizard.resetOptionsList();
			wizard.addToOptionsList(List.of(file.getName()), file.getParent(), null, null, true, true, false);
		}
		return super.getNextPage();
	}
}
