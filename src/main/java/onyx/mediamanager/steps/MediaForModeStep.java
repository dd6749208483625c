/*
 * Lets the user pick a media group of the active printer and then a media within it, using two
 * combo boxes. The group combo lists only groups that have editable media, and choosing a group
 * refills the media combo. Selections are passed on through MediaGroupUpdateManager and
 * MediaUpdateManager only while the static active flag is set, which prepareForDisplay sets and
 * cleanup clears. Printer changes rebuild both combos, and media changes from other sources select
 * that media's group and media. getInstance creates one instance lazily, builds its UI once, and
 * afterwards only rebinds it to the given wizard.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectMediaGroupTopic;
import onyx.mediamanager.helptopics.SelectMediaTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

public class MediaForModeStep extends BasicStep implements ActionListener, IMediaUpdateListener, IPrinterUpdateListener
{
    private JComboBox groupsCombo;
    private JComboBox mediaCombo;

    /**
     * Static, so it is shared by every use of the class. While it is false, rebuilding or changing
     * the combos does not publish any selection to the update managers.
     */
    private static boolean active = false;

    @GuardedBy("MediaForModeStep.class")
    private static MediaForModeStep instance;

    /**
     * The first call constructs the step and builds its UI. Later calls keep the same combos and
     * selections and only swap the wizard.
     */
    public static synchronized MediaForModeStep getInstance(IWizard wizard)
    {
        if (instance == null)
        {
            instance = new MediaForModeStep(wizard);
            instance.initUI();
        }
        else
        {
            instance.wizard = wizard;
        }

        return instance;
    }

    /**
     * Listeners are registered before getInstance calls initUI, so a callback can arrive while the
     * combos are still null; the update methods guard against that.
     */
    private MediaForModeStep(IWizard wizard)
    {
        super(wizard, null);

        MediaUpdateManager.addListener(this);
        PrinterUpdateManager.addListener(this);
    }

    public void prepareForDisplay()
    {
        active = true;
        super.prepareForDisplay();
    }

    private void initUI()
    {
        topics.clear();
        focusableComponents.clear();

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

        groupsCombo = new JComboBox();
        groupsCombo.setOpaque(false);
        groupsCombo.addActionListener(this);

        StepProgressPanel groupPanel = new StepProgressPanel(1, StepUtils.getString("media_group"));
        groupPanel.addTop(groupsCombo);

        mediaCombo = new JComboBox();
        mediaCombo.setOpaque(false);
        mediaCombo.addActionListener(this);

        // This must run after mediaCombo exists. It ends by calling updateMediaCombo, which
        // returns early while mediaCombo is null and would leave the media list empty.
        updateMediaGroupCombo();

        StepProgressPanel mediaPanel = new StepProgressPanel(2, StepUtils.getString("media"));
        mediaPanel.addTop(mediaCombo);

        stepUI.add(groupPanel, "North");
        stepUI.add(mediaPanel, "North");

        focusableComponents.add(groupsCombo);
        focusableComponents.add(mediaCombo);

        topics.add(new SelectMediaGroupTopic());
        topics.add(new SelectMediaTopic());
    }

    public String getHeadline()
    {
        return StepDefinition.MEDIA_FOR_MODE_STEP.getDescription();
    }

    public String getName()
    {
        return StepDefinition.MEDIA_FOR_MODE_STEP.getName();
    }

    public String getID()
    {
        return StepDefinition.MEDIA_FOR_MODE_STEP.getID();
    }

    /**
     * No active printer, or no group with editable media, leaves both combos empty, so the step
     * stays INCOMPLETE even after it is visited.
     */
    public StepState getState()
    {
        boolean mediaSelected = groupsCombo.getSelectedItem() != null && mediaCombo.getSelectedItem() != null;

        if (isVisited() && mediaSelected)
        {
            return StepState.COMPLETED;
        }
        else
        {
            return StepState.INCOMPLETE;
        }
    }

    private void updateMediaGroupCombo()
    {
        if (groupsCombo == null)
        {
            return;
        }

        // The listener is detached so that removeAllItems and addItem do not fire actionPerformed
        // in the middle of a rebuild. It is re-attached once the items and size are set.
        groupsCombo.removeActionListener(this);
        groupsCombo.removeAllItems();

        // Scratch combo holding the same items, used only to measure the preferred size
        JComboBox temp = new JComboBox();

        IPrinter activePrinter = MediaManagerApp.getActivePrinter();
        if (activePrinter != null)
        {
            Collection mediaGroups = activePrinter.getMediaGroups();

            Vector visibleMediaGroups = new Vector();

            if (mediaGroups != null && mediaGroups.size() > 0)
            {
                Iterator iter = mediaGroups.iterator();

                while (iter.hasNext())
                {
                    IMediaGroup group = (IMediaGroup) iter.next();
                    Collection colMedias = group.getEditableMedias(true);
                    // A group is left out when its editable-media list is null or empty, so every
                    // listed group offers at least one media.
                    if (colMedias != null && colMedias.size() > 0)
                    {
                        visibleMediaGroups.add(group);
                    }
                }
            }

            if (visibleMediaGroups.size() > 0)
            {
                Iterator iter = visibleMediaGroups.iterator();

                while (iter.hasNext())
                {
                    IMediaGroup group = (IMediaGroup) iter.next();
                    groupsCombo.addItem(group);
                    temp.addItem(group);
                }
            }
        }

        Dimension dim = temp.getPreferredSize();
        // The width has a floor of 300 and the measured height is kept. For example, a measured
        // width of 180 becomes 300, while 420 stays 420.
        if (dim.width < 300)
        {
            dim.width = 300;
        }
        groupsCombo.setPreferredSize(dim);

        groupsCombo.addActionListener(this);

        updateMediaCombo();
    }

    private void updateMediaCombo()
    {
        if (mediaCombo == null)
        {
            return;
        }

        // Scratch combo used only for measuring the width, as in updateMediaGroupCombo.
        JComboBox temp = new JComboBox();

        mediaCombo.removeActionListener(this);
        mediaCombo.removeAllItems();

        IMediaGroup selectedGroup = (IMediaGroup) groupsCombo.getSelectedItem();

        if (selectedGroup != null)
        {
            Collection editableMedias = selectedGroup.getEditableMedias(true);

            Iterator iter = editableMedias.iterator();

            while (iter.hasNext())
            {
                IMedia media = (IMedia) iter.next();
                // Adding to an empty Swing combo model selects the first item, so after the fill
                // the group's first media is selected.
                mediaCombo.addItem(media);
                temp.addItem(media);
            }

            // Publishes that auto-selected first media, but only while the step is active.
            if (active)
            {
                MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());
            }
        }

        Dimension dim = temp.getPreferredSize();
        if (dim.width < 300)
        {
            dim.width = 300;
        }
        mediaCombo.setPreferredSize(dim);

        mediaCombo.addActionListener(this);
    }

    public void processPrinterChange(Object source, IPrinter printer)
    {
        updateMediaGroupCombo();
    }

    public void processMediaChange(Object source, IMedia media)
    {
        // Events this step published itself are ignored, because setMedia would rebuild the combos
        // and publish again.
        if (source == this)
        {
            return;
        }

        setMedia(media);
    }

    /**
     * Does nothing for a null media or a media without a group.
     */
    private void setMedia(IMedia media)
    {
        if (media == null)
        {
            return;
        }

        IMediaGroup mg = media.getMediaGroup();

        if (mg != null)
        {
            // Suppress update notifications while the combos are rebuilt
            boolean temp = active;
            active = false;

            updateMediaGroupCombo();
            // With listeners attached again, this selection fires actionPerformed. Because active
            // is false, that only refills the media combo, so the next line can then select the
            // media in the new list.
            groupsCombo.setSelectedItem(mg);
            mediaCombo.setSelectedItem(media);

            active = temp;

            // Once the flag is restored, the group is published first and then the media, each
            // exactly once.
            if (active)
            {
                MediaGroupUpdateManager.setMediaGroup(this, (IMediaGroup) groupsCombo.getSelectedItem());
                MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());
            }
        }
    }

    public boolean saveChanges()
    {
        // Publishes the media even when active is false, then reports whether the step is
        // complete.
        MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());

        return getState() == StepState.COMPLETED;
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource().equals(groupsCombo))
        {
            // The group is published before updateMediaCombo, so listeners get the new group
            // before its auto-selected first media.
            if (active)
            {
                MediaGroupUpdateManager.setMediaGroup(this, (IMediaGroup) groupsCombo.getSelectedItem());
            }

            updateMediaCombo();
        }
        else if (event.getSource().equals(mediaCombo))
        {
            if (active)
            {
                MediaUpdateManager.setMedia(this, (IMedia) mediaCombo.getSelectedItem());
            }
        }
    }

    public void cleanup()
    {
        active = false;
    }
}
