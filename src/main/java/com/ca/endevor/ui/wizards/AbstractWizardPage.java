/*
 * Base class for the wizard pages, with helpers that build grid composites, labels and text
 * fields. Text fields report every change to updateWidgetEnablements, which each subclass
 * overrides to recompute whether its page is complete.
 */
package com.ca.endevor.ui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractWizardPage extends WizardPage {

	protected AbstractWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	protected Composite createComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The false argument lets the columns keep their own widths instead of being made equal.
		composite.setLayout(new GridLayout(columns, false));
		return composite;
	}

	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	protected Text createTextField(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every change re-runs updateWidgetEnablements, including a setText made from code. An
		// override can therefore be called while its page is still being built, and it must read
		// only fields that already exist.
		text.addModifyListener(e -> updateWidgetEnablements());
		return text;
	}

	protected void updateWidgetEnablements() {
	}
}
