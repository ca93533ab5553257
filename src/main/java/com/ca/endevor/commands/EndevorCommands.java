/*
 * Static command handlers that act on selected elements by calling server operations through each
 * element's project connection and then refreshing the project view. Each public command runs its
 * work inside run, which turns any exception into an error dialog and refreshes the view whether
 * or not the work failed. Retrieved sources are written to workspace files and registered with the
 * temp file manager, together with their level and source text. Compare, add, revert and status
 * update all rely on that registration later. Server print output is written to read-only files in
 * a "listings" folder, and both kinds of file open in the default text editor.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.ProjectView;
import com.ca.endevor.ui.wizards.AddElementWizard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.IDE;

public final class EndevorCommands {

	/**
	 * Editor id passed to every IDE.openEditor call here, so element files and listings both open
	 * in the plain text editor.
	 */
	private static final String EDITOR = "org.eclipse.ui.DefaultTextEditor";

	private EndevorCommands() {
	}

	/**
	 * Puts the element's location first as six name/value pairs (env, stg, sys, sub, typ, ele) and
	 * appends the caller's pairs after them, so more must hold names and values in alternation.
	 * Pairs whose value is null are dropped by the connection. Example: call(e, "retrieve", null,
	 * "signout", "true") adds "&signout=true" after the location pairs.
	 */
	private static String call(Element e, String operation, String content, String... more) throws IOException {
		String[] location = { "env", e.getLocation().getEnvironmentName(), "stg", e.getLocation().getStage().getName(),
				"sys", e.getSystem().getName(), "sub", e.getSubsystem().getName(), "typ", e.getType().getName(), "ele",
				e.getName() };
		return e.getProject().getConnectionObject().call(operation, content,
				Stream.concat(Stream.of(location), Stream.of(more)).toArray(String[]::new));
	}

	/**
	 * Decodes the whole file as UTF-8, matching write, so text that is written and then read back
	 * compares equal to the stored source in updateElementStatuses.
	 */
	private static String read(IFile file) throws CoreException, IOException {
		return new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Creates the file when it is absent and replaces its contents otherwise.
	 */
	private static void write(IFile file, String text) throws CoreException {
		ByteArrayInputStream content = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(content, true, false, null);
		} else {
			file.create(content, true, null);
		}
	}

	private interface Action {
		void run() throws Exception;
	}

	/**
	 * Any exception's message goes into a "Server error" dialog, and the view refresh runs in both
	 * outcomes. Because one catch wraps the whole action, an exception on one element skips every
	 * element after it in a loop.
	 */
	private static void run(IWorkbenchPart part, Action action) {
		try {
			action.run();
		} catch (Exception e) {
			MessageDialog.openError(part.getSite().getShell(), "Server error", e.getMessage());
		}
		ProjectView.refresh();
	}

	/**
	 * Keeps only Element instances from a mixed selection, so other entity kinds are ignored, and
	 * a selection with no elements makes a command do nothing.
	 */
	private static List<Element> elements(List<?> entities) {
		return entities.stream().filter(Element.class::isInstance).map(Element.class::cast).toList();
	}

	/**
	 * Writes text to listings/<name>.txt in the element's workspace project, creating the folder
	 * on first use. Any old file of that name is deleted, then the new one is written and marked
	 * read-only. Example: element PROG printed with kind 7 gives listings/PROG.7.txt.
	 */
	private static IFile listing(Project project, String name, String text) throws CoreException {
		IFolder folder = project.getWorkspaceProject().getFolder("listings");
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
		IFile file = folder.getFile(name + ".txt");
		if (file.exists()) {
			file.delete(true, null);
		}
		write(file, text);
		ResourceAttributes attributes = file.getResourceAttributes();
		attributes.setReadOnly(true);
		file.setResourceAttributes(attributes);
		return file;
	}

	/**
	 * Shows the two files as the sides of one diff node, with the given title on the compare
	 * editor.
	 */
	private static void compare(String title, IFile left, IFile right) {
		CompareUI.openCompareEditor(new CompareEditorInput(new CompareConfiguration()) {
			@Override
			protected Object prepareInput(IProgressMonitor monitor) {
				setTitle(title);
				return new DiffNode(new ResourceNode(left), new ResourceNode(right));
			}
		});
	}

	/**
	 * The title doubles as the prompt. Returns the entered text, or null on cancel, which every
	 * caller treats as "do nothing".
	 */
	private static String ask(IWorkbenchPart part, String title) {
		InputDialog dialog = new InputDialog(part.getSite().getShell(), title, title, "", null);
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}

	/**
	 * Runs one server operation per selected element, sending pkg and dsn pairs. pkg carries the
	 * project's context package only when toPackage is true, and a null pkg or dsn is left out of
	 * the request, so a generate without a package sends only the location pairs.
	 */
	private static void act(IWorkbenchPart part, List<EndevorModelEntity> entities, String operation, boolean toPackage,
			String dsn) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				call(e, operation, null, "pkg", toPackage ? e.getProject().getContextPackage() : null, "dsn", dsn);
			}
		});
	}

	/**
	 * On OK, sends one add request per option set, with the option's local file read as the
	 * request body when one is set. Returns the reply to the last request, or null when the dialog
	 * is cancelled or the wizard gives no options.
	 */
	private static String add(IWorkbenchPart part, AddElementWizard wizard) throws IOException {
		String level = null;
		WizardDialog dialog = new WizardDialog(part.getSite().getShell(), wizard);
		dialog.setPageSize(400, 250);
		if (dialog.open() == Window.OK) {
			for (AddActionOptions options : wizard.getOptionList()) {
				String file = options.getLocalFile();
				level = wizard.getProject().getConnectionObject().call("add",
						file == null ? null : Files.readString(Path.of(file)), options.toParams());
			}
		}
		return level;
	}

	public static void addToProject(IWorkbenchPart part, List<EndevorModelEntity> entities) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				// The retrieve reply becomes the add body, and base joins stage and level with a
				// space: stage "1" at level 4 gives "1 4".
				call(e, "add", call(e, "retrieve", null), "base", e.getLocation().getStage().getName() + " " + e.getLevel());
			}
		});
	}

	/**
	 * No part is passed in, so the active part of the active page hosts the prompt. Cancelling
	 * sends nothing; otherwise copy runs without a package.
	 */
	public static void retrieveToMainframe(List<EndevorModelEntity> entities) {
		IWorkbenchPart part = UIPlugin.getActivePage().getActivePart();
		String dsn = ask(part, "Data Set Name");
		if (dsn != null) {
			act(part, entities, "copy", false, dsn);
		}
	}

	/**
	 * Cancel iterates an empty list, so no project changes. Each selected project must be a
	 * Project for the cast.
	 */
	public static void setContextPackage(IWorkbenchPart part, List<IProject> projects) {
		String name = ask(part, "Context Package");
		for (IProject project : name == null ? List.<IProject>of() : projects) {
			((Project) project).setContextPackage(name);
		}
	}

	/**
	 * Retrieves each element with signout, writes it to <name>.<extension> at the top of the
	 * workspace project, and registers the element, level and source as the baseline before
	 * opening the file. Retrieving again overwrites the file and replaces its registration.
	 */
	public static void retrieveLocal(IWorkbenchPart part, List<EndevorModelEntity> entities, int mode) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				String source = call(e, "retrieve", null, "signout", "true");
				IFile file = e.getProject().getWorkspaceProject().getFile(e.getFileName());
				write(file, source);
				TempFileManager.getInstance().register(file, new ListingMapperEntry(e, e.getLevel(), source));
				openElement(part, List.of(file), mode);
			}
		});
	}

	/**
	 * Wraps each file in the plugin's file editor input; this runs inside retrieveLocal's run when
	 * called from there.
	 */
	public static void openElement(IWorkbenchPart part, List<IFile> files, int mode) {
		run(part, () -> {
			for (IFile file : files) {
				IDE.openEditor(part.getSite().getPage(), new EndevorFileEditorInput(file), EDITOR);
			}
		});
	}

	public static void viewElement(IWorkbenchPart part, List<EndevorModelEntity> entities) {
		browseElement(part, entities, 1);
	}

	/**
	 * Prints each element with the given kind and opens the reply as the read-only listing
	 * <name>.<kind>; for example, kind 6 for PROG goes to listings/PROG.6.txt.
	 */
	public static void browseElement(IWorkbenchPart part, List<EndevorModelEntity> entities, int kind) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				IDE.openEditor(part.getSite().getPage(),
						listing(e.getProject(), e.getName() + "." + kind, call(e, "print", null, "kind", "" + kind)), EDITOR);
			}
		});
	}

	/**
	 * The left side is the file registered for the element; the right side is a fresh server
	 * retrieve written to listings/<name>.server.txt.
	 */
	public static void compareElementLocal(List<EndevorModelEntity> entities, boolean editable, int mode,
			IWorkbenchPart part) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				compare(e.getName(), TempFileManager.getInstance().getFile(e),
						listing(e.getProject(), e.getName() + ".server", call(e, "retrieve", null)));
			}
		});
	}

	public static void compareElementOutOfSync(List<EndevorModelEntity> entities, boolean editable, int mode,
			IWorkbenchPart part) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				// Set only when the list reply named a newer stage for this element, so other
				// elements are skipped; the element and its newer copy are retrieved into .entry
				// and .newer listings.
				Element newer = e.getOutOfSyncElement();
				if (newer != null) {
					compare(e.getName(), listing(e.getProject(), e.getName() + ".entry", call(e, "retrieve", null)),
							listing(e.getProject(), e.getName() + ".newer", call(newer, "retrieve", null)));
				}
			}
		});
	}

	/**
	 * Prefills the add options with the tracked file's folder path and name plus the element's
	 * name, type, system and subsystem. The element must have a registered file.
	 */
	public static void add(IWorkbenchPart part, List<EndevorModelEntity> entities) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				IFile file = TempFileManager.getInstance().getFile(e);
				AddActionOptions options = new AddActionOptions(e.getName(), e.getType(), null);
				options.setFromLocalInfo(file.getParent().getLocation().toString(), file.getName());
				options.setSystem(e.getSystem().getName());
				options.setSubsystem(e.getSubsystem().getName());
				String level = add(part, new AddElementWizard(e.getProject(), options, e, false, false, 0));
				if (level != null) {
					// The reply is parsed as the new level, and the file's current text becomes
					// the new baseline; reset also clears the status flags. A reply that is not a
					// number ends the loop with the error dialog.
					TempFileManager.getInstance().getListingMapperEntry(file).reset(Integer.parseInt(level), read(file));
				}
			}
		});
	}

	/**
	 * Opens a blank add wizard per project; the returned level is ignored because no local file is
	 * tracked for it.
	 */
	public static void createElement(IWorkbenchPart part, List<IProject> projects) {
		run(part, () -> {
			for (IProject project : projects) {
				add(part, new AddElementWizard((Project) project, null));
			}
		});
	}

	/**
	 * Server deletion and local cleanup run in separate run blocks, so a server error does not
	 * stop the cleanup. Cleanup happens only when toPackage is false: the given files are
	 * untracked and deleted, and the given projects are removed from the controller.
	 */
	public static void deleteElements(IWorkbenchPart part, List<EndevorModelEntity> entities, List<IFile> files,
			List<IProject> projects, boolean toPackage) {
		if (MessageDialog.openConfirm(part.getSite().getShell(), "Delete", "Delete the selection?")) {
			act(part, entities, "delete", toPackage, null);
			if (!toPackage) {
				run(part, () -> {
					for (IFile file : files) {
						TempFileManager.getInstance().getEntries().remove(file);
						file.delete(true, null);
					}
					ProjectController.getInstance().getProjects().removeAll(projects);
				});
			}
		}
	}

	public static void generateElement(IWorkbenchPart part, List<EndevorModelEntity> entities, boolean toPackage) {
		act(part, entities, "generate", toPackage, null);
	}

	/**
	 * Recomputes the status flags of every tracked file that belongs to each selected project,
	 * comparing it against one fresh server list per project.
	 */
	public static void updateElementStatuses(IWorkbenchPart part, List<IProject> projects) {
		run(part, () -> {
			for (IProject p : projects) {
				List<Element> elements = ((Project) p).getElements();
				for (Map.Entry<IFile, ListingMapperEntry> local : TempFileManager.getInstance().getEntries().entrySet()) {
					ListingMapperEntry entry = local.getValue();
					// Element.equals ignores level, so the server's copy is found even when its
					// level differs from the recorded one.
					int found = elements.indexOf(entry.getElement());
					// Entries whose file lives in another workspace project are left untouched.
					if (local.getKey().getProject().equals(((Project) p).getWorkspaceProject())) {
						// Resetting to the same level and source only clears earlier flags and the
						// unsourced mark, so the flags reflect this pass alone.
						entry.reset(entry.getLevel(), entry.getSource());
						entry.setUnsourced(found < 0);
						// FILE_CHANGED means the file's text differs from the source recorded at
						// retrieve, add or revert.
						if (!read(local.getKey()).equals(entry.getSource())) {
							entry.getFileStatus().add(StatusFlag.FILE_CHANGED);
						}
						// Example: recorded level 3 while the server lists level 4 adds
						// NOT_SYNCHRONIZED.
						if (found >= 0 && elements.get(found).getLevel() != entry.getLevel()) {
							entry.getFileStatus().add(StatusFlag.NOT_SYNCHRONIZED);
						}
					}
				}
			}
		});
	}

	public static void signIn(IWorkbenchPart part, List<EndevorModelEntity> entities) {
		act(part, entities, "signin", false, null);
	}

	/**
	 * Uses the controller's shared connection rather than a project's, and shows the raw reply
	 * text.
	 */
	public static void listListings(IWorkbenchPart part) {
		run(part, () -> MessageDialog.openInformation(part.getSite().getShell(), "Listings",
				ProjectController.getInstance().getConnection().call("listings", null)));
	}

	/**
	 * Overwrites the tracked file with a fresh retrieve without signout, then re-baselines the
	 * entry at the element's level, which clears its flags.
	 */
	public static void revertElement(IWorkbenchPart part, List<EndevorModelEntity> entities) {
		run(part, () -> {
			for (Element e : elements(entities)) {
				IFile file = TempFileManager.getInstance().getFile(e);
				String source = call(e, "retrieve", null);
				write(file, source);
				TempFileManager.getInstance().getListingMapperEntry(file).reset(e.getLevel(), source);
			}
		});
	}

	public static void moveElements(IWorkbenchPart part, List<EndevorModelEntity> entities, boolean toPackage) {
		act(part, entities, "move", toPackage, null);
	}

	/**
	 * Print kind 6 when mode is 0 and kind 10 for any other mode.
	 */
	public static void listSummary(IWorkbenchPart part, List<EndevorModelEntity> entities, int mode) {
		browseElement(part, entities, mode == 0 ? 6 : 10);
	}

	public static void listComponents(IWorkbenchPart part, List<EndevorModelEntity> entities) {
		browseElement(part, entities, 7);
	}
}
