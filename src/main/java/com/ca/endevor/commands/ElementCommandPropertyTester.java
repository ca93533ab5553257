package com.ca.endevor.commands;

import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.LocalProjectTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Property tester to enable/disable an option based on the object that is
 * selected.
 *
 */
public class ElementCommandPropertyTester extends PropertyTester {

	@Override
	public final boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

		Project p = null;
		// Compare, revert and add default to enabled, so only the receivers checked below can
		// disable them.
		boolean canCompare = true;
		boolean canRevert = true;
		boolean canDoAdd = true;
		boolean canAddToProject = false;
		boolean hasComponents = false;
		boolean isFileEdit = false;
		
		if(receiver instanceof TextSelection) {			
			// The project comes from the workspace project that holds the edited file. The file
			// counts as an edit only if an edit element is registered for it.
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if(editor != null && editor.getEditorInput() instanceof EndevorFileEditorInput) {
				EndevorFileEditorInput endevorFile = (EndevorFileEditorInput) editor.getEditorInput();
				IFile resource = endevorFile.getFile();
				
				p = (Project) ProjectController.getInstance().getProject(resource.getProject().getName());
				
				if(TempFileManager.getInstance().getEditElement(resource) != null) {
					isFileEdit = true;
				}				
			}
		}
		

		if (receiver instanceof Element) {
			Element elm = (Element) receiver;
			p = elm.getProject();
			hasComponents = elm.isUsingComponents();
			
			//Check here if element can be added to a project
			canAddToProject = findIfCanAddToProject(elm);
		}

		if (receiver instanceof ElementChangeLvl) {
			ElementChangeLvl summary = (ElementChangeLvl) receiver;
			hasComponents = summary.isComponent();
		}

		if (receiver instanceof ElementTreeNode) {
			ElementTreeNode elmNode = (ElementTreeNode) receiver;
			
			//Tree node also has component expanding feature.
			hasComponents = elmNode.isUsingComponents();
			
			Element elm = elmNode.getElement();
			p = elm.getProject();
			
			//Using Element model, access methods to find out if can be added
			canAddToProject = findIfCanAddToProject(elm);
			
			//Find if element can be compared to an incoming element
			if (elm.getOutOfSyncElement() == null) {
                // A tree element can be compared only when it has an out-of-sync counterpart.
                canCompare = false;
            }
		}


		if (receiver instanceof LocalElementTreeNode) {
			LocalElementTreeNode localElmNode = (LocalElementTreeNode) receiver;
			
			ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry(localElmNode.getLocalFile());
			
			// A local file with no listing entry cannot be added, reverted or compared.
			if (entry == null) {
				canDoAdd = false;
				canRevert = false;
				canCompare = false;
			} else {
				// Compare needs at least one status flag.
				if (entry.getFileStatus().isEmpty()) {
                    canCompare = false;
                }

				// A changed file keeps add and revert enabled. Otherwise, add needs an unsourced
				// entry and revert needs NOT_SYNCHRONIZED.
				if (!entry.getFileStatus().contains(StatusFlag.FILE_CHANGED)) {
					if (!entry.isUnsourced()) {
                        canDoAdd = false;
                    }
					if (!entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED)) {
                        canRevert = false;
                    }
				}
			}
		}
		
		if(receiver instanceof ProjectTreeNode) {
			ProjectTreeNode pNode = (ProjectTreeNode) receiver;
			p = pNode.getProject();
		}
		
		if(receiver instanceof LocalProjectTreeNode) {
			LocalProjectTreeNode localProjNode = (LocalProjectTreeNode) receiver;
			// The parent of a local project node is cast to ProjectTreeNode.
			ProjectTreeNode pNode = (ProjectTreeNode) localProjNode.getParent();
			p = pNode.getProject();
		}

		switch (property) { //With associated project we check if we can enable/disable based on properties
			case "isToPackage" :
				// A context package must be present and non-empty.
				if(p == null) { //When no project is available at hand, disable the operation
					return false;
				} else if (p.getContextPackage() == null) {
					return false;
				} else if (p.getContextPackage().isEmpty()) {
					return false;
				} else {
					return true;
				}

			case "canCompare" :
				return canCompare;
	
			case "canRevert" :
				return canRevert;
	
			case "canAddToProject" :
				return canAddToProject;
	
			case "canDoAdd" :
				return canDoAdd;
				
			case "hasComponents" :
				return hasComponents;
				
			case "isFileEdit" :
				return isFileEdit;
				
			case "isProjectActive" :
				if(p == null) {
					return false;
				} else {
					return p.isActive();
				}
				
			case "searchProjectElement" :
				if(p == null) {
					return false;
				} else {
					if(p.getProjectType() == 1) {
						return false;
					} else {
						return true;
					}
				}
		}

		// Unknown properties evaluate to false.
		return false;
	}

	
	/**
	 * Checks whether the element lies outside the location of its project,
	 * using the original project when the element comes from a search project
	 * 
	 * @param e Element of interest
	 * @return Whether we can do an add to the finding project
	 */
	private boolean findIfCanAddToProject(Element e) {
		// An element can be added only when it lies outside its project's entry-stage location.
		// For a search project, the location of the original project is used.
		Project p = e.getProject();
		if(p != null && p.getProjectType() != 1) {
			Project originalProject = p;
			
			if(p.isSearchProject()) {
				originalProject = (Project) ProjectController.getInstance().getProject(p.getOriginalSearchProjectName());
			}
			
			return !originalProject.getLocationWithEntryStage().isSameLocation(e.getLocation(), true, true, true, true);
		} else {
			return false;
		}
	}
}
