/*
 * Lets the user switch each feature of the current workflow on or off and choose, per feature,
 * whether a test print is made. The workflow comes from WorkflowUpdateManager through
 * processWorkflowChange, which only stores it. getUI then builds a fresh panel and calls updateUI
 * to fill it. updateUI merges the full feature list from CreateMediaWorkflowDefinition with the
 * workflow's current settings and makes that merged list the workflow's features. Checkbox clicks
 * write straight into those Feature objects, and saveChanges persists the active printer's
 * workflows.
 */
package onyx.mediamanager.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.EnableWorkflowOptionsTopic;
import onyx.mediamanager.helptopics.FinishWorkflowTopic;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IWorkflowUpdateListener;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;

/**
 * Allows configuration of a workflow in a wizard-based fashion. Caches an existing workflow stored against the current
 * repository, and allows the user to disable steps if desired.
 * 
 */
@LanguageResourceKey("mediamanager/editor")
public class ChooseFeaturesStep extends BasicStep implements IWorkflowUpdateListener
{
	/**
	 * Set only by processWorkflowChange; updateUI does nothing while it is null.
	 */
	private CustomWorkflow workflow;
	
	/**
	 * Keeps updateUI from touching listPanel before getUI has created it.
	 */
	private boolean initializedUI;
	
	private TransPanel listPanel;
	
	@GuardedBy("ChooseFeaturesStep.class") private static ChooseFeaturesStep instance;
	
	/**
	 * Single shared instance; later calls only repoint it at the new wizard.
	 */
	public static synchronized ChooseFeaturesStep getInstance(IWizard wizard)
	{
		if (instance == null)
			instance = new ChooseFeaturesStep(wizard);
		else
			instance.wizard = wizard;

		return instance;
	}

	private ChooseFeaturesStep(IWizard wizard)
	{
		super(wizard, null);

		WorkflowUpdateManager.addListener(this);
		
		// Add help topics
		topics.add(new EnableWorkflowOptionsTopic());
		topics.add(new FinishWorkflowTopic());
	}

	/**
	 * Builds a new panel on every call, so each display reflects the workflow last received.
	 */
	public JComponent getUI()
	{
		stepUI = new TransPanel();
		stepUI.setAlignmentX(TransPanel.LEFT_ALIGNMENT);
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		stepUI.setLayout(new BoxLayout(stepUI, BoxLayout.Y_AXIS));
		stepUI.setMaximumSize(new Dimension(400, 200));
		
		listPanel = new TransPanel(new StackedBorderLayout(0,1));
		
		JScrollPane scrollPane = new JScrollPane(listPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(300, 200));

		stepUI.add(scrollPane);
		
		initializedUI = true;
		updateUI();
		
		return stepUI;
	}
	
	@Override
	public String getName()
	{
		return getString("workflow_steps");
	}
	
	@Override
	public String getHeadline()
	{
		return getString("workflow_steps_headline");
	}

	@Override
	public void processWorkflowChange(Object source, CustomWorkflow workflow)
	{
		// Only stores the workflow; the checkboxes are rebuilt on the next getUI call.
		this.workflow = workflow;
	}
	
	private void updateUI()
	{
		if (workflow == null || !initializedUI)
		{
			return;
		}
		
		listPanel.removeAll();

		// The definition supplies every available feature; each one is matched against the
		// workflow's features with indexOf, which uses Feature.equals.
		CreateMediaWorkflowDefinition tempWorkflow = new CreateMediaWorkflowDefinition(workflow);
		List<Feature> definitionFeature = tempWorkflow.getFeatures();

		List<Feature> features = workflow.getFeatures();
			
		for (Feature feature: definitionFeature)
		{
			int featureIndex = features.indexOf(feature);
			Feature currentFeature = (featureIndex == -1 ? null : features.get(featureIndex));
			
			//If the feature was in the existing workflow and was enabled then enable.  If not then disable.
			feature.setEnabled((featureIndex != -1 && currentFeature.isEnabled()) || 
						        features.size() == 0);

			//If the feature was in the existing workflow then see if a print was performed
			feature.setPrintPerformed(currentFeature == null ? true : currentFeature.isPrintPerformed());
			
			TransPanel background = new TransPanel();
			background.setLayout(new BoxLayout(background,BoxLayout.Y_AXIS));

			JCheckBox checkBox = new JCheckBox(feature.getDescription());
			checkBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
			checkBox.setFocusPainted(false);
			checkBox.setSelected(feature.isEnabled());
			checkBox.setOpaque(false);
			
			background.add(checkBox);
			
			TransPanel printTestPanel = new TransPanel();
			printTestPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			printTestPanel.setLayout(new BoxLayout(printTestPanel, BoxLayout.X_AXIS));
			printTestPanel.add(Box.createHorizontalGlue());
			
			JCheckBox printTest = new JCheckBox(getString("print_test"));
			printTest.setFocusPainted(false);
			printTest.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
			// A test print can only be chosen while its feature is enabled; the feature checkbox
			// toggles this below.
			printTest.setEnabled(feature.isEnabled());
			printTest.setSelected(feature.isPrintPerformed());
			printTest.setOpaque(false);
			printTest.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Changes go straight into the Feature object, which is part of the list
					// handed to the workflow below.
					feature.setPrintPerformed(printTest.isSelected());
				}
			});
			
			checkBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					feature.setEnabled(checkBox.isSelected());
					printTest.setEnabled(checkBox.isSelected());
				}
			});
			
			printTestPanel.add(printTest);
			background.add(printTestPanel);
			
			background.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			background.setBorder(BorderFactory.createLineBorder(new Color(0,0,0,100)));
			
			listPanel.add(background, "North");
		}
		
		// Replaces the workflow's features with the merged definition list, so features missing
		// from the definition are dropped.
		workflow.setFeatures(definitionFeature);

		listPanel.updateUI();
	}
	
	public boolean saveChanges()
	{
		// Returns false when there is no active printer, and nothing is saved.
		IPrinter printer = MediaManagerApp.getActivePrinter();
		
		if (printer == null)
		{
			return false;
		}
		
        ((WorkflowPrinter)printer).saveWorkflows();
    	// Makes WorkflowLoader reload the saved workflows instead of reusing what it loaded
    	// earlier.
    	WorkflowLoader.invalidate();

        return true;
    }

	/**
	 * Looks up a localized string in the resource of this class.
	 * 
	 * @param key the resource key
	 * @return the resource string
	 */
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
}
