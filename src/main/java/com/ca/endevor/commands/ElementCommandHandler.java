/*
 * Runs Endevor element commands for the active workbench part by turning its current state into
 * argument lists and passing them to static EndevorCommands methods. execute first reads the
 * active part and its selection provider, then gathers entities from two sources: the element
 * behind an Endevor editor's file and each item of a structured selection. Items are sorted by
 * node type into remote entities, local files, elements matched to local files, and projects. The
 * command id then chooses which EndevorCommands method runs and which lists it gets;
 * mergeElementLists combines local and remote elements for the commands that take both.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler for Endevor Element nodes.
 * 
 * All requests are lead through this handler
 *
 */
public class ElementCommandHandler extends AbstractHandler {

	/**
	 * Reassigned on every execute call and passed on to EndevorCommands, so it always holds the
	 * part from the most recent invocation.
	 */
	private IWorkbenchPart wbp;

	private ISelectionProvider selectionProvider;

	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {

		// The part is read before its site, because the selection provider comes from that part's
		// site.
		wbp = HandlerUtil.getActivePart(event);

		selectionProvider = wbp.getSite().getSelectionProvider();
		ISelection selection = selectionProvider.getSelection();

		boolean selectionAvailable = false;
		ArrayList<EndevorModelEntity> endevorEntityList = new ArrayList<EndevorModelEntity>();
		ArrayList<IFile> fileList = new ArrayList<IFile>();
		ArrayList<EndevorModelEntity> localElementList = new ArrayList<EndevorModelEntity>();
		ArrayList<IProject> projectList = new ArrayList<IProject>();

		// An Endevor editor counts as a selection even when the viewer selection is not
		// structured, so editor commands still reach the switch below.
		if (wbp instanceof TextEditor) {
			TextEditor editor = (TextEditor) wbp;
			IEditorInput input = editor.getEditorInput();

			if (input instanceof EndevorFileEditorInput) {
                EndevorFileEditorInput endevorFile = (EndevorFileEditorInput) input;
                selectionAvailable = true;
                // The entity comes from TempFileManager's mapping for the editor's file; no tree
                // node is involved on this path.
                endevorEntityList.add(TempFileManager.getInstance().getEditElement(endevorFile.getFile()));
            }
		}

		// Get the selection.
		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection strucSelection = (IStructuredSelection) selection;

			// Any structured selection allows dispatch, even an empty one, so commands can run
			// with all four lists empty.
			selectionAvailable = true;

			Iterator<?> iterator = strucSelection.iterator();

			Object item;
			// Items of any other type are skipped silently, so a mixed selection contributes only
			// the recognised nodes.
			while (iterator.hasNext()) {
				item = iterator.next();

				// Add entity directly if it is a model entity
				if (item instanceof EndevorModelEntity) {
					EndevorModelEntity entity = (EndevorModelEntity) item;
					endevorEntityList.add(entity);
				} else if (item instanceof ElementTreeNode) {
					ElementTreeNode elmNode = (ElementTreeNode) item;
					endevorEntityList.add(elmNode.getElement());
				} else if (item instanceof LocalElementTreeNode) {
					LocalElementTreeNode localElmNode = (LocalElementTreeNode) item;
					ElementTreeNode remoteElemNode = localElmNode.getElementNode();
					
					// fileList and localElementList grow together, one entry each per local node,
					// so their positions stay aligned.
					fileList.add(localElmNode.getLocalFile());

					// Prefers the linked remote node's element; if there is no link or no element,
					// it falls back to the element TempFileManager holds for the local file.
					if(remoteElemNode != null && remoteElemNode.getElement() != null) {
						localElementList.add(remoteElemNode.getElement());
					} else {
						localElementList.add(TempFileManager.getInstance().getEditElement(localElmNode.getLocalFile()));
					}
				} else if (item instanceof ProjectTreeNode) {
					ProjectTreeNode projectNode = (ProjectTreeNode) item;
					projectList.add(projectNode.getProject());
				}
			}
		}

		// Returns when there was neither an Endevor editor input nor a structured selection, so no
		// command runs on nothing.
		if (!selectionAvailable) {
			return null;
		}

		// Use ID to get proper method of action.
		String id = event.getCommand().getId();
		// Ids without a case reach default and do nothing; execute returns null on every path.
		switch (id) {
		case "com.ca.endevor.ui.addToProjectElementCommand":
			EndevorCommands.addToProject(wbp, endevorEntityList);
			break;
		case "com.ca.endevor.ui.retrieveElementCommand":
			EndevorCommands.retrieveToMainframe(endevorEntityList);
			break;
		case "com.ca.endevor.ui.retrieveToLocalElementCommand":
			// This id and the quick-edit id below make the same call with the same arguments, so
			// they behave alike.
			EndevorCommands.retrieveLocal(wbp, endevorEntityList, 2);
			break;
		case "com.ca.endevor.ui.quickEditElementCommand":
			EndevorCommands.retrieveLocal(wbp, endevorEntityList, 2);
			break;
		case "com.ca.endevor.ui.openElementCommand":
			// Gets only the local files, so selected remote elements and projects are ignored
			// here.
			EndevorCommands.openElement(wbp, fileList, 0);
			break;
		case "com.ca.endevor.ui.viewElementCommand":
			// Gets elements from local and remote nodes merged without repeats, so a local file
			// linked to a selected remote element yields one entry.
			EndevorCommands.viewElement(wbp, mergeElementLists(localElementList, endevorEntityList));
			break;
		case "com.ca.endevor.ui.browseElementCommand":
			// The browse ids differ only in the integer passed as the third argument; the entity
			// list is the same for each.
			EndevorCommands.browseElement(wbp, endevorEntityList, 1);
			break;
		case "com.ca.endevor.ui.browseComponentElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 7);
			break;
		case "com.ca.endevor.ui.browseElementMasterElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 3);
			break;
		case "com.ca.endevor.ui.browseElementSummaryElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 6);
			break;
		case "com.ca.endevor.ui.browseComponentSummaryElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 10);
			break;
		case "com.ca.endevor.ui.browseElementHistoryElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 4);
			break;
		case "com.ca.endevor.ui.browseComponentHistoryElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 8);
			break;
		case "com.ca.endevor.ui.browseElementChangesElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 5);
			break;
		case "com.ca.endevor.ui.browseComponentChangesElementCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 9);
			break;
		case "com.ca.endevor.ui.compareElementCommand":
			// A selection holding both local and remote nodes runs both compare calls, local first
			// and then out-of-sync.
			if (!localElementList.isEmpty()) {
                EndevorCommands.compareElementLocal(localElementList, true, 9, wbp);
            }
			if (!endevorEntityList.isEmpty()) {
				EndevorCommands.compareElementOutOfSync(endevorEntityList, true, 9, wbp);
			}
			break;
		case "com.ca.endevor.ui.addElementCommand":
			EndevorCommands.add(wbp, mergeElementLists(localElementList, endevorEntityList));
			break;
		case "com.ca.endevor.ui.createElementCommand":
			EndevorCommands.createElement(wbp, projectList);
			break;
		case "com.ca.endevor.ui.deleteElementCommand":
			// The project delete command below is identical to this one: both pass all three lists
			// and false.
			EndevorCommands.deleteElements(wbp, endevorEntityList, fileList, projectList, false);
			break;
		case "com.ca.endevor.ui.deleteElementFromProjectCommand":
			EndevorCommands.deleteElements(wbp, endevorEntityList, fileList, projectList, false);
			break;
		case "com.ca.endevor.ui.toPackageDeleteElementCommand":
			// The package variant passes null in place of the file and project lists, together
			// with true.
			EndevorCommands.deleteElements(wbp, endevorEntityList, null, null, true);
			break;
		case "com.ca.endevor.ui.generateElementCommand":
			EndevorCommands.generateElement(wbp, endevorEntityList, false);
			break;
		case "com.ca.endevor.ui.toPackageGenerateElementCommand":
			EndevorCommands.generateElement(wbp, endevorEntityList, true);
			break;
		case "com.ca.endevor.ui.updateElementStatusCommand":
			EndevorCommands.updateElementStatuses(wbp, projectList);
			break;
		case "com.ca.endevor.ui.signInElementCommand":
			EndevorCommands.signIn(wbp, endevorEntityList);
			break;
			
		case "com.ca.endevor.ui.listListingElementCommand":
			EndevorCommands.listListings(wbp);
			break;
		case "com.ca.endevor.ui.revertElementCommand":
			EndevorCommands.revertElement(wbp, mergeElementLists(localElementList, endevorEntityList));
			break;

		case "com.ca.endevor.ui.moveElementCommand":
			EndevorCommands.moveElements(wbp, endevorEntityList, false);
			break;
		case "com.ca.endevor.ui.toPackageMoveElementCommand":
			EndevorCommands.moveElements(wbp, endevorEntityList, true);
			break;
		case "com.ca.endevor.ui.summaryElementLevelsElementCommand":
			EndevorCommands.listSummary(wbp, endevorEntityList, 0);
			break;
		case "com.ca.endevor.ui.sumaryComponentLevelElementCommand":
			EndevorCommands.listSummary(wbp, endevorEntityList, 1);
			break;
		case "com.ca.endevor.ui.listComponentsElementCommand":
			EndevorCommands.listComponents(wbp, endevorEntityList);
			break;
		case "com.ca.endevor.ui.setContextPackageCommand":
			EndevorCommands.setContextPackage(wbp, projectList);
			break;
		case "com.ca.endevor.ui.browseMemberCommand":
			EndevorCommands.browseElement(wbp, endevorEntityList, 11);
			break;
		default:
			break;
		}

		return null;
	}

	
	/**
	 * Merges Local and Remote Element Lists into one single list.
	 * Remote Elements already present in the Local list are not added again
	 * @param localElementList Elements from Local Views
	 * @param endevorEntityList Elements from Objects navigator
	 * @return Single list with all the Elements
	 */
	private ArrayList<EndevorModelEntity> mergeElementLists(ArrayList<EndevorModelEntity> localElementList, ArrayList<EndevorModelEntity> endevorEntityList) {
		// Order is kept: local elements come first, then remote ones not already present. For
		// example, local [A, B] and remote [B, C] give [A, B, C].
		ArrayList<EndevorModelEntity> finalList = new ArrayList<EndevorModelEntity>();
		
		// All local entries are copied as they are, so repeats inside the local list stay; only
		// remote entries are checked.
		finalList.addAll(localElementList);
		
		for(EndevorModelEntity entity: endevorEntityList) {
			// contains compares with equals on EndevorModelEntity and scans the growing list once
			// for each remote entity.
			if(!finalList.contains(entity)) {
				finalList.add(entity);
			}
		}
		
		return finalList;
	}
}
