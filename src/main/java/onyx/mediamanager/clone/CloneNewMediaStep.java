/*
 * Wizard step in which the user picks the media group and enters the name for a cloned media. The
 * group combo is filled from the active printer's media groups. It is refilled when setMediaGroup
 * is called or when the MediaGroupUpdateManager, with which the step registers itself, reports a
 * group change. Key listeners on the name field lowercase the text when a letter is typed without
 * Shift, and append special characters for Alt combinations. getState marks the step complete once
 * there is a non-blank name and a group. saveChanges then checks that the trimmed name is not
 * taken by other media in that group; on any failed check it shows a message dialog and returns
 * false.
 */
package onyx.mediamanager.clone;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.MediaGroupTopic;
import onyx.mediamanager.helptopics.MediaNameTopic;
import onyx.mediamanager.helptopics.NewMediaGroupTopic;
import onyx.mediamanager.updates.IMediaGroupUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;

@LanguageResourceKey("mediamanager/clone")
public class CloneNewMediaStep extends BasicStep
        implements IMediaGroupUpdateListener
{
    protected JTextField nameField;
    protected JComboBox groupCombo;
    protected JButton newGroupBtn;
    /**
     * Media left out of the name clash check in saveChanges; while it is null, every media in the
     * group counts.
     */
    protected IMedia media;
    
    /**
     * Constructor.
     * @param wizard The clone wizard.
     */
    public CloneNewMediaStep(IWizard wizard)
    {
        super(wizard, null);
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(30, 40, 40, 40));
        
        // Group label.
        JLabel label = new JLabel(getString("media_group_colon"));
        stepUI.add(label, BorderLayout.NORTH);
        
        // Group combo.
        groupCombo = new JComboBox();
        // Fills the combo right after it is created, selecting the first group if any exists.
        resetGroupsCombo(null);
        
        // New group button.
        newGroupBtn = new JButton(getString("new"));
        newGroupBtn.setOpaque(false);
        newGroupBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Opens the media group wizard with this step passed in, and calls
                // selectMediaGroups on the app window only when that call returns non-null.
                if (OnyxApp.getAppWindow().showMediaGroupWizard(true,
                        CloneNewMediaStep.this, true, null) != null)
                    OnyxApp.getAppWindow().selectMediaGroups();
            }
        });
        
        JPanel groupPanel = new JPanel();
        groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.X_AXIS));
        groupPanel.add(groupCombo);
        groupPanel.add(Box.createHorizontalStrut(10));
        groupPanel.add(newGroupBtn);
        
        stepUI.add(groupPanel, BorderLayout.NORTH);
        stepUI.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        
        // Name label.
        label = new JLabel(getString("media_name_colon"));
        stepUI.add(label, BorderLayout.NORTH);
        
        // Name field.
        nameField = new JTextField();
        nameField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                // Releases of Ctrl combinations and of Tab are skipped, so shortcuts and focus
                // traversal leave the text untouched.
                if ((e.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK
                        && (e.getKeyCode() != KeyEvent.VK_TAB))
                {
                    if (e.getKeyCode() >= KeyEvent.VK_A
                            && e.getKeyCode() <= KeyEvent.VK_Z)
                    {
                        // On release of a letter key without Shift, the whole text is lowercased,
                        // not only the typed letter; for example, with "Paper" in the field,
                        // pressing x gives "paperx". The caret is put back at the selection start
                        // read before setText, because setText would otherwise move it.
                        if ((e.getModifiers() & KeyEvent.SHIFT_MASK) !=
                                KeyEvent.SHIFT_MASK)
                        {
                            String newName = nameField.getText();
                            int selStart = nameField.getSelectionStart();
                            newName = newName.toLowerCase();
                            //set the text
                            nameField.setText(newName);
                            nameField.setCaretPosition(selStart);
                        } 
                    } else if (e.getKeyCode() >= KeyEvent.VK_0
                            && e.getKeyCode() <= KeyEvent.VK_9)
                    {
                        // A digit released while the caret is at position 0 empties the field.
                        // Otherwise, Alt plus a digit appends the typed character at the end of
                        // the text, not at the caret.
                        if (nameField.getSelectionStart() == 0)
                        {
                            nameField.setText("");
                        } 
                        else if ((e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK)
                        {
                            // Non-breaking space before the typed digit
                            nameField.setText(nameField.getText() + ((char) 160) + 
                                    (e.getKeyChar()));
                        }
                    } 
                }
            }
            
            public void keyPressed(KeyEvent e)
            {
                // Handled on key press: Alt with an arrow key, from the main or the keypad
                // cluster, appends the matching arrow symbol (up, right, left or down) to the end
                // and moves the caret after it. Other keys fall through untouched.
                if ((e.getKeyCode() == KeyEvent.VK_KP_UP)
                        || (e.getKeyCode() == KeyEvent.VK_UP))
                {
                    if ((e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK)
                    {
                        String newName = nameField.getText();
                        newName = newName + "\u2191";
                        nameField.setText(newName);
                        nameField.setCaretPosition(newName.length());
                    } 
                } 
                else if ((e.getKeyCode() == KeyEvent.VK_KP_RIGHT)
                        || (e.getKeyCode() == KeyEvent.VK_RIGHT))
                {
                    if ((e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK)
                    {
                        String newName = nameField.getText();
                        newName = newName + "\u2192";
                        nameField.setText(newName);
                        nameField.setCaretPosition(newName.length());
                    } 
                } 
                else if ((e.getKeyCode() == KeyEvent.VK_KP_LEFT)
                        || (e.getKeyCode() == KeyEvent.VK_LEFT))
                {
                    if ((e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK)
                    {
                        String newName = nameField.getText();
                        newName = newName + "\u2190";
                        nameField.setText(newName);
                        nameField.setCaretPosition(newName.length());
                    } 
                } 
                else if ((e.getKeyCode() == KeyEvent.VK_KP_DOWN)
                        || (e.getKeyCode() == KeyEvent.VK_DOWN))
                {
                    if ((e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK)
                    {
                        String newName = nameField.getText();
                        newName = newName + "\u2193";
                        nameField.setText(newName);
                        nameField.setCaretPosition(newName.length());
                    } 
                }
            } 
        });
        stepUI.add(nameField, BorderLayout.NORTH);
        
        // Set up topics.
        topics.add(new MediaGroupTopic());
        topics.add(new NewMediaGroupTopic());
        topics.add(new MediaNameTopic());
        
        // Listen for media group changes.
        MediaGroupUpdateManager.addListener(this); 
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
        return getString("new_media_step_headline");
    }
    
    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return getString("new_media_step_title");
    }
    
    /**
     * {@inheritDoc}
     */
    public StepState getState()
    {
        String name = nameField.getText();
        // The name is trimmed for this test, so text made only of spaces leaves the step
        // INCOMPLETE.
        boolean isComplete = (name != null && name.trim().length() > 0 &&
              groupCombo.getSelectedItem() != null);
        return (isComplete ? StepState.COMPLETED : StepState.INCOMPLETE);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean saveChanges()
    {
        // Get data.
        String name = getMediaName();
        
        // Verify there is a name and known group.
        if (name == null || name.length() == 0)
        {
             // The name has already been trimmed by getMediaName, so text made only of spaces
             // fails here as well.
             new MessageDialog(getString("media_name_missing"), null,
                     0, true, false)
                    .showDialog(true);
            return false;
        }
        IMediaGroup group = getMediaGroup();
        if (group == null)
        {
            new MessageDialog(getString("media_group_invalid"), null,
                    0, true, false)
                    .showDialog(true);
            return false;
        }
        
        // Verify name is unique in group (or same as existing media).
        for (IMedia mediaInGroup : (Collection<IMedia>) (Collection) group.getAllMedias())
        {
            // Names are compared with exact, case-sensitive equals against the trimmed name. A
            // match is ignored only when the matching entry is the very object held in media.
            if (mediaInGroup.getName().equals(name) &&
                    (media == null || media != mediaInGroup))
            {
                new MessageDialog(getString("media_name_invalid"), null,
                        0, true, false)
                        .showDialog(true);
                return false;
            }
        }
        
        // Was not an error.
        return true;
    }
    
    /**
     * Returns the selected group.
     * @return The selected group.
     */
    public IMediaGroup getMediaGroup()
    {
        // Null when the combo is empty, as it is when there is no active printer.
        return (IMediaGroup) groupCombo.getSelectedItem();
    }
    
    /**
     * Returns the specified name.
     * @return The specified name.
     */
    public String getMediaName()
    {
        // Only characters up to U+0020 are trimmed, so a leading or trailing non-breaking space
        // (char 160) inserted by the Alt+digit handling stays in the name.
        String text = nameField.getText();
        if (text != null)
            text = text.trim();
        return text;
    }
    
    /**
     * Resets the groups combo to display the latest groups.
     * @param selectedGroup The group to select.
     */
    protected void resetGroupsCombo(IMediaGroup selectedGroup)
    {
        // Save previous selection.
        Object prevSel = groupCombo.getSelectedItem();
        
        // Remove previous items.
        groupCombo.removeAllItems();
        
        // If there is an active printer, display its groups.
        if (MediaManagerApp.getActivePrinter() != null)
        {
            // Groups are appended in the order the printer returns them; without an active printer
            // the combo stays empty.
            for (IMediaGroup mediaGroup : (Collection<IMediaGroup>) (Collection) MediaManagerApp.getActivePrinter()
                    .getMediaGroups())
                groupCombo.insertItemAt(mediaGroup, groupCombo.getItemCount());
        }
        
        // Reset selection.
        if (selectedGroup != null)
            groupCombo.setSelectedItem(selectedGroup);
        else if (prevSel != null) 
            groupCombo.setSelectedItem(prevSel);
        // The selection is tried in this order: the requested group, then the selection saved
        // before removeAllItems cleared it, then the first item. The index fallback also covers a
        // requested group that is not in the list, since an uneditable JComboBox ignores
        // setSelectedItem for objects it does not hold.
        if (groupCombo.getSelectedItem() == null && groupCombo.getItemCount() > 0)
            groupCombo.setSelectedIndex(0);
    }
    
    public void setMediaGroup(IMediaGroup mediaGroup)
    {
        resetGroupsCombo(mediaGroup);
    }
    
    /**
     * {@inheritDoc}
     */
    public void processMediaGroupChange(Object source, IMediaGroup mediaGroup)
    {
        // The group named by the event becomes the selection, provided it is among the refreshed
        // items.
        resetGroupsCombo(mediaGroup);
    }
}
