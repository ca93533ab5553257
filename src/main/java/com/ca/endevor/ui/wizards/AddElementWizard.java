/*
 * A JFace wizard that builds one AddActionOptions entry per selected item and then lets the user
 * edit those entries on an info page. The constructors fix the project and connection, resolve the
 * target location and load its types through setProjectAndLoadTypes, and fill the option list
 * either from a selection list or from one given options object. addPages puts a source-file page
 * before the AddElementInfoPage when addStyle is 1. The pages read the shared project, connection,
 * type list, target location and option list through the getters below.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.core.utils.TextUtils;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.model.ui.LocationDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.wizard.Wizard;

public class AddElementWizard extends Wizard {

	private AddElementInfoPage addElementPage;
	private EndevorSourceFilePage locateLocalFilePage;

	private Project project;
	private Connection repository;
	private int addStyle; // 1 shows the source file page first
	private List<Type> typeList;
	private List<AddActionOptions> optionList;
	private boolean isFromESE = false;
	private boolean yestoAll;
	private BaseElement element;
	private boolean multipleElements = false;
	private LocationDescriptor targetLocation;

	/**
	 * Shared by both public constructors: sets the title, addStyle 0, an empty option list, and
	 * the project's connection when a project is given.
	 */
	private AddElementWizard(Project prj) {
		super();
		setWindowTitle(Messages.AddElementWizard_title);
		this.project = prj;
		this.addStyle = 0;
		// The option list must exist here, because both public constructors add to it right after
		// this call.
		resetOptionsList();
		if (project != null) {
			this.repository = project.getConnectionObject();
		}
	}

	public AddElementWizard(Project prj, List<?> createList) {
		this(prj);
		if (prj != null) {
			// Types are loaded before addToOptionsList runs, so USS and local items can pick their
			// type from the file extension against a filled type list.
			setProjectAndLoadTypes(prj.getName());
		}

		this.addStyle = 1;
		isFromESE = false;
		if (createList != null) {
			isFromESE = true;
			// Only the first item decides the connection: when it is a directory, its repository
			// replaces the project's connection.
			if (createList.get(0) instanceof ESEDirectory) {
				this.repository = ((ESEDirectory) createList.get(0)).getRepo();
			}
			addToOptionsList(createList, null);
		}
	}

	public AddElementWizard(Project prj, AddActionOptions addOptions, BaseElement ele, boolean yestoAll,
			boolean multipleElements, int addStyle) {
		this(prj);
		this.yestoAll = yestoAll;
		this.element = ele;
		this.multipleElements = multipleElements;
		this.addStyle = addStyle;
		// The options are added before the types are loaded, so getFirstOptions is non-null when
		// setProjectAndLoadTypes resolves a project of type 1.
		this.optionList.add(addOptions);

		if (prj != null) {
			setProjectAndLoadTypes(prj.getName());
		}
	}

	/** set project object and load types from its target location **/
	public final void setProjectAndLoadTypes(String prjName) {
		// Reloads only when no project is held, a different name is asked for, or no types are
		// loaded; a second call with the same name and a non-empty type list changes nothing.
		if (this.project == null || !this.project.getName().equals(prjName) || typeList == null || typeList.isEmpty()) {
			this.project = (Project) ProjectController.getInstance().getProject(prjName);

			// An unknown name leaves the project null and the type list empty, so no type can be
			// matched by extension.
			if (project == null) {
				typeList = new ArrayList<>();
			} else {
				this.repository = project.getConnectionObject();

				this.targetLocation = project.getLocationWithEntryStage();
				// For project type 1 the target moves to the environment named in the first
				// options and to that environment's entry stage. System and subsystem come from
				// the options, falling back to the element's own when the option is null or "*".
				if (project.getProjectType() == 1 && getFirstOptions() != null) {
					targetLocation.setEnvironment(repository.findEnvironment(getFirstOptions().getEnvironment()));
					targetLocation.setStage(targetLocation.getEnvironment().findEntryStage());

					// System
					String sysName = getFirstOptions().getSystem();
					if (sysName == null || sysName.equals("*")) { //$NON-NLS-1$
						sysName = element.getSystem().getName();
					}
					targetLocation.setSystem(repository.findSystem(targetLocation.getEnvironmentName(), sysName));

					// Subsystem
					String subName = getFirstOptions().getSubsystem();
					if (subName == null || subName.equals("*")) { //$NON-NLS-1$
						subName = element.getSubsystem().getName();
					}
					targetLocation.setSubsystem(repository.findSubSystem(targetLocation.getEnvironmentName(),
							targetLocation.getSystemName(), subName));
				}

				// Types are looked up by environment name, stage sequence number as a string, and
				// system name of the resolved target.
				typeList = repository.loadAndGetTypes(targetLocation.getEnvironmentName(),
						targetLocation.getStage().getSequenceNumberAsString(), targetLocation.getSystemName());
			}
		}
	}

	public void resetOptionsList() {
		optionList = new ArrayList<>();
	}

	public void addToOptionsList(List<?> selectionList, String localPath) {
		addToOptionsList(selectionList, localPath, null, null, false, false, false);
	}

	/**
	 * Add the selected objects (data set members, USS files, local files or
	 * ready add options) to the list of add options.
	 * 
	 * @param selectionList
	 *            The list of objects that represent selected items.
	 * @param localPath
	 *            The local location used for selected local files.
	 * @param type
	 *            Endevor type of an element in case if new value should be
	 *            specified, not inherited.
	 * @param procGroup
	 *            Endevor processor group of an element in case if new value
	 *            should be specified, not inherited.
	 * @param uppercase
	 *            Whether element name should be uppercase.
	 * @param truncate
	 *            Whether element name should be truncated to 8 symbols.
	 * @param retrToLocal
	 *            Whether element should be retrieved to local after add.
	 */
	public void addToOptionsList(List<?> selectionList, String localPath, Type type, ProcessorGroup procGroup,
			boolean uppercase, boolean truncate, boolean retrToLocal) {
		// Each item appends exactly one entry, in selection order; an item of an unknown class
		// gets a default AddActionOptions.
		for (Object selection : selectionList) {
			AddActionOptions options = null;
			if (selection instanceof ESEDsname) {
				ESEDsname selDsn = (ESEDsname) selection;
				String name = selDsn.getName();
				// A sequential data set has no member, so its element name starts empty.
				if (selDsn.isSequential()) {
					name = ""; //$NON-NLS-1$
				}
				// The element name is kept apart from name so setFromDSNInfo still gets the member
				// name before truncation or upper-casing.
				String elementName = name;
				if (truncate) {
					elementName = TextUtils.truncate(elementName, 8);
				}
				options = new AddActionOptions(uppercase ? elementName.toUpperCase() : elementName, null, null);
				options.setFromDSNInfo(selDsn.getDsname(), name);
			}
			if (selection instanceof ESEUSSPath) {
				ESEUSSPath selUss = (ESEUSSPath) selection;
				// For "prog.cbl" the element name is "prog" and the type is looked up by the
				// extension "cbl".
				String elementName = FilenameUtils.getBaseName(selUss.getName());
				Type selType = Type.getTypeBaseOnExtension(FilenameUtils.getExtension(selUss.getName()), getTypeList());
				if (truncate) {
					elementName = TextUtils.truncate(elementName, 8);
				}
				options = new AddActionOptions(uppercase ? elementName.toUpperCase() : elementName, selType, null);
				options.setFromUSSInfo(selUss.getPath(), selUss.getName());
			}
			if (selection instanceof String) {
				String selLocal = (String) selection;
				String elementName = FilenameUtils.getBaseName(selLocal);
				Type selType = Type.getTypeBaseOnExtension(FilenameUtils.getExtension(selLocal), getTypeList());
				if (truncate) {
					elementName = TextUtils.truncate(elementName, 8);
				}
				options = new AddActionOptions(uppercase ? elementName.toUpperCase() : elementName, selType, null);
				options.setFromLocalInfo(localPath, selLocal);
			}
			// Ready options are used as they are, but the same object still receives the type,
			// processor group and retrieve flag set below.
			if (selection instanceof AddActionOptions) {
				options = (AddActionOptions) selection;
			}
			if (options == null) {
				options = new AddActionOptions();
			}
			if (type != null) {
				options.setType(type);
			}
			if (procGroup != null) {
				options.setProcessGroupId(procGroup);
			}

			// Always set, so a ready options object loses any earlier value; the two-argument
			// overload passes false.
			options.setRetrieveToLocal(retrToLocal);
			optionList.add(options);
		}
	}

	@Override
	public final void addPages() {

		if (addStyle == 1) {
			this.locateLocalFilePage = new EndevorSourceFilePage();
			addPage(locateLocalFilePage);
		}
		addElementPage = new AddElementInfoPage(project, repository);
		addPage(addElementPage);
	}

	@Override
	public final boolean performFinish() {
		// Status 1 runs the cancel handling and returns false, so the wizard does not finish and
		// preferences are not saved.
		int status = addElementPage.updateAddElementParameters();
		if (status == 1) {
			performCancel();
			return false;
		}
		addElementPage.updatePreferenceStore();
		return true;
	}

	@Override
	public boolean canFinish() {
		// Finish stays disabled on the source-file page because the info page after it still has
		// to be filled.
		if (this.getContainer().getCurrentPage() == this.locateLocalFilePage) {
			// the source file page is not the last page
			return false;
		}
		return super.canFinish();
	}

	/**
	 * @return {@link #addStyle}
	 * @see #addStyle
	 */
	public int getAddStyle() {
		return addStyle;
	}

	/**
	 * @return List of Add Element parameters, one for each selected object.
	 */
	public final List<AddActionOptions> getOptionList() {
		return optionList;
	}

	/**
	 * @return First item from {@link #getOptionList()}
	 */
	public final AddActionOptions getFirstOptions() {
		if (optionList != null && !optionList.isEmpty()) {
			return optionList.get(0);
		} else {
			return null;
		}
	}

	public final void setProject(Project prj) {
		this.project = prj;
	}

	public final Project getProject() {
		return project;
	}

	public Connection getRepository() {
		return repository;
	}

	public List<Type> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<Type> typeList) {
		this.typeList = typeList;
	}

	public final boolean isFromESE() {
		return isFromESE;
	}

	public LocationDescriptor getTargetLocation() {
		return targetLocation;
	}

	public final boolean isYestoAll() {
		return yestoAll;
	}

	public final BaseElement getElement() {
		return element;
	}

	public final boolean isMultipleElements() {
		return multipleElements;
	}
}
