package com.ca.endevor.commands;

import com.ca.endevor.model.IProject;
import com.ca.endevor.model.entities.EndevorModelEntity;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPart;

public final class EndevorCommands {

	private EndevorCommands() {
	}

	public static void addToProject(IWorkbenchPart part, List<EndevorModelEntity> entities) {
	}

	public static void retrieveToMainframe(List<EndevorModelEntity> entities) {
	}

	public static void retrieveLocal(IWorkbenchPart part, List<EndevorModelEntity> entities, int mode) {
	}

	public static void openElement(IWorkbenchPart part, List<IFile> files, int mode) {
	}

	public static void viewElement(IWorkbenchPart part, List<EndevorModelEntity> entities) {
	}

	public static void browseElement(IWorkbenchPart part, List<EndevorModelEntity> entities, int kind) {
	}

	public static void compareElementLocal(List<EndevorModelEntity> entities, boolean editable, int mode,
			IWorkbenchPart part) {
	}

	public static void compareElementOutOfSync(List<EndevorModelEntity> entities, boolean editable, int mode,
			IWorkbenchPart part) {
	}

	public static void add(IWorkbenchPart part, List<EndevorModelEntity> entities) {
	}

	public static void createElement(IWorkbenchPart part, List<IProject> projects) {
	}

	public static void deleteElements(IWorkbenchPart part, List<EndevorModelEntity> entities, List<IFile> files,
			List<IProject> projects, boolean toPackage) {
	}

	public static void generateElement(IWorkbenchPart part, List<EndevorModelEntity> entities, boolean toPackage) {
	}

	public static void updateElementStatuses(IWorkbenchPart part, List<IProject> projects) {
	}

	public static void signIn(IWorkbenchPart part, List<EndevorModelEntity> entities) {
	}

	public static void listListings(IWorkbenchPart part) {
	}

	public static void revertElement(IWorkbenchPart part, List<EndevorModelEntity> entities) {
	}

	public static void moveElements(IWorkbenchPart part, List<EndevorModelEntity> entities, boolean toPackage) {
	}

	public static void listSummary(IWorkbenchPart part, List<EndevorModelEntity> entities, int mode) {
	}

	public static void listComponents(IWorkbenchPart part, List<EndevorModelEntity> entities) {
	}
}
