package com.ca.endevor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.wizards.NewProjectWizard;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class ProjectTest {

	/** Creates a project as a user does, through the wizard; field 1 is the name, 6 the element pattern. */
	static Project create(String name, String stage, boolean filterByLocation) throws Exception {
		Ui.answer(shell -> {
			List<Text> fields = Ui.find(shell, Text.class);
			fields.get(1).setText(name);
			if (!filterByLocation) {
				Ui.button(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation")).setSelection(false);
				Ui.press(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation"));
			}
			Ui.press(shell, "Finish");
		});
		Ui.run("org.eclipse.ui.newWizard", Map.of("newWizardId", "com.ca.endevor.newProjectWizard"),
				Ui.node(stage));
		return (Project) ProjectController.getInstance().getProject(name);
	}

	@Test
	void newProjectOnStageListsItsElements() throws Exception {
		Ui.answer(shell -> {
			List<Text> fields = Ui.find(shell, Text.class);
			assertFalse(Ui.button(shell, "Finish").isEnabled());
			fields.get(1).setText("J1");
			assertTrue(Ui.button(shell, "Finish").isEnabled());
			Ui.press(shell, "Finish");
		});
		Ui.run("org.eclipse.ui.newWizard", Map.of("newWizardId", "com.ca.endevor.newProjectWizard"),
				Ui.node("DEV/1"));
		assertTrue(ProjectController.getInstance().getProject("J1") instanceof Project);
		assertTrue(((Project) ProjectController.getInstance().getProject("J1")).getWorkspaceProject().isOpen());
		String children = Arrays.toString(Ui.node("J1").getChildren());
		assertTrue(children.contains("PAYROLL (COBOL) DEV/1/FINANCE/ACCTPAY level 1"), children);
		assertTrue(children.contains("PAYREC (COPY)"), children);
		assertTrue(children.endsWith(UIPlugin.bind("ProjectView.local") + "]"), children);
		assertFalse(children.contains("TAXCALC"), children);
	}

	@Test
	void projectTreeListsStagesUpTheMapAndLocalFiles() throws Exception {
		assertNotNull(Ui.node("DEV/2"));
		Project project = create("J2", "DEV/1", false);
		project.getWorkspaceProject().getFile("NOTES.txt").create(new ByteArrayInputStream(new byte[0]), true, null);
		Object[] children = new ProjectTreeNode(project).getChildren();
		assertTrue(Arrays.toString(children).contains("TAXCALC (COBOL) DEV/2/FINANCE/ACCTPAY level 1"));
		Object[] local = ((com.ca.endevor.model.ui.TreeNode) children[children.length - 1]).getChildren();
		assertEquals("NOTES.txt", ((LocalElementTreeNode) local[0]).getLocalFile().getName());
	}

	@Test
	void newProjectPageChecksNameCommentAndCcid() throws Exception {
		create("TAKEN", "DEV/1", true);
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		store.setValue("pref_always_show_ci_desc_label", true);
		store.setValue("pref_require_ccid", true);
		NewProjectWizard wizard = new NewProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection((StageTreeNode) Ui.node("DEV/1")));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		List<Text> fields = Ui.find(dialog.getShell(), Text.class);
		try {
			fields.get(1).setText("TAKEN");
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			fields.get(1).setText("FRESH");
			assertFalse(wizard.canFinish()); // comment and CCID are required and empty
			assertNull(dialog.getCurrentPage().getErrorMessage());
			fields.get(2).setText("it's \"mixed\"");
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			fields.get(2).setText("fine");
			fields.get(3).setText("CCID1");
			assertTrue(wizard.canFinish());
			fields.get(1).setText("A*B");
			assertEquals("A", fields.get(1).getText());
		} finally {
			dialog.close();
			store.setToDefault("pref_always_show_ci_desc_label");
			store.setToDefault("pref_require_ccid");
		}
	}
}
