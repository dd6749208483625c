package onyx.mediamanager.flexinkconfig;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.flexinkconfig.FlexInkConfigOutputStep.OutputChannel;
import onyx.mediamanager.flexinkconfig.FlexInkConfigOutputStep.ProcessChannel;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.workflow.MediaManagerWizardManager;
import onyx.printer.ColorInfo;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.printer.VarDotChannel;
import onyx.repository.MLInfoParser;
import onyx.repository.PrinterRepository;

/**
 * GUI for the custom ink configuration editor.  The wizard allows the user
 * to edit a pre-existing ink configuration and save the updates, or create 
 * a new ink configuration based on an existing one.
 */
@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkConfigWizard extends AbstractWizard
{
    private BasicWizardManager dlg;
    
    private ArrayList<InkConfig> inkConfigs = new ArrayList<InkConfig>();
    private ArrayList<InkConfig> originalInkConfigs = new ArrayList<InkConfig>();
    
    private boolean editing;
    
    FlexInkConfigSetupStep setupStep;
    FlexInkConfigOutputStep outputStep;
    
    boolean inkConfigsAdded = false;
    
    Window parent;

    /**
     * Creates an instance of <code>FlexInkConfigWizard</code>.
     * 
     * @param parent The parent window.
     * @param inkConfigName The name of the ink configuration to be edited.
     * @param editing True if the ink configuration is being edited; false if
     * an ink configuration is being created.
     */
    public FlexInkConfigWizard(Window parent, String inkConfigName, boolean editing)
    {
        this.editing = editing;
        this.parent = parent;

        // Get the InkConfig object.  Create a copy of the InkConfig in case
        // it needs to be changed back.
        IPrinter printer = MediaManagerApp.getActivePrinter();
        // Every configuration with this name is copied. The originals stay unchanged for the
        // enabled check and for removal in createInkConfigs. If no name matches, both lists stay
        // empty, and createInkConfigs needs at least one entry.
        Iterator<InkConfig> iter = printer.getAllInkConfigurations().iterator();
        while (iter.hasNext()) 
        {
            InkConfig config = iter.next();
            if (config.getName().equals(inkConfigName))
            {
                originalInkConfigs.add(config);
                InkConfig clone = config.clone();
                InkConfig newConfig = InkRestrictionUtils.convertToNewInkRestrictions(clone);
                // The converted copy is kept when conversion returns one, otherwise the plain
                // clone. Either way, the same process-option bit is set on the kept object.
                if (newConfig != null)
                {
                    newConfig.setProcessOptions(newConfig.getProcessOptions() | 0x8000000);
                    inkConfigs.add(newConfig);
                }
                else
                {
                    clone.setProcessOptions(clone.getProcessOptions() | 0x8000000);
                    inkConfigs.add(clone);
                }
            }
        }
        
        // Steps.
        setupStep = FlexInkConfigSetupStep.getInstance(this);
        // Step order matters: setupStep(IStep) treats index 0 as the first step, and finishClicked
        // acts only on the output step.
        steps.add(setupStep);
        outputStep = FlexInkConfigOutputStep.getInstance(this);
        outputStep.setFirstTime(true);
        steps.add(outputStep);
        
        setupStep.setVisited(false);
        outputStep.setVisited(false);
        
        setupStep.setInkConfigs(inkConfigs);
        outputStep.setInkConfigs(inkConfigs, false);
    }
    
    /**
     * Returns true if the ink configuration is created.
     */
    public boolean inkConfigsCreated()
    {
        return inkConfigsAdded;
    }
    
    /**
     * Displays the wizard.
     */
    public void displayUI() 
    {
        dlg = new MediaManagerWizardManager(parent, this, true);
        setWizardManager(dlg);
        dlg.setResizable(true);
        dlg.setTitle(this.getName());
        dlg.setWindowListener(new WindowAdapter()
        {
            public void close()
            {
            }
        });
        
        dlg.setDisposeOnAction(true);
        
        // With no steps, the dialog is never shown and the wait below returns at once.
        if (steps.size() > 0)
        {
            dlg.setCurrentStep(steps.get(0));
            dlg.setPosition(BasicDialog.WindowPosition.CENTERWINDOW);
            dlg.setVisible(true);
        }
        
        // Block until the wizard dialog is closed.
        while (dlg.isVisible()) 
        {
            // The dialog is polled once per second, so the return can lag the close by up to a
            // second. An interrupt does not end the wait.
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // Ignore
            }
        }
    }
    
    /**
     * Passes the current ink configurations to the output step.
     * 
     * @param refresh The flag passed on to the output step.
     */
    public void updateOutputStep(boolean refresh)
    {
        outputStep.setInkConfigs(inkConfigs, refresh);
    }
    
    /**
     * Gets the array list of ink configurations.
     * 
     * @return The array list of ink configurations.
     */
    public ArrayList<InkConfig> getInkConfigs()
    {
        return inkConfigs;
    }   
    
    /**
     * Gets the ink configuration name entered by the user.
     * 
     * @return The ink config name.
     */
    public String getInkConfigName()
    {
        return setupStep.getInkConfigName();
    }
    
    /**
     * Gets the color information entered by the user.
     * 
     * @return The color information.
     */
    public ColorInfo getColorInfo()
    {
        return setupStep.getColorInfo();
    }
    
    /**
     * Gets the number of spot colors the user wants.
     * 
     * @return The number of spot colors.
     */
    public int getNumSpots()
    {
        return setupStep.getNumSpots();
    }
    
    /**
     * Gets the number of ink levels the user selected for printing.
     * 
     * @return The number of ink levels.
     */
    public int getNumInkLevels()
    {
        return setupStep.getNumInkLevels();
    }

    /**
     * Returns true if the ink configuration is being edited; false
     * otherwise.
     * 
     * @return True if the ink configuration is being edited.
     */
    public boolean isEditing()
    {
        return editing;
    }
    
    /**
     * Gets the name for the wizard.
     */
    public String getName()
    {
        return getString("custom_ink_configuration_editor");
    }

    /**
     * Called when the current Step changes.
     * 
     * @param activatedStep The Step that is now active in the Wizard.
     */
    public void stepActivated(IStep activatedStep)
    {
        super.stepActivated(activatedStep);
        setupStep(activatedStep);
    }

    /**
     * Sets up the enabled/disabled state of the Finish, Next, and Back
     * Buttons based upon the current position within the sequence of Steps.
     *
     * @param step The current step.
     */
    private void setupStep(IStep step)
    {
        boolean multipleSteps;
        BasicWizardManager wManager;
        
        if (manager instanceof BasicWizardManager)
        {
            wManager = (BasicWizardManager)manager;
            wManager.updateManagerUI();

            // A step not in the list gives -1 and is set up like a middle step.
            int position = steps.indexOf(step);

            multipleSteps = steps.size() > 1;

            if (position == 0)
            {
                wManager.setNavigationButtons(false, true, true, false);
            }
            else if (position == steps.size() - 1)
            {
                wManager.setNavigationButtons(multipleSteps, true, false, true);
            }
            else
            {
                wManager.setNavigationButtons(multipleSteps, true, multipleSteps, false);
            }

            // The first button is disabled on the first step.
            wManager.enableNavigationButtons(position != 0, true, true, true);
        }
    }

    /**
     * Provides a name for this wizard.
     *
     * @return The value returned from the getName() method.
     */
    public String toString()
    {
        return getName();
    }

    /**
     * Overrides the stopClicked method to enable a safe exit from the wizard.
     *
     * @return An integer value representing the exit state of the wizard.
     */
    public int stopClicked()
    {
        // UIManager defaults are process-wide, so these button labels stay in effect for later
        // option panes too.
        UIManager.put("OptionPane.yesButtonText", getString("yes"));
        UIManager.put("OptionPane.noButtonText", getString("no"));

        int result = JOptionPane.showConfirmDialog(dlg.getDialog(),
                getString("exit_ink_config_editor"), null,
                JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION)
        {
            return super.stopClicked();
        }

        // When the user declines, -1 is returned and super.stopClicked() is not run.
        return -1;
    }

    /**
     * Overrides the finishClicked method to enable safe processing 
     * of the Finish button.
     */
    public void finishClicked()
    {
        // Finish is ignored on any step other than the output step.
        if (dlg.getCurrentStep() instanceof FlexInkConfigOutputStep)
        {
            if (createInkConfigs())
            {
                String msg = this.editing ? getString("create_edit_success") : getString("create_new_success");
                new MessageDialog(msg, "", 1).setVisible(true);
                dispose();
            }
            else
            {
                int result = JOptionPane.showConfirmDialog(dlg.getDialog(),  
                        getString("create_fail"), null, JOptionPane.OK_CANCEL_OPTION);

                // Cancel keeps the wizard open so the user can adjust the settings and press
                // Finish again.
                if (result == JOptionPane.OK_OPTION)
                {
                    dispose();
                }
            }
        } 
    }
    
    /**
     * Retrieves localized strings.
     * 
     * @param key The resource key.
     */
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().
        getString(this.getClass(), key);
    }
    
    /**
     * Updates the ink configurations with the ink configuration name, color
     * information, process channel parameters, ML info, color order, and
     * VarDot channel data, and adds them to the printer.
     */
    public boolean createInkConfigs()
    {
        IPrinter printer = MediaManagerApp.getActivePrinter();
        
        // Apply the step data, then check if the ink configuration is valid.
        updateInkConfigs();
        // Only the first configuration is validated. A failure returns before the printer is
        // changed.
        String inkConfig = InkConfig.toXMLString(inkConfigs.get(0));
        if (!SPPrinter.validateInkConfig(printer.getName(), inkConfig))
        {
            return false;
        }
        
        // If creating new ink configurations, only create them the first time through.
        if (!editing)
        {
            String originalName = getInkConfigName();
            Collection enabledInkConfigs = printer.getEnabledInkConfigurations();
            boolean inkConfigWasEnabled = false;
            // Configurations are added only on the first call that passes validation. The enabled
            // state is read only on that pass, so only that pass can re-enable.
            if (!inkConfigsAdded)
            {
                inkConfigsAdded = true;
                if (originalInkConfigs.size() > 0)
                {
                    InkConfig originalConfig = originalInkConfigs.get(0);
                    // Enabled configurations are looked up by name, so the original's name
                    // decides.
                    inkConfigWasEnabled = enabledInkConfigs.contains(originalConfig.getName());
                }
                for (InkConfig newInkConfig : inkConfigs)
                {
                    newInkConfig.setName(originalName);
                    printer.addInkConfiguration(newInkConfig);
                }
            }
            updateInkConfigs();
           
            if (inkConfigWasEnabled)
            {
                printer.enableInkConfiguration(inkConfigs.get(0).getName(), true);
            }
            PrinterRepository.updateModifiedTime(printer);
            printer.save();
        }
        // If editing ink configurations, remove existing entries and add
        // edited ones.
        else
        {
            inkConfigsAdded = true;
            Collection enabledInkConfigs = printer.getEnabledInkConfigurations();
            boolean inkConfigWasEnabled = false;

            // The original is removed by name before the edited ones are added.
            if (originalInkConfigs.size() > 0)
            {
                InkConfig originalConfig = originalInkConfigs.get(0);
                inkConfigWasEnabled = enabledInkConfigs.contains(originalConfig.getName());
                printer.removeInkConfiguration(originalInkConfigs.get(0).getName());
            }
            originalInkConfigs.clear();
            
            // The added objects become the new originals, so a later call removes them by their
            // current name.
            for (InkConfig newInkConfig : inkConfigs)
            {
                originalInkConfigs.add(newInkConfig);
                printer.addInkConfiguration(newInkConfig);
            }
            updateInkConfigs();
            
            if (inkConfigWasEnabled)
            {
                // This uses the current name, which may differ from the original's.
                printer.enableInkConfiguration(inkConfigs.get(0).getName(), true);
            }
            PrinterRepository.updateModifiedTime(printer);
            printer.save();
        }
        return true;
    }
    
    /**
     *  Updates the ink configuration(s).  This is separate from <code>createInkConfigs()</code>
     *  so that <code>updateInkConfigs()</code> can be called at any time if needed.
     */
    public void updateInkConfigs()
    {
        for (InkConfig inkConfig : inkConfigs)
        {
            // Update the ink configuration name.
            String inkConfigName = this.getInkConfigName();
            inkConfig.setName(inkConfigName);
            
            // Get up-to-date data from the steps.
            ArrayList<ProcessChannel> processChannelList = outputStep.getProcessChannelList();
            ArrayList<OutputChannel> outputChannelList = outputStep.getOutputChannelList();
            ColorInfo colorInfo = this.getColorInfo();
            int numSpots = this.getNumSpots();
            int numInkLevels = getNumInkLevels();
            
            inkConfig.setName(inkConfigName);
            
            // ColorInfo data.
            inkConfig.setNumColors(colorInfo.getNumColors()+numSpots);
            inkConfig.setNumSpotColors(numSpots);
            inkConfig.setHiFiMode(colorInfo.getHiFiMode());
            inkConfig.setPhotometric(colorInfo.getPhotometric());
            
            // Process bits.
            int outputBits = inkConfig.getOutputBits();
            int numLevelSlots = (numInkLevels == 3) ? 4 : numInkLevels; // 3 ink levels take the space of 4.
            // Process bits are output bits times level slots, except 8-bit output, which stays at
            // 8. Any other output bit count leaves 0. Example: 2-bit output with 3 levels uses 4
            // slots, giving 8 process bits.
            int processBits = 0;
            
            if (outputBits == 1)
            {
                processBits = numLevelSlots;
            }
            else if (outputBits == 2)
            {
                processBits = 2*numLevelSlots;
            }
            else if (outputBits == 4)
            {
                processBits = 4*numLevelSlots;
            }
            else if (outputBits == 8)
            {
                processBits = 8;
            }
            inkConfig.setProcessBits(processBits);
            
            // Label value.
            int labelValue = inkConfig.getLabelValue();
            // There is one flag per level slot, stored in reverse: level 0 sits at the last index,
            // and getLabelValue relies on that order. An ink level id at or past numLevelSlots
            // would index out of bounds.
            boolean[] usedLevels = new boolean[numLevelSlots];
            for (int i=0; i<numLevelSlots; i++)
            {
                usedLevels[i] = false;
            }
            
            // With at least 4 process colors channel 3 (black for CMYK) is used,
            // otherwise channel 0.
            int firstProcessChannel = 0;
            
            int numProcessColors = inkConfig.getNumColors() - inkConfig.getNumSpotColors();
            if (numProcessColors >= 4) 
            {
                firstProcessChannel = 3;
            }          
            
            // Only the output channels of the first process channel decide which levels mark the
            // label.
            for (OutputChannel outputChannel : outputChannelList)
            {
                if (outputChannel.getChannelId() == firstProcessChannel)
                {
                    usedLevels[numLevelSlots-1-outputChannel.getInkLevelId()] = true;
                }
            }           
            int labelOption = getLabelValue(labelValue, outputBits, numLevelSlots, usedLevels);
            inkConfig.setLabelValue(labelOption);
             
            // Extract the process channel data and use it to create MLInfo.
            MLInfo mlInfo = MLInfoParser.load(inkConfig);
            ArrayList<Channel> channels = mlInfo.getChannelsPresent();
            for (Iterator iter2=channels.iterator(); iter2.hasNext();)
            {
                Channel channel = (Channel)iter2.next();
                // The position in the present-channel list is the id used for processChannelList,
                // for getShortName and for matching output channel ids.
                int channelId = channels.indexOf(channel);
                String channelName = getShortName(channelId, channels, 0, numInkLevels, colorInfo);

                // Get updated ColorInfo data if it was changed.
                if (channelId >= colorInfo.getNumColors())
                {
                    // Only channels at or past colorInfo.getNumColors() take alias, color values
                    // and opacity from the output step. processChannelList must have an entry at
                    // this index.
                    ProcessChannel newChannel = processChannelList.get(channelId);
                    channel.setAlias(newChannel.getAlias());   
                    String[] cieLabStrings = newChannel.getLab();
                    // Lab and RGB are set only when all three components are given; otherwise this
                    // code leaves them as loaded.
                    if (cieLabStrings != null && cieLabStrings.length == 3)
                    {
                        channel.setCIELab(cieLabStrings[0], cieLabStrings[1], cieLabStrings[2]);
                    }
                    String[] rgbStrings = newChannel.getRGB();
                    if (rgbStrings != null && rgbStrings.length == 3)
                    {
                        channel.setRGB(rgbStrings[0], rgbStrings[1], rgbStrings[2]);
                    }
                    channel.setOpacity(newChannel.getOpacity());
                }
                
                ArrayList<NameValuePair> channelDataList = new ArrayList<NameValuePair>();
                
                // The level 0 entry ends up last in the list.
                int noInkValue = getInkValue(outputBits, processBits, 0);
                NameValuePair nvp = new NameValuePair(channelName, noInkValue);
                channelDataList.add(nvp);
                
                // Add nvp for each ink level.
                for (int i=1; i<numInkLevels; i++)
                {
                    // A level gets an entry only if some output channel maps this channel at that
                    // level, while level 0 always gets one. A duplicate mapping adds a duplicate
                    // entry.
                    for (OutputChannel outputChannel : outputChannelList)
                    {
                        if (outputChannel.getChannelId() == channelId && outputChannel.getInkLevelId() == i)
                        {
                            int inkValue = getInkValue(outputBits, processBits, i);
                            channelName = getShortName(channelId, channels, i, numInkLevels, colorInfo);
                            NameValuePair newNvp = new NameValuePair(channelName, inkValue);
                            // Inserting at the front makes the list run from the highest level
                            // down to level 0.
                            channelDataList.add(0, newNvp);
                        }
                    }
                }
                mlInfo.setChannelData(channel, channelDataList);
            }
            inkConfig.setMLInfo(mlInfo); 
            
            // Update color order.
            ArrayList<NameValuePair> colorOrderList = new ArrayList<NameValuePair>();
            for (OutputChannel outputChannel : outputChannelList)
            {
                String colorName = "";
                int level = 0;
                
                // Padding entries keep level 0, so their order value is "0".
                if (outputChannel.getChannelId() == -1)  // Padding with all bits off.
                {
                    colorName = "0x00";
                }
                else if (outputChannel.getChannelId() == -2) // Padding with all bits on.
                {
                    colorName = "0xFF";
                }
                else
                {
                    int channelId = outputChannel.getChannelId();
                    level = outputChannel.getInkLevelId();
                    colorName = getShortName(channelId, channels, level, numInkLevels, colorInfo);
                }
                NameValuePair colorNvp = new NameValuePair(colorName ,new Integer(level).toString());
                colorOrderList.add(colorNvp);
            }
            inkConfig.setColorOrder(colorOrderList);  
        
            // Update VarDot channel data if necessary, based on the number of process bits
            // and current VarDot channel data for a K channel.
            
            // If 1-bit or 8-bit printing, clear the channel data.
            if (outputBits > 1 && outputBits < 8)
            {
                // Only 2- and 4-bit output keeps VarDot data. The list is rebuilt with one entry
                // per MLInfo channel-data name, in MLInfo order, and existing channels whose names
                // are not there are dropped.
                Collection<VarDotChannel> varDotChannels = inkConfig.getVarDotChannels();          
              
                // Try to get the K channel data to copy for any new channels.
                VarDotChannel channelToDuplicate = null;
                for (VarDotChannel channel : varDotChannels)
                {
                    String channelName = channel.getName();
                    // The K lookup ignores case; the per-name match below does not.
                    if (channelName.compareToIgnoreCase("k") == 0)
                    {
                        channelToDuplicate = channel.clone();
                        break;
                    }        
                }
                  
                // If no K channel, then copy data from any channel with transitions.
                if (channelToDuplicate == null)
                {
                    for (VarDotChannel channel : varDotChannels)
                    {
                        // If there is data to copy, copy it.
                        if (channel.getTransitions() != null && channel.getTransitions().size() > 0)
                        {
                            channelToDuplicate = channel.clone();
                            break;
                        }
                    }
                }
                
                // If no valid VarDot channels exist, just create empty ones to duplicate.
                if (channelToDuplicate == null)
                {
                    // An empty-named channel is the last-resort template. Every copy of it is
                    // renamed below.
                    channelToDuplicate = new VarDotChannel("");
                }
                  
                // Get a list of all the VarDotChannels that should be in the ink configuration.
                ArrayList<VarDotChannel> newVarDotChannels = new ArrayList<VarDotChannel>();
                  
                for (Channel channel : mlInfo.getChannelsPresent())
                {
                    ArrayList<NameValuePair> values = mlInfo.getChannelData(channel);
                    for (NameValuePair pair : values)
                    {
                        String color = pair.getName();
                        
                        // Check if the channel already exists in the existing varDotChannels.
                        boolean found = false;
                        for (VarDotChannel varDotChannel : varDotChannels)
                        {
                            // Existing channels are reused as clones, so their transitions carry
                            // over. Names must equal the short names exactly, case included.
                            if (varDotChannel.getName().compareTo(color) == 0)
                            {
                                found = true;
                                newVarDotChannels.add(varDotChannel.clone());
                                break;
                            }
                        }
                          
                        // If no VarDotChannel already exists, copy one to use.
                        if (!found)
                        {
                            VarDotChannel newChannel = channelToDuplicate.clone();
                            newChannel.setName(color);
                            newVarDotChannels.add(newChannel);
                        }
                    }
                }
                
                // Replace the varDotChannels in the ink configuration.
                inkConfig.clearAllVarDotChannels();
                for (VarDotChannel dotChannel : newVarDotChannels)
                {
                    inkConfig.addVarDotChannel(dotChannel);
                }
            }
            else
            {
                inkConfig.clearAllVarDotChannels();
            }
            
            // Make sure the matching color setup is enabled.
            IPrinter printer = MediaManagerApp.getActivePrinter();
            
            // Iterate over a copy of the color setups.
            ArrayList<ColorInfo> colorSetups;
            colorSetups = new ArrayList<ColorInfo>(printer.getAllColorSetups());
            for (ColorInfo newColorInfo : colorSetups)
            {
                // Only the first equal, disabled setup is enabled, and the printer is saved at
                // once.
                if (newColorInfo.equals(colorInfo) && !newColorInfo.isEnabled())
                {
                    newColorInfo.enable(true);
                    printer.save();
                    break;
                }
            }
        }
    }
   
    /**
     * Computes the label value for labeling ink based on the ink levels
     * selected by the user.
     * 
     * @param mlinfoLabelBits The current label value.
     * @param bitsPerInk Number of bits per ink.
     * @param numInkLevels The number of ink levels.
     * @param inkLevelsSelected The list of selected ink levels.
     * @return An integer for the label value.
     */
    private int getLabelValue(int mlinfoLabelBits, int bitsPerInk, int numInkLevels, boolean[] inkLevelsSelected)
    {
        // This expects a non-negative label and a positive bitsPerInk. With zero bits, or a
        // negative value under the sign-keeping shift, the loop below never reaches 0.
        int labelValue = mlinfoLabelBits;
        
        // Keep only the highest nonzero group of bits.
        int nibble = labelValue;
        // The last nonzero value is the top group moved down to bit 0. Example with 4 bits per
        // ink: 0x30 gives 0x30, then 0x3, then 0, so labelValue ends as 0x3.
        while (nibble != 0)   // While nibble isn't all 0's.
        {
            labelValue = nibble;
            nibble = nibble >> bitsPerInk;
        }
        
        // Shift this bit over based on the highest ink level selected.
        for (int i=numInkLevels-1; i>=0; i--)
        {
            if (inkLevelsSelected[i])
            {
                labelValue = labelValue << i*bitsPerInk;
                return labelValue;
            }
        }
        // With no level selected, the label is returned as passed in, not reduced.
        return mlinfoLabelBits;
    }
   
    /**
     * For channelDataList nvps for MLInfo.
     * @param bitsPerInk Number of bits per color channel.
     * @param bitsPerLevel Number of process bits.
     * @param inkLevel Ink level to write.
     * @return Integer of process values for MLInfo for the specified level
     * depending on the bits per color and level.
     */
    private int getInkValue (int bitsPerInk, int bitsPerLevel, int inkLevel)
    {
        // Each result is a single bit at the top of that level's group: 1 << (bitsPerLevel -
        // bitsPerInk * (inkLevel + 1)). Example: 2 bits per ink, 8 process bits, level 1 gives 1
        // << 4 = 16. Level 0 always holds the highest group.
        if (bitsPerInk == 1)
        {
            if (bitsPerLevel == 1)
            {
                if (inkLevel == 0)
                {
                    return 1;
                }
            }
            else if (bitsPerLevel == 2)
            {
                if (inkLevel == 0)
                {
                    return 2;
                }
                if (inkLevel == 1)
                {
                    return 1;
                }
            }
            else if (bitsPerLevel == 4)
            {
                if (inkLevel == 0)
                {
                    return 8;
                }
                if (inkLevel == 1)
                {
                    return 4;
                }
                if (inkLevel == 2)
                {
                    return 2;
                }
                if (inkLevel == 3)
                {
                    return 1;
                }
            }
        }
        else if (bitsPerInk == 2)
        {
            if (bitsPerLevel == 2)
            {
                if (inkLevel == 0)
                {
                    return 1;
                }
            }
            else if (bitsPerLevel == 4)
            {
                if (inkLevel == 0)
                {
                    return 4;
                }
                if (inkLevel == 1)
                {
                    return 1;
                }
            }
            else if (bitsPerLevel == 8)
            {
                if (inkLevel == 0)
                {
                    return 64;
                }
                if (inkLevel == 1)
                {
                    return 16;
                }
                if (inkLevel == 2)
                {
                    return 4;
                }
                if (inkLevel == 3)
                {
                    return 1;
                }
            }
        }
        else if (bitsPerInk == 4)
        {
            if (bitsPerLevel == 4)
            {
                if (inkLevel == 0)
                {
                    return 1;
                }
            }
            else if (bitsPerLevel == 8)
            {
                if (inkLevel == 0)
                {
                    return 16;
                }
                if (inkLevel == 1)
                {
                    return 1;
                }
            }
        }
        else if (bitsPerInk == 8)
        {
            if (bitsPerLevel == 8)
            {
                if (inkLevel == 0)
                {
                    return 1;
                }
            }
        }
        
        // If it hasn't already returned a bit value, it is invalid.
        ErrorLog.getInstance().logError("Invalid MLInfo level");
        // Pairs not listed end here, for example 4 output bits with 4 level slots (16 process
        // bits). The 0 is used as the channel value as-is.
        return 0;
    }
    
    /**
     * Gets the short name for the ink level.
     * 
     * @param channelId The channel ID.
     * @param channels The MLInfo channels.
     * @param level The ink level.
     * @param numInkLevels The total number of levels.
     * @param colorInfo The color information.
     * @return A String for the short name of the ink level, e.g. "lc".
     */
    private String getShortName(int channelId, ArrayList<Channel> channels, int level, int numInkLevels, ColorInfo colorInfo)
    {
        String channelName = "";
        Channel channel = channels.get(channelId);
        
        // Get the default channelName.
        if (channel.getType().equals(MLInfo.ChannelType.CYAN))
        {
            channelName = "C";
        }
        else if (channel.getType().equals(MLInfo.ChannelType.MAGENTA))
        {
            channelName = "M";
        }
        else if (channel.getType().equals(MLInfo.ChannelType.YELLOW))
        {
            channelName = "Y";
        }
        else if (channel.getType().equals(MLInfo.ChannelType.BLACK))
        {
            channelName = "K"; 
        }
        else if (channel.getType().equals(MLInfo.ChannelType.RED))
        {
            channelName = "R";
        }
        else if (channel.getType().equals(MLInfo.ChannelType.GREEN))
        {
            channelName = "G";
        }
        else if (channel.getType().equals(MLInfo.ChannelType.BLUE))
        {
            channelName = "B";
        }
        else if (channel.getType().equals(MLInfo.ChannelType.ORANGE))
        {
            channelName = "O";
        }
        else  // For spot colors, e.g. "S1" for the first spot channel.
        {
            // With 4 process colors, channel id 4 gives "S1" and id 5 gives "S2".
            int spotChannel = channelId - colorInfo.getNumColors() + 1;
            channelName = "S"+spotChannel;
        }
        
        // If ink level isn't 0, make the name lowercase.
        if (level > 0)
        {
            channelName = channelName.toLowerCase();
        }
        
        // Add prefixes for the level number.
        if (numInkLevels > 1)
        {
            if (level == 1)
            {
                channelName = "l"+channelName;
            }
            else if (level == 2)
            {
                channelName = "ll"+channelName;
            }
            else if (level == 3)
            {
                channelName = "lll"+channelName;
            }
        }
        return channelName;
    }
    
    private void dispose()
    {      
        // dlg is null until displayUI has run.
        if (dlg != null)
        {
            dlg.cleanupListeners();
            dlg.dispose();
        }
        mouseGestures.stop();
        cleanup();       
    }
}
