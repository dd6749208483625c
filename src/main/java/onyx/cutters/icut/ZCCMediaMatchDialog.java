/*
 * Pairs an Onyx media, chosen as printer, media group and media through three cascading
 * comboboxes, with a ZCC mode name held in a media-match structure. The constructor sets up the
 * shared SystemRepository from the repository directory and a "repo" URI built from the local host
 * name. setupUI then finds the ZCC media folder (asked for once and remembered in a settings
 * file), loads or creates the match data and builds the panels. Picking a printer refills the
 * group combo, which refills the media combo, which looks up the stored ZCC name; the updating
 * flag keeps these programmatic refills from re-entering actionPerformed. The update button edits
 * the found entry in place, and accept writes the whole match back.
 */
package onyx.cutters.icut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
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
import onyx.cutters.languages.zcc.MediaMatchZCCUtils;
import onyx.cutters.languages.zcc.ZCCMediaGroupInfo;
import onyx.cutters.languages.zcc.ZCCMediaInfo;
import onyx.cutters.languages.zcc.ZCCMediaMatch;
import onyx.cutters.languages.zcc.ZCCPrinterInfo;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.LayoutUtil;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.impl.basic.BasicPrinterFactory;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;

/**
 * This dialog lets the user pick an Onyx media (printer, media group and media)
 * through three comboboxes and maintains the pairing of that Onyx media with
 * a ZCC media name.
 */
public class ZCCMediaMatchDialog extends BasicDialog implements ChangeListener, 
	BasicDialog.DialogListener
{

    /** The main content panel of the dialog. */
    private JPanel content;


    /** Printer display combobox. */
    private GenericComboBox<IPrinter> printerCombo;

    /** Printer label. */
    private JLabel printerLabel;

    /** Media group label. */
    private JLabel mediaGroupLabel;
	
	    /** Media group display combobox. */
    private GenericComboBox<IMediaGroup> mediaGroupCombo;

    /** Media combobox. */
    private GenericComboBox<IMedia> mediaCombo;

    /** Media label. */
    private JLabel mediaLabel;

    /** Media update button. */
    private JButton updateButton;
	
	/**
	 * Shows the ZCC mode name of the current Onyx selection; set by updateZCCMatchName and after
	 * an accepted pick in the selection dialog.
	 */
	private JLabel ZCCmediaSelected;

    /** Updating or construction flag. */
	private boolean updating = false;
	
	
    /** system repository instance. */
    private static  SystemRepository systemRepo;
	
    /** Available printers. */
    private Collection<PrinterRepository> printers;
	
	/**
	 * Folder holding the ZCC medias; empty until getFolderLocation returns, and still empty if the
	 * user cancels the folder chooser.
	 */
	public String MediaDirectoryName;
	/**
	 * Last name accepted in ZCCMediaSelectDialog; also passed to that dialog as its starting
	 * value, and null until the first accepted pick.
	 */
	public String SelectedMediaName;
	/**
	 * Resolved from the working directory when the class loads, e.g. a user.dir of /opt/app/bin
	 * gives /opt/app/bin/../Settings.
	 */
	private static final String ROOT_DATA_STORE = 
		System.getProperty("user.dir") + File.separator + ".." +
		File.separator + "Settings";
	/**
	 * Subfolder under the settings root that holds ZCCLocale.txt, the file remembering the media
	 * folder.
	 */
	private static final String APP_DATA_STORE = "CutServerAppData";
	
	/**
	 * The three current names are the keys updateZCCMatchName searches by; the group name is
	 * stored after its angle-bracket trim.
	 */
	private String currentPrinterName="";
	private String currentMediaGroupName="";
	private String currentMediaName="";
	/**
	 * Root of the match data: a linked list of printers, each with a linked list of groups, each
	 * with a linked list of medias; loaded in setupUI.
	 */
	private ZCCMediaMatch match=null;
	/**
	 * Entry last found by updateZCCMatchName; the update button writes the new ZCC name straight
	 * into it. A lookup that finds nothing leaves it unchanged.
	 */
	private ZCCMediaInfo currentSelectedMedia=null;
	/**
	 * Loads, creates and writes the match file for the chosen media folder.
	 */
	private MediaMatchZCCUtils MediaMatch=null;
	/**
     * Constructor.
     * @param parent the parent component.
     * @param modal whether the dialog is modal.
     * @param s the cutter settings.
     */
    public ZCCMediaMatchDialog(Component parent,boolean modal, ZCCCutterSetting s)	
	{
		super(parent, modal);
		MediaDirectoryName=""; //this gets set inside getFolderLocation()

		URI host = null;
		ErrorLog.getInstance().logDebug("get REPOSITORY directory");
		// Repository folder from the application property, defaulting to ../db relative to the
		// working directory.
		final String repoDir = OnyxApp.getProperty("repository_dir","../db");
		String hostName = null;
        ErrorLog.getInstance().logDebug("Enter Try block");
		try 
		{			
			//Replace the characters that are not allowed in a URI host.
			ErrorLog.getInstance().logDebug("get hostName");
			hostName = 
				InetAddress.getLocalHost().getHostName();
			ErrorLog.getInstance().logDebug("hostName = " + hostName);
			// Every character other than ASCII letters, digits, '-' and '.' becomes '-', e.g. "Lab
			// PC_1" becomes "Lab-PC-1".
			hostName = hostName.replaceAll("[^a-zA-Z0-9-.]", "-");
			ErrorLog.getInstance().logDebug("hostName = " + hostName);
			host = new URI("repo", hostName, null, null);
			ErrorLog.getInstance().logDebug("host creating successful");
		} 
		catch (UnknownHostException e) 
		{
            ErrorLog.getInstance().logDebug("hit UnknownHostException");
			e.printStackTrace();
			// Without a host name, a fixed URI is used, so all such machines share one repository
			// identity.
			host = URI.create("repo://unknown-host");
		} 
		catch (URISyntaxException e) 
		{
            ErrorLog.getInstance().logDebug("hit URISyntaxException");
			ErrorLog.getInstance().logError(
					"Can not create a URI with the host name: " + hostName);
			ErrorLog.getInstance().logError(e.getMessage());

			// Second attempt with a fixed name; if this also fails, host stays null and the error
			// is shown to the user.
			try {
                ErrorLog.getInstance().logDebug("create a fixed URI that won't be unique");
				hostName = "unknown-host";
				ErrorLog.getInstance().logDebug("hostName = " + hostName);
				host = new URI("repo", hostName, null, null);
				ErrorLog.getInstance().logDebug("host creating successful");
			} catch (URISyntaxException e2) {
                ErrorLog.getInstance().logDebug("hit 2nd URISyntaxException");
				ErrorLog.getInstance().logError(
						"Can not create a URI with the host name: " + hostName);
				JOptionPane.showMessageDialog(this.parent,
						"Can not create a URI with the host name: " + hostName,
						"Error", JOptionPane.INFORMATION_MESSAGE);
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
        ErrorLog.getInstance().logDebug("SystemRepository.initialize(");
		// host is null here only if both URI attempts failed.
		SystemRepository.initialize(new File(repoDir), host, null);
        ErrorLog.getInstance().logDebug("SystemRepository.getInstance().setPrinterFactory");
		SystemRepository.getInstance().setPrinterFactory(
				new BasicPrinterFactory());
        ErrorLog.getInstance().logDebug("SystemRepository.getInstance().enableFileMonitor(false)");
		SystemRepository.getInstance().enableFileMonitor(false);
        ErrorLog.getInstance().logDebug("systemRepo = SystemRepository.getInstance()");
		// Static field, so each new dialog re-initializes and replaces the repository shared by
		// all instances.
		systemRepo = SystemRepository.getInstance();
		printers = systemRepo.getPrinters();
        ErrorLog.getInstance().logDebug("setupUI()");
        // The UI needs printers, so it is built last.
        setupUI();
		
	}//public ZCCMediaMatchDialog(Component parent, boolean modal, ZCCCutterSetting s) 


    /**
     * Setup the dialog interface.
     */
    private void setupUI()
    {
        ErrorLog.getInstance().logDebug(" in setupUI()");

        // setListener(this) sends the dialog's accept, cancel and help actions to the methods of
        // the same names below.
        setAcceptVisible(true);
        setCancelVisible(true);
        setHelpVisible(false);
        setDefaultButton(0);
        setListener(this);
 
	//pick the root folder of the zcc medias
		try
		{	
			ErrorLog.getInstance().logDebug(" MediaDirectoryName=getFolderLocation();");
			// May show a folder chooser on first use; an IOException here skips the rest of setup.
			MediaDirectoryName=getFolderLocation();
		} 		
		catch (IOException ex) 
		{
		  // Returning here leaves the comboboxes, match and view unbuilt.
		  ErrorLog.getInstance().logError(""+ CutFileZCCUtils.class+": I/O Error.");
		  JOptionPane.showMessageDialog(parent,""+ CutFileZCCUtils.class+": I/O Error.", "Error", JOptionPane.INFORMATION_MESSAGE);    
		  return;
		}
        ErrorLog.getInstance().logDebug(" MediaMatch = new MediaMatchZCCUtils();");
		MediaMatch=new MediaMatchZCCUtils();
        ErrorLog.getInstance().logDebug(" match = MediaMatch.loadMediaMatch(MediaDirectoryName, printers);");
		// A null result means no match file exists in the folder yet.
		match=MediaMatch.loadMediaMatch(MediaDirectoryName,printers);
		
		//No match file exists.  Create one from scratch
		if (match==null)
		{
            ErrorLog.getInstance().logDebug(" //No match file exists. Create one from scratch");
			// The new file is written from the current printers first and then read back, so match
			// mirrors what is on disk.
			MediaMatch.writeMatch(MediaDirectoryName, printers);
            ErrorLog.getInstance().logDebug(" match = MediaMatch.readMediaMatch();");
			match=MediaMatch.readMediaMatch();
            ErrorLog.getInstance().logDebug(" success");
		}
		//Create the Combo Boxes
        ErrorLog.getInstance().logDebug(" //Create the Combo Boxes");
		
		// Comboboxes are filled before listeners are added, so the first fill raises no events on
		// this dialog.
		printerCombo = new GenericComboBox<IPrinter>();
        printerCombo.setFocusable(false);
		// The maximum size is fixed to the preferred size while the combo is still empty.
		printerCombo.setMaximumSize(printerCombo.getPreferredSize());	
        printerLabel = new JLabel(ZCCCutter.getString("printer"));
        printerLabel.setAlignmentX(0.0f);
	
		mediaGroupCombo = new GenericComboBox<IMediaGroup>(); 
        mediaGroupCombo.setFocusable(false);	
        mediaGroupLabel = new JLabel(ZCCCutter.getString("media_group"));
        mediaGroupLabel.setAlignmentX(0.0f);
		
		mediaCombo = new GenericComboBox<IMedia>();
        mediaCombo.setFocusable(false);
        mediaCombo.setMaximumSize(mediaCombo.getPreferredSize());
        mediaLabel = new JLabel(ZCCCutter.getString("media"));
        mediaLabel.setAlignmentX(0.0f);
		
		// Starts empty; the lookup fills it if the first selection has a stored match.
		ZCCmediaSelected = new JLabel("");
        ZCCmediaSelected.setAlignmentX(.5f);
		ZCCmediaSelected.setBackground(Customizer.getInstance().getColor("desktop_color"));		
		
        ErrorLog.getInstance().logDebug(" updatePrinterCombo");
        // Cascades through groups and medias to the lookup, so the dialog opens showing the first
        // selection's ZCC name.
        updatePrinterCombo();
 
        //Add listeners       
        printerCombo.addActionListener(this);
        // All three comboboxes and the update button share actionPerformed, which tells them apart
        // by event source.
        mediaCombo.addActionListener(this);
		mediaGroupCombo.addActionListener(this);

		
		// Opens the ZCC media selection dialog for the current Onyx media.
		updateButton = new JButton(ZCCCutter.getString("update_match"));
        updateButton.addActionListener(this);
        updateButton.setAlignmentX(.5f);

        //Set the title
        setTitle(ZCCCutter.getString("media_match_dialog_title"));


		// Six localized instruction lines, joined with <br> and centered, wrapped as HTML so the
		// JLabel renders several lines.
		String str= HTMLWrapper.wrap("<center>"+		
			ZCCCutter.getString("line_instructions0")+"<br>"+
			ZCCCutter.getString("line_instructions1")+"<br>"+			
			ZCCCutter.getString("line_instructions2")+"<br>"+
			ZCCCutter.getString("line_instructions3")+"<br>"+
			ZCCCutter.getString("line_instructions4")+"<br>"+
			ZCCCutter.getString("line_instructions5")+"<br>"+
			"<br></center>");
	   	JLabel label = new JLabel(str);
	   	label.setBackground(Customizer.getInstance().getColor("desktop_color"));
	   	label.setOpaque(true);
		
	   	label.setAlignmentY(.5f);

	   	// Pads the label's natural size, e.g. 300x120 becomes 350x150, and pins minimum, preferred
	   	// and maximum so BoxLayout can't stretch or squeeze it.
	   	Dimension size = label.getPreferredSize();
	   	label.setHorizontalAlignment(JLabel.CENTER);

	    size.width += 50;
	    size.height += 30;

	    label.setPreferredSize(size);
	    label.setMaximumSize(size);
	    label.setMinimumSize(size);

	    //Panel
	    JPanel labelPnl = new JPanel();
	    // A 20-pixel strut on each side centers the label horizontally.
	    labelPnl.setLayout(new BoxLayout(labelPnl, BoxLayout.X_AXIS));
	    labelPnl.setAlignmentX(.5f);
	    labelPnl.setOpaque(false);

	    //Create the page panel.
	    labelPnl.add(Box.createHorizontalStrut(20));
	    labelPnl.add(label);
	    labelPnl.add(Box.createHorizontalStrut(20));	
	  
	
		//Create a panel to hold the printer and media combo boxes
        JPanel mediaPnl = new JPanel();
        mediaPnl.setBorder(getTitledBorder(ZCCCutter.getString("onyx_media")));
        mediaPnl.setLayout(new SpringLayout());
        mediaPnl.add(printerLabel);
        mediaPnl.add(printerCombo);
		mediaPnl.add(mediaGroupLabel);
		mediaPnl.add(mediaGroupCombo);
		mediaPnl.add(mediaLabel);
        mediaPnl.add(mediaCombo);
        // Six rows by one column places each label above its combo; the row count must match the
        // six components added.
        LayoutUtil.makeCompactGrid(mediaPnl, 6, 1, 5, 5, 3, 3);

		
		//Create a panel to hold the selected media name and update buttons
        JPanel selectionPnl = new JPanel();
        // Holds the current ZCC name label and the update button, stacked vertically and centered.
        selectionPnl.setBorder(getTitledBorder(ZCCCutter.getString("zund_media_name")));
        selectionPnl.setLayout(new BoxLayout(selectionPnl, BoxLayout.Y_AXIS));
        selectionPnl.setAlignmentX(.5f);
        selectionPnl.setOpaque(false);

		
		//Put the media name and update button into selection panel
		selectionPnl.add(ZCCmediaSelected);
		selectionPnl.add(Box.createVerticalStrut(5));
		selectionPnl.add(updateButton);
		selectionPnl.add(Box.createVerticalStrut(1));		
		

        //Create the content panel
        content = new JPanel();
        // Stacks instructions, Onyx media selection and ZCC name panels top to bottom with small
        // gaps.
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setOpaque(false);
        content.add(Box.createVerticalStrut(10));
        content.add(labelPnl);
		content.add(Box.createVerticalStrut(5));
        content.add(mediaPnl);		
        content.add(Box.createVerticalStrut(5));		        
        content.add(selectionPnl);	
		
        // Hands the assembled panel to BasicDialog as the dialog body.
        setView(content);
		setAcceptVisible(true);

    }//private void setupUI()	

    /**
     * ActionListener interface method.
     */
    @SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) 
	{
		// Programmatic refills set updating, so events they raise are ignored here instead of
		// restarting the cascade.
		if (updating) return;
		// A new printer refills its groups, which in turn refills medias and repeats the lookup.
		if (e.getSource() ==  printerCombo)
		{
			IPrinter selectedItem = printerCombo.getSelectedItem();
			currentPrinterName=selectedItem.getName();
			updateMediaGroupCombo();	
			
			return;
		}

		if (e.getSource() == mediaGroupCombo)
		{

			// As in updateMediaGroupCombo, a name with an angle-bracket part is cut down to the
			// text inside the brackets.
			currentMediaGroupName= mediaGroupCombo.getSelectedItem().getName();
			// For example "Roll <Vinyl>" becomes "Vinyl"; indexOf finds the first '<' and the
			// first '>'.
			if (currentMediaGroupName.contains("<")==true)
				currentMediaGroupName=currentMediaGroupName.substring(currentMediaGroupName.indexOf('<')+1,currentMediaGroupName.indexOf('>'));
			updateMediaCombo();
			return;
		}	
		if (e.getSource() ==  mediaCombo)
		{
			// Only the media changed, so just the lookup is repeated.
			IMedia selectedItem = mediaCombo.getSelectedItem();
			currentMediaName=selectedItem.getName();	
			updateZCCMatchName();
			return;
		}	
		if (e.getSource() ==   updateButton)
		{
			// The selection dialog is modal, so setVisible blocks until it closes and okPressed
			// can then be read.
			ZCCMediaSelectDialog MediaSelDlg= new ZCCMediaSelectDialog(parent,true, SelectedMediaName);
			MediaSelDlg.setVisible(true);
			if (MediaSelDlg.okPressed()==true)
			{
				SelectedMediaName=MediaSelDlg.SelectedMediaName;
				// With a found entry the new name goes into match and is saved on accept;
				// otherwise only the label changes.
				if (currentSelectedMedia!=null)
					currentSelectedMedia.ZCCModeName=SelectedMediaName;
				ZCCmediaSelected.setText(SelectedMediaName);
			}	
			return;
		}			
        // Any other source, such as the dialog's own buttons, is handled by BasicDialog.
        super.actionPerformed(e);
    }        

    /**
     * ChangeListener interface method.
     */
    public void stateChanged(ChangeEvent e) {}
	
    /**
     * Get a titled border with the specified title.
     */
    private Border getTitledBorder(String title)
    {
        // A lowered etched titled frame with a 5-pixel empty margin inside it.
        return BorderFactory.createCompoundBorder(
                new TitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),title),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
	
    /**
     * Update the printer combobox.  This method updates only the printer combobox
     * and then invokes updateMediaGroupCombo to ensure that the media group and media
     * comboboxes are also updated.
     */
    @SuppressWarnings("unchecked")
    private void updatePrinterCombo()
    {	
        ErrorLog.getInstance().logDebug( "  in UpdatePrinterCombo");
		
		// Held true while the combo is rebuilt so the events from removeAllItems and addItem are
		// ignored.
		updating=true;	
		printerCombo.removeAllItems();
		IPrinter p=null;

		for (PrinterRepository repo : printers) 
		{
				// One printer is created per repository, added in the collection's iteration
				// order.
				p= repo.createPrinter();
				ErrorLog.getInstance().logDebug( "  add " + p);
 				printerCombo.addItem(p);
		}
		printerCombo.repaint();
		// Adding to an empty combo selects the first item, so the first printer becomes current.
		currentPrinterName=printerCombo.getSelectedItem().getName();
		// Cleared before the cascade; updateMediaGroupCombo sets it again for its own refill.
		updating=false;
		updateMediaGroupCombo();
	}//private void updatePrinterCombo()

	    /**
     * Update the MediaGroup combobox.  This method updates only the MediaGroup combobox
     * and then invokes updateMediaCombo to ensure that the media
     * combobox is also updated.
     */
    @SuppressWarnings("unchecked")
    private void updateMediaGroupCombo()
    {	
		ErrorLog.getInstance().logDebug(  "   in UpdateMediaGroupCombo");
	
		updating=true;	
		mediaGroupCombo.removeAllItems();

		IPrinter selectedPrinter= printerCombo.getSelectedItem();
		// The double cast through a raw Collection views the printer's groups as IMediaGroup; it
		// is unchecked.
		Collection<IMediaGroup> MediaGroups=(Collection<IMediaGroup>) (Collection) selectedPrinter.getMediaGroups();
	
			for (IMediaGroup group : MediaGroups)
			{
				// Groups with no medias are left out, so each listed group has at least one media
				// for updateMediaCombo.
				if (group.getAllMedias().isEmpty()==false)
				{
					mediaGroupCombo.addItem(group);
					ErrorLog.getInstance().logDebug( "    add " + group);
				}	
			}
		
		mediaGroupCombo.repaint();
		// The first listed group becomes current, with the same angle-bracket trim as in
		// actionPerformed.
		currentMediaGroupName=mediaGroupCombo.getSelectedItem().getName();	
		if (currentMediaGroupName.contains("<")==true)
		{
			// E.g. "Roll <Vinyl>" gives start 5 and end 11, so substring(6, 11) is "Vinyl".
			int start_index=currentMediaGroupName.indexOf('<');
			int end_index=currentMediaGroupName.indexOf('>');
			currentMediaGroupName=currentMediaGroupName.substring(start_index+1,end_index);
		}	
		updating=false;
		// Cascades so the media combo always matches the newly selected group.
		updateMediaCombo();
		
	}//private void updateMediaGroupCombo()
	
	
    /**
     * Update the media combobox.  This method updates only the media combobox
     */
    @SuppressWarnings("unchecked")
    private void updateMediaCombo()
    {	
		ErrorLog.getInstance().logDebug(  "    in UpdateMediaCombo");
	
		updating=true;	
		mediaCombo.removeAllItems();
		IMediaGroup selectedMediaGroup= mediaGroupCombo.getSelectedItem();
	
		// Unchecked view of the group's medias as IMedia, like the group cast above.
		Collection<IMedia> MediasCollection = (Collection<IMedia>) (Collection) selectedMediaGroup.getAllMedias();
	
		
			for (IMedia Medias : MediasCollection)
			{
				// Medias with no modes are left out of the combo.
				if (Medias.getAllModes().isEmpty()==false)
				{
					Medias.getPageSizes();
					mediaCombo.addItem(Medias);
					ErrorLog.getInstance().logDebug( "    add " + Medias);
				}	
			}
			
		mediaCombo.repaint();
		// The first listed media becomes current and is looked up while updating is still set.
		currentMediaName=mediaCombo.getSelectedItem().getName();
		updateZCCMatchName();		
		updating=false;
	}//private void updateMediaCombo()	


		
	
	/**
	 * Three nested linear searches by exact, case-sensitive name: the printer list by printerName,
	 * that printer's group list by mediaGroupName, then that group's media list by mediaName. On a
	 * full match the label shows ZCCModeName and the entry is kept for the update button; a miss
	 * at any level leaves both unchanged.
	 */
	private void updateZCCMatchName()
	{
		ErrorLog.getInstance().logDebug(  " in UpdateZCCMatchName");
		//look in ZCCMediaMatch and find the currentPrinterName,currentMediaGroupName,currentMediaName
		if (match!=null)
		{
			// Each walk stops at the first equal name or at null, the list's end.
			ZCCPrinterInfo printerinfo=match.printer;
			while (printerinfo!=null)
			{
				if (currentPrinterName .equals(printerinfo.printerName)==true)
				{
					break;
				}
				else
				{
					printerinfo=printerinfo.next;
				}
			}	
			if (printerinfo!=null)
			{
			// Only groups of the matched printer are searched.
			ZCCMediaGroupInfo groupinfo=printerinfo.MediaGroup;
			while (groupinfo!=null)
			{
				if (currentMediaGroupName.equals(groupinfo.mediaGroupName)==true)
				{
					break;
				}
				else
				{
					groupinfo=groupinfo.next;
				}	
			}	
			
			if (groupinfo!=null)
			{	
				// Only medias of the matched group are searched.
				ZCCMediaInfo mediainfo=groupinfo.Media;
				while (mediainfo!=null)
				{
					if (currentMediaName.equals(mediainfo.mediaName)==true)
					{
						break;
					}	
					else
					{
						mediainfo=mediainfo.next;
					}	
				}
			
				if (mediainfo!=null)
				{
					// The label shows the stored name, and the entry becomes the target of later
					// edits.
					ZCCmediaSelected.setText(mediainfo.ZCCModeName);
					currentSelectedMedia=mediainfo;
				}
			}	
			}
		}//if (match!=null)
	ErrorLog.getInstance().logDebug(  " end UpdateZCCMatchName");	
	}//private void updateZCCMatchName
	
	/**
	 * Printers are equal when their names are equal; compareTo returning 0 means the same
	 * characters. No null check, so both must be non-null.
	 */
	private boolean equals(IPrinter printer1, IPrinter printer2)
	{
		if ( (printer1.getName().compareTo(printer2.getName())) == 0)
			return true;
		return false;		
	}
    
	/**
	 * Groups are equal only if both are non-null, their printers are equal and their names are
	 * equal.
	 */
	private boolean equals(IMediaGroup group1, IMediaGroup group2)
	{
		if ((group1 == null) || (group2 == null)){
			return false;
		}
		
		if (!equals(group1.getPrinter(), group2.getPrinter()))
			return false;
		
		if ( (group1.getName().compareTo(group2.getName())) == 0)
			return true;
		return false;		
	}
    
	/**
	 * Medias are equal only if both are non-null, their groups are equal (which includes the
	 * printer) and their names are equal.
	 */
	private boolean equals(IMedia pt1, IMedia pt2)
	{
		if ((pt1 == null) || (pt2 == null)){
			return false;
		}
		
		if (!equals(pt1.getMediaGroup(), pt2.getMediaGroup()))
			return false;
		
		if ( (pt1.getName().compareTo(pt2.getName())) == 0)
			return true;
		return false;		 
	}//private boolean equals(IMedia pt1, IMedia pt2)


	/**
	 * Returns the media folder: read from ZCCLocale.txt if it exists, otherwise asked for once
	 * with a folder chooser and saved to that file.
	 */
	protected String getFolderLocation() throws IOException
	{
		ErrorLog.getInstance().logDebug(  " in getFolderLocation");	
		File p1 = new File(ROOT_DATA_STORE, APP_DATA_STORE);
		File p0 = new File(p1, "ZCCLocale.txt");
		// No saved location yet, so the user is asked.
		if (!p0.exists())
		{
		  File f1=new File(MediaDirectoryName);	
		  // The chooser opens at the current MediaDirectoryName.
		  JFileChooser fc = new JFileChooser(f1);
		  fc.setDialogTitle(ZCCCutter.getString("media_location_title"));
		  // Several folders may be selected, but only the first one is used.
		  fc.setMultiSelectionEnabled(true);
		  fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		  fc.setFileFilter(new DirectoryFilter());
		  fc.setAcceptAllFileFilterUsed(false);
		  if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
		  {		
			// createNewFile throws IOException if the settings folder is missing; setupUI catches
			// it.
			p0.createNewFile();
			FileOutputStream f = new FileOutputStream(p0);
			BufferedOutputStream b = new BufferedOutputStream(f);
			OutputStreamWriter out = new OutputStreamWriter(b, "UTF-8");
			// The chosen path is written as UTF-8 text and returned.
			MediaDirectoryName=fc.getSelectedFiles()[0].getAbsoluteFile().getAbsolutePath();
			out.write(MediaDirectoryName);
			out.close();
			b.close();
			f.close();
			return MediaDirectoryName;
		  }	
		  else
		  {
			// On cancel nothing is saved, so the chooser appears again next time.
			return "";
		  }	  
		}//if (!p0.exists())
		else
		{
			// A saved location exists, so it is read instead of asking.
			FileReader f0 = new FileReader(p0);    
			byte b[]=new byte[1024];
			FileInputStream in = new FileInputStream(p0);
			// A single read of up to 1024 bytes, so only that much of the file is used.
			int	read = in.read(b);
			// Unused buffer bytes stay zero and decode to U+0000, which trim strips with
			// whitespace since it removes every char up to U+0020.
			return new String(b, "UTF-8").trim();
		}	  
	 }

	/**
	 * Filters the folder chooser so only directories are listed and can be picked.
	 */
	public class DirectoryFilter extends FileFilter 
	{
      public boolean accept(File f) 
	  {
		if (f.isDirectory())
		{
            return true;
        }

        return false;
      }

      public String getDescription() 
	  {
		   // Localized text shown in the chooser's filter list.
		   return  ZCCCutter.getString("filter_dirs_only");
      }
	}//public class DirectoryFilter extends FileFilter 


	
  /**
   * Writes the whole match, including edits made through the update button, back to the match
   * file.
   */
  public void accept()
	{
		MediaMatch.writeMatch(match);
	}

	/**
	 * Nothing is written on cancel; edits from the update button stay only in the in-memory match.
	 */
	public void cancel()
	{}
	/**
	 * Help is hidden in setupUI, so there is nothing to do.
	 */
	public void help()
	{} 

	
}
