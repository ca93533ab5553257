/*
 * A wizard page that collects a new project's name, description, CCID and element and type
 * patterns for the location of a stage tree node, and creates the project through
 * ProjectController. createControl builds the form: the name field rejects file-name characters,
 * and the system, subsystem, environment and stage fields are shown read-only. validateFields sets
 * page completeness from name uniqueness and, when preferences require them, the comment and CCID.
 * finish runs createProject inside a workspace operation and then opens the project view.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Class for input of the project name.
 */
public class NewProjectPage extends AbstractWizardPage {

	// page id
	public static final String PAGE_ID = "com.ca.endevor.projectPage"; //$NON-NLS-1$

	private Text nameField = null;
	private Text    commentField = null;
	private Text envText = null;
	private Text     sysText = null;
	private Text     subText = null;
	private Text     stgText = null;
	private Text     typText = null;
	private Text     eleText = null;
	private Text      ccidText = null;

	private LocationDescriptor location = null;
	private boolean allowFinish;
    private String hostName = ""; //$NON-NLS-1$
    private Connection repository = null;
    /**
     * Each filter is a single space, shown in its read-only field.
     */
    private String envFilter = " "; //$NON-NLS-1$
    private String sysFilter = " ";//$NON-NLS-1$
    private String subFilter = " "; //$NON-NLS-1$
    private Text   repositoryField = null;
    private IPreferenceStore store;
    private boolean isCCIDRequired;
    private boolean isCommentRequired;
    private Button elemFrmProjectChkbox;

    /**
     * Mirrors the check box and is passed to createProject; the box starts checked.
     */
    private boolean projLocationfilter = true;

	public NewProjectPage(String sTitle, ImageDescriptor titleImage, 
			StageTreeNode stage,
			boolean allowFinish 
	) {
		super(PAGE_ID, sTitle, titleImage);

		// The repository is read from this location later in createControl, so the stage must
		// carry a location with a repository.
		this.location = stage.getLocationDesc();
		this.allowFinish = allowFinish;

		// get the preferences
		store = UIPlugin.getDefault().getPreferenceStore();

		setDescription(UIPlugin.bind("ProjectPage.explain")); //$NON-NLS-1$

		// Read once here; the flags decide the prefilled text and hints of the comment and CCID
		// fields and whether validateFields requires them.
		isCCIDRequired = store.getBoolean("pref_require_ccid"); //$NON-NLS-1$
		isCommentRequired = store.getBoolean("pref_always_show_ci_desc_label"); //$NON-NLS-1$
	}

	public NewProjectPage(String title, ImageDescriptor titleImage, 
			StageTreeNode stage 
	) {
		this(title, titleImage, stage,  false);
	}

	public void createControl(Composite parent) {
		// Create a listener to capitalize text entry
		Listener upperCaseListener = new Listener() {
			public void handleEvent(Event event) {
				// A Verify listener can rewrite the text before it is inserted, so typed or pasted
				// lower case lands as upper case.
				event.text = event.text.toUpperCase();
			}
		};

		Listener wildcardListener = new Listener() {
			public void handleEvent(Event event) {
				/*
				 * Make sure '*', '?' , 0x2F (slash), ':', '>', '<', '|', '\\', '"' can not be
				 * entered; pasted text is cut at the first such character
				 */
				int ast = event.text.indexOf("*"); //$NON-NLS-1$
				// All indices refer to the original text, and each cut runs only while its index
				// is below the current length, so the result is the prefix before the earliest
				// forbidden character. For "a|b/c" the slash cut gives "a|b", then the bar at 1
				// cuts it to "a".
				int question = event.text.indexOf("?"); //$NON-NLS-1$
				int fslash = event.text.indexOf("/"); //$NON-NLS-1$
				int bslash = event.text.indexOf("\\");//$NON-NLS-1$
				int colon = event.text.indexOf(":");//$NON-NLS-1$
								int lt = event.text.indexOf("<"); //$NON-NLS-1$
								int gt = event.text.indexOf(">"); //$NON-NLS-1$
								int quote = event.text.indexOf("\"");//$NON-NLS-1$
								int vert = event.text.indexOf("|");//$NON-NLS-1$
				if (ast != -1 && ast < event.text.length())
					event.text = event.text.substring(0, ast);
				if (question != -1 && question < event.text.length())
					event.text = event.text.substring(0, question);
				if (fslash != -1 && fslash < event.text.length())
					event.text = event.text.substring(0, fslash);
				if (bslash != -1 && bslash < event.text.length())
					event.text = event.text.substring(0, bslash);
				if (colon != -1 && colon < event.text.length())
					event.text = event.text.substring(0, colon);
								if (gt != -1 && gt < event.text.length())
									event.text = event.text.substring(0, gt);
								if (lt != -1 && lt < event.text.length())
									event.text = event.text.substring(0, lt);
								if (quote != -1 && quote < event.text.length())
									event.text = event.text.substring(0, quote);
												if (vert != -1 && vert < event.text.length())
													event.text = event.text.substring(0, vert);
			}
		};

		// Two columns, so each label is followed by its field on the same row; the two empty
		// labels make a blank first row.
		Composite composite = createComposite(parent, 2); // table layout with 2 columns

		createLabel(composite, ""); //$NON-NLS-1$
		createLabel(composite, ""); //$NON-NLS-1$

		// TASK REPOSITORY INFO
		repository = location.getRepository();

		// connection name
		createLabel(composite, UIPlugin.bind("ProjectPage.repository")); //$NON-NLS-1$
		repositoryField = createTextField(composite);
		// Shows the connection name only; the project is always created against this repository.
		repositoryField.setText(repository.getConnectionName());
		repositoryField.setEditable(false);

		// project name
		createLabel(composite, UIPlugin.bind("ProjectPage.name")); //$NON-NLS-1$
		nameField = createTextField(composite);
		nameField.setMessage("Please enter project name"); //$NON-NLS-1$
		nameField.addListener(SWT.Verify, wildcardListener);

		nameField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all on focus and on click lets new typing replace the whole value; the
				// same pattern is repeated for the other editable fields.
				nameField.selectAll();
			}
		});
		nameField.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				nameField.selectAll();
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// project description
		createLabel(composite, UIPlugin.bind("ProjectPage.description")); //$NON-NLS-1$
		commentField = createTextField(composite);
		// At most 40 characters of description.
		commentField.setTextLimit(40);
		// When a comment is required the field starts with the global comment preference and shows
		// a hint; otherwise it starts empty.
		commentField.setText(isCommentRequired ? 
							 store.getString("pref_global_comment"): ""); //$NON-NLS-1$ //$NON-NLS-2$
		commentField.setMessage(isCommentRequired ? "Comment is required" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		commentField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				commentField.selectAll();
			}
		});
		commentField.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				commentField.selectAll();
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// project ccid
		createLabel(composite, "CCID"); //$NON-NLS-1$
		ccidText = createTextField(composite);
		// At most 12 characters of CCID; its default and hint follow the CCID preference the same
		// way as the comment.
		ccidText.setTextLimit(12);
		ccidText.setText(isCCIDRequired ? 
						 store.getString("pref_global_ccid") : ""); //$NON-NLS-1$ //$NON-NLS-2$
		ccidText.setMessage(isCCIDRequired ? "Ccid is required" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		ccidText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				ccidText.selectAll();
			}
		});
		ccidText.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				ccidText.selectAll();
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		// system pattern
		createLabel(composite, UIPlugin.bind("ProjectPage.syspattern")); //$NON-NLS-1$
		sysText = createTextField(composite);
		// Up to 8 characters, read-only, showing the filter value.
		sysText.setTextLimit(8);
		sysText.addListener(SWT.Verify, upperCaseListener);
		sysText.setText(sysFilter);
		sysText.setEditable(false);

		// Subsystem pattern
		createLabel(composite, UIPlugin.bind("ProjectPage.subpattern")); //$NON-NLS-1$
		subText = createTextField(composite);
		subText.setTextLimit(8);
		subText.addListener(SWT.Verify, upperCaseListener);
		subText.setText(subFilter);
		subText.setEditable(false);

		// Element pattern
		createLabel(composite, UIPlugin.bind("ProjectPage.elepattern")); //$NON-NLS-1$
		eleText = createTextField(composite);
		// Up to 255 characters, starting at "*"; each edit runs validateElement.
		eleText.setTextLimit(255);
		eleText.setText("*"); //$NON-NLS-1$
		eleText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateElement();
			}
		});
		eleText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				eleText.selectAll();
			}
		});
		eleText.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				eleText.selectAll();
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Type pattern
		createLabel(composite, UIPlugin.bind("ProjectPage.typpattern")); //$NON-NLS-1$
		typText = createTextField(composite);
		// Up to 8 upper-case characters, starting at "*"; each edit runs validateType.
		typText.setTextLimit(8);
		typText.addListener(SWT.Verify, upperCaseListener);
		typText.setText("*"); //$NON-NLS-1$
		typText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateType();
			}
		});
		typText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				typText.selectAll();
			}
		});
		typText.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				typText.selectAll();
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Environment Name
		createLabel(composite, UIPlugin.bind("ProjectPage.envpattern")); //$NON-NLS-1$
		envText = createTextField(composite);
		envText.setText(envFilter);
		envText.setEditable(false);

		// Stage Number
		createLabel(composite, UIPlugin.bind("ProjectPage.stgpattern"));//$NON-NLS-1$
		stgText = createTextField(composite);
		// The stage is always shown as "*" and cannot be edited.
		stgText.setText("*"); //$NON-NLS-1$
		stgText.setEditable(false);

		elemFrmProjectChkbox = new Button(composite, SWT.CHECK);
		elemFrmProjectChkbox.setText(UIPlugin.bind("ProjectPage.filterByProjectLocation")); //$NON-NLS-1$
		elemFrmProjectChkbox.setSelection(projLocationfilter);
		elemFrmProjectChkbox.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projLocationfilter = elemFrmProjectChkbox.getSelection();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		setControl(composite);

		// The name gets focus first because it is the only value the page requires in every case.
		nameField.setFocus();
		setControl(composite);

		// Runs the first validation; with an empty name the page starts incomplete but with no
		// error message.
		updateWidgetEnablements();
	}

    public boolean finish() {
        try {
            WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
                    protected void execute(IProgressMonitor monitor) throws InvocationTargetException {
                        // A false result is turned into InvocationTargetException so it takes the
                        // same log-and-return-false path as a thrown error.
                        if (!createProject()) throw new InvocationTargetException(null);
                    }
                };
						// Not forked, so the operation runs on the UI thread, where createProject
						// can read the SWT fields; the second argument makes it cancelable.
						getContainer().run(false, true, op);
        }
        catch (InvocationTargetException x) {
						UIPlugin.logError(x);
            return false;
        }
        catch (InterruptedException x) {
						UIPlugin.logError(x);
            return false;
        }
				
				try {
						// The view is opened only after a successful create; if it cannot be
						// opened the error is logged and finish still returns true.
						UIPlugin.getActivePage().showView("com.ca.endevor.ProjectView"); //$NON-NLS-1$
				}
				catch (PartInitException e) {
						UIPlugin.logError(e);
				}
        return true;
    }

    private boolean createProject() {
        // Name, CCID and comment are trimmed; the element and type patterns are passed as typed.
        return (ProjectController.getInstance().
                createProject(
                	nameField.getText().trim(),
                    repository,
                    ccidText.getText().trim(),
                    commentField.getText().trim(),
                    location,
                    eleText.getText(),
                    typText.getText(),
                    projLocationfilter
                ) );
    }

    protected void updateWidgetEnablements() {
    	validateFields();
  	}

    private void validateFields() {
    	// Returns quietly when called before createControl has built the fields.
    	if(nameField == null) return;
        String name = nameField.getText().trim();
        // An empty name keeps the page incomplete without an error, so the user sees only the
        // hint.
        if ( name.length() == 0 ) {
			setErrorMessage(null);
			setPageComplete(false);
			return;
        } else {
        	// check name for duplicates here
            if ( ProjectController.getInstance().contains(name) ) {
    			// A name the controller already holds is rejected with an error message.
    			setErrorMessage(
            		UIPlugin.bind("ProjectPage.nameAlreadyExist", hostName)  //$NON-NLS-1$
            	);
    			setPageComplete(false);
    			return;
            }
        }

        if ( commentField == null ) return;
        // Checked only when the preference requires a comment; text holding both ' and " is
        // rejected, while one kind of quote alone passes.
        if (isCommentRequired) {
        	String comment = commentField.getText();
        	if ( comment.length() == 0 ) {
        		setErrorMessage(null);
        		setPageComplete(false);
        		return;
        	}
        	// check mixed quotes
        	if (comment.contains("'") && comment.contains("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
				setErrorMessage(
					com.ca.endevor.ui.Messages.Move_ActOptDialog_msg_comment_mixedQuotes);
				setPageComplete(false);
				return;
        	}
        }

        if ( ccidText == null ) return;
        // The CCID follows the same rules as the comment: required only by preference, not empty,
        // and not mixing ' and ".
        if (isCCIDRequired) {
        	String ccid = ccidText.getText();
        	if ( ccid.length() == 0 ) {
        		setErrorMessage(null);
        		setPageComplete(false);
        		return;
        	}
        	// check mixed quotes
        	if (ccid.contains("'") && ccid.contains("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
				setErrorMessage(
					com.ca.endevor.ui.Messages.Move_ActOptDialog_msg_ccid_mixedQuotes);
				setPageComplete(false);
				return;
        	}
        }

        // Reached only after every check passes, so any earlier message is cleared.
        setMessage(null, NONE);
        setErrorMessage(null);
        setPageComplete(true);
			}

	/**
	 * There is no following page.
	 */
	public IWizardPage getNextPage() {
		// With no next page, canFlipToNextPage is always false.
		return null;
	}

	public boolean canFlipToNextPage() {
		return isPageComplete() && getNextPage() != null;
	}

	public boolean canFinish() {
		// Only the four-argument constructor can enable finishing; the three-argument one passes
		// false.
		if (allowFinish && isPageComplete())
			return true;
		return false;
	}

	public void setVisible(boolean bVisible) {
		super.setVisible(bVisible);
		// The name field takes focus each time the page is shown or hidden.
		nameField.setFocus();
	}

	private void validateType() {
		// An empty field shows "*" as its hint only; createProject still receives the empty text.
		if(typText.getText().isEmpty()) {
			typText.setMessage("*"); //$NON-NLS-1$
		}
	}
	private void validateElement() {
		if(eleText.getText().isEmpty()) {
			eleText.setMessage("*"); //$NON-NLS-1$
		}
	}
}
