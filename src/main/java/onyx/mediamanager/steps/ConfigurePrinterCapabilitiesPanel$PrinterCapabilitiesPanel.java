package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.menupanel.MenuPanel;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.InkConfig;
import onyx.printer.PrinterCapabilities;

/**
 * Displays printer capabilites information
 */
class ConfigurePrinterCapabilitiesPanel$PrinterCapabilitiesPanel
extends MenuPanel {
	
	// Panels for the tabs
	JPanel sizesPanel, resolutionPanel, patternsPanel, inksPanel, optionsPanel;
	final ConfigurePrinterCapabilitiesPanel owner;
	
	/**
	 * Constructor
	 */
	ConfigurePrinterCapabilitiesPanel$PrinterCapabilitiesPanel(ConfigurePrinterCapabilitiesPanel panel) {
		super();
		owner = panel;
	}
	
	@Override
	protected void createPanels() {
		
		// The owner's printer is reloaded from the active printer every time the panel is rebuilt.
		owner.printer = MediaManagerApp.getActivePrinter();
		
		// Create the tabs
		sizesPanel = createSizesPanel();
		resolutionPanel = createResolutionPanel();
		patternsPanel = createPatternsPanel();
		inksPanel = createInksPanel();
		optionsPanel = createOptionsPanel();
		
		// The order panels are added must match the order of labels in createButtons and the tab
		// ordinal used by the owner.
		panels.add(sizesPanel);
		panels.add(resolutionPanel);
		panels.add(patternsPanel);
		panels.add(inksPanel);
		panels.add(optionsPanel);
	}
	
	// Creates a sizes panel
	private JPanel createSizesPanel() {
		
		// Get the page sizes
		ConfigurePrinterCapabilitiesPanel$PageSizeTableModel model = new ConfigurePrinterCapabilitiesPanel$PageSizeTableModel(owner);
		
		// Setup the table
		owner.sizesTable = new CheckBoxTable(model);
		owner.sizesTable.setIntercellSpacing( new Dimension(4, 2) );
		owner.sizesTable.getSelectionModel().setSelectionMode
		(ListSelectionModel.SINGLE_SELECTION);
		owner.sizesTable.setPreferredScrollableViewportSize
		(new Dimension(600, 500));
		owner.sizesTable.setShadePolicy(
				OnyxTable.ShadePolicy.ODD_ROWS);
		owner.sizesTable.setRowHeight(owner.sizesTable.getRowHeight() + 4); // Add a little padding
		
		// Create the table panel
		JPanel sizesPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane1 = new JScrollPane(owner.sizesTable);
		sizesPanel.add(scrollPane1, BorderLayout.CENTER);
		return sizesPanel;
	}
	
	// Creates the resolution panel
	private JPanel createResolutionPanel() {
		
		// Get the resolutions
		ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel model = new ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel(owner);
		
		// Setup the table
		owner.resolutionsTable = new CheckBoxTable(model) {
			
			@Override
			public Point getToolTipLocation(MouseEvent e) {
				// No tooltip means no location override.
				if (getToolTipText(e) == null)
					return null;
				int row = owner.resolutionsTable.rowAtPoint
				(e.getPoint());
				int col = owner.resolutionsTable.columnAtPoint
				(e.getPoint());
				// The tooltip is placed over the cell so it covers the shortened text.
				Rectangle cellRect = owner.resolutionsTable.getCellRect(row, col, false);
				return cellRect.getLocation();
			}
			
			@Override
			public String getToolTipText(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				
				// rowAtPoint returns -1 outside the rows, so hovering below the last row would
				// pass -1 here.
				Object value = getValueAt(row, col);
				if (value instanceof String) {
					String strVal = (String) value;
					
					// Get the bounds of the string
					Graphics2D g2 = (Graphics2D) getGraphics();
					Font font = g2.getFont();
					Rectangle2D bounds = font.getStringBounds(strVal, g2
															  .getFontRenderContext());
					
					// Check to see if the cell rect is smaller.
					Rectangle cellRect = getCellRect(row, col, false);
					// A tooltip is shown only for strings wider than their cell.
					if (bounds.getWidth() > cellRect.width) {
						return strVal;
					}
				}
				return null;
			}
		};
		owner.resolutionsTable.setIntercellSpacing(new Dimension(4, 2));
		owner.resolutionsTable.getSelectionModel().setSelectionMode
		(ListSelectionModel.SINGLE_SELECTION);
		owner.resolutionsTable.setPreferredScrollableViewportSize
		(new Dimension(600, 500));
		owner.resolutionsTable.getTableHeader
		().getColumnModel()
		.getColumn(0).setMaxWidth(50);
		owner.resolutionsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
		owner.resolutionsTable.setRowHeight
		(owner.resolutionsTable.getRowHeight() + 4); // Add a little padding
		owner.resolutionsTable.getSelectionModel()
		.addListSelectionListener
		(new ListSelectionListener() {
			 public void valueChanged(ListSelectionEvent lse) {
				 owner.updateResolutionsButtons(owner.resolutionsTable.getSelectedRow());
			 }
		 });
		 
		 // Create the resolution buttons
		 owner.addResolutionButton = owner.createButton("add");
		 // Add is enabled only when the printer allows user resolutions; the panel is also hidden
		 // otherwise.
		 owner.addResolutionButton.setEnabled(owner.variableResolutions);
		 owner.editResolutionButton = owner.createButton("edit");
		 owner.deleteResolutionButton = owner.createButton("delete");
		 
		 // Create the resolution buttons panel
		 owner.resolutionButtonPanel = new JPanel();
		 owner.resolutionButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		 owner.resolutionButtonPanel.setLayout
		 (new StackedBorderLayout(5, 5));
		 owner.resolutionButtonPanel.add(owner.addResolutionButton, BorderLayout.NORTH);
		 owner.resolutionButtonPanel.add(owner.editResolutionButton, BorderLayout.NORTH);
		 owner.resolutionButtonPanel.add(owner.deleteResolutionButton, BorderLayout.NORTH);
		 
		 // Create the table panel
		 JPanel resolutionPanel = new JPanel(new StackedBorderLayout());
		 JScrollPane scrollPane2 = new JScrollPane(owner.resolutionsTable);
		 resolutionPanel.add(scrollPane2, BorderLayout.CENTER);
		 resolutionPanel.add(owner.resolutionButtonPanel,
							 "EastTop");
		 owner.resolutionButtonPanel.setVisible(owner.variableResolutions);
		 return resolutionPanel;
	}
	
	// Creates the dot patterns tab
	private JPanel createPatternsPanel() {
		
		// Get the dot patterns
		ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel model = new ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel(owner);
		
		// Setup the table
		owner.patternsTable = new CheckBoxTable(model);
		owner.patternsTable.setIntercellSpacing(new Dimension(4, 2));
		owner.patternsTable.getSelectionModel().setSelectionMode
		(ListSelectionModel.SINGLE_SELECTION);
		owner.patternsTable.setPreferredScrollableViewportSize(new Dimension(600, 500));
		owner.patternsTable.getTableHeader()
		.getColumnModel()
		.getColumn(0).setMaxWidth(50);
		owner.patternsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
		owner.patternsTable.setRowHeight(owner.patternsTable.getRowHeight() + 4); // Add a little padding
		owner.patternsTable.getSelectionModel()
		.addListSelectionListener
		(new ListSelectionListener() {
			 public void valueChanged(ListSelectionEvent lse) {
				 owner.updateDotPatternsButtons(owner.patternsTable.getSelectedRow());
			 }
		 });
		 
		 // Create the dot pattern buttons
		 owner.addDotPatternButton = owner.createButton("add");
		 // Adding a dot pattern is always allowed, and OEM visibility is set by updateButtons.
		 owner.addDotPatternButton.setEnabled(true);
		 owner.editDotPatternButton = owner.createButton("edit");
		 owner.deleteDotPatternButton = owner.createButton("delete");
		 owner.oemButton = owner.createButton("oem_dot_pattern");
		 owner.oemButton.setEnabled(true);
		 
		 // Create the dot pattern button panel
		 JPanel dotPatternButtonPanel = new JPanel();
		 dotPatternButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		 dotPatternButtonPanel.setLayout(new StackedBorderLayout(5, 5));
		 dotPatternButtonPanel.add(owner.addDotPatternButton,
								   BorderLayout.NORTH);
		 dotPatternButtonPanel.add(owner.editDotPatternButton,
								   BorderLayout.NORTH);
		 dotPatternButtonPanel.add(owner.deleteDotPatternButton,
								   BorderLayout.NORTH);
		 dotPatternButtonPanel.add(owner.oemButton,
								   BorderLayout.NORTH);
		 
		 // Create the table panel
		 JPanel patternsPanel = new JPanel(new StackedBorderLayout());
		 JScrollPane scrollPane3 = new JScrollPane(owner.patternsTable);
		 patternsPanel.add(scrollPane3, BorderLayout.CENTER);
		 patternsPanel.add(dotPatternButtonPanel, "EastTop");
		 return patternsPanel;
	}
	
	// Creates the inks tab
	private JPanel createInksPanel() {
		
		// Get the inks
		ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel inksModel = new ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel(owner);
		
		// Setup the table
		owner.inksTable = new CheckBoxTable(inksModel);
		owner.inksTable.setIntercellSpacing(new Dimension(4, 2));
		owner.inksTable.getSelectionModel().setSelectionMode
		(ListSelectionModel.SINGLE_SELECTION);
		owner.inksTable.setPreferredScrollableViewportSize
		(new Dimension(600, 500));
		owner.inksTable.getTableHeader().getColumnModel()
		.getColumn(0).setMaxWidth(50);
		owner.inksTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
		owner.inksTable.setRowHeight(owner.inksTable.getRowHeight() + 4); // Add a little padding
		// Read once when the tab is built; a rebuild reads it again.
		final boolean editInks =
		MediaManagerApp.getActivePrinter().hasAbility(PrinterCapabilities.SP_EDIT_USER_INK_CONFIGS);
		owner.inksTable.getSelectionModel().addListSelectionListener
		(new ListSelectionListener() {
			 public void valueChanged(ListSelectionEvent lse) {
				 int row = owner.inksTable.getSelectedRow();
				 if (row != -1) {
					 String configName = (String) owner.inksTable.getModel().getValueAt(row, 1);
					 
					 // Only configurations carrying this process option may be edited or deleted
					 boolean userConfig = false;
					 Collection<InkConfig> inkConfigs = MediaManagerApp.getActivePrinter()
					 .getAllInkConfigurations();
					 for (InkConfig config : inkConfigs) {
						 if (config.getName().equals(configName)) {
							 // The configuration counts as user editable when process option bit
							 // 0x8000000 is set.
							 userConfig = (config.getProcessOptions()
											  & 0x8000000) != 0;
							 break;
						 }
					 } 
					 
					 // New copies need a selected row to derive from, but not the user bit.
					 owner.newInkConfigButton.setEnabled(editInks);
					 owner.editInkConfigButton.setEnabled
					 (editInks && userConfig);
					 owner.deleteInkConfigButton.setEnabled
					 (editInks && userConfig);
				 }
				 else {
					 owner.newInkConfigButton.setEnabled(false);
					 owner.editInkConfigButton.setEnabled(false);
					 owner.deleteInkConfigButton.setEnabled(false);
				 } 
			 } 
		 }); 
		 owner.inksTable.addKeyListener(new KeyListener() {
			 public void keyTyped(KeyEvent ke) {}
			 public void keyPressed(KeyEvent ke) {}
			 
			 public void keyReleased(KeyEvent k) {
				 if (k.getKeyCode() == KeyEvent.VK_DELETE && owner.inksTable.getSelectedRow() != -1) {
					 
					 // Get confirmation from user
					 String s1 = owner.getString("delete_inkconfig_warning");
					 String s2 = owner.getString("delete_warning");
					 // Unlike the delete button, this asks with YES_NO_OPTION.
					 if (JOptionPane.showConfirmDialog
						 (owner, s1, s2,
						  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
						 return;
					 
					 // Delete selected ink configuration
					 String configName = (String) owner.inksTable.getModel()
					 .getValueAt(owner.inksTable.getSelectedRow(), 1);
					 // Disable before removing, as the delete button does.
					 owner.printer.enableInkConfiguration(configName, false);
					 owner.printer.removeInkConfiguration(configName);
					 owner.updateTable();
				 }
			 } 
		 }); 
		 
		 // Create the table panel
		 JPanel inksPanel = new JPanel(new StackedBorderLayout());
		 JScrollPane scrollPane5 = 
		 new JScrollPane(owner.inksTable);
		 inksPanel.add(scrollPane5, BorderLayout.CENTER);
		 
		 // Create the new button
		 owner.newInkConfigButton = owner.createButton("new_from_copy");
		 // The ink buttons stay disabled until the selection listener enables them.
		 owner.newInkConfigButton.setEnabled(false);
		 owner.editInkConfigButton = owner.createButton("edit");
		 owner.editInkConfigButton.setEnabled(false);
		 owner.deleteInkConfigButton = owner.createButton("delete");
		 owner.deleteInkConfigButton.setEnabled(false);
		 
		 // Don't support editing ink configs if driver doesn't support it
		 if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
				 Definitions.ProfilerFeature.PROFILERFEATURE_CUSTOMINKCFG)) {
			 // Create the new button panel
			 JPanel newButtonPanel = new JPanel();
			 newButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0,
					 20));
			 newButtonPanel.setLayout(new StackedBorderLayout(5, 5));
			 newButtonPanel.add(owner.newInkConfigButton, BorderLayout.NORTH);
			 newButtonPanel.add(owner.editInkConfigButton, BorderLayout.NORTH);
			 newButtonPanel.add(owner.deleteInkConfigButton, BorderLayout.NORTH);
			 
			 inksPanel.add(newButtonPanel, "EastTop");
		 }
		 return inksPanel;
	}
	
	private JPanel createOptionsPanel() {
		
		// Get the processing options
		ConfigurePrinterCapabilitiesPanel$ProcOptionsTableModel model = new ConfigurePrinterCapabilitiesPanel$ProcOptionsTableModel(owner);
		
		// Setup the table
		owner.optionsTable = new CheckBoxTable(model);
		owner.optionsTable.setIntercellSpacing(new Dimension(4, 2));
		owner.optionsTable.getSelectionModel().setSelectionMode
		(ListSelectionModel.SINGLE_SELECTION);
		owner.optionsTable.setPreferredScrollableViewportSize
		(new Dimension(600, 500));
		owner.optionsTable.getTableHeader().getColumnModel()
		.getColumn(0).setMaxWidth(50);
		owner.optionsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
		owner.optionsTable.
		setRowHeight(owner.optionsTable.getRowHeight() + 4); // Add a little padding
		
		// Create the table panel
		JPanel optionsPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(owner.optionsTable);
		optionsPanel.add(scrollPane, BorderLayout.CENTER);
		return optionsPanel;
	}
	
	@Override
	protected void createButtons() {
		
		// Label order must match the order of panels added in createPanels.
		createLabel(StepUtils.getString("page_sizes"),
					getIcon("images/page_sizes.png"));
		
		createLabel(StepUtils.getString("resolutions"),
					getIcon("images/resolutions.png"));
		
		createLabel(StepUtils.getString("dot_patterns"),
					getIcon("images/dot_patterns.png"));
		
		createLabel(StepUtils.getString("ink_configs"),
					getIcon("images/ink_types.png"));
		
		createLabel(StepUtils.getString("processing_options"),
					getIcon("images/processing_colors.png"));
	}
}
