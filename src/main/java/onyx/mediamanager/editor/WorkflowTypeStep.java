package onyx.mediamanager.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.ICCBasedWorkflowTopic;
import onyx.mediamanager.helptopics.WorkflowNameTopic;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IWorkflowUpdateListener;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflowFactory;
import onyx.printer.IPrinter;

/**
 * This class is a step displayed in the wizard when creating a new custom
 * workflow.  It displays a field allowing the user to enter the name for the new
 * workflow as well a radio button for selecting whether the workflow should be
 * an ICC based workflow or a non-ICC Based workflow.
 * This state of the workflow type selection is contained in the Workflow object.
 *
 */
@LanguageResourceKey("mediamanager/editor")
public class WorkflowTypeStep extends BasicStep
	implements ActionListener, IWorkflowUpdateListener
{
	//workflow radio buttons
	private JRadioButton iccButton;
	/**
	 * Both buttons share one ButtonGroup, so exactly one ICC choice stays selected.
	 */
	private JRadioButton noIccButton;

	//workflow name field
	private JTextField nameField;

	//workflow
	private CustomWorkflow workflow;

	//flag to indicate whether user interface is initialized
	private boolean initializedUI;

	//instance of type step
	@GuardedBy("WorkflowTypeStep.class")
	private static WorkflowTypeStep instance;

	/**
	 * Static method used to retrieve an instance of this workflow type step object.  This
	 * class implements the Singleton design pattern so that only one instance of the step
	 * can exist at a time
	 *
	 * @param wizard Wizard containing the step
	 * @return Instance of the step
	 */
	public static synchronized WorkflowTypeStep getInstance(IWizard wizard)
	{
		//if no instance exists, create one
		if (instance == null)
		{
			// One shared step per process; later calls reuse it and only rebind the wizard, so
			// name, workflow and ICC choice persist between wizard runs.
			instance = new WorkflowTypeStep(wizard);
		}
		else instance.wizard = wizard; //otherwise, use the given wizard

		return instance;
	}

	/**
	 * Private constructor.  Adds this step as a listener for workflow updates.
	 *
	 * @param wizard Wizard containing this step
	 */
	private WorkflowTypeStep(IWizard wizard)
	{
		// The constructor registers the listener, so the singleton is registered once and stays
		// registered for the life of the process.
		super(wizard, null);

		//add listener for workflow changes
		WorkflowUpdateManager.addListener(this);

		//add help topics for the step
		topics.add(new ICCBasedWorkflowTopic());
		topics.add(new WorkflowNameTopic());
	}

	/**
	 * Gets the user interface for the step, containing both radio buttons and a text
	 * field.
	 */
	@Override
	public JComponent getUI()
	{
		//create panel
		TransPanel panel = new TransPanel();
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setMaximumSize(new Dimension(400, 200));

		//create label
		JLabel label = createLabel(getString("workflow_type_colon"));
		panel.add(label);
		panel.add(Box.createVerticalStrut(20));

		//create radio button panel
		TransPanel buttonPanel = new TransPanel();
		buttonPanel.setBorder(BorderFactory.createTitledBorder(getString("icc_based")));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		//create radio buttons
		ButtonGroup buttonGroup = new ButtonGroup();
		// Buttons and field are recreated on every getUI call, replacing the fields seen by
		// saveChanges and updateUI.
		iccButton = createRadioButton(getString("yes"), buttonGroup);
		noIccButton = createRadioButton(getString("no"), buttonGroup);

		//default to ICC workflow
		iccButton.setSelected(true);

		//add to panel
		buttonPanel.add(iccButton);
		// Fixed 100-pixel gap between the Yes and No buttons.
		buttonPanel.add(Box.createHorizontalStrut(100));
		buttonPanel.add(noIccButton);
		buttonPanel.add(Box.createHorizontalGlue());

		//set size and add to panel
		buttonPanel.setMaximumSize(buttonPanel.getPreferredSize());
		panel.add(buttonPanel);
		panel.add(Box.createVerticalStrut(20));

		//create name label
		JLabel nameLabel = createLabel(getString("workflow_name_colon"));
		panel.add(nameLabel);

		//create text field
		nameField = new FileNameTextField();
		// Filters characters before they reach the field, so typed names hold only legal filename
		// characters; pasted text does not pass through this listener.
		nameField.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent event) { }
			public void keyReleased(KeyEvent event) {}

			/**
			 * Checks the pressed key for a valid filename character and
			 * consumes the event if an invalid character is found.
			 */
			public void keyTyped(KeyEvent event)
			{
				if (!onyx.utilities.FileUtil.isLegalFilenameChar(event))
					event.consume();
			}
		});
		nameField.setAlignmentX(Component.LEFT_ALIGNMENT);

		Dimension size = nameField.getPreferredSize();
		// Width is capped at 300 while the preferred height is kept, so BoxLayout does not stretch
		// the field.
		size.width = 300;
		nameField.setMaximumSize(size);

		//listen for key events in the field
		nameField.addKeyListener(new KeyListener()
		{
			/**
			 * Method ignored
			 */
			public void keyPressed(KeyEvent event)
			{
			}

			/**
			 * Notifies the owning wizard of the key event
			 */
			public void keyReleased(KeyEvent event)
			{
				// Every key release is forwarded so the wizard can refresh its state, such as
				// next-step availability.
				wizard.processKeyRelease(event);
			}

			/**
			 * Tells the owning wizard when a period is typed
			 */
			public void keyTyped(KeyEvent event)
			{
				// Period is also forwarded on keyTyped, in addition to the release forwarded by
				// keyReleased.
				if (event.getKeyChar() == KeyEvent.VK_PERIOD)
				{
					wizard.processKeyRelease(event);
				}
			}
		});

		//add to panel
		panel.add(nameField);
		panel.add(Box.createVerticalGlue());

		//set the step UI
		stepUI = panel;

		//for updateUI() method
		initializedUI = true;
		// Must follow setting initializedUI, or updateUI returns early and an existing workflow's
		// name and ICC state are not shown.
		updateUI();

		return stepUI;
	}

	/**
	 * Creates a radio button object with the given label and group.
	 *
	 * @param label Label displayed with the radio button
	 * @param group Button group to which to add the radio button
	 * @return Radio button
	 */
	private JRadioButton createRadioButton(String label, ButtonGroup group)
	{
		//create button and set properties
		JRadioButton button = new JRadioButton(label);
		button.setOpaque(false);
		button.setAlignmentX(Component.LEFT_ALIGNMENT);

		//listen for events when button pushed
		button.addActionListener(this);
		button.setFocusPainted(false);

		//add to group
		if (group != null)
			group.add(button);

		return button;
	}

	/**
	 * Creates a left-aligned JLabel object for the step
	 *
	 * @param text Text of label
	 * @return JLabel object
	 */
	private JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		return label;
	}

	/**
	 * Returns the title of the step
	 */
	@Override
	public String getName()
	{
		return getString("workflow_type_title");
	}

	/**
	 * Gets the headline for the step
	 */
	@Override
	public String getHeadline()
	{
		return getString("workflow_type_headline");
	}

	/**
	 * Event handler method for radio button actions
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Selection is read from the buttons in saveChanges, so nothing happens here.
		if (event.getSource() == iccButton || event.getSource() == noIccButton)
		{
		}
	}

	/**
	 * Saves the user's settings in the wizard by first collecting the name entered
	 * in the step and then creating or setting the name of the workflow object.
	 * Next, the workflow object's ICC state is set.
	 *
	 * @return Indicates whether the settings were correctly saved; true, otherwise false
	 */
	public boolean saveChanges()
	{
		//get and trim the workflow name
		String name = nameField.getText().trim();

		//if no name entered, pop-up a message
		if (name.length() == 0)
		{
			// Empty or whitespace-only names are rejected; the name is stored trimmed.
			MessageDialog noCustomWorkflowNameDialog = new MessageDialog(getString("no_name"),
				"", JOptionPane.ERROR_MESSAGE, true, false);
			noCustomWorkflowNameDialog.setPosition(BasicDialog.WindowPosition.CENTERWINDOW);
			noCustomWorkflowNameDialog.showDialog(true);

			return false;
		}

		//retrieve active printer; validate
		IPrinter printer = MediaManagerApp.getActivePrinter();

		// Without an active printer there is nowhere to check uniqueness or register the workflow,
		// so the save fails with no message.
		if (printer == null)
			return false;

		//make sure that the entered name is unique
		Collection<IWizard> wizards = ((WorkflowPrinter)printer).getWorkflows();
		for (IWizard wiz:wizards)
		{
			// Reference comparison skips the workflow being edited, so keeping its own name is not
			// reported as a duplicate. The match is exact and case-sensitive.
			if (wiz != workflow && name.equals(wiz.getName()))
			{
				MessageDialog g = new MessageDialog(getString("duplicate_name"), "", JOptionPane.ERROR_MESSAGE, true, false);
				g.showDialog(true);

				return false;
			}
		}

		//if no workflow object exists for the step yet, create one now
		if (workflow == null)
		{
			//create the custom workflow
			workflow = CustomWorkflowFactory.getWorkflow(name, null);

			//register the new workflow
			if (workflow != null)
			{
				//add to workflows
				((WorkflowPrinter)printer).addWorkflow(workflow);

				//fire notification of workflow update
				WorkflowUpdateManager.setWorkflow(this, workflow);
			}
		}
		else
		{
			// An existing workflow is renamed in place, and no update is fired.
			workflow.setName(name);
		}

		//set the workflow ICC state
		workflow.setICCWorkflow(iccButton.isSelected());

		return true;
	}

	/**
	 * Update notification from outside step called
	 */
	public void processWorkflowChange(Object source, CustomWorkflow workflow)
	{
		//ignore the update if generated from this step
		if (source == this)
			return;

		//otherwise, set the workflow and refresh the UI
		this.workflow = workflow;
		// Adopts workflows chosen elsewhere so the fields show their stored name and ICC state.
		updateUI();
	}

	/**
	 * Update the UI display when there is a change in step state, such as a previous
	 * selected workflow, previous created workflow object, or external state change
	 * causing update of the user interface
	 */
	private void updateUI()
	{
		//nothing to do if workflow is not set or the UI is not initialized
		if (workflow == null || !initializedUI)
		{
			// Before getUI runs the controls do not exist yet, so there is nothing to update.
			return;
		}

		//set the radio buttons based off the workflow's state
		if (workflow.isICCWorkflow())
		{
			iccButton.setSelected(true);
		}
		else
		{
			// The ButtonGroup deselects the other button.
			noIccButton.setSelected(true);
		}

		//set the name of the workflow
		nameField.setText(workflow.getName());
	}

	/**
	 * The state returned depends on the component containing a valid workflow name;
	 * otherwise, the state is incomplete.
	 *
	 * @return State of the step
	 */
	@Override
	public StepState getState()
	{
		//the state is incomplete if initialization not complete
		if (!initializedUI)
			return StepState.INCOMPLETE;

		//otherwise, try to collect the entered name
		String s = nameField.getText().trim();

		// Complete once the trimmed name is non-empty; uniqueness is checked only in saveChanges.
		return s.length() > 0? StepState.COMPLETED : StepState.INCOMPLETE;
	}

	/**
	 * Returns the string with the given ID from the resource provider
	 *
	 * @param id ID of string to retrieve
	 * @return Localized string
	 */
	private String getString(String id)
	{
		// Strings come from the editor bundle named by the class annotation.
		return ResourceProvider.Factory.getInstance().getString(getClass(), id);
	}
}
