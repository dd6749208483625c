/*
 * Shows the active printer's workflows in a list next to Add, Edit and Delete buttons, and records
 * which of them the user chose. When the step is shown, prepareForDisplay runs loadList, which
 * calls getWorkflows and then updateList to fill the list. getWorkflows either wraps the workflows
 * the printer already holds or loads them through WorkflowLoader. Failing that, it parses
 * Workflow.xml from the printer's repository, copying in the bundled default when needed. Add and
 * Edit set the addClicked/editClicked flags, publish the chosen workflow through
 * WorkflowUpdateManager and complete the step. Delete removes the workflow from the printer, saves
 * the printer's workflows and refreshes the list.
 */
package onyx.mediamanager.editor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.AddWorkflowTopic;
import onyx.mediamanager.helptopics.DeleteWorkflowTopic;
import onyx.mediamanager.helptopics.EditWorkflowTopic;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.IWorkflowUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflowFactory;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;
import onyx.repository.PrinterRepository;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This step displays workflows if any were loaded for the printer.  Also encapsulates three buttons: <b>add workflow</b>,
 * <b>edit workflow</b> and <b>delete workflow</b>.
 * Starts another workflow with the selected workflow or with no workflow if add was selected.
 */
@LanguageResourceKey("mediamanager/editor")
public class AddEditWorkflowStep extends BasicStep implements ActionListener, IPrinterUpdateListener, IWorkflowUpdateListener
{
	/**
	 * Add is only compared by identity in actionPerformed; Edit and Delete start disabled and are
	 * enabled by the list's selection listener.
	 */
	private JButton addButton;
    JButton editButton;
    JButton deleteButton;
	JList workflowList;
	private JScrollPane scrollPane;

	/**
	 * Last Workflow.xml parsed by getWorkflows; it is set back to null at the start of each call.
	 */
	private Document document;
	
	/**
	 * Which path the user took; read through addClicked()/editClicked() and cleared by reset(),
	 * and Add and Edit each set one flag and clear the other.
	 */
	private boolean addClicked;
	private boolean editClicked;
	
	/**
	 * Rows shown in the list; null when no printer, repository or readable workflow file was
	 * available.
	 */
	private ArrayList<WorkflowInfo> workflows;
	
	/**
	 * One shared step for all wizards, so its UI and listener registrations are built only once.
	 */
	@GuardedBy("AddEditWorkflowStep.class") private static AddEditWorkflowStep instance;
	
	/**
	 * Later calls keep the existing instance but point it at the new wizard, so stepActivated goes
	 * to whichever wizard asked last.
	 */
	public static synchronized AddEditWorkflowStep getInstance(IWizard wizard)
	{
		if (instance == null)
			instance = new AddEditWorkflowStep(wizard);
		else
			instance.wizard = wizard;

		return instance;
	}

	/**
	 * Builds the UI once and registers with both update managers; because the step is a singleton
	 * these registrations happen a single time.
	 */
	private AddEditWorkflowStep(IWizard wizard)
	{
		super(wizard, null);
		stepUI = new TransPanel(new StackedBorderLayout(20, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		stepUI.setMaximumSize(new Dimension(400, 200));

		JPanel listPanel = new TransPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		// Add a label & list
		JLabel existingWorkflowsLabel = new JLabel(getString("existing_workflows"));
		existingWorkflowsLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		listPanel.add(existingWorkflowsLabel);
		listPanel.add(Box.createVerticalStrut(3));
		workflowList = new JList();
		workflowList.setAlignmentX(JList.LEFT_ALIGNMENT);
		workflowList.addMouseListener(new MouseAdapter()
		{
			//Disable selection when clicking in an empty area of the list
			public void mousePressed(MouseEvent e)
			{
				// locationToIndex returns the nearest cell, so a press below the last row still
				// maps to that row's index; on an empty list it returns -1.
				int index = workflowList.locationToIndex(e.getPoint());
				if (index < 0)
				{
					return;
				}

				Rectangle rect = workflowList.getCellBounds(index, index);
			      
				// Detects a press in the blank area under the rows: with 16-pixel rows and three
				// entries, a press at y=60 maps to index 2, whose bottom is 32+16=48, and 48 < 60
				// clears the selection.
				if (rect.y + rect.height < e.getY())
					workflowList.clearSelection();
			}

            //Simulate edit button act if the double click is on a workflow
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && workflowList.getSelectedValue() != null)
				{
					// Routing the double click through actionPerformed makes it behave exactly
					// like pressing Edit.
					actionPerformed(new ActionEvent(editButton, 0, null));
				}
			}
		});
		workflowList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// isSeparator is always false here, so Edit and Delete follow whether a row is
				// selected.
				boolean isSeparator = false;
				// Disabling a button is what stops Edit and Delete from running without a selected
				// row.
				workflowList.updateUI();
				editButton.setEnabled(!isSeparator && !workflowList.isSelectionEmpty());
				deleteButton.setEnabled(!isSeparator && !workflowList.isSelectionEmpty());
			}
		});
		
		scrollPane = new JScrollPane(workflowList);
		scrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		listPanel.add(scrollPane);

        // Buttons
        ButtonPanel buttonPanel = new ButtonPanel(this, 0, 0, 5);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        addButton = createButton(getString("add"));
        editButton = createButton(getString("edit"));
        editButton.setEnabled(false);
        deleteButton = createButton(getString("delete"));
        deleteButton.setEnabled(false);
        buttonPanel.addButton(addButton);
        buttonPanel.addButton(editButton);
        buttonPanel.addButton(deleteButton);
        buttonPanel.add(Box.createVerticalGlue());
        // Inserted at position 0, this strut is as tall as the list's label, so the first button
        // lines up with the top of the list.
        buttonPanel.add(Box.createVerticalStrut(existingWorkflowsLabel.getPreferredSize().height), 0);

        // Some gymnastics with sizes to ensure that the text label vertically lines up with the top button
        Dimension size = buttonPanel.getPreferredSize();
        // Pinning minimum, maximum and current size to the preferred size keeps the layout from
        // stretching the button column.
        buttonPanel.setSize(size);
        buttonPanel.setMaximumSize(size);
        buttonPanel.setMinimumSize(size);

        // Add the button group and list panels
        stepUI.add(buttonPanel, "East");
		stepUI.add(listPanel, "Center");
		
		focusableComponents.add(addButton);
		focusableComponents.add(editButton);
		focusableComponents.add(deleteButton);
		
		WorkflowUpdateManager.addListener(this);
		PrinterUpdateManager.addListener(this);
		
		// Add help topics
		topics.add(new AddWorkflowTopic());
		topics.add(new EditWorkflowTopic());
		topics.add(new DeleteWorkflowTopic());
	}
	
	private JButton createButton(String text)
	{
		JButton button = new JButton(text);
        button.setOpaque(false);
		return button;
	}
	
	/**
	 * Also called directly by the mouse handler and nextClickHandled with synthetic events whose
	 * source is editButton or addButton.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getSource() == addButton)
		{
			addClicked = true;
			editClicked = false;
			wizard.stepActivated(this);
			setState(StepState.COMPLETED);
		}
		else if (ev.getSource() == editButton)
		{
			addClicked = false;
			editClicked = true;
			// Publishing with this step as source lets processWorkflowChange ignore the echo; it
			// needs a selected row, since getSelectedValue would otherwise be null.
			WorkflowUpdateManager.setWorkflow(this, ((WorkflowInfo)workflowList.getSelectedValue()).workflow);
			wizard.stepActivated(this);
			setState(StepState.COMPLETED);
		}
        else if (ev.getSource() == deleteButton)
        {
        	// OK in an OK/Cancel dialog returns OK_OPTION, which has the same value as YES_OPTION,
        	// so the test below matches OK.
        	int value = JOptionPane.showConfirmDialog(stepUI, getString("delete_workflow_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);

        	if ( value == JOptionPane.YES_OPTION )
        	{
            	WorkflowPrinter printer = (WorkflowPrinter)MediaManagerApp.getActivePrinter();
            	if ( printer != null )
            	{
            		WorkflowInfo workflowInfo = (WorkflowInfo)workflowList.getSelectedValue();
            		
            		if ( workflowInfo != null )
            		{
                		printer.removeWorkflow(workflowInfo.workflow);
            		}
            		// Persists the printer's remaining workflows.
            		printer.saveWorkflows();

                	if ( workflows != null )
                	{
                		workflows.remove(workflowInfo);
                	}
                	
                	// Makes WorkflowLoader drop what it loaded earlier, so the deleted workflow is
                	// not read back on the next load.
                	WorkflowLoader.invalidate();

                	// Clearing the selection fires the selection listener, which disables Edit and
                	// Delete again.
                	workflowList.setSelectedIndex(-1);
                    updateList();
            	}
        	}
        }
	}
	
	public String getName()
	{
		return getString("add_edit_workflows_title");
	}
	
	public String getHeadline()
	{
		return getString("add_edit_workflows_headline");
	}
	
	private void updateList()
	{
        workflowList.removeAll();

		if (workflows != null)
		{
			// Rows are WorkflowInfo objects, so the list shows their toString text.
			workflowList.setListData(workflows.toArray());
		}
		
		workflowList.updateUI();
	}
	
	private void loadList()
	{
		// Always uses the application's active printer, which is also why processPrinterChange can
		// ignore its printer argument.
		WorkflowPrinter printer = (WorkflowPrinter)MediaManagerApp.getActivePrinter();
		
		if ( printer == null )
		{
			return;
		}

		// Removing every workflow first leaves the printer empty, so getWorkflows goes through
		// WorkflowLoader.loadAllWorkflows instead of reusing these entries.
		Collection<? extends IWizard> existingWorkflows = printer.getWorkflows();

		if (existingWorkflows != null)
		{
			for (IWizard wizard : existingWorkflows)
			{
				printer.removeWorkflow(wizard);
			}
		}
		
		workflows = getWorkflows(printer);
		updateList();
	}
	
	/**
	 * Copies the Workflow.xml resource next to WorkflowLoader into the given folder; it returns
	 * false if the resource, the file or its output stream can't be obtained or the write fails,
	 * and it ignores errors when closing.
	 */
	static private boolean copyDefaultWorkflow(FileObject workflowFolderObj)
	{
		InputStream workflowStream = WorkflowLoader.class.getResourceAsStream("Workflow.xml");
		
		if (workflowStream == null)
		{
			return false;
		}

		FileObject workflow;
		
		try 
		{
			workflow = workflowFolderObj.resolveFile("Workflow.xml");
			workflow.createFile();
			OutputStream outputStream = workflow.getContent().getOutputStream();

			if (outputStream == null)
			{
				return false;
			}

			if (!FileUtils.write(workflowStream, outputStream))
			{
				return false;
			}
			
			try
			{
				workflowStream.close();
				outputStream.close();
			}
			catch (IOException e)
			{
			}
			
			return true;
		}
		catch (FileSystemException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns null on failure (no printer, no repository, file error or a schema failure that the
	 * default can't repair) and a possibly empty list otherwise.
	 */
	private ArrayList<WorkflowInfo> getWorkflows(IPrinter printer)
	{
		ArrayList<WorkflowInfo> workflows = new ArrayList<WorkflowInfo>();
		
		if (printer == null)
			return null;
		
		PrinterRepository printerRepo = printer.getRepository();
		
		if (printerRepo == null)
			return null;
		
		// Stays true until some copy of Workflow.xml has parsed and passed the workflow.xsd check.
		boolean mustCopyDefaultWorkflow = true;
		document = null;

		WorkflowPrinter workflowPrinter = (WorkflowPrinter)printer; 
		
		Collection <? extends IWizard> wizards;

		if ((wizards = workflowPrinter.getWorkflows()).size() == 0)
		{
			if (printer instanceof WorkflowPrinter)
			{
				// Only reached when the printer holds no workflows; the loader may fill it, and
				// the printer is then asked again.
				WorkflowLoader.loadAllWorkflows((WorkflowPrinter)printer);
				wizards = workflowPrinter.getWorkflows();

			}
		}

		// If we've got wizards loaded for this printer then don't use a repository for the printer
		if (wizards != null && wizards.size() > 0)
		{
			for (IWizard wizard : wizards)
			{
				WorkflowInfo wi = new WorkflowInfo();
				wi.name = wizard.getName();
				
				if (wizard instanceof CustomWorkflow)
				{
					// Wizards that aren't CustomWorkflow still get a row by name but carry no
					// workflow.
					wi.workflow = (CustomWorkflow)wizard;
				}
				
				workflows.add(wi);
			}
			
			return workflows;
		}

		FileObject workflowFile = null;
		
		try
		{
			FileObject workflowFolder = printerRepo.getRoot();
			workflowFile = workflowFolder.getChild("Workflow.xml");
			
			if (workflowFile == null)
			{
				// A missing file is replaced by the bundled default before the first parse.
				if (!copyDefaultWorkflow(workflowFolder))
				{
					return null;
				}
				workflowFile = workflowFolder.getChild("Workflow.xml");
			}

			try
			{
				// Parse or schema errors are swallowed and leave document null, which sends
				// control to the fallback below.
				document = XMLUtil.loadXML(workflowFile, WorkflowLoader.class.getResourceAsStream("workflow.xsd"));				
			}
			catch (Exception e)
			{
			}
			
			if (document != null)
			{
				mustCopyDefaultWorkflow = false;
			}
			else
			{
				// The bundled default is written under the same name and then parsed once more; if
				// that also fails, the error is logged and null returned.
				if (copyDefaultWorkflow(workflowFolder))
				{	
					try
					{
						document = XMLUtil.loadXML(workflowFile, WorkflowLoader.class.getResourceAsStream("workflow.xsd"));				
					}
					catch (Exception e)
					{
					}
					
					if (document != null)
					{
						mustCopyDefaultWorkflow = false;
					}
				}
				
				if (mustCopyDefaultWorkflow)
				{
					ErrorLog.getInstance().logError("Workflow configuration file does not conform to schema");
					return null;
				}
			}
		}
		catch (FileSystemException e)
		{
			e.printStackTrace();
			return null;
		}
		
		if (document != null && !mustCopyDefaultWorkflow)
		{
	    	NodeList workflowNodes = document.getElementsByTagName("workflow");
			int numWorkflows = workflowNodes == null ? 0 : workflowNodes.getLength();

			if (numWorkflows > 0 && workflowNodes != null)
			{
 				boolean supportsG7 = OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE);
				
 				for (int i = 0; i < numWorkflows; i++)
				{
					NamedNodeMap attrs = workflowNodes.item(i).getAttributes();
					Node workflowName = attrs.getNamedItem("name");
					if (workflowName != null)
					{
						// Without an icc attribute a workflow counts as ICC; with one, only a
						// value of "true" in any letter case makes it ICC.
						boolean isICCWorkflow = true;
						Node	workflowICCAttribute = attrs.getNamedItem("icc");
						
						if (workflowICCAttribute != null)
						{
							isICCWorkflow = Boolean.parseBoolean(workflowICCAttribute.getNodeValue());
						}
						
						WorkflowInfo info = new WorkflowInfo();
						info.name = workflowName.getNodeValue();
						workflows.add(info);

						// Selects the feature children of the workflow with this name; the same
						// nodes both build the workflow and are scanned for a G7Validation
						// feature.
						String xPathStr = "workflows/workflow[@name='" + info.name + "']/feature";
						NodeList featureNodes = XMLUtil.getNodes(document, xPathStr);
						
						if (featureNodes != null)
						{
							boolean supportsVerifyG7 = false;
							
							int childNumber = featureNodes.getLength();
							
							for (int j = 0; j < childNumber; j++)
							{
								attrs = featureNodes.item(j).getAttributes();

								if (attrs != null)
								{
									Node name = attrs.getNamedItem("name");
									
									if (name.getNodeValue().equals("G7Validation"))
									{
										supportsVerifyG7 = true;
									}
								}
							}

							// Built before the G7 check, so a G7 workflow is created and then
							// dropped when the profiler lacks that feature.
							info.workflow = CustomWorkflowFactory.getWorkflow(info.name, featureNodes);
							
							// Workflows that need G7 validation are dropped when the profiler does not support it
							if (!supportsG7 && supportsVerifyG7)
							{
								workflows.remove(info);
								info.workflow = null;
							}

							// If the factory returns null the row stays listed but nothing is
							// registered with the printer.
							if (info.workflow != null)
							{
								info.workflow.setICCWorkflow(isICCWorkflow);

								((WorkflowPrinter)printer).addWorkflow(info.workflow);								
							}
						}
					}
				}
			}
		}
		 
		return workflows;
	}
	
	/**
	 * Publishes the selected workflow, or null when none is selected or Add was chosen, so the
	 * following steps start without an existing workflow.
	 */
	public boolean saveChanges()
	{
		WorkflowInfo workflow = (WorkflowInfo) workflowList.getSelectedValue();
		
		if (workflow == null || addClicked)
		{
			WorkflowUpdateManager.setWorkflow(this, null);
		}
		else
		{
			WorkflowUpdateManager.setWorkflow(this, workflow.workflow);
		}
		
		return true;
	}
	
	/**
	 * Next acts as Edit when a row is selected and as Add otherwise; it returns true in every
	 * case.
	 */
	public boolean nextClickHandled()
	{
		if (workflowList.getSelectedIndex() != -1)
		{
			actionPerformed(new ActionEvent(editButton, 0, null));
		}
		else
		{
			actionPerformed(new ActionEvent(addButton, 0, null));
		}
		
		return true;
	}
	
	public boolean addClicked()
	{
		return addClicked;
	}
	
	public boolean editClicked()
	{
		return editClicked;
	}
	
	public void reset()
	{
		addClicked = false;
		editClicked = false;
	}
	
	/**
	 * Reloads the workflow list before the step is shown.
	 */
	public void prepareForDisplay()
	{
		loadList();
	}

	@Override
	public void processWorkflowChange(Object source, CustomWorkflow workflow)
	{
		// Ignores changes this step published itself and changes from a wizard currently showing
		// this step, so its own Edit choice is not appended again.
		if (source == this)
		{
			return;
		}
		
		if (source instanceof WorkflowWizard && 
			((WorkflowWizard)source).getWizardManager().getCurrentStep() == this)
		{
			return;
		}
		
		boolean workflowFound = false;
		
		//If a custom workflow originates outside the current step then we want to reflect this 
		if (workflows != null)
		{
			// Matches by reference, so a workflow already listed is not added twice.
			for (WorkflowInfo workflowInfo : workflows)
			{
				if (workflowInfo.workflow == workflow)
				{
					workflowFound = true;
					break;
				}
			}
		}
		
		if (!workflowFound && workflows != null)
		{
			// The new row has no name, so toString falls back to the workflow's own name.
			WorkflowInfo workflowInfo = new WorkflowInfo();
			workflowInfo.workflow = workflow;
			workflows.add(workflowInfo);
			
			updateList();
		}
	}

	@Override
	public void processPrinterChange(Object source, IPrinter printer)
	{
		// Empties the list at once, before the reload for the newly active printer runs.
		workflowList.setListData(new Object[0]);
		if (workflows != null)
		{
			workflows.clear();
		}
		loadList();
	}
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * 
	 * Class to keep name and workflow together.
	 */
	static class WorkflowInfo
	{
		String 			name;
		CustomWorkflow 	workflow;
		
		public String toString()
		{
			// Prefers the stored name, then the workflow's name, then an empty string, so rows
			// never show null.
			return name == null ? 
								(workflow == null ? "" : workflow.getName()) :
								name;
		}

	}
}
