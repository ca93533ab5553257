/*
 * Workbench new-wizard for projects, built from a single page. If a stage node is the first
 * selected item, it becomes the page's starting stage; otherwise the page gets null. Finishing
 * refreshes the project view so that the new project appears.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.ui.views.ProjectView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewProjectWizard extends Wizard implements INewWizard {

	private StageTreeNode stage;
	private NewProjectPage page;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.NewProjectWizard_title);
		if (selection != null && selection.getFirstElement() instanceof StageTreeNode) {
			stage = (StageTreeNode) selection.getFirstElement();
		}
	}

	@Override
	public void addPages() {
		page = new NewProjectPage(Messages.NewProjectWizard_title, null, stage, true);
		addPage(page);
	}

	@Override
	public boolean canFinish() {
		// Depends on addPages having already created the page.
		return page.canFinish();
	}

	@Override
	public boolean performFinish() {
		boolean done = page.finish();
		ProjectView.refresh();
		return done;
	}
}
