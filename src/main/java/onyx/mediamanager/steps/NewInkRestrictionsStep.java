/*
 * Runs the wizard step that builds ink-restriction data for the selected print mode: print a
 * swatch, plus a spot-ink swatch for modes that mix spot and process inks, then read or import its
 * measurements and tune the restrictions in an editor. One shared instance listens for mode
 * updates. processModeChange records the new mode and raises a flag, and prepareForDisplay later
 * disposes the cached Profile, adjusts the ink configuration and sets each substep's state from
 * the stored swatch, table and options. The nested substeps get progress through IProfileStep
 * callbacks that the dropdown buttons call from Worker messages. All swatch work shares one lazily
 * built Profile; options pass to it as small XML fragments, and saveChanges persists it.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.SPPrinter;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.XMLUtil;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.mediamanager.controls.InkRestrictionsEditor;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.NewInkRestrictionsPrintTopic;
import onyx.mediamanager.helptopics.NewInkRestrictionsReadTopic;
import onyx.mediamanager.helptopics.NewInkRestrictionsValuesTopic;
import onyx.mediamanager.helptopics.PrintWhiteInkSwatchTopic;
import onyx.mediamanager.helptopics.ReadSwatchTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.repository.ModeRepository;

import org.w3c.dom.NodeList;

public class NewInkRestrictionsStep extends BasicStep implements IModeUpdateListener {

	/**
	 * The mode the step currently shows. processModeChange sets it, and the print buttons also
	 * overwrite it with the mode of the data they process. getProfile, defaultModeData and
	 * getChannelItems all read it.
	 */
	IMode mode;
	
    /**
     * Substep for the spot-ink swatch print. initUI creates it, and processModeChange shows its
     * panel only when the mode has both spot and process channels. Each callback wraps its state
     * change in a Worker message instead of touching the step directly.
     */
    private class PrintSpotSwatchStep extends BasicStep implements IProfileStep {
        protected StepProgressPanel printSpotSwatchPanel;
        private PrintSpotSwatchDropdownButton printSpotSwatchButton;
        
        PrintSpotSwatchStep() {
        	super(NewInkRestrictionsStep.this.wizard, NewInkRestrictionsStep.this);
        	
        	String headline = getString("print_spot_swatch_ink_restrictions");
        	String successDescription = getString("print_spot_swatch_complete");
            String summary = getString("print_spot_swatch_failure");
            // The panel's error summary is filled in only by profileFailed below, so it shows the
            // error text the profiler reported.
            printSpotSwatchPanel = new StepProgressPanel(1, headline, successDescription, summary);
            printSpotSwatchButton = new PrintSpotSwatchDropdownButton(this);
            printSpotSwatchPanel.addTop(printSpotSwatchButton);
            stepUI = printSpotSwatchPanel;
            
            // Registered so that the parent step's focus traversal includes this button once
            // initUI merges each substep's focusable components.
            focusableComponents.add(printSpotSwatchButton);
        }
        
        @Override
        public void profileFailed(final String error) {
        	new Worker(new IWorkMessage() {
                public void performWork(Worker arg0) {
                	// setState(INVALID) also sets the panel to INVALID and notifies the parent.
                	// The next line then sets the panel to FAILED, so the panel shows a failure
                	// while the step itself is marked invalid. Swapping the two lines would hide
                	// the failure display.
                	setState(StepState.INVALID);
                	printSpotSwatchPanel.setState(StepState.FAILED);
                	printSpotSwatchPanel.setErrorSummary(error);
                }
            }, (IWorkMessage) null);
        }

        @Override
        public void profileSucceeded() {
        	new Worker(new IWorkMessage() {
                public void performWork(Worker arg0) {
                	setState(StepState.COMPLETED);
                	printSpotSwatchPanel.setState(StepState.COMPLETED);
                	// A successful print counts as a change to the mode, so its modified time is
                	// refreshed in the repository.
                	ModeRepository.updateModifiedTime(getModeData().getMode());
                }
            }, (IWorkMessage) null);
        }

        @Override
        public void profileStarted() {
        	new Worker(new IWorkMessage() {
                public void performWork(Worker arg0) {
                	setState(StepState.PROCESSING);
                	printSpotSwatchPanel.setState(StepState.PROCESSING);
                }
            }, (IWorkMessage) null);
        }
        
        @Override
        public void enableComponents(boolean enable) {
            printSpotSwatchButton.setEnabled(enable);
        }
        
        public String getHeadline() {
            return getString("print_spot_swatch");
        }
        
        public String getName() {
            return getString("print_spot_swatch");
        }
        
        public ArrayList<ITopic> getTopics() {
            // Returns a copy, so callers can't change this step's topic list.
            return new ArrayList<ITopic>(topics);
        }

        /**
         * Keeps the step, its panel and the parent's view of the substep in step. Every state
         * change, including those from the profile callbacks, goes through here.
         */
        public void setState(StepState state) {
        	super.setState(state);
            printSpotSwatchPanel.setState(state);
            
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

        @Override
        public IModeData getModeData() {
            // Uses the outer step's first ink-restriction mode data, so all three substeps and the
            // outer step work on the same data.
            return defaultModeData();
        }

        @Override
        public void profileCanceled() {
        	new Worker(new IWorkMessage() {
                public void performWork(Worker arg0) {
                	// A canceled print leaves the step INCOMPLETE, whatever it was before.
                	// ReadSwatchStep instead restores its earlier state.
                	setState(StepState.INCOMPLETE);
                	printSpotSwatchPanel.setState(StepState.INCOMPLETE);
                }
            }, (IWorkMessage) null);     
        }

		public IPrinter getPrinter() {	
			return MediaManagerApp.getActivePrinter();
		}

		public IMedia getMedia() {
			return mode.getMedia();
		}

		public IMode getMode() {
			return mode;
		}
	}
    
    /**
     * Substep for printing the main ink-restriction swatch. Apart from its own strings and button,
     * it mirrors the spot-swatch substep, except that profileFailed here sets no error summary.
     */
    private class PrintSwatchStep extends BasicStep implements IProfileStep {
        protected StepProgressPanel printSwatchPanel;
        private PrintIRSwatchDropdownButton printSwatchButton;
        
        PrintSwatchStep() {
        	super(NewInkRestrictionsStep.this.wizard, NewInkRestrictionsStep.this);
        	
        	String headline = getString("print_swatch_ink_restrictions");
        	String successDescription = getString("print_swatch_complete");
            String summary = getString("print_swatch_failure");
            printSwatchPanel = new StepProgressPanel(1, headline, successDescription, summary);
            printSwatchButton = new PrintIRSwatchDropdownButton(this);
            printSwatchPanel.addTop(printSwatchButton);
            stepUI = printSwatchPanel;
            
            focusableComponents.add(printSwatchButton);
        }
        
        @Override
        public void profileFailed(final String error) {
        	new Worker(new IWorkMessage() {
				@Override
				public void performWork(Worker worker) {
                	// As in the spot substep, the step ends INVALID while its panel is then forced
                	// to FAILED.
                	setState(StepState.INVALID);
                	printSwatchPanel.setState(StepState.FAILED);
				}	
            }, (IWorkMessage) null);
        }

        @Override
        public void profileSucceeded() {
        	new Worker(new IWorkMessage() {
				@Override
				public void performWork(Worker worker) {
                	setState(StepState.COMPLETED);
                	printSwatchPanel.setState(StepState.COMPLETED);
                	// Records the print as a change to the mode in the repository.
                	ModeRepository.updateModifiedTime(getModeData().getMode());
				}
		
            }, (IWorkMessage) null);
        }

        @Override
        public void profileStarted() {
        	new Worker(new IWorkMessage() {
				@Override
				public void performWork(Worker worker) {
                	setState(StepState.PROCESSING);
                	printSwatchPanel.setState(StepState.PROCESSING);
				}	
            }, (IWorkMessage) null);
        }

        @Override
        public void profileCanceled() {
        	new Worker(new IWorkMessage() {
				@Override
				public void performWork(Worker worker) {
                	setState(StepState.INCOMPLETE);
                	printSwatchPanel.setState(StepState.INCOMPLETE);
				}
		
			}, (IWorkMessage) null);
        }

        
        @Override
        public void enableComponents(boolean enable) {
            // PrintIRSwatchDropdownButton.setEnabled also requires printing to be enabled
            // app-wide, so passing true may still leave the button disabled.
            printSwatchButton.setEnabled(enable);
        }
        
        public String getHeadline() {
            return getString("print_swatch");
        }
        
        public String getName() {
            return getString("print_swatch");
        }
        
        public ArrayList<ITopic> getTopics() {
            return new ArrayList<ITopic>(topics);
        }

        public void setState(StepState state) {
        	super.setState(state);
            printSwatchPanel.setState(state);
            
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

		@Override
		public IModeData getModeData() {
			// Shares the outer step's default ink-restriction mode data.
			return defaultModeData();
		}

		public IPrinter getPrinter() {
			return MediaManagerApp.getActivePrinter();
		}

		public IMedia getMedia() {
			return mode.getMedia();
		}

		public IMode getMode() {
			return mode;
		}
	}
    
    /**
     * Substep for reading the printed swatch or importing readings. The outer step enables its
     * components only when a valid swatch exists. On cancel, it restores the state it had before
     * the read started instead of dropping to INCOMPLETE.
     */
    private class ReadSwatchStep extends BasicStep implements IProfileStep {
        protected StepProgressPanel readSwatchPanel;
        private ReadIRSwatchDropdownButton readSwatchButton;
        
        /**
         * State restored when a read is canceled. It is saved when a read starts.
         */
        StepState tempState;
        
        ReadSwatchStep() {
        	super(NewInkRestrictionsStep.this.wizard, NewInkRestrictionsStep.this);
        	
        	String headline = getString("read_swatch_ink_restrictions");
        	String successDescription = getString("read_swatch_complete");
            String summary = getString("read_swatch_failure");
            // Built before initUI adds ReadSwatchTopic's siblings, this substep adds its own help
            // topic, which getTopics hands back as a copy.
            readSwatchPanel = new StepProgressPanel(2, headline, successDescription, summary);
            readSwatchButton = new ReadIRSwatchDropdownButton(this);
            readSwatchButton.setOpaque(false);
            readSwatchPanel.addTop(readSwatchButton);
            stepUI = readSwatchPanel;
            
            focusableComponents.add(readSwatchButton);        
            topics.add(new ReadSwatchTopic());
        }
        
        @Override
        public void profileFailed(final String error) {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
					setState(StepState.INVALID);
                	readSwatchPanel.setState(StepState.FAILED);
				}
            }, (IWorkMessage) null);    	
        }

        @Override
        public void profileSucceeded() {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
                    setState(StepState.COMPLETED);
                    readSwatchPanel.setState(StepState.COMPLETED);
                    ModeRepository.updateModifiedTime(getModeData().getMode());
				}	
            }, (IWorkMessage) null);	
        }

        @Override
        public void profileStarted() {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
                    // Saves the pre-read state before it is overwritten with PROCESSING.
                    // profileCanceled relies on this having run first in the same work order.
                    tempState = getState();
                    setState(StepState.PROCESSING);
                    readSwatchPanel.setState(StepState.PROCESSING);
				}	
            }, (IWorkMessage) null);		
        }

        @Override
        public void profileCanceled() {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
                    // Restores the state captured in profileStarted, so canceling a reread of an
                    // already completed swatch keeps it COMPLETED.
                    setState(tempState);
                    readSwatchPanel.setState(tempState);					
				}
            }, (IWorkMessage) null);        
        }

        @Override
        public void enableComponents(boolean enable) {
            // Unlike the print substeps, this also enables or disables the panel itself, not only
            // the button.
            readSwatchPanel.setEnabled(enable);
            readSwatchButton.setEnabled(enable);
        }
        
        public String getHeadline() {
            return getString("read_swatch");
        }
        
        public String getName() {
            return getString("read_swatch");
        }
        
        public ArrayList<ITopic> getTopics() {
            return new ArrayList<ITopic>(topics);
        }

        public void setState(StepState state) {
        	super.setState(state);
            readSwatchPanel.setState(state);
            
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

		@Override
		public IModeData getModeData() {
			return defaultModeData();
		}

		public IPrinter getPrinter() {
			return MediaManagerApp.getActivePrinter();
		}

		public IMedia getMedia() {
			return mode.getMedia();
		}

		public IMode getMode() {
			return mode;
		}
	}
    
    /**
     * The single shared step. getInstance creates it under the class lock.
     */
    @GuardedBy("NewInkRestrictionsStep.class")
    private static NewInkRestrictionsStep instance;
    
    
    /**
     * Collapsible panel that wraps the editor. initUI and its collapse listener move it between
     * the NORTH stack and CENTER.
     */
    StepProgressPanel editorPanel;
    InkRestrictionsEditor editor;
    
    private PrintSpotSwatchStep printSpotSwatchStep;
    PrintSwatchStep printSwatchStep;
    ReadSwatchStep readSwatchStep;
    
    /**
     * Lazily created by getProfile for the current mode and disposed by cleanup. Because it is
     * tied to the mode it was built for, cleanup has to run after a mode change before the next
     * getProfile call.
     */
    private Profile profile = null;
    private Profile spotProfile = null;
    
    /**
     * This flag is set to <code>true</code> when the swatch options are changed; it is reset when a new mode
     * is selected or displayed.
     */
    private boolean swatchChanged = false;
    
    /**
     * This flag is set to <code>true</code> when a new mode is sent for processing; it is set to <code>false</code>
     * at the end of {@link #prepareForDisplay} call.
     */
    private boolean modeChanged = false;
    
    /**
     * The first call builds the step and its UI. Later calls only replace the wizard reference, so
     * the UI and its current mode state persist across wizard uses.
     */
    public synchronized static NewInkRestrictionsStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new NewInkRestrictionsStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }
        
        return instance;
    }
    
    private NewInkRestrictionsStep(IWizard wizard) {
        super(wizard, null);
        
        // The step registers as a mode-update listener once, at construction, and then receives
        // processModeChange calls for its whole life.
        ModeUpdateManager.addListener(this);
    }

    /**
     * Builds the full UI: the three substeps stacked at the top, the collapsible editor, and a
     * test-image step at the bottom. It also gathers focusable components and help topics. It
     * clears topics and focusable components first, so it starts from empty lists.
     */
    private void initUI() {
        topics.clear();
        focusableComponents.clear();
        
        // StackedBorderLayout lets several components share the NORTH position. The substep panels
        // are stacked there in the order they are added.
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));    
        
        printSpotSwatchStep = new PrintSpotSwatchStep();
        printSwatchStep = new PrintSwatchStep();
        readSwatchStep = new ReadSwatchStep();
        
        // The editor starts collapsed unless the inkr_collapse_advanced property is set to
        // something other than "true". Any missing value counts as "true".
        boolean collapseAdvanced = Boolean.parseBoolean(OnyxApp.getProperty("inkr_collapse_advanced", "true"));
        
        editor = new InkRestrictionsEditor(this);
        editorPanel = new StepProgressPanel(-1, getString("ink_restrictions_editor_desc"));
        editorPanel.setOptional(true, OptionalSymbol.BLACK_DIAMOND);
        JComponent button = editor.getGamutButton();
        if(button != null)
        	editorPanel.addTop(button);
        editorPanel.add(editor, BorderLayout.CENTER);
        editorPanel.setCollapsible(true, collapseAdvanced);
        editorPanel.addCollapseListener(new StepProgressPanel.ICollapseListener() { 
        	
            @Override
            public void stackChange(boolean collapsed) {
                // The panel is removed first and then re-added at its new position, so it is never
                // held at two positions at once. Collapsed, it joins the NORTH stack; expanded, it
                // takes CENTER to get the spare space.
                stepUI.remove(editorPanel);

                if (collapsed) {
                    // collapsing
                    stepUI.add(editorPanel, BorderLayout.NORTH);
                } else {
                    // expanding
                    stepUI.add(editorPanel, BorderLayout.CENTER);
                }
                
                // Revalidating is needed for the layout to apply the move.
                stepUI.validate();
            }
        });
        
        steps.clear();
        steps.add(printSpotSwatchStep);
        steps.add(printSwatchStep);
        steps.add(readSwatchStep);

        // Focus order follows the substep order, then the editor's components.
        for (IStep step : steps) {
            focusableComponents.addAll(step.getFocusableComponents());
        }
        
        focusableComponents.addAll(editor.getFocusableComponents());
        
        stepUI.add(printSpotSwatchStep.getUI(), BorderLayout.NORTH);
        stepUI.add(printSwatchStep.getUI(), BorderLayout.NORTH);
        stepUI.add(readSwatchStep.getUI(), BorderLayout.NORTH);
        
        // Initial placement matches the starting collapse state, using the same rule as the
        // collapse listener.
        if (editorPanel.isCollapsed()) {
            stepUI.add(editorPanel, BorderLayout.NORTH);
        } else {
            stepUI.add(editorPanel, BorderLayout.CENTER);
        }
        
        stepUI.add(createTestImageStep(true, true), BorderLayout.SOUTH);
        
        topics.add(new NewInkRestrictionsPrintTopic());
        topics.add(new NewInkRestrictionsReadTopic());
        topics.add(new NewInkRestrictionsValuesTopic());
    }
    
    public String getHeadline() {
        return getString("restrictions_step_headline");
    }
    
    public String getName() {
        return getString("restrictions_step_title");
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        // Status entries are derived from the current mode alone. A null mode is handed straight
        // to StatusPanelCreator.
        return StatusPanelCreator.createStatusPanels(mode);
    }
    
    @Override
    public void processModeChange(Object src, IMode mode) {
    	// The check is by identity, so re-sending the same mode object keeps the current flags,
    	// topics and profile untouched.
    	if (this.mode == mode) {
            return;
        }
    	
    	this.mode = mode;
    	
    	// Only flags the change. The profile reset and state rebuild wait for prepareForDisplay,
    	// which clears this flag.
    	modeChanged = true;
    	swatchChanged = false;
    	
    	// Topics are rebuilt from scratch on every mode change. The white-ink topic goes first
    	// when it applies.
    	topics.clear();

        if (mode != null) {
            InkConfig inkConfig = mode.getInkConfig();
            int numSpotColors = inkConfig.getNumSpotColors();
            // Process channels are the mode's channels minus its spot channels. For example, 5
            // colors with 1 spot give 4 process channels, so the spot-swatch panel is shown. With
            // a null mode, the panel keeps its previous visibility.
            int numProcessColors = inkConfig.getNumColors() - numSpotColors;
            
            printSpotSwatchStep.getUI().setVisible(numSpotColors > 0 && numProcessColors > 0);
            if (numSpotColors > 0 && numProcessColors > 0) {
                topics.add(new PrintWhiteInkSwatchTopic());
            }
        }
            	
        topics.add(new NewInkRestrictionsPrintTopic());
        topics.add(new NewInkRestrictionsReadTopic());
        topics.add(new NewInkRestrictionsValuesTopic());

    	super.processModeChange(src, mode);
    }
    
    @Override
    public void prepareForDisplay() {
    	super.prepareForDisplay();

    	if (modeChanged) {
            // Must come before getSwatchOptions below, which would otherwise read options from the
            // previous mode's profile.
            cleanup();
            
            if (mode != null) {
            	sanitizeInkConfiguration(mode);
            	editor.updateMode();
            	swatchChanged = false;
            }

    		// When the swatch options carry PrintWhiteInk with value 1, the stored swatch is
    		// treated as a white-ink print. The spot substep is then COMPLETED and the regular
    		// print substep stays INCOMPLETE. Any other value, a missing node or unparsable
    		// options leave it false.
    		String printWhiteInkOption = "PrintWhiteInk"; 
    		boolean printWhiteInk = false;
    		String options = getSwatchOptions();
    		try {

    			NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/" + printWhiteInkOption);
    			if (nodes != null && nodes.getLength() > 0) {
    				String countStr = XMLUtil.getAttributeValue(nodes.item(0), "@value");
    				if (countStr != null) {
    					printWhiteInk = Integer.parseInt(countStr) == 1;
    				}
    			}
    		} catch (XMLUtil.XMLParsingException ignored) {}
    		// May be null when the mode has no ink-restriction data yet. Every substep is then set
    		// INCOMPLETE and the read substep and editor are disabled.
    		IModeData data = defaultModeData();
    		
    		if(data != null && printWhiteInk) 
    			printSpotSwatchStep.setState(StepState.COMPLETED);
			else
				printSpotSwatchStep.setState(StepState.INCOMPLETE);
    		
    		// The read and editor stages open only after a valid regular swatch. With a valid
    		// table, isSwatchValid decides both the read substep's state and whether the editor
    		// can be used. Without one, reading is allowed but the editor stays disabled.
    		if (data != null && data.getSwatch() != null && data.getSwatch().isValid() && !printWhiteInk) {
    			printSwatchStep.setState(StepState.COMPLETED);
            	readSwatchStep.enableComponents(true);
                if (data.getTable() != null && data.getTable().isValid()) {
                	boolean isValid = isSwatchValid();
                	if (isValid) {
                		readSwatchStep.setState(StepState.COMPLETED);
                		
                	} else {
                		readSwatchStep.setState(StepState.INCOMPLETE);
                	}
                	editor.setEnabled(isValid);
                	editorPanel.setEnabled(isValid);
                } else {
                	readSwatchStep.setState(StepState.INCOMPLETE);
                	editor.setEnabled(false);
                	editorPanel.setEnabled(false);
                }
    		} else {
                printSwatchStep.setState(StepState.INCOMPLETE);
                
                readSwatchStep.setState(StepState.INCOMPLETE);
                readSwatchStep.enableComponents(false);
                
                editor.setEnabled(false);
                editorPanel.setEnabled(false);        		
    		}
    		
    		//always enable print swatch if the mode is selected
    		printSwatchStep.enableComponents(true);
    		
            // Cleared last, so a later prepareForDisplay with the same mode skips all of the
            // above.
            modeChanged = false;
    	}
    }
    
    /**
     * The swatch counts as valid when its step-0 special info has a non-empty
     * ChannelSeparations/Curve0 element. Missing info, a missing or empty element, or unparsable
     * XML all give false.
     */
    final boolean isSwatchValid() {
    	String info = getSwatchSpecialInfo(0);
    	try {
    		NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(info), "SwatchSpecialInfo/ChannelSeparations/Curve0");
    		if ((nodes != null) && (nodes.getLength() > 0) && (nodes.item(0).getChildNodes().getLength() > 0)) {
    			return true;
    		} else {
    			return false;
    		}
    	} catch (XMLUtil.XMLParsingException e) {
    		return false;
    	}
    }

    
    /**
     * Disposes the profile objects, and releases the memory.
     */
    public void cleanup() {
        // Each profile is disposed before being dropped, and the null checks make repeated calls
        // harmless. The next getProfile call builds a new profile.
        if (profile != null) {
            profile.dispose();
            profile = null;
        }

    	if (spotProfile != null) {
            spotProfile.dispose();
            spotProfile = null;
        }
    }
    
    /**
     * Returns the profile object. If it has not yet been created, creates it and loads its swatch.
     * @return the profile object.
     */
    final Profile getProfile() {
        // The profile is created for the current default mode data and mode as a non-spot profile.
        // A failed loadSwatch is only printed, and the new profile is still cached and returned,
        // so callers get a non-null profile.
        if (profile == null) {
        	boolean isSpot = false;
            profile = new Profile(defaultModeData(), this.mode, isSpot);
            
            try {
                profile.loadSwatch();
            } catch (ColorProcessException cpe) {
                cpe.printStackTrace();
            }
        }
        
        return profile;
    }
    
    /**
     * Finds the default mode data for the selected mode
     * @return the default mode data for the selected mode. 
     * Null if either the selected mode is null or if the selected mode does not have default modedata.
     */
    final IModeData defaultModeData() {
        // Returns the first element the collection's iterator yields. With several ink-restriction
        // data entries, which one is used depends on the collection's order.
        if (mode != null) {
        	Collection<IModeData> data = mode.getModeData(CMSType.INKRESTRICTION);
            if (data!= null && data.size() > 0) {
            	return data.iterator().next();
            }
        }
        
        return null;
    }  

    final String getString(String key) {
    	return StepUtils.getString(key);
    }
    
    public boolean needsSaving() {
        // True after any setSwatchOptions call since the last mode change, including one whose
        // update failed.
        return swatchChanged;
    }
  
    public void enableComponents(boolean enable) {
        super.enableComponents(enable);
        
        IModeData data = defaultModeData();
        // The test-image step is enabled only when the step itself is enabled and ink-restriction
        // data exists and is valid.
        enableTestImageStep(enable && data != null && data.isValid());
    }
    
    /**
     * Saves the swatch, rebuilds the table, and then rebuilds the printer's virtual pixel LUT. A
     * native failure in the LUT rebuild is ignored. It reports failure after a logged
     * ColorProcessException.
     */
    @Override
    public boolean saveChanges() {
    	try {
	        // The order matters: the swatch is saved before the table is built from it, and the
	        // LUT is rebuilt after the table. The editor is marked clean only when all of this got
	        // past the ColorProcessException points.
	        Profile profile = getProfile();
	        if (profile != null) {
	            profile.saveSwatch();
	            Profiler.constructTable(profile);
	            try {
	            	SPPrinter.buildVirtualPixelLut(
	            			MediaManagerApp.getActivePrinter().getName(), 
	            			mode.getMedia().getNameWithMediaGroup(), 
	            			mode.getName()
	            	);
	            } catch (NativeException exc) {
	            	// not treated as a fatal error
	            }
	            
	            editor.setDirty(false);
	        }    		
    	} catch (ColorProcessException e) {
    		ErrorLog.getInstance().logError(e.getMessage());
    		return false;
    	}
        
        return true;
    }
    
    /**
     * Returns null when the mode has no ink-restriction data or the profile rejects the request.
     * Creating the profile here makes it belong to the current mode.
     */
    public String getSwatchOptions() {
    	Profile profile;
    	if(defaultModeData() != null) {
			try {
				profile = getProfile();
				return profile.getSwatchOptions();
			}
			catch (ColorProcessException e) {
				ErrorLog.getInstance().logError("Could not load the Ink Restriction options (" + e.getMessage() + ")");
			}
    	}
    	return null;
    }
    
    public void setSwatchOptions(String options) {
    	if(defaultModeData() != null) {    		
    		try {
    			// The flag is set before the call, so needsSaving reports true even when the
    			// profile rejects the options.
    			swatchChanged = true;
    			getProfile().setSwatchOptions(options);
    		} catch (ColorProcessException e) {
    			ErrorLog.getInstance().logError("Could not load the Ink Restriction options (" + e.getMessage() + ")");
    		}
    	}
    }
    
    /**
     * step selects which swatch step's special info is returned. isSwatchValid asks for 0. Returns
     * null under the same conditions as getSwatchOptions.
     */
    public String getSwatchSpecialInfo(int step) {
    	if(defaultModeData() != null) {
			try {
				return getProfile().getSwatchSpecialInfo(step);
			} catch (ColorProcessException e) {
				ErrorLog.getInstance().logError("Could not load the Ink Restriction options (" + e.getMessage() + ")");
			}
    	}
    	return null;
    }
    
    public void setGamutSetting(String gamut) {
    	// Builds a Swatch/Data fragment that sets InitialGamut and turns UseTargetDensity on, then
    	// refreshes the editor. It then sends a second fragment that sets UseTargetDensity to 0,
    	// so the two options are applied in two separate calls.
    	StringBuilder string = new StringBuilder();
    	string.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    	string.append("<Swatch>\n");
    	string.append(" <Data>\n");
    	string.append("  <InitialGamut value=\""+gamut+"\"/>\n");
    	string.append("  <UseTargetDensity value=\"1\"/>\n");
    	string.append(" </Data>\n");
    	string.append("</Swatch>");
    	setSwatchOptions(string.toString());
    	editor.update();
    	useTargetDensities(false);
    }
    
    /**
     * Sends a fragment holding only UseTargetDensity, "1" or "0". Like every setter here, it marks
     * the step as needing saving.
     */
    final void useTargetDensities(boolean use) {
    	String flag = (use)?"1":"0";
    	StringBuilder string = new StringBuilder();
    	string.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    	string.append("<Swatch>\n");
    	string.append(" <Data>\n");
    	string.append("  <UseTargetDensity value=\""+flag+"\"/>\n");
    	string.append(" </Data>\n");
    	string.append("</Swatch>");
    	setSwatchOptions(string.toString());
    }
    
    /**
     * Sends a fragment holding only InitialSetup as "1" or "0", through the same path as the other
     * swatch option setters.
     */
    final void setInitialSetup(boolean value) {
    	String val = (value)?"1":"0";
    	StringBuilder string = new StringBuilder();
    	string.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    	string.append("<Swatch>\n");
    	string.append(" <Data>\n");
    	string.append("  <InitialSetup value=\""+val+"\"/>\n");
    	string.append(" </Data>\n");
    	string.append("</Swatch>");
    	setSwatchOptions(string.toString());
    }

    /**
     * <p>Perform some transforms on the ink configuration when possible.</p>
     * 
     * <p>The given <code>IMode</code> object is assumed to be not <code>null</code></p>.
     * 
     * @param mode The original mode whose ink configuration might be changed.
     */
    void sanitizeInkConfiguration(IMode mode) {
        InkConfig config = mode.getInkConfig();

        // Modes whose ink configuration doesn't support the new ink restrictions are left
        // unchanged and not saved.
        if (!InkRestrictionUtils.supportsNewInkRestrictions(config)) {
            return;
        }
        
        InkConfig newConfig = InkRestrictionUtils.convertToNewInkRestrictions(config);
        // The mode is saved and its modified time refreshed only when the conversion returns a
        // configuration.
        if (newConfig != null) {
            mode.setInkConfig(config);
            mode.save();
            ModeRepository.updateModifiedTime(mode);
        }
    }
    
    /**
     * <p>Returns the ColorSpace that is used to perform color calculation for this printer / media combination.</p>
     * @return the ColorSpace that is used to perform color calculation for this printer / media combination.
     */
    public ColorSpace getColorSpace() {
    	ColorSpace compatibleCS = null;
        // The media's color info takes precedence over the ink configuration's color space. With
        // no mode, a fixed OnxColorSpace instance is returned.
        if (mode != null) {
        	ColorInfo colorInfo = mode.getMedia().getColorInfo();
        	if (colorInfo != null)
        		compatibleCS = colorInfo.getCompatibleColorSpace();
        	else
        		compatibleCS = mode.getInkConfig().getCompatibleColorSpace();
        }
        else {
        	compatibleCS = OnxColorSpace.getInstance(3000);
        }
    	return compatibleCS;
    }
    
    /**
     * <p>Builds and returns all the channels / channelseps used in the ink restrictions UI.</p>
     * @return the ArrayList of ChannelItems
     */
    public ArrayList<ChannelItem> getChannelItems() {
        // Builds one ChannelItem for each channel in the ink configuration's MLInfo whose name
        // matches a color-space channel or a spot UID. Each item gets one ChannelSeparation for
        // each of the channel's separations. Returns null when no mode is selected.
        if (mode == null)
        	return null;
    	
        ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
        
        ColorSpace compatibleCS = getColorSpace();
        
        // Names that MLInfo channels must match: process channel names from the color space, and
        // generated spot UIDs.
        HashSet<String> channelMembers = new HashSet<String>();
        // Maps each generated spot UID to its spot definition's name. Process channels have no
        // entry, so they get a null spot name in their ChannelItem.
        HashMap<String, String> spotUIDToName = new HashMap<String, String>();
        
        ColorInfo colorInfo = mode.getMedia().getColorInfo();
        ArrayList<SpotDefinition> spotDefs = colorInfo == null ?
            new ArrayList<SpotDefinition>() : colorInfo.getSpotDefinitions();
        
        // Channels with index below numProcessCh are process channels named from the color space.
        // The rest are spots, named "Spot1", "Spot2" and so on, in spotDefs order. A media without
        // color info has no spot definitions, so all the color space's channels are named from it.
        int numChannels = colorInfo == null ? compatibleCS.getNumComponents() : colorInfo.getNumColors();
        // With color info, process channels come before spots. For example, 6 colors with 2 spots
        // give 4 process channels, and channels 4 and 5 become Spot1 and Spot2.
        int numProcessCh = colorInfo == null ? numChannels : colorInfo.getNumColors() - colorInfo.getNumSpotColors();
        
        int spotId = 0;
        for (int i = 0; i < numChannels; i++) {
        	if (i < numProcessCh) {
	        	// process channel
	        	String name;
	        	// OnxColorSpace supplies long channel names. Other color spaces fall back to the
	        	// standard ColorSpace.getName.
	        	if (compatibleCS instanceof OnxColorSpace) {
	        		name = ((OnxColorSpace)compatibleCS).getLongName(i);
	        	} else {
	        		name = compatibleCS.getName(i);
	        	}
	        	channelMembers.add(name);
        	} else {
        		// spot channel
        		String spotName = spotDefs.get(spotId).getName();
        		
        		// Spot UIDs count from 1, while spotId indexes spotDefs from 0.
        		String uid = "Spot" + (spotId+1);
        		spotId++;
        		
        		spotUIDToName.put(uid, spotName);
        		
        		channelMembers.add(uid);
        	}
        }
        
        MLInfo mlInfo = mode.getInkConfig().getMLInfo();
        
        // One color for each channel of the color space, indexed like the channels kept in the
        // loop below.
        Vector<Color> colors = new Vector<Color>(OnxColorSpace.getColors(compatibleCS));
        
        int partNumber = 0;
        int insertNumber = 0;
        
        // Records the MLInfo positions of channels that match no member name. Only the first
        // insertNumber entries are filled. These skipped positions are used below to shift the
        // color index of later channels down.
        int[] insertedIndices = new int[mlInfo.getChannelsPresent().size()];
        for (MLInfo.Channel channel : mlInfo.getChannelsPresent()) {
        	if (!channelMembers.contains(channel.getName())) {
        		insertedIndices[insertNumber++] = mlInfo.getChannelsPresent().indexOf(channel);
        	}
        }
        
        // Channels with no matching member are skipped. The ones kept get Channel0, Channel1 and
        // so on in MLInfo order.
        for (MLInfo.Channel channel : mlInfo.getChannelsPresent()) {
        	if (!channelMembers.contains(channel.getName())) { 
        		continue;
        	}
        	
        	String channelId = "Channel" + partNumber++;
        	int index = mlInfo.getChannelsPresent().indexOf(channel);
        	int colorIndex = index;
        	
        	// we have to recalculate the colorIndex for a potential
        	// difference in size between ml channelsPresent and colorspace colors.
        	for (int i = 0; i < insertNumber; i++) {
        		int insertedIndex = insertedIndices[i];
        		if (index > insertedIndex) {
        			colorIndex--;
        		}
        	}
        	
        	Color color = colors.get(colorIndex);
        	
        	// The ChannelItem is added to the result before its separations are attached.
        	ChannelItem chItem = new ChannelItem(editor, this, channel.getLocalizedName(), spotUIDToName.get(channel.getName()), color, channelId, "0", "0");
            channels.add(chItem);
            
            ArrayList<NameValuePair> channelSeps = mlInfo.getChannelData(channel);
            
            // Levels count down, so the first separation gets the highest level. For example,
            // three separations are named Level2, Level1 and Level0.
            int i = channelSeps.size() - 1;
            for (NameValuePair channelSep : channelSeps) {
            	String sName = channelSep.getName();
            	String sLevel = "Level" + i--;
            	
            	ChannelSeparation chSep;
            	
            	// The flag combination depends on position: a lone separation, the first, the last
            	// and a middle one each get their own set of flags. indexOf finds the first equal
            	// entry, so duplicate entries are classed by their first occurrence.
            	if (channelSeps.size() == 1) {
            		// one separation. Just create a normal one
            		chSep = new ChannelSeparation(editor, this, sName, channelId, sLevel, false, true, false, false);
            	} else {
            		// more than one channel separation
            		if (channelSeps.indexOf(channelSep) == 0) {
            			// first
            			chSep = new ChannelSeparation(editor, this, sName, channelId, sLevel, false, true, true, true);
            		} else if (channelSeps.indexOf(channelSep) == channelSeps.size() - 1) {
            			// last
            			chSep = new ChannelSeparation(editor, this, sName, channelId, sLevel, true, true, false, false);
            		} else {
            			// somewhere in the middle
            			chSep = new ChannelSeparation(editor, this, sName, channelId, sLevel, true, true, true, true);
            		}
            	}
            	
                chItem.addChannelSep(chSep);
            }
        }

        return channels;
    }
    
    /**
     * Button that prints the regular ink-restriction swatch for its substep. When the mode has no
     * ink-restriction data, a click creates it and its swatch first, then marks the data as
     * default and starts printing in a Worker.
     */
    public class PrintIRSwatchDropdownButton extends JButton implements ActionListener {
        /**
         * Set by the check-box items in actionPerformed. The two items are in one ButtonGroup, so
         * at most one is selected; "print after reviewing" starts selected, which matches this
         * field's initial false.
         */
        private boolean printImmediately;
        
        private JCheckBoxMenuItem optionsMenuItem;
        private JCheckBoxMenuItem immediateMenuItem;
        
        final IProfileStep step;
        
        public PrintIRSwatchDropdownButton(final IProfileStep s) {
            super(StepUtils.getString("print_swatch"), null);
            
            // create pop-up menu
            JPopupMenu menu = new JPopupMenu();
            
            optionsMenuItem = new JCheckBoxMenuItem(getString("print_after_reviewing"));
            optionsMenuItem.setSelected(true);
            optionsMenuItem.addActionListener(this);
            menu.add(optionsMenuItem);
            
            immediateMenuItem = new JCheckBoxMenuItem(getString("print_immediately"));
            immediateMenuItem.addActionListener(this);
            menu.add(immediateMenuItem);
            
            ButtonGroup printTypeGroup = new ButtonGroup();
            printTypeGroup.add(optionsMenuItem);
            printTypeGroup.add(immediateMenuItem);
            
            step = s;
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	
                	IModeData data = step.getModeData();
                    
                    // Creates the ink-restriction mode data on demand. The profile built for the
                    // swatch comes from getProfile, which uses whatever profile is cached for the
                    // current mode.
                    if (data == null) {                    	
                        data = mode.createModeData(CMSType.INKRESTRICTION, "Ink Restrictions");
                        
                        try {
                            Profiler.createSwatch(getProfile());
                        } catch (ColorProcessException exception) {
                            ErrorLog.getInstance().logError("Unable to create ink restrictions swatch (" + exception.getMessage() + ")");
                        }
                    }
                    
                    // Marked default so that defaultModeData, and through it the substep's
                    // getModeData, finds this data.
                    data.setDefault(true);
                    
                    // Re-reads the data through the step rather than using the local reference.
                    processSwatch(step.getModeData());
                }
            });
        }
        
        public boolean isPrintImmediately() {
            return printImmediately;
        }
        
        /**
         * Queues the print in a Worker, with an empty second message. The step hears
         * profileStarted first, then exactly one of succeeded, canceled or failed. A CANCEL status
         * counts as a cancel; every other ColorProcessException counts as a failure.
         */
        public void processSwatch(final IModeData data) {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
					step.profileStarted();
					// Writes the outer step's mode field directly. processModeChange is bypassed,
					// so the modeChanged and swatchChanged flags are untouched.
					mode = data.getMode();
					
					try {
						Profile prof = getProfile();
						prof.setCMM(CMMType.ONYX);
						// The ONYX CMM is set on the shared profile just before printing. false
						// selects the regular swatch, whereas the spot button passes true.
						Profiler.printIRSwatch(prof, false);
						step.profileSucceeded();
					} catch (ColorProcessException e) {
						if (e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled();
						} else {
							step.profileFailed(e.getMessage());
						} 
					}
				}     	
            }, new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
				}	
            });
        }
        
        /**
         * Sets the print choice from whichever check-box item fired. Any other source, such as the
         * button itself, leaves it as it was.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource().equals(immediateMenuItem)) {
                printImmediately = true;
            } else if (e.getSource().equals(optionsMenuItem)) {
                printImmediately = false;
            }
        }
        
        @Override
        public void setEnabled(boolean b) {
        	// Printing must also be enabled app-wide. Both setEnabled and isEnabled apply that
        	// check, so the result follows the app setting even if it changes later.
        	super.setEnabled(b && MediaManagerApp.isPrintingEnabled());
        }
        
        @Override
        public boolean isEnabled() {
        	return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
        }
    }
    
    /**
     * Button for the spot-ink swatch. It behaves like PrintIRSwatchDropdownButton, creating the
     * data on demand and running the same Worker sequence, but with its own label and true passed
     * to printIRSwatch.
     */
    public class PrintSpotSwatchDropdownButton extends JButton implements ActionListener {
        private boolean printImmediately;
        
        private JCheckBoxMenuItem optionsMenuItem;
        private JCheckBoxMenuItem immediateMenuItem;
        
        final IProfileStep step;
        
        public PrintSpotSwatchDropdownButton(final IProfileStep s) {
            super(StepUtils.getString("print_white_swatch"), null);
            
            // create pop-up menu
            JPopupMenu menu = new JPopupMenu();
            
            optionsMenuItem = new JCheckBoxMenuItem(getString("print_after_reviewing"));
            optionsMenuItem.setSelected(true);
            optionsMenuItem.addActionListener(this);
            menu.add(optionsMenuItem);
            
            immediateMenuItem = new JCheckBoxMenuItem(getString("print_immediately"));
            immediateMenuItem.addActionListener(this);
            menu.add(immediateMenuItem);
            
            ButtonGroup printTypeGroup = new ButtonGroup();
            printTypeGroup.add(optionsMenuItem);
            printTypeGroup.add(immediateMenuItem);
            
            step = s;
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	
                	IModeData data = step.getModeData();
                    
                    if (data == null) {                    	
                        data = mode.createModeData(CMSType.INKRESTRICTION, "Ink Restrictions");
                        
                        try {
                            Profiler.createSwatch(getProfile());
                        } catch (ColorProcessException exception) {
                            ErrorLog.getInstance().logError("Unable to create ink restrictions swatch (" + exception.getMessage() + ")");
                        }
                    }
                    
                    data.setDefault(true);
                    
                    processSwatch(step.getModeData());
                }
            });
        }
        
        public boolean isPrintImmediately() {
            return printImmediately;
        }
        
        /**
         * Reports profileStarted, then succeeded, canceled (CANCEL status) or failed, in the same
         * order as the regular print button.
         */
        public void processSwatch(final IModeData data) {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
					step.profileStarted();
					mode = data.getMode();
					
					try {
						Profile prof = getProfile();
						prof.setCMM(CMMType.ONYX);
						// true is the only difference from the regular swatch print.
						Profiler.printIRSwatch(prof, true);
						step.profileSucceeded();
					} catch (ColorProcessException e) {
						if (e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled();
						} else {
							step.profileFailed(e.getMessage());
						} 
					}
				}     	
            }, new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
				}	
            });
        }
        
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource().equals(immediateMenuItem)) {
                printImmediately = true;
            } else if (e.getSource().equals(optionsMenuItem)) {
                printImmediately = false;
            }
        }
        
        @Override
        public void setEnabled(boolean b) {
        	super.setEnabled(b && MediaManagerApp.isPrintingEnabled());
        }
        
        @Override
        public boolean isEnabled() {
        	return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
        }
    }

	/**
	 * Dropdown for reading the printed swatch. Clicking the button itself reads the swatch, and
	 * the menu offers importing a readings file or viewing the stored measurements. Reads and
	 * imports both end in processTable.
	 */
	public class ReadIRSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {
    	IProfileStep step;
    	/**
    	 * Shadows the outer step's mode inside this button. Assignments to mode in the Worker
    	 * messages below go to this field, while getProfile still uses the outer mode.
    	 */
    	IMode mode;
    	
    	private JMenuItem importReadingsMenuItem;
    	private JMenuItem viewMeasurementsMenuItem;
    	
        public ReadIRSwatchDropdownButton(final IProfileStep s) {
            super(StepUtils.getString("read_swatch"), null);
            
            // create pop-up menu
            JPopupMenu menu = new JPopupMenu();
            
            importReadingsMenuItem = new JMenuItem(getString("import_readings"));
            importReadingsMenuItem.addActionListener(this);
            menu.add(importReadingsMenuItem);
            
            ImageIcon icon = ImageUtil.createImageIcon(onyx.mediamanager.steps.NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16,16));
            viewMeasurementsMenuItem = new JMenuItem(getString("view_measurements"), icon);
            viewMeasurementsMenuItem.addActionListener(this); 
            menu.add(viewMeasurementsMenuItem);
            
            // Unlike the print buttons, this one attaches its menu, so the import and view items
            // can actually be chosen.
            setMenu(menu);
            
            setOpaque(false);
            addActionListener(this);
            step = s;
        }
        
        /**
         * Called before the menu opens. View Measurements is enabled only when stored swatch
         * options contain a Swatch/Data/Readings element. Any profile or parsing failure disables
         * it.
         */
        public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        	try {
        		if (NewInkRestrictionsStep.this.getState().equals(StepState.FAILED) 
        				|| NewInkRestrictionsStep.this.getState().equals(StepState.INVALID)) {
        			// measurements can't be viewed while the step is failed or invalid
        			viewMeasurementsMenuItem.setEnabled(false);

        			return;
        		}
        		
        		// Creating the profile here can build it for the current mode if none is cached
        		// yet.
        		String options = getProfile().getSwatchOptions();
        		
        		if ((options != null) && (options.length() > 0)) {
        			NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/Readings");
        			if ((nodes != null) && (nodes.getLength() > 0)) {
        				viewMeasurementsMenuItem.setEnabled(true);
        			} else {
        				viewMeasurementsMenuItem.setEnabled(false);
        			}
        		} else {
        			viewMeasurementsMenuItem.setEnabled(false);
        		}
        	} catch (ColorProcessException e) {
        		viewMeasurementsMenuItem.setEnabled(false);
        	} catch (XMLUtil.XMLParsingException e1) {
        		viewMeasurementsMenuItem.setEnabled(false);
        	}
        }
        
        /**
         * Queues either an import of the readings file fileName or, when fileName is null, a table
         * build from the swatch. It then writes the editor's current options back into the
         * profile, resets the editor and refreshes it.
         */
        private void processTable(final IModeData data, final String fileName) {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
					// profileStarted runs before the null check, so the substep saves its state
					// for cancel even when no data is present.
					step.profileStarted();
					if (data == null)
						return;
					
					// Assigns this button's own mode field, not the outer step's.
					mode = data.getMode();
					
					Profile prof;
					
					try {
						prof = getProfile();
						prof.setCMM(CMMType.ONYX);
						
						if (fileName != null) {
							Profiler.importMeasure(prof, fileName);
						} else {
							Profiler.createTable(prof);
						}
						
						// The editor's current options are applied after the table exists, so
						// edits made before the read carry over to the new table. This also marks
						// the step as needing saving.
						String opt = editor.getCurrentSwatchOptions();
						setSwatchOptions(opt);
						
						// setInitial comes before update, so the refreshed editor starts from the
						// values just read.
						editor.setInitial();
						editor.update();
						step.profileSucceeded();
					} catch (ColorProcessException e) {
						if (e.getType().equals(CMSStatus.CANCEL)) {
							step.profileCanceled();
						} else {
							step.profileFailed(e.getMessage());    					
						} 
					}
				}        	
            }, new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
				}	
            });
        }
        
        /**
         * Opens the stored measurements in a Worker. Failures are only logged, and no substep
         * state changes, since viewing doesn't alter the swatch.
         */
        private void viewMeasurements(final IModeData data) {
        	new Worker(new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
					if (data == null)
						return;
					
					mode = data.getMode();
					
					Profile prof;
				
					try {
						prof = getProfile();
						prof.setCMM(CMMType.ONYX);
						
						Profiler.viewMeasurements(prof);
					} catch (ColorProcessException e) {
						ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
					}
				}        	
            }, new IWorkMessage() {

				@Override
				public void performWork(Worker w) {
				}	
            });
        }
        
        /**
         * Takes labels from the import dialog's own resources so the file chooser matches that
         * dialog's language.
         */
        private String getDialogString(String key) {
            return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key); 
        }
        
        /**
         * Three paths: View Measurements, Import Readings, or any other source (the button click
         * itself), which starts a read.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource().equals(viewMeasurementsMenuItem)) {
            	viewMeasurements(step.getModeData());             
            } else if (e.getSource().equals(importReadingsMenuItem)) {
                try {
                    String options = getSwatchOptions();
                    
                    if ((options != null) && (options.length() > 0)) {
                        // -1 is passed to the dialog when the options carry no DataType value. The
                        // dialog is shown only when swatch options exist and are not empty.
                        int dataType = -1;
                        NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/DataType");
                        if ((nodes != null) && (nodes.getLength() > 0)) {
                            String dataTypeStr = XMLUtil.getAttributeValue(nodes.item(0), "@value");
                            if (dataTypeStr != null) {
                                dataType = Integer.parseInt(dataTypeStr);
                            }
                        }
                        
                        // UIManager keys are global, so these labels also apply to any file
                        // chooser created after this point.
                        UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
                        UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
                        UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
                        UIManager.put("FileChooser.openButtonText", getDialogString("open"));
                        UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
                        UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
                        
                        ImportReadingsDialog fileChooser = new ImportReadingsDialog(dataType);
                        int button = fileChooser.showOpenDialog(NewInkRestrictionsStep.this.stepUI);                         
                        // Only an approved choice with a selected file starts an import.
                        // Cancelling the dialog changes nothing.
                        if(button == JFileChooser.APPROVE_OPTION) {                    
                            File file = fileChooser.getSelectedFile();
                            if(file != null) {
                            	String fname = file.getAbsolutePath();
                            	processTable(step.getModeData(), fname);
                            }
                        }
                    }
                } catch (XMLUtil.XMLParsingException ex) {
                    ErrorLog.getInstance().logError("Could not parse the Ink Restriction options (" + ex.getMessage() + ")");
                }
            } else {
                // The read goes ahead unless the user declines the warning. A failure to get or
                // parse the options is logged and the read still runs.
                boolean process = true;
                
                try {
                    Profile profile = getProfile();
                    
                    String options = profile.getSwatchOptions();
                    
                    if ((options != null) && (options.length() > 0)) {
                        NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(options), "Swatch/Data/Readings");
                        // Existing readings would be replaced, so the user is warned first unless
                        // they turned the warning off.
                        if (nodes != null && nodes.getLength() > 0) {
                            String key = "show_read_swatch_warning";
                            boolean show = Boolean.parseBoolean(OnyxApp.getProperty(key, "true"));
                            if (show) {
                                String title = getString("read_swatch");
                                String message = getString("read_swatch_warning");
                                final ConfirmDialog dialog = new ConfirmDialog(true, title, message, true, ConfirmDialog.OK_CANCEL_OPTION);
                                
                                dialog.setVisible(true);
                                // The property stores whether to show the warning again. Ticking
                                // "don't show" saves "false", which skips the dialog on later
                                // reads.
                                String dontShow = dialog.dontShowSelected() ? "false" : "true";
                                OnyxApp.setProperty(key, dontShow);
                                
                                // Only an explicit yes continues. Any other way of closing the
                                // dialog cancels the read.
                                if (!dialog.yesPressed()) {
                                    process = false;
                                }
                            }
                        }
                    }
                } catch (ColorProcessException ex) {
                    ErrorLog.getInstance().logError("Unable to get the profile for the current mode (" + ex.getMessage() + ")");
                } catch (XMLUtil.XMLParsingException ex) {
                    ErrorLog.getInstance().logError("Unable to parse the profile's swatch options (" + ex.getMessage() + ")");
                }
                
                // A null file name makes processTable build the table from the swatch instead of
                // importing a file.
                if (process) {
                	processTable(step.getModeData(), null);
                }
            }
        }
    }
}
