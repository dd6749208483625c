/*
 * Provides the shared setup step of the flexible ink configuration wizard, where the user picks a
 * name, process color space, spot color count and maximum level count. setInkConfigs fills these
 * controls from the first given configuration and snapshots the starting values. Changing the
 * color space lowers or raises the spot spinner's maximum so that process plus spot colors never
 * exceed 12. nextClickHandled rejects empty or already used names, tells the wizard whether the
 * output step must be rebuilt or only renamed, and then takes a new snapshot.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.FlexInkSetupTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;

@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkConfigSetupStep extends BasicStep implements ActionListener
{
	private JTextField nameField;
	private GenericComboBox<ColorInfo> processCB;
	private JSpinner spotSpinner;
	private GenericComboBox<Integer> levelsCB;
	private StepProgressPanel levelsPanel;
	
	/**
	 * Snapshot of the values at load time or at the last accepted Next; origColorSpace and
	 * origLevels are combo box indexes, not values.
	 */
	private String origName;
	private int origColorSpace;
	private int origSpots;
	private int origLevels;
	/**
	 * The same wizard object as the step's wizard, cast in getInstance, so passing any other
	 * IWizard type throws ClassCastException there.
	 */
	private FlexInkConfigWizard flexWizard;
	
	/**
	 * One instance is shared across wizard runs; its UI is built only on first creation, and later
	 * calls just rebind it to the new wizard.
	 */
	@GuardedBy("FlexInkConfigSetupStep")
	private static FlexInkConfigSetupStep instance;
	
	public static synchronized FlexInkConfigSetupStep getInstance(IWizard wiz)
	{
		if(instance == null)
		{
			instance = new FlexInkConfigSetupStep(wiz);
			instance.initUI();
		}
		else
			instance.wizard = wiz;
		
		instance.flexWizard = (FlexInkConfigWizard)wiz;
		
		return instance;
	}

	private FlexInkConfigSetupStep(IWizard wiz)
	{
		super(wiz, null);
	}

	private void initUI()
	{
		topics.clear();
		topics.add(new FlexInkSetupTopic());
		
		focusableComponents.clear();
		
		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout(5,5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		nameField = new JTextField(20);
		
		processCB = new GenericComboBox<ColorInfo>();
		processCB.setOpaque(false);
		processCB.addActionListener(this);
		 
		// at most 12 channels in total, process and spot colors together
		spotSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 12, 1));
		
		levelsCB = new GenericComboBox<Integer>();
		
		// The two combo boxes share one preferred width with a floor of 150, and the name field
		// and spinner are set to exactly 150, so the columns line up.
		Dimension setSize = processCB.getPreferredSize();
		if(setSize.width < 150) setSize.width = 150;
		
		processCB.setPreferredSize(setSize);
		levelsCB.setPreferredSize(setSize);
		
		Dimension setSize2 = nameField.getPreferredSize();
		setSize2.width = 150;
		
		nameField.setPreferredSize(setSize2);
		
		setSize = spotSpinner.getPreferredSize();
		setSize.width = 150;
		
		spotSpinner.setPreferredSize(setSize);
		
		// The four rows are numbered 1 to 4 and added to the panel in that order.
		StepProgressPanel namePanel = new StepProgressPanel(1, getString("ink_config_name_colon"));
		namePanel.addTop(nameField);
		
		StepProgressPanel processPanel = new StepProgressPanel(2, getString("process_color_space_colon"));
		processPanel.addTop(processCB);

		StepProgressPanel spotPanel = new StepProgressPanel(3, getString("spot_colors_colon"));
		spotPanel.addTop(spotSpinner);
		
		levelsPanel = new StepProgressPanel(4, getString("max_levels_colon"));
		levelsPanel.addTop(levelsCB);
		
		stepUI.add(namePanel, BorderLayout.NORTH);
		stepUI.add(processPanel, BorderLayout.NORTH);
		stepUI.add(spotPanel, BorderLayout.NORTH);
		stepUI.add(levelsPanel, BorderLayout.NORTH);
		
		JPanel warningPanel = new JPanel();
		warningPanel.setLayout(new StackedBorderLayout(5,5));
		JLabel temp = new JLabel(); 
		// A non-editable, non-focusable, word-wrapping text area serves as a multi-line warning
		// label next to the red icon.
		JTextArea warningText = new JTextArea(getString("setup_warning")); 
		warningText.setFocusable(false);
		warningText.setAlignmentY(Component.TOP_ALIGNMENT);
		warningText.setAlignmentX(Component.LEFT_ALIGNMENT);
		warningText.setFont(temp.getFont().deriveFont(temp.getFont().getSize()));
		warningText.setOpaque(false);
		warningText.setEnabled(true);
		warningText.setEditable(false);
		warningText.setLineWrap(true);
		warningText.setWrapStyleWord(true);
		JLabel warningLabel = new JLabel(ImageUtil.createImageIcon(this.getClass(), "images/red_warning_small.png"));
		warningPanel.add(warningLabel, BorderLayout.WEST);
		warningPanel.add(warningText, BorderLayout.CENTER);
		
		stepUI.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		stepUI.add(warningPanel, BorderLayout.NORTH);		

		focusableComponents.add(nameField);
		focusableComponents.add(processCB);
		focusableComponents.add(spotSpinner);
		focusableComponents.add(levelsCB);
	}

	@Override
	public boolean saveChanges()
	{
		return true;
	}
	
	public void setInkConfigs(ArrayList<InkConfig> inkConfigs)
	{
		// All controls are cleared first, so an empty list leaves a blank form and its snapshot
		// fields untouched; only the first configuration is read.
		levelsCB.removeAllItems();
		processCB.removeAllItems();
		spotSpinner.setValue(new Integer(0));
		nameField.setText("");
		
		if(inkConfigs.size() > 0)
		{
			InkConfig inkConfig = inkConfigs.get(0);
			
			// When not editing, a localized suffix is added so the proposed name differs from the
			// source configuration's name in the duplicate-name check.
			if(flexWizard.isEditing()) origName = inkConfig.getName();
			else
			{
				//if not editing, automatically append "copy" to the config name
				origName = inkConfig.getName() + " " + getString("copy_parens");
			}
			nameField.setText(origName);
			
			
			int outputBits = inkConfig.getOutputBits();
			int processBits = inkConfig.getProcessBits();
			MLInfo mlinfo = inkConfig.getMLInfo();
			
			// At 8 or more output bits only one level is possible, so the row is hidden.
			if(outputBits >= 8)
			{
				levelsCB.addItem(new Integer(1));
				levelsCB.setSelectedIndex(0);
				levelsPanel.setVisible(false);
			}
			else
			{
				levelsPanel.setVisible(true);
				levelsCB.addItem(new Integer(1));
				levelsCB.addItem(new Integer(2));
				levelsCB.addItem(new Integer(3));
				levelsCB.addItem(new Integer(4));
				
				// When editing, the level index follows the ratio of process to output bits. Equal
				// bits give index 0 (1 level), double gives index 1 (2 levels) and four times
				// gives index 2 or 3. For example, processBits 8 and outputBits 2 select index 2
				// only if the largest channel data list has 3 entries.
				if(flexWizard.isEditing())
				{
					if((processBits == 1 && outputBits == 1) || (processBits == 2 && outputBits == 2) || (processBits == 4 && outputBits == 4))
						levelsCB.setSelectedIndex(0);
					else if((processBits == 2 && outputBits == 1) || (processBits == 4 && outputBits == 2) || (processBits == 8 && outputBits == 4))
						levelsCB.setSelectedIndex(1);
					else if((processBits == 4 && outputBits == 1) || (processBits == 8 && outputBits == 2))
					{
						int maxChannelLevels = 0;
						
						for(Channel channel : mlinfo.getChannelsPresent())
							maxChannelLevels = Math.max(maxChannelLevels, mlinfo.getChannelData(channel).size());
						
						if(maxChannelLevels == 3)
							levelsCB.setSelectedIndex(2);
						else
							levelsCB.setSelectedIndex(3);
					}
				}
				else levelsCB.setSelectedIndex(0);	//default to 1-level
			}
			
			// Stored as an index, and compared against the selected index in nextClickHandled.
			origLevels = levelsCB.getSelectedIndex();
			
			IPrinter printer = MediaManagerApp.getActivePrinter();
			
			int hifiMode = inkConfig.getHiFiMode();
			int photometric = inkConfig.getPhotometric();
			// The process color count is the total minus the spots; e.g. 6 colors with 2 spots
			// gives 4, which is matched against each printer setup.
			int numProcessColors = inkConfig.getNumColors() - inkConfig.getNumSpotColors();
			
			ArrayList<ColorInfo> printerCS = new ArrayList<ColorInfo>(printer.getAllColorSetups());
			
			boolean gotDuplicateColorSpace = false;
			ColorInfo cmykCS = null;
			
			// Every printer setup is listed, and the last one matching hi-fi mode, photometric and
			// color count stays selected. Without a match, the setup named CMYK is used, or else
			// the first entry.
			for(ColorInfo csInfo : printerCS)
			{
				processCB.addItem(csInfo);
				
				if(csInfo.getName().equals("CMYK"))
					cmykCS = csInfo;
				
				if(csInfo.getHiFiMode() == hifiMode &&
				   csInfo.getPhotometric() == photometric &&
				   csInfo.getNumColors() == numProcessColors)
				{
					processCB.setSelectedItem(csInfo);
					gotDuplicateColorSpace = true;
				}
			}
			
			if(!gotDuplicateColorSpace)	//didn't find the correct cs in the printer
			{
				if(cmykCS != null)
					processCB.setSelectedItem(cmykCS);
				else
					processCB.setSelectedIndex(0);
			}
			
			origColorSpace = processCB.getSelectedIndex();
			
			// The spinner is reset to 0 before the new maximum is applied, so no stale value is
			// clamped. The original spot count is restored only if it fits: with 6 process colors
			// the maximum is 6, so a configuration with 8 spots shows 0.
			spotSpinner.setValue(0);
			setSpotSpinnerValues();
			
			SpinnerNumberModel model = (SpinnerNumberModel)spotSpinner.getModel();
			int maxSpinnerVal = (Integer)model.getMaximum();
			
			if(inkConfig.getNumSpotColors() <= maxSpinnerVal)	//only set to the original value if it's now allowed to have that many
				spotSpinner.setValue(inkConfig.getNumSpotColors());
			
			origSpots = (Integer)spotSpinner.getValue();
		}
	}
	
	/**
	 * Sets the spinner maximum to 12 minus the selected setup's color count, e.g. 4 for CMYK gives
	 * 8, and lowers the current value if it is above that. Nothing happens when no setup is
	 * selected.
	 */
	private void setSpotSpinnerValues()
	{
		ColorInfo csInfo = processCB.getSelectedItem();
		
		if(csInfo == null) return;
		
		SpinnerNumberModel spotSpinnerModel = (SpinnerNumberModel)spotSpinner.getModel();
		int currSpotValue = (Integer)spotSpinnerModel.getValue();
		int newMaxSpinnerVal = 12 - csInfo.getNumColors();
		
		spotSpinnerModel.setMaximum(newMaxSpinnerVal);
		
		if(currSpotValue > newMaxSpinnerVal)
			spotSpinnerModel.setValue(newMaxSpinnerVal);
	}
	
	public String getInkConfigName()
	{
		return nameField.getText();
	}
	
	public ColorInfo getColorInfo()
	{
		return processCB.getSelectedItem();
	}
	
	public int getNumSpots()
	{
		return (Integer)spotSpinner.getValue();
	}
	
	/**
	 * Returns 0 when no level is selected.
	 */
	public int getNumInkLevels()
	{
		Integer level = levelsCB.getSelectedItem();
		if(level != null)
			return level.intValue();
		return 0;
	}

	@Override public String getHeadline()	{	return getString("setup_step_headline");	}
	@Override public String getName()	{	return getString("setup_step_name");	}

	@Override public void prepareForDisplay()	{}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Always reports completed, whatever the field contents.
	 */
	@Override public StepState getState() {	return StepState.COMPLETED;	}
	
	@Override
	public boolean nextClickHandled()
	{
		String newName = nameField.getText().trim();
		
		if(newName.isEmpty() || newName.length() == 0)
		{
			// Returning true right after an error dialog skips the superclass call, so neither the
			// snapshot nor the wizard's output step changes.
			new MessageDialog(getString("name_empty_error"), getString("name_error"), 1).showDialog(getUI(), true);
			return true;
		}
		
		// The duplicate check is skipped only when editing with the name unchanged apart from
		// case. Otherwise the name is compared, ignoring case, against every configuration on the
		// active printer.
		if(!flexWizard.isEditing() || origName.compareToIgnoreCase(newName) != 0)	//only compare if we are not editing, or if the name was changed
		{
			//check to see if new name is the same as any existing config names, if so, show error and return
			IPrinter printer = MediaManagerApp.getActivePrinter();
			
			for(InkConfig ic : printer.getAllInkConfigurations())
			{
				if(ic.getName().compareToIgnoreCase(newName) == 0)
				{
					new MessageDialog(getString("name_already_used"), getString("name_error"), 1).showDialog(getUI(), true);
					return true;
				}
			}
		}
		
		// A change to color space, spot count or levels calls updateOutputStep(false), while a
		// name-only change calls updateOutputStep(true).
		if((origColorSpace != processCB.getSelectedIndex())	||
		   (origSpots != (Integer)spotSpinner.getValue())	||
		   (origLevels != levelsCB.getSelectedIndex()))
		{
			flexWizard.updateOutputStep(false);
		}
		else if(newName.compareToIgnoreCase(origName) != 0)
			flexWizard.updateOutputStep(true);
		
		// Refreshing the snapshot means a second Next with nothing changed calls no update.
		origName = newName;
		origColorSpace = processCB.getSelectedIndex();
		origSpots = (Integer)spotSpinner.getValue();
		origLevels = levelsCB.getSelectedIndex();
		
		return super.nextClickHandled();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// processCB is the only component this listener is registered on; a new color space
		// rescales the spot spinner.
		if(e.getSource().equals(processCB))
		{
			setSpotSpinnerValues();
		}
	}
}
