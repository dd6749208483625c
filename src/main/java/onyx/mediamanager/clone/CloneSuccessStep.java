/*
 * Final clone wizard step: it creates the cloned media, then asks whether to finish or start
 * another clone. generateMedia keeps the inputs of the last run and rebuilds the clone only when
 * the mode name, the all-modes flag, the group's process name or the new name differs, removing
 * the previous clone first. The step counts as complete only while a generated media exists.
 * getFinishAction turns the radio choice into HOME_ACTION or NEW_CLONE_ACTION for the caller.
 */
package onyx.mediamanager.clone;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.helptopics.CloneSuccessAnotherTopic;
import onyx.mediamanager.helptopics.CloneSuccessFinishTopic;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

@LanguageResourceKey("mediamanager/clone")
public class CloneSuccessStep extends BasicStep
{
    protected JRadioButton finishButton;
    protected JRadioButton newCloneButton;
    
    // Local version of data.
    private IMode mode = null;
    private boolean doAllModes = false;
    private IMediaGroup group = null;
    private String name = null;
    /**
     * The clone made by the latest successful generation; it is removed before any regeneration,
     * and whether it is null alone decides getState.
     */
    private IMedia generatedMedia = null;
    
    public static final int HOME_ACTION = 0;
    public static final int NEW_CLONE_ACTION = 1;
    
    /**
     * Constructor.
     * @param wizard The clone wizard.
     */
    public CloneSuccessStep(IWizard wizard)
    {
        super(wizard, null);
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(30, 40, 40, 40));
        
        // Success message.
        JLabel label = new JLabel(getString("success_message"));
        stepUI.add(label, BorderLayout.NORTH);

        // This local ButtonGroup shadows the group field, which stays null until generateMedia
        // sets it.
        ButtonGroup group = new ButtonGroup();
        finishButton = createRadioButton(getString("success_finish"), group);
        // Finish is preselected, so getFinishAction returns HOME_ACTION unless the user picks the
        // other button.
        finishButton.setSelected(true);
        newCloneButton = createRadioButton(getString("success_another"), group);

        JPanel buttonList = new TransPanel(new StackedBorderLayout());
        buttonList.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonList.add(finishButton, BorderLayout.NORTH);
        buttonList.add(newCloneButton, BorderLayout.NORTH);

        stepUI.add(buttonList);
        
        // Set up inline help topics.
        topics.add(new CloneSuccessFinishTopic());
        topics.add(new CloneSuccessAnotherTopic());
    }

    private JRadioButton createRadioButton(String text, ButtonGroup group)
    {
        JRadioButton button = new JRadioButton(text);
        button.setFocusPainted(false);
        group.add(button);
        return button;
    }
    
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getHeadline()
    {
        return getString("success_step_headline");
    }
    
    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return getString("success_step_title");
    }
    
    /**
     * {@inheritDoc}
     */
    public StepState getState()
    {
        return (generatedMedia != null ? StepState.COMPLETED : StepState.INCOMPLETE);
    }

    public int getFinishAction()
    {
        return newCloneButton.isSelected() ? NEW_CLONE_ACTION : HOME_ACTION;
    }
    
    /**
     * Generates cloned media.
     * @param mode The mode.
     * @param doAllModes <CODE>true</CODE> to do all modes for the media.
     * @param group The group.
     * @param name The name.
     */
    public void generateMedia(IMode mode, boolean doAllModes,
            IMediaGroup group, String name)
    {
        // Determine what needs generating.
        boolean doGeneration = false;
        // Each input is compared with its cached copy: the mode by name and the group by process
        // name, not by identity. Any difference, or a first call with nothing cached, triggers
        // regeneration and updates the cache. A later call with the same inputs returns early and
        // keeps the existing clone.
        if (this.mode == null || !mode.getName().equals(this.mode.getName()))
        {
            doGeneration = true;
            this.mode = mode;
        }
        if (doAllModes != this.doAllModes)
        {
            doGeneration = true;
            this.doAllModes = doAllModes;
        }
        if (this.group == null || !group.getProcessName().equals(this.group.getProcessName()))
        {
            doGeneration = true;
            this.group = group;
        }
        if (this.name == null || !name.equals(this.name))
        {
            doGeneration = true;
            this.name = name;
        }
        
        // Check if anything needs to be done.
        if (!doGeneration)
            return;
        
        // Update step state.
        setState(getState());
        
        // Remove previous clone.
        if (generatedMedia != null)
            generatedMedia.remove();
        // Cleared before copying so that, if the copy returns null, the step stays INCOMPLETE. The
        // cached inputs are already updated by then, so a repeat call with the same values returns
        // early.
        generatedMedia = null;
        
        // Clone the media.
        IMediaGroup mediaGroup = null;
        IMedia sourceMedia = this.mode.getMedia();
        IMedia newMedia = null;
        // The groups are compared by reference. Within the source's own group, the copy is made
        // under the new name directly; for another group, the media is copied into that group and
        // renamed afterwards.
        if (this.group == sourceMedia.getMediaGroup())
            newMedia = sourceMedia.copy(this.name);
        else
        {
            newMedia = sourceMedia.copy(this.group);
            if (newMedia != null)
                newMedia.rename(this.name);
        }
        if (newMedia == null)
            return;
        
        // Remove cloned modes from new media.
        for (IMode currMode : (ArrayList<IMode>) (ArrayList) newMedia.getAllModes())
            currMode.remove();
        
        // Clone modes if necessary.
        if (this.doAllModes)
        {
            // With the all-modes flag, every mode of the source media is copied; otherwise only
            // the chosen mode is. Because the copy's own modes were removed above, the new media
            // ends up holding only the modes copied here.
            for (IMode currMode : (ArrayList<IMode>) (ArrayList) sourceMedia.getAllModes())
                currMode.copy(newMedia);
        }
        else
            this.mode.copy(newMedia);
        
        // Validate it.
        newMedia.setValid(true);
        
        // Set generated media.
        generatedMedia = newMedia;
        // Passes the new media to MediaUpdateManager with this step as the source, before the step
        // state is refreshed.
        MediaUpdateManager.setMedia(this, newMedia);
        
        // Update step state.
        setState(getState());
    }
}
