/*
 * Dialog that lists calibration option presets for one colour engine type and lets the user
 * create, edit and delete them. Presets are loaded from XML files by loadOptions, either from the
 * given vector or, when it is null, by scanning preset directories. After each accepted new, edit
 * or delete, the preset is written or removed under ICCOptions.path and the list is reloaded from
 * disk. The Edit and Delete buttons follow the list selection through setButtons. A double-click
 * opens the same editor as the Edit button.
 */
package onyx.mediamanager.controls;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.LogoICCOptions;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.printer.CMMType;
import onyx.printer.IPrinter;

import org.apache.commons.vfs.FileObject;

/**
 * Dialog for managing icc options for profile calibration
 */
@LanguageResourceKey("mediamanager/controls")
public class ICCOptionsManager extends BasicDialog implements ActionListener, MouseListener, ListSelectionListener {

    private JButton newButton;
    private JButton editButton;
    private JButton deleteButton;
    /**
     * Holds ICCOptions entries; single selection keeps getSelectedValue unambiguous for edit and
     * delete.
     */
    private JList optionsList;
        
    /**
     * Chooses between the ONYX and LOGO option types for loading, creating and editing.
     */
    private CMMType cmmType;
    /**
     * Supplies swatch defaults for ONYX presets and is passed to the editor dialogs.
     */
    private Profile profile;
    
    /**
     * Constructor
     * 
     * @param c
     */
    public ICCOptionsManager(JComponent c, CMMType cmmType, Profile profile, Vector<ICCOptions> options) {
        // Opens as a modal dialog over the given component.
        super(c, true);
        
        this.cmmType = cmmType;
        this.profile = profile;

        setTitle(getString("icc_options_manager"));
        
        setIconsOnButtons(false);
        setAcceptVisible(true);
        // Only an accept button is shown; disposing on action closes the dialog when it is
        // pressed.
        setCancelVisible(false);
        setDefaultButton(0);
        setDisposeOnAction(true);
        setResizable(true);
       
        JPanel pnl = new JPanel();
        pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pnl.setLayout(new StackedBorderLayout(5, 5));
        setView(pnl);
        
        optionsList = new JList();
        optionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        optionsList.addListSelectionListener(this);
        // The mouse listener catches double-clicks on list entries, which open the editor.
        optionsList.addMouseListener(this);
        JScrollPane spn = new JScrollPane(optionsList);
        spn.setPreferredSize(new Dimension(250, 150));
        
        newButton = new JButton(getString("new_elipses"));
        newButton.addActionListener(this);
        
        editButton = new JButton(getString("edit_elipses"));
        editButton.addActionListener(this);
        
        deleteButton = new JButton(getString("delete"));
        deleteButton.addActionListener(this);
        
        JPanel buttonPnl = new JPanel();
        buttonPnl.setLayout(new StackedBorderLayout());
        buttonPnl.add(newButton, "North");
        // Struts space the buttons, with a wider 15 pixel gap setting Delete apart from New and
        // Edit.
        buttonPnl.add(Box.createVerticalStrut(5), "North");
        buttonPnl.add(editButton, "North");
        buttonPnl.add(Box.createVerticalStrut(15), "North");
        buttonPnl.add(deleteButton, "North");
        
        // The engine type's text is shown above the list.
        pnl.add(new JLabel(cmmType.toString()), "North");
        pnl.add(spn);
        pnl.add(buttonPnl, "EastTop");
        
        // A null vector here makes loadOptions scan the preset directories instead of showing
        // given entries.
        loadOptions(options);
        setButtons();
    }
    
    /**
     * Load the list of calbration files
     * 
     * @param optionsList
     */
    @SuppressWarnings("unchecked")
	public void loadOptions(Vector<ICCOptions> optionsList) {
        // Given a vector, the list shows it as is; a null vector triggers a directory scan with a
        // wait cursor.
        if( optionsList == null ) {
            optionsList = new Vector<ICCOptions>();
            Cursor oldCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            ArrayList<File> files = new ArrayList<File>();
            // For ONYX, the active printer's repository path for "iccoptions" is scanned first,
            // when a printer and path exist.
            if( cmmType.equals(CMMType.ONYX) ) {
                IPrinter printer = MediaManagerApp.getActivePrinter();
                if( printer != null ) {
                    FileObject remotePath = printer.getRepository().getDefaultFile(null, "iccoptions");
                    if( remotePath != null )
                        files.add(new File(remotePath.getName().getPath()));
	            }
            }
            // The local ICCOptions.path directory is always scanned, for both engine types.
            files.add(new File(ICCOptions.path).getAbsoluteFile());
            
            for (File file : files) {
                // Paths that do not exist are skipped; listFiles returns null for a non-directory,
                // which is also skipped.
                if( file.exists() ) {
                    int colors = 0;
                    int selectedColors = 0;
                    boolean multiColor = false;
                    int spotColors = 0;
                    int selectedSpotColors = 0;
                    try {
	                    if( cmmType.equals(CMMType.ONYX) ) {
	                        // The profile's swatch settings are read once per directory. If
	                        // parsing fails, the counts stay 0 and multiColor stays false.
	                        OnyxICCOptions swatchOptions = OnyxICCOptions.createFromXML(profile.getSwatchOptions());
	                        colors = swatchOptions.colors;
	                        selectedColors = swatchOptions.selectedColors;
	                        multiColor = swatchOptions.multiColor;
	                        spotColors = swatchOptions.spotColors;
	                        selectedSpotColors = swatchOptions.selectedSpotColors;
	                    }
                    } catch (ColorProcessException e) {
                    	// Very small error affecting default values only. Just print stack trace
                    	e.printStackTrace();
                    }
                    
                    File[] children = file.listFiles();
                    if( children != null ) {
	                    for (int i = 0; i < children.length; i++) {
	                        // Only names ending in ".xml" are treated as presets; a null result
	                        // from createFromFile drops the file.
	                        if( children[i].getName().endsWith(".xml") ) {
	                            if( cmmType.equals(CMMType.ONYX)) {
	                                OnyxICCOptions options = OnyxICCOptions.createFromFile(children[i]);
	                                if( options != null ) {
		                                // Each loaded ONYX preset takes its colour counts from the
		                                // current profile, replacing whatever the file held.
		                                options.colors = colors;
		                                options.selectedColors = selectedColors;
		                                options.spotColors = spotColors;
		                                options.selectedSpotColors = selectedSpotColors;
		                                options.multiColor = multiColor;
	                                    optionsList.add(options);
	                                }
	                            }
	                            else if(cmmType.equals(CMMType.LOGO) ) {
                                    // LOGO presets are added as read, with no profile values
                                    // applied.
                                    LogoICCOptions options = LogoICCOptions.createFromFile(children[i]);
	                                if( options != null ) {
                                		optionsList.add(options);
	                                }
	                            }
	                        }
	                    }
                    }
                }
            }
        
            this.optionsList.setListData(optionsList);
            // Restores the cursor that was in place before the scan.
            setCursor(oldCursor);
            
        } else {
        	this.optionsList.setListData(optionsList);
        }
    }
    
    /**
     * Show edit dialog and handle editing
     * @param selected
     */
    private void editOptions(ICCOptions selected) {
        
        if( selected instanceof OnyxICCOptions ) {
            
            // The dialog is modal, so okPressed is read only after the user closes it.
            OnyxICCOptionsDlg optionsDlg = new OnyxICCOptionsDlg(getDialog(), profile, (OnyxICCOptions)selected, true, true);
            optionsDlg.setVisible(true);
            if( optionsDlg.okPressed() ) {
                OnyxICCOptions options = optionsDlg.getOptions();
                // The result is saved under its possibly new name, appended directly to
                // ICCOptions.path.
                File file = new File(ICCOptions.path + options.name + ".xml");
                options.save( file );
                if( !selected.readOnly ) {
                    // Renaming a writable preset removes its old file. A read-only preset, or a
                    // change only in letter case, keeps the old file.
                    if( selected.name.compareToIgnoreCase(options.name) != 0 ) {
                        file = new File(ICCOptions.path + selected.name + ".xml");
                        if( file.exists() ) {
                            file.delete();
                        }
                    }
                }
                // Reloading from disk makes the list show the saved and removed files.
                loadOptions(null);
            }
            
        } else if( selected instanceof LogoICCOptions ) { 
        	LogoICCOptionsDlg optionsDlg = new LogoICCOptionsDlg(getDialog(), profile, (LogoICCOptions)selected, true);
            optionsDlg.setVisible(true);
            if( optionsDlg.okPressed() ) {
                LogoICCOptions options = optionsDlg.getOptions();
                File file = new File(ICCOptions.path + options.name + ".xml");
                options.save( file );
                if( !selected.readOnly ) {
                    if( selected.name.compareToIgnoreCase(options.name) != 0 ) {
                        file = new File(ICCOptions.path + selected.name + ".xml");
                        if( file.exists() ) {
                            file.delete();
                        }
                    }
                }
                loadOptions(null);
            }
        }
    }
    
    /**
     * Set buttons according to selection in 'presets' list.
     */
    private void setButtons() {

        boolean editEnabled = false;
        boolean deleteEnabled = false;
        // Edit needs any selection, while Delete also needs the selection not to be read-only.
        ICCOptions selected = (ICCOptions)optionsList.getSelectedValue();
        if( selected != null ) {
            
            editEnabled = true;
            deleteEnabled = !selected.readOnly;
        }
        editButton.setEnabled(editEnabled);
        deleteButton.setEnabled(deleteEnabled);
    }
    
    /**
     * Handle button pushes
     * 
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        
        // The event source picks the action; any other source, such as the accept button, goes to
        // the base dialog.
        if( e.getSource().equals(newButton) ) {

            if( cmmType == CMMType.ONYX ) {
                OnyxICCOptions options = new OnyxICCOptions();
                try {
	                // A new ONYX preset starts with the profile's colour counts; on a parse error
	                // it keeps the constructor's defaults.
	                OnyxICCOptions swatchOptions = OnyxICCOptions.createFromXML(profile.getSwatchOptions());
	                options.colors = swatchOptions.colors;
	                options.selectedColors = swatchOptions.selectedColors;
	                options.multiColor = swatchOptions.multiColor;
	                options.spotColors = swatchOptions.spotColors;
	                options.selectedSpotColors = swatchOptions.selectedSpotColors;
                } catch (ColorProcessException e1) {
                	// Very small error affecting default values only. Just print stack trace
                	e1.printStackTrace();
                }
	            
	            OnyxICCOptionsDlg optionsDlg = new OnyxICCOptionsDlg(getDialog(), profile, options, true, true);
                optionsDlg.setVisible(true);
                if( optionsDlg.okPressed() ) {
                	options = optionsDlg.getOptions();
                    File file = new File(ICCOptions.path + options.name + ".xml");
                    // Saved to the absolute form of ICCOptions.path + name + ".xml", then the list
                    // is rescanned.
                    options.save(new File(file.getAbsolutePath()));
                    loadOptions(null);
                }
            } 
            else if( cmmType == CMMType.LOGO ) {
                // A new LOGO preset starts from a default LogoICCOptions with no profile values
                // copied in.
                LogoICCOptionsDlg optionsDlg = new LogoICCOptionsDlg(getDialog(), profile, new LogoICCOptions(), true);
                optionsDlg.setVisible(true);
                if( optionsDlg.okPressed() ) {
                	LogoICCOptions options = optionsDlg.getOptions();
                    File file = new File(ICCOptions.path + options.name + ".xml");
                    options.save(new File(file.getAbsolutePath()));
                    loadOptions(null);
                }
            }
            
        } else if( e.getSource().equals(editButton) ) {
            
            ICCOptions selected = (ICCOptions)optionsList.getSelectedValue();
            if( selected != null ) {
                editOptions(selected);
            }
            
        } else if( e.getSource().equals(deleteButton) ) {
            
            // This reads the selection without a null check, relying on setButtons leaving Delete
            // disabled when nothing writable is selected.
            ICCOptions options = (ICCOptions)optionsList.getSelectedValue();
            String fileName = options.name;
            File file = new File(ICCOptions.path + fileName + ".xml");
            // Deletes only the copy under ICCOptions.path; presets found in the printer repository
            // are not touched here.
            file = new File(file.getAbsolutePath());
            if( file.exists() ) {
                file.delete();
            }
            loadOptions(null);
            
        } else {
            super.actionPerformed(e);
        }
    }

    /*
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        setButtons();
    }
    
    // MouseListener

    /*
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        // Only a click count of exactly 2 opens the editor.
        if( e.getClickCount() == 2 ) {
            ICCOptions selected = (ICCOptions)optionsList.getSelectedValue();
            if( selected != null ) {
                editOptions(selected);
            }
        }
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    
    public static String getString(String key) {
        // Strings are looked up under ICCOptionsManager's resource key, which is why this method
        // is static.
        return ResourceProvider.Factory.getInstance().getString(ICCOptionsManager.class, key);
    }
}
