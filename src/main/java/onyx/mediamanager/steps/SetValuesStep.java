/*
 * Second substep of ManualTransitionsStep: one spinner per ink channel sets a drop adjust offset,
 * which the owner's newLevels stores as the spinner value times ten. setMode rebuilds the spinners
 * from the mode's ML channel info and presets them from the mode's drop adjusts. Printing renders
 * a single swatch labelled with each channel's value and runs it through PrintGeneratedTask as
 * step 2. Ticking the checkbox or a completed print completes the step, and completion, enabling
 * and the printed flag are shared with the owner and its PrintSwatchStep.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.NameValuePair;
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
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.printer.PageSize;

class SetValuesStep extends BasicStep implements ActionListener,
                                                 PrintImageUser
{
    protected StepProgressPanel printSwatchPanel;
    /**
     * One holder per channel, in the order they were added to the panel; their values make up
     * newLevels.
     */
    ArrayList<SpinnerHolder> spinnerList;
    private PrintImageDropdownButton printButton;
    private JPanel spinnerPanel;
    JCheckBox allowSelectionCB;

    final ManualTransitionsStep owner;

    /**
     * Pairs a channel name with its spinner and a label showing the name followed by a colon, so
     * both can be enabled together.
     */
    private class SpinnerHolder
    {
        public String channel;
        public JSpinner spinner;
        public JLabel label;

        public SpinnerHolder(JSpinner spinner, String channel)
        {
            this.channel = channel;
            this.spinner = spinner;
            this.label = new JLabel(channel + ":");
        }

        public void setEnabled(boolean enabled)
        {
            spinner.setEnabled(enabled);
            label.setEnabled(enabled);
        }
    }

    SetValuesStep(ManualTransitionsStep owner)
    {
        super(owner.wizard, owner);

        this.owner = owner;

        String selectTitle = owner.getString("manual_transition_select_swatch");
        String completeStatus = owner.getString("print_swatch_complete");
        String incompleteStatus = owner.getString("print_swatch_failure");

        printSwatchPanel = new StepProgressPanel(2, selectTitle, completeStatus, incompleteStatus);

        spinnerList = new ArrayList<SpinnerHolder>();
        spinnerPanel = new JPanel(new SpringLayout());
        spinnerPanel.setOpaque(false);

        printSwatchPanel.add(spinnerPanel, "NorthCenter");

        printButton = new PrintImageDropdownButton(this, owner.getString("print_swatch"));
        printButton.setEnableProfiles(false);
        // The button starts disabled; enableComponents turns it on together with the rest of the
        // step.
        printButton.setEnabled(false);
        printButton.addActionListener(this);
        focusableComponents.add(printButton);

        printSwatchPanel.add(printButton, "NorthCenter");

        allowSelectionCB = new JCheckBox(owner.getString("allow_completion"));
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
     * Runs on checkbox clicks. Completing the step copies every spinner into newLevels, so a value
     * of -3 for a channel becomes a drop adjust of -30. Going back to incomplete empties
     * newLevels, which saveChanges then writes to the mode unless the mode already has none.
     */
    final void handleAllowSelectionClick()
    {
    	// the step is complete if completion is allowed without printing or the swatch has been printed
    	if(allowSelectionCB.isSelected() || owner.stepTwoPrinted)
        {
            owner.newLevels.clear();

            for(SpinnerHolder h: spinnerList)
            {
                owner.newLevels.add(new DropAdjust(h.channel, (Integer)h.spinner.getValue() * 10));
            }

            setState(StepState.COMPLETED);
            printSwatchPanel.setState(State.COMPLETE);
        }
        else
        {
            owner.newLevels.clear();
            setState(StepState.INCOMPLETE);
            printSwatchPanel.setState(State.INCOMPLETE);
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
        // True until the progress panel reaches COMPLETE.
        return printSwatchPanel.getState() != State.COMPLETE;
    }

    /**
     * Rebuilds the spinners for the mode's channels, presets them from its drop adjusts, then sets
     * completion from owner.originalLevels. With a null mode the old spinners are kept and only
     * the completion part runs.
     */
    public void setMode(IMode mode)
    {
        if(mode != null)
        {
            spinnerList.clear();
            spinnerPanel.removeAll();

            // add channels
            MLInfo mlInfo = mode.getInkConfig().getMLInfo();

            ArrayList<Channel> channelsPresent = mlInfo.getChannelsPresent();

            for(Channel cp: channelsPresent)
            {
                ArrayList<NameValuePair> data = mlInfo.getChannelData(cp);

                for(NameValuePair nvp: data)
                {
                    // only the last entry of each channel gets a spinner
                    if(data.indexOf(nvp) == data.size() - 1)
                    {
                        IntegerEdit spinner = new IntegerEdit(0, -10, 10, 1);
                        // Any change rebuilds all of newLevels from every spinner, not only this
                        // one, and marks the owner as needing a save.
                        spinner.addChangeListener(new ChangeListener()
                        {
                            @Override
                            public void stateChanged(ChangeEvent ce)
                            {
                                owner.newLevels.clear();

                                for(SpinnerHolder h: spinnerList)
                                {
                                    owner.newLevels.add(new DropAdjust(h.channel, (Integer)h.spinner.getValue() * 10));
                                }

                                owner.needsSaving = true;
                            }
                        });

                        Dimension dim = spinner.getPreferredSize();
                        // Preferred and maximum width are both fixed at 75, so every spinner has
                        // the same width.
                        dim.width = 75;
                        spinner.setPreferredSize(dim);
                        spinner.setMaximumSize(dim);

                        SpinnerHolder h = new SpinnerHolder(spinner, nvp.getName());
                        h.setEnabled(false);

                        spinnerList.add(h);
                        spinnerPanel.add(h.label);
                        spinnerPanel.add(spinner);
                    }
                }
            }

            // Lays the panel out as two columns, label then spinner, with one row per holder.
            SpringUtilities.makeCompactGrid(spinnerPanel, spinnerList.size(), 2, 0, 0, 5, 5);

            // set values
            Vector<DropAdjust> originalLevels = mode.getDropAdjusts();

            // A one-entry list, like those PrintSwatchStep prints with an empty channel name, sets
            // every spinner to the same value. Otherwise values are matched to spinners by exact
            // channel name, and unmatched spinners keep their value. Integer division drops the
            // remainder: -70 shows as -7 and 25 as 2.
            if(originalLevels.size() == 1)
            {
                for(SpinnerHolder h: spinnerList)
                {
                    h.spinner.setValue(originalLevels.get(0).getDropAdjust() / 10);
                }
            }
            else
            {
                for(DropAdjust levels: originalLevels)
                {
                    for(SpinnerHolder h: spinnerList)
                    {
                        if(levels.getChannel().compareTo(h.channel) == 0)
                        {
                            h.spinner.setValue(levels.getDropAdjust() / 10);
                        }
                    }
                }
            }
        }

        owner.needsSaving = false; // this gets set in the ChangeListener, but we just created them, so false

        // Existing levels count as a printed value swatch, so the step opens completed and
        // enabled.
        if(owner.originalLevels != null && owner.originalLevels.size() > 0)
        {
            owner.stepTwoPrinted = true;
            setState(StepState.COMPLETED);
            enableComponents(true);
            printSwatchPanel.setState(State.COMPLETE);
        }
        else
        {
            setState(StepState.INCOMPLETE);
            enableComponents(false);
            printSwatchPanel.setState(State.INCOMPLETE);
        }
    }

    @Override
    public void enableComponents(boolean enable)
    {
        for(SpinnerHolder h: spinnerList)
        {
            h.setEnabled(enable);
        }

        allowSelectionCB.setEnabled(enable);
        printButton.setEnabled(enable);
    }

    @Override
    public String getHeadline()
    {
        return owner.getString("set_values");
    }

    @Override
    public String getName()
    {
        return owner.getString("set_values");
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
            // Starting a print clears the tick; the step state then follows the print result.
            allowSelectionCB.setSelected(false);
        }
    }

    @Override
    public void startPrint(PrintSettings settings)
    {
        owner.setBusy(true);
        owner.printSwatchStep.enableComponents(false);
        owner.setValuesStep.enableComponents(false);

        PrintOptions options = new PrintOptions(owner.mode);
        options.disableAllLinearization();

        Resolution res = options.getRipResolution();

        String[] swatchDescriptions = new String[spinnerList.size()];
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < swatchDescriptions.length; i++)
        {
            Integer channel = (Integer)spinnerList.get(i).spinner.getValue();
            // Each description is the channel name, " = " and the spinner value; a value of 4
            // gives a description ending " = 4" and a drop adjust of 40.
            swatchDescriptions[i] = spinnerList.get(i).channel + " = " + channel;
            sb.append(channel).append(" ");
        }

        ISourceImage dnlImage = owner.generateImage(res, swatchDescriptions);

        ISourceImage prevImage = owner.generateImage(options.getPreviewResolution(), swatchDescriptions);

        ImageProducer printProducer = new ImageProducer(dnlImage);
        printProducer.setPrintOptions(options, settings);

        try
        {
            dnlImage = printProducer.getPrintImage().get();
        }
        catch (InterruptedException e)
        {
        }
        catch (ExecutionException e)
        {
            ErrorLog.getInstance().logError(e.getMessage());
            dnlImage = null;
        }

        ImageProducer previewProducer = new ImageProducer(prevImage);
        previewProducer.setPrintOptions(options, settings);

        try
        {
            prevImage = previewProducer.getPreviewImage().get();
        }
        catch (InterruptedException e)
        {
        }
        catch (ExecutionException e)
        {
            ErrorLog.getInstance().logError(e.getMessage());
            prevImage = null;
        }

        Vector<ISourceImage> previewImages = new Vector<ISourceImage>();
        previewImages.add(prevImage);

        Vector<ISourceImage> printImages = new Vector<ISourceImage>();
        printImages.add(dnlImage);

        owner.newLevels.clear();

        for(SpinnerHolder h: spinnerList)
        {
            owner.newLevels.add(new DropAdjust(h.channel, (Integer)h.spinner.getValue() * 10));
        }

        Vector<Vector<DropAdjust>> newValues = new Vector<Vector<DropAdjust>>();
        // The task gets owner.newLevels itself as its only job.
        newValues.add(owner.newLevels);

        owner.printFuture = owner.executor.submit(new PrintGeneratedTask(owner,
        																 2,
                                                                         options,
                                                                         owner.originalLevels,
                                                                         newValues,
                                                                         previewImages,
                                                                         printImages));
    }

    @Override
    public ISourceImage getImage(Resolution res)
    {
        // Uses the same "**" description as PrintSwatchStep, passed as a one-element array.
        return owner.generateImage(res, new String[] {"**"});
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
}
