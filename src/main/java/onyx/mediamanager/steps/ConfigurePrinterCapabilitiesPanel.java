/*
 * Builds a five-tab editor for the active printer's page sizes, resolutions, dot patterns, ink
 * configurations and processing options, and saves changes through printer.save(). The inner
 * PrinterCapabilitiesPanel creates each tab's CheckBoxTable and buttons and stores them in fields
 * of this outer panel, where actionPerformed, the selection listeners and the table models use
 * them. The models read printer, metric, precision and globalUpdate from here and call saveChanges
 * after each edit. Add, edit and delete actions end in updateTable, which replaces the whole menu
 * panel with a freshly built one and keeps the selected tab.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.menupanel.MenuPanel;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddResolutionDialog;
import onyx.mediamanager.screenpattern.OemDotPatternDlg;
import onyx.mediamanager.screenpattern.ScreenPatternDlg;
import onyx.printer.DotPattern;
import onyx.printer.IDotPattern;
import onyx.printer.IPrinter;
import onyx.printer.PrinterCapabilities;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;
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
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.printer.InkConfig;

/**
 * Panel for configuring printer capabilities.
 *
 */
public class ConfigurePrinterCapabilitiesPanel extends JPanel implements ActionListener {

    /** Panel that contains the actual table and buttons */
    private MenuPanel table;

    // The printer being configured
    IPrinter printer;

    // Keep track of the resolutions buttons panel so that we can turn it on or off depending
    // on whether custom resolutions are allowed
    JPanel resolutionButtonPanel;
    /**
     * createButton creates these disabled, and each rebuild of the menu panel assigns new buttons.
     * After updateTable, these fields refer to the buttons currently shown.
     */
    JButton addResolutionButton, editResolutionButton, deleteResolutionButton;
    JButton addDotPatternButton, editDotPatternButton, deleteDotPatternButton;
    JButton newInkConfigButton, editInkConfigButton, deleteInkConfigButton;
    JButton oemButton;

    // Keep track of the media tables so we can set models on them
    CheckBoxTable sizesTable, resolutionsTable, patternsTable, inksTable, optionsTable;

    // Used to prevent saving changes when doing a global select/deselect on a table
    boolean globalUpdate = false;

    // Admin settings
    boolean metric;
    /**
     * metric and precision are read by PageSizeTableModel for every width and height cell;
     * updateAdminSettings reloads them.
     */
    int precision;

    // Does the printer support variable resolutions
    boolean variableResolutions;

    /**
     * Constructor
     * @param tab   Identifies specific menu panel to display (Null means first panel);
     */
    public ConfigurePrinterCapabilitiesPanel(TAB tab) {

        // hasAbility is called on the active printer straight away, so the constructor needs an
        // active printer.
        printer = MediaManagerApp.getActivePrinter();
        variableResolutions = printer.hasAbility(PrinterCapabilities.SP_ALLOW_USER_RESOLUTIONS);
        setOpaque(false);
        setLayout(new StackedBorderLayout());
        // Building the menu panel fills the table and button fields. updateButtons must come after
        // it because it uses oemButton, which createPatternsPanel assigns.
        table = new PrinterCapabilitiesPanel();
        table.setMaximumSize(table.getPreferredSize());
        updateButtons(); // Updates whether oem dot patterns should be available
        add(table);
        setMaximumSize(getPreferredSize());
        updateAdminSettings();
        // The tab index follows TAB order, which matches the order createPanels adds panels:
        // TAB.INKCONFIGS selects index 3.
        if(tab != null)
            table.setSelectedMenu(tab.ordinal());
        else
            table.setSelectedMenu(0);
    }

    /**
     * Using same button builder on all buttons
     * @param key the resource key
     * @return the button
     */
    final JButton createButton(String key) {
        // Every button starts disabled and reports to actionPerformed; the selection listeners and
        // tab builders enable the ones that apply.
        JButton btn = new JButton(getString(key));
        btn.setOpaque(false);
        btn.setEnabled(false);
        btn.addActionListener(this);
        return btn;
    }

    /**
     * Handles button actions
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == addResolutionButton) {
            new AddResolutionDialog(table, printer).setVisible(true);
            // The tabs are rebuilt whether or not the dialog added a resolution.
            updateTable();
        }
        else if(e.getSource() == addDotPatternButton) {
            ScreenPatternDlg dlg = new ScreenPatternDlg(table);
            dlg.setVisible(true);
            if(dlg.okPressed())
                updateTable();
        }
        else if (e.getSource() == editResolutionButton) {
            // Edit acts only with a row selected and only on custom resolutions;
            // updateResolutionsButtons keeps the button disabled otherwise.
            ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel model =
                    (ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel) resolutionsTable.getModel();
            int row = resolutionsTable.getSelectedRow();
            if(row >= 0) {
                ResData data = model.getResolutionAt(row);
                if (data.isCustom()) {
                    new AddResolutionDialog(table, printer, data).setVisible(true);
                    updateTable();
                }
            }
        }
        else if(e.getSource() == editDotPatternButton) {
            ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel model =
                    (ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel) patternsTable.getModel();
            int row = patternsTable.getSelectedRow();
            // The edit button is enabled only with an editable, non-OEM row selected, so row is
            // not -1 here.
            IDotPattern dp = (IDotPattern) model.getValueAt(row,1);
            if(dp instanceof DotPattern) {
                DotPattern srcPattern = (DotPattern)dp;
                // The dialog edits a clone. On OK the original pattern is removed and the clone
                // added, so cancelling leaves the printer untouched.
                DotPattern destPattern = srcPattern.clone();
                ScreenPatternDlg dlg = new ScreenPatternDlg(table,destPattern);
                dlg.setVisible(true);
                if(dlg.okPressed()) {
                    printer.removeDotPattern(srcPattern);
                    printer.addDotPattern(destPattern);
                    updateTable();
                }
            }
            else if(dp instanceof ScreenSetup) {
                ScreenSetup srcPattern = (ScreenSetup)dp;
                ScreenSetup destPattern = srcPattern.clone();
                // For screen setups the dialog also receives the original alongside the clone it
                // edits; the swap on OK is the same.
                ScreenPatternDlg dlg = new ScreenPatternDlg(table,srcPattern,destPattern);
                dlg.setVisible(true);
                if(dlg.okPressed()) {
                    printer.removeScreenSetup(srcPattern);
                    printer.addScreenSetup(destPattern);
                    updateTable();
                }
            }
        }
        else if (e.getSource() == deleteResolutionButton) {

            // Get confirmation from user
            String s1 = getString("delete_resolution_warning");
            String s2 = getString("delete_warning");
            // JOptionPane's OK result has the same value as YES_OPTION, so OK proceeds while
            // Cancel or closing the dialog returns.
            if (JOptionPane.showConfirmDialog(this, s1, s2, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION)
                return;

            ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel model =
                    (ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel) resolutionsTable.getModel();
            int row = resolutionsTable.getSelectedRow();
            if(row >= 0) {
                ResData data = model.getResolutionAt(row);
                if (data.isCustom()) {
                    printer.removeResData(data);
                    updateTable();
                }
            }
        }
        else if(e.getSource() == deleteDotPatternButton) {

            // Get confirmation from user
            String s1 = getString("delete_dotpattern_warning");
            String s2 = getString("delete_warning");
            if (JOptionPane.showConfirmDialog(this, s1, s2, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION)
                return;

            ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel model =
                    (ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel) patternsTable.getModel();
            int row = patternsTable.getSelectedRow();
            IDotPattern dp = (IDotPattern) model.getValueAt(row,1);
            // DotPattern and OEMDotPattern both go through removeDotPattern, and screen setups
            // through removeScreenSetup. Any other type is left alone, but the tabs are still
            // rebuilt.
            if(dp instanceof DotPattern)
                printer.removeDotPattern(dp);
            else if(dp instanceof OEMDotPattern)
                printer.removeDotPattern(dp);
            else if(dp instanceof ScreenSetup)
                printer.removeScreenSetup((ScreenSetup)dp);
            updateTable();
        }
        else if(e.getSource() == oemButton) {
            OemDotPatternDlg dlg = new OemDotPatternDlg(table);
            dlg.setVisible(true);
            if(dlg.okPressed()) {
                OEMDotPattern sel = dlg.getSelectedDotPattern();
                // A null selection adds nothing, yet the tabs are still rebuilt after OK.
                if(sel != null)
                    printer.addDotPattern(sel);
                updateTable();
            }
            dlg.dispose();
        }
        else if (e.getSource() == newInkConfigButton) {
            // Derive a new ink configuration from the selected one in the background
            new Worker(new ConfigurePrinterCapabilitiesPanel$1(this), new ConfigurePrinterCapabilitiesPanel$2(this));
        }
        else if(e.getSource() == editInkConfigButton) {
            // Edit the selected ink configuration in the background
            new Worker(new ConfigurePrinterCapabilitiesPanel$3(this), new ConfigurePrinterCapabilitiesPanel$4(this));
        }
        else if(e.getSource() == deleteInkConfigButton) {

            // Get confirmation from user
            String s1 = getString("delete_inkconfig_warning");
            String s2 = getString("delete_warning");
            if (JOptionPane.showConfirmDialog(this, s1, s2, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION)
                return;

            // Get ink configuration
            ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel model =
                    (ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel) inksTable.getModel();
            // Column 1 of the ink model holds the name. The delete button is enabled only with a
            // row selected, so the index is valid.
            String configName = (String) model.getValueAt(inksTable.getSelectedRow(), 1);

            // Disable it and then remove it
            printer.enableInkConfiguration(configName,false);
            // The name is first turned off in the printer's enabled set and then removed; both
            // calls take the name rather than an InkConfig.
            printer.removeInkConfiguration(configName);
            updateTable();
        }
    }

    /**
     * @return the localized string for the given key
     */
    final String getString(String key) {
        return StepUtils.getString(key);
    }

    /**
     * Rebuilds the panel to reflect the abilities of the given printer.
     * @param nPrinter the new printer
     */
    public void setPrinter(IPrinter nPrinter) {

        // Get printer
        printer = MediaManagerApp.getActivePrinter();
        variableResolutions = nPrinter.hasAbility(PrinterCapabilities.SP_ALLOW_USER_RESOLUTIONS);
        resolutionButtonPanel.setVisible(variableResolutions);
        // updateTable rebuilds every tab, and the new resolution button panel takes its visibility
        // from variableResolutions again.
        updateTable();
        updateButtons(); // Update whether oem dot patterns should be visible
    }

    /**
     * Reloads the admin settings (precision and units).
     */
    public void updateAdminSettings() {
        String prec = OnyxApp.getProperty("precision","1");
        // A non-numeric precision property makes Integer.parseInt throw NumberFormatException.
        precision = Integer.parseInt(prec);
        String m = OnyxApp.getProperty("metric","false");
        // Only the exact string "true" turns metric on; any other value means inches.
        metric = (m.equals("true")?true:false);
        validate();
    }

    /**
     * Caller calls this when there are changes to the configuration, and it rebuilds the panel.
     */
    final void updateTable() {

        // The selected tab index is kept across the rebuild and restored on the new menu panel.
        int sel = table.getSelectedMenu();
        remove(table);
        // A fresh menu panel re-reads the printer and replaces every table, model and button
        // field, so references held to the old ones no longer affect what is shown.
        table = new PrinterCapabilitiesPanel();
        updateButtons();
        add(table);
        validate();
        repaint();
        table.setSelectedMenu(sel);
        // Saves after every rebuild unless a global selection is in progress.
        saveChanges();
    }

    void updateButtons() {
        if(printer != null) {
            // The OEM button is shown only when OEMDotPattern reports patterns for the active
            // printer. With no printer, the button's visibility is left unchanged.
            OEMDotPattern oem = new OEMDotPattern(printer);
            if(oem.hasDotPatterns(MediaManagerApp.getActivePrinter())) {
                oemButton.setVisible(true);
            }
            else {
                oemButton.setVisible(false);
            }
        }
    }

    /**
     * Causes updating of resolution button panel
     * @param row the row number
     */
    final void updateResolutionsButtons(int row) {
        ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel model =
                (ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel) resolutionsTable.getModel();

        ResData data = null;
        // A row of -1 means no selection, so data stays null and edit and delete end up disabled.
        if(row > -1)
            data = model.getResolutionAt(row);

        boolean enable = false;
        // With variableResolutions true and a custom row selected, add, edit and delete are all
        // enabled. With a non-custom row or no row, only add is enabled. When variable resolutions
        // are off, all three are disabled.
        if (data != null && variableResolutions && data.isCustom())
            enable = true;
        addResolutionButton.setEnabled(variableResolutions);
        editResolutionButton.setEnabled(enable);
        deleteResolutionButton.setEnabled(enable);
    }

    /**
     * Updates the states of the dot patterns buttons
     * @param row the row
     */
    final void updateDotPatternsButtons(int row) {
        if(row == -1) {
            editDotPatternButton.setEnabled(false);
            deleteDotPatternButton.setEnabled(false);
        }
        else {
            IDotPattern dp = (IDotPattern) patternsTable.getModel().getValueAt(row,1);
            // OEM patterns can be deleted when editable but never edited, and non-editable
            // patterns allow neither.
            editDotPatternButton.setEnabled(dp.isEditable() && !(dp instanceof OEMDotPattern));
            deleteDotPatternButton.setEnabled(dp.isEditable());
        }
    }

    /**
     * Handles creating table models
     */
    public void prepareForDisplay() {
        if (printer == null)
            printer = MediaManagerApp.getActivePrinter();

        if (printer != null) {
            if(table instanceof PrinterCapabilitiesPanel) {

                // Setup the table models
                sizesTable.setModel(new ConfigurePrinterCapabilitiesPanel$PageSizeTableModel(this));
                // Fresh models are built from the current printer state. A JTable rebuilds its
                // columns on setModel by default, so the 50-pixel limit on each check-box column
                // is reapplied after each one; the sizes table has no check-box column.
                resolutionsTable.setModel(new ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel(this));
                resolutionsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
                patternsTable.setModel(new ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel(this));
                patternsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
                inksTable.setModel(new ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel(this));
                inksTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
                optionsTable.setModel(new ConfigurePrinterCapabilitiesPanel$ProcOptionsTableModel(this));
                optionsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
                table.updateUI(); // Don't need to redraw panel, just redraw table
            }
            updateButtons(); // Update whether oem dot patterns should be visible
        }
    }

    /**
     * Called when user selections change to save changes, but not if a global select all/deselect all
     * is in progress.
     * @return true if changes saved, false if the changes are ignored
     */
    public boolean saveChanges() {

        // While a table model's doGlobalSelection runs, globalUpdate is true and this returns
        // false without saving; the model saves once afterwards.
        if (globalUpdate)
            return false;

        Cursor cCursor = getCursor();
        // The wait cursor is shown only while printer.save() runs, then the previous cursor is
        // restored.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        printer.save();
        setCursor(cCursor);
        return true;
    }

    /** The panel's tabs, in the order the menu shows them. */
    public enum TAB {
        PAGESIZES, RESOLUTIONS, DOTPATTERNS, INKCONFIGS, OPTIONS
    }

	/**
	 * Displays printer capabilites information
	 */
	class PrinterCapabilitiesPanel
	extends MenuPanel {
		
		// Panels for the tabs
		JPanel sizesPanel, resolutionPanel, patternsPanel, inksPanel, optionsPanel;
		
		/**
		 * Constructor
		 */
		PrinterCapabilitiesPanel() {
			super();
		}
		
		@Override
		protected void createPanels() {
			
			// The active printer is re-read into the outer panel's field before any model is
			// built, since every model reads owner.printer.
			ConfigurePrinterCapabilitiesPanel.this.printer = MediaManagerApp.getActivePrinter();
			
			// Create the tabs
			sizesPanel = createSizesPanel();
			resolutionPanel = createResolutionPanel();
			patternsPanel = createPatternsPanel();
			inksPanel = createInksPanel();
			optionsPanel = createOptionsPanel();
			
			// Panels must be added in TAB order, matching the labels in createButtons, because
			// tabs are selected by TAB ordinal.
			panels.add(sizesPanel);
			panels.add(resolutionPanel);
			panels.add(patternsPanel);
			panels.add(inksPanel);
			panels.add(optionsPanel);
		}
		
		// Creates a sizes panel
		private JPanel createSizesPanel() {
			
			// Get the page sizes
			ConfigurePrinterCapabilitiesPanel$PageSizeTableModel model = new ConfigurePrinterCapabilitiesPanel$PageSizeTableModel(ConfigurePrinterCapabilitiesPanel.this);
			
			// Setup the table
			ConfigurePrinterCapabilitiesPanel.this.sizesTable = new CheckBoxTable(model);
			// The sizes table has no check-box column and no buttons; its model is read-only.
			ConfigurePrinterCapabilitiesPanel.this.sizesTable.setIntercellSpacing( new Dimension(4, 2) );
			ConfigurePrinterCapabilitiesPanel.this.sizesTable.getSelectionModel().setSelectionMode
			(ListSelectionModel.SINGLE_SELECTION);
			ConfigurePrinterCapabilitiesPanel.this.sizesTable.setPreferredScrollableViewportSize
			(new Dimension(600, 500));
			ConfigurePrinterCapabilitiesPanel.this.sizesTable.setShadePolicy(
					OnyxTable.ShadePolicy.ODD_ROWS);
			ConfigurePrinterCapabilitiesPanel.this.sizesTable.setRowHeight(ConfigurePrinterCapabilitiesPanel.this.sizesTable.getRowHeight() + 4); // Add a little padding
			
			// Create the table panel
			JPanel sizesPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane1 = new JScrollPane(ConfigurePrinterCapabilitiesPanel.this.sizesTable);
			sizesPanel.add(scrollPane1, BorderLayout.CENTER);
			return sizesPanel;
		}
		
		// Creates the resolution panel
		private JPanel createResolutionPanel() {
			
			// Get the resolutions
			ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel model = new ConfigurePrinterCapabilitiesPanel$ResolutionsTableModel(ConfigurePrinterCapabilitiesPanel.this);
			
			// Setup the table
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable = new CheckBoxTable(model) {
				
				@Override
				public Point getToolTipLocation(MouseEvent e) {
					// A tooltip is placed only when getToolTipText returns one, and then at the
					// top-left corner of the hovered cell, so it lies over the clipped text.
					if (getToolTipText(e) == null)
						return null;
					int row = ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.rowAtPoint
					(e.getPoint());
					int col = ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.columnAtPoint
					(e.getPoint());
					Rectangle cellRect = ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.getCellRect(row, col, false);
					return cellRect.getLocation();
				}
				
				@Override
				public String getToolTipText(MouseEvent e) {
					int row = rowAtPoint(e.getPoint());
					int col = columnAtPoint(e.getPoint());
					
					// Only String cells get a tooltip, and only when their text, measured in the
					// current font, is wider than the cell. A 180-pixel name in a 120-pixel cell
					// shows the full name; a 100-pixel one shows none.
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
						if (bounds.getWidth() > cellRect.width) {
							return strVal;
						}
					}
					return null;
				}
			};
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.setIntercellSpacing(new Dimension(4, 2));
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.getSelectionModel().setSelectionMode
			(ListSelectionModel.SINGLE_SELECTION);
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.setPreferredScrollableViewportSize
			(new Dimension(600, 500));
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.getTableHeader
			().getColumnModel()
			.getColumn(0).setMaxWidth(50);
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.setRowHeight
			(ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.getRowHeight() + 4); // Add a little padding
			ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.getSelectionModel()
			.addListSelectionListener
			(new ListSelectionListener() {
				 public void valueChanged(ListSelectionEvent lse) {
					 // Edit and delete availability is recomputed on each selection change,
					 // including when the selection is cleared.
					 ConfigurePrinterCapabilitiesPanel.this.updateResolutionsButtons(ConfigurePrinterCapabilitiesPanel.this.resolutionsTable.getSelectedRow());
				 }
			 });
			 
			 // Create the resolution buttons
			 ConfigurePrinterCapabilitiesPanel.this.addResolutionButton = ConfigurePrinterCapabilitiesPanel.this.createButton("add");
			 // Add depends only on the printer ability, while edit and delete also need a custom
			 // row selected.
			 ConfigurePrinterCapabilitiesPanel.this.addResolutionButton.setEnabled(ConfigurePrinterCapabilitiesPanel.this.variableResolutions);
			 ConfigurePrinterCapabilitiesPanel.this.editResolutionButton = ConfigurePrinterCapabilitiesPanel.this.createButton("edit");
			 ConfigurePrinterCapabilitiesPanel.this.deleteResolutionButton = ConfigurePrinterCapabilitiesPanel.this.createButton("delete");
			 
			 // Create the resolution buttons panel
			 ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel = new JPanel();
			 ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
			 ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel.setLayout
			 (new StackedBorderLayout(5, 5));
			 ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.addResolutionButton, BorderLayout.NORTH);
			 ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.editResolutionButton, BorderLayout.NORTH);
			 ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.deleteResolutionButton, BorderLayout.NORTH);
			 
			 // Create the table panel
			 JPanel resolutionPanel = new JPanel(new StackedBorderLayout());
			 JScrollPane scrollPane2 = new JScrollPane(ConfigurePrinterCapabilitiesPanel.this.resolutionsTable);
			 resolutionPanel.add(scrollPane2, BorderLayout.CENTER);
			 resolutionPanel.add(ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel,
								 "EastTop");
			 // The whole button column is hidden when the printer does not allow user resolutions;
			 // setPrinter toggles it as well.
			 ConfigurePrinterCapabilitiesPanel.this.resolutionButtonPanel.setVisible(ConfigurePrinterCapabilitiesPanel.this.variableResolutions);
			 return resolutionPanel;
		}
		
		// Creates the dot patterns tab
		private JPanel createPatternsPanel() {
			
			// Get the dot patterns
			ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel model = new ConfigurePrinterCapabilitiesPanel$DotPatternsTableModel(ConfigurePrinterCapabilitiesPanel.this);
			
			// Setup the table
			ConfigurePrinterCapabilitiesPanel.this.patternsTable = new CheckBoxTable(model);
			ConfigurePrinterCapabilitiesPanel.this.patternsTable.setIntercellSpacing(new Dimension(4, 2));
			ConfigurePrinterCapabilitiesPanel.this.patternsTable.getSelectionModel().setSelectionMode
			(ListSelectionModel.SINGLE_SELECTION);
			ConfigurePrinterCapabilitiesPanel.this.patternsTable.setPreferredScrollableViewportSize(new Dimension(600, 500));
			ConfigurePrinterCapabilitiesPanel.this.patternsTable.getTableHeader()
			.getColumnModel()
			.getColumn(0).setMaxWidth(50);
			ConfigurePrinterCapabilitiesPanel.this.patternsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
			ConfigurePrinterCapabilitiesPanel.this.patternsTable.setRowHeight(ConfigurePrinterCapabilitiesPanel.this.patternsTable.getRowHeight() + 4); // Add a little padding
			ConfigurePrinterCapabilitiesPanel.this.patternsTable.getSelectionModel()
			.addListSelectionListener
			(new ListSelectionListener() {
				 public void valueChanged(ListSelectionEvent lse) {
					 ConfigurePrinterCapabilitiesPanel.this.updateDotPatternsButtons(ConfigurePrinterCapabilitiesPanel.this.patternsTable.getSelectedRow());
				 }
			 });
			 
			 // Create the dot pattern buttons
			 ConfigurePrinterCapabilitiesPanel.this.addDotPatternButton = ConfigurePrinterCapabilitiesPanel.this.createButton("add");
			 // Add and OEM work without a selection; edit and delete wait for
			 // updateDotPatternsButtons.
			 ConfigurePrinterCapabilitiesPanel.this.addDotPatternButton.setEnabled(true);
			 ConfigurePrinterCapabilitiesPanel.this.editDotPatternButton = ConfigurePrinterCapabilitiesPanel.this.createButton("edit");
			 ConfigurePrinterCapabilitiesPanel.this.deleteDotPatternButton = ConfigurePrinterCapabilitiesPanel.this.createButton("delete");
			 ConfigurePrinterCapabilitiesPanel.this.oemButton = ConfigurePrinterCapabilitiesPanel.this.createButton("oem_dot_pattern");
			 // oemButton is enabled here, and updateButtons decides whether it is visible.
			 ConfigurePrinterCapabilitiesPanel.this.oemButton.setEnabled(true);
			 
			 // Create the dot pattern button panel
			 JPanel dotPatternButtonPanel = new JPanel();
			 dotPatternButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
			 dotPatternButtonPanel.setLayout(new StackedBorderLayout(5, 5));
			 dotPatternButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.addDotPatternButton,
									   BorderLayout.NORTH);
			 dotPatternButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.editDotPatternButton,
									   BorderLayout.NORTH);
			 dotPatternButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.deleteDotPatternButton,
									   BorderLayout.NORTH);
			 dotPatternButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.oemButton,
									   BorderLayout.NORTH);
			 
			 // Create the table panel
			 JPanel patternsPanel = new JPanel(new StackedBorderLayout());
			 JScrollPane scrollPane3 = new JScrollPane(ConfigurePrinterCapabilitiesPanel.this.patternsTable);
			 patternsPanel.add(scrollPane3, BorderLayout.CENTER);
			 patternsPanel.add(dotPatternButtonPanel, "EastTop");
			 return patternsPanel;
		}
		
		// Creates the inks tab
		private JPanel createInksPanel() {
			
			// Get the inks
			ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel inksModel = new ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel(ConfigurePrinterCapabilitiesPanel.this);
			
			// Setup the table
			ConfigurePrinterCapabilitiesPanel.this.inksTable = new CheckBoxTable(inksModel);
			ConfigurePrinterCapabilitiesPanel.this.inksTable.setIntercellSpacing(new Dimension(4, 2));
			ConfigurePrinterCapabilitiesPanel.this.inksTable.getSelectionModel().setSelectionMode
			(ListSelectionModel.SINGLE_SELECTION);
			ConfigurePrinterCapabilitiesPanel.this.inksTable.setPreferredScrollableViewportSize
			(new Dimension(600, 500));
			ConfigurePrinterCapabilitiesPanel.this.inksTable.getTableHeader().getColumnModel()
			.getColumn(0).setMaxWidth(50);
			ConfigurePrinterCapabilitiesPanel.this.inksTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
			ConfigurePrinterCapabilitiesPanel.this.inksTable.setRowHeight(ConfigurePrinterCapabilitiesPanel.this.inksTable.getRowHeight() + 4); // Add a little padding
			// The ability to edit user ink configs is read once when the tab is built, and each
			// rebuild reads it again.
			final boolean editInks =
			MediaManagerApp.getActivePrinter().hasAbility(PrinterCapabilities.SP_EDIT_USER_INK_CONFIGS);
			ConfigurePrinterCapabilitiesPanel.this.inksTable.getSelectionModel().addListSelectionListener
			(new ListSelectionListener() {
				 public void valueChanged(ListSelectionEvent lse) {
					 int row = ConfigurePrinterCapabilitiesPanel.this.inksTable.getSelectedRow();
					 // No selection disables new, edit and delete. With a row selected, new needs
					 // only editInks, while edit and delete also need the user-config test below.
					 if (row != -1) {
						 String configName = (String) ConfigurePrinterCapabilitiesPanel.this.inksTable.getModel().getValueAt(row, 1);
						 
						 // Only configurations carrying this process option may be edited or deleted
						 boolean userConfig = false;
						 Collection<InkConfig> inkConfigs = MediaManagerApp.getActivePrinter()
						 .getAllInkConfigurations();
						 // The first config whose name matches decides; later configs with the
						 // same name are not checked.
						 for (InkConfig config : inkConfigs) {
							 if (config.getName().equals(configName)) {
								 userConfig = (config.getProcessOptions()
												  & 0x8000000) != 0;
								 break;
							 }
						 } 
						 
						 ConfigurePrinterCapabilitiesPanel.this.newInkConfigButton.setEnabled(editInks);
						 ConfigurePrinterCapabilitiesPanel.this.editInkConfigButton.setEnabled
						 (editInks && userConfig);
						 ConfigurePrinterCapabilitiesPanel.this.deleteInkConfigButton.setEnabled
						 (editInks && userConfig);
					 }
					 else {
						 ConfigurePrinterCapabilitiesPanel.this.newInkConfigButton.setEnabled(false);
						 ConfigurePrinterCapabilitiesPanel.this.editInkConfigButton.setEnabled(false);
						 ConfigurePrinterCapabilitiesPanel.this.deleteInkConfigButton.setEnabled(false);
					 } 
				 } 
			 }); 
			 ConfigurePrinterCapabilitiesPanel.this.inksTable.addKeyListener(new KeyListener() {
				 public void keyTyped(KeyEvent ke) {}
				 public void keyPressed(KeyEvent ke) {}
				 
				 public void keyReleased(KeyEvent k) {
					 // The Delete key mirrors the delete button. It acts only when a row is
					 // selected and the delete button is enabled, asks for Yes/No confirmation,
					 // then disables, removes and rebuilds.
					 if (k.getKeyCode() == KeyEvent.VK_DELETE && ConfigurePrinterCapabilitiesPanel.this.inksTable.getSelectedRow() != -1
						 && ConfigurePrinterCapabilitiesPanel.this.deleteInkConfigButton.isEnabled()) {
						 
						 // Get confirmation from user
						 String s1 = ConfigurePrinterCapabilitiesPanel.this.getString("delete_inkconfig_warning");
						 String s2 = ConfigurePrinterCapabilitiesPanel.this.getString("delete_warning");
						 if (JOptionPane.showConfirmDialog
							 (ConfigurePrinterCapabilitiesPanel.this, s1, s2,
							  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
							 return;
						 
						 // Delete selected ink configuration
						 String configName = (String) ConfigurePrinterCapabilitiesPanel.this.inksTable.getModel()
						 .getValueAt(ConfigurePrinterCapabilitiesPanel.this.inksTable.getSelectedRow(), 1);
						 ConfigurePrinterCapabilitiesPanel.this.printer.enableInkConfiguration(configName, false);
						 ConfigurePrinterCapabilitiesPanel.this.printer.removeInkConfiguration(configName);
						 ConfigurePrinterCapabilitiesPanel.this.updateTable();
					 }
				 } 
			 }); 
			 
			 // Create the table panel
			 JPanel inksPanel = new JPanel(new StackedBorderLayout());
			 JScrollPane scrollPane5 = 
			 new JScrollPane(ConfigurePrinterCapabilitiesPanel.this.inksTable);
			 inksPanel.add(scrollPane5, BorderLayout.CENTER);
			 
			 // Create the new button
			 ConfigurePrinterCapabilitiesPanel.this.newInkConfigButton = ConfigurePrinterCapabilitiesPanel.this.createButton("new_from_copy");
			 ConfigurePrinterCapabilitiesPanel.this.newInkConfigButton.setEnabled(false);
			 ConfigurePrinterCapabilitiesPanel.this.editInkConfigButton = ConfigurePrinterCapabilitiesPanel.this.createButton("edit");
			 ConfigurePrinterCapabilitiesPanel.this.editInkConfigButton.setEnabled(false);
			 ConfigurePrinterCapabilitiesPanel.this.deleteInkConfigButton = ConfigurePrinterCapabilitiesPanel.this.createButton("delete");
			 ConfigurePrinterCapabilitiesPanel.this.deleteInkConfigButton.setEnabled(false);
			 
			 // Don't support editing ink configs if driver doesn't support it
			 if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
					 Definitions.ProfilerFeature.PROFILERFEATURE_CUSTOMINKCFG)) {
				 // Create the new button panel
				 JPanel newButtonPanel = new JPanel();
				 newButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0,
						 20));
				 newButtonPanel.setLayout(new StackedBorderLayout(5, 5));
				 newButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.newInkConfigButton, BorderLayout.NORTH);
				 newButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.editInkConfigButton, BorderLayout.NORTH);
				 newButtonPanel.add(ConfigurePrinterCapabilitiesPanel.this.deleteInkConfigButton, BorderLayout.NORTH);
				 
				 inksPanel.add(newButtonPanel, "EastTop");
			 }
			 return inksPanel;
		}
		
		private JPanel createOptionsPanel() {
			
			// Get the processing options
			ConfigurePrinterCapabilitiesPanel$ProcOptionsTableModel model = new ConfigurePrinterCapabilitiesPanel$ProcOptionsTableModel(ConfigurePrinterCapabilitiesPanel.this);
			
			// Setup the table
			ConfigurePrinterCapabilitiesPanel.this.optionsTable = new CheckBoxTable(model);
			// The options table has no buttons; its check boxes write to the color setups through
			// the model.
			ConfigurePrinterCapabilitiesPanel.this.optionsTable.setIntercellSpacing(new Dimension(4, 2));
			ConfigurePrinterCapabilitiesPanel.this.optionsTable.getSelectionModel().setSelectionMode
			(ListSelectionModel.SINGLE_SELECTION);
			ConfigurePrinterCapabilitiesPanel.this.optionsTable.setPreferredScrollableViewportSize
			(new Dimension(600, 500));
			ConfigurePrinterCapabilitiesPanel.this.optionsTable.getTableHeader().getColumnModel()
			.getColumn(0).setMaxWidth(50);
			ConfigurePrinterCapabilitiesPanel.this.optionsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
			ConfigurePrinterCapabilitiesPanel.this.optionsTable.
			setRowHeight(ConfigurePrinterCapabilitiesPanel.this.optionsTable.getRowHeight() + 4); // Add a little padding
			
			// Create the table panel
			JPanel optionsPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(ConfigurePrinterCapabilitiesPanel.this.optionsTable);
			optionsPanel.add(scrollPane, BorderLayout.CENTER);
			return optionsPanel;
		}
		
		@Override
		protected void createButtons() {
			
			// Labels are created in TAB order, matching the panels added in createPanels.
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
}
