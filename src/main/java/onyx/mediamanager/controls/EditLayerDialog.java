/*
 * Edits one print layer, held as a PassInfo whose ID is the layer name and whose integer value
 * packs the selected ink channels, a flip flag and printing-method bits. The constructor builds
 * the form, derives one checkbox row per ink channel from the media's color space (plus spot
 * colors when the space has them), presets the rows and controls from the existing value, and
 * shows the dialog. actionPerformed serves the select-all and deselect-all buttons. accept rejects
 * a name already used by another layer, then rebuilds the value and writes name and value back
 * into the same PassInfo object. Callers check okPressed() and read getPassInfo() for the edited
 * or newly created layer.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import onyx.framework.color.colorspace.CMYColorSpace;
import onyx.framework.color.colorspace.CMYKBColorSpace;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.CMYKGBColorSpace;
import onyx.framework.color.colorspace.CMYKGColorSpace;
import onyx.framework.color.colorspace.CMYKOBColorSpace;
import onyx.framework.color.colorspace.CMYKOColorSpace;
import onyx.framework.color.colorspace.CMYKOGBColorSpace;
import onyx.framework.color.colorspace.CMYKOGColorSpace;
import onyx.framework.color.colorspace.CMYKORBColorSpace;
import onyx.framework.color.colorspace.CMYKORColorSpace;
import onyx.framework.color.colorspace.CMYKRBColorSpace;
import onyx.framework.color.colorspace.CMYKRColorSpace;
import onyx.framework.color.colorspace.CMYKRGBColorSpace;
import onyx.framework.color.colorspace.CMYKRGColorSpace;
import onyx.framework.color.colorspace.KColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.checkboxes.CheckboxList;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.PassInfo;

/**
 * Acts as its own DialogListener, so the base dialog's accept and cancel handling lands in
 * accept() and cancel() below.
 */
@LanguageResourceKey("mediamanager/controls")
public class EditLayerDialog extends BasicDialog implements DialogListener {
    /**
     * The layer being edited; accept() mutates this object in place, so a caller-supplied PassInfo
     * changes only if accept gets past the name check.
     */
    private PassInfo passInfo;
    /**
     * Every existing layer, used only for the case-insensitive name uniqueness checks in the
     * constructor and accept().
     */
    private ArrayList<PassInfo> passInfoList;
    /**
     * Row i of colorList corresponds to element i here, since the list is given this vector as its
     * data; accept() relies on that index match to find each row's mask.
     */
    private Vector<ColorItem> colorItemList;
    private JTextField layerName;
    private JButton selectAllButton;
    private JButton deselectAllButton;
    private JCheckBox flipLayerButton;
    private CheckboxList colorList;
    private JComboBox printingCombo;

    /**
     * Set only after accept() passes the name check, so cancel, closing, or an empty color list
     * all leave it false.
     */
    private boolean okPressed = false;
    /**
     * Holds only bit 0x08000000 of the original value; accept() starts the new value from it, so
     * that bit survives while every other bit is rebuilt from the form.
     */
    private int marks;

    /**
     * Reads media only for its ink config and color info; passInfo may be null to create a new
     * layer, but passInfoList must not be null because both name checks iterate it.
     */
    public EditLayerDialog(Component parent, PassInfo passInfo, ArrayList<PassInfo> passInfoList, IMedia media) {
        super(parent, true);

        setTitle(getString("edit_layer"));
        setIconsOnButtons(false);
        setResizable(true);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        // With disposal off, accept() can return early on a duplicate name and keep the dialog
        // open; each close path calls dispose() itself.
        setDisposeOnAction(false);
        setListener(this);

        this.passInfoList = passInfoList;
          
        /* If passed pass info was null, use defaults. */
        if (passInfo == null) {
            // Derives a fresh name only when no layer was passed in; the resulting PassInfo is not
            // added to passInfoList here.
            String defaultLayerName = getString("default_layer_id");
            String layerName = defaultLayerName;
            int modifier = 1;
        
            /* Find a name that is unique in the pass info list, so we don't accidentally overwrite an existing layer. */
            boolean isUnique = false;
            // Retries until a full pass finds no match, e.g. with default name D and layers "D"
            // and "d 1" present it tries D, then D 1, then settles on D 2; an empty list ends on
            // the first pass with plain D.
            while (!isUnique) {
                isUnique = true;
                for (PassInfo tPassInfo : passInfoList) {
                    /* Case insensitive comparison of Strings */
                    if (tPassInfo.getID().compareToIgnoreCase(layerName) == 0) {
                        isUnique = false;
                    }
                }
                
                if (!isUnique) {
                    layerName = defaultLayerName + " " + modifier++;
                }
            }
            
            /* Bits 27 and 26 are set by default; no colors are selected. */
            passInfo = new PassInfo("", 0x08000000 + 0x04000000, layerName);
        }
        
        // Masking keeps just the one bit, e.g. a value of 0x0D000003 gives marks 0x08000000.
        this.marks = (passInfo.getValue() & 0x08000000);
        this.passInfo = passInfo;
        
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        mainPanel.setLayout(new StackedBorderLayout());
        
            JLabel layerNameLabel = new JLabel(getString("layer_name_colon"));
            layerNameLabel.setAlignmentX(LEFT_ALIGNMENT);
            
            // Prefilled with the current ID, which accept() later checks and stores as the new
            // name.
            layerName = new JTextField(passInfo.getID());
            JPanel layerNamePanel = new JPanel();
            layerNamePanel.setLayout(new BoxLayout(layerNamePanel, BoxLayout.X_AXIS));
            layerNamePanel.add(layerName);
            layerNamePanel.add(Box.createHorizontalGlue());
            
            JLabel colorsLabel = new JLabel(getString("colors_colon"));
            colorsLabel.setAlignmentX(LEFT_ALIGNMENT);
            
            JPanel layerColorsPanel = new JPanel();
            layerColorsPanel.setLayout(new StackedBorderLayout());
            layerColorsPanel.setAlignmentX(LEFT_ALIGNMENT);
            
                JPanel colorListPanel = new JPanel();
                colorListPanel.setLayout(new StackedBorderLayout());
                
                    colorList = new CheckboxList();
                    JScrollPane colorListPane = new JScrollPane(colorList);
                    colorListPane.setPreferredSize(new Dimension(150, 180));
                    colorListPanel.add(colorListPane, "Center");
                    
                JPanel colorButtonsPanel = new JPanel();
                colorButtonsPanel.setLayout(new BoxLayout(colorButtonsPanel, BoxLayout.Y_AXIS));
                colorButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
                
                    selectAllButton = createButton(getString("select_all"));
                    deselectAllButton = createButton(getString("deselect_all"));
                    // The flip state is read back from isSelected() in accept(); its action events
                    // reach actionPerformed and fall through to the base class handler.
                    flipLayerButton = new JCheckBox(getString("flip_layer"));
                    flipLayerButton.addActionListener(this);
                    flipLayerButton.setSelected(passInfo.isFlipped());
                    
                    // All three controls get the widest preferred width and the select-all
                    // button's preferred height, so the column lines up.
                    Dimension buttonSize = selectAllButton.getPreferredSize();
                    buttonSize.width = Math.max(buttonSize.width, deselectAllButton.getPreferredSize().width); 
                    buttonSize.width = Math.max(buttonSize.width, flipLayerButton.getPreferredSize().width); 
                    
                    // Setting minimum, maximum and preferred sizes together keeps BoxLayout from
                    // stretching or shrinking any of them.
                    setButtonSize(selectAllButton, buttonSize);
                    setButtonSize(deselectAllButton, buttonSize);
                    setButtonSize(flipLayerButton, buttonSize);
                    
                    colorButtonsPanel.add(Box.createVerticalGlue());
                    colorButtonsPanel.add(selectAllButton);
                    colorButtonsPanel.add(Box.createVerticalStrut(10));
                    colorButtonsPanel.add(deselectAllButton);
                    colorButtonsPanel.add(Box.createVerticalGlue());
                    colorButtonsPanel.add(flipLayerButton);
                    
                layerColorsPanel.add(colorListPanel, "Center");
                layerColorsPanel.add(colorButtonsPanel, "East");
                
            JLabel printingLabel = new JLabel(getString("printing_method_colon"));
            printingLabel.setAlignmentX(LEFT_ALIGNMENT);
            
            printingCombo = new JComboBox();
            printingCombo.setAlignmentX(LEFT_ALIGNMENT);
            printingCombo.addItem(getString("print_channels"));
            printingCombo.addItem(getString("fill_channels"));
            printingCombo.addItem(getString("staggered_fill"));
            // Index 0 stays unless the layer is both cleared and filled (index 1) or only filled
            // (index 2); accept() maps these back to 0x04000000, 0x04000000|0x02000000 and
            // 0x02000000.
            printingCombo.setSelectedIndex(0);
            
            /* Set up combo box */
            if (passInfo.isCleared() && passInfo.isFilled()) {
            	printingCombo.setSelectedIndex(1);
            } else if (passInfo.isFilled()) {
            	printingCombo.setSelectedIndex(2);
            }
            
            mainPanel.add(layerNameLabel, "North");
            mainPanel.add(layerNamePanel, "North");
            mainPanel.add(Box.createVerticalStrut(15), "North");
            mainPanel.add(colorsLabel, "North");
            mainPanel.add(layerColorsPanel, "Center");
            mainPanel.add(Box.createVerticalStrut(15), "South");
            mainPanel.add(printingLabel, "South");
            mainPanel.add(printingCombo, "South");
            
        /* Store all the available colors for use later. */
        colorItemList = new Vector<ColorItem>();
        // A spot color space only adds spot channels, so its backing space below decides the
        // process-ink rows.
        ColorSpace cspace = media.getInkConfig().getCompatibleColorSpace();
        SpotColorSpace spotCS = null;
	// Any other ColorSpace adds no rows, which leads to the error message and early return further
	// down.
	if (cspace instanceof onyx.framework.color.colorspace.OnxColorSpace) {
	    OnxColorSpace colorspace = (OnxColorSpace) cspace;

	    if (colorspace instanceof SpotColorSpace) {
		spotCS = (SpotColorSpace) colorspace;

		/* Set the color space to the backing
		   colorspace of the spot color so we can
		   process its color channels. */
		colorspace = (OnxColorSpace)spotCS.getBackingColorSpace();
	    }

	    /* Set up dynamic color list.  Can't just use a hard coded
	       list for this, because we may have different set of
	       colors available based on the currently loaded media. */
	    if (colorspace instanceof KColorSpace) {
		// A K-only space gets a single row on bit 0; KColorSpace is tested apart from the chain
		// that follows.
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
	    }
	    // Three-ink CMY uses bits 0 to 2 with no K, unlike every K-bearing space below.
	    if (colorspace instanceof CMYColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						2,
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						4, 
						(passInfo.getValue() & 0x04) != 0));
	    } else if (colorspace instanceof CMYKColorSpace) {
		// With K present, K keeps bit 0 and C, M, Y move to bits 1 to 3, while the rows are still
		// listed C, M, Y, K.
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
	    } else if (colorspace instanceof CMYKRColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		// The single extra ink of a five-channel space takes bit 4 (mask 16).
		colorItemList.add(new ColorItem(this, "R",
						16, 
						(passInfo.getValue() & 0x10) != 0));
	    } else if (colorspace instanceof CMYKOColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "O",
						16, 
						(passInfo.getValue() & 0x10) != 0));
	    } else if (colorspace instanceof CMYKGColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "G",
						16, 
						(passInfo.getValue() & 0x10) != 0));
	    } else if (colorspace instanceof CMYKBColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "B",
						16, 
						(passInfo.getValue() & 0x10) != 0));
	    } else if (colorspace instanceof CMYKGBColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "G",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		// A second extra ink takes bit 5 (mask 32); the letters occupying bits 4 and 5 vary by
		// space, for example O then B here in the next branch.
		colorItemList.add(new ColorItem(this, "B",
						32, 
						(passInfo.getValue() & 0x20) != 0));
	    } else if (colorspace instanceof CMYKOBColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "O",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "B",
						32, 
						(passInfo.getValue() & 0x20) != 0));
	    } else if (colorspace instanceof CMYKORColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "O",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "R",
						32, 
						(passInfo.getValue() & 0x20) != 0));
	    } else if (colorspace instanceof CMYKOGColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "O",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "G",
						32, 
						(passInfo.getValue() & 0x20) != 0));
	    } else if (colorspace instanceof CMYKRBColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "R",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "B",
						32, 
						(passInfo.getValue() & 0x20) != 0));
	    } else if (colorspace instanceof CMYKRGColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "R",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "G",
						32, 
						(passInfo.getValue() & 0x20) != 0));
	    } else if (colorspace instanceof CMYKOGBColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "O",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "G",
						32, 
						(passInfo.getValue() & 0x20) != 0));
		// Seven-channel spaces put their third extra ink on bit 6 (mask 64).
		colorItemList.add(new ColorItem(this, "B",
						64, 
						(passInfo.getValue() & 0x40) != 0));
	    } else if (colorspace instanceof CMYKRGBColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "R",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "G",
						32, 
						(passInfo.getValue() & 0x20) != 0));
		colorItemList.add(new ColorItem(this, "B",
						64, 
						(passInfo.getValue() & 0x40) != 0));
	    } else if (colorspace instanceof CMYKORBColorSpace) {
		colorItemList.add(new ColorItem(this, "C",
						2, 
						(passInfo.getValue() & 0x02) != 0));
		colorItemList.add(new ColorItem(this, "M", 
						4,
						(passInfo.getValue() & 0x04) != 0));
		colorItemList.add(new ColorItem(this, "Y",
						8, 
						(passInfo.getValue() & 0x08) != 0));
		colorItemList.add(new ColorItem(this, "K",
						1, 
						(passInfo.getValue() & 0x01) != 0));
		colorItemList.add(new ColorItem(this, "O",
						16, 
						(passInfo.getValue() & 0x10) != 0));
		colorItemList.add(new ColorItem(this, "R",
						32, 
						(passInfo.getValue() & 0x20) != 0));
		colorItemList.add(new ColorItem(this, "B",
						64, 
						(passInfo.getValue() & 0x40) != 0));
		}


	    // Spot rows follow the process rows and are added only when both the color space and the
	    // media's color info report spots.
	    if (spotCS != null) {
		// The smaller of this count and the color info's count is used, so a spot with no
		// definition, or a definition with no channel, gets no row.
		int spotColors = spotCS.getNumSpotColors();
		ColorInfo colorInfo = media.getColorInfo();
		if (colorInfo != null) {
		    // if spot color is available
		    int validSpots = Math.min(spotColors,colorInfo.getNumSpotColors());
		    if (validSpots > 0) {
			ArrayList<SpotDefinition> spotDefs = colorInfo.getSpotDefinitions();

			for (int i=0; i < validSpots; i++) {
			    SpotDefinition spot = spotDefs.get(i);
			    // Each spot takes the next bit after the rows already added, e.g. after the four
			    // CMYK rows the first spot gets mask 16 and the second 32; after seven process
			    // rows the first gets 128.
			    int mask = (1 << colorItemList.size());
			    colorItemList.add(new ColorItem(this, spot.getName(),
							    mask, 
							    (passInfo.getValue() & mask) != 0));
			}
		    }
		}
	    }
	}			

        // With no rows to edit, only the message is shown; setView and setVisible are skipped, so
        // the dialog never appears and okPressed() stays false.
        if (colorItemList.size() == 0) {
            new onyx.framework.controls.dialogs.MessageDialog(getString("edit_layer_error"), "", 0, true, false).setVisible(true);
            return;
        }
        
        
        // Rows show in colorItemList order, which is what the index-based lookups in this class
        // assume.
        colorList.setListData(colorItemList);
        
        // Copies each item's preset flag onto its row, whose index indexOf finds in the same
        // vector the list was just given.
        for (ColorItem colorItem : colorItemList) {
            colorList.setChecked(colorItemList.indexOf(colorItem), colorItem.isChecked());
        }
        
        // The view is attached only after every row exists; setVisible(true) then shows the dialog
        // from inside the constructor.
        setView(mainPanel);
        setVisible(true);
    }

    /**
     * Returns the edited object, or when none was passed in, the default one built in the
     * constructor, even if the user cancelled; check okPressed() first.
     */
    public PassInfo getPassInfo() {
        return passInfo;
    }
    
    /**
     * True only when accept() finished and stored the new name and value.
     */
    public boolean okPressed() {
        return okPressed;
    }
    
    /**
     * Looks strings up through the localization factory keyed by this dialog's class.
     */
    private String getString(String key) {
        return Factory.getInstance().getString(this.getClass(), key);
    }
    
    /**
     * Registers this dialog as the listener so actionPerformed can tell the two list buttons apart
     * by event source.
     */
    private JButton createButton(String name) {
        JButton button = new JButton(name);
        button.addActionListener(this);
        
        return button;
    }
    
    /**
     * Sets all four sizes from the same Dimension so the layout gives each button exactly that
     * size.
     */
    private void setButtonSize(AbstractButton button, Dimension size) {
        button.setPreferredSize(size);
        button.setSize(size);
        button.setMaximumSize(size);
        button.setMinimumSize(size);
    }
    
    /**
     * Handles only the select-all and deselect-all sources itself; every other event, including
     * the flip checkbox, goes to the base class.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == selectAllButton) {
            for (int i = 0; i < colorList.getRowCount(); i++) {
                colorList.setChecked(i, true);
            }
            
            // setChecked may not repaint the list, so the UI is refreshed after the loop.
            colorList.updateUI();
        } else if (e.getSource() == deselectAllButton) {
            for (int i = 0; i < colorList.getRowCount(); i++) {
                colorList.setChecked(i, false);
            }
            
            colorList.updateUI();
        } else {
            // The base class handler is where the dialog's own buttons are dispatched on to
            // accept() and cancel().
            super.actionPerformed(e);
        }
    }
    
    /**
     * Runs validation first and changes nothing when the name clashes; otherwise it replaces the
     * layer's ID and value in one step and closes.
     */
    public void accept() {
        String name = layerName.getText();
        
        boolean isUnique = true;
        
        // Skips the layer being edited by reference, so keeping its own name or changing only its
        // case is allowed; a new default layer is not in the list, so it is compared with all of
        // them.
        for (PassInfo tPassInfo : passInfoList) {
            if (tPassInfo != passInfo) {
                if (tPassInfo.getID().compareToIgnoreCase(name) == 0) {
                    isUnique = false;
                }
            }
        }
        
        // The message is followed by selecting the whole name and focusing the field so the user
        // can retype it, and the dialog stays open because of the early return.
        if (!isUnique) {
            new onyx.framework.controls.dialogs.MessageDialog(getString("duplicate_layer_name"), null, 0, true, false).setVisible(true);
            
            layerName.selectAll();
            layerName.grabFocus();
            return;
        }
        
        okPressed = true;
        
        // Starting from marks rather than the old value clears the old flip, method and channel
        // bits, so unchecking a color really removes it.
        int bitMask = marks;
        
        // Bit 0x01000000 records the flip choice.
        if (flipLayerButton.isSelected()) {
            bitMask |= (0x01000000);
        }
        
        /* Default is to use PRINT_CHANNELS */
        if (printingCombo.getSelectedIndex() == 0) {
        	// Each combo index sets its own method bits; with marks set, print channels on a fresh
        	// layer rebuilds the 0x0C000000 base the constructor used.
        	bitMask |= 0x04000000;
        } else if (printingCombo.getSelectedIndex() == 1) {
        	bitMask |= 0x04000000 | 0x02000000;
        } else if (printingCombo.getSelectedIndex() == 2) {
        	bitMask |= 0x02000000;
        }
        
        // ORs in the mask of each checked row, e.g. CMYK with C and K checked, marks set and index
        // 0 gives 0x08000000|0x04000000|0x02|0x01 = 0x0C000003.
        for (int i = 0; i < colorList.getRowCount(); i++) {
            if (colorList.isChecked(i)) {
                bitMask |= colorItemList.get(i).getMask();
            }
        }
        
        // Name and value are written only here, after every check has passed.
        passInfo.setID(name);
        passInfo.setValue(bitMask);
        
        // Needed because automatic disposal was turned off in the constructor.
        dispose();
    }

    /**
     * Closes without touching passInfo or okPressed, so the layer keeps its earlier name and
     * value.
     */
    public void cancel() {
        dispose();
    }

    public void help() {
    }
}
