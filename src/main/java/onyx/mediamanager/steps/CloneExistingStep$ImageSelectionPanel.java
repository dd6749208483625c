/*
 * Builds the test-image controls of the clone step: a file combo with a button that opens a file
 * chooser, the color-management panel, a size slider linked to a percent spinner, and a rotate
 * checkbox. The file, size and rotation choices are written into the step's shared InputFile.
 * After any change that affects rendering, the panel clears the step's cached sourcePreviewImage
 * and calls updateTestImage so the preview is rebuilt. The combo is filled from the
 * semicolon-separated history in the inputfile_filechoices property plus the supported files in
 * ../samples, and files picked in the chooser are appended to that history. enableComponents lets
 * the preview panel lock these controls while processing and printing run.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ColorManagementPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.mediamanager.clone.InputFile;
import onyx.framework.localization.ResourceProvider;

class CloneExistingStep$ImageSelectionPanel extends JPanel implements ActionListener, ChangeListener
{
	private JComboBox fileCombo;
	private JButton otherButton;
	/**
	 * Path of the last file picked in the chooser; it stays null until then, and null makes the
	 * chooser start in ../samples.
	 */
	private String lastPath;
	ColorManagementPanel colorManagementPanel;
	private JSlider sizeSlider;
	private PercentEdit sizeSpinner;
	private JCheckBox rotateCheckBox;
	private JLabel colorManLabel;
	final CloneExistingStep step;

	public CloneExistingStep$ImageSelectionPanel(CloneExistingStep step)
	{
		super();
		this.step = step;
		this.lastPath = null;
		JPanel topPanel;
		JPanel colorManPanel;
		JPanel sizePanel;
		JPanel rotationPanel;
		this.fileCombo = new JComboBox();
		final Dimension spinnerSize;
		CloneExistingStep$ImageSelectionPanel$FileChoice newChoice;

		// History entries are separated by ';', for example "a.tif;b.png" yields two tokens; an
		// empty property yields none, and entries no longer on disk are skipped.
		String itemList = OnyxApp.getProperty("inputfile_filechoices","");
		StringTokenizer st = new StringTokenizer(itemList, ";");
		while(st.hasMoreTokens())
		{
			File test = new File(st.nextToken());
			if(test.exists())
				this.fileCombo.addItem(new CloneExistingStep$ImageSelectionPanel$FileChoice(this, test));
		}

		// The relative path resolves against the working directory; listFiles returns null on an
		// I/O error, hence the check below.
		File imageDir = new File("../samples");
		if(imageDir.exists() == true)
		{
			File[] fileList = imageDir.listFiles();
			if(fileList != null)
			{
				for(int x = 0; x < fileList.length; x++)
				{
					if(FileType.isSupported(fileList[x].getAbsolutePath())==true)
					{
						this.fileCombo.addItem(new CloneExistingStep$ImageSelectionPanel$FileChoice(this, fileList[x]));
					}
				}
			}
		}
		// Registered only after the list is filled, so the automatic selection of the first item
		// added cannot reach actionPerformed before step.testFile exists.
		this.fileCombo.addActionListener(this);
		// A fresh InputFile replaces any earlier one; it starts on the first combo entry, or on no
		// file when the combo is empty.
		step.testFile = new InputFile();
		if(fileCombo.getItemAt(0)==null)
			step.testFile.setFile(null);
		else
			step.testFile.setFile(((CloneExistingStep$ImageSelectionPanel$FileChoice)fileCombo.getItemAt(0)).file);
		this.otherButton = new JButton(step.getString("image_selection_manage"));
		this.otherButton.setOpaque(false);
		this.otherButton.addActionListener(this);
		topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.add(this.fileCombo);
		topPanel.add(Box.createHorizontalStrut(5));
		topPanel.add(this.otherButton);

		ColorManagementPanel.IColorManagementListener colorListener =
			new ColorManagementPanel.IColorManagementListener()
		{
			@Override
			public void selectedProfileChanged(CCXData ccx)
			{
				// Should cause preview image to refresh
				step.imageSelectionPanel.step.sourcePreviewImage = null;
				step.updateTestImage();
			}

			@Override
			public void useColorTableChanged()
			{
			}
		};
		this.colorManagementPanel = new ColorManagementPanel(colorListener);
		this.colorManLabel = new JLabel(step.getString("image_selection_input_profiles"));
		colorManPanel = new JPanel();
		colorManPanel.setOpaque(false);
		colorManPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		colorManPanel.setLayout(new StackedBorderLayout(5,5));
		colorManPanel.add(this.colorManLabel, "WestTop");
		colorManPanel.add(this.colorManagementPanel);

		// Percent scale from 10 to 200, starting at 100, which stands for the original size.
		this.sizeSlider = new JSlider(JSlider.HORIZONTAL, 10, 200, 100);
		this.sizeSlider.setFocusable(false);
		//Create the label table
		Hashtable labelTable = new Hashtable();
		labelTable.put(new Integer( 10 ), new JLabel(step.getString("image_selection_small")));
		labelTable.put(new Integer( 100 ), new JLabel(step.getString("image_selection_original")));
		labelTable.put(new Integer( 200 ), new JLabel(step.getString("image_selection_large")));
		this.sizeSlider.setLabelTable(labelTable);
		this.sizeSlider.setPaintLabels(true);
		this.sizeSlider.addChangeListener(this);

		this.sizeSpinner = new PercentEdit();
		this.sizeSpinner.setColumns(10);
		// The spinner holds the same range as a fraction, 0.1 to 2.0, so slider 150 corresponds to
		// spinner 1.5.
		this.sizeSpinner.setMinimum(.1); // 10% min
		this.sizeSpinner.setMaximum(2); // 200% max
		this.sizeSpinner.setValue(1.0);
		this.sizeSpinner.setPrecision(0);
		this.sizeSpinner.addChangeListener(this);

		// Fixed at no less than 75 pixels wide and 2 pixels taller than preferred; equal minimum
		// and maximum sizes stop BoxLayout from stretching the spinner.
		spinnerSize = this.sizeSpinner.getPreferredSize();
		spinnerSize.width = Math.max(spinnerSize.width, 75);
		spinnerSize.height += 2;
		this.sizeSpinner.setSize(spinnerSize);
		this.sizeSpinner.setMinimumSize(spinnerSize);
		this.sizeSpinner.setMaximumSize(spinnerSize);

		sizePanel = new JPanel();
		sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.X_AXIS));
		sizePanel.add(this.sizeSlider);
		sizePanel.add(Box.createHorizontalStrut(5));
		sizePanel.add(this.sizeSpinner);

		this.rotateCheckBox = new JCheckBox(step.getString("image_selection_rotate"));
		this.rotateCheckBox.addActionListener(this);
		rotationPanel = new JPanel();
		rotationPanel.setLayout(new BoxLayout(rotationPanel, BoxLayout.X_AXIS));
		rotationPanel.add(this.rotateCheckBox);
		rotationPanel.add(Box.createHorizontalGlue());

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(topPanel);
		this.add(Box.createVerticalStrut(5));
		this.add(colorManPanel);
		this.add(Box.createVerticalStrut(5));
		this.add(sizePanel);
		this.add(Box.createVerticalStrut(5));
		this.add(rotationPanel);

		if(step.testFile != null)
		{
			newChoice = (CloneExistingStep$ImageSelectionPanel$FileChoice)this.fileCombo.getSelectedItem();
			if(newChoice != null)
			{
				// The initial size is the slider's 100 / 100.0 = 1.0 and rotation is off, while
				// the existing profile and color-table settings are kept.
				step.testFile.setAllSettings(newChoice.file,
					step.testFile.getProfileData(), step.testFile.getUseColorTable(),
					this.sizeSlider.getValue()/100.0, this.rotateCheckBox.isSelected());
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// The slider and spinner mirror each other; the partner's listener is removed while its
		// value is set, so the update does not bounce back into this method.
		if(e.getSource()==this.sizeSlider)
		{
			this.sizeSpinner.removeChangeListener(this);
			double sliderValue = this.sizeSlider.getValue()/100.0;
			this.sizeSpinner.setValue(sliderValue);
			// The size is stored and the preview re-rendered only once the drag ends, not at every
			// intermediate slider value.
			if (this.sizeSlider.getValueIsAdjusting() == false)
			{
				step.testFile.setSizePercentage(sliderValue);
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
			this.sizeSpinner.addChangeListener(this);
		}
		else if(e.getSource()==this.sizeSpinner)
		{
			this.sizeSlider.removeChangeListener(this);
			double spinnerValue = this.sizeSpinner.getPercentValue();
			// The fraction is truncated to a whole percent, for example 0.125 → 12.5 → 12.
			this.sizeSlider.setValue((int)(spinnerValue*100.0));
			// Like the slider, the size is committed only after the spinner stops changing.
			if (this.sizeSpinner.isChanging() == false)
			{
				step.testFile.setSizePercentage(spinnerValue);
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
			this.sizeSlider.addChangeListener(this);
		}
	}

	private String getDialogString(String key)
	{
		// These labels are looked up in the resources for ImageFileChooser rather than in this
		// step's resources.
		return ResourceProvider.Factory.getInstance().getString(ImageFileChooser.class, key);
	}

	//ActionListener stuff:
	@Override
	public void actionPerformed(ActionEvent e)
	{
		CloneExistingStep$ImageSelectionPanel$FileChoice chosenItem;
		if(e.getSource()==this.fileCombo)
		{
			chosenItem = (CloneExistingStep$ImageSelectionPanel$FileChoice)this.fileCombo.getSelectedItem();
			if(chosenItem != null)
			{
				// Both listeners are detached while size and rotation are reset, so the reset does
				// not trigger its own preview rebuilds; a single rebuild follows below.
				this.sizeSpinner.removeChangeListener(this);
				this.sizeSlider.removeChangeListener(this);
				this.sizeSpinner.setValue(1.0);
				this.sizeSlider.setValue(100);
				this.rotateCheckBox.setSelected(false);
				// Choosing another file resets the size to 100% and rotation to off, but keeps the
				// profile and color-table choices.
				step.testFile.setAllSettings(chosenItem.file, step.testFile.getProfileData(), step.testFile.getUseColorTable(), 1, false);
				this.sizeSlider.addChangeListener(this);
				this.sizeSpinner.addChangeListener(this);
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
		}
		else if(e.getSource()==this.otherButton)
		{
			// UIManager defaults are application-wide, so these localized labels also apply to any
			// file chooser created later.
			UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
			UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
			UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
			UIManager.put("FileChooser.openButtonText", getDialogString("open"));
			UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
			UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

			// Start in the last used path, or in the samples directory.
			final ImageFileChooser imageChooser = new ImageFileChooser(this.lastPath==null ? "../samples" : this.lastPath);
			int retval = imageChooser.showOpenDialog(this);
			if (retval == JFileChooser.APPROVE_OPTION)
			{
				File f = imageChooser.getSelectedFile();
				// Remembered so that the next dialog is opened from this location.
				this.lastPath = f.getPath();
				step.testFile.setFile(f);
				CloneExistingStep$ImageSelectionPanel$FileChoice newChoice =
						new CloneExistingStep$ImageSelectionPanel$FileChoice(this, step.testFile.getFile());
				// Do the property gymnastics to make sure file is not already in history
				String itemList = OnyxApp.getProperty("inputfile_filechoices","");
				// The check is a plain substring test on the stored property string; new paths are
				// appended with a leading ';', so an empty history becomes ";/x/a.tif", whose
				// empty first token StringTokenizer skips.
				if (!itemList.contains(f.getAbsolutePath()))
				{
					OnyxApp.setProperty("inputfile_filechoices",
							itemList.concat(";" + f.getAbsolutePath()));
					this.fileCombo.addItem(newChoice);
				}
				// select it in the ComboBox
				this.fileCombo.getModel().setSelectedItem(newChoice);
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
		}
		else if(e.getSource()==this.rotateCheckBox)
		{
			step.testFile.setRotate90(this.rotateCheckBox.isSelected());
			step.sourcePreviewImage = null;
			step.updateTestImage();
		}
	}

	/**
	 * Used by the preview panel to lock every control of this panel while a print run is in
	 * progress.
	 */
	public void enableComponents(boolean enable)
	{
		this.fileCombo.setEnabled(enable);
		this.otherButton.setEnabled(enable);
		this.sizeSlider.setEnabled(enable);
		this.sizeSpinner.setEnabled(enable);
		this.rotateCheckBox.setEnabled(enable);
		this.colorManLabel.setEnabled(enable);
		this.colorManagementPanel.setEnabled(enable);
	}
}
