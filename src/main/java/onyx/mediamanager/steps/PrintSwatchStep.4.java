package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.TransPanel;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.DropAdjust;
import onyx.printer.IMode;
import onyx.printer.PageSize;

/**
 * First substep: prints 3, 5, 7 or 9 swatches spread across -10 to 10. The checkbox lets the user
 * mark the step complete without printing.
 */
class PrintSwatchStep extends BasicStep implements ActionListener,
                                                   PrintImageUser
{
    protected StepProgressPanel printSwatchPanel;
    private JRadioButton threeSwatches;
    private JRadioButton fiveSwatches;
    private JRadioButton sevenSwatches;
    private JRadioButton nineSwatches;
    private PrintImageDropdownButton printButton;
    JCheckBox allowSelectionCB;

    final ManualTransitionsStep owner;

    PrintSwatchStep(ManualTransitionsStep owner)
    {
        super(owner.wizard, owner);

        this.owner = owner;

        String selectTitle = owner.getString("advanced_transition_select_swatch");
        String completeStatus = owner.getString("print_swatch_complete");
        String incompleteStatus = owner.getString("print_swatch_failure");

        printSwatchPanel = new StepProgressPanel(1, selectTitle, completeStatus, incompleteStatus);

        String fmt = owner.getString("print_n_swatches_fmt");

        // Each button is built as selected, but the ButtonGroup leaves only one selected.
        // loadStepStatus sets the saved choice.
        threeSwatches = new JRadioButton(String.format(fmt, 3), true);
        threeSwatches.setOpaque(false);
        fiveSwatches = new JRadioButton(String.format(fmt, 5), true);
        fiveSwatches.setOpaque(false);
        sevenSwatches = new JRadioButton(String.format(fmt, 7), true);
        sevenSwatches.setOpaque(false);
        nineSwatches = new JRadioButton(String.format(fmt, 9), true);
        nineSwatches.setOpaque(false);

        ButtonGroup bg = new ButtonGroup();
        bg.add(threeSwatches);
        bg.add(fiveSwatches);
        bg.add(sevenSwatches);
        bg.add(nineSwatches);

        JPanel swatchPanel = new TransPanel();
        swatchPanel.setLayout(new BoxLayout(swatchPanel, BoxLayout.X_AXIS));
        swatchPanel.add(Box.createHorizontalGlue());

        swatchPanel.add(threeSwatches);
        swatchPanel.add(fiveSwatches);
        swatchPanel.add(sevenSwatches);
        swatchPanel.add(nineSwatches);

        swatchPanel.add(Box.createHorizontalGlue());

        printSwatchPanel.add(swatchPanel, "NorthCenter");

        printButton = new PrintImageDropdownButton(this, owner.getString("print_swatches"));
        printButton.setEnableProfiles(false);
        printButton.setEnabled(false);
        printButton.addActionListener(this);
        focusableComponents.add(printButton);

        JPanel printButtonPanel = new TransPanel();
        printButtonPanel.setLayout(new BoxLayout(printButtonPanel, BoxLayout.X_AXIS));
        printButtonPanel.add(Box.createHorizontalGlue());

        printButtonPanel.add(printButton);
        printButtonPanel.add(Box.createHorizontalGlue());

        printSwatchPanel.add(printButtonPanel, "North");

        allowSelectionCB = new JCheckBox(owner.getString("allow_var_dot_selection"));
        allowSelectionCB.setOpaque(false);
        focusableComponents.add(allowSelectionCB);

        allowSelectionCB.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                handleAllowSelectionClick();
            }
        });

        printSwatchPanel.add(allowSelectionCB, "NorthCenter");

        stepUI = printSwatchPanel;
    }

    /**
     * Existing drop adjusts on the mode count as a finished first print, which unlocks the second
     * substep. The mode argument itself is not read here.
     */
    public void setMode(IMode mode)
    {
        if(owner.originalLevels != null && owner.originalLevels.size() > 0)
        {
            owner.stepOnePrinted = true;
            setState(StepState.COMPLETED);
            printSwatchPanel.setState(State.COMPLETE);
            owner.setValuesStep.enableComponents(true);
        }
        else
        {
            setState(StepState.INCOMPLETE);
            printSwatchPanel.setState(State.INCOMPLETE);
            owner.setValuesStep.enableComponents(false);
        }
    }
    
    /**
     * Called on user clicks and from loadStepStatus. Clearing the checkbox keeps the second
     * substep enabled only if it has already printed.
     */
    final void handleAllowSelectionClick()
    {
    	// the step is complete if selection is allowed without printing or the swatch has been printed
    	if(allowSelectionCB.isSelected() || owner.stepOnePrinted)
        {
            setState(StepState.COMPLETED);
            printSwatchPanel.setState(State.COMPLETE);
            owner.setValuesStep.enableComponents(true);
        }
        else
        {
            setState(StepState.INCOMPLETE);
            printSwatchPanel.setState(State.INCOMPLETE);
            owner.setValuesStep.enableComponents(owner.stepTwoPrinted);
        }
        
        // skip the parent state refresh while the saved status is being loaded
        if(!owner.loadedFromDisk)
        {
        	owner.setState(owner.getState());
        }
        
        // either way the saved state has changed
        owner.needsSaving = true;
    }

    @Override
    public boolean needsSaving()
    {
        // The substep needs saving only when it is neither marked allowed nor complete.
        return !allowSelectionCB.isSelected() && printSwatchPanel.getState() != State.COMPLETE;
    }

    public boolean allowSelection()
    {
        return allowSelectionCB.isSelected();
    }

    @Override
    public void enableComponents(boolean enable)
    {
        threeSwatches.setEnabled(enable);
        fiveSwatches.setEnabled(enable);
        sevenSwatches.setEnabled(enable);
        nineSwatches.setEnabled(enable);
        allowSelectionCB.setEnabled(enable);
        printButton.setEnabled(enable);
    }

    @Override
    public String getHeadline()
    {
        return getName();
    }

    @Override
    public String getName()
    {
        return owner.getString("print_swatch");
    }

    @Override
    public ArrayList<ITopic> getTopics()
    {
        return new ArrayList<ITopic>(topics);
    }

    @Override
    public void setState(StepState state)
    {
        super.setState(state);

        if(state == StepState.COMPLETED)
        {
            printSwatchPanel.setState(State.COMPLETE);
        }
        else if(state == StepState.FAILED)
        {
            printSwatchPanel.setState(State.FAILURE);
        }
        else
        {
            printSwatchPanel.setState(State.INCOMPLETE);
        }

        if(this.parentStep != null)
        {
            // tell our parent that we changed state
            this.parentStep.setSubstepState(this, state);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if(ae.getSource() == printButton)
        {
            // Pressing print clears the allow option, so completion then depends on the print
            // result.
            allowSelectionCB.setSelected(false);
        }
    }

    /**
     * Renders every swatch image synchronously on the calling thread, then hands the print jobs to
     * the owner's single thread executor. The controls stay disabled until finishPrint.
     */
    @Override
    public void startPrint(PrintSettings settings)
    {
        owner.setBusy(true);
        owner.printSwatchStep.enableComponents(false);
        owner.setValuesStep.enableComponents(false);

        // If no button is selected the list stays empty and the task prints nothing.
        Vector<Integer> swatches = new Vector<Integer>();
        if(threeSwatches.isSelected())
        {
            swatches.add(-10);
            swatches.add(0);
            swatches.add(10);
        }
        else if(fiveSwatches.isSelected())
        {
            swatches.add(-10);
            swatches.add(-5);
            swatches.add(0);
            swatches.add(5);
            swatches.add(10);
        }
        else if(sevenSwatches.isSelected())
        {
            swatches.add(-10);
            swatches.add(-7);
            swatches.add(-3);
            swatches.add(0);
            swatches.add(3);
            swatches.add(7);
            swatches.add(10);
        }
        else if(nineSwatches.isSelected())
        {
            swatches.add(-10);
            swatches.add(-7);
            swatches.add(-4);
            swatches.add(-2);
            swatches.add(0);
            swatches.add(2);
            swatches.add(4);
            swatches.add(7);
            swatches.add(10);
        }

        PrintOptions options = new PrintOptions(owner.mode);
        options.disableAllLinearization();

        Resolution res = options.getRipResolution();

        Vector<Vector<DropAdjust>> newValues = new Vector<Vector<DropAdjust>>();
        Vector<ISourceImage> previewImages = new Vector<ISourceImage>();
        Vector<ISourceImage> printImages = new Vector<ISourceImage>();

        for(Integer i: swatches)
        {
            // Stored adjust is ten times the swatch step, for example -7 becomes -70. The label
            // shows val / 10, which is back to -7.
            int val = i * 10;
            ISourceImage dnlImage = owner.generateImage(res, "" + val / 10);

            ImageProducer pp4 = new ImageProducer(dnlImage);

            pp4.setPrintOptions(options, settings);

            try
            {
                // On interruption the unprocessed image is kept. On execution failure the image
                // becomes null.
                dnlImage = pp4.getPrintImage().get();
            }
            catch (InterruptedException e)
            {
            }
            catch (ExecutionException e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
                dnlImage = null;
            }

            ISourceImage prevImage = owner.generateImage(options.getPreviewResolution(), "" + val / 10);

            ImageProducer pp2 = new ImageProducer(prevImage);

            pp2.setPrintOptions(options, settings);

            try
            {
                prevImage = pp2.getPreviewImage().get();
            }
            catch (InterruptedException e)
            {
            }
            catch (ExecutionException e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
                prevImage = null;
            }

            Vector<DropAdjust> values = new Vector<DropAdjust>();
            values.add(new DropAdjust("", val));

            newValues.add(values);
            previewImages.add(prevImage);
            printImages.add(dnlImage);
        }

        // Each job restores owner.originalLevels afterwards, as captured by the latest setMode.
        owner.printFuture = owner.executor.submit(new PrintGeneratedTask(owner,
        																 1,
                                                                         options,
                                                                         owner.originalLevels,
                                                                         newValues,
                                                                         previewImages,
                                                                         printImages));
    }

    @Override
    public ISourceImage getImage(Resolution res)
    {
        // Placeholder label image for the print button.
        return owner.generateImage(res, "**");
    }

    @Override
    public File getImageFile()
    {
        return null;
    }

    @Override
    public IMode getMode()
    {
        return owner.mode;
    }

    @Override
    public PageSize getPageSize()
    {
        return owner.pageSize;
    }

    @Override
    public String getImageName()
    {
        return owner.getString("transition_image_name");
    }

    @Override
    public boolean loadStepStatus(NamedNode xml)
    {
    	
    	if(xml != null)
    	{    		
    		NamedNode sub = xml.getChild(this.getShortName());
    		
    		if(sub != null)
    		{
    			String allowSelection = sub.getAttribute("allowSelection");
    			
    			if(allowSelection != null)
    			{
    				// the attribute may be missing or empty the first time the wizard runs
    				if(allowSelection.length() > 0)
    				{
    					allowSelectionCB.setSelected(Boolean.parseBoolean(allowSelection));
    					// update the step state to match the restored checkbox
    					this.handleAllowSelectionClick();
    				}
    			}
    			    			
    			String stepOne = sub.getAttribute("stepOnePrinted");
    			
    			if(stepOne != null)
    			{
	    	    	// the attribute may be missing or empty the first time the wizard runs
	        		if(stepOne.length() > 0)
	        		{
	        			boolean printed = Boolean.parseBoolean(stepOne);
	    	            owner.stepOnePrinted = printed;	    	            
	        		}
        		}
        		
    			String selections = sub.getAttribute("selections");
    			
    			if(selections != null)
    			{
    				// the attribute may be missing or empty the first time the wizard runs
    				if(selections.length() > 0)
    				{
    					// Anything other than 5, 7 or 9, including unparsable text, selects three
    					// swatches.
    					int count = DefaultParser.parseIntDefault(selections, 3);
    					
    					switch(count)
    					{
	    					case 3:
	    					default:
	    						threeSwatches.setSelected(true);
	    						break;
	    					
	    					case 5:
	    						fiveSwatches.setSelected(true);
	    						break;
	    						
	    					case 7:
	    						sevenSwatches.setSelected(true);
	    						break;
	    						
	    					case 9:
	    						nineSwatches.setSelected(true);
	    						break;	    						
    					}
    				}
    			}
    		}
    	}
        
        // The base class load runs after the local fields are restored.
        return super.loadStepStatus(xml);
    }

    @Override
    public NamedNode saveStepStatus(NamedNode xml)
    {
    	NamedNode retVal = super.saveStepStatus(xml);
    	
        if(retVal != null)
        {
        	// Written as 3, 5, 7 or 9, matching the values loadStepStatus reads back.
        	int selections = 3;
        	
        	if(threeSwatches.isSelected())
        	{
                selections = 3;
        	}
        	else if(fiveSwatches.isSelected())
        	{
        		selections = 5;
        	}
        	else if(sevenSwatches.isSelected())
        	{
        		selections = 7;
        	}
        	else if(nineSwatches.isSelected())
        	{
        		selections = 9;	
        	}

        	retVal.setAttribute("selections", String.valueOf(selections));
            retVal.setAttribute("allowSelection", String.valueOf(allowSelection()));
            retVal.setAttribute("stepOnePrinted", String.valueOf(owner.stepOnePrinted));
        }

        return retVal;
    }
}
