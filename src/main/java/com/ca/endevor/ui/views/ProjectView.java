/*
 * Shows the repository and the projects as one tree. The roots are a stage node for each
 * environment and stage of the controller's connection, followed by a node per project, and
 * TreeNode objects supply every deeper level. The viewer is the site's selection provider and
 * carries a registered context menu, so contributed commands act on the selected nodes.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.TreeNode;
import com.ca.endevor.ui.UIPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class ProjectView extends ViewPart {

	public static final String ID = "com.ca.endevor.ProjectView";

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// The input is ignored, and the roots are read from the controller on every call,
				// so a refresh picks up newly created projects.
				List<Object> roots = new ArrayList<>();
				Connection connection = ProjectController.getInstance().getConnection();
				try {
					for (Environment env : connection.getEnvironments()) {
						for (Stage stage : env.getStages()) {
							roots.add(new StageTreeNode(new LocationDescriptor(connection, env, stage)));
						}
					}
				} catch (IOException e) {
					// A failed environment listing is only logged. Stage roots already added stay
					// in the tree, and the projects are still listed.
					UIPlugin.logError(e);
				}
				for (Project project : ProjectController.getInstance().getProjects()) {
					roots.add(new ProjectTreeNode(project));
				}
				return roots.toArray();
			}

			@Override
			public Object[] getChildren(Object node) {
				// Every node is assumed to be a TreeNode; any other object would raise a
				// ClassCastException.
				return ((TreeNode) node).getChildren();
			}

			@Override
			public Object getParent(Object node) {
				return ((TreeNode) node).getParent();
			}

			@Override
			public boolean hasChildren(Object node) {
				// This builds the whole child list just to test whether it is empty, so for a
				// project node it lists the project's elements.
				return getChildren(node).length > 0;
			}
		});
		viewer.setInput(ProjectController.getInstance());
		MenuManager menu = new MenuManager();
		// This is the additions slot, where contributed menu items are placed once the menu is
		// registered with the site below.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getSite().setSelectionProvider(viewer);
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public static void refresh() {
		// findView does not open the view, so when the view is closed nothing is refreshed.
		IViewPart view = UIPlugin.getActivePage().findView(ID);
		if (view != null) {
			((ProjectView) view).viewer.refresh();
		}
	}
}
