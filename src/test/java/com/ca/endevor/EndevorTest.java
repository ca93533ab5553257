package com.ca.endevor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.commands.ElementCommandPropertyTester;
import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.TreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.ProjectView;
import com.ca.endevor.ui.wizards.AddElementWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.compare.CompareEditorInput;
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

	static final IPreferenceStore STORE = UIPlugin.getDefault().getPreferenceStore();
	static Throwable failure;

	static ProjectView view() throws Exception {
		return (ProjectView) UIPlugin.getActivePage().showView(ProjectView.ID);
	}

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

	static void run(String command, Map<String, String> parameters, Object node) throws Exception {
		view().getViewer().setSelection(new StructuredSelection(node));
		view().getSite().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
				view().getSite().getService(ICommandService.class).getCommand(command), parameters), null);
		if (failure != null) {
			throw new AssertionError(failure);
		}
	}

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

	static void press(Shell shell, String label) {
		button(shell, label).notifyListeners(SWT.Selection, null);
	}

	static List<String> menu(Object node) throws Exception {
		view().getViewer().setSelection(new StructuredSelection(node));
		List<String> labels = new ArrayList<>();
		List<Menu> menus = new ArrayList<>(List.of(view().getViewer().getControl().getMenu()));
		for (int i = 0; i < menus.size(); i++) {
			menus.get(i).notifyListeners(SWT.Show, null);
			for (MenuItem item : menus.get(i).getItems()) {
				labels.add(item.getText());
				menus.addAll(item.getMenu() == null ? List.of() : List.of(item.getMenu()));
			}
		}
		return labels;
	}

	static void newProject(Object stage, Consumer<Shell> answer) throws Exception {
		answer(answer);
		run("org.eclipse.ui.newWizard", Map.of("newWizardId", "com.ca.endevor.newProjectWizard"), stage);
	}

	static Project create(String name, boolean filterByLocation) throws Exception {
		newProject(node("DEV/1"), shell -> {
			assertFalse(button(shell, "Finish").isEnabled());
			find(shell, Text.class).get(1).setText(name);
			button(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation")).setSelection(filterByLocation);
			press(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation"));
			press(shell, "Finish");
		});
		return (Project) ProjectController.getInstance().getProject(name);
	}

	static String text(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes());
	}

	@Test
	void newProjectChecksItsFieldsAndListsTheElementsOfItsStage() throws Exception {
		create("TAKEN", true);
		STORE.setValue("pref_always_show_ci_desc_label", true);
		newProject(node("DEV/1"), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			List<Text> fields = find(shell, Text.class);
			fields.get(1).setText("TAKEN");
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			fields.get(1).setText("J1*");
			assertFalse(button(shell, "Finish").isEnabled());
			fields.get(2).setText("it's \"mixed\"");
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			fields.get(2).setText("fine");
			press(shell, "Finish");
		});
		STORE.setToDefault("pref_always_show_ci_desc_label");
		assertTrue(((Project) ProjectController.getInstance().getProject("J1")).getWorkspaceProject().isOpen());
		String children = Arrays.toString(node("J1 [").getChildren());
		assertTrue(children.contains("PAYROLL (COBOL) DEV/1/FINANCE/ACCTPAY level 1"), children);
		assertTrue(children.contains("PAYREC (COPY)") && !children.contains("TAXCALC"), children);
		assertTrue(children.endsWith(UIPlugin.bind("ProjectView.local") + "]"), children);
	}

	@Test
	void contextMenuShowsWhatTheNodeAllows() throws Exception {
		Project project = create("J22", true);
		assertTrue(menu(node("DEV/1")).contains("New Project..."));
		List<String> items = menu(node("J22", "PAYROLL"));
		assertTrue(items.containsAll(List.of("Retrieve to Local", "Generate", "Master")), items.toString());
		assertFalse(items.contains("To Package") || items.contains("Components") || items.contains("Create Element"));
		project.setContextPackage("PKG1");
		assertTrue(menu(node("J22", "PAYROLL")).contains("Generate to Package"));
		assertTrue(menu(node("J22")).contains("Create Element"));
	}

	@Test
	void treeListsElementsUpTheMapAndLocalFilesWhichTheTesterAnswersFor() throws Exception {
		IFile file = create("J2", false).getWorkspaceProject().getFile("PAYROLL.cbl");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		ElementCommandPropertyTester tester = new ElementCommandPropertyTester();
		ElementTreeNode entry = (ElementTreeNode) node("J2 [", "PAYROLL");
		assertTrue(tester.test(node("J2 [", "TAXCALC (COBOL) DEV/2/FINANCE/ACCTPAY level 1"), "canAddToProject", null, null));
		assertFalse(tester.test(entry, "canAddToProject", null, null) || tester.test(entry, "canCompare", null, null));
		LocalElementTreeNode local = (LocalElementTreeNode) node("J2 [", "Local", "PAYROLL.cbl");
		ListingMapperEntry status = new ListingMapperEntry(entry.getElement(), 1, "");
		TempFileManager.getInstance().register(file, status);
		status.getFileStatus().add(StatusFlag.NOT_SYNCHRONIZED);
		assertTrue(tester.test(local, "canRevert", null, null) && !tester.test(local, "canDoAdd", null, null));
		status.getFileStatus().add(StatusFlag.FILE_CHANGED);
		assertTrue(tester.test(local, "canDoAdd", null, null));
		TempFileManager.getInstance().getEntries().remove(file);
	}

	@Test
	void localCopyIsRetrievedOpenedComparedAddedAndReverted() throws Exception {
		Project project = create("J3", true);
		run("com.ca.endevor.ui.retrieveToLocalElementCommand", null, node("J3 [", "PAYREC"));
		IFile file = project.getWorkspaceProject().getFile("PAYREC.cpy");
		assertTrue(text(file).contains("PAY-RECORD"));
		assertEquals("PAYREC is signed out to " + System.getProperty("user.name"), assertThrows(IOException.class,
				() -> project.getConnectionObject().call("add", "", "user", "OTHER", "env", "DEV", "sys", "FINANCE",
						"sub", "ACCTPAY", "typ", "COPY", "ele", "PAYREC")).getMessage());
		UIPlugin.getActivePage().closeAllEditors(false);
		run("com.ca.endevor.ui.openElementCommand", null, node("J3 [", "Local", "PAYREC.cpy"));
		assertEquals(file, ((EndevorFileEditorInput) UIPlugin.getActivePage().getActiveEditor().getEditorInput()).getFile());

		file.setContents(new ByteArrayInputStream("changed".getBytes()), true, false, null);
		run("com.ca.endevor.ui.updateElementStatusCommand", null, node("J3 ["));
		run("com.ca.endevor.ui.compareElementCommand", null, node("J3 [", "Local", "PAYREC.cpy [FILE_CHANGED]"));
		assertTrue(UIPlugin.getActivePage().getActiveEditor().getEditorInput() instanceof CompareEditorInput);
		UIPlugin.getActivePage().closeAllEditors(false);
		run("com.ca.endevor.ui.compareElementCommand", null, node("J3 [", "PAYREC"));
		assertTrue(UIPlugin.getActivePage().getActiveEditor().getEditorInput() instanceof CompareEditorInput);

		STORE.setValue("pref_require_ccid", true);
		answer(shell -> {
			find(shell, Text.class).get(2).setText("");
			press(shell, "Finish");
			assertNotNull(((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage());
			find(shell, Text.class).get(2).setText("CCID8");
			press(shell, "Finish");
		});
		run("com.ca.endevor.ui.addElementCommand", null, node("J3 [", "Local", "PAYREC.cpy"));
		STORE.setToDefault("pref_require_ccid");
		assertEquals("CCID8", STORE.getString("pref_global_ccid"));
		assertNotNull(node("J3 [", "PAYREC (COPY) DEV/1/FINANCE/ACCTPAY level 2"));

		file.setContents(new ByteArrayInputStream("again".getBytes()), true, false, null);
		run("com.ca.endevor.ui.revertElementCommand", null, node("J3 [", "Local", "PAYREC.cpy []"));
		assertEquals("changed", text(file));
	}

	@Test
	void elementIsViewedCreatedAndAddedFromADataSet() throws Exception {
		Project project = create("J5", true);
		run("com.ca.endevor.ui.viewElementCommand", null, node("J5 [", "PAYROLL"));
		IFile view = project.getWorkspaceProject().getFile("listings/PAYROLL.view.txt");
		assertTrue(view.isReadOnly() && text(view).contains("PROGRAM-ID. PAYROLL."));

		File source = File.createTempFile("newcopy", ".cpy");
		Files.writeString(source.toPath(), "       01 NEW-RECORD.");
		answer(shell -> {
			find(shell, Text.class).get(0).setText(source.getPath());
			press(shell, "Next >");
			find(shell, Text.class).get(1).setText("FINANCE");
			find(shell, Text.class).get(2).setText("ACCTPAY");
			press(shell, "Finish");
		});
		run("com.ca.endevor.ui.createElementCommand", null, node("J5 ["));
		assertNotNull(node("J5 [", source.getName().substring(0, 8).toUpperCase() + " (COPY) DEV/1/FINANCE/ACCTPAY level 1"));

		AddActionOptions ready = new AddActionOptions();
		List<AddActionOptions> options = new AddElementWizard(project, List.of(new ESEDsname(null, "USER.SRC", "DSNPGM"),
				new ESEUSSPath(null, "/u/src", "usspgm.cbl"), "local.cpy", ready)).getOptionList();
		assertTrue(options.size() == 4 && options.get(3) == ready);
		assertEquals("COBOL", options.get(1).getType().getName());
		options.get(0).setType(options.get(1).getType());
		options.get(0).setEnvironment("DEV");
		options.get(0).setSystem("FINANCE");
		options.get(0).setSubsystem("ACCTPAY");
		project.getConnectionObject().call("add", null, options.get(0).toParams());
		assertNotNull(node("J5 [", "DSNPGM (COBOL)"));
	}
}
