package com.ca.endevor;

import com.ca.endevor.model.ui.TreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.ProjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/** Drives the workbench as a user does: the view's selection, its menu, commands and dialogs. */
public final class Ui {

	private static Throwable failure;

	public static ProjectView view() throws Exception {
		return (ProjectView) UIPlugin.getActivePage().showView(ProjectView.ID);
	}

	/** The view's node whose label starts with the given text, searched through the expanded tree. */
	public static TreeNode node(String label) throws Exception {
		TreeViewer viewer = view().getViewer();
		viewer.refresh();
		viewer.expandAll();
		List<TreeItem> items = new ArrayList<>(List.of(viewer.getTree().getItems()));
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getData().toString().startsWith(label)) {
				return (TreeNode) items.get(i).getData();
			}
			items.addAll(List.of(items.get(i).getItems()));
		}
		return null;
	}

	/** Selects the nodes in the view, as a click does, and runs the command on them. */
	public static void run(String commandId, Map<String, String> parameters, Object... selection) throws Exception {
		ProjectView view = view();
		view.getViewer().setSelection(new StructuredSelection(selection));
		view.getSite().getPage().activate(view);
		while (Display.getCurrent().readAndDispatch()) {
			// lets the workbench take in the new selection
		}
		ParameterizedCommand command = ParameterizedCommand.generateCommand(
				view.getSite().getService(ICommandService.class).getCommand(commandId), parameters);
		view.getSite().getService(IHandlerService.class).executeCommand(command, null);
		if (failure != null) {
			Throwable t = failure;
			failure = null;
			throw new AssertionError(t);
		}
	}

	/** Answers the next dialog that opens; a failure closes it and is thrown by run. */
	public static void answer(Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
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

	public static <T> List<T> find(Control control, Class<T> kind) {
		List<T> found = new ArrayList<>();
		if (kind.isInstance(control)) {
			found.add(kind.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, kind));
			}
		}
		return found;
	}

	public static Button button(Shell shell, String label) {
		return find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst()
				.orElseThrow();
	}

	public static void press(Shell shell, String label) {
		button(shell, label).notifyListeners(SWT.Selection, new Event());
	}

	/** The labels of the view's context menu, with its submenus, for the selected nodes. */
	public static List<String> menu(Object... selection) throws Exception {
		ProjectView view = view();
		view.getViewer().setSelection(new StructuredSelection(selection));
		List<String> labels = new ArrayList<>();
		collect(view.getViewer().getControl().getMenu(), labels);
		return labels;
	}

	private static void collect(Menu menu, List<String> labels) {
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			labels.add(item.getText());
			if (item.getMenu() != null) {
				collect(item.getMenu(), labels);
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
	}
}
