/*
 * Collects the type, system, subsystem, CCID and comment for the elements being added, and writes
 * them into every option set of the enclosing AddElementWizard. CCID and comment start from stored
 * preferences and are saved back by updatePreferenceStore. Type, system and subsystem are refilled
 * from the wizard's first option set whenever the page is shown.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class AddElementInfoPage extends AbstractWizardPage {

	private final Project project;
	private final IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
	private Combo typeCombo;
	private Text systemText;
	private Text subsystemText;
	private Text ccidText;
	private Text commentText;

	public AddElementInfoPage(Project project, Connection repository) {
		super("com.ca.endevor.addElementInfoPage", Messages.AddElementInfoPage_title, null);
		this.project = project;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = createComposite(parent, 2);
		createLabel(composite, "Type");
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		// The items follow the order of getTypeList, so the combo's selection index doubles as the
		// list index read in updateAddElementParameters.
		for (Type type : getAddWizard().getTypeList()) {
			typeCombo.add(type.getName());
		}
		typeCombo.addModifyListener(e -> updateWidgetEnablements());
		createLabel(composite, "System");
		systemText = createTextField(composite);
		createLabel(composite, "Subsystem");
		subsystemText = createTextField(composite);
		createLabel(composite, "CCID");
		ccidText = createTextField(composite);
		// This setText fires the modify listener before commentText exists. That is harmless
		// because updateWidgetEnablements reads only the type, system and subsystem fields created
		// above.
		ccidText.setText(store.getString("pref_global_ccid"));
		createLabel(composite, UIPlugin.bind("ProjectPage.description"));
		commentText = createTextField(composite);
		commentText.setText(store.getString("pref_global_comment"));
		setControl(composite);
		updateWidgetEnablements();
	}

	@Override
	public void setVisible(boolean visible) {
		AddActionOptions first = getAddWizard().getFirstOptions();
		// The fields are refilled on every showing, so edits made here are lost when the user goes
		// back and returns. When there is no first option set, the fields keep their current
		// values.
		if (visible && first != null) {
			typeCombo.setText(first.getType() == null ? "" : first.getType().getName());
			systemText.setText(first.getSystem() == null ? "" : first.getSystem());
			subsystemText.setText(first.getSubsystem() == null ? "" : first.getSubsystem());
		}
		super.setVisible(visible);
	}

	@Override
	protected void updateWidgetEnablements() {
		// CCID and comment are not checked here; the checks that depend on preferences run in
		// updateAddElementParameters.
		setPageComplete(typeCombo.getSelectionIndex() >= 0
				&& !systemText.getText().isBlank() && !subsystemText.getText().isBlank());
	}

	private AddElementWizard getAddWizard() {
		return (AddElementWizard) getWizard();
	}

	/**
	 * Returns 1 and shows an error when a required value is missing, leaving the options
	 * untouched; otherwise it returns 0. For example, with pref_require_ccid set and a CCID of two
	 * spaces, the trimmed CCID is empty, so the result is 1 with "Ccid is required". The CCID
	 * check runs before the comment check.
	 */
	public int updateAddElementParameters() {
		String ccid = ccidText.getText().trim();
		String comment = commentText.getText().trim();
		String error = store.getBoolean("pref_require_ccid") && ccid.isEmpty() ? "Ccid is required"
				: store.getBoolean("pref_always_show_ci_desc_label") && comment.isEmpty() ? "Comment is required" : null;
		setErrorMessage(error);
		if (error != null) {
			return 1;
		}
		// The page must be complete when this runs. With no selection the index is -1, and get
		// throws.
		Type type = getAddWizard().getTypeList().get(typeCombo.getSelectionIndex());
		for (AddActionOptions options : getAddWizard().getOptionList()) {
			options.setEnvironment(project.getLocation().getEnvironmentName());
			options.setType(type);
			options.setSystem(systemText.getText().trim());
			options.setSubsystem(subsystemText.getText().trim());
			options.setCcid(ccid);
			options.setComment(comment);
		}
		return 0;
	}

	public void updatePreferenceStore() {
		store.setValue("pref_global_ccid", ccidText.getText().trim());
		store.setValue("pref_global_comment", commentText.getText().trim());
	}
}
