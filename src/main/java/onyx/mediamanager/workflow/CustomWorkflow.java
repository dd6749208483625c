/*
 * Abstract wizard whose content is an ordered list of features, read from XML feature nodes (a
 * name and an optional print attribute) and built by FeatureFactory. Steps come from those
 * features in one of two ways: loadStepsFromFeatures flattens them in feature order, while
 * addFeature also links dependencies between steps. displayUI creates the dialog manager, marks
 * steps up to a chosen start as visited, shows the dialog and then keeps the calling thread
 * waiting until the dialog is hidden. setupStep chooses navigation buttons from the active step's
 * position, and the stop and finish paths tear down the dialog and the wizard.
 * getAsDocumentElement writes the workflow back out with its enabled features, and equality
 * depends only on the name and the temporary flag.
 */
package onyx.mediamanager.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;

import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.repository.NamedNode;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.editor.features.G7ValidationFeature;
import onyx.mediamanager.steps.BasicSettingsStep;
import onyx.mediamanager.steps.BlackGenerationStep;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.DefineBasicModeSettingsStep;
import onyx.mediamanager.steps.EditExistingMediaStep;
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.EditMediaEditModeSuccessStep;
import onyx.mediamanager.steps.G7CalibrationSwatchStep;
import onyx.mediamanager.steps.G7ValidationStep;
import onyx.mediamanager.steps.GreyBalanceProfileStep;
import onyx.mediamanager.steps.GreyBalanceTableStep;
import onyx.mediamanager.steps.ICCRevisedSwatchStep;
import onyx.mediamanager.steps.ICCSwatchStep;
import onyx.mediamanager.steps.InkLimitsSwatchStep;
import onyx.mediamanager.steps.InkRestrictionsWrapperStep;
import onyx.mediamanager.steps.ManualTransitionsStep;
import onyx.mediamanager.steps.MediaForModeStep;
import onyx.mediamanager.steps.ModeCreationSuccessStep;
import onyx.mediamanager.steps.ModeEditedSuccessStep;
import onyx.mediamanager.steps.NewMediaStep;
import onyx.mediamanager.steps.SelectMediaModeStep;
import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CustomWorkflow extends AbstractWizard
{
	/**
	 * Used for the window title and for the _LastWorkflow node, and, with temporary, for equals
	 * and hashCode.
	 */
	private String name;

	/**
	 * Created by displayUI and null before that. dispose checks for null, but stopClicked needs it
	 * to exist because its prompt is parented to this dialog.
	 */
	protected BasicWizardManager dlg;

	/**
	 * RECALIBRATE makes displayUI use a fixed localized window title instead of the name.
	 */
	private WorkflowType type;

	/**
	 * Written as the icc attribute of the saved workflow element; defaults to true.
	 */
	private boolean isICC = true;

	private boolean temporary = false;

	/**
	 * Returned by returnToHomeStep. It is never set in this class, so it stays false unless a
	 * subclass changes it.
	 */
	protected boolean homeStep = false;

	/**
	 * Ordered list of supported features
	 */
	protected List<Feature> features = new ArrayList<Feature> ();

	/**
	 * Key of the node holding the last selected print test image index
	 */
	private static final String PTI_INDEX = "PrintTestImageIndex";

	private HashMap<String, ArrayList<CustomWorkflow$StepLoadInfo>> stepMap = new HashMap<String, ArrayList<CustomWorkflow$StepLoadInfo>> ();

	/**
	 * Load all steps defined in each feature into the steps list
	 */
	protected void loadStepsFromFeatures ()
	{
		// The inherited step list is cleared first, so calling this again rebuilds the list
		// instead of appending duplicates.
		steps.clear ();

		for (Feature f : features)
		{
			for (StepInfo stepInfo : f.getSteps ())
			{
				IStep step = null;

				// An unknown step name gives null. That step is logged and skipped, so the list
				// can end up shorter than the total number of steps the features declare.
				step = getStepFromName (stepInfo.getStepName (), this);

				if (step == null)
				{
					ErrorLog.getInstance ().logError ("Couldn't load step '" + stepInfo.getStepName () + "'");
				}
				else
				{
					// Each step takes the print flag of the feature it came from.
					step.setPrintPerformed (f.isPrintPerformed ());
					steps.add (step);
				}
			}
		}
	}

	/**
	 * Get a list of all features in the workflow
	 *
	 * @return List<Feature>
	 */
	public List<Feature> getFeatures ()
	{
		// The list is a new copy, so adding, removing or reordering entries does not change this
		// workflow. The Feature objects themselves are shared.
		return new ArrayList<Feature> (features);
	}

	/**
	 * Constructor
	 *
	 * @param name Name of the workflow
	 * @param type Type of workflow being created
	 * @param featureNodes Nodes describing the ordered features of the workflow
	 */
	public CustomWorkflow (String name, WorkflowType type, NodeList featureNodes)
	{
		this.name = name;
		this.type = type;

		stepMap.clear ();

		// With no nodes the workflow has no features, but the name and type are still set.
		if (featureNodes == null)
			return;

		int len = featureNodes.getLength ();

		for (int i = 0; i < len; i++)
		{
			Node featureEntry = featureNodes.item (i);
			// DOM returns null attributes for nodes that are not elements, such as whitespace text
			// between feature elements, and those nodes are skipped.
			NamedNodeMap attrs = featureEntry.getAttributes ();

			if (attrs != null)
			{
				Node featureRef = attrs.getNamedItem ("name");
				Node print = attrs.getNamedItem ("print");
				String featureString = featureRef.getNodeValue ();

				if (featureString != null)
				{
					boolean printPerformed = false;

					if (print != null)
					{
						// Only "true", in any letter case, gives true. A missing attribute or a
						// value such as "yes" leaves printPerformed false.
						printPerformed = Boolean.parseBoolean (print.getNodeValue ());
					}

					Feature feature = null;

					try
					{
						// An unknown name makes getFeature return null after logging it as
						// deprecated, and an IllegalArgumentException is also turned into null. In
						// both cases the entry is dropped.
						feature = FeatureFactory.getFeature (featureString, this);
					}
					catch (IllegalArgumentException t)
					{
						feature = null;
					}

					if (feature != null)
					{
						feature.setPrintPerformed (printPerformed);

						if (feature instanceof G7ValidationFeature)
						{
							// G7 validation is only added when the profiler supports G7 curve verification
							if (OnyxSecurityManager.getProvider ().isProfilerFeatureSupported (Definitions.ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
							{
								features.add (feature);
							}
						}
						else
						{
							// Features are kept in the same order as the XML nodes, and that order
							// later decides the step order.
							features.add (feature);
						}
					}
				}
			}
		}
	}

	/**
	 * Displays the workflow wizard, starting at the given step
	 *
	 * @param currentStep IStep
	 * @param title String
	 */
	public void displayUI (IStep currentStep, String title)
	{
		// The two-argument constructor builds a non-modal manager, which is why the wait loop
		// below is needed. It also registers printer, mode and media listeners, which dispose
		// removes through cleanupListeners.
		dlg = new MediaManagerWizardManager ((JFrame)OnyxApp.getOwningFrame (), this);
		this.setWizardManager (dlg);
		dlg.setResizable (true);

		String windowTitle;
		// Example: a title of "Edit" and a name of "Glossy" give "Edit (Glossy)". A recalibrate
		// workflow ignores both the title and the name.
		if (type == WorkflowType.RECALIBRATE) {
			windowTitle = CustomWorkflow.this.getString("recalibrate_mode");
		} else {
			windowTitle = name;
			if (title != null) {
				windowTitle = title + " (" + name + ")";
			}
		}
		dlg.setTitle(windowTitle);

		dlg.setWindowListener( new WorkflowWizardCloseListener(this));

		// Every step up to and including the start step is marked visited, along with its
		// sub-steps. If the start step is not in the list, the loop never breaks and all steps are
		// marked.
		if (currentStep != null)
		{
			dlg.setCurrentStep (currentStep);

			// Mark the previous steps as visited
			for (IStep step : steps)
			{
				step.setVisited (true);

				ArrayList subSteps = step.getSteps ();

				if (subSteps != null)
				{
					for (IStep subStep : (ArrayList<IStep>)subSteps)
					{
						subStep.setVisited (true);
					}
				}

				if (step == currentStep)
				{
					// This step will be shown
					break;
				}
			}
		}
		else
		{
			// Without a start step the first step is shown; if there are no steps, none is set.
			if (steps.size () > 0)
				dlg.setCurrentStep (steps.get (0));
		}

		dlg.setPosition (BasicDialog.WindowPosition.CENTERWINDOW);
		dlg.setVisible (true);

		// setVisible on a non-modal dialog returns at once, so this loop polls once a second and
		// displayUI returns only after the dialog is hidden. Calling it on the Swing event thread
		// would stall the very dialog it is waiting on.
		while (dlg.isVisible ())
		{
			try
			{
				Thread.sleep (1000);
			}
			catch (InterruptedException e)
			{
			}
		}

	}

	@Override
	public String getName ()
	{
		return name;
	}

	public void setName (String name)
	{
		this.name = name;
	}

	public boolean isTemporary ()
	{
		return temporary;
	}

	public void setTemporary (boolean temporary)
	{
		this.temporary = temporary;
	}

	@Override
	public String toString ()
	{
		return getName ();
	}

	/**
	 * Called when a step has completed
	 *
	 * @param step IStep
	 * @param success boolean
	 */
	public void stepCompleted (IStep step, boolean success)
	{
		// The manager may still be null if no wizard manager has been attached yet.
		if (this.manager != null)
			this.manager.updateManagerUI ();
	}

	@Override
	public void stepActivated (IStep currentStep)
	{
		super.stepActivated (currentStep);

		// Buttons are set only after the base class has handled the activation.
		setupStep (currentStep);
	}

	protected void setupStep (IStep step)
	{
		// Show / hide buttons here based on the step being set

		if (this.manager instanceof BasicWizardManager)
		{
			BasicWizardManager manager = (BasicWizardManager)this.manager;

			manager.updateManagerUI ();

			// A step that is not in the list gives -1 and is treated like a middle step.
			int ndx = steps.indexOf (step);

			boolean bMulti = steps.size () > 1;

			// The first-step test wins, so a one-step list never reaches the last-step branch;
			// with one step the call is (false, true, false, true).
			if (ndx == 0)
				manager.setNavigationButtons (false, true, bMulti, !bMulti);
			else if (ndx == steps.size () - 1)
				manager.setNavigationButtons (bMulti, true, false, true);
			else
				manager.setNavigationButtons (bMulti, true, bMulti, false);

			// All four buttons are enabled whichever layout was chosen above.
			manager.enableNavigationButtons (true, true, true, true);
		}
	}

	/**
	 * Finishes the wizard and disposes of it
	 */
	@Override
	public void finishClicked ()
	{
		// dispose after running through wizard.
		super.finishClicked ();

		// The base finish handling runs before the dialog and listeners are torn down.
		dispose ();
	}

	/**
	 * Called when the wizard is exited
	 *
	 * @return int
	 */
	@Override
	public int stopClicked ()
	{
		// The property defaults to "true", so the prompt appears unless it is set to something
		// else. In that case the method returns 0 without stopping anything.
		if (Boolean.parseBoolean (OnyxApp.getProperty ("ShowSessionClosingMessage", "true")))
		{
			// This local dlg shadows the field; the field supplies the parent dialog.
			StopSessionDialog dlg = new StopSessionDialog (this.dlg.getDialog (),
					getString ("stop_session"),
					getString ("save_before_stop"),
					getString ("yes"),
					getString ("no"),
					getString ("cancel"));

			// Confirm if the session should be stopped
			dlg.setVisible (true);

			// Return codes are 1 for save, -1 for discard, and 0 for cancel or no prompt. Cancel
			// leaves the session running.
			StopSessionDialog.Selection sel = dlg.getSelection ();

			if (sel == StopSessionDialog.Selection.SAVE)
			{
				// Stop and save the session
				super.stopClicked ();

				return 1;
			}
			else if (sel == StopSessionDialog.Selection.DISCARD)
			{
				// Exit without saving
				dispose ();

				return -1;
			}
		}

		return 0;
	}

	/**
	 * Passing true skips the prompt and returns the base result directly; passing false goes
	 * through the prompt above.
	 */
	public int stopClicked (boolean p_persist)
	{
		if (p_persist == true)
			return super.stopClicked ();

		return stopClicked ();
	}

	private String getString (String key)
	{
		return WorkflowUtils.getString (key);
	}

	/**
	 * Unsubscribes from messages, disposes of the dialog and cleans up the wizard.
	 */
	protected void dispose ()
	{
		// Unsubscribing happens only when a subclass also implements ISubscriber.
		if (this instanceof ISubscriber)
			Messenger.unsubscribe ((ISubscriber)this, Message.MESSAGE_TYPE_ALL);

		if (dlg != null)
		{
			dlg.cleanupListeners ();
			dlg.dispose ();
			// mouseGestures is stopped only when a dialog was created, but cleanup below always
			// runs.
			mouseGestures.stop ();
		}

		cleanup ();
	}

	protected void clearWorkingSet ()
	{
		// Mode, media, page size and media group are each set to null, with this workflow named as
		// the sender.
		ModeUpdateManager.setMode (this, null);
		MediaUpdateManager.setMedia (this, null);
		PageSizeUpdateManager.setPageSize (this, null);
		MediaGroupUpdateManager.setMediaGroup (this, null);
	}

	public boolean returnToHomeStep ()
	{
		return homeStep;
	}

	@Override
	public void saveWizard (NamedNode root)
	{
		if (root == null)
			return;

		super.saveWizard (root);

		getWizardManager ();

		// The workflow name is saved so a later load can see which workflow was active. Each step
		// then writes its own status into the same root.
		NamedNode workflowName = root.createNamedNode ("_LastWorkflow");
		workflowName.setAttribute ("value", getName ());
		workflowName.addTo (root);

		for (IStep step : steps)
		{
			step.saveStepStatus (root);
		}
	}

	@Override
	public IStep loadWizard (NamedNode root)
	{
		int ndx = -1;

		NamedNode ptiIndex = root.getChild (PTI_INDEX);

		if (ptiIndex != null)
		{
			DefaultParser.parseIntDefault (ptiIndex.getAttribute ("value"), -1);
		}

		// Restoring the steps is left to the base wizard.
		return super.loadWizard (root);
	}

	@Override
	public Element getAsDocumentElement (Document inDoc)
	{
		Element retVal = null;
		// A null document gives null rather than an element.
		if (null == inDoc) {
			return retVal;
		}

		retVal = inDoc.createElement("workflow");
		retVal.setAttribute("name", getName());
		// Example: <workflow name="Glossy" icc="true"><feature name="ICC"
		// print="false"/></workflow>. The feature children use the same name and print attributes
		// the constructor reads.
		retVal.setAttribute("icc", String.valueOf(isICCWorkflow()));

	    for (Feature feature : features) {
	        // don't save disabled features
	        if (feature.isEnabled () == false) {
	        	continue;
	        }
	        Element elFeature = inDoc.createElement("feature");
	    	elFeature.setAttribute("name", feature.getID());
	    	elFeature.setAttribute("print", String.valueOf(feature.isPrintPerformed()));

	    	retVal.appendChild(elFeature);
	    }
		return retVal;
	}

	public boolean isICCWorkflow ()
	{
		return isICC;
	}

	public void setICCWorkflow (boolean p_bICC)
	{
		isICC = p_bICC;
	}

	/**
	 * Maps a step ID to a step through each class's getInstance, comparing IDs in order. A null or
	 * unmatched name returns null, and callers log that.
	 */
	public static IStep getStepFromName (String stepName, IWizard wizard)
	{
		IStep step = null;
		if (stepName == null) {
			return null;
		}
		if (stepName.equals(StepDefinition.BLACK_GENERATION_STEP.getID())) {
			step = BlackGenerationStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.CALIBRATION_SWATCH_STEP.getID())) {
			step = CalibrationSwatchStep.getInstance (wizard);
		} else if (stepName.equals(StepDefinition.EDIT_MEDIA_STEP.getID())) {
			step = EditExistingMediaStep.getInstance (wizard);
		} else if (stepName.equals(StepDefinition.G7_CALIBRATION_STEP.getID())) {
			step = G7CalibrationSwatchStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.G7_VALIDATION_STEP.getID())) {
			step = G7ValidationStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.GREY_BALANCE_PROFILE_STEP.getID())) {
			step = GreyBalanceProfileStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.GREY_BALANCE_TABLE_STEP.getID())) {
			step = GreyBalanceTableStep.getInstance (wizard);
        } else if(stepName.equals(StepDefinition.ICC_SWATCH_STEP.getID())) {
			step = ICCSwatchStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.ICC_REVISED_SWATCH_STEP.getID())) {
			step = ICCRevisedSwatchStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.INK_LIMITS_SWATCH_STEP.getID())) {
			step = InkLimitsSwatchStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.INK_RESTRICTIONS_STEP.getID())) {
			step = InkRestrictionsWrapperStep.getInstance (wizard);
		} else if (stepName.equals(StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getID())) {
			step = EditMediaAddModeSuccessStep.getInstance (wizard);
		} else if (stepName.equals(StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getID())) {
			step = EditMediaEditModeSuccessStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.MEDIA_FOR_MODE_STEP.getID())) {
			step = MediaForModeStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.MEDIA_SETTINGS_STEP.getID())) {
			step = BasicSettingsStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.MODE_CREATED_FINISHED_STEP.getID())) {
			step = ModeCreationSuccessStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.MODE_EDIT_FINISHED_STEP.getID())) {
			step = ModeEditedSuccessStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.MODE_SETTINGS_STEP.getID())) {
			step = DefineBasicModeSettingsStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.NEW_MEDIA_STEP.getID())) {
			step = NewMediaStep.getInstance (wizard);
		} else if(stepName.equals(StepDefinition.SELECT_MODE_STEP.getID())) {
			step = SelectMediaModeStep.getInstance (wizard, false);
		} else if(stepName.equals(StepDefinition.VAR_DOT_TRANSITION_STEP.getID())) {
			step = ManualTransitionsStep.getInstance(wizard);
		} // else the step name is unknown
		return step;
	}

	/**
	 * Loads the printer's recalibration workflow, makes the given media, page size and mode the
	 * working set (announced as coming from the step that asked) and shows the workflow until it
	 * closes. Returns null when the printer has no workflows.
	 */
	public static CustomWorkflow getRecalibrateModeWorkflow (IPrinter printer, IMedia media, PageSize pageSize, IMode mode, IStep returnStep)
	{
		if (!(printer instanceof WorkflowPrinter))
			return null;

		// Only printers that are WorkflowPrinter instances can supply a recalibration workflow;
		// any other printer returns null.
		CustomWorkflow workflow = WorkflowLoader.load ((WorkflowPrinter)printer, WorkflowType.RECALIBRATE);
		if (workflow == null)
			return null;

		// The working set is set before displayUI because displayUI does not return until the
		// dialog closes.
		MediaUpdateManager.setMedia (returnStep, media);
		PageSizeUpdateManager.setPageSize (returnStep, pageSize);
		ModeUpdateManager.setMode (returnStep, mode);
		workflow.displayUI (null, null);
		return workflow;
	}

	public void setFeatures (List<Feature> f)
	{
		features.clear ();
		// The workflow stores its own copy, so later changes to the caller's list do not affect
		// it.
		features = new ArrayList<Feature> (f);
	}

	protected void linkSteps (IStep step, IStep dependentStep, boolean require)
	{
		// If either step is missing, no link is made in either direction.
		if (step == null || dependentStep == null)
		{
			return;
		}

		// The link is recorded on both sides: the dependent step records its dependency with the
		// required flag, and the other step records its dependent.
		dependentStep.addDependency (this, step, require);
		step.addDependentStep (this, dependentStep);
	}

	protected void addFeature (Feature f, IStep... dependencies)
	{
		// temp holds only the steps of this feature loaded so far, so a feature's dependencies
		// resolve only to its own earlier steps. For steps A then B where B depends on A, A is
		// linked to B; if A named B instead, nothing would be linked.
		HashMap<String, IStep> temp = new HashMap<String, IStep> ();

		if (f == null)
			return;

		for (StepInfo info : f.getSteps ())
		{
			IStep step = getStepFromName (info.getStepName (), this);

			if (step == null)
			{
				ErrorLog.getInstance ().logError ("Couldn't load step '" + info.getStepName () + "'");
				continue;
			}

			step.setPrintPerformed (f.isPrintPerformed ());

			// Link to the given preceding steps, if any
			if (dependencies != null)
			{
				// Every step of the feature becomes a required dependent of each step passed in.
				for (IStep dependency : dependencies)
					linkSteps (dependency, step, true);
			}

			temp.put (info.getStepName (), step);

			// Handle all dependencies defined in this feature
			for (Dependency dep : info.getDependencies ())
			{
				IStep dependencyStep = temp.get (dep.getStepName ());

				if (dependencyStep != null)
					linkSteps (dependencyStep, step, dep.isRequired ());
			}

			// Steps are appended after any already in the list, keeping feature order.
			steps.add (step);
		}
	}

	public WorkflowType getType ()
	{
		return type;
	}

	@Override
	public boolean equals (Object o)
	{
		if (o == this)
			return true;

		if (o instanceof CustomWorkflow)
		{
			CustomWorkflow w = (CustomWorkflow)o;

			// Two workflows named "Glossy" are unequal if only one is temporary; type and features
			// are ignored.
			if (name.equals (w.name) && temporary == w.temporary)
				return true;
		}

		return false;
	}

	@Override
	public int hashCode ()
	{
		// Combines the same two fields equals compares. Example: with a name hash h and temporary
		// true, the result is (629 + h) * 37 + 1.
		int total = 17;
		total = total * 37 + name.hashCode ();
		total = total * 37 + (temporary ? 1 : 0);
		return total;
	}


	/**
	 * The kinds of workflow, each with its ID in Workflow.xml and its localized description.
	 */
	public enum WorkflowType
	{
		/**
		 * Descriptions are looked up once, when the enum is first initialized.
		 */
		CREATE_MEDIA ("CreateMedia", WorkflowUtils.getString ("new_media_workflow")),
		CREATE_MODE ("CreateMode", WorkflowUtils.getString ("new_mode_workflow")),
		EDIT_MEDIA ("EditMedia", WorkflowUtils.getString ("edit_media_workflow_name")),
		EDIT_MODE ("EditMode", WorkflowUtils.getString ("edit_mode_name")),
		RECALIBRATE ("Recalibrate", WorkflowUtils.getString ("recalibrate")),
		/**
		 * GENERIC has an empty description, so its toString is "".
		 */
		GENERIC ("GenericWorkflow", "");

		private String id;
		private String description;

		private WorkflowType (String id, String description)
		{
			this.id = id;
			this.description = description;
		}

		public String getID ()
		{
			return id;
		}

		public String getDescription ()
		{
			return description;
		}

		/**
		 * The match is exact and case-sensitive; a null or unknown ID returns null.
		 */
		public static WorkflowType getByID (String id)
		{
			for (WorkflowType t : values ())
			{
				if (t.getID ().equals (id))
					return t;
			}

			return null;
		}

		@Override
		public String toString ()
		{
			return getDescription ();
		}
	}
}
