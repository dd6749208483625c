package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Customizer;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WorkflowType;
import onyx.printer.IMode;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo.Channel;

/**
 * Ink Restrictions wrapper step. It delegates to the basic, advanced or new
 * ink restrictions step depending on the current mode and workflow type.
 *
 */
public class InkRestrictionsWrapperStep extends BasicStep implements IModeUpdateListener 
{
	private IMode mode;
	private InkRestrictionsStep basicInkRestrictionsStep;
	private AdvancedInkRestrictionsStep advancedInkRestrictionsStep;
	private NewInkRestrictionsStep newInkRestrictionsStep;
	
	boolean useAdvanced = false;

	private JPanel switchPanel;
	
	private static final String NEW = "new";
	private static final String LEGACY = "legacy";
	
	/**
	 * The single shared instance. getInstance creates it once and afterwards only swaps in the
	 * caller's wizard.
	 */
	@GuardedBy("InkRestrictionsWrapperStep.class") private static InkRestrictionsWrapperStep instance;

	/**
	 * Singleton creator
	 * @param wizard
	 * @return
	 */
	public static InkRestrictionsWrapperStep getInstance(IWizard wizard)
	{
		// The first call builds the object and its UI. Later calls keep the existing wrapped steps
		// and UI and only rebind the wizard.
		if (instance == null)
		{
			instance = new InkRestrictionsWrapperStep(wizard);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	/**
	 * Constructor
	 * @param wizard
	 */
	@SuppressWarnings("unused")
	private InkRestrictionsWrapperStep(IWizard wizard)
	{
		// There is no previous step. The step registers for mode changes so that later calls can
		// choose between the legacy and new ink restriction steps.
		super(wizard, null);
		
		setAllowedWorkflowType(WorkflowType.BASIC_AND_ADVANCED);
		
		ModeUpdateManager.addListener(this);
	}


	//passes restrictions changed in one of the basic/advanced steps on to the other one
	public void updateInkRestrictions(AbstractInkRestrictionsStep step, LinkedHashMap<Channel, Vector<InkRestriction>> rests)
	{
		if (step.equals(basicInkRestrictionsStep))
		{
			advancedInkRestrictionsStep.updateInkRestrictions(rests);
		}
		else if (step.equals(advancedInkRestrictionsStep))
		{
			basicInkRestrictionsStep.updateInkRestrictions(rests);
		}
	}
	
	JTabbedPane tabbedPane;
	/**
	 * Initialize our UI
	 */
	private void initUI()
	{
		topics.clear();

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
			
		switchPanel = new TransPanel(new StackedBorderLayout());
		
		// The basic and advanced steps receive this wrapper so that they can call
		// updateInkRestrictions on it. The new step does not.
		basicInkRestrictionsStep = InkRestrictionsStep.getInstance(wizard, this);
		advancedInkRestrictionsStep = AdvancedInkRestrictionsStep.getInstance(wizard, this);
		newInkRestrictionsStep = NewInkRestrictionsStep.getInstance(wizard);
		
		Color c = Customizer.getInstance().getColor("standard_color");

		switchPanel.add(newInkRestrictionsStep.getUI());
		
		if (allowedWorkflowType == WorkflowType.BASIC)
		{
			useAdvanced = false;
			switchPanel.add(basicInkRestrictionsStep.getUI());
		}
		else if (allowedWorkflowType == WorkflowType.ADVANCED)
		{
			useAdvanced = true;
			switchPanel.add(advancedInkRestrictionsStep.getUI());
		}
		else	
		{
			// The tabs supply their own padding, so the outer border is removed here.
			stepUI.setBorder(BorderFactory.createEmptyBorder());
			
			tabbedPane = new JTabbedPane();
			tabbedPane.setBackground(c);
			tabbedPane.addChangeListener
			(
				new ChangeListener()
				{
					@Override
					public void stateChanged(ChangeEvent ce) 
					{
						// Switching tabs marks the step as unvisited and edited, then asks the
						// wizard to rebuild the workflow so that the sub-steps of the chosen tab
						// are shown.
						useAdvanced = tabbedPane.getSelectedIndex() == 1;
						setVisited(false);
						setState(StepState.EDITED);
						updateStepUI();
					}
				}
			);

            tabbedPane.addTab(getString("basic"), getTabbedPanel(basicInkRestrictionsStep.getUI()));
            tabbedPane.addTab(getString("advanced"), getTabbedPanel(advancedInkRestrictionsStep.getUI()));
			
			switchPanel.add(tabbedPane);

			stepUI.add(switchPanel);
		}
	}
	
	/**
	 * Put a step UI into a padded panel used as a tab
	 * @param ui
	 * @return
	 */
	public JPanel getTabbedPanel(JComponent ui)
	{
		Color c = Customizer.getInstance().getColor("standard_color");
		
		JPanel  jp 	= new JPanel(new StackedBorderLayout());
		jp.setBackground(c);
		jp.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		jp.add(ui, "Center");

		return jp;
	}

	/**
	 * Pass the print performed flag on to all wrapped steps.
	 * @param performed
	 */
	public void setPrintPerformed(boolean performed)
	{
		// Every wrapped step gets the flag, not just the active one, so that a later switch
		// between the legacy and new steps or between tabs sees the same value.
		super.setPrintPerformed(performed);
		
		basicInkRestrictionsStep.setPrintPerformed(performed);
		advancedInkRestrictionsStep.setPrintPerformed(performed);
		newInkRestrictionsStep.setPrintPerformed(performed);
	}
	
	/**
	 * Convenience method to shorten the long reference field.
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key)
	{
		return StepUtils.getString(key);
	}

	/**
	 * Get the step headline for this step
	 * 
	 * @return headline
	 */
	public String getHeadline()
	{
		return getString("restrictions_step_headline");
	}

	/**
	 * Get the name of this step.
	 * 
	 * @return the step name
	 */
	public String getName()
	{
		return getString("restrictions_step_title");
	}
	
	public ArrayList<StatusPanelEntry> getStatusPanelEntries()
	{
		return StatusPanelCreator.createStatusPanels(mode);
	}

	/**
	 * Get the allowable workflow types for this step
	 * 
	 * @return the allowable workflow type
	 */
	public WorkflowType getAllowedWorkflowType()
	{
		return WorkflowType.BASIC_AND_ADVANCED;
	}
	
	/**
	 * Set the current workflow type and reset the advanced flag.
	 * @param newThrottle
	 */
	public void setCurrentWorkflowType(WorkflowType newThrottle)
	{
		super.setCurrentWorkflowType(newThrottle);
		useAdvanced = getAllowedWorkflowType() == WorkflowType.ADVANCED;
	}

	/**
	 * Get the preferred size of this step.
	 * 
	 * @return the preferred size of this step
	 */
	public Dimension getPreferredSize()
	{
		if(isLegacyInkRestriction())
		{
			if (allowedWorkflowType == WorkflowType.BASIC)
			{
				return basicInkRestrictionsStep.getPreferredSize();
			}
			else if (allowedWorkflowType == WorkflowType.ADVANCED)
			{
				return advancedInkRestrictionsStep.getPreferredSize();
			}
			else	
			{
				Dimension d = basicInkRestrictionsStep.getPreferredSize();
				d.width = Math.max(d.width, advancedInkRestrictionsStep.getPreferredSize().width);
				d.height = Math.max(d.height, advancedInkRestrictionsStep.getPreferredSize().height);

				return d;
			}
		}
		else
		{
			return newInkRestrictionsStep.getPreferredSize();
		}
	}

	/**
	 * Get the list of components in this step for which focus is allowed,
	 * sorted according to the desired focus order.
	 * 
	 * @return the list of focusable components.
	 */
	public ArrayList<Component> getFocusableComponents()
	{
		// The methods from here on forward to the active wrapped step. With a legacy mode this is
		// the basic or advanced step, chosen by useAdvanced. Otherwise it is the new step.
		if(isLegacyInkRestriction())
		{
			if (!useAdvanced)
			{
				return basicInkRestrictionsStep.getFocusableComponents();
			}
			else
			{
				return advancedInkRestrictionsStep.getFocusableComponents();
			}
		}
		else
		{
			return newInkRestrictionsStep.getFocusableComponents();
		}
	}

	/**
	 * Get the list of topic objects.
	 * 
	 * @return the topic objects
	 */
	public ArrayList<ITopic> getTopics()
	{
		if(isLegacyInkRestriction())
		{
			if (!useAdvanced)
			{
				return basicInkRestrictionsStep.getTopics();
			}
			else
			{
				return advancedInkRestrictionsStep.getTopics();
			}
		}
		else
		{
			return newInkRestrictionsStep.getTopics();
		}
	}

	/**
	 * Get the list of sub-steps objects.
	 * 
	 * @return the sub-step objects
	 */
	public ArrayList<IStep> getSteps()
	{
		if(isLegacyInkRestriction())
		{
			if (!useAdvanced)
			{
				return basicInkRestrictionsStep.getSteps();
			}
			else
			{
				return advancedInkRestrictionsStep.getSteps();
			}
		}
		else
		{
			return newInkRestrictionsStep.getSteps();
		}
	}

	/**
	 * Get the current state of this step.
	 * 
	 * @return the current state
	 */
	public StepState getState()
	{
		if (isLegacyInkRestriction())
		{
			if (!useAdvanced)
			{
				return basicInkRestrictionsStep.getState();
			}
			else
			{
				return advancedInkRestrictionsStep.getState();
			}
		}
		else
		{
			return newInkRestrictionsStep.getState();
		}
	}

	/**
	 * Does the step need to be saved?
	 * 
	 * @return true if save operation is required, otherwise false
	 */
	public boolean needsSaving()
	{
		if (isLegacyInkRestriction())
	    {
	    	if (!useAdvanced)
	    	{
	    		return basicInkRestrictionsStep.needsSaving();
	    	}
	    	else
	    	{
	    		return advancedInkRestrictionsStep.needsSaving();
	    	}
	    }
		else
		{
			return newInkRestrictionsStep.needsSaving();
		}
	}
	
	/**
	 * Is the step busy?
	 * 
	 * @return true if the step is busy, otherwise false
	 */
	public boolean isBusy()
	{
		if (isLegacyInkRestriction())
	    {
	    	if (!useAdvanced)
	    	{
	    		return basicInkRestrictionsStep.isBusy();
	    	}
	    	else
	    	{
	    		return advancedInkRestrictionsStep.isBusy();
	    	}
	    }
		else
		{
			return newInkRestrictionsStep.isBusy();
		}
	}

	/**
	 * Save changes in the step.
	 * 
	 * @return true if successful, otherwse false
	 */
	public boolean saveChanges()
	{
		if (isLegacyInkRestriction())
	    {
	    	if (!useAdvanced)
	    	{
	    		return basicInkRestrictionsStep.saveChanges();
	    	}
	    	else
	    	{
	    		return advancedInkRestrictionsStep.saveChanges();
	    	}
	    }
		else
		{
			return newInkRestrictionsStep.saveChanges();
		}
	}
	
	/**
	 * Prepare the step for dsplay
	 */
	public void prepareForDisplay()
	{
		// Rebuilds the switch panel every time, because the mode can change between displays and
		// so change whether the legacy or the new UI applies.
		switchPanel.removeAll();
		
		if(isLegacyInkRestriction())
		{
			// Both legacy steps are prepared, even though only one of them may be shown, so that
			// either tab is ready when selected.
			if (basicInkRestrictionsStep != null)
			{
				basicInkRestrictionsStep.prepareForDisplay();
			}
			
			if (advancedInkRestrictionsStep != null)
			{
				advancedInkRestrictionsStep.prepareForDisplay();
			}

			if (allowedWorkflowType == WorkflowType.BASIC)
			{
				switchPanel.add(basicInkRestrictionsStep.getUI());
			}
			else if (allowedWorkflowType == WorkflowType.ADVANCED)
			{
				switchPanel.add(advancedInkRestrictionsStep.getUI());
			}
			else
			{
				switchPanel.add(tabbedPane);
				
				// Opens the advanced tab when the current mode's restrictions cannot be expressed
				// in the basic view.
				if ((useAdvanced()) && (tabbedPane.getTabCount() > 1))
				{
					tabbedPane.setSelectedIndex(1);
				}
			}
		}
		else
		{
			if (newInkRestrictionsStep != null)
			{
				newInkRestrictionsStep.prepareForDisplay();
			}
			
			switchPanel.add(newInkRestrictionsStep.getUI());
		}
		
		// The panel's children were replaced, so layout and painting must be refreshed.
		switchPanel.validate();
		switchPanel.repaint();
	}
	
	/**
	 * Do we use advanced or basic?
	 * @return true for advanced, false for basic.
	 */
	public boolean useAdvanced()
	{
		boolean b = false;
		
		LinkedHashMap<Channel, Vector<InkRestriction>> rests = AbstractInkRestrictionsStep.getModeRestrictions(mode);
		
		Iterator<Channel> it = rests.keySet().iterator();
		
		while (it.hasNext())
		{
			Channel c = it.next();
			Vector<InkRestriction> inkRs = rests.get(c);
			InkRestriction basicInkR = inkRs.lastElement();
			
			int maxR = basicInkR.getRestriction();

			Iterator<InkRestriction> it2 = inkRs.iterator();
			
			//any restriction other than the last one that is not 80% of the last one needs the advanced tab
			while (it2.hasNext())
			{
				InkRestriction r = it2.next();
				
				if (!r.equals(basicInkR) && (((int)(maxR * 0.80) != r.getRestriction())))
				{
					b = true;
				}
			}
		}
		
		return b;
	}
	
	/**
	 * Perform any clean up if necessary.
	 */
	public void cleanup()
	{
		if (!isLegacyInkRestriction())
		{
			newInkRestrictionsStep.cleanup();
		}
	}
	
	/**
	 * Does this printer still use the old legacy ink restriction?
	 * @return
	 */
	private boolean isLegacyInkRestriction()
	{
		if (mode == null)
		{
			return false;
		}
		else if (mode instanceof WorkflowMode
				&& ((WorkflowMode)mode).useLegacyInkRestrictions())
		{
			return true;
		}
		if (!InkRestrictionUtils.supportsNewInkRestrictions(mode))
		{
			return true;
		}
		return false;
	}

	/**
	 * Update the wizard UI to reflect the change in workflow type.
	 */
	private void updateStepUI()
	{
		if (wizard != null && wizard instanceof AbstractWizard)
		{
			IWizardManager wizardManager = ((AbstractWizard)wizard).getWizardManager();
			
			if (wizardManager != null)
			{
				wizardManager.updateWorkflow();
				wizardManager.setCurrentStep(this, true);
			}
		}
	}
	
	/**
	 * Set the visited status of this step
	 * @param visited - if true, step has been visited, if not, step has not been visited
	 */
	public void setVisited(boolean visited)
	{
		// Only the active wrapped step and its sub-steps receive the visited flag.
		super.setVisited(visited);
		ArrayList<IStep> steps = null;
		
		if (isLegacyInkRestriction())
		{
			if (!useAdvanced)
			{
				basicInkRestrictionsStep.setVisited(visited);
				steps = basicInkRestrictionsStep.getSteps();
			}
			else
			{
				advancedInkRestrictionsStep.setVisited(visited);
				steps = advancedInkRestrictionsStep.getSteps();
			}
		}
		else
		{
			newInkRestrictionsStep.setVisited(visited);
			steps = newInkRestrictionsStep.getSteps();
		}

		//set the sub-steps as visited too
        if(steps != null)
        {
	        for(IStep step : steps)
	        {
	        	step.setVisited(visited);
	        }
        }
	}
	
	/**
	 * Tell the step to save its status to the XML file. 
	 * @param parent - the parent of the sub-nodes
	 * @return the node contining all the information
	 */
	public NamedNode saveStepStatus(NamedNode parent)
	{
		if(basicInkRestrictionsStep != null)
		{
			@SuppressWarnings("unused")
			NamedNode child = basicInkRestrictionsStep.saveStepStatus(parent);
		}

		if(advancedInkRestrictionsStep != null)
		{
			@SuppressWarnings("unused")
			NamedNode child = advancedInkRestrictionsStep.saveStepStatus(parent);
		}
		
		if(newInkRestrictionsStep != null)
		{
			@SuppressWarnings("unused")
			NamedNode child = newInkRestrictionsStep.saveStepStatus(parent);
		}
		
		NamedNode me = super.saveStepStatus(parent);
		
		if (me != null)
		{
			me.setAttribute("advanced", String.valueOf(useAdvanced));
		}
		
		return me;
	}
	
	/**
	 * Tell the step to load its status from the XML node.
	 * @param parent - the parent of the sub-nodes
	 * @return true if the node was loaded, otherwise false
	 */
	public boolean loadStepStatus(NamedNode parent)
	{
		// A load counts as successful if any wrapped step or this step loaded something.
		boolean loaded = false;
		
		if(basicInkRestrictionsStep != null)
		{
			loaded |= basicInkRestrictionsStep.loadStepStatus(parent);
		}

		if(advancedInkRestrictionsStep != null)
		{
			loaded |= advancedInkRestrictionsStep.loadStepStatus(parent);
		}
		
		if(newInkRestrictionsStep != null)
		{
			loaded |= newInkRestrictionsStep.loadStepStatus(parent);
		}
		
		if (parent != null)
		{
			NamedNode me = parent.getChild(getShortName());
			if (me != null)
			{
				String str = me.getAttribute("advanced");
				
				if ((str != null) && (str.length() > 0))
				{
					useAdvanced = Boolean.parseBoolean(str);
					
					// Restores the advanced tab selection. This relies on the tabbed pane having
					// been created in initUI.
					if ((useAdvanced) && (tabbedPane.getTabCount() > 1))
					{
						tabbedPane.setSelectedIndex(1);
					}
				}
			}
		}
		
		boolean result = loaded | super.loadStepStatus(parent);
		
		//take over the completed state of the wrapped steps
		if (isLegacyInkRestriction()
				&& (basicInkRestrictionsStep.getState().equals(StepState.COMPLETED)
						|| advancedInkRestrictionsStep.getState().equals(StepState.COMPLETED)))
		{
			setState(StepState.COMPLETED);
		}
		else if (newInkRestrictionsStep.getState().equals(StepState.COMPLETED))
		{
			setState(StepState.COMPLETED);
		}
		
		return result;
	}
	
	/**
	 * Is this step enabled?
	 * @return true if it is enabled, otherwise false
	 */
	public boolean isEnabled()
	{
		boolean enabled = true;
		
		if (mode != null)
		{
			// The native query decides first. Only when it fails does the OEM or contone check
			// apply. If neither matches, the step stays enabled.
			try
			{
				enabled = SPPrinter.enableInkRestrictions(MediaManagerApp.getActivePrinter().getName(), mode.getMedia().getNameWithMediaGroup(), mode.getName());
			} 
			catch (NativeException e)
			{
				if (mode.getDotPattern() instanceof OEMDotPattern)
				{
			    	//if a mode is OEM, then do not enable the restrictions step
			    	enabled = false;
				}
				
				//disable the step if the mode is contone
				InkConfig config = mode.getInkConfig();
				
				if (config != null && config.isContone())
				{
					enabled = false;
				}
			}
			
			// Even when the printer allows restrictions, the active wrapped step can still disable
			// the step.
			if (enabled)
			{
				if (isLegacyInkRestriction())
				{
					if (!useAdvanced)
					{
						enabled = basicInkRestrictionsStep.isEnabled();
					}
					else
					{
						enabled = advancedInkRestrictionsStep.isEnabled();
					}
				}
				else
				{
					enabled = newInkRestrictionsStep.isEnabled();
				}
			}
		}

		return enabled;
	}

	/**
	 * Has the step been visited?
	 * @return true if it has, otherwise false
	 */
	public boolean isVisited()
	{
		if (isLegacyInkRestriction())
		{
			if (!useAdvanced)
			{
				return basicInkRestrictionsStep.isVisited();
			}
			else
			{
				return advancedInkRestrictionsStep.isVisited();
			}
		}
		else
		{
			return newInkRestrictionsStep.isVisited();
		}
	}

	/**
	 * Set the step state to EDITED, VALID INCOMPLETE, ERROR or COMPLETED
	 * 
	 * @param state the new state
	 */
	public void setState(StepState state)
	{
		// The state is passed only to the active wrapped step. Null checks cover calls made before
		// initUI has created the steps.
		super.setState(state);
		
		if (isLegacyInkRestriction())
		{
			if (!useAdvanced)
			{
				if (basicInkRestrictionsStep != null)
				{
					basicInkRestrictionsStep.setState(state);
				}
			}
			else
			{
				if (advancedInkRestrictionsStep != null)
				{
					advancedInkRestrictionsStep.setState(state);
				}
			}
		}
		else
		{
			if (newInkRestrictionsStep != null)
			{
				newInkRestrictionsStep.setState(state);
			}
		}
	}

	/**
	 * Process a mode change
	 * @param source - can be null
	 * @param mode - can be null
	 */
	@Override
	public void processModeChange(Object source, IMode mode)
	{
		// Only the reference is stored. A different mode takes effect the next time the step is
		// displayed or queried.
		if (this.mode == mode)
		{
			return;
		}
		else
		{
			this.mode = mode;
		}
	}
}
