/*
 * Drives the G7 calibration page of the media manager wizard for the selected mode, offering two
 * routes to a G7 mode data entry: print a swatch and then read it (by instrument or from an
 * imported readings file), or import a ready-made curve file. One shared instance, created by
 * getInstance and kept in step with mode changes through ModeUpdateManager, owns three substeps
 * whose states roll up into getState. The substeps and both button classes share the parent's mode
 * field and reach the mode data through defaultModeData, which creates a default G7 entry when the
 * mode has none. Printing and measuring run on Worker objects and report back through IProfileStep
 * callbacks, which move onto the Swing event thread, save the mode and refresh the wizard.
 * enableComponents recomputes the substep states from whether the default data holds a valid
 * swatch and/or table, so it has to run again after any change to that data.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.CollapseListener;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.G7CalibrationTopic;
import onyx.mediamanager.helptopics.ImportG7CurvesTopic;
import onyx.mediamanager.helptopics.PrintG7CalibrationSwatchTopic;
import onyx.mediamanager.helptopics.ReadG7CalibrationSwatchTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Media manager wizard step that prints and reads a G7 calibration swatch, or
 * imports G7 curves, to build the G7 mode data of the current mode.
 *
 * The state of this step is based on the following:
 * <ul>
 * <li>Wizard step state is Completed, when either
 * the swatch has been printed and read, OR
 * G7 curves have been imported
 * <li>Wizard step state is Failed, when any of the substeps failed
 * <li>Wizard step state is Incomplete otherwise
 * </ul>
 *
 * This step is enabled when the selected mode has at least four non-spot ink
 * colors and a photometric value of 0.
 */
public class G7CalibrationSwatchStep extends BasicStep implements IModeUpdateListener {
	/**
	 * Used for the mode data lookup in processModeChange; the other methods pass CMSType.G7
	 * directly, which is the same value.
	 */
	private static final CMSType stepType = CMSType.G7;
	/**
	 * Current mode, shared with all substeps and both button classes; doMeasure and
	 * viewMeasurements overwrite it with the mode of the data they process. Null until the first
	 * mode change arrives.
	 */
	IMode mode;
	/**
	 * The single instance, guarded by the class lock that the synchronized static getInstance
	 * holds.
	 */
	@GuardedBy("G7CalibrationSwatchStep.class")
	private static G7CalibrationSwatchStep instance = null;
	private PrintSwatchStep printSwatchStep;
	ReadSwatchStep readSwatchStep;
	private ImportG7Step importG7Step;
	/**
	 * Default G7 entry as of the last mode change or successful save; needsSaving compares the
	 * current default against it by identity to tell whether the default entry has been replaced.
	 */
	private IModeData originalG7ModeData = null;
	/**
	 * Name given to G7 mode data this step creates; the print button also looks entries up by this
	 * name to find the one it prints into.
	 */
	String defaultModeDataName = "Grayscale Correction Curve";

	/**
	 * Returns the shared instance, creating it on the first call and otherwise
	 * rebinding it to the given wizard.
	 */
	public static synchronized G7CalibrationSwatchStep getInstance(IWizard wizard) {
		// Only the first call builds the UI; later calls keep the existing substeps and their
		// states and only swap the wizard reference.
		if (instance == null) {
			instance = new G7CalibrationSwatchStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}

	private G7CalibrationSwatchStep(IWizard wizard) {
		super(wizard, null);
		// Registering here means processModeChange updates mode and originalG7ModeData, and
		// rebuilds the UI for a null mode, for the whole life of the instance.
		ModeUpdateManager.addListener(this);
	}

	/**
	 * Rebuilds the page from scratch: the topics, focusable components and substep list kept by
	 * BasicStep are cleared and three new substeps are created, so nothing carries over from an
	 * earlier mode.
	 */
	private void initUI() {
		topics.clear();
		focusableComponents.clear();
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		printSwatchStep = new PrintSwatchStep(this);
		readSwatchStep = new ReadSwatchStep(this);
		importG7Step = new ImportG7Step(this);
		steps.clear();
		steps.add(printSwatchStep);
		steps.add(readSwatchStep);
		steps.add(importG7Step);
		// Each substep fills its focusable component list in its constructor, so this has to run
		// after all three are created.
		for (IStep step : steps) {
			focusableComponents.addAll(step.getFocusableComponents());
		}
		stepUI.add(printSwatchStep.getUI(), BorderLayout.NORTH);
		stepUI.add(readSwatchStep.getUI(), BorderLayout.NORTH);
		stepUI.add(importG7Step.getUI(), BorderLayout.NORTH);
		stepUI.add(createTestImageStep(false, true), BorderLayout.SOUTH);
		enableTestImageStep(true);
		topics.add(new G7CalibrationTopic());
		topics.add(new PrintG7CalibrationSwatchTopic());
		topics.add(new ReadG7CalibrationSwatchTopic());
		topics.add(new ImportG7CurvesTopic());
	}

	@Override
	public boolean isEnabled() {
		 if (mode != null) {
		      InkConfig inkConfig = mode.getInkConfig();
		      // Worked example: 6 colors with 2 spot colors leave 4 non-spot colors and pass the
		      // count test if photometric is 0; 5 colors with 2 spot leave 3 and the step is
		      // disabled whatever the photometric value. A null mode also gives false.
		      if ((inkConfig.getNumColors() - inkConfig.getNumSpotColors()) >= 4 && (inkConfig.getPhotometric() == 0)) {
		        return true;
		      }
		 }
	    return false;
	}

	@Override
	public String getHeadline() {
		return StepDefinition.G7_CALIBRATION_STEP.getDescription();
	}

	@Override
	public String getName() {
		return StepDefinition.G7_CALIBRATION_STEP.getName();
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return StatusPanelCreator.createStatusPanels(mode);
	}

	/**
	 * Centers the button between two glue components; a null button gives an empty panel.
	 */
	final JPanel createButtonPanel(JButton button) {
		JPanel panel = new TransPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		if (button != null) {
			panel.add(Box.createHorizontalGlue());
			panel.add(button);
			panel.add(Box.createHorizontalGlue());
		}
		return panel;
	}

	@Override
	public void processModeChange(Object source, IMode newMode) {
		// Returning early for the same mode object keeps originalG7ModeData and the substep states
		// from being reset.
		if (mode == newMode) {
			return;
		}
		mode = newMode;
		originalG7ModeData = null;
		if (mode != null) {
			// Takes the first G7 entry flagged default; if none is flagged, originalG7ModeData
			// stays null, so needsSaving will treat whatever defaultModeData later returns as
			// different from the original.
			Iterator<IModeData> iterator = mode.getModeData(stepType).iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				IModeData data = iterator.next();
				if (data.isDefault()) {
					originalG7ModeData = data;
					break;
				}
			} while (true);
		} else {
			// With no mode selected the substeps are recreated through the shared instance, which
			// drops their states and enable flags.
			instance.initUI();
		}
		super.processModeChange(source, newMode);
	}

	@Override
	public void enableComponents(boolean visited) {
		// Calling defaultModeData here can itself create a new default entry when the mode has no
		// G7 data. Cases: valid swatch gives print COMPLETED and read COMPLETED only with a valid
		// table; a valid table without a valid swatch marks only the import COMPLETED; anything
		// else resets all three to INCOMPLETE.
		IModeData def = defaultModeData();
		if ((def != null) && (def.getSwatch() != null)
				&& def.getSwatch().isValid()) {
			//A valid swatch means the swatch was already printed.
			printSwatchStep.setState(StepState.COMPLETED);
			//Read swatch step is enabled
			readSwatchStep.enableComponents(true);
			if ((def.getTable() != null) && (def.getTable().isValid())) {
				//A valid table means the swatch was already read
				readSwatchStep.setState(StepState.COMPLETED);
			} else {
				readSwatchStep.setState(StepState.INCOMPLETE);
			}
			importG7Step.setState(StepState.INCOMPLETE);
		} else if ((def != null) && (def.getTable() != null)
				&& (def.getTable().isValid())) {
			//Only a valid table is present: the import path is complete
			printSwatchStep.setState(StepState.INCOMPLETE);
			readSwatchStep.setState(StepState.INCOMPLETE);
			importG7Step.setState(StepState.COMPLETED);
		} else {
			printSwatchStep.setState(StepState.INCOMPLETE);
			readSwatchStep.setState(StepState.INCOMPLETE);
			importG7Step.setState(StepState.INCOMPLETE);
		}
		// Example: visited is true but the default data has no valid swatch, so print stays
		// INCOMPLETE and the read controls are disabled while print and import are enabled.
		printSwatchStep.enableComponents(visited);
		//Only enable the read step if the print step is already complete
		readSwatchStep.enableComponents((visited)
				&& ((printSwatchStep.getState()).equals(StepState.COMPLETED)));
		//Import is an alternate path. It does not depend on the print step
		importG7Step.enableComponents(visited);
	}

	@Override
	public StepState getState() {
		//check the substep state.
		StepState state = StepState.INCOMPLETE;
		// Either route completes the step: print and read both COMPLETED, or import COMPLETED.
		// Example: print COMPLETED, read INCOMPLETE, import COMPLETED gives COMPLETED.
		if (((printSwatchStep.getState()).equals(StepState.COMPLETED))
				&& ((readSwatchStep.getState()).equals(StepState.COMPLETED))) {
			state = StepState.COMPLETED;
		} else if ((importG7Step.getState()).equals(StepState.COMPLETED)) {
			state = StepState.COMPLETED;
		}
		// Any FAILED substep overrides completion, e.g. print and read COMPLETED with import
		// FAILED yields FAILED.
		if ((printSwatchStep.getState()).equals(StepState.FAILED)
				|| (readSwatchStep.getState()).equals(StepState.FAILED)
				|| (importG7Step.getState()).equals(StepState.FAILED)) {
			state = StepState.FAILED;
		}
		return state;
	}

	/**
	 * Not a pure getter: when the mode has no G7 data it creates an entry named
	 * defaultModeDataName and makes it the mode's default. Otherwise it returns the entry flagged
	 * default, or the first entry in the collection when none is flagged; it returns null only
	 * when mode is null.
	 */
	final IModeData defaultModeData() {
		if (mode == null) {
			return null;
		}
		IModeData modeData = null;
		Collection<IModeData> col = mode.getModeData(CMSType.G7);
		if ((col == null) || (col.size() == 0)) {
			modeData = mode.createModeData(CMSType.G7, defaultModeDataName);
			mode.setDefaultModeData(modeData);
		} else {
			modeData = null;
			for (IModeData data : col) {
				if (data.isDefault()) {
					modeData = data;
					break;
				}
			}
			if (modeData == null) {
				modeData = col.iterator().next();
			}
		}
		return modeData;
	}

	/**
	 * Localized text lookup used by the substeps and both button classes through their swatchStep
	 * reference.
	 */
	final String getString(String key) {
		return StepUtils.getString(key);
	}

	@Override
	public void prepareForDisplay() {
		// enableComponents(false) still recomputes the substep states; only the controls stay
		// disabled while no mode is selected.
		if (mode == null) {
			enableComponents(false);
		} else {
			enableComponents(true);
		}
		super.prepareForDisplay();
	}

	@Override
	public boolean saveChanges() {
		boolean success = false;
		if (mode != null) {
			IModeData g7 = defaultModeData();
			if (g7 == null) {
				return false;
			}
			if ((g7.isValid())
					|| ((g7.getSwatch() != null) && (g7.getSwatch().isValid()))
					|| ((g7.getTable() != null) && (g7.getTable().isValid()))) {
				mode.setDefaultModeData(g7);
				originalG7ModeData = g7;
				success = mode.save();
			}
		}
		return success;
	}

	@Override
	public boolean needsSaving() {
		boolean success = false;
		IModeData g7 = defaultModeData();
		// By operator precedence this is true when the swatch is valid and the entry is either not
		// flagged default or not the original one, or, independently, whenever the entry has a
		// valid table.
		success = ((g7 != null) && (!g7.isDefault() || (g7 != originalG7ModeData))
				&& (g7.getSwatch() != null) && (g7.getSwatch().isValid()))
				|| ((g7 != null) && (g7.getTable() != null) && (g7.getTable().isValid()));
		return success;
	}

	/**
	 * Accepts a curve file only if it has the BEGIN_DATA_FORMAT, END_DATA_FORMAT, NUMBER_OF_SETS,
	 * BEGIN_DATA and END_DATA markers and a header line containing SampleID that names SAMPLE_NAME
	 * and all four CMYK columns. Markers are matched anywhere in a line, in any order.
	 */
	final boolean isValidG7File(String g7FileName) {
		BufferedReader input = null;
		boolean dataFormatFound = false;
		boolean endDataFormatFound = false;
		boolean numberOfSetsFound = false;
		boolean beginDataFound = false;
		boolean endDataFound = false;
		int columnFlags = 0;

		try {
			input = new BufferedReader(new FileReader(g7FileName));
			String line = null;
			while ((line = input.readLine()) != null) {
				// The longer markers are tested before BEGIN_DATA and END_DATA because each
				// contains the shorter one; a BEGIN_DATA_FORMAT line therefore sets only
				// dataFormatFound, not beginDataFound.
				if (line.indexOf("BEGIN_DATA_FORMAT") != -1) {
					dataFormatFound = true;
				} else if (line.indexOf("SampleID") != -1) {
					// Splits on single whitespace characters, so runs of spaces or tabs give empty
					// terms, which match none of the column names.
					String[] terms = line.split("\\s");
					for (String term : terms) {
						// SAMPLE_NAME is tested in its own if, apart from the chain of the four
						// CMYK names, so each term can set at most one CMYK bit.
						if (term.compareTo("SAMPLE_NAME") == 0) {
							columnFlags |= 0x1;
						}
						if (term.compareTo("CMYK_C") == 0) {
							columnFlags |= 0x2;
						} else if (term.compareTo("CMYK_M") == 0) {
							columnFlags |= 0x4;
						} else if (term.compareTo("CMYK_Y") == 0) {
							columnFlags |= 0x8;
						} else if (term.compareTo("CMYK_K") == 0) {
							columnFlags |= 0x10;
						}
					}
				} else if (line.indexOf("END_DATA_FORMAT") != -1) {
					endDataFormatFound = true;
				} else if (line.indexOf("NUMBER_OF_SETS") != -1) {
					numberOfSetsFound = true;
				} else if (line.indexOf("BEGIN_DATA") != -1) {
					beginDataFound = true;
				} else if (line.indexOf("END_DATA") != -1) {
					endDataFound = true;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
		// 31 is 0x1|0x2|0x4|0x8|0x10, all five columns; a file whose header lacks CMYK_K only
		// reaches 15 and is rejected.
		return (dataFormatFound) && (endDataFormatFound)
				&& (numberOfSetsFound) && (beginDataFound) && (endDataFound)
				&& (columnFlags == 31);
	}

	/**
	 * Button that prints the G7 calibration swatch for the current mode.
	 */
	@LanguageResourceKey("mediamanager/controls")
	public static class G7CalibrationPrintSwatchDropdownButton extends JButton implements ActionListener {
	  /**
	   * Set from the printed data's mode on the worker; cancel removes the temporary entry through
	   * this mode.
	   */
	  IMode mode;
	  IModeData printModeData;
	  /**
	   * True only when the click created a new entry, so a canceled print can remove that entry
	   * again.
	   */
	  boolean newPrintModeDataCreated;
	  final IProfileStep step;
	  final G7CalibrationSwatchStep swatchStep;

	  /**
	   * The class-level actionPerformed is never registered; the anonymous listener added below
	   * does the work.
	   */
	  public G7CalibrationPrintSwatchDropdownButton(G7CalibrationSwatchStep printStep, IProfileStep profStep) {
	    super(printStep.getString("print_swatch"), null);

	    swatchStep = printStep;
	    step = profStep;

	    setOpaque(false);
		addActionListener(new ActionListener() {
		      @Override
		      public void actionPerformed(ActionEvent e) {
		        IModeData md = step.getModeData();
		        printModeData = null;
		        newPrintModeDataCreated = false;
		        // If the default entry already carries defaultModeDataName it is printed into
		        // directly; otherwise the G7 entry with that name is found, or created and added.
		        // Example: with an imported entry named "press" as default, the swatch goes into a
		        // separate entry named by defaultModeDataName instead of overwriting "press".
		        if (md.getName().compareTo(swatchStep.defaultModeDataName) != 0)
		        {
		          //Default is always of type G7
		          Collection<IModeData> col = swatchStep.mode.getModeData(CMSType.G7);
		          if ((col == null) || (col.size() == 0)) {
		            printModeData = swatchStep.mode.createModeData(CMSType.G7, swatchStep.defaultModeDataName);
		            newPrintModeDataCreated = true;
		            swatchStep.mode.addModeData(printModeData);
		          } else {
		            for (IModeData data : col) {
		              if (data.getName().compareTo(swatchStep.defaultModeDataName) == 0) {
		                printModeData = data;
		                break;
		              }
		            }
		          }
		          if (printModeData == null) {
		            printModeData = swatchStep.mode.createModeData(CMSType.G7, swatchStep.defaultModeDataName);
		            newPrintModeDataCreated = true;
		            swatchStep.mode.addModeData(printModeData);
		          }
		        } else {
		          printModeData = md;
		        }
		        processSwatch(printModeData);
		      }
		    });
	  }

	  public void processSwatch(IModeData data) {
	    // Work runs through a Worker with the real work in the first message and an empty second
	    // message; results reach the UI only through the IProfileStep callbacks of step.
	    new Worker(new IWorkMessage() {
			public void performWork(Worker source) {
		        step.profileStarted();

		        // profileStarted comes before the null check so the UI shows the start before it
		        // reports the failure.
		        if (data == null) {
			          step.profileFailed("Invalid mode data");
			          return;
			        }

		        mode = data.getMode();
		        Profile profile = new Profile(data, mode, false);
		        try {
					Profiler.printSwatch(profile);
		          // The printed entry becomes the default and any old table is removed, so the
		          // read substep must run again: enableComponents marks read COMPLETED only with a
		          // valid table.
		          swatchStep.mode.setDefaultModeData(printModeData);
		          if (printModeData.getTable() != null) {
		        	  printModeData.getTable().remove();
		          }
		          step.profileSucceeded();
		        } catch (ColorProcessException e) {
		          // A cancel is reported separately from a failure and discards an entry created
		          // only for this print; any other ColorProcessException becomes profileFailed
		          // with its message.
		          if ((e.getType()).equals(CMSStatus.CANCEL)) {
		            step.profileCanceled();

		            //discard mode data that was created only for this print
		            if (newPrintModeDataCreated) {
		            	mode.removeModeData(printModeData);
		            }
		            return;
		          }
		          step.profileFailed(e.getMessage());
		        } finally {
		          // Runs on every path, including the early return after a cancel.
		          profile.dispose();
		        }
		      }
	    }, new IWorkMessage() {
			public void performWork(Worker source) {
				// nothing at end of work message
			}
	    });
	  }

	  @Override
	  public void actionPerformed(ActionEvent e) {
	    // do nothing: we use the real action listener in the constructor
	  }

	  @Override
	  public void setEnabled(boolean enabled) {
	      // Gating both setter and getter on printing being enabled app-wide means
	      // setEnabled(true) cannot enable the button while printing is off, and isEnabled follows
	      // later changes to that setting.
	      super.setEnabled(enabled && MediaManagerApp.isPrintingEnabled());
	  }

	  @Override
	  public boolean isEnabled() {
	      return  super.isEnabled() && MediaManagerApp.isPrintingEnabled();
	  }
	}

	/**
	 * Drop-down read button: the main button measures the printed swatch, the popup offers
	 * importing readings from a file or viewing existing measurements. This instance listens to
	 * all three and dispatches on the event source.
	 */
	public static class G7CalibrationReadSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {
		IProfileStep step;
		private JMenuItem importReadingsMenuItem;
		private JMenuItem viewMeasurementsMenuItem;
		final G7CalibrationSwatchStep swatchStep;

		public G7CalibrationReadSwatchDropdownButton(G7CalibrationSwatchStep readStep, IProfileStep profStep) {
			super(readStep.getString("read_swatch"), null);

			swatchStep = readStep;

			JPopupMenu popupMenu = new JPopupMenu();

			importReadingsMenuItem = new JMenuItem(readStep.getString("import_readings"));
			importReadingsMenuItem.addActionListener(this);
			popupMenu.add(importReadingsMenuItem);

			ImageIcon icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16, 16));
			viewMeasurementsMenuItem = new JMenuItem(readStep.getString("view_measurements"), icon);
			viewMeasurementsMenuItem.addActionListener(this);
			popupMenu.add(viewMeasurementsMenuItem);

			setMenu(popupMenu);

			setOpaque(false);

		    addActionListener(this);

		    step = profStep;
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			// View measurements is enabled only when the parent step is neither FAILED nor INVALID
			// and the default entry is valid; defaultModeData may create a new entry here when the
			// mode has none.
			if (!(swatchStep.getState().equals(StepState.FAILED) || swatchStep.getState().equals(StepState.INVALID))) {
			    IModeData data = swatchStep.defaultModeData();
				//measurements can only be viewed for valid mode data
				if (data.isValid()) {
					viewMeasurementsMenuItem.setEnabled(true);
				}
				else {
					viewMeasurementsMenuItem.setEnabled(false);
				}
			  } else {
				  viewMeasurementsMenuItem.setEnabled(false);
			  }
		}

		private String getDialogString(String key) {
		    // Labels come from the ImportReadingsDialog resource bundle rather than this class's
		    // own.
		    return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(viewMeasurementsMenuItem)) {
				viewMeasurements(step.getModeData());
			}
			else if (e.getSource().equals(importReadingsMenuItem)) {

				// Loads the swatch's options to learn which reading data type to offer in the file
				// dialog; the dialog is shown only when those options are non-empty.
				Profile profile = new Profile(swatchStep.defaultModeData(), swatchStep.mode, false);

				// Stays -1 when the options have no DataType node or no value attribute, and is
				// handed to the dialog as is.
				int dataType = -1;

				try {
					profile.loadSwatch();

					String opts = profile.getSwatchOptions();

					if ((opts != null) && (opts.length() > 0)) {
						Document doc = XMLUtil.loadXML(opts);
						NodeList nl = XMLUtil.getNodes(doc, "Swatch/Data/DataType");
						if ((nl != null) && (nl.getLength() > 0)) {
							String attrDataType = XMLUtil.getAttributeValue(nl.item(0), "@value");
							if (attrDataType != null) {
								dataType = Integer.parseInt(attrDataType);
							}
						}

						//These UIManager properties are used in the JFileChooser dialog that 
						//shows up when trying to import a measurement file
						UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
						UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
						UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
						UIManager.put("FileChooser.openButtonText", getDialogString("open"));
						UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
						UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

						ImportReadingsDialog readingDlg = new ImportReadingsDialog(dataType);
						int ret = readingDlg.showOpenDialog(swatchStep.stepUI);
						// Only an approved dialog with a selected file proceeds; the absolute path
						// goes to doMeasure, which imports it on a worker.
						if (ret == JFileChooser.APPROVE_OPTION) {
							File file = readingDlg.getSelectedFile();
							if (file != null) {
								String fileName = file.getAbsolutePath();				
								doMeasure(step.getModeData(), fileName);
							}
						}
					}

				} catch (XMLParsingException xmlE) {
					// Parse or profile errors are logged or printed and skip the import; the
					// profile is disposed in every case.
					ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
					xmlE.printStackTrace();
				} catch (ColorProcessException cpE) {
					cpE.printStackTrace();
				} finally {
					profile.dispose();
				}
			}
			else {
				// Main button: warns before overwriting existing readings, then measures with the
				// instrument.
				Profile profile = new Profile(swatchStep.defaultModeData(), swatchStep.mode, false);

				boolean bCont = true;

				try {
					profile.loadSwatch();

					String opts = profile.getSwatchOptions();

					if ((opts != null) && (opts.length() > 0)) {
						Document doc = XMLUtil.loadXML(opts);
						NodeList nl = XMLUtil.getNodes(doc, "Swatch/Data/Readings");
						if ((nl != null) && (nl.getLength() > 0)) {
							// The confirmation appears only when the swatch options already hold
							// Readings and the show_read_swatch_warning preference is true;
							// choosing not to show it stores false for later clicks.
							if (Boolean.parseBoolean(OnyxApp.getProperty("show_read_swatch_warning", "true"))) {
								ConfirmDialog readingDlg = new ConfirmDialog(true, swatchStep.getString("read_swatch"),
			    	                swatchStep.getString("read_swatch_warning"), true, ConfirmDialog.OK_CANCEL_OPTION);

								readingDlg.setVisible(true);

								String showWarning = "true";

								if (readingDlg.dontShowSelected()) {
									showWarning = "false";
								}

								OnyxApp.setProperty("show_read_swatch_warning", showWarning);

								// Any answer other than yes stops the measurement.
								if (!readingDlg.yesPressed()) {
									bCont = false;
								}
							}
						}

					}

				} catch (ColorProcessException cpE) {
					// After a load or parse error bCont stays true, so the measurement still runs.
					ErrorLog.getInstance().logError("Unable to get the profile for the current mode (" + cpE.getMessage() + ")");
				} catch (XMLParsingException xmlE) {
					ErrorLog.getInstance().logError("Unable to parse the profile's swatch options (" + xmlE.getMessage() + ")");
				} finally {
					profile.dispose();
				}

				if (bCont) {
				    doMeasure(step.getModeData(), null);
				}
			}
	    }

		/**
		 * Measures or imports on a worker, then builds the calibration table; cancel and failure
		 * reach step through profileCanceled and profileFailed.
		 */
		private void doMeasure(final IModeData data, final String sFile) {
			new Worker(new IWorkMessage() {
				public void performWork(Worker source) {
					step.profileStarted();

					if (data == null) {
						step.profileFailed("Invalid mode data");
						return;
					}
					swatchStep.mode = data.getMode();

					Profile profile = new Profile(data, swatchStep.mode, false);
					try {
						// A file path imports readings from that file; null reads the swatch with
						// the instrument.
						if (sFile != null) {
							Profiler.importMeasure(profile, sFile);
						}
						else {
							Profiler.doMeasure(profile);
						}

						// The table is created, constructed from the readings and saved, then the
						// swatch (now holding readings) is saved and the table updated, in this
						// order.
						profile.createTable();
						profile.constructTable();
						profile.saveTable();
						profile.saveSwatch();
						profile.updateTable();

						step.profileSucceeded();
					} catch (ColorProcessException e) {
						if ((e.getType()).equals(CMSStatus.CANCEL)) {
							step.profileCanceled();
							return;
						}
						step.profileFailed(e.getMessage());
					} finally {
						profile.dispose();
					}
				}
			}, new IWorkMessage() {
				public void performWork(Worker source) {
				}
			});
		}

		/**
		 * Shows the measurements of the given data on a worker with the ONYX CMM set; a null entry
		 * does nothing and errors are only logged.
		 */
		private void viewMeasurements(final IModeData data) {
			new Worker(new IWorkMessage() {
				public void performWork(Worker source) {
					if (data == null) {
						return;
					}

					swatchStep.mode = data.getMode();

					Profile profile = new Profile(data, swatchStep.mode, false);
					try {
						profile.setCMM(CMMType.ONYX);
						Profiler.viewMeasurements(profile);
					} catch (ColorProcessException e) {
						ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
					} finally {
						profile.dispose();
					}
				}
			}, new IWorkMessage() {
				public void performWork(Worker source) {

				}
			});
		}
	}

	/**
	 * Alternate route: copies a validated G7 curve file into the mode's repository and makes it
	 * the default G7 entry, which enableComponents then reports as a completed import.
	 */
	static class ImportG7Step extends BasicStep implements ActionListener {
	    private JButton importBtn;
	    StepProgressPanel g7OptionsPanel;
	    final G7CalibrationSwatchStep swatchStep;
	    ImportG7Step(G7CalibrationSwatchStep s)
	    {
	        super(s.wizard, s);
	        swatchStep = s;
	        importBtn = new JButton(s.getString("import"));
	        importBtn.addActionListener(this);
	        // Collapsed by default; each toggle writes the new state back to the same property so
	        // it survives restarts.
	        boolean collapsed = Boolean.parseBoolean(OnyxApp.getProperty("g7_calibration_collapse_advanced", "true"));
	        g7OptionsPanel = new StepProgressPanel(-1, s.getString("g7_calibration_swatch_advanced_options"));
	        g7OptionsPanel.setOptional(true, WizardUtils.OptionalSymbol.NONE);
	        g7OptionsPanel.setCollapsible(true, collapsed);
	        g7OptionsPanel.setOpaque(false);

	        g7OptionsPanel.addTop(importBtn);
	        g7OptionsPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
	        g7OptionsPanel.addCollapseListener(new CollapseListener() {

	            @Override
	            public void collapsedChanged(boolean collapsed) {
	                // Revalidates the whole wizard panel because collapsing changes this panel's
	                // height.
	                swatchStep.wizard.getWizardPanel().revalidate();
	                OnyxApp.setProperty("g7_calibration_collapse_advanced", collapsed ? "true" : "false");
	            }});
	        stepUI= g7OptionsPanel;
	        focusableComponents.add(importBtn);
	    }

	    @Override
	    public String getName()
	    {
	        return swatchStep.getString("g7_calibration_import_title");
	    }

	    @Override
	    public ArrayList<ITopic> getTopics() {
	        // Returns a copy so callers cannot change this step's topic list.
	        return new ArrayList<ITopic>(topics);
	    }

	    @Override
	    public void setState(StepState state)
	    {
	      super.setState(state);
	      // Mirrors the state on the panel and reports it to the parent step; the print and read
	      // substeps do the same.
	      g7OptionsPanel.setState(state);
	      if (parentStep != null)
	          parentStep.setSubstepState(this, state);
	    }

	    @Override
	    public void enableComponents(boolean vis)
	    {
	        importBtn.setEnabled(vis);
	        g7OptionsPanel.setEnabled(vis);
	    }

	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
	        if (e.getSource().equals(importBtn))
	        {
	            JFileChooser fc = new JFileChooser();
	            // Starts in the last folder used for an import, which is stored again after each
	            // approved choice.
	            String lastFolder = OnyxApp.getProperty("g7_calibration_import_browse_dir");
	            if (lastFolder != null && lastFolder.length() > 0 )
	                fc.setCurrentDirectory(new File(lastFolder));

	            int ret = fc.showOpenDialog(swatchStep.stepUI);
	            if (ret == JFileChooser.APPROVE_OPTION) 
	            {
	                OnyxApp.setProperty("g7_calibration_import_browse_dir", fc.getCurrentDirectory().getAbsolutePath());

	                File f = fc.getSelectedFile();
	                if (f != null) {
	                    String fileName = f.getAbsolutePath();
	                    // Only files passing isValidG7File are copied; others get an invalid file
	                    // message.
	                    if (swatchStep.isValidG7File(fileName)) {
	                        String modePath = swatchStep.mode.getRepository().getPath();
	                        boolean bImport = true;
	                        String baseName = f.getName();
	                        // Drops the last extension, e.g. "press.txt" becomes "press"; a name
	                        // without a dot is kept whole.
	                        int idx = baseName.lastIndexOf(".");
	                        if (idx != -1) {
	                            baseName = baseName.substring(0, idx);
	                        }
	                        // Only getName of this file is used below, i.e. the base name plus "."
	                        // and the first G7 extension; the mode path prefix does not reach the
	                        // repository lookup.
	                        File privateFile = new File(modePath + "\\" + baseName + "." + CMSType.G7.getExtension()[0]);
	                        if (bImport) {
	                            try {
	                                FileObject privateFileObj = swatchStep.mode.getRepository().getRoot().resolveFile(UriParser.encode(privateFile.getName()));
	                                // The swatch file name is the table file name with "Swa"
	                                // appended, resolved in the same repository root.
	                                FileObject privateSwatchFileObj = swatchStep.mode.getRepository().getRoot().resolveFile(UriParser.encode(privateFile.getName() + "Swa"));
	                                // Mode data is built only after the copy reports success; it
	                                // becomes the new default and enableComponents recomputes the
	                                // substep states from it.
	                                if (FileUtils.write(f, privateFileObj)) {
	                                    TableFile table = new TableFile(CMSType.G7, privateFileObj);
	                                    SwatchFile swatch = new SwatchFile(CMSType.G7, privateSwatchFileObj);

	                                    IModeData modeData = ModeDataFactory.build(CMSType.G7, baseName, table, swatch, swatchStep.mode);
	                                    swatchStep.mode.addModeData(modeData);
	                                    swatchStep.mode.setDefaultModeData(modeData);
	                                    swatchStep.enableComponents(true);
	                                }
	                            }
	                            catch (FileSystemException fe) {
	                                // A repository error is printed and no mode data is added.
	                                fe.printStackTrace();
	                            }
	                        }
	                    }
	                    else {
	                      new MessageDialog(swatchStep.getString("invalid_file"),swatchStep.getString("invalid_g7_file"),
	                        0).showDialog(true);
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * First substep: prints the swatch through its button and reacts to the print's profile
	 * callbacks.
	 */
	static class PrintSwatchStep extends BasicStep implements IProfileStep {
	    protected StepProgressPanel printSwatchPanel;
	    private G7CalibrationPrintSwatchDropdownButton printButton;
	    StepState tempState;
	    final G7CalibrationSwatchStep swatchStep;
	    PrintSwatchStep(G7CalibrationSwatchStep s)
	    {
	        super(s.wizard, s);
	        swatchStep = s;
	        String descript= s.getString("g7_calibration_swatch_print_instructions");
	        String success = s.getString("g7_calibration_swatch_printed");;
	        String failure= s.getString("g7_calibration_swatch_failure");;

	        printSwatchPanel= new StepProgressPanel(1, descript, success, failure);
	        printSwatchPanel.setOpaque(false);
	        printButton = new G7CalibrationPrintSwatchDropdownButton(s, this);
	        printButton.setOpaque(false);
	        // Without the G7 curve profiler feature the print panel and button stay disabled, and
	        // enableComponents keeps them so.
	        if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE))
	        {
	        	printSwatchPanel.setEnabled(false);
	        	printButton.setEnabled(false);
	        }
	        printSwatchPanel.addTop(s.createButtonPanel(printButton));
	        focusableComponents.add(printButton);
	        stepUI= printSwatchPanel;
	        // Together with isVisited always returning true, this step always counts as visited.
	        setVisited(true);
	    }

	   @Override
	    public void enableComponents(boolean vis)
	    {
	        if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE))
	            vis = false;
	        printButton.setEnabled(vis);
	        printSwatchPanel.setEnabled(vis);
	    }


	    @Override
	    public String getHeadline()
	    {
	        return swatchStep.getString("print_swatch");
	    }

	    @Override
	    public String getName()
	    {
	        return swatchStep.getString("print_swatch");
	    }

	    @Override
	    public void setState(StepState state)
	    {
	      super.setState(state);
	      printSwatchPanel.setState(state);
	      if (parentStep != null)
	          parentStep.setSubstepState(this, state);
	     }

	    @Override
	    public boolean isVisited(){
	        return true;
	    }

	    public IPrinter getPrinter()
	    {
	        return MediaManagerApp.getActivePrinter();
	    }

	    public IMedia getMedia()
	    {
	        // Requires a non-null mode on the parent step.
	        return swatchStep.mode.getMedia();
	    }

	    public IMode getMode()
	    {
	        return swatchStep.mode;
	    }

	    @Override
	    public void profileFailed(String msg)
	    {
	        // Profile callbacks can arrive from the worker, so the UI work is moved to the event
	        // thread. The mode is saved even on failure; FAILED and a warning follow only if that
	        // save fails too, and the wizard is told to show completion either way.
	        SwingUtilities.invokeLater(new Runnable()
	        {
	           public void run()
	           { 
	             if (!swatchStep.saveChanges())
	             {
	                 setState(StepState.FAILED);
	                 String dialogTitle = swatchStep.getString("g7_calibration_swatch_failure_title");
	                 String message = swatchStep.getString("g7_calibration_swatch_print_failed") + "\n\n"+
	                     swatchStep.getString("unable_to_save");
	                 MessageDialog warnDialog = new MessageDialog(dialogTitle, message, MessageDialog.WARNING_MESSAGE_ICON);

	                 warnDialog.showDialog(true);
	             }
	             swatchStep.wizard.showComplete();
	           }
	        });
	    }

	    @Override
	    public void profileSucceeded()
	    {
	        SwingUtilities.invokeLater(new Runnable()
	        {
	          public void run()
	          {
	            // The panel shows success before saving; a failed save then overrides it with
	            // FAILED and a warning.
	            printSwatchPanel.profileSucceeded();
	            if (!swatchStep.saveChanges())
	            {
	                 setState(StepState.FAILED);
	                 String dialogTitle = swatchStep.getString("g7_calibration_swatch_failure_title");
	                 String message = swatchStep.getString("g7_calibration_swatch_print_failed") + "\n\n"+
	                     swatchStep.getString("unable_to_save");
	                 MessageDialog warnDialog = new MessageDialog(dialogTitle, message, MessageDialog.WARNING_MESSAGE_ICON);

	                 warnDialog.showDialog(true);
	            }
	            swatchStep.wizard.showComplete();
	          }
	        });
	     }

	    @Override
	    public void profileStarted()
	    {
	        SwingUtilities.invokeLater(new Runnable()
	        {
	          public void run()
	          {
	          printSwatchPanel.profileStarted();
	          }
	        });
	    }

	    @Override
	    public void profileCanceled()
	    {
	        SwingUtilities.invokeLater(new Runnable()
	        {
	          public void run()
	          {
	             printSwatchPanel.profileCanceled();
	             // After a cancel the controls are re-enabled and the mode saved only if the
	             // default entry still has a table; otherwise the print controls are disabled.
	             // defaultModeData may create an entry here when the mode has none.
	             if (swatchStep.defaultModeData().getTable() != null)
	             {
	                 enableComponents(true);
	                 swatchStep.saveChanges();
	             }
	              else
	             {
	                 enableComponents(false);
	             }
	             swatchStep.wizard.showComplete();
	          }
	        });
	    }


	    @Override
	    public IModeData getModeData()
	    {
	        // Printing always targets the parent's default G7 entry, which the print button
	        // compares against defaultModeDataName.
	        return swatchStep.defaultModeData();
	    }
	}

	/**
	 * Second substep: reads the printed swatch through the drop-down button and saves the
	 * resulting table.
	 */
	static class ReadSwatchStep extends BasicStep implements IProfileStep {
	    protected StepProgressPanel readSwatchPanel;
	    private G7CalibrationReadSwatchDropdownButton readButton;

	    StepState tempState;
	    final G7CalibrationSwatchStep swatchStep;
	    ReadSwatchStep(G7CalibrationSwatchStep s)
	    {
	        super(s.wizard, s);
	        swatchStep = s;
	        String descript= s.getString("g7_calibration_swatch_read_instructions");
	        String success = s.getString("g7_calibration_swatch_read");;
	        String failure= s.getString("g7_calibration_swatch_read_failure");;

	        readSwatchPanel= new StepProgressPanel(2, descript, success, failure);
	        readSwatchPanel.setOpaque(false);
	        readButton = new G7CalibrationReadSwatchDropdownButton(s, this);
	        readButton.setOpaque(false);
	        readSwatchPanel.addTop(s.createButtonPanel(readButton));
	        focusableComponents.add(readButton);
	        // Without the G7 curve profiler feature the read controls start disabled, and
	        // enableComponents keeps them so.
	        if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE))
	            enableComponents(false);
	        stepUI = readSwatchPanel;
	        setVisited(true);
	    }

	    @Override
	    public void enableComponents(boolean vis)
	    {
	    	if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_GENERATEG7CURVE)) {
	            vis = false;
	    	}

	    	readButton.setEnabled(vis);
	        readSwatchPanel.setEnabled(vis);
	    }


	    @Override
	    public String getHeadline()
	    {
	        return swatchStep.getString("read_swatch");
	    }

	    @Override
	    public String getName()
	    {
	        return swatchStep.getString("read_swatch");
	    }

	    @Override
	    public void setState(StepState state)
	    {
	      super.setState(state);
	      readSwatchPanel.setState(state);
	      if (parentStep != null)
	          parentStep.setSubstepState(this, state);
	     }

	    @Override
	    public boolean isVisited(){
	        return true;
	    }

	    public IPrinter getPrinter()
	    {
	        return MediaManagerApp.getActivePrinter();
	    }

	    public IMedia getMedia()
	    {
	        return swatchStep.mode.getMedia();
	    }

	    public IMode getMode()
	    {
	        return swatchStep.mode;
	    }

	    @Override
	    public void profileFailed(String msg)
	    {
	        // As in the print step, a failure still attempts a save and shows FAILED with a
	        // warning only if that save fails; these read callbacks do not call showComplete.
	        SwingUtilities.invokeLater(new Runnable()
	        {
	           public void run()
	           {
	             if (!saveTableInfo())
	             {
	                 setState(StepState.FAILED);
	                 String dialogTitle = swatchStep.getString("g7_calibration_swatch_failure_title");
	                 String message = swatchStep.getString("g7_calibration_swatch_read_failed") + "\n\n"+
	                     swatchStep.getString("unable_to_save");
	                 MessageDialog warnDialog = new MessageDialog(dialogTitle, message, MessageDialog.WARNING_MESSAGE_ICON);

	                 warnDialog.showDialog(true);
	             }
	           }
	        });
	    }

	    @Override
	    public void profileSucceeded()
	    {
	        SwingUtilities.invokeLater(new Runnable()
	        {
	           public void run()
	           {
	        	 readSwatchPanel.profileSucceeded();
	             if (!saveTableInfo())
	             {
	                 setState(StepState.FAILED);
	                 String dialogTitle = swatchStep.getString("g7_calibration_swatch_failure_title");
	                 String message = swatchStep.getString("g7_calibration_swatch_read_failed") + "\n\n"+
	                     swatchStep.getString("unable_to_save");
	                 MessageDialog warnDialog = new MessageDialog(dialogTitle, message, MessageDialog.WARNING_MESSAGE_ICON);

	                 warnDialog.showDialog(true);
	             }
	           }
	        });
	    }

	    @Override
	    public void profileStarted()
	    {
	        SwingUtilities.invokeLater(new Runnable()
	        {
	          public void run()
	          {
	          readSwatchPanel.profileStarted();
	          }
	        });
	    }

	    @Override
	    public void profileCanceled()
	    {
	        SwingUtilities.invokeLater(new Runnable()
	        {
	          public void run()
	          {
	             // Unlike the print step, a canceled read always re-enables the controls and
	             // saves, whether or not a table exists.
	             readSwatchPanel.profileCanceled();
	             enableComponents(true);
	             saveTableInfo();
	          }
	        });
	    }

	    @Override
	    public IModeData getModeData()
	    {
	        return swatchStep.defaultModeData();
	    }

	    /**
	     * Saves through the parent's saveChanges, which accepts the entry when its table or swatch
	     * is valid.
	     */
	    final boolean saveTableInfo()
	    {
	        return swatchStep.saveChanges();
	    }
	}
}
