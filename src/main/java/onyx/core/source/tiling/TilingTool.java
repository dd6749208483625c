/*
 * Shows a panel and a menu that set how the selected source pages are tiled (auto, auto even or
 * manual, with or without overlap), how large the overlap is, and which zero-line and dotted
 * overlap marks the selected sources carry. setSources and setSourcePages swap the change
 * listeners to the new selection and call updateProxy, which rebuilds the state of every control
 * from the pages and sources; page and source change events also lead back to updateProxy. User
 * input reaches actionPerformed and stateChanged, which write modes into the pages' TilingPolicy
 * objects or edit the sources' mark lists. Both handlers return at once while updatingUI is set,
 * so control changes made by updateProxy are not written back. The mode buttons and the setup
 * dialog act only on the first page.
 */
package onyx.core.source.tiling;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.TileDottedOverlapMarkFactory;
import onyx.core.marks.ZeroLineTileMarkFactory;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceState;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.core.source.tiling.TilingPolicy.TilingMode;
import onyx.core.util.ITool;
import onyx.framework.color.colorchooser.OnxColorChooserConfigureButton;
import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * TilingTool is the source tool panel and menu for setting the tiling mode,
 * the overlap and the tile marks of the selected source pages and sources.
 */
@LanguageResourceKey("core/sourcetool/tiling")
public class TilingTool extends JPanel implements ActionListener, ChangeListener, ISourceAccepter, ISourcePageAccepter, SourceChangeListener, SourcePageChangeListener, ITool, ISubscriber {
	
    /**
     * Red message shown by updateProxy when any selected page has an image template; it is created
     * in every case but placed in the panel only when the image template layout feature is
     * supported.
     */
    private WrappingEditorPane tilingDisabledLabel;
	private JRadioButton autoBtn;
	private JRadioButton autoEvenBtn;
	private JRadioButton manualBtn;
	private JButton setupBtn;
	/**
	 * Warning icon, with the invalid tiling text as its tooltip, made visible when any selected
	 * page reports an invalid tiling policy.
	 */
	private JLabel invalidTilingLabel;	
	private CompTitledPane titledPane;
	/**
	 * Serves as the title of titledPane; its state also decides whether the mode buttons and the
	 * setup dialog pick the _OVERLAP variant of a tiling mode.
	 */
	private TristateCheckBox enableOverlapCB;
	private JLabel colorLabel;
	private OnxColorChooserConfigureButton markColorButton;
	private JLabel overlapLabel;
	/**
	 * Overlap size; the handlers read and write it in millimetres through getmmValue and
	 * setmmValue, whatever units it displays in, and updateProxy resets its maximum for each
	 * selection.
	 */
	private InchEdit overlapSpinner;
	private TristateCheckBox enableZeroLineCB;
	private TristateCheckBox enableDottedOverlapCB;
	/**
	 * The four side check boxes are enabled only while the dotted overlap box is fully selected;
	 * each one flips one side flag on every dotted overlap mark factory.
	 */
	private TristateCheckBox topDottedOverlapCB;
	private TristateCheckBox bottomDottedOverlapCB;
	private TristateCheckBox leftDottedOverlapCB;
	private TristateCheckBox rightDottedOverlapCB;

	/**
	 * Labels are greyed by switching between these two foreground colours rather than by disabling
	 * them.
	 */
	private Color fg = UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
	/**
	 * Colour given to newly created zero-line and dotted mark factories; updateProxy and the
	 * colour button handler keep it in step with markColorButton.
	 */
	private Color markColor = Color.BLACK;
	
	/**
	 * Current page selection; the mode buttons, the setup dialog and the menu sync use only
	 * element 0.
	 */
	private ArrayList<ISourcePage> pages;
	/**
	 * Current source selection, each registered with this tool as a change listener; the mark
	 * check boxes edit the mark lists of all of them.
	 */
	private ArrayList<ISource> sources;
	
	private ISourceToolUtilities toolUtilities;
	private JMenu menu;
	/**
	 * The menu items mirror the radio buttons and the overlap box; their actions re-dispatch
	 * synthetic events to the matching button branch of actionPerformed.
	 */
	private JRadioButtonMenuItem autoItem;
	private JRadioButtonMenuItem autoEvenItem;
	private JRadioButtonMenuItem manualItem;
	private JCheckBoxMenuItem overlapItem;

	/**
	 * True while updateProxy is setting the controls, so any events that arrive in that time are
	 * ignored by actionPerformed and stateChanged.
	 */
	private boolean updatingUI = false;

	/**
	 * TilingTool constructor 
	 */
	public TilingTool(ISourceToolUtilities toolUtilities) {
		super();
		this.toolUtilities = toolUtilities;
		sources = new ArrayList<ISource>();
		initializeUI();
		// enableControls and enableTilingControls touch fields that initializeUI creates, so they
		// must run after it.
		enableControls(false);
		enableTilingControls(false);
		// Must be non-null before setSourcePages or getToolMenu runs, since both read this list
		// directly; updateProxy treats a null list like an empty one.
		pages = new ArrayList<ISourcePage>();

		// subscribe...
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	/**
	 * Initialize the UI components and the tool menu.
	 */
	private void initializeUI() {
		// The tool panel is added before the titled overlap pane, both under "North".
		setLayout(new StackedBorderLayout());	
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		String overlap_label = this.getString("enable_overlap");
		enableOverlapCB = getCheckBox(overlap_label);
		enableOverlapCB.setBorder(null);
		// Putting the overlap check box in the pane header lets the same control both title the
		// overlap settings and switch overlap on or off.
		titledPane = new CompTitledPane(enableOverlapCB);
		titledPane.setBorderSpacing(5,5,5,5);           
		titledPane.getContentPane().add(createOverlapPanel());
		add(createToolPanel(), "North");
		add(titledPane, "North");
		
     	// The menu is built once here; getToolMenu later only sets which items are selected.
     	String name = this.getToolName();
		menu = new JMenu(name);
		ImageIcon icon = ImageUtil.createImageIcon(this.getClass(), "images/source_tiling_tool.png", new Dimension(16,16));
		menu.setIcon(icon);
		
		String automatic_tiling = this.getString("automatic_tiling");
		this.autoItem = new JRadioButtonMenuItem(automatic_tiling);
		autoItem.addActionListener(this);
		String auto_even_tiling = this.getString("auto_even_tiling");
		this.autoEvenItem = new JRadioButtonMenuItem(auto_even_tiling);
		autoEvenItem.addActionListener(this);
		String manual_tiling = this.getString("manual_tiling_elipses");
		this.manualItem = new JRadioButtonMenuItem(manual_tiling);
		manualItem.addActionListener(this);
		String overlap = this.getString("enable_overlap");
		overlapItem = new JCheckBoxMenuItem(overlap);
		overlapItem.addActionListener(this);
		
		// The three mode items are mutually exclusive; the overlap item stays outside the group
		// because overlap is combined with any mode.
		ButtonGroup group = new ButtonGroup();
		group.add(autoItem);
		group.add(autoEvenItem);
		group.add(manualItem);
		
		menu.add(autoItem);
		menu.add(autoEvenItem);
		menu.add(manualItem);
		menu.add(overlapItem);
	}

	/**
	 * Get a TristateCheckBox with the given label, listened to by this tool.
	 * @param label
	 * @return the check box
	 */
	private TristateCheckBox getCheckBox(String label) {
		// Every check box starts NOT_SELECTED and shares actionPerformed, which tells them apart
		// by comparing the event source.
		TristateCheckBox cb = new TristateCheckBox(label,TristateCheckBox.NOT_SELECTED);
		cb.addActionListener(this);
		cb.setOpaque(false);
		return cb;
	}
	
   /**
     * getString returns the Localized String
     * for the specified key in this components's properties file
     *
     * @param key String
     * @return
     */
    private String getString(String key) {
        // Looks the key up through ResourceProvider for this class, whose resource set is named by
        // the LanguageResourceKey annotation.
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

	/**
	 * Set the sources for this tool. Register/unregister listeners if necessary.
	 */
	@Override
	public void setSources(Collection<ISource> sources) {
		
		// remove listeners on old sources
		for (ISource source : this.sources) {
			// Listeners are removed before the list is cleared, so sources that leave the
			// selection no longer call sourceChanged on this tool.
			source.removeSourceChangeListener(this);
		}
		this.sources.clear();
		
		// A null collection counts as an empty selection: old listeners are removed and the list
		// stays empty.
		if(sources != null) {
			this.sources.addAll(sources);
			
			// add listeners to new sources
			for (ISource source : this.sources) {
				source.addSourceChangeListener(this);
			}
			
		}

        // update ui
        this.updateProxy(null);

	}
	
	/**
	 * Set the page selection and add property change listeners.
	 */
	@Override
	public void setSourcePages(Collection<ISourcePage> pages) {
		
		// remove listeners on old pages
		for (ISourcePage page : this.pages) {
			// Old page listeners are removed before the new selection is registered so that each
			// page holds at most this one registration from the current selection.
			page.removeSourcePageChangeListener(this);
		}
		this.pages.clear();
		
		// Unlike setSources there is no null check here; a null collection makes the for-each
		// throw NullPointerException.
		for (ISourcePage page : pages) {
			page.addSourcePageChangeListener(this);
			this.pages.add(page);
		}
		
		// update ui
        this.updateProxy(null);
		
	}
	/**
	 * Get the tool name for this tool
	 * @return tool name.
	 */
	@Override
	public String getToolName() {
		// The same localized name is used as the text of the tool menu.
		return this.getString("tiling_tool_name");
	}
	/**
	 * Get the tool icon for this tool
	 * @return tool icon.
	 */
	@Override
	public ImageIcon getToolIcon() {
		// Unlike the menu icon, which is scaled to 16 by 16, this icon is returned at its own
		// size.
		return ImageUtil.createImageIcon(TilingTool.class, "images/source_tiling_tool.png");
	}
	
	/**
	 * Get the tool menu, updated to the current selection
	 */
	@Override
	public JMenu getToolMenu() {
		// Syncs the items from the first page only; with an empty selection the items keep
		// whatever state they last had. For example, MANUAL_OVERLAP selects manualItem and ticks
		// overlapItem.
		if (pages.size() > 0) {
			TilingPolicy policy = pages.get(0).getTilingPolicy();
			if (policy.mode == TilingMode.AUTO || policy.mode == TilingMode.AUTO_OVERLAP) {
				autoItem.setSelected(true);
			}
			if (policy.mode == TilingMode.AUTO_EVEN || policy.mode == TilingMode.AUTO_EVEN_OVERLAP) {
				autoEvenItem.setSelected(true);
			}
			if (policy.mode == TilingMode.MANUAL || policy.mode == TilingMode.MANUAL_OVERLAP) {
				manualItem.setSelected(true);
			}
			// Overlap is read from three of the mode values; any other mode, EQUAL_OVERLAP and
			// EVEN_OVERLAP included, unticks the item.
			if (policy.mode == TilingMode.AUTO_OVERLAP || policy.mode == TilingMode.AUTO_EVEN_OVERLAP || policy.mode == TilingMode.MANUAL_OVERLAP) {
				overlapItem.setState(true);
			}
			else {
				overlapItem.setState(false);
			}
		}
		return menu;
	}

	/**
	 * Returns itself as a GUI component.
	 * @return itself
	 */
	@Override
	public JComponent getComponent() {return this;}

    /**
     * updateProxy is called to update the all UI component states.
     * @param changedObject Object the target causing the state change
     */
	public void updateProxy(Object changedObject) {
		// Set first so that any events fired while the controls are set below are ignored by the
		// handlers; both exits of this method clear it again.
		updatingUI = true;
        // With no pages every control is disabled and reset to its defaults: auto mode, all boxes
        // unticked, zero overlap, hidden warning and black marks.
        if (pages == null || pages.size() == 0) {
            enableControls(false);
            enableTilingControls(false);
            autoBtn.setSelected(true);
            enableOverlapCB.setSelected(false);
            enableZeroLineCB.setSelected(false);
    		enableDottedOverlapCB.setSelected(false);
    		topDottedOverlapCB.setSelected(false);
    		leftDottedOverlapCB.setSelected(false);
    		bottomDottedOverlapCB.setSelected(false);
    		rightDottedOverlapCB.setSelected(false);
            overlapSpinner.setValue(0.0);
            invalidTilingLabel.setVisible(false);
            markColorButton.setColor(Color.BLACK);
        	markColor = Color.BLACK;
        } 
        else { // have pages:
        	// A single page with an image template disables the whole tool and shows the red
        	// message; this branch returns early, so it clears updatingUI itself.
        	boolean hasTemplate = false;
			for (ISourcePage page : pages) {
				if (page.hasImageTemplate()) {
					hasTemplate = true;
					break;
				}
			}
			tilingDisabledLabel.setVisible(hasTemplate);
			if (hasTemplate) {
				enableControls(false);
	            enableTilingControls(false);
	            updatingUI = false;
	            return;
			}
			
			// True when any selected page belongs to an UNINTERPRETED source; the main controls
			// are then disabled for the whole selection.
			boolean interpreted_subset = false;
			for (ISourcePage page : pages) {
				if (page.getSource().getSourceState().equals(SourceState.UNINTERPRETED)) {
					interpreted_subset = true;
					break;
				}
			}
            enableControls(!interpreted_subset);
        	// The mode buttons, setup and the mode menu items are enabled only for exactly one
        	// page whose source is not UNINTERPRETED; with two pages they stay disabled while the
        	// overlap box can still be used.
        	boolean single_run = pages.size() == 1 && !interpreted_subset;
            autoEvenBtn.setEnabled(single_run);
			autoBtn.setEnabled(single_run);
            manualBtn.setEnabled(single_run);
            setupBtn.setEnabled(single_run);
			autoItem.setEnabled(single_run);
			autoEvenItem.setEnabled(single_run);
			manualItem.setEnabled(single_run);
            if (single_run) {
				// The button is chosen from the enum name: a name with both AUTO and EVEN selects
				// autoEvenBtn, one with AUTO alone selects autoBtn, and any other name, EQUAL and
				// EVEN included, selects manualBtn. For example, AUTO_EVEN_OVERLAP gives
				// autoEvenBtn and EVEN_OVERLAP gives manualBtn.
				if (pages.get(0).getTilingPolicy().mode.toString().contains("EVEN") && pages.get(0).getTilingPolicy().mode.toString().contains("AUTO")){
					autoEvenBtn.setSelected(true);
				} else if (pages.get(0).getTilingPolicy().mode.toString().contains("AUTO")) {
					autoBtn.setSelected(true);
				} else {
					manualBtn.setSelected(true);
				}
            }
            // Starts at Double.MAX_VALUE and shrinks to half of the smallest width or height among
            // the pages. For example, pages of 200 by 300 mm and 150 by 400 mm give min(100, 150,
            // 75, 200) = 75 mm.
            double maxValue_mm = Double.MAX_VALUE;
            // the overlap is limited to half of the smallest page dimension
			for (ISourcePage page : pages) {
				double doubMax = Math.min(maxValue_mm, page.getSize().getWidthmm()*0.5);
				maxValue_mm = Math.min(doubMax, page.getSize().getHeightmm()*0.5);
			}
			overlapSpinner.setmmMaximum(maxValue_mm);
			
			// Counts pages whose mode name contains OVERLAP; the three cases below are none, all
			// and some of the pages.
			int overlapCount = 0;
			for (ISourcePage page : pages) {
				if (page.getTilingPolicy().mode.toString().contains("OVERLAP")) {
					overlapCount++;
				}
    		}
			// No page has overlap, so all overlap settings are cleared and disabled; the overlap
			// box itself keeps the enabled state set by enableControls.
			if (overlapCount == 0) {
				enableOverlapCB.setSelected(false);
				enableZeroLineCB.setSelected(false);
				enableDottedOverlapCB.setSelected(false);
				topDottedOverlapCB.setSelected(false);
				leftDottedOverlapCB.setSelected(false);
				bottomDottedOverlapCB.setSelected(false);
				rightDottedOverlapCB.setSelected(false);
				overlapSpinner.setValue(0.0);
	            overlapLabel.setForeground(fgd);
	            colorLabel.setForeground(fgd);
	            enableTilingControls(false);
	            markColorButton.setColor(Color.BLACK);
	            markColor = Color.BLACK;
			}
			else if (overlapCount == pages.size()) {
				enableOverlapCB.setSelected(true);
				enableOverlapCB.setEnabled(true);
				markColorButton.setEnabled(true);
				colorLabel.setForeground(fg);
				// get color
				boolean same_color = true;
				// The first page's colour is the reference; any page with a different colour makes
				// the button fall back to black.
				Color color_match = null;
				for (ISourcePage page : pages) {
	            	if (color_match == null) {
	            		color_match = page.getMarkColor();
	            	} else if (!color_match.equals(page.getMarkColor())) {
	            		same_color = false;
	            		break;
	            	}
	            }
				if (same_color) {
            		markColorButton.setColor(color_match);
            		markColor = color_match;
            	} else {
            		markColorButton.setColor(Color.BLACK);
            		markColor = Color.BLACK;
            	}
				// overlap spinner
				overlapSpinner.setEnabled(true);
				overlapLabel.setForeground(fg);
				
				// Sizes are compared exactly with !=, and -1 marks disagreement, which makes the
				// spinner show no value instead of a number.
				double overlap_size = pages.get(0).getTilingOverlapSize();
	            for (ISourcePage page : pages) {
	            	if (page.getTilingOverlapSize() != overlap_size) {
	            		overlap_size = -1;
	            		break;
	            	}	            	
	            }
	            if (overlap_size == -1) {
	            	overlapSpinner.setNullDisplay(true);
	            } else {
	            	overlapSpinner.setNullDisplay(false);
					overlapSpinner.setmmValue(overlap_size);
	            }
				// anything from source marks?
				enableZeroLineCB.setEnabled(true);
				enableDottedOverlapCB.setEnabled(true);

				// The mark counts below are taken over sources, not pages. zeroCount counts every
				// zero-line factory, dottedCount counts sources with at least one dotted factory,
				// and each side count counts dotted factories with that side flag set.
				int zeroCount = 0;
				int dottedCount = 0;
				int dottedTopCount = 0;
				int dottedLeftCount = 0;
				int dottedBottomCount = 0;
				int dottedRightCount = 0;
				
				if (sources !=null && sources.size()>0) {
					for (ISource source : sources) {
						ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
						boolean hasDotted = false;
						for (ISourceMarkFactory command : marks) {
							if (command instanceof TileDottedOverlapMarkFactory) {
								hasDotted = true;
								TileDottedOverlapMarkFactory dottedMark = (TileDottedOverlapMarkFactory)command;
								if (dottedMark.isTopMark()) {
									dottedTopCount++;
								}
								if (dottedMark.isBottomMark()) {
									dottedBottomCount++;
								}
								if (dottedMark.isLeftMark()) {
									dottedLeftCount++;
								}
								if (dottedMark.isRightMark()) {
									dottedRightCount++;
								}
							} 
							else if (command instanceof ZeroLineTileMarkFactory) {
								zeroCount++;
							}
						}
						if (hasDotted) {
							dottedCount++;
						}
					}
				}
				// Tristate rule: a count of 0 unticks the box, a count equal to the number of
				// sources ticks it, and anything else shows DONT_CARE. For example, 2 of 3 sources
				// with a zero line gives DONT_CARE.
				if (zeroCount == 0) {
					enableZeroLineCB.setSelected(false);
				} else if (zeroCount == sources.size()) {
					enableZeroLineCB.setSelected(true);
				} else {
					enableZeroLineCB.setState(TristateCheckBox.DONT_CARE);
				}
				
	    		// The side boxes get their own states only when every source has dotted marks;
	    		// otherwise they are unticked.
	    		if (dottedCount == 0) {
	    			enableDottedOverlapCB.setSelected(false);
	    			topDottedOverlapCB.setSelected(false);
	    			leftDottedOverlapCB.setSelected(false);
	    			bottomDottedOverlapCB.setSelected(false);
	    			rightDottedOverlapCB.setSelected(false);
	    		} else if (dottedCount == sources.size()) {
	    			enableDottedOverlapCB.setSelected(true);
	    			if (dottedTopCount == 0) {
	    				topDottedOverlapCB.setSelected(false);
	    			} else if (dottedTopCount == sources.size()) {
	    				topDottedOverlapCB.setSelected(true);
	    			} else {
	    				topDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
	    			}
					if (dottedBottomCount == 0) {
						bottomDottedOverlapCB.setSelected(false);
	    			} else if (dottedBottomCount == sources.size()) {
	    				bottomDottedOverlapCB.setSelected(true);
	    			} else {
	    				bottomDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
	    			}
					if (dottedLeftCount == 0) {
						leftDottedOverlapCB.setSelected(false);
	    			} else if (dottedLeftCount == sources.size()) {
	    				leftDottedOverlapCB.setSelected(true);
	    			} else {
	    				leftDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
	    			}
					if (dottedRightCount == 0) {
						rightDottedOverlapCB.setSelected(false);
	    			} else if (dottedRightCount == sources.size()) {
	    				rightDottedOverlapCB.setSelected(true);
	    			} else {
	    				rightDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
	    			}
	    		} else {
	    			enableDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
	    			topDottedOverlapCB.setSelected(false);
	    			leftDottedOverlapCB.setSelected(false);
	    			bottomDottedOverlapCB.setSelected(false);
	    			rightDottedOverlapCB.setSelected(false);
	    		}
	    		// Only a fully SELECTED dotted box enables the side boxes; DONT_CARE or unticked
	    		// disables them.
	    		boolean dotted_enabled = enableDottedOverlapCB.getState().equals(TristateCheckBox.SELECTED);
	    		topDottedOverlapCB.setEnabled(dotted_enabled);
				bottomDottedOverlapCB.setEnabled(dotted_enabled);
				leftDottedOverlapCB.setEnabled(dotted_enabled);
				rightDottedOverlapCB.setEnabled(dotted_enabled);

			}
			else {
				// Some pages have overlap and some do not: the overlap box shows DONT_CARE but
				// stays enabled so the user can apply one state to all pages, while the overlap
				// settings are disabled.
				enableOverlapCB.setState(TristateCheckBox.DONT_CARE);
				enableOverlapCB.setEnabled(true);
				enableDottedOverlapCB.setSelected(false);
				topDottedOverlapCB.setSelected(false);
				leftDottedOverlapCB.setSelected(false);
				bottomDottedOverlapCB.setSelected(false);
				rightDottedOverlapCB.setSelected(false);
				overlapSpinner.setValue(0.0);
	            overlapLabel.setForeground(fgd);
	            enableTilingControls(false);
	            markColorButton.setColor(Color.BLACK);
			}
			
			// Manual setup needs a preview image, so this overrides the enabling done for a single
			// page above.
			if (pages.size() == 1 && (!pages.get(0).hasPreviewImage())) {
				setupBtn.setEnabled(false);
			}
			// One invalid page is enough to show the warning for the whole selection.
			boolean validTile = true;
            for (ISourcePage page : pages) {
                if (!page.isTilingPolicyValid()) {
                	validTile = false;
                    break;
                }
            }
            invalidTilingLabel.setVisible(!validTile);
        }
        
        // Cleared only after every control is set, so the handlers see the user's next change but
        // none of the changes made here.
        updatingUI = false;
	}
	
	/**
	 * Covers the mode buttons, setup, the titled pane, the overlap box, the warning label and
	 * every menu item; the overlap settings inside the pane are left to enableTilingControls.
	 */
	private void enableControls(boolean enable) {
		autoBtn.setEnabled(enable);
		autoEvenBtn.setEnabled(enable);
		manualBtn.setEnabled(enable);
		setupBtn.setEnabled(enable);
		titledPane.setEnabled(enable);
		invalidTilingLabel.setEnabled(enable);
		enableOverlapCB.setEnabled(enable);
		autoItem.setEnabled(enable);
		autoEvenItem.setEnabled(enable);
		manualItem.setEnabled(enable);
		overlapItem.setEnabled(enable);
		
	}
	/**
	 * Labels are greyed through their foreground colour; the other overlap controls are enabled or
	 * disabled directly.
	 */
	private void enableTilingControls(boolean enable) {
		overlapLabel.setForeground(enable ? fg : fgd);
		colorLabel.setForeground(enable ? fg : fgd);
		markColorButton.setEnabled(enable);
		overlapSpinner.setEnabled(enable);
		enableZeroLineCB.setEnabled(enable);
		enableDottedOverlapCB.setEnabled(enable);
		topDottedOverlapCB.setEnabled(enable);
		leftDottedOverlapCB.setEnabled(enable);
		bottomDottedOverlapCB.setEnabled(enable);
		rightDottedOverlapCB.setEnabled(enable);
	}
	/**
	 * Get a ToolPanel
	 * @return ToolPanel built in ToolPanelUI
	 */
	private JPanel createToolPanel() {
		// Creates the mode controls and the two labels that enableControls and updateProxy use, so
		// it must run before either of them.
		JPanel panel = ToolPanelUI.getStackedBorderPanel();
		String msg = getString("tiling_disabled");
		tilingDisabledLabel = ToolPanelUI.getWrappingEditorPane(msg, this);
		tilingDisabledLabel.setForeground(Color.RED);
		tilingDisabledLabel.setVisible(false);
		String automatic_tiling = this.getString("automatic_tiling");
		autoBtn = ToolPanelUI.getRadioButton(automatic_tiling);
		autoBtn.addActionListener(this);
		String auto_even_tiling = this.getString("auto_even_tiling");
		autoEvenBtn = ToolPanelUI.getRadioButton(auto_even_tiling);
		autoEvenBtn.addActionListener(this);
		String manual_tiling = this.getString("manual_tiling");
		manualBtn = ToolPanelUI.getRadioButton(manual_tiling);
		manualBtn.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(autoBtn);
		group.add(autoEvenBtn);
		group.add(manualBtn);
		// Auto mode is selected by default, matching the reset that updateProxy applies when
		// nothing is selected.
		autoBtn.setSelected(true);
		String setup = getString("setup");
		setupBtn = ToolPanelUI.getButton(setup, null);
		setupBtn.addActionListener(this);
		invalidTilingLabel = new JLabel();
		invalidTilingLabel.setIcon(ImageUtil.createImageIcon(TilingTool.class, "images/red_warning_small.png"));
		invalidTilingLabel.setToolTipText(getString("invalid_tiling"));
		invalidTilingLabel.setVisible(false);
		// The red message is added only when the image template feature is supported; otherwise it
		// is still created and toggled by updateProxy but never shown.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES) == true) {
			panel.add(tilingDisabledLabel, "North");
		}
		JPanel p = new JPanel();
		// The manual button, setup button and warning icon share one row, so the warning appears
		// next to the manual controls.
		p.setLayout(new StackedBorderLayout(10,10));
		p.add(manualBtn, "West");
		p.add(setupBtn, "West");
		p.add(invalidTilingLabel, "West");
		panel.add(autoBtn, "North");
		panel.add(autoEvenBtn, "North");
		panel.add(p, "North");
		
		panel.add(Box.createVerticalStrut(5), "North");
		return panel;
	}
	/**
	 * Get an OverlapPanel
	 * @return an OverlapPanel to be embedded in the TitledPane
	 */
	private JPanel createOverlapPanel() {
		JPanel panel = ToolPanelUI.getStackedBorderPanel();
		panel = new JPanel(new StackedBorderLayout());
		
		String overlap_size = this.getString("overlap_size");
		overlapLabel = ToolPanelUI.getLabel(overlap_size);
		// The upper bound given here is later replaced for each selection through setmmMaximum.
		overlapSpinner = ToolPanelUI.getInchEdit(0.0, 2.0, 0.1);
        // setDisplayUnits configures overlapSpinner, so it must run after the spinner is created.
        setDisplayUnits();
		overlapSpinner.setValue(0.0);
		// The change listener is added after the initial setValue, so setting up the spinner does
		// not call stateChanged.
		overlapSpinner.addChangeListener(this);
		
		String color = this.getString("color");
		colorLabel = new JLabel(color);
		markColorButton = new OnxColorChooserConfigureButton(Color.BLACK,true,null,false,false,null);
		markColorButton.addActionListener(this);
		
		String zero_line = this.getString("enable_zero_line");
		enableZeroLineCB = getCheckBox(zero_line);
				
		String dotted_overlap = this.getString("enable_dotted_overlap");
		enableDottedOverlapCB = getCheckBox(dotted_overlap);
		
		String top = this.getString("top");
		topDottedOverlapCB = getCheckBox(top);
		
		String bottom = this.getString("bottom");
		bottomDottedOverlapCB = getCheckBox(bottom);
		
		String left = this.getString("left");
		leftDottedOverlapCB = getCheckBox(left);
		
		String right = this.getString("right");
		rightDottedOverlapCB = getCheckBox(right);
		
		JPanel p1;	
		
		// indent the side check boxes by half a check box width
		JCheckBox cb = new JCheckBox("");
		int gW = (cb.getPreferredSize().width) / 2;
		p1 = ToolPanelUI.getGluePanel(overlapLabel, overlapSpinner); 
	    panel.add(p1, "North");
	    panel.add(Box.createVerticalStrut(10), "North");
	    p1 = ToolPanelUI.getGluePanel(colorLabel, markColorButton); 
	    panel.add(p1, "North");
	    p1 = ToolPanelUI.getGlueLeftPanel(enableZeroLineCB, null); 
	    panel.add(p1, "North");
	    p1 = ToolPanelUI.getGlueLeftPanel(enableDottedOverlapCB, null); 
	    panel.add(p1, "North");
	    p1 = ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(gW), topDottedOverlapCB); 
	    panel.add(p1, "North");
	    p1 = ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(gW), leftDottedOverlapCB); 
	    panel.add(p1, "North");
	    p1 = ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(gW), bottomDottedOverlapCB); 
	    panel.add(p1, "North");
	    p1 = ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(gW), rightDottedOverlapCB); 
	    panel.add(p1, "North");

		return panel;
	}
 /*
  * (non-Javadoc)
  * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
  */
 @Override
 public void actionPerformed(ActionEvent e) {
	 
	 // Ignores events caused by updateProxy setting the controls.
	 if (updatingUI) {
		 return;
	 }
	   
	 // Chooses AUTO or AUTO_OVERLAP according to the overlap box and writes the policy to the
	 // first page only if the mode actually changes.
	 if (e.getSource() == autoBtn) {
		 TilingPolicy currentPolicy = pages.get(0).getTilingPolicy();
		 if (enableOverlapCB.isSelected()) {
			 if (currentPolicy.mode != TilingMode.AUTO_OVERLAP) {
				 currentPolicy.mode = TilingMode.AUTO_OVERLAP;
				 // Auto modes drop any manual column and row lists, so switching back to manual
				 // starts from empty lists.
				 currentPolicy.columnList = new ArrayList<>();
				 currentPolicy.rowList = new ArrayList<>();
				 pages.get(0).setTilingPolicy(currentPolicy);
			 }
		 }
		 else if (currentPolicy.mode != TilingMode.AUTO) {
			 currentPolicy.mode = TilingMode.AUTO;
			 currentPolicy.columnList = new ArrayList<>();
			 currentPolicy.rowList = new ArrayList<>();
			 pages.get(0).setTilingPolicy(currentPolicy);
		 }
	 }
	 else if (e.getSource() == autoEvenBtn) {
		 TilingPolicy currentPolicy = pages.get(0).getTilingPolicy();
		 if (enableOverlapCB.isSelected()) {
			 if (currentPolicy.mode != TilingMode.AUTO_EVEN_OVERLAP) {
				 currentPolicy.mode = TilingMode.AUTO_EVEN_OVERLAP;
				 currentPolicy.columnList = new ArrayList<>();
				 currentPolicy.rowList = new ArrayList<>();
				 pages.get(0).setTilingPolicy(currentPolicy);
			 }
		 }
		 else if (currentPolicy.mode != TilingMode.AUTO_EVEN) {
			 currentPolicy.mode = TilingMode.AUTO_EVEN;
			 currentPolicy.columnList = new ArrayList<>();
			 currentPolicy.rowList = new ArrayList<>();
			 pages.get(0).setTilingPolicy(currentPolicy);
		 }
	 }
	 else if (e.getSource() == manualBtn) {
		 // Acts only when coming from one of the four auto modes; unlike the auto buttons, it
		 // keeps the column and row lists already in the policy.
		 if (pages.get(0).getTilingPolicy().mode == TilingMode.AUTO ||
				 pages.get(0).getTilingPolicy().mode == TilingMode.AUTO_OVERLAP ||
				 pages.get(0).getTilingPolicy().mode == TilingMode.AUTO_EVEN ||
				 pages.get(0).getTilingPolicy().mode == TilingMode.AUTO_EVEN_OVERLAP) {
			 // Setup can only be used with a preview image, so its button follows that state when
			 // switching to manual.
			 setupBtn.setEnabled(pages.get(0).hasPreviewImage());
			 
			 TilingPolicy currentPolicy = pages.get(0).getTilingPolicy();
			 if (enableOverlapCB.isSelected()) {
				 if (currentPolicy.mode != TilingMode.MANUAL_OVERLAP) {
					 currentPolicy.mode = TilingMode.MANUAL_OVERLAP;
					 pages.get(0).setTilingPolicy(currentPolicy);
				 }
			 }
			 else if (currentPolicy.mode != TilingMode.MANUAL) {
				 currentPolicy.mode = TilingMode.MANUAL;
				 pages.get(0).setTilingPolicy(currentPolicy);
			 }
		 }
	 }
	 else if (e.getSource() == setupBtn) {
		 // set the tilingpolicy mode to manual or manual_overlap if necessary
		 TilingPolicy currentPolicy = pages.get(0).getTilingPolicy();
		 // Selecting the manual button in code does not call this handler, so the manual mode is
		 // written to the page here before the dialog opens.
		 if (!manualBtn.isSelected()) {
			 manualBtn.setSelected(true);
			 currentPolicy.mode = enableOverlapCB.isSelected() ? TilingMode.MANUAL_OVERLAP : TilingMode.MANUAL;
			 pages.get(0).setTilingPolicy(currentPolicy);
		 }
		 //show ManualTilingDialog
		 ManualTilingDialog dialog =  new ManualTilingDialog(pages.get(0), this.toolUtilities, true);
		 // The dialog starts from the current policy and its column and row lists; acceptPressed
		 // is read right after setVisible returns.
		 dialog.setMode(currentPolicy, currentPolicy.columnList, currentPolicy.rowList);
		 dialog.setVisible(true);
		 
		 if (dialog.acceptPressed()== true) { // OK pressed
		 
			 // On accept, the dialog's mode, lists and column and row size replace those in the
			 // policy.
			 currentPolicy.mode = dialog.getTilingMode();
			 currentPolicy.columnList = dialog.getColumnList();
			 currentPolicy.rowList = dialog.getRowList();
			 Dimension dim = dialog.getColumnRowSize();
			 currentPolicy.columnWidth = dim.width;
			 currentPolicy.rowHeight = dim.height;
				
			 // The overlap box adds the overlap variant to the mode the dialog returns. For
			 // example, EQUAL with overlap ticked becomes EQUAL_OVERLAP, while a mode with no
			 // matching branch here is stored unchanged.
			 if (currentPolicy.mode == TilingMode.MANUAL && enableOverlapCB.isSelected()) {
				 currentPolicy.mode = TilingMode.MANUAL_OVERLAP;
			 }
			 else if (currentPolicy.mode == TilingMode.EQUAL && enableOverlapCB.isSelected()) {
				 currentPolicy.mode = TilingMode.EQUAL_OVERLAP;
			 }
			 else if (currentPolicy.mode == TilingMode.EVEN && enableOverlapCB.isSelected()) {
				 currentPolicy.mode = TilingMode.EVEN_OVERLAP;
			 }
			 pages.get(0).setTilingPolicy(currentPolicy);
			 dialog.cleanup();
		 }
	 }
	 else if (e.getSource() == this.enableOverlapCB) {
		 // Maps each page's mode to its overlap variant across the whole selection; modes that
		 // already include overlap are left unchanged, but the policy is still written back.
		 if (this.enableOverlapCB.isSelected()) {
			 for (ISourcePage sourcePage : pages) {
				 TilingPolicy policy = sourcePage.getTilingPolicy();
				 if (policy.mode == TilingMode.AUTO) {
					 policy.mode = TilingMode.AUTO_OVERLAP;
				 } else if (policy.mode == TilingMode.AUTO_EVEN) {
					 policy.mode = TilingMode.AUTO_EVEN_OVERLAP;
				 } else if (policy.mode == TilingMode.MANUAL) {
					 policy.mode = TilingMode.MANUAL_OVERLAP;
				 } else if (policy.mode == TilingMode.EQUAL) {
					 policy.mode = TilingMode.EQUAL_OVERLAP;
				 } else if (policy.mode == TilingMode.EVEN) {
						policy.mode = TilingMode.EVEN_OVERLAP;
				 }
				 sourcePage.setTilingPolicy(policy);
			 }
		 }
		 else {
			 // Turning overlap off maps each mode back to its plain form and also strips every
			 // zero-line and dotted factory from the sources.
			 for (ISourcePage sourcePage : pages) {
				 TilingPolicy policy = sourcePage.getTilingPolicy();
				 if (policy.mode == TilingMode.AUTO_OVERLAP) {
					 policy.mode = TilingMode.AUTO;
				 } else if (policy.mode == TilingMode.AUTO_EVEN_OVERLAP) {
					 policy.mode = TilingMode.AUTO_EVEN;
				 } else if (policy.mode == TilingMode.MANUAL_OVERLAP) {
					 policy.mode = TilingMode.MANUAL;
				 } else if (policy.mode == TilingMode.EQUAL_OVERLAP) {
					 policy.mode = TilingMode.EQUAL;
				 } else if (policy.mode == TilingMode.EVEN_OVERLAP) {
						policy.mode = TilingMode.EVEN;
				 }
				 sourcePage.setTilingPolicy(policy);
			 }
			 for (ISource source : sources) {
				 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
				 ArrayList<ISourceMarkFactory> existingMarks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				 for (ISourceMarkFactory mark : existingMarks) {
					 if (!(mark instanceof ZeroLineTileMarkFactory || mark instanceof TileDottedOverlapMarkFactory)) {
						 marks.add(mark);
					 }
				 }
				 // setSourceMarks is called only when at least one mark was removed, so sources
				 // without tile marks are left untouched.
				 if (marks.size() != existingMarks.size()) {
					 source.setSourceMarks(marks, MarkCommandType.OVERLAP);
				 }
			 }
		 } 
	 }
	 else if (e.getSource() == this.enableZeroLineCB) {
		 // Adds one new zero-line factory, in the current mark colour, to a copy of each source's
		 // mark list and sets that copy.
		 if (this.enableZeroLineCB.isSelected()) {
			 for (ISource source : sources) {
				 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				 marks.add(new ZeroLineTileMarkFactory(markColor));
				 source.setSourceMarks(marks, MarkCommandType.ZERO_LINE);
			 }
		 }
		 else {
			 // Unticking removes every zero-line factory from each source; sources that had none
			 // are not updated.
			 for (ISource source : sources) {
				 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
				 ArrayList<ISourceMarkFactory> existingMarks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				 for (ISourceMarkFactory mark : existingMarks) {
					 if (!(mark instanceof ZeroLineTileMarkFactory)) {
						 marks.add(mark);
					 }
				 }
				 if (marks.size() != existingMarks.size()) {
					 source.setSourceMarks(marks, MarkCommandType.ZERO_LINE);
				 }
			 }
		 }
	 }
	 else if (e.getSource() == this.enableDottedOverlapCB) {
		 // Adds one new dotted overlap factory, in the current mark colour, to each source.
		 if (this.enableDottedOverlapCB.isSelected()) {
			 for (ISource source : sources) {
				 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				 marks.add(new TileDottedOverlapMarkFactory(markColor));
				 source.setSourceMarks(marks, MarkCommandType.DOTTED_OVERLAP);
			 }
		 }
		 else {
			 // Unticking removes every dotted factory; setSourceMarks runs only for sources that
			 // actually lost one.
			 for (ISource source : sources) {
				 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
				 ArrayList<ISourceMarkFactory> existingMarks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				 for (ISourceMarkFactory mark : existingMarks) {
					 if (!(mark instanceof TileDottedOverlapMarkFactory)) {
						 marks.add(mark);
					 }
				 }
				 if (marks.size() != existingMarks.size()) {
					 source.setSourceMarks(marks, MarkCommandType.DOTTED_OVERLAP);
				 }
			 }
		 }
	 }
	 else if (e.getSource() == this.topDottedOverlapCB) {
		 // The copied list still refers to the same factory objects, so the side flag is changed
		 // on the source's own factories; every source is then updated with the DOTTED_TOP command
		 // type.
		 for (ISource source : sources) {
			 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
			 for (ISourceMarkFactory command : marks) {
		    	 if (command instanceof TileDottedOverlapMarkFactory) {
		    		 TileDottedOverlapMarkFactory dottedCommand = (TileDottedOverlapMarkFactory)command;
		    		 dottedCommand.setTopMark(this.topDottedOverlapCB.isSelected());
				 }
			 }
			 source.setSourceMarks(marks, MarkCommandType.DOTTED_TOP);
		 }   
	 }
	 else if (e.getSource() == this.leftDottedOverlapCB) {
		 // Same pattern as the top side, for the left flag and the DOTTED_LEFT command type.
		 for (ISource source : sources) {
			 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
			 for (ISourceMarkFactory command : marks) {
		    	 if (command instanceof TileDottedOverlapMarkFactory) {
		    		 TileDottedOverlapMarkFactory dottedCommand = (TileDottedOverlapMarkFactory)command;
		    		 dottedCommand.setLeftMark(this.leftDottedOverlapCB.isSelected());
				 }
			 }
			 source.setSourceMarks(marks, MarkCommandType.DOTTED_LEFT);
		 }   
	 }
	 else if (e.getSource() == this.bottomDottedOverlapCB) {
		 // Same pattern as the top side, for the bottom flag and the DOTTED_BOTTOM command type.
		 for (ISource source : sources) {
			 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
			 for (ISourceMarkFactory command : marks) {
		    	 if (command instanceof TileDottedOverlapMarkFactory) {
		    		 TileDottedOverlapMarkFactory dottedCommand = (TileDottedOverlapMarkFactory)command;
		    		 dottedCommand.setBottomMark(this.bottomDottedOverlapCB.isSelected());
				 }
			 }
			 source.setSourceMarks(marks, MarkCommandType.DOTTED_BOTTOM);
		 }   
	 }
	 else if (e.getSource() == this.rightDottedOverlapCB) {
		 // Same pattern as the top side, for the right flag and the DOTTED_RIGHT command type.
		 for (ISource source : sources) {
			 ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
			 for (ISourceMarkFactory command : marks) {
		    	 if (command instanceof TileDottedOverlapMarkFactory) {
		    		 TileDottedOverlapMarkFactory dottedCommand = (TileDottedOverlapMarkFactory)command;
		    		 dottedCommand.setRightMark(this.rightDottedOverlapCB.isSelected());
				 }
			 }
			 source.setSourceMarks(marks, MarkCommandType.DOTTED_RIGHT);
		 }   
	 }
	 
	 else if (e.getSource() == this.autoItem) {
		 // The menu items reuse the button branches by re-entering this method with a synthetic
		 // event whose source is the matching button.
		 TilingPolicy policy = pages.get(0).getTilingPolicy();
		 if (policy.mode != TilingMode.AUTO || policy.mode != TilingMode.AUTO_OVERLAP) {
			 actionPerformed(new ActionEvent(this.autoBtn,0,""));
		 }
	 }
	 else if (e.getSource() == this.autoEvenItem) {
		 TilingPolicy policy = pages.get(0).getTilingPolicy();
		 if (policy.mode != TilingMode.AUTO_EVEN || policy.mode != TilingMode.AUTO_EVEN_OVERLAP) {
			 actionPerformed(new ActionEvent(this.autoEvenBtn,0,""));
		 }
	 }
	 else if (e.getSource() == this.manualItem) {
		 TilingPolicy policy = pages.get(0).getTilingPolicy();
		 if (policy.mode != TilingMode.MANUAL || policy.mode != TilingMode.MANUAL_OVERLAP) {
			 actionPerformed(new ActionEvent(this.manualBtn,0,""));
		 }
		 // The manual item always goes on to open the setup dialog after the manual mode is
		 // applied.
		 actionPerformed(new ActionEvent(this.setupBtn,0,""));
	 }
	 else if (e.getSource() == this.overlapItem) {
		 // The box is flipped first because its branch reads isSelected to decide whether overlap
		 // is being turned on or off.
		 enableOverlapCB.setSelected(!enableOverlapCB.isSelected());
		 actionPerformed(new ActionEvent(this.enableOverlapCB,0,""));
	 }
	 else if (e.getSource() == markColorButton) {
		 // A new colour is stored on every page and applied in place to every zero-line and dotted
		 // factory; each source is then updated with the DOTTED_OVERLAP command type, whichever
		 // kinds of mark it holds.
		 markColor = markColorButton.getSelectedColor();
		 for (ISourcePage page : pages) {
			 page.setMarkColor(markColor);
		 }
		 for (ISource source : sources) {
			 // The list here is not copied, so each tile mark factory's color is changed in place
			 // before the list is set again.
			 ArrayList<ISourceMarkFactory> marks = source.getSourceMarks();
			 for (ISourceMarkFactory command : marks) {
				 if (command instanceof ZeroLineTileMarkFactory || command instanceof TileDottedOverlapMarkFactory) {
					 command.setMarkColor(markColor);
				 }
		     }
		     source.setSourceMarks(marks, MarkCommandType.DOTTED_OVERLAP);
		 }
	 }
 }

 /*
  * (non-Javadoc)
  * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
  */
 @Override
 public void stateChanged(ChangeEvent evt) {
	 // Ignores spinner changes caused by updateProxy setting the value.
	 if (updatingUI) {
		 return;
	 }
	 
	 if (evt.getSource().equals(overlapSpinner)) {
		// No size is written while the spinner reports that its value is still changing.
		if (overlapSpinner.isChanging()) {
			return;
		}
		double size_mm = overlapSpinner.getmmValue();
		for (ISourcePage page : pages) {
			// Writes the millimetre size to every page whose size differs, but only while the
			// overlap box is ticked; with DONT_CARE or unticked, nothing is written.
			if (enableOverlapCB.isSelected() && page.getTilingOverlapSize() != size_mm) {
				page.setTilingOverlapSize(size_mm);
      		} 
		}
	 }
 }

 
/**
 * receiveMessage is called by the Messenger to notify subscribers of messages sent to a topic
 * 
 * @param topic Object
 * @param message Message
 */
public void receiveMessage(Object topic, Message message) {
    // Only admin settings messages are handled; they may change the metric and precision
    // properties read by setDisplayUnits.
    if (message instanceof AdminSettingsChangedMessage) {
        setDisplayUnits();
    }

}

/**
 * setDisplayUnits sets the display units from the admin properties
 */
private void setDisplayUnits() {
    // Boolean.parseBoolean gives true only for "true", in any case; a missing or other value falls
    // back to inches.
    boolean m = Boolean.parseBoolean(OnyxApp.getProperty("metric"));
    if (m == true) {
        overlapSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
    } else {
        overlapSpinner.setDisplay(DISPLAY_TYPE.INCHES);
    }
    String p = OnyxApp.getProperty("precision");
    // A missing precision property is stored as "1" and that value is used; a stored value is
    // passed straight to the spinner.
    int precision = 0;
    if (p != null) {
        precision = Integer.parseInt(p);
    } else {
        OnyxApp.setProperty("precision", "1");
        precision = 1;
    }
    overlapSpinner.setPrecision(precision);
}
 
/**
 * The source page property changed
 */
@Override
public void sourcePageChanged(ISourcePage sourcePage, boolean modified,  boolean livePreviewModified) {
	// Any page change rebuilds the whole UI; updateProxy does not use its argument.
	updateProxy(null);
}

/**
 * The source has changed
 */
@Override
public void sourceChanged(ISource source, boolean modified, boolean livePreviewModified) {
	// Any source change, such as a mark list update, rebuilds the whole UI in the same way as a
	// page change.
	updateProxy(null);
}
}
