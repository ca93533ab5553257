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

/** Type, system, subsystem, CCID and comment of the elements to add. */
public class AddElementInfoPage extends AbstractWizardPage {

	private final Project project;
	private final IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
	private Combo typeCombo;
	private Text systemText;
	private Text subsystemText;
	private Text ccidText;
	private Text commentText;

	public AddElementInfoPage(Project project, Connection repository) {
		super("com.ca.endevor.addElementInfoPage", Messages.AddElementInfoPage_title, null); //$NON-NLS-1$
		this.project = project;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = createComposite(parent, 2);
		createLabel(composite, UIPlugin.bind("AddElementInfoPage.type")); //$NON-NLS-1$
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		for (Type type : getAddWizard().getTypeList()) {
			typeCombo.add(type.getName());
		}
		typeCombo.addModifyListener(e -> updateWidgetEnablements());
		createLabel(composite, UIPlugin.bind("AddElementInfoPage.system")); //$NON-NLS-1$
		systemText = createTextField(composite);
		createLabel(composite, UIPlugin.bind("AddElementInfoPage.subsystem")); //$NON-NLS-1$
		subsystemText = createTextField(composite);
		createLabel(composite, "CCID"); //$NON-NLS-1$
		ccidText = createTextField(composite);
		ccidText.setTextLimit(12);
		ccidText.setText(store.getString("pref_global_ccid")); //$NON-NLS-1$
		createLabel(composite, UIPlugin.bind("ProjectPage.description")); //$NON-NLS-1$
		commentText = createTextField(composite);
		commentText.setTextLimit(40);
		commentText.setText(store.getString("pref_global_comment")); //$NON-NLS-1$
		setControl(composite);
		updateWidgetEnablements();
	}

	/** Shows the first options' type, system and subsystem, which the source file page may have just set. */
	@Override
	public void setVisible(boolean visible) {
		AddActionOptions first = getAddWizard().getFirstOptions();
		if (visible && first != null) {
			typeCombo.setText(first.getType() == null ? "" : first.getType().getName()); //$NON-NLS-1$
			systemText.setText(first.getSystem() == null ? "" : first.getSystem()); //$NON-NLS-1$
			subsystemText.setText(first.getSubsystem() == null ? "" : first.getSubsystem()); //$NON-NLS-1$
		}
		super.setVisible(visible);
	}

	@Override
	protected void updateWidgetEnablements() {
		setPageComplete(typeCombo != null && subsystemText != null && typeCombo.getSelectionIndex() >= 0
				&& !systemText.getText().isBlank() && !subsystemText.getText().isBlank());
	}

	private AddElementWizard getAddWizard() {
		return (AddElementWizard) getWizard();
	}

	/**
	 * Hands the page's values to every add options entry.
	 *
	 * @return 1 when the CCID or comment is refused (required and empty, or mixed quotes), else 0
	 */
	public int updateAddElementParameters() {
		String ccid = ccidText.getText().trim();
		String comment = commentText.getText().trim();
		String error = null;
		if (store.getBoolean("pref_require_ccid") && ccid.isEmpty()) { //$NON-NLS-1$
			error = "Ccid is required"; //$NON-NLS-1$
		} else if (store.getBoolean("pref_always_show_ci_desc_label") && comment.isEmpty()) { //$NON-NLS-1$
			error = "Comment is required"; //$NON-NLS-1$
		} else if (ccid.contains("'") && ccid.contains("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			error = com.ca.endevor.ui.Messages.Move_ActOptDialog_msg_ccid_mixedQuotes;
		} else if (comment.contains("'") && comment.contains("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			error = com.ca.endevor.ui.Messages.Move_ActOptDialog_msg_comment_mixedQuotes;
		}
		setErrorMessage(error);
		if (error != null) {
			return 1;
		}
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

	/** Keeps the CCID and comment as the global defaults. */
	public void updatePreferenceStore() {
		store.setValue("pref_global_ccid", ccidText.getText().trim()); //$NON-NLS-1$
		store.setValue("pref_global_comment", commentText.getText().trim()); //$NON-NLS-1$
	}
}
