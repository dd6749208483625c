/*
 * Provides a dialog for creating and editing image templates, which are a size, a background
 * colour, rotation and fit settings, and a list of rectangular cells. TemplateManagerPanel holds
 * the template being edited and its selected cell, and keeps three views of them in step: the
 * template object, the scaled PlacementPanel preview, and the spinners and fields. Each change
 * goes through small set*Template, set*PPanel and set*UI helpers. TemplateSelectorPanel lists
 * template names from the ITemplateProvider and loads, saves, copies, deletes, imports and exports
 * through it. The updating flag and the disableControls flags make the event handlers ignore
 * events fired while code writes to the controls.
 */
package onyx.core.source.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateCell;
import onyx.core.template.ImageTemplate;
import onyx.core.template.TemplateCell;
import onyx.framework.color.colorchooser.OnxColorChooserConfigureButton;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.PlacementPanel;
import onyx.framework.ui.PlacementPanel.IPlacementPanelListener;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Dialog for user to create/edit Image Templates.
 *
 */
@LanguageResourceKey("core/sourcetool/template")
public class TemplateManagerDialog extends BasicDialog implements DialogListener
{
	// maximum width and height of the scratch pad panel used to arrange images inside the template
	private static final int MAX_PREVIEW_WIDTH = 800;
	private static final int MAX_PREVIEW_HEIGHT = 300;
	
	// minimum permitted size for a cell in the template in mm
	static final int smallestSizeMM = new Double(OnyxApp.getProperty("smallest_image_size", "1270")).intValue();
	
	/**
	 * Every load, save, copy, delete, import and export goes through this provider, as does the
	 * unsaved-changes check. The constructor asserts it is non-null.
	 */
	ITemplateProvider templateProvider;
	TemplateManagerPanel mainPanel;		// dialog main panel
	/**
	 * Only accept() sets this to true. Callers read it through acceptPressed() after the dialog
	 * closes.
	 */
	private boolean acceptPressed = false;

	/**
	 * Constructs the main dialog panel
	 * @param selectTemplateName name of the template to initially select
	 * @param templateProvider provider the loading/saving of templates
	 */
	public TemplateManagerDialog(String selectTemplateName, ITemplateProvider templateProvider)
	{
		super(true);
		
		assert(templateProvider != null);
		this.templateProvider = templateProvider;

		// Building the panel already loads a template, because the selector panel's constructor
		// calls loadCombo, which selects and loads the first template name.
		mainPanel = new TemplateManagerPanel();
		
		// closing the window acts as cancel
		setWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent e) {
	        	// Routing the close box to cancel() gives the unsaved-changes prompt. With
	        	// DO_NOTHING_ON_CLOSE set below, the window closes only if cancel() disposes it.
	        	cancel();
	        }
	    });

		setView(mainPanel);
		setTitle(getString("template_manager"));
		setResizable(false);
		pack();
		
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		// The base dialog does not dispose itself on a button press, so accept() and cancel()
		// decide this themselves, and cancel can be vetoed by the save prompt.
		setDisposeOnAction(false);
		setCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setListener(this);
		
		// preselect the specified template
		mainPanel.templateSelectionPanel.selectTemplate(selectTemplateName);
	}

	@Override
	public void accept() 
	{
		// Accept always saves the current template through the selector without asking, then
		// closes.
		acceptPressed = true;
		mainPanel.templateSelectionPanel.saveTemplate();
		this.dispose();
	}

	@Override
	public void cancel() 
	{
		// If the user cancels the unsaved-changes prompt, checkSaveToProceed returns false and the
		// dialog stays open with its edits intact.
		if(checkSaveToProceed())
		{
			acceptPressed = false;
			this.dispose();
		}
	}

	@Override
	public void help() 
	{
	}

	public boolean acceptPressed()
	{
		return acceptPressed;
	}
	
	/**
	 * Get a localized resource string.
	 * @param key the string key.
	 * @return the localized string.
	 */
	static String getString(String key)
	{
		// Strings are looked up through the resource provider, keyed by this class, so the nested
		// panels share one resource set.
		return ResourceProvider.Factory.getInstance().getString(TemplateManagerDialog.class, key);
	}
	
	/**
	 * Get an icon image.
	 * @param key the image key.
	 * @return an image icon
	 */
	static ImageIcon getIcon(String key)
	{
		return ImageUtil.createImageIcon(TemplateManagerDialog.class, key);
	}
	
	private boolean checkSaveToProceed()
	{
		return mainPanel.templateSelectionPanel.checkSaveToProceed();
	}

	public static void main(String[] args) 
	{
		// Opens the dialog on its own with an XML file provider on a fixed folder and no
		// preselected template, so the first template in the combo is shown.
		XMLFileTemplateProvider t = new XMLFileTemplateProvider("F:\\temp\\templates");
		
		TemplateManagerDialog td = new TemplateManagerDialog(null, t);
		td.setPosition(WindowPosition.CENTER);
		td.showDialog(true);
	}
	
	/**
	 * The main panel for the dialog.  All of the logic is here.
	 */
	class TemplateManagerPanel extends JPanel implements ActionListener, ChangeListener, IPlacementPanelListener
	{
		/**
		 * Starts as an empty ImageTemplate and is replaced by setTemplate whenever the selector
		 * loads a template. Sizes and placements are handled in mm through the setmm and getmm
		 * spinner calls.
		 */
		IImageTemplate template;								// template currently being edited
		/**
		 * This is a zero-based index into the template's cells. The cell spinner shows it plus
		 * one. setCellSelection clamps it to the range 0 to cells minus 1.
		 */
		private Integer selectedCellIndex;
		private ITemplateCell selectedCell;						// currently selected cell
		/**
		 * While true, every event handler in both panels returns at once. The set*UI helpers raise
		 * it around their programmatic writes to controls, so those writes do not echo back as
		 * edits.
		 */
		AtomicBoolean updating = new AtomicBoolean(false);
		/**
		 * This is a second guard, set through disableControls and by
		 * TemplateSelectorPanel.disableTemplateSelector, which covers the whole of a template
		 * load.
		 */
		private boolean disableControls = false;
		
		// selector panel for templates
		TemplateSelectorPanel templateSelectionPanel;	// template selection control
		
		// UI elements for managing image template cells
		private PlacementPanel placementPanel;
		/**
		 * This shows the one-based number of the selected cell. stateChanged converts it back to a
		 * zero-based index.
		 */
		private IntegerEdit cellCombo;
		private JButton newCell;
		private JButton copyCell;
		private JButton deleteCell;

		private InchEdit cellWidth;
		private InchEdit cellHeight;
		private InchEdit cellX;
		private InchEdit cellY;
		
		// UI elements for managing a template
		FileNameTextField templateName;
		private InchEdit templateWidth;
		private InchEdit templateHeight;
		private OnxColorChooserConfigureButton templateColor;
		private JCheckBox templateRotate;
		private JRadioButton templateFitShort, templateFitLong;
		
		/**
		 * Constructor
		 */
		public TemplateManagerPanel()
		{
			super();

			ToolPanelUI.setStackedBorderPanel(this);
			// These are placeholders so the handlers have objects to work on before the selector
			// loads a real template.
			template = new ImageTemplate();
			selectedCellIndex = 1;
			selectedCell = new TemplateCell();

			JPanel base = createPlacementPanel();
			JPanel cellPanel = createCellPropsPanel();
			JPanel templatePanel = createTemplatePropsPanel();

			// The selector must be built after the three property panels, because its constructor
			// loads a template into placementPanel, the spinners and the name field.
			templateSelectionPanel = new TemplateSelectorPanel();

			this.add(templateSelectionPanel, BorderLayout.NORTH);
			this.add(base, BorderLayout.CENTER);
			this.add(cellPanel, BorderLayout.SOUTH);
			this.add(templatePanel, BorderLayout.SOUTH);

			// This runs after the first template is loaded, so the spinners keep their mm values
			// and only their unit and precision display changes.
			setDisplayUnits();
		}
		
		/**
		 * Creates controls to allow arranging image cells in the template (a WYSIWYG screenpad).
		 * @return the panel containing the controls
		 */
		private JPanel createPlacementPanel()
		{
			// The panel calls back into this object through select, set, addNew and remove when
			// the user works on cells in the preview.
			placementPanel = new PlacementPanel(this);
			placementPanel.setFocusable(true);
			JPanel basePlacementPanel = ToolPanelUI.getGlueCenterPanel(placementPanel);
			basePlacementPanel.setOpaque(true);
			// The preview area is fixed at the maximum size. setTemplateSizePPanel scales the
			// template to fit inside it.
			basePlacementPanel.setPreferredSize(new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT));

			return basePlacementPanel;
		}
		
		/**
		 * Creates controls to manage a cell in a template.
		 * @return the panel containing the controls
		 */
		private JPanel createCellPropsPanel()
		{
			// label, integer edit and buttons for controlling the selected cell
			JLabel comboCellLabel = ToolPanelUI.getLabel(getString("cell")+":");
			cellCombo = ToolPanelUI.getIntegerEdit();
			cellCombo.addChangeListener(this);
			cellCombo.setFocusable(true);
			newCell = ToolPanelUI.getButton(getString("new"), null);
			newCell.setMargin(new Insets(2, 50, 2, 50));
			newCell.addActionListener(this);
			newCell.setFocusable(true);
			copyCell = ToolPanelUI.getButton(getString("copy"), null);
			copyCell.setMargin(new Insets(2, 50, 2, 50));
			copyCell.addActionListener(this);
			copyCell.setFocusable(true);
			deleteCell = ToolPanelUI.getButton(getString("delete"), null);
			deleteCell.setMargin(new Insets(2, 50, 2, 50));
			deleteCell.addActionListener(this);
			deleteCell.setFocusable(true);
			
			JPanel controlPanel = ToolPanelUI.getStackedBorderPanel();
			controlPanel.add(ToolPanelUI.getGlueCenterPanel(comboCellLabel, cellCombo, 10), BorderLayout.WEST);
			controlPanel.add(ToolPanelUI.getGlueCenterPanel(newCell, ToolPanelUI.getGlueLeftPanel(copyCell, deleteCell, 5), 5), 
					BorderLayout.CENTER);
			
			// label and integer edit for cell size and placement
			double limitInches = UnitConvert.mm2inches(smallestSizeMM);
			
			JLabel widthCellLabel = ToolPanelUI.getLabel(getString("width")+":");
			cellWidth = ToolPanelUI.getInchEdit();
			// This minimum keeps the cell at least smallestSizeMM wide. Upper limits come from
			// setSpinnerMaximums.
			cellWidth.setMinimum(limitInches);
			cellWidth.addChangeListener(this);
			cellWidth.setFocusable(true);
			JPanel widthPanel = ToolPanelUI.getGluePanel(widthCellLabel, cellWidth);
			
			JLabel heightCellLabel = ToolPanelUI.getLabel(getString("height")+":");
			cellHeight = ToolPanelUI.getInchEdit();
			cellHeight.setMinimum(limitInches);
			cellHeight.addChangeListener(this);
			cellHeight.setFocusable(true);
			JPanel heightPanel = ToolPanelUI.getGluePanel(heightCellLabel, cellHeight);
			
			JLabel xCellLabel = ToolPanelUI.getLabel(getString("position_x")+":", getIcon("images/x_arrow.png"));
			cellX = ToolPanelUI.getInchEdit();
			// Position spinners get no minimum here. Their maximums are recomputed by
			// setSpinnerMaximums each time a placement changes.
			cellX.addChangeListener(this);
			cellX.setFocusable(true);
			JPanel xPanel = ToolPanelUI.getGluePanel(xCellLabel, cellX);
			
			JLabel yCellLabel = ToolPanelUI.getLabel(getString("position_y")+":", getIcon("images/y_arrow.png"));
			cellY = ToolPanelUI.getInchEdit();
			cellY.addChangeListener(this);
			cellY.setFocusable(true);
			JPanel yPanel = ToolPanelUI.getGluePanel(yCellLabel, cellY);

			JPanel cellProps = new JPanel(new SpringLayout());
			ToolPanelUI.setTitledPanel(cellProps, getString("cell")+" "+getString("properties")+":");
			cellProps.add(widthPanel);
			cellProps.add(xPanel);
			cellProps.add(heightPanel);
			cellProps.add(yPanel);
			// Children fill the 2x2 grid row by row, so the order above gives a width|x row and a
			// height|y row.
			SpringUtilities.makeCompactGrid(cellProps, 2, 2, 0, 0, 100, 5);
						
			JPanel outerPanel = ToolPanelUI.getStackedBorderTitledPanel(getString("cell")+" "+getString("selection")+":");
			outerPanel.add(controlPanel, BorderLayout.NORTH);
			outerPanel.add(cellProps, BorderLayout.NORTH);
			
			return outerPanel;
		}
		
		/**
		 * Creates controls to manage the template.
		 * @return the panel containing the controls
		 */
		private JPanel createTemplatePropsPanel()
		{
			// template name label and edit
			JLabel templateNameLabel = ToolPanelUI.getLabel(getString("name")+":");
			templateName = new FileNameTextField();
			templateName.setColumns(6);
			// Enter in the name field arrives in actionPerformed. Leaving the field is handled by
			// the focus listener below.
			templateName.addActionListener(this);
			templateName.addFocusListener(new java.awt.event.FocusListener()
					{
						public void focusGained(java.awt.event.FocusEvent e)
						{
						}
					
						public void focusLost(java.awt.event.FocusEvent e)
						{
							// Renames only when the text passes isTemplateNameValid, which shows
							// an error dialog otherwise, and differs from the current name.
							// Tabbing away without editing does not save.
							String s = templateName.getText().trim();
					    	
							if((s != null) && templateSelectionPanel.isTemplateNameValid(s, template))
							{
								if(template.getName().compareTo(s) != 0)
								{
									setTemplateNameTemplate(s);
								}							
							}
						}
					});
			JPanel templateNamePanel = ToolPanelUI.getGlueLeftPanel(templateNameLabel, templateName, 100);
			
			// template dimensions and background color
			double limitInches = UnitConvert.mm2inches(smallestSizeMM);
			
			JLabel widthTemplateLabel = ToolPanelUI.getLabel(getString("width")+":");
			templateWidth = ToolPanelUI.getInchEdit();
			templateWidth.setMinimum(limitInches);
			templateWidth.addChangeListener(this);
			templateWidth.setFocusable(true);
			JPanel widthPanel = ToolPanelUI.getGluePanel(widthTemplateLabel, templateWidth);
			
			JLabel heightTemplateLabel = ToolPanelUI.getLabel(getString("height")+":");
			templateHeight = ToolPanelUI.getInchEdit();
			templateHeight.setMinimum(limitInches);
			templateHeight.addChangeListener(this);
			templateHeight.setFocusable(true);
			JPanel heightPanel = ToolPanelUI.getGluePanel(heightTemplateLabel, templateHeight);
			
			JLabel colorTemplateLabel = ToolPanelUI.getLabel(getString("color")+":");
			templateColor = new OnxColorChooserConfigureButton(null, false);
			templateColor.setText(getString("color_edit"));
			templateColor.addActionListener(this);
			templateColor.setFocusable(true);
			JPanel colorPanel = ToolPanelUI.getGluePanel(colorTemplateLabel, templateColor);
			
			templateRotate = new JCheckBox(getString("auto_rotate_images"));
			templateRotate.addActionListener(this);

			templateFitShort = new JRadioButton(IImageTemplate.Fit.getToolTipHint(IImageTemplate.Fit.TO_SHORT_SIDE));
			templateFitShort.addActionListener(this);
			templateFitShort.setFocusable(true);
			templateFitLong = new JRadioButton(IImageTemplate.Fit.getToolTipHint(IImageTemplate.Fit.TO_LONG_SIDE));
			templateFitLong.addActionListener(this);
			templateFitLong.setFocusable(true);
			// The group makes the two fit choices mutually exclusive. setTemplateFitUI picks one
			// of them.
			ButtonGroup fitGroup = new ButtonGroup();
			fitGroup.add(templateFitShort);
			fitGroup.add(templateFitLong);

			JPanel templateProps = new JPanel(new SpringLayout());
			ToolPanelUI.setTitledPanel(templateProps, getString("template")+" "+getString("properties")+":");
			templateProps.add(templateNamePanel);
			templateProps.add(new JPanel());
			templateProps.add(widthPanel);
			templateProps.add(templateRotate);
			templateProps.add(heightPanel);
			templateProps.add(templateFitShort);
			templateProps.add(colorPanel);
			templateProps.add(templateFitLong);
			// The blank JPanel fills the cell beside the name, so the 4x2 grid pairs width with
			// rotate, height with short-side fit and colour with long-side fit.
			SpringUtilities.makeCompactGrid(templateProps, 4, 2, 0, 0, 100, 5);

			return templateProps;
		}
		
		/**
		 * Disables handling of control events.  This is useful when programatically changing controls which would otherwise
		 * cause an event chain.
		 * @param disable true to disable the controls, false to enable the controls.
		 */
		final void disableControls(boolean disable)
		{
			// This only records the flag. The handlers check it on entry.
			disableControls = disable;
		}
		
		/**
		 * Sets spinner unit display units based on metric preference
		 */
		private void setDisplayUnits()
		{
			// Any value other than "true" (ignoring case), including a missing property, gives
			// inch display.
			boolean useMetric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
			
			if(useMetric)
			{
				cellWidth.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				cellHeight.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				cellX.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				cellY.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				templateWidth.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
				templateHeight.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			}
			else
			{
				cellWidth.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				cellHeight.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				cellX.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				cellY.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				templateWidth.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
				templateHeight.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			}

			// The property must parse as an int, or Integer.parseInt throws NumberFormatException.
			int precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
			cellWidth.setPrecision(precision);
			cellHeight.setPrecision(precision);
			cellX.setPrecision(precision);
			cellY.setPrecision(precision);
			templateWidth.setPrecision(precision);
			templateHeight.setPrecision(precision);
		}

		// /////////////////////////////////////////////////////////////////////
		// UI Event Handling
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// Both guards are needed. updating covers single control writes, and disableControls
			// covers a whole template load started by the selector.
			if(updating.get())
			{
				return;
			}
			
			if(disableControls)
			{
				return;
			}
			
			if(e.getSource().equals(newCell))
			{
				newCell(false);
			}
			else if(e.getSource().equals(copyCell))
			{
				copyCell();
			}
			else if(e.getSource().equals(deleteCell))
			{
				deleteCell();
			}
			else if(e.getSource().equals(templateName))
			{
				// Unlike the focus-lost path, this does not compare with the current name.
				// Pressing Enter on an unchanged valid name still reaches setTemplateNameTemplate,
				// which saves the template.
				String s = e.getActionCommand().trim();
				if((s != null) && templateSelectionPanel.isTemplateNameValid(s, template))
				{
					setTemplateNameTemplate(s);
				}
			}
			else if(e.getSource().equals(templateColor))
			{
				OnxColor c = templateColor.getSelectedColor();
				// The colour button already shows the chosen colour, so only the template and the
				// preview background are updated.
				setTemplateColorTemplate(c);
				setTemplateColorPPanel(c);
			}
			else if(e.getSource().equals(templateRotate))
			{
				// A ticked box maps to ROTATE_AUTO and an unticked one to ROTATE_0.
				setTemplateRotateTemplate(templateRotate.isSelected());
			}
			else if(e.getSource().equals(templateFitShort))
			{
				setTemplateFitTemplate(IImageTemplate.Fit.TO_SHORT_SIDE);
			}
			else if(e.getSource().equals(templateFitLong))
			{
				setTemplateFitTemplate(IImageTemplate.Fit.TO_LONG_SIDE);
			}
		}

		// handle change events for the cell selector and the size/position spinners
		@Override
		public void stateChanged(ChangeEvent e) 
		{
			if(updating.get())
			{
				return;
			}
			
			if(disableControls)
			{
				return;
			}
			
			if(e.getSource().equals(cellCombo))
			{
				// Events while the spinner reports it is still changing are skipped. The edit is
				// applied once it settles.
				if(cellCombo.isChanging())
				{
					return;
				}

				Integer newCellSelection = cellCombo.getValue().intValue() - 1;

				// setCellSelection may clamp the request. For example, with 3 cells, typing 5 asks
				// for index 4, which is clamped to 2. selectedCellIndex then differs from the
				// request, so the spinner is rewritten to show 3.
				if(selectedCellIndex != newCellSelection)
				{
					setCellSelection(newCellSelection);
					setCellSelectionPPanel();
					if(!selectedCellIndex.equals(newCellSelection))
					{
						setCellSelectionUI();		// OK, selection actually changed again
					}
				}
			}
			else if(e.getSource().equals(cellWidth))
			{
				if(cellWidth.isChanging())
				{
					return;
				}
				
				Rectangle placement = selectedCell.getPlacement();
				// The mm value is truncated to whole units. The template is touched only when that
				// integer differs, which stops repeated events when nothing moved.
				int w = (int)cellWidth.getmmValue();
				
				if(placement.width != w)
				{
					placement.width = w;
					setCellPlacementTemplate(placement);
					setCellPlacementPPanel(placement);
					// Rewriting the spinners after a size or position change also recomputes their
					// maximums, which depend on the new rectangle.
					setCellPlacementUI(placement);
				}
			}
			else if(e.getSource().equals(cellHeight))
			{
				if(cellHeight.isChanging())
				{
					return;
				}
				
				Rectangle placement = selectedCell.getPlacement();
				int h = (int)cellHeight.getmmValue();
				
				if(placement.height != h)
				{
					placement.height = h;
					setCellPlacementTemplate(placement);
					setCellPlacementPPanel(placement);
					setCellPlacementUI(placement);
				}
			}
			else if(e.getSource().equals(cellX))
			{
				if(cellX.isChanging())
				{
					return;
				}
				
				Rectangle placement = selectedCell.getPlacement();
				int x = (int)cellX.getmmValue();
				
				if(placement.x != x)
				{
					placement.x = x;
					setCellPlacementTemplate(placement);
					setCellPlacementPPanel(placement);
					setCellPlacementUI(placement);
				}
			}
			else if(e.getSource().equals(cellY))
			{
				if(cellY.isChanging())
				{
					return;
				}
				
				Rectangle placement = selectedCell.getPlacement();
				int y = (int)cellY.getmmValue();
				
				if(placement.y != y)
				{
					placement.y = y;
					setCellPlacementTemplate(placement);
					setCellPlacementPPanel(placement);
					setCellPlacementUI(placement);
				}
			}
			else if(e.getSource().equals(templateWidth))
			{
				if(templateWidth.isChanging())
				{
					return;
				}
				
				Dimension size = template.getSize();
				int w = (int)templateWidth.getmmValue();
				
				if(size.width != w)
				{
					size.width = w;
					setTemplateSizeTemplate(size);
					setTemplateSizePPanel(size);
					// The cell values are unchanged, but their maximums depend on the template
					// size, so they are rewritten here.
					setCellPlacementUI(selectedCell.getPlacement());	// resets max on spinners
				}
			}
			else if(e.getSource().equals(templateHeight))
			{
				if(templateHeight.isChanging())
				{
					return;
				}
				
				Dimension size = template.getSize();
				int h = (int)templateHeight.getmmValue();
				
				if(size.height != h)
				{
					size.height = h;
					setTemplateSizeTemplate(size);
					setTemplateSizePPanel(size);
					setCellPlacementUI(selectedCell.getPlacement());	// resets max on spinners
				}
			}
		}

		// handle PlacementPanelListener events
		public void select(Integer cellIndex)
		{
			// This is called from the preview. The combo follows the new selection. If the index
			// was clamped, the preview is told to highlight the cell actually selected.
			setCellSelection(cellIndex);
			setCellSelectionUI();
			if(!selectedCellIndex.equals(cellIndex))
			{
				setCellSelectionPPanel();		// OK, selection actually changed again (see also setCellSelection())
			}
		}
		
		public void set(Integer cellIndex, Rectangle frame)
		{
			// The preview already shows the new frame. For the selected cell, only the template
			// and spinners are updated. Any other cell is updated directly in the template, and an
			// unknown index is ignored.
			if((cellIndex != null) && (frame != null))
			{
				if(cellIndex.equals(selectedCellIndex))
				{
					setCellPlacementTemplate(frame);
					setCellPlacementUI(frame);
				}
				else
				{
					ITemplateCell cell = template.getCell(cellIndex);
					if(cell == null)
					{
						return;
					}
					cell.setPlacement(frame);
				}
			}
		}
		
		public void addNew()
		{
			// Passing true tells addCell the preview has already added this placement, so it is
			// not added a second time.
			newCell(true);
		}
		
		public void remove(Integer cellIndex)
		{
			deleteCell();
		}

		// /////////////////////////////////////////////////////////////////////
		// Business Logic
		/**
		 * Assigns a template for viewing/editing.
		 * @param t the template
		 */
		public void setTemplate(IImageTemplate t)
		{
			// A null template or one equal to the current one is ignored, so reselecting the same
			// template keeps the current cell selection and controls as they are.
			if(t == null)
			{
				return;
			}
			
			if(template.equals(t))
			{
				return;
			}
	    	
			template = t;
			templateColor.setSelectedColor(t.getBackgroundColor());
			
			// Placements must be loaded into the preview before setCellSelection, because
			// selecting a cell pushes its rectangle to the preview by index.
			loadPlacements();
			
			// Each newly loaded template starts with its first cell selected. setCellSelection
			// handles a template with no cells.
			setCellSelection(0);

			// Initialize UI
			updateCellSelection();
			updateCellPlacement();
			updateTemplateName();
			updateTemplateSize();
			updateTemplateColor();
			updateTemplateRotate();
			updateTemplateFit();
		}
		
		/**
		 * Synchronizes placements in the placement panel with the template.
		 */
		private void loadPlacements()
		{
			// Keys count up from 0 in the order getCells returns, and that order must match the
			// indices used by template.getCell and removeCell.
			HashMap<Integer, Rectangle> frames = new HashMap<Integer, Rectangle>();
			int i = 0;
			for(ITemplateCell cell : template.getCells())
			{
				frames.put(i, cell.getPlacement());
				i++;
			}
	    	
			placementPanel.setPlacements(frames);
		}
		
		// update selected cell UI
		private void updateCellSelection()
		{
			setCellSelectionPPanel();
			setCellSelectionUI();
		}

		// update cell placement UI and template and placement panel
		private void updateCellPlacement()
		{
			// A cell narrower or shorter than smallestSizeMM is widened or heightened to that
			// minimum. For example, width 500 with a minimum of 1270 becomes 1270. The template is
			// written back only when something was corrected.
			Rectangle placement = selectedCell.getPlacement();
			boolean placementValid = true;
			
			// validate and fix individual placement sizes
			if(placement.width < smallestSizeMM)
			{
				placement.width = smallestSizeMM;
				placementValid = false;
			}
			
			if(placement.height < smallestSizeMM)
			{
				placement.height = smallestSizeMM;
				placementValid = false;
			}
			
			// placement was corrected
			if(!placementValid)
			{
				setCellPlacementTemplate(placement);
			}

			// update placement panel and spinners.
			setCellPlacementPPanel(placement);
			setCellPlacementUI(placement);
		}
		
		// update template name UI
		private void updateTemplateName()
		{
			setTemplateNameUI(template.getName());
		}
		
		// update template size UI
		private void updateTemplateSize()
		{
			// This applies the same minimum as updateCellPlacement to the template size. It writes
			// back only when corrected, and always refreshes the preview scale and spinners.
			Dimension size = template.getSize();
			boolean sizeValid = true;
			
			// validate and fix template size
			if(size.width < smallestSizeMM)
			{
				size.width = smallestSizeMM;
				sizeValid = false;
			}
			
			if(size.height < smallestSizeMM)
			{
				size.height = smallestSizeMM;
				sizeValid = false;
			}
			
			// size was corrected
			if(!sizeValid)
			{
				setTemplateSizeTemplate(size);
			}
			
			// update size panel and spinners
			setTemplateSizePPanel(size);
			setTemplateSizeUI(size);
		}
		
		// update template color UI
		private void updateTemplateColor()
		{
			Color c = template.getBackgroundColor();
			setTemplateColorPPanel(c);
			setTemplateColorUI(c);
		}
		
		// update template rotate UI
		private void updateTemplateRotate()
		{
			setTemplateRotateUI(IImageTemplate.Rotation.ROTATE_AUTO == template.getRotation());
		}

		// update template fit property UI
		private void updateTemplateFit()
		{
			setTemplateFitUI(template.getFit());
		}

		// adds a cell to the template
		private void addCell(boolean isCalledFromPlacementPanel, ITemplateCell cell)
		{
			if(cell == null)
			{
				return;
			}

			// The template may refuse the cell. In that case nothing else changes.
			if(!template.addCell(cell))	// add the placement to the template
			{
				return;
			}

			// The new cell is taken to be appended at the end, so its index is the new count minus
			// one.
			Integer newSelection = template.getNumberOfCells() - 1;
			
			// if not called from the placement panel then update the panel with the new placement.
			if(!isCalledFromPlacementPanel)
			{
				// When the add came from the buttons, the preview must be given the placement
				// under the same index.
				placementPanel.addPlacement(newSelection, cell.getPlacement());
			}
			
			setCellSelection(newSelection);
			updateCellSelection();
		}
		
		// add a new cell to the template
		private void newCell(boolean isCalledFromPlacementPanel)
		{
			Rectangle r = new Rectangle(0, 0, 2540, 2540);	// default size for new cell is 2540 x 2540 mm

			addCell(isCalledFromPlacementPanel, new TemplateCell(r));
		}
		
		// copies the currently selected cell and adds the copy to the template
		private void copyCell()
		{
			// The copy keeps the selected cell's width and height but is placed at the top-left
			// corner. It is added through the button path, so the preview receives it.
			Rectangle frame = selectedCell.getPlacement();
			
			ITemplateCell cell = new TemplateCell(selectedCell);
			frame.x = 0;
			frame.y = 0;
			cell.setPlacement(frame);

			addCell(false, cell);
		}
		
		// removes the currently selected cell from the template
		private void deleteCell()
		{
			// If removeCell returns false, nothing changes.
			if(!template.removeCell(selectedCellIndex))
			{
				return;
			}

			// Indices after the removed cell shift down by one, so every placement is reloaded
			// rather than one being removed.
			loadPlacements();
			
			// Selection moves to the previous cell. Deleting index 0 asks for -1, which
			// setCellSelection clamps to 0, the cell that moved into the first slot.
			setCellSelection(selectedCellIndex - 1);

			updateCellSelection();
		}
		
		// assigns the currently selected cell
		private void setCellSelection(Integer cellIndex)
		{
			// A null request falls back to 1, not 0, before clamping.
			Integer selection = (cellIndex == null) ? 1 : cellIndex;
			boolean cellExists = true;
			
			// Clamping runs upper bound first, then lower. With no cells the first step gives -1
			// and the second raises it to 0.
			if(selection >= template.getNumberOfCells())	// selection can't be greater than the numbers of cells in the template
			{
				selection = template.getNumberOfCells() - 1;
			}
			if(selection < 0)					// or less than zero
			{
				selection = 0;
			}
			selectedCellIndex = selection;	// update the selected cell
			selectedCell = template.getCell(selectedCellIndex);
			// When getCell returns null, a blank TemplateCell stands in so the placement code
			// always has an object. Cell controls other than "new" are then disabled.
			if(selectedCell == null)
			{
				selectedCell = new TemplateCell();
				cellExists = false;
			}

			// This pushes the newly selected cell's rectangle to the preview and spinners,
			// correcting sizes below the minimum.
			updateCellPlacement();			// update selected cell placement (frame and controls)
			
			copyCell.setEnabled(cellExists);
			deleteCell.setEnabled(cellExists);
			cellCombo.setEnabled(cellExists);
			cellWidth.setEnabled(cellExists);
			cellHeight.setEnabled(cellExists);
			cellX.setEnabled(cellExists);
			cellY.setEnabled(cellExists);
		}
		
		// synchronize selected cell index between placement panel and UI components
		private void setCellSelectionPPanel()
		{
			placementPanel.selectPlacement(selectedCellIndex);
		}
		
		// assigns the cell selection to the UI
		private void setCellSelectionUI()
		{
			// The combo is one-based. The guard stops this write from coming back through
			// stateChanged as a user selection.
			updating.set(true);
			cellCombo.setValue(selectedCellIndex + 1);
			updating.set(false);
		}
		
		// assigns the rectangle specified to the currently selected cell
		private void setCellPlacementTemplate(Rectangle r)
		{
			selectedCell.setPlacement(r);
		}

		private void setCellPlacementPPanel(Rectangle r)
		{
			// The preview is addressed by selectedCellIndex, so the selection must be set before
			// this is called.
			placementPanel.setPlacement(selectedCellIndex, r);
		}
		
		private void setCellPlacementUI(Rectangle r)
		{
			updating.set(true);
			cellWidth.setmmValue(r.getWidth());
			cellHeight.setmmValue(r.getHeight());
			cellX.setmmValue(r.getX());
			cellY.setmmValue(r.getY());
			updating.set(false);
			// Maximums are set after the values, outside the first guard. setSpinnerMaximums
			// raises the guard itself.
			setSpinnerMaximums(r);
		}

		// reset size/position spinner maximum values for the currently select cell
		private void setSpinnerMaximums(Rectangle placement)
		{
			updating.set(true);
			Dimension size = template.getSize();
			// Each spinner's limit keeps the cell inside the template. Width may grow until the
			// right edge, and x may move until the current width touches it. For example, a
			// template 10000 wide with a cell at x 2000 and width 3000 gives a width maximum of
			// 8000 and an x maximum of 7000.
			double maxX = size.getWidth() - placement.getX();
			double maxY = size.getHeight() - placement.getY();
			double widthLimit = size.getWidth() - placement.getWidth();
			double heightLimit = size.getHeight() - placement.getHeight();
			
			cellWidth.setmmMaximum(maxX);
			cellHeight.setmmMaximum(maxY);
			cellX.setmmMaximum(widthLimit);
			cellY.setmmMaximum(heightLimit);
			updating.set(false);
		}
		
		// assigns a name to the template
		final void setTemplateNameTemplate(String name)
		{
			// A rename is saved through the provider immediately, not deferred to the save button.
			template.setName(name);
			
			templateProvider.saveTemplate(template);
			// loadCombo reloads and selects the first name, so the renamed template is then
			// reselected by its new name.
			templateSelectionPanel.loadCombo();
			templateSelectionPanel.selectTemplate(name);
		}

		private void setTemplateNameUI(String name)
		{
			updating.set(true);
			templateName.setText(name);
			updating.set(false);
		}

		// assigns the size of the template (in mm)
		private void setTemplateSizeTemplate(Dimension size)
		{
			template.setSize(size);
		}
		
		private void setTemplateSizePPanel(Dimension size)
		{
			// The scale uses the size stored in the template, not the argument, so the template
			// must be updated first. For example, 10 by 5 inches gives factors 80 and 60. The
			// smaller one, 60, makes the preview 600x300, which fits the 800x300 area.
			// smallestSizeMM must be positive to keep the divisors non-zero.
			double factorx = MAX_PREVIEW_WIDTH / UnitConvert.mm2inches(template.getSize().width);
			double factory = MAX_PREVIEW_HEIGHT / UnitConvert.mm2inches(template.getSize().height);
			double factor = Math.min(factorx, factory);

			Resolution res = new Resolution(factor, factor);
			
			placementPanel.setResolution(res);	// set resolution based on dialog's preview panel size
			// The minimum cell size is converted to preview pixels so that dragging in the preview
			// cannot go below smallestSizeMM.
			placementPanel.setMinPlacementSize(new Dimension(res.mm2PixelsX(smallestSizeMM), res.mm2PixelsY(smallestSizeMM)));
			placementPanel.setPreviewSize(res.mm2Pixels(template.getSize()));		// set the placement panel to the template size
		}
		
		private void setTemplateSizeUI(Dimension size)
		{
			updating.set(true);
			templateWidth.setmmValue(size.getWidth());
			templateHeight.setmmValue(size.getHeight());
			updating.set(false);
		}
		
		// sets the template background color property
		private void setTemplateColorTemplate(Color c)
		{
			template.setBackgroundColor(c);
		}
		
		private void setTemplateColorPPanel(Color c)
		{
			placementPanel.setBackground(c);
			placementPanel.repaint();
		}
		
		private void setTemplateColorUI(Color c)
		{
			updating.set(true);
			templateColor.setColor(c);
			updating.set(false);
		}
		
		// sets the template rotate property
		private void setTemplateRotateTemplate(boolean isRotateAuto)
		{
			if(isRotateAuto)
			{
				template.setRotation(IImageTemplate.Rotation.ROTATE_AUTO);
			}
			else
			{
				template.setRotation(IImageTemplate.Rotation.ROTATE_0);
			}
		}
		
		private void setTemplateRotateUI(boolean isRotateAuto)
		{
			updating.set(true);
			templateRotate.setSelected(isRotateAuto);
			updating.set(false);
		}

		// sets the template fit property
		private void setTemplateFitTemplate(IImageTemplate.Fit fit)
		{
			template.setFit(fit);
		}
		
		private void setTemplateFitUI(IImageTemplate.Fit fit)
		{
			updating.set(true);
			// Any fit other than TO_LONG_SIDE, including null, selects the short-side button.
			if(fit == IImageTemplate.Fit.TO_LONG_SIDE)
			{
				templateFitLong.setSelected(true);
			}
			else
			{
				templateFitShort.setSelected(true);
			}
			updating.set(false);
		}
	
		/**
		 * UI controls for selecting a template
		 */
		class TemplateSelectorPanel extends JPanel implements ActionListener
		{
			/**
			 * Holds the template names from the provider. Its selection decides which template the
			 * outer panel edits.
			 */
			private JComboBox templateCombo;
			private JButton newTemplate;
			private JButton saveTemplate;
			private JButton copyTemplate;
			private JButton deleteTemplate;
			private JButton importTemplate;
			private JButton exportTemplate;
			/**
			 * This is a plain boolean, not a counter. A nested call that clears it, such as
			 * selectTemplate inside loadCombo, re-enables event handling before the outer caller
			 * finishes.
			 */
			private boolean disableTemplateSelector = false;
			
			/**
			 * Constructor.
			 */
			public TemplateSelectorPanel()
			{
				super();
				
				JLabel comboLabel = ToolPanelUI.getLabel(getString("template")+":");
				comboLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				templateCombo = new WideComboBox();
				ToolPanelUI.sizeComboBox(templateCombo, 250);
				templateCombo.addActionListener(this);
				
				JPanel comboPanel = new JPanel(new SpringLayout());
				comboPanel.add(comboLabel);
				comboPanel.add(templateCombo);
				// The 2x1 grid places the label above the combo.
				SpringUtilities.makeCompactGrid(comboPanel, 2, 1, 0, 0, 5, 5);
				
				newTemplate = ToolPanelUI.getButton(getString("new"), null);
				newTemplate.setMargin(new Insets(2, 50, 2, 50));
				newTemplate.addActionListener(this);
				saveTemplate = ToolPanelUI.getButton(getString("save"), null);
				saveTemplate.setMargin(new Insets(2, 50, 2, 50));
				saveTemplate.addActionListener(this);
				copyTemplate = ToolPanelUI.getButton(getString("copy"), null);
				copyTemplate.setMargin(new Insets(2, 50, 2, 50));
				copyTemplate.addActionListener(this);
				deleteTemplate = ToolPanelUI.getButton(getString("delete"), null);
				deleteTemplate.setMargin(new Insets(2, 50, 2, 50));
				deleteTemplate.addActionListener(this);
				importTemplate = ToolPanelUI.getButton(getString("import"), null);
				importTemplate.setMargin(new Insets(2, 50, 2, 50));
				importTemplate.addActionListener(this);
				exportTemplate = ToolPanelUI.getButton(getString("export"), null);
				exportTemplate.setMargin(new Insets(2, 50, 2, 50));
				exportTemplate.addActionListener(this);
				
				JPanel buttonPanel = new JPanel(new SpringLayout());
				buttonPanel.add(newTemplate);
				buttonPanel.add(copyTemplate);
				buttonPanel.add(importTemplate);
				buttonPanel.add(saveTemplate);
				buttonPanel.add(deleteTemplate);
				buttonPanel.add(exportTemplate);
				// The six buttons fill a 2x3 grid row by row: new, copy, import over save, delete,
				// export.
				SpringUtilities.makeCompactGrid(buttonPanel, 2, 3, 0, 0, 5, 5);

				ToolPanelUI.setStackedBorderPanel(this);
				this.add(comboPanel, BorderLayout.WEST);
				this.add(buttonPanel, BorderLayout.EAST);
		        
		        // This loads the first template into the outer panel while it is still being
		        // built, and creates one if the provider has none.
		        loadCombo();
			}
			
			/**
			 * Disables handling of control events.  This is useful when programatically changing controls which would otherwise
			 * cause an event chain.
			 * @param disable true to disable the controls, false to enable the controls.
			 */
			private void disableTemplateSelector(boolean disable)
			{
				disableTemplateSelector = disable;
				// This also sets the outer panel's disableControls, so loading a template does not
				// fire edits from the property controls.
				disableControls(disable);
			}
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if(updating.get())
				{
					return;
				}
		    	
				if(disableTemplateSelector)
				{
					return;
				}
		    	
				if(e.getSource().equals(templateCombo))
				{
					String name = (String)templateCombo.getSelectedItem();
		    	    
					// Switching templates asks about unsaved changes first. If the user cancels,
					// the combo is put back to the current name with handling disabled, so the
					// revert does not start another switch.
					if(!template.getName().equals(name))
					{
						if(checkSaveToProceed())
						{
							selectTemplate(name);
						}
						else
						{
							disableTemplateSelector(true);
							templateCombo.setSelectedItem(template.getName());
							disableTemplateSelector(false);
						}
					}
				}
				else if(e.getSource().equals(newTemplate))
				{
					if(checkSaveToProceed())
					{
						newTemplate();
					}
				}
				else if(e.getSource().equals(saveTemplate))
				{
					saveTemplate();
				}
				else if(e.getSource().equals(copyTemplate))
				{
					if(checkSaveToProceed())
					{
						// The provider returns the copy's name, or null when nothing was copied.
						// Only a copy is selected and reloaded.
						String name = templateProvider.copyTemplate(template);
						if(name != null)
						{
							loadCombo();
							selectTemplate(name);
						}
					}
				}
				else if(e.getSource().equals(deleteTemplate))
				{
					// Deleting asks for confirmation but does not run the unsaved-changes check.
					ConfirmDialog dlg = new ConfirmDialog(true, getString("delete_template_title"), getString("delete_template"), false);
					dlg.showDialog(true);
					if(dlg.yesPressed())
					{
						templateProvider.deleteTemplate(template.getName());
						// After a delete, loadCombo selects and loads the first remaining
						// template, or creates a new one when none remain.
						loadCombo();
					}
				}
				else if(e.getSource().equals(importTemplate))
				{
					if(checkSaveToProceed())
					{
						// A null name means nothing was imported, and the current template stays
						// loaded.
						String name = templateProvider.importTemplate();
						if(name != null)
						{
							loadCombo();
							selectTemplate(name);
						}
					}
				}
				else if(e.getSource().equals(exportTemplate))
				{
					if(checkSaveToProceed())
					{
						templateProvider.exportTemplate(template);
					}
				}
			}
			
			// check current template for unsaved data.  if unsaved then prompt user to save, not save or cancel the task
			final boolean checkSaveToProceed()
			{
				// Yes saves and then allows the action, and No allows it without saving. Any other
				// result, such as cancel, blocks it. Without unsaved changes it returns true
				// without a prompt.
				if(templateProvider.needsSaving(template))
				{
					TemplateUnsavedDialog dlg = new TemplateUnsavedDialog(this);
					dlg.showDialog(true);

					TemplateUnsavedDialog.Pressed pressed = dlg.buttonPressed();
					if(pressed == TemplateUnsavedDialog.Pressed.YES) // Yes
					{
						saveTemplate();
						return true;
					}
					else if(pressed == TemplateUnsavedDialog.Pressed.NO) // No
					{
						return true;
					}
					else
					{
						return false;
					}
				}

				return true;
			}

			// loads combobox with template names
			final void loadCombo()
			{
				disableTemplateSelector(true);
				// Items are cleared and refilled with handling disabled, so the combo's own
				// selection events do not trigger template switches.
				templateCombo.removeAllItems();
		    	
				for(String name : getNames())
				{
					templateCombo.addItem(name);
				}
		    	
				// With no stored templates, newTemplate asks the provider for one. It calls
				// loadCombo again, which refills the combo before this call continues.
				if(templateCombo.getItemCount() < 1)
				{
					newTemplate();
				}

				templateCombo.setSelectedIndex(0);
				// The first name is always selected and loaded here. Callers that want another
				// template call selectTemplate afterwards.
				selectTemplate((String)templateCombo.getSelectedItem());
		    	
				disableTemplateSelector(false);
			}
			
			final void selectTemplate(String templateName)
			{
				if(templateName == null)
				{
					return;
				}
		    	
				disableTemplateSelector(true);
				templateCombo.setSelectedItem(templateName);
				// This confirms the combo accepted the name. An unknown name leaves the current
				// template loaded.
				if(((String)templateCombo.getSelectedItem()).equals(templateName))
				{
					setTemplate(templateProvider.loadTemplate(templateName));
				}
		    	
				disableTemplateSelector(false);
			}
			
			public boolean isTemplateNameValid(String name, IImageTemplate template)
			{
		    	// check for valid name
		    	boolean nameValid = true;
		    	boolean nameDuplicate = false;
		    	
		    	// Null or empty names are invalid. The duplicate check is skipped when the name
		    	// equals the given template's own name.
		    	if((name == null) || name.equals(""))
		    	{
		    		nameValid = false;
		    	}

		    	// check for duplicates
		    	if((name != null) && !name.equals(template.getName()))
		    	{
		    		for(String n : getNames())
		    		{
		    			if(name.equals(n))
		    			{
		    				nameDuplicate = true;
		    				break;
		    			}
		    		}
		    	}
		    	
		    	if(nameValid && !nameDuplicate)
		    	{
		    		return true;
		    	}
		    	
		    	// When a name is both invalid and duplicate, the duplicate message is shown.
		    	// Either message is shown before false is returned.
		    	if(nameDuplicate)
		    	{
			    	MessageDialog dlg = new MessageDialog("\""+name+"\" " + getString("name_duplicate_message"), getString("name_duplicate_title"), MessageDialog.ERROR_MESSAGE);
			    	dlg.showDialog(true);
		    	}
		    	else
		    	{
			    	MessageDialog dlg = new MessageDialog(getString("name_invalid_message"), getString("name_invalid_title"), MessageDialog.ERROR_MESSAGE);
			    	dlg.showDialog(true);
		    	}
		    	
		    	return false;
			}
			
			private void newTemplate()
			{
				// The provider creates and names the template. A null name means none was created
				// and nothing changes.
				String name = templateProvider.createNewTemplate();
				if(name != null)
				{
					loadCombo();
					selectTemplate(name);

					// Focus and full selection let the user type over the provider's name straight
					// away. The rename happens on Enter or focus loss.
					templateName.grabFocus();
					templateName.selectAll();
				}
			}
			
			final void saveTemplate()
			{
				// The provider returns the name the template was saved under, which is then
				// reselected after the combo reloads.
				String name = templateProvider.saveTemplate(template);

				loadCombo();
				selectTemplate(name);
			}
			
			private Collection<String> getNames()
			{
				// Names are fetched from the provider on each call, so duplicate checks and
				// reloads see its current contents.
				return templateProvider.getTemplateNames();
			}
		}
	}
}
