/*
 * Singleton wizard step that stacks six sub-steps (ink configuration, process colors, media
 * options, spot colors, page sizes and label color) in one panel and owns the widgets and media
 * state they share. It listens for media, mode and printer changes: a media change pushes the
 * media to every sub-step, and a printer change rebuilds the whole UI. saveChanges checks the
 * selections, writes them and the spot list to the media, validates the color setup and the native
 * media set, and rolls back to the saved ink configuration and color info when that fails. Helpers
 * here resolve ink configurations by name, create a color info on demand, and build, load and edit
 * spot definitions.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.SPPrinter;
import onyx.core.source.colormanagement.NativeColorUtils;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.utils.ErrorLog;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.SpotChannelConfigDialog;
import onyx.mediamanager.helptopics.InkConfigTopic;
import onyx.mediamanager.helptopics.LabelColorTopic;
import onyx.mediamanager.helptopics.MediaOptionsTopic;
import onyx.mediamanager.helptopics.PageSizesTopic;
import onyx.mediamanager.helptopics.ProcessColorsTopic;
import onyx.mediamanager.helptopics.SpotColorSetupTopic;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo.Channel;

/**
 * Class for the media settings step
 */
public class BasicSettingsStep extends BasicStep implements
		IMediaUpdateListener, IModeUpdateListener, IPrinterUpdateListener {


	/** The ink configurations combo box */
	protected JComboBox inkCfgsCombo;

	/** the configure ink configs button */
	JButton configureInkCfgsButton;

	/** The table of checked pages */
	protected CheckBoxTable pagesTable;

	/** The combo box with color setups for the active printer */
	protected JComboBox colorsCombo;

	/** Combo listing all the color separations for the label color */
	protected JComboBox labelColorCombo;

	/** the configure process colors button */
	JButton configureColorsButton;

	/** The color info warning panal */
	protected MessagePanel colorsWarning;
	/**inkconfig warning panal */
	protected MessagePanel inkCfgWarning;
	protected MessagePanel spotCountInfo;
	/** The active media */
	protected IMedia media;
	/** The active mode */
	protected IMode mode;
	
	JScrollPane scroll;

	JList spotList;
	JButton spotsButton;
	JButton passInfoButton;
	/**
	 * Shared spot list model. The dialog's list, the renderer and the sub-steps all read and write
	 * it, and its order is copied into the media's color info.
	 */
	DefaultListModel listModel = new DefaultListModel();
	/**
	 * Supplies random colors for spots created without Lab values.
	 */
	private static Random rand = new Random();
	/** Number of spot colors inserted  **/
	int insertedSpots;
	/** The ink configuration saved */
	InkConfig savedInkConfig;
	/** colorinfo saved */
	ColorInfo savedColorInfo;
	/** page sizes checked */
	boolean[] savedPageRows;
	/**
	 * Tracks if the active printer has both ink configs that do and
	 * don't support new ink restrictions. 
	 * To decide to show the new-ink-restrictions-not-supported warning.
	 */
	boolean hasMixedCompatibleInkCfgs = false;					

	/** The default scrollable view size */
	static final Dimension SCROLL_SIZE = new Dimension(400, 100);

	/** Flag determining if we should not validate SPPrinter.validateMediaSet() */
	boolean skipValidation = false;

	/**
	 * Assigned in initUI in this order: ink, process colors, media options, page sizes, spot
	 * colors, label color. A sub-step's constructor sees only the sub-steps built before it, or
	 * the previous build's sub-steps after a printer change.
	 */
	BasicSettingsStep$InkConfigStep inkConfigStep;
	BasicSettingsStep$ProcessColorsStep processColorsStep;
	BasicSettingsStep$PageSizesStep pageSizesStep;
	BasicSettingsStep$PrinterMediaOptionsStep printerMediaOptionsStep;
	BasicSettingsStep$SpotColorsStep spotColorsStep;
	BasicSettingsStep$PrintLabelColorStep printLabelColorStep;

	/**
	 * Read and written only inside the synchronized getInstance, which holds the class lock.
	 */
	@GuardedBy("BasicSettingsStep.class") private static BasicSettingsStep instance;

	/**
	 * Resolved once, when the class is loaded.
	 */
	private static final String invalidColorSetup = getString("colors_invalid");
	private static final String separationOnlySetup = getString("colors_seps_only");
	private static final String inkCfgNoNewInkRes = getString("no_new_ink_restrictions_inkcfg");

	/**
	 * Gets the singleton instance.
	 */
	public static synchronized BasicSettingsStep getInstance(IWizard pWizard) {
		// The first call builds the instance and its UI; later calls reuse it and only switch its
		// wizard. After that, only processPrinterChange rebuilds the UI.
		if (instance == null) {
			instance = new BasicSettingsStep(pWizard);
			instance.initUI();
		} else {
			instance.wizard = pWizard;
		}
		return instance;
	}

	ArrayList<SpotDefinition> persistentSpotDefs = new ArrayList<SpotDefinition>();
	/**
	 * Constructor to create a basic media settings Step with the given jwizard
	 * as parent
	 * 
	 * @param wizard
	 */
	private BasicSettingsStep(IWizard wizard) {
		// No parent step; the instance registers with all three update managers for its whole
		// lifetime.
		super(wizard, null);
		MediaUpdateManager.addListener(this);
		ModeUpdateManager.addListener(this);
		PrinterUpdateManager.addListener(this);
	}

	/**
	 * Clears and rebuilds every sub-step, the focus list, the help topics and the panel. Display
	 * order follows the steps list, which matches the topic order, while page sizes is constructed
	 * before spot colors.
	 */
	private void initUI() {
		topics.clear();
		focusableComponents.clear();
		steps.clear();
		skipValidation = false;
		// Must be built before the process colors step, because its loadColors reads inkCfgsCombo
		// when the media has no color info.
		inkConfigStep = new BasicSettingsStep$InkConfigStep(this);
		processColorsStep = new BasicSettingsStep$ProcessColorsStep(this);
		printerMediaOptionsStep = new BasicSettingsStep$PrinterMediaOptionsStep(this);
		pageSizesStep = new BasicSettingsStep$PageSizesStep(this);
		spotColorsStep = new BasicSettingsStep$SpotColorsStep(this);
		printLabelColorStep = new BasicSettingsStep$PrintLabelColorStep(this);
		steps.add(inkConfigStep);
		steps.add(processColorsStep);
		steps.add(printerMediaOptionsStep);
		steps.add(spotColorsStep);
		steps.add(pageSizesStep);
		steps.add(printLabelColorStep);

		// These widgets are created by the sub-step constructors, so the list can only be filled
		// after them.
		focusableComponents.add(inkCfgsCombo);
		focusableComponents.add(configureInkCfgsButton);
		focusableComponents.add(colorsCombo);
		focusableComponents.add(configureColorsButton);
		focusableComponents.add(passInfoButton);
		focusableComponents.add(spotsButton);
		focusableComponents.add(pagesTable);
		focusableComponents.add(labelColorCombo);

		topics.add(new InkConfigTopic());
		topics.add(new ProcessColorsTopic());
		topics.add(new MediaOptionsTopic());
		topics.add(new SpotColorSetupTopic());
		topics.add(new PageSizesTopic());
		topics.add(new LabelColorTopic());

		stepUI = new TransPanel(new StackedBorderLayout(5,5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20,15,0,15));
		// Each sub-step's panel is stacked at NORTH in list order, giving the top-to-bottom
		// layout.
		for (IStep step : steps) {
			stepUI.add(step.getUI(), BorderLayout.NORTH);
		}
	}

	/**
	 * This method is used to set the description or title of this media step.
	 * 
	 * @return A string for the caption of media settings
	 */
	public String getHeadline() {
		return StepDefinition.MEDIA_SETTINGS_STEP.getDescription();
	}

	/**
	 * This method is used to set the name of this media step.
	 * 
	 * @return A string for the name of media settings
	 */
	public String getName() {
		return StepDefinition.MEDIA_SETTINGS_STEP.getName();
	}

	@Override
	public String getID() {
		return StepDefinition.MEDIA_SETTINGS_STEP.getID();
	}

	/**
	 * This method is used to get the appropriate status panel entry
	 * for the basic media settings status panel.
	 * 
	 * @return The status panel entry of basic media settings
	 */
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(media);
	}

	@Override
	public StepState getState() {
		// Complete only after the wizard has visited this step and both combos have a selection.
		if (super.isVisited() && inkCfgsCombo.getSelectedItem() != null && colorsCombo.getSelectedItem() != null)
			return StepState.COMPLETED;

		return StepState.INCOMPLETE;
	}

	/**
	 * media is assigned before any sub-step runs, because the page sizes model reads
	 * settings.media. The ink step goes first, because the process colors and label color choices
	 * depend on the selected ink configuration.
	 */
	private void setMedia(IMedia pMedia) {
		this.media = pMedia;
		inkConfigStep.setMedia(media);
		processColorsStep.setMedia(media);
		pageSizesStep.setMedia(media);
		spotColorsStep.setMedia(media);
		printLabelColorStep.setMedia(media);
	}

	/**
	 * Returns false without saving when there is no media, either combo is empty, color validation
	 * fails or the media has no group. A missing ink configuration or color info on the media is
	 * filled from the combos. After media.save the native media set check runs unless
	 * skipValidation is set. If it fails and reopening the media options also fails, an error is
	 * shown, the backed-up values are restored and saved, and false is returned.
	 */
	@Override
	public boolean saveChanges() {
		if (media == null)
			return false;

		if(inkCfgsCombo.getSelectedItem() == null){
			MessageDialog errorDialog = new MessageDialog(StepUtils.getString("no_ink_config"), "",
					0, true, false);
			errorDialog.showDialog(true);
			return false;
		}
		if (media.getInkConfig() == null) {
			media.setInkConfig(getInkConfig((String) inkCfgsCombo.getSelectedItem()));
		}
		
		if (colorsCombo.getSelectedItem() == null) {
			MessageDialog errorDialog = new MessageDialog(StepUtils.getString("no_color_setup"), "",
					0, true, false);
			errorDialog.showDialog(true);
			return false;
		}
		if (media.getColorInfo() == null) {
			media.setColorInfo((ColorInfo) colorsCombo.getSelectedItem());
		}
		// The label color is stored as an index, and only when it falls inside the ink
		// configuration's color order; for example, index 4 with a 4-entry order is skipped.
		if (labelColorCombo.getSelectedIndex() >= 0 && labelColorCombo.getSelectedIndex() < media.getInkConfig().getColorOrder().size()) {
			media.setLabelColor(labelColorCombo.getSelectedIndex());
		}
		// spotList stays null until the spot dialog is first opened; once it exists, its order
		// replaces the color info's spots.
		if (spotList != null) {
			//Adding just in case saveChanges() is called without updating the list of spots
			ArrayList<SpotDefinition>  list = new ArrayList<SpotDefinition>();
			for (int i = 0; i < spotList.getModel().getSize(); i++) {
				list.add((SpotDefinition) spotList.getModel().getElementAt(i));
			}
			media.getColorInfo().setSpotDefinitions(list);
		}
		
		if (!validateColorSetup()) {
			return false;
		}
		
		if (media.getMediaGroup() == null)
			return false;
		
		media.save();
		
		// The short-circuit order matters: openMediaSettings runs only when the native check
		// fails, and the error path runs only when both fail.
		if ( (!skipValidation) &&
		     (!SPPrinter.validateMediaSet(MediaManagerApp.getActivePrinter().getName(), media.getNameWithMediaGroup())) && //Check if the full media set is valid
		     (!openMediaSettings(MediaManagerApp.getActivePrinter(), media)) ) { //If not valid, reload the media within the SPDialog UI. If then still not valid, show this message
			// if not, prompt the user to select another media set, and reset the media
			MessageDialog errDialog = new MessageDialog(stepUI, StepUtils.getString("invalid_media_set"), "",
					0, true, false);
			errDialog.setVisible(true);
			if (savedInkConfig != null)
				media.setInkConfig(savedInkConfig);
			if (savedColorInfo != null)
				media.setColorInfo(savedColorInfo);
			media.save();
			return false;
		}
		backup();
		// Passes this as the source, so processMediaChange ignores the broadcast coming back.
		MediaUpdateManager.setMedia(this, media);
		return true;
	}
	
	final boolean validateColorSetup() {
		return validateColorSetup((ColorInfo) colorsCombo.getSelectedItem());
	}
	/**
	 * Updates both warning panels and returns whether ci fits the media's ink configuration.
	 * COLOR_COMPATIBLE and COLOR_SEPS_ONLY return true only when the media already has a color
	 * info. COLOR_INCOMPATIBLE, a null ci or a missing ink configuration returns false.
	 */
	final boolean validateColorSetup(ColorInfo ci) {
		if (media == null)
			return false;
		InkConfig inkCfg = media.getInkConfig();
		boolean ciValid = true;
		if (media.getColorInfo() == null) {
			ciValid = false;
		}

		// The ink warning is updated only when the printer mixes configurations with and without
		// new ink restriction support, and it is never shown for contone configurations.
		if (hasMixedCompatibleInkCfgs) {
			if ((!InkRestrictionUtils.supportsNewInkRestrictions(inkCfg)) && !inkCfg.isContone()) {
				inkCfgWarning.setText(inkCfgNoNewInkRes);
				inkCfgWarning.setVisible(true);
			} else {
				inkCfgWarning.setVisible( false );
			}
		}
		
		if (ci != null && inkCfg != null) {
			switch (ci.checkCompatibility(inkCfg)) {
				case COLOR_COMPATIBLE :
					colorsWarning.setVisible(false);
					return ciValid;
					
				case COLOR_SEPS_ONLY :
					colorsWarning.setText(separationOnlySetup);
					colorsWarning.setVisible(true);
					return ciValid;
	
				case COLOR_INCOMPATIBLE :
					// problem
					colorsWarning.setText(invalidColorSetup);
					colorsWarning.setVisible(true);
					return false;
			}
		}
		return false;
	}

	@Override
	public void prepareForDisplay() {
		// Both combos are reloaded each time the step is shown, so changes to the printer's
		// enabled lists appear.
		inkConfigStep.loadInkCfgs();
		processColorsStep.loadColors();
	}

	public void processMediaChange(Object source, IMedia m) {
		// Changes this step broadcast itself from saveChanges are ignored. Any other change
		// reloads every sub-step and takes the new media's values as the rollback backup.
		if (source == this)
			return;
		setMedia(m);
		backup();
	}

	public void processModeChange(Object pSource, IMode pMode) {
		if (mode != pMode) {
			mode = pMode;
		}
		// The ink configuration can change only while the media has no modes.
		if (media != null) {
			boolean permitted = (media.getAllModes().isEmpty()) ? true : false;
			inkCfgsCombo.setEnabled(permitted);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.updates.IPrinterUpdateListener#processPrinterChange(java.lang.Object,
	 *      onyx.printer.IPrinter)
	 */
	public void processPrinterChange(Object pSource, IPrinter pPrinter) {
		// clear the savedInkConfig and the savedColorInfo values
		savedColorInfo = null;
		savedInkConfig = null;
		// Rebuilding creates new sub-steps and widgets, while media, mode and the other fields are
		// kept.
		initUI(); //re-initialize the ui
	}

	/**
	 * Takes the snapshot that saveChanges rolls back to, and also records the page check marks.
	 * pageSizesStep must already exist, so this only works after initUI.
	 */
	private void backup() {
		if (media != null) {
			savedInkConfig = media.getInkConfig();
			savedColorInfo = media.getColorInfo();
		} else {
			savedInkConfig = null;
			savedColorInfo = null;
		}
		savedPageRows = pageSizesStep.pageSizeChecked();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.IStep#needsSaving()
	 */
	@Override
	public boolean needsSaving() {
		return true;
	}

	static String getString(String lookup) {
		return StepUtils.getString(lookup);
	}

	/**
	 * When the name matches, the media's own InkConfig object is preferred over the printer's
	 * copy. Otherwise it returns the first printer configuration with that name, or null; a null
	 * name always yields null.
	 */
	final InkConfig getInkConfig(String inkCfgStr) {
		if(media != null && media.getInkConfig() != null) {
			if(media.getInkConfig().getName().equals(inkCfgStr)) {
				return media.getInkConfig();
			}
		}	
		Collection<InkConfig> inkCfgs = MediaManagerApp.getActivePrinter().getAllInkConfigurations();
		if (inkCfgs != null)
		for (InkConfig ink : inkCfgs) {
			if (ink.getName().equals(inkCfgStr))
				return ink;
		}
		return null;
	}
	
	/**
	 * Returns the media's color info, creating it first when missing. It is created as a clone of
	 * the selected color setup, or else as a new ColorInfo built from the selected ink
	 * configuration's color count, spot count, HiFi mode and photometric value, or else it stays
	 * null. The created value is stored on the media, so later calls return that same object.
	 * Returns null without a media.
	 */
	final ColorInfo getColorInfo() {
		if (media == null)
			return null;
		
		ColorInfo ci = media.getColorInfo();
		if (ci == null) {
			Object colorSetupObj = colorsCombo.getSelectedItem();
			if (colorSetupObj != null) {
				ci = ((ColorInfo) colorSetupObj).clone();
			} else {
				Object inkCfgObj = inkCfgsCombo.getSelectedItem();
				if (inkCfgObj != null) {
					String str = (String) inkCfgObj;
					
					if(media.getInkConfig() != null && media.getInkConfig().getName().equals(str)) {
						InkConfig info = media.getInkConfig();
						ci = new ColorInfo(info.getNumColors(), info.getNumSpotColors(), info.getHiFiMode(), info.getPhotometric());
					} else {
						IPrinter printer = MediaManagerApp.getActivePrinter();
						if (printer != null) {
							Collection<InkConfig> inkCfgs = printer.getAllInkConfigurations();
							if (inkCfgs != null)
							for (InkConfig info : inkCfgs) {
								if (str.equals(info.getName())) {
									ci = new ColorInfo(info.getNumColors(), info.getNumSpotColors(), info.getHiFiMode(), info.getPhotometric());
									break;
								}
							}
						}
					}
				}
			}
		}
		
		if (media.getColorInfo() == null) {
			media.setColorInfo(ci);
		}
		
		return media.getColorInfo();
	}

	/**
	 * Method called to update the Spots added.
	 */
	public void updateSpots() {
		// Moves any spots out of the color info into persistentSpotDefs and clears the list. Then
		// one spot is added per spot channel of the selected ink configuration, reusing saved
		// definitions by position and creating the rest from the channel's alias, Lab, RGB and
		// opacity. persistentSpotDefs is replaced only when the color info has spots, so an
		// earlier set is reused when it has none.
		ColorInfo info = getColorInfo();
		if (info != null) {
			ArrayList<SpotDefinition> defs =  info.getSpotDefinitions();
			if(defs != null && defs.size() > 0) {
				persistentSpotDefs.clear();
				persistentSpotDefs.addAll(defs);
				for(SpotDefinition def:defs) {
					// Removes the copied defs from info; persistentSpotDefs holds them for
					// re-adding below.
					info.removeSpotDefinition(def, true);
				}
			}
			insertedSpots = 0;
			listModel.clear();
			spotColorsStep.updateSpotCount();
		}

		Object selectedObject = inkCfgsCombo.getSelectedItem();
		if (selectedObject != null) {
			InkConfig ink = getInkConfig((String) selectedObject);
			if (ink != null && info != null) {
				int allColors = ink.getNumColors();
				int spotColors = ink.getNumSpotColors();
				
				ArrayList<Channel> channels = ink.getMLInfo().getChannelsPresent();

				for (int i = 0; i < spotColors; i++) {
					// Spot channels are the last channels present. With 6 colors and 2 spots, i =
					// 0 and 1 read channels 4 and 5.
					Channel ch = channels.get(allColors - spotColors + i);
					SpotDefinition spotDef = null;					
					
					if (i < persistentSpotDefs.size()) {
						spotDef = persistentSpotDefs.get(i);
					}
					
					if (spotDef == null) {
						spotDef = newSpot(info, ch.getAlias(), ch.getCIELab(),
								ch.getRGB(), ch.getOpacity());
					}
					info.addSpotDefinition(spotDef, true);
					listModel.addElement(spotDef);
					insertedSpots++;
				}
				spotColorsStep.updateSpotCount();
			}
		}
	}

	/**
	 * Method called to load the Spots added to an InkConfig.
	 */
	public void loadSpots() {
		// Rebuilds the list from the color info's own spot definitions, without changing the color
		// info, when the selected ink configuration resolves; otherwise the list stays empty.
		insertedSpots = 0;
		listModel.clear();
		spotColorsStep.updateSpotCount();
		
		ColorInfo info = getColorInfo();
		Object selectedObject = inkCfgsCombo.getSelectedItem();
		if (selectedObject != null && getInkConfig((String) selectedObject) != null) {
			int spotColors = info.getNumSpotColors();
			
			for (int i = 0; i < spotColors; i++) {
				Channel ch = null;
				SpotDefinition spotDef = info.getSpotDefinitions().get(i);
				listModel.addElement(spotDef);
				insertedSpots++;
			}
			spotColorsStep.updateSpotCount();
		}
	}
	
	/**
	 * Method to launch spot channel dialog on edit of a SpotDefinition
	 */
	final void editSpot() {
		// Lab values come from the spot's stored values, or are converted from its RGB color when
		// any of the three is missing. Original RGB is passed only when all three values are set,
		// and the dialog checks the entered name against the names of the other spots.
		SpotDefinition spotDef = (SpotDefinition) spotList.getSelectedValue();
		if (spotDef != null) {
			Color rgb = spotDef.getRGB();
			Double[] labValues = spotDef.getLabValues();
			String[] origLab = null;
			
			if (labValues == null || labValues[0] == null || labValues[1] == null || labValues[2] == null) {
				// no stored Lab values, derive them from the RGB color
				double[] map = NativeColorUtils.convertRGBToLab(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
				origLab = new String[] {
						String.valueOf(map[0]),
						String.valueOf(map[1]),
						String.valueOf(map[2])
				};		
			} else {
				origLab = new String[] {
						String.valueOf(labValues[0]), 
       					String.valueOf(labValues[1]),
						String.valueOf(labValues[2])
				};
			}
			
			String[] origRGB = null;
			Integer[] originalValues = spotDef.getOriginalRGBValues();
			if(originalValues != null && originalValues[0] != null && originalValues[1] != null && originalValues[2] != null) {
				origRGB = new String[] {String.valueOf(originalValues[0]),
											String.valueOf(originalValues[1]),
											String.valueOf(originalValues[2])};
			}
			// The spot's 1-based position is passed; the first row gives 1.
			SpotChannelConfigDialog dlg = new SpotChannelConfigDialog(stepUI, spotDef.getName(), 
					origLab, origRGB, spotList.getSelectedIndex()+1, false, true, spotDef.getOpacity());
			
			String[] sNames = getInvalidNameList(spotDef);
			dlg.validateSpotName(sNames, false);

			dlg.showDialog(true);
			
			if (dlg.okPressed()) {
				String name = dlg.getName();
				
				String lab_L = dlg.getLValue();
				String lab_a = dlg.getAValue();
				String lab_b = dlg.getBValue();
				
				String[] rgb_str = dlg.getRGBValues();
				
				// On OK the spot is updated in place. Its RGB always comes from the Lab entered,
				// while the RGB fields are kept only as original values.
				int[] labRGB = NativeColorUtils.convertLabTosRGB(Double.parseDouble(lab_L), 
						Double.parseDouble(lab_a),Double.parseDouble(lab_b));
		
				spotDef.setName(name);
				spotDef.setValues(labRGB);
				spotDef.setOpacity(dlg.getOpacityValue());
				spotDef.setLabValues(new Double[] {
                          Double.parseDouble(lab_L),
                          Double.parseDouble(lab_a),
                          Double.parseDouble(lab_b) 	
				});

				Integer[] newOriginalValues = null;
				if(rgb_str != null && rgb_str[0] != null && rgb_str[1] != null && rgb_str[2] != null) {
					newOriginalValues = new Integer[] {Integer.valueOf(rgb_str[0]),
													   Integer.valueOf(rgb_str[1]),
													   Integer.valueOf(rgb_str[2])};
				} else {
					// Without a complete RGB entry, the original values are cleared to three
					// nulls.
					newOriginalValues = new Integer[] {null, null, null};
				}
				spotDef.setOriginalRGBValues(newOriginalValues);
				
				spotList.updateUI();
			
			}

		}
	}
	/**
	 * Method to create a SpotDefinition given L, a, b, R, G, B values
	 * @param info
	 * @param name
	 * @param lab
	 * @param rgb
	 * @return SpotDefinition
	 */
	final SpotDefinition newSpot(ColorInfo info, String name, String[] lab, String[] rgbOriginal, Double opacity) {
		// With a complete Lab triple, the color is converted to sRGB and the Lab values are kept;
		// if the native conversion throws an Error, the color falls back to black and the failure
		// is logged. A null name takes the color info's next spot name, and original RGB is kept
		// only when there are exactly three entries. Every spot gets 3 samples of 8 bits.
		Color c = null;
		Double[] origLabValues = null;
		if (lab != null && lab.length >=3 && lab[0] != null &&
				lab[1] != null &&
				lab[2] != null) {
			try {
				int[] rgb = NativeColorUtils.convertLabTosRGB(Double.parseDouble(lab[0]), 
						Double.parseDouble(lab[1]),Double.parseDouble(lab[2]));	
				c = new Color(rgb[0], rgb[1], rgb[2]);
				origLabValues = new Double[] {Double.parseDouble(lab[0]),
										 Double.parseDouble(lab[1]),
										 Double.parseDouble(lab[2])};
			} catch (Error e) {
				// catch error in next code block (c will be null)
			}
			if (c == null) {
				ErrorLog.getInstance().logError("NativeColorUtils.ConvertLabTosRGB failed");
				c = new Color(0, 0, 0);	
			}
		} else {	
			// Without Lab values the color is random, with each channel drawn from 0 to 255.
			c = new Color(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
		}
		
		Integer[] origRGBValues = null;
		if(rgbOriginal != null && rgbOriginal.length == 3 && rgbOriginal[0] != null && rgbOriginal[1] != null && rgbOriginal[2] != null) {
			origRGBValues = new Integer[] {new Integer(rgbOriginal[0]),
					                       new Integer(rgbOriginal[1]),
					                       new Integer(rgbOriginal[2])};
		}
		
		String spotName = (name == null ? info.getNextSpotName() : name);
		SpotDefinition spotDef = new SpotDefinition(spotName);
		spotDef.setValues(new int[] { c.getRed(), c.getGreen(), c.getBlue() });
		spotDef.setSamples(3);
		spotDef.setBitsPerSample(8);
		if (origLabValues != null) {
			spotDef.setLabValues(origLabValues);
		}
		if(origRGBValues != null) {
			spotDef.setOriginalRGBValues(origRGBValues);
		}
		if(opacity != null) {
			spotDef.setOpacity(opacity.doubleValue());			
		}
		return spotDef;
	}
	/**
	 * Method to get an array of all the spot names in the current SpotList
	 * @param spot
	 * @return String[]
	 */
	private String[] getInvalidNameList(SpotDefinition spot) {
		// Collects the names of every other spot in the list, compared by identity, so a spot that
		// keeps its own name is not counted as a duplicate.
		ArrayList<String> slist = new ArrayList<String>();
		int count = listModel.getSize();

		for (int i = 0; i < count; i++) {
			SpotDefinition def = (SpotDefinition) listModel.get(i);
			if (def == spot)
				continue;
			slist.add(def.getName());
		}
		return slist.toArray(new String[slist.size()]);
	}
	
	/**
	 * Asks the native printer layer to open the media options for the media's group-qualified
	 * name. Returns true when the call returns normally, and false for a missing printer, media or
	 * group, or for a NativeException.
	 */
	final boolean openMediaSettings(IPrinter pPrinter, IMedia pMedia) {
		if ( (pPrinter != null) && (pMedia != null) ) {
			if (pMedia.getMediaGroup()==null) return false;
			String mediaName = pMedia.getNameWithMediaGroup();
			try {
				SPPrinter.openMediaOptions(pPrinter.getName(), mediaName);
				return true;
			}
			catch (NativeException nE) {
				return false;
			}
		}
		return false;
	}

}
