/*
 * Lets the user pick a media name from the .xml files in a media folder, and remembers that folder
 * between runs in ZCCLocale.txt under Settings/CutServerAppData. setupUI reads the saved path
 * through getFolderLocation and passes it to importFolder. importFolder opens a folder chooser
 * when no path is saved, and otherwise lists the saved folder straight away. The Update button
 * calls importFolder again with the chooser, which rewrites the saved path and refills the combo
 * box. accept copies the combo box selection into SelectedMediaName and sets the flag that
 * okPressed reports, so callers read both afterwards.
 */
package onyx.cutters.icut;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import onyx.cutters.languages.zcc.CutFileZCCUtils;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

public class ZCCMediaSelectDialog extends BasicDialog implements ChangeListener, BasicDialog.DialogListener{
    private JPanel content;
    private JButton updateButton;
    private JComboBox ZCCmediaCombo;

    private boolean okPressed = false;

    
    /**
     * Absolute path of the folder listed in the combo box; setupUI fills it from the store file
     * and importFolder replaces it with a newly chosen folder.
     */
    public String MediaDirectoryName; //name of folder - changable
    /**
     * Name to preselect, without the .xml suffix; after accept it holds the chosen name, or an
     * empty string when nothing is selected. A null value makes the chooser path select the first
     * .xml file found.
     */
    public String SelectedMediaName = "";
    
    /**
     * Folder last listed; it is rebuilt from MediaDirectoryName at the start of each importFolder
     * call and is also the chooser's start folder.
     */
    private File currentDir;
    
    /**
     * Resolves to a Settings folder beside the working directory, for example
     * /opt/app/bin/../Settings when user.dir is /opt/app/bin.
     */
    private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";

    /**
     * SelectedMediaNameIn must be set before setupUI runs, because setupUI may already fill the
     * combo box and select an item in it.
     */
    public ZCCMediaSelectDialog(Component parent, boolean isMod, String SelectedMediaNameIn){
        super(parent, isMod);
        this.SelectedMediaName = SelectedMediaNameIn;
        MediaDirectoryName = "";
        OnyxApp.getProperty("repository_dir", "../db");
        setupUI();
    }


    /**
     * Fills the combo box before it is placed in the panel; with no saved folder, the chooser
     * opens while the dialog is still being built.
     */
    private void setupUI() {
        this.setAcceptVisible(true);
        this.setCancelVisible(true);
        this.setHelpVisible(false);
        this.setDefaultButton(0);
        this.setListener(this);
        
        updateButton = new JButton(ZCCCutter.getString("setting_update_media"));
        updateButton.addActionListener(this);
        
        JPanel panel = new JPanel();
		panel.setBorder(getTitledBorder(ZCCCutter.getString("zund_media_name")));
        panel.setLayout(new SpringLayout());
        panel.setOpaque(false);
        
        this.ZCCmediaCombo = new JComboBox();
        try {
        	// An empty saved path means the store file is missing, so importFolder(true) asks for
        	// a folder; otherwise importFolder(false) lists the saved folder without prompting.
        	MediaDirectoryName = getFolderLocation();
			this.importFolder(MediaDirectoryName.isEmpty());
		
		} catch (IOException ex) {
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": I/O Error.");
			return;
		}
        
        // Added after the first fill, so items added during that import do not reach
        // actionPerformed; later selection changes do.
        this.ZCCmediaCombo.addActionListener(this);
        panel.add(this.ZCCmediaCombo);
        panel.add(Box.createVerticalStrut(5));
        panel.add(updateButton);
        
        // Three rows of one column match the three components added above: combo box, strut and
        // button.
        LayoutUtil.makeCompactGrid(panel, 3, 1, 5, 5, 3, 3);        
        
        this.setTitle(ZCCCutter.getString("media_match_dialog_title"));

        content = new JPanel();
        content.setLayout(new BoxLayout( content, BoxLayout.Y_AXIS));
        content.setOpaque(false);
        content.add(Box.createVerticalStrut(10));
        content.add(panel);
        
        setView(content);
    }

    /**
     * The Update button reopens the chooser and refills the combo box; events from the combo box
     * or any other source skip that step and only reach BasicDialog.actionPerformed.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == updateButton){
            try {
				importFolder(true);
			} catch (IOException ex) {
				ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": I/O Error.");
				return;
			}
        }
        super.actionPerformed(e);
    }
    
    public void stateChanged(ChangeEvent e) {
    }


	
	// ---------------------------------- helper functions
    private Border getTitledBorder(String title) {
		// Etched title frame with 5 pixels of empty padding inside it.
		return BorderFactory.createCompoundBorder(
				new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
	            BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
	
	/**
	 * Returns the saved folder path, or an empty string when the store file does not exist. Only
	 * the first 1024 bytes are read and trimmed, so a longer path is cut short; the bytes are
	 * decoded as UTF-8, the charset they are written in.
	 */
	protected String getFolderLocation() throws IOException{
		// Same path that importFolder writes to, so a folder chosen there is what this reads on
		// the next run.
		final File store = new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "ZCCLocale.txt");//app data store 
		if ( store.exists() == false ) {
			return "";
		}
		new FileReader(store);
		byte [] bytes = new byte[1024];
		// Unfilled bytes stay zero and decode to NUL characters, which trim removes along with any
		// other character at or below the space; a 20-byte path therefore comes back as those 20
		// characters.
		new FileInputStream( store ).read( bytes );
		return new String( bytes, "UTF-8" ).trim();
	}
    
    /**
     * useIO true shows the folder chooser and, on approval, saves and lists the chosen folder;
     * false lists currentDir, the saved folder. Cancelling the chooser leaves the combo box and
     * the saved path unchanged.
     */
    protected void importFolder(boolean useIO) throws IOException{
        this.currentDir = new File(this.MediaDirectoryName);
        if (useIO) {
            final JFileChooser dialog = new JFileChooser(currentDir);
            dialog.setDialogTitle(ZCCCutter.getString("media_location_title"));
            // Several folders may be picked, but only the first selected folder is saved and
            // scanned.
            dialog.setMultiSelectionEnabled(true);
            dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            dialog.setFileFilter(new DirectoryFilter());
            dialog.setAcceptAllFileFilterUsed(false);
            int button = dialog.showOpenDialog(this.parent);
            if (button == JFileChooser.APPROVE_OPTION) {
            	//save the chosen folder location
            	final File store = new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "ZCCLocale.txt");//app data store 
            	// createNewFile throws IOException when Settings/CutServerAppData does not exist,
            	// and the callers catch and log it. The FileOutputStream below then truncates any
            	// earlier, longer path.
            	store.createNewFile();
            	FileOutputStream outputStream = new FileOutputStream( store );
            	BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( outputStream );
            	// UTF-8 here matches the decoding in getFolderLocation.
            	OutputStreamWriter writerStream = new OutputStreamWriter(bufferedOutputStream, "UTF-8");
            	
            	File[] folders = dialog.getSelectedFiles();
            	this.currentDir = folders[0].getAbsoluteFile();
            	this.MediaDirectoryName = this.currentDir.getAbsolutePath();
            	writerStream.write(MediaDirectoryName);
            	// Closing the writer flushes the buffered bytes into the store file.
            	writerStream.close();
            	bufferedOutputStream.close();
            	outputStream.close();
            	
                final int count = folders.length;
                //scan files in folder and add them
                File[] fileArray = folders[0].listFiles();
                int total = fileArray.length;
                // Cleared first so that repeated Update clicks do not pile up entries from earlier
                // folders.
                this.ZCCmediaCombo.removeAllItems();
                for(int h = 0; h < total;  h++){
                	String MyFileName = fileArray[h].getName();
                	if(MyFileName.isEmpty() == false){
	                	// Matches the first .xml anywhere in the name and is case sensitive:
	                	// report.xml gives report, report.xml.bak also gives report, and
	                	// REPORT.XML is skipped.
	                	int DotIndex = MyFileName.indexOf(".xml");
	                	if (DotIndex >= 0){
	                		String ZCCFileName = MyFileName.substring(0, DotIndex);  //strip .xml suffix
	                		this.ZCCmediaCombo.addItem(ZCCFileName);
	                		int ComboIndex = this.ZCCmediaCombo.getItemCount() - 1;
	                		// A null name selects the first .xml entry and records it, so later
	                		// entries fall through to the equality test. With an empty name
	                		// nothing is chosen here, but the default combo box model selects the
	                		// first item added to an empty list.
	                		if(this.SelectedMediaName == null){ //do this for first time only
	                			this.ZCCmediaCombo.setSelectedIndex(ComboIndex); //first time
	                			this.SelectedMediaName = this.ZCCmediaCombo.getSelectedItem().toString();
	                		}else if(this.SelectedMediaName.isEmpty() == false && this.SelectedMediaName.equals(ZCCFileName)){
	                			// A match moves the selection to this entry; if a.xml and
	                			// a.xml.bak both strip to a, the one listed last stays selected.
	                			this.ZCCmediaCombo.setSelectedIndex(ComboIndex);
	                		}
	                	}
                	}
                }
                
                // scan folders to add them
                final Vector<String> duplicates = new Vector<String>();
                for(int i = 0; i < count; i++) {              
                    boolean check = false;
                    if(check){
                    	duplicates.add(folders[i].getAbsolutePath());
                    }
                }
                
                // if duplicates were found, show popup
                if(duplicates.size() > 0){
                    String duplicateList = "";
                    final Iterator<String> iter = duplicates.iterator();
                    while(iter.hasNext()){
                        duplicateList += "\n\t\t" + iter.next();
                    }
                    JOptionPane.showMessageDialog(this.parent, ZCCCutter.getString("popup_dup_folder_text") + duplicateList, ZCCCutter.getString("popup_dup_folder_title"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
            }else{//load media from the saved folder
                //add Media to combo box
                File[] folders = this.currentDir.listFiles();
                // listFiles returns null when the saved path is not a readable directory, for
                // example after the folder was deleted; the empty array then leaves the combo box
                // empty.
                if (folders == null) {
                	folders = new File[0];
                }
                int total =folders.length;
                this.ZCCmediaCombo.removeAllItems();
                for(int h = 0; h < total;  h++){
                	String MyFileName = folders[h].getName();
                	if(MyFileName.isEmpty() == false){
	                	int DotIndex = MyFileName.indexOf(".xml");
	                	if (DotIndex >= 0){
	                		String ZCCFileName = MyFileName.substring(0, DotIndex);  //strip .xml suffix
	                		// No match against SelectedMediaName happens in this branch, so the
	                		// default model leaves the first .xml entry selected.
	                		this.ZCCmediaCombo.addItem(ZCCFileName);
	                	}
                	}
                }
                //show duplicates
                final Vector<String> duplicates = new Vector<String>();
                for(int i = 0; i < folders.length; i++)  { 
                    boolean check = false;
                    if(check){
                    	duplicates.add(folders[i].getAbsolutePath());
                    }
                }
                
                // if duplicates were found, show popup
                if(duplicates.size() > 0){
                    String duplicateList = "";
                    final Iterator<String> iter = duplicates.iterator();
                    while(iter.hasNext()){
                        duplicateList += "\n\t\t" + iter.next();
                    }
                    JOptionPane.showMessageDialog(this.parent, ZCCCutter.getString("popup_dup_folder_text") + duplicateList, ZCCCutter.getString("popup_dup_folder_title"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        
        }

    /**
     * Stores an empty name if nothing is selected, for example when the folder held no .xml files.
     */
    public void accept(){
		// okPressed stays false until this runs, so a caller can tell accept from cancel.
		this.okPressed = true;
        Object selected = this.ZCCmediaCombo.getSelectedItem();
        this.SelectedMediaName = (selected == null) ? "" : selected.toString();
	}
	
	/**
	 * Does nothing, so okPressed and SelectedMediaName keep the values they had.
	 */
	public void cancel(){
		
	}
	
	public void help(){}
	
	public boolean okPressed(){
		return this.okPressed;
	}

    /**
     * Lets only folders appear in the chooser, matching its DIRECTORIES_ONLY mode; it replaces the
     * accept-all filter, which importFolder turns off.
     */
    public class DirectoryFilter extends FileFilter {
    	public boolean accept(File f) {
            if(f.isDirectory()) {
                return true;
            }
            return false;
    	}

    	public String getDescription() {
            return ZCCCutter.getString("filter_dirs_only");
    	}
    }

}
