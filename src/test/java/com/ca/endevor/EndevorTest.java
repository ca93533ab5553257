/*
 * Drives the workbench the way a user would. node selects a tree item by label prefixes, and run
 * executes a command with that item selected. answer or reply, scheduled before the command, fills
 * in the modal dialog the command opens. The checks then read editors, workspace files, tree
 * labels, menus and server replies. Errors raised inside dialog callbacks are carried out through
 * the static failure field. Preferences changed by a test are reset to their defaults before the
 * test ends.
 */
package com.ca.endevor;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.model.ui.TreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.ProjectView;
import com.ca.endevor.ui.wizards.AddElementWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/** Runs the commands as a user does: the view's selection, its menu, commands and their dialogs. */
class EndevorTest {

	/**
	 * The plugin's own preference store, which the wizard pages under test read.
	 */
	static final IPreferenceStore STORE = UIPlugin.getDefault().getPreferenceStore();
	/**
	 * Set when a dialog callback fails, because an error thrown there would not reach the test.
	 * execute rethrows it once the command returns.
	 */
	static Throwable failure;

	static ProjectView view() throws Exception {
		return (ProjectView) UIPlugin.getActivePage().showView(ProjectView.ID);
	}

	/**
	 * Each label selects the first item at its level whose data text starts with it. For example,
	 * the path "J3 [", "Local", "PAYREC.cpy" descends three levels. A label with no match throws
	 * NoSuchElementException.
	 */
	static TreeNode node(String... path) throws Exception {
		TreeViewer viewer = view().getViewer();
		viewer.refresh();
		// Expanding every level first creates the tree items for nested nodes, which the viewer
		// otherwise makes only when a node is opened.
		viewer.expandAll();
		TreeItem[] items = viewer.getTree().getItems();
		TreeItem found = null;
		for (String label : path) {
			found = Arrays.stream(items).filter(i -> i.getData().toString().startsWith(label)).findFirst().get();
			items = found.getItems();
		}
		// Selecting through the viewer updates the site selection that command handlers read.
		view().getViewer().setSelection(new StructuredSelection(found.getData()));
		return (TreeNode) found.getData();
	}

	static void execute(String command, Map<String, String> parameters) throws Exception {
		// The command runs synchronously. A modal dialog opened by the handler spins the event
		// loop, and that is what lets a timer set by answer run in the meantime.
		view().getSite().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
				view().getSite().getService(ICommandService.class).getCommand(command), parameters), null);
		if (failure != null) {
			throw new AssertionError(failure);
		}
	}

	static void run(String command, String... path) throws Exception {
		node(path);
		execute("com.ca.endevor.ui." + command, null);
	}

	static void answer(Consumer<Shell> answer) {
		// Polls every 500 ms on the UI thread until a visible shell backed by a Dialog appears,
		// then runs the callback once. If the callback fails, the error is stored and the shell is
		// closed so the command can return. Polling has no limit.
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
		// Searches depth-first, parent before children, so field positions such as get(2) follow
		// the order in which the controls were created in the shell.
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			found.addAll(find(child, kind));
		}
		return found;
	}

	static Button button(Shell shell, String label) {
		// Drops mnemonic markers, so a button labelled &Finish matches "Finish".
		return find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get();
	}

	static void press(Shell shell, String label) {
		button(shell, label).notifyListeners(SWT.Selection, null);
	}

	/** OK to the next dialog, once the text is typed in its field or, without one, found as its message. */
	static void reply(String text) {
		answer(shell -> {
			List<Text> fields = find(shell, Text.class);
			if (fields.isEmpty()) {
				// When the dialog has no text field, its message must equal the text exactly.
				assertTrue(find(shell, Label.class).stream().anyMatch(l -> l.getText().equals(text)), text);
			} else {
				fields.get(0).setText(text);
			}
			press(shell, "OK");
		});
	}

	static IEditorInput input() {
		return UIPlugin.getActivePage().getActiveEditor().getEditorInput();
	}

	static String listing() throws Exception {
		IFile file = input().getAdapter(IFile.class);
		assertTrue(file.isReadOnly());
		return text(file);
	}

	static List<String> menu(String... path) throws Exception {
		node(path);
		List<String> labels = new ArrayList<>();
		// Walks the menu and its submenus breadth-first, listing submenu labels too. The Show
		// event makes the menu manager fill in contributed items before they are read.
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

	static void newProject(Consumer<Shell> answer) throws Exception {
		// Scheduled first, because the wizard dialog is modal and execute blocks until it closes.
		answer(answer);
		node("DEV/1");
		execute("org.eclipse.ui.newWizard", Map.of("newWizardId", "com.ca.endevor.newProjectWizard"));
	}

	static Project create(String name) throws Exception {
		newProject(shell -> {
			assertFalse(button(shell, "Finish").isEnabled());
			find(shell, Text.class).get(1).setText(name);
			// setSelection alone sends no event, so the box is cleared first and press then
			// notifies its listeners.
			button(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation")).setSelection(false);
			press(shell, UIPlugin.bind("ProjectPage.filterByProjectLocation"));
			press(shell, "Finish");
		});
		return (Project) ProjectController.getInstance().getProject(name);
	}

	static String server(String content, String... more) throws Exception {
		// Adds content as a COBOL element at DEV, FINANCE and ACCTPAY. Extra key and value pairs
		// from more follow these defaults, and the server's reply is returned as text.
		List<String> params = new ArrayList<>(List.of("env", "DEV", "sys", "FINANCE", "sub", "ACCTPAY", "typ", "COBOL"));
		params.addAll(List.of(more));
		return ProjectController.getInstance().getConnection().call("add", content, params.toArray(String[]::new));
	}

	static String text(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes());
	}

	@Test
	void newProjectChecksItsFieldsAndListsTheElementsOfItsStage() throws Exception {
		// Creates a project named TAKEN so that the dialog below can exercise the duplicate-name
		// check.
		create("TAKEN");
		STORE.setValue("pref_always_show_ci_desc_label", true);
		// Steps through the errors one at a time: a duplicate name, a name containing * that keeps
		// Finish disabled, and a comment that mixes both kinds of quote. Unlike create, this
		// leaves the location filter as it is.
		newProject(shell -> {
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
		String children = Arrays.toString(node("J1 [").getChildren());
		// Expects the DEV/1 elements to be listed without TAXCALC, with the local node last.
		assertTrue(children.contains("PAYROLL (COBOL) DEV/1/FINANCE/ACCTPAY level 1") && children.contains("PAYREC (COPY)")
				&& !children.contains("TAXCALC") && children.endsWith(UIPlugin.bind("ProjectView.local") + "]"), children);
	}

	@Test
	void treeAndMenusShowWhatEachNodeAllows() throws Exception {
		create("J2");
		assertTrue(menu("DEV/1").contains("New Project...") && menu("J2 [").contains("Create Element"));
		assertTrue(menu("J2 [", "TAXCALC").contains("Add to Project"));
		List<String> items = menu("J2 [", "PAYROLL");
		assertTrue(items.containsAll(List.of("Retrieve to Local", "Generate", "Master")), items.toString());
		assertTrue(Collections.disjoint(items, List.of("To Package", "Components", "Add to Project", "Compare", "Create Element")),
				items.toString());
	}

	@Test
	void localCopyIsRetrievedOpenedComparedAddedAndReverted() throws Exception {
		Project project = create("J3");
		run("retrieveToLocalElementCommand", "J3 [", "PAYREC");
		IFile file = project.getWorkspaceProject().getFile("PAYREC.cpy");
		assertTrue(text(file).contains("PAY-RECORD"));
		UIPlugin.getActivePage().closeAllEditors(false);
		run("openElementCommand", "J3 [", "Local", "PAYREC.cpy");
		assertEquals(file, input().getAdapter(IFile.class));

		// Changing the file makes updateElementStatusCommand add FILE_CHANGED to its label, and
		// that label is used to find it.
		file.setContents(new ByteArrayInputStream("changed".getBytes()), true, false, null);
		run("updateElementStatusCommand", "J3 [");
		List<String> local = List.of("Add", "Revert", "Compare");
		assertTrue(menu("J3 [", "Local", "PAYREC.cpy [FILE_CHANGED]").containsAll(local));
		run("compareElementCommand", "J3 [", "Local", "PAYREC.cpy [FILE_CHANGED]");
		assertTrue(input() instanceof CompareEditorInput);
		UIPlugin.getActivePage().closeAllEditors(false);
		run("compareElementCommand", "J3 [", "PAYREC");
		assertTrue(input() instanceof CompareEditorInput);

		STORE.setValue("pref_require_ccid", true);
		// Answers the add wizard. With a CCID required, an empty CCID keeps the dialog open with
		// an error; then CCID8 is accepted and is expected to become the stored default. With only
		// the info page in the shell, the CCID is the third text field.
		answer(shell -> {
			find(shell, Text.class).get(2).setText("");
			press(shell, "Finish");
			assertNotNull(((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage());
			find(shell, Text.class).get(2).setText("CCID8");
			press(shell, "Finish");
		});
		run("addElementCommand", "J3 [", "Local", "PAYREC.cpy");
		STORE.setToDefault("pref_require_ccid");
		assertEquals("CCID8", STORE.getString("pref_global_ccid"));
		// PAYREC already had level 1, so adding the local copy creates level 2.
		assertNotNull(node("J3 [", "PAYREC (COPY) DEV/1/FINANCE/ACCTPAY level 2"));

		file.setContents(new ByteArrayInputStream("again".getBytes()), true, false, null);
		// Reverting drops the unsaved "again" and restores the added content. The status suffix is
		// then empty, and the local actions disappear.
		run("revertElementCommand", "J3 [", "Local", "PAYREC.cpy []");
		assertEquals("changed", text(file));
		assertTrue(Collections.disjoint(menu("J3 [", "Local", "PAYREC.cpy []"), local));
	}

	@Test
	void elementIsViewedCreatedAndAddedFromADataSet() throws Exception {
		Project project = create("J5");
		run("viewElementCommand", "J5 [", "PAYROLL");
		assertTrue(listing().contains("PROGRAM-ID. PAYROLL."));

		File source = File.createTempFile("newcopy", ".cpy");
		Files.writeString(source.toPath(), "       01 NEW-RECORD.");
		// find walks the whole shell, so after Next the first page's file field still counts as
		// index 0, which puts system and subsystem at indexes 1 and 2.
		answer(shell -> {
			find(shell, Text.class).get(0).setText(source.getPath());
			press(shell, "Next >");
			find(shell, Text.class).get(1).setText("FINANCE");
			find(shell, Text.class).get(2).setText("ACCTPAY");
			press(shell, "Finish");
		});
		run("createElementCommand", "J5 [");
		// The element takes the first eight characters of the temporary file name, uppercased; for
		// example, newcopy123.cpy becomes NEWCOPY1.
		assertNotNull(node("J5 [", source.getName().substring(0, 8).toUpperCase() + " (COPY) DEV/1/FINANCE/ACCTPAY level 1"));

		// Built without a dialog, to inspect the options made for a data set member and a USS
		// file. The member is then added directly through the connection.
		List<AddActionOptions> options = new AddElementWizard(project, List.of(new ESEDsname(null, "USER.SRC", "DSNPGM"),
				new ESEUSSPath(null, "/u/src", "usspgm.cbl"))).getOptionList();
		assertEquals("COBOL", options.get(1).getType().getName());
		AddActionOptions member = options.get(0);
		member.setType(options.get(1).getType());
		member.setEnvironment("DEV");
		member.setSystem("FINANCE");
		member.setSubsystem("ACCTPAY");
		project.getConnectionObject().call("add", null, member.toParams());
		assertNotNull(node("J5 [", "DSNPGM (COBOL)"));
	}

	@Test
	void elementsAreGeneratedSignedInCopiedMovedAddedToTheProjectAndDeleted() throws Exception {
		create("J10");
		// Seeds J10A with a COPY PAYREC line, which the component list later reports.
		server("       COPY PAYREC.", "ele", "J10A");
		// Each reply is scheduled just before the command whose dialog it answers.
		reply("PKG1");
		run("setContextPackageCommand", "J10 [");
		run("toPackageMoveElementCommand", "J10 [", "J10A");
		run("generateElementCommand", "J10 [", "J10A");
		run("browseElementHistoryElementCommand", "J10 [", "J10A");
		assertTrue(listing().contains("COPY PAYREC."));
		run("sumaryComponentLevelElementCommand", "J10 [", "J10A");
		assertTrue(listing().startsWith("1\t20"));
		run("listComponentsElementCommand", "J10 [", "J10A");
		assertEquals("PAYREC", listing());
		reply("DEV/1/FINANCE/ACCTPAY/COBOL/J10A");
		run("listListingElementCommand", "J10 [");
		assertTrue(menu("J10 [", "J10A").containsAll(List.of("Move to Package", "List Components")));
		run("signInElementCommand", "J10 [", "J10A");
		server("       COPY TAXREC.", "ele", "J10A", "user", "OTHER");
		reply("USER.J16");
		run("retrieveElementCommand", "J10 [", "J10A");
		// Retrieving into USER.J16 created member J10A there, and an element added from that
		// member starts at level 1.
		assertEquals("1", server(null, "ele", "J16", "dsn", "USER.J16", "member", "J10A"));

		run("moveElementCommand", "J10 [", "J10A");
		// The second move is expected to fail at the last stage, and its message must appear in a
		// dialog.
		reply("J10A is at the last stage 2");
		run("moveElementCommand", "J10 [", "J10A (COBOL) DEV/2");
		run("addToProjectElementCommand", "J10 [", "J10A");
		reply("Delete the selection?");
		run("deleteElementCommand", "J10 [", "J10A (COBOL) DEV/1");
		assertFalse(Arrays.toString(node("J10 [").getChildren()).contains("J10A (COBOL) DEV/1"));
		// Deleting with the project node selected removes the project itself.
		reply("Delete the selection?");
		run("deleteElementCommand", "J10 [");
		assertFalse(ProjectController.getInstance().contains("J10"));
	}
}
