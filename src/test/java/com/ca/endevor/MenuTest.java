package com.ca.endevor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.commands.ElementCommandPropertyTester;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.Test;

class MenuTest {

	@Test
	void contextMenuFollowsTheSelectedNode() throws Exception {
		Project project = ProjectTest.create("J22", "DEV/1", true);
		assertTrue(Ui.menu(Ui.node("DEV/1")).contains("New Project..."));
		List<String> items = Ui.menu(Ui.node("PAYROLL"));
		assertTrue(items.containsAll(List.of("Retrieve to Local", "Generate", "Move", "Browse", "Master")), items.toString());
		assertFalse(items.contains("Generate to Package") || items.contains("Components") || items.contains("New Project..."));
		project.setContextPackage("PKG1");
		assertTrue(Ui.menu(Ui.node("PAYROLL")).containsAll(List.of("Generate to Package", "Move to Package")));
		items = Ui.menu(Ui.node("J22"));
		assertTrue(items.containsAll(List.of("Create Element", "Update Element Status")), items.toString());
		assertFalse(items.contains("Retrieve to Local"));
	}

	@Test
	void testerAnswersFromTheLocalFilesStatus() throws Exception {
		Project project = ProjectTest.create("TESTER", "DEV/1", false);
		ElementCommandPropertyTester tester = new ElementCommandPropertyTester();
		ElementTreeNode entry = (ElementTreeNode) Ui.node("PAYROLL (COBOL) DEV/1");
		ElementTreeNode upTheMap = (ElementTreeNode) Ui.node("TAXCALC (COBOL) DEV/2");
		assertFalse(tester.test(entry, "canAddToProject", null, null));
		assertTrue(tester.test(upTheMap, "canAddToProject", null, null));
		assertFalse(tester.test(entry, "canCompare", null, null));
		assertTrue(tester.test(entry, "isProjectActive", null, null));

		IFile file = project.getWorkspaceProject().getFile("PAYROLL.cbl");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		LocalElementTreeNode local = new LocalElementTreeNode(null, file, null);
		assertFalse(tester.test(local, "canDoAdd", null, null));
		ListingMapperEntry status = new ListingMapperEntry(entry.getElement(), 1, "");
		TempFileManager.getInstance().register(file, status);
		assertFalse(tester.test(local, "canCompare", null, null) || tester.test(local, "canRevert", null, null));
		status.getFileStatus().add(StatusFlag.NOT_SYNCHRONIZED);
		assertTrue(tester.test(local, "canRevert", null, null) && tester.test(local, "canCompare", null, null));
		assertFalse(tester.test(local, "canDoAdd", null, null));
		status.getFileStatus().add(StatusFlag.FILE_CHANGED);
		assertTrue(tester.test(local, "canDoAdd", null, null));
		TempFileManager.getInstance().remove(file);
	}
}
