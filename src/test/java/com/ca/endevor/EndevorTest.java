package com.ca.endevor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.commands.ElementCommandPropertyTester;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.TreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.ProjectView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/** Runs the jobs as a user does: the view's selection, its menu, commands and their dialogs. */
class EndevorTest {

	private static Throwable failure;

	static ProjectView view() throws Exception {
		return (ProjectView) UIPlugin.getActivePage().showView(ProjectView.ID);
	}

	/** The node of the expanded tree at the path of labels, each the start of a label. */
	static TreeNode node(String... path) throws Exception {
		TreeViewer viewer = view().getViewer();
		viewer.refresh();
		viewer.expandAll();
		TreeItem[] items = viewer.getTree().getItems();
		TreeItem found = null;
		for (String label : path) {
			found = Arrays.stream(items).filter(i -> i.getData().toString().startsWith(label)).findFirst().get();
			items = found.getItems();
		}
		return (TreeNode) found.getData();
	}

	/** Selects the nodes in the view and runs the command, as a menu click does. */
	static void run(String command, Map<String, String> parameters, Object... selection) throws Exception {
		ProjectView view = view();
		view.getViewer().setSelection(new StructuredSelection(selection));
		view.getSite().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
				view.getSite().getService(ICommandService.class).getCommand(command), parameters), null);
		if (failure != null) {
			Throwable t = failure;
			failure = null;
			throw new AssertionError(t);
		}
	}

	/** Answers the next dialog; a failure closes it and is thrown by run. */
	static void answer(Consumer<Shell> answer) {
		Display.getCurrent().timerExec(500, () -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.isVisible() && shell.getData() instanceof Dialog) {
					try {
						answer.accept(shell);
					} catch (Throwable t) {
						failure = t;
						shell.close();
					}
					return;
				}
			}
			answer(answer);
		});
	}

	static <T> List<T> find(Control control, Class<T> kind) {
		List<T> found = new ArrayList<>();
		if (kind.isInstance(control)) {
			found.add(kind.cast(control));
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			found.addAll(find(child, kind));
		}
		return found;
	}

	static Button button(Shell shell, String label) {
		return find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get();
	}

	/** The labels of the view's context menu and its submenus for the selected nodes. */
	static List<String> menu(Object node) throws Exception {
		view().getViewer().setSelection(new StructuredSelection(node));
		List<String> labels = new ArrayList<>();
		List<Menu> menus = new ArrayList<>(List.of(view().getViewer().getControl().getMenu()));
		for (int i = 0; i < menus.size(); i++) {
			menus.get(i).notifyListeners(SWT.Show, null);
			for (MenuItem item : menus.get(i).getItems()) {
				labels.add(item.getText());
				if (item.getMenu() != null) {
					menus.add(item.getMenu());
				}
			}
		}
		return labels;
	}

	/** Creates a project through the new project wizard on the stage; field 1 is the name. */
	static Project create(String name, boolean filterByLocation) throws Exception {
		answer(shell -> {
			assertFalse(button(shell, "Finish").isEnabled());
			find(shell, Text.class).get(1).setText(name);
			button(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation")).setSelection(filterByLocation);
			button(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation")).notifyListeners(SWT.Selection, null);
			button(shell, "Finish").notifyListeners(SWT.Selection, null);
		});
		run("org.eclipse.ui.newWizard", Map.of("newWizardId", "com.ca.endevor.newProjectWizard"), node("DEV/1"));
		return (Project) ProjectController.getInstance().getProject(name);
	}

	@Test
	void newProjectListsTheElementsOfItsStage() throws Exception {
		assertTrue(create("J1", true).getWorkspaceProject().isOpen());
		String children = Arrays.toString(node("J1 [").getChildren());
		assertTrue(children.contains("PAYROLL (COBOL) DEV/1/FINANCE/ACCTPAY level 1"), children);
		assertTrue(children.contains("PAYREC (COPY)") && !children.contains("TAXCALC"), children);
		assertTrue(children.endsWith(UIPlugin.bind("ProjectView.local") + "]"), children);
	}

	@Test
	void projectTreeListsStagesElementsUpTheMapAndLocalFiles() throws Exception {
		assertNotNull(node("DEV/2"));
		create("J2", false).getWorkspaceProject().getFile("NOTES.txt").create(new ByteArrayInputStream(new byte[0]), true, null);
		assertNotNull(node("J2 [", "TAXCALC (COBOL) DEV/2/FINANCE/ACCTPAY level 1"));
		assertTrue(node("J2 [", "Local", "NOTES.txt") instanceof LocalElementTreeNode);
	}

	@Test
	void newProjectPageRefusesTakenNamesAndMissingOrMixedComment() throws Exception {
		create("TAKEN", true);
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		store.setValue("pref_always_show_ci_desc_label", true);
		answer(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			List<Text> fields = find(shell, Text.class);
			fields.get(1).setText("TAKEN");
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			fields.get(1).setText("A*B");
			assertEquals("A", fields.get(1).getText());
			assertFalse(button(shell, "Finish").isEnabled()); // the comment is required
			fields.get(2).setText("it's \"mixed\"");
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			fields.get(2).setText("fine");
			assertTrue(button(shell, "Finish").isEnabled());
			shell.close();
		});
		run("org.eclipse.ui.newWizard", Map.of("newWizardId", "com.ca.endevor.newProjectWizard"), node("DEV/1"));
		store.setToDefault("pref_always_show_ci_desc_label");
	}

	@Test
	void contextMenuShowsWhatTheNodeAllows() throws Exception {
		Project project = create("J22", true);
		assertTrue(menu(node("DEV/1")).contains("New Project..."));
		List<String> items = menu(node("J22", "PAYROLL"));
		assertTrue(items.containsAll(List.of("Retrieve to Local", "Generate", "Browse", "Master")), items.toString());
		assertFalse(items.contains("To Package") || items.contains("Components") || items.contains("Create Element"));
		project.setContextPackage("PKG1");
		assertTrue(menu(node("J22", "PAYROLL")).contains("Generate to Package"));
		assertTrue(menu(node("J22")).contains("Create Element"));
	}

	@Test
	void testerAnswersFromLocationAndLocalFileStatus() throws Exception {
		Project project = create("TESTER", false);
		ElementCommandPropertyTester tester = new ElementCommandPropertyTester();
		ElementTreeNode entry = (ElementTreeNode) node("TESTER", "PAYROLL (COBOL) DEV/1");
		assertFalse(tester.test(entry, "canAddToProject", null, null) || tester.test(entry, "canCompare", null, null));
		assertTrue(tester.test(node("TESTER", "TAXCALC (COBOL) DEV/2"), "canAddToProject", null, null));
		IFile file = project.getWorkspaceProject().getFile("PAYROLL.cbl");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		LocalElementTreeNode local = new LocalElementTreeNode(null, file, null);
		assertFalse(tester.test(local, "canDoAdd", null, null));
		ListingMapperEntry status = new ListingMapperEntry(entry.getElement(), 1, "");
		TempFileManager.getInstance().register(file, status);
		assertFalse(tester.test(local, "canCompare", null, null) || tester.test(local, "canRevert", null, null));
		status.getFileStatus().add(StatusFlag.NOT_SYNCHRONIZED);
		assertTrue(tester.test(local, "canRevert", null, null) && !tester.test(local, "canDoAdd", null, null));
		status.getFileStatus().add(StatusFlag.FILE_CHANGED);
		assertTrue(tester.test(local, "canDoAdd", null, null));
		TempFileManager.getInstance().remove(file);
	}
}
