package onyx.mediamanager.import_export;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import onyx.core.printer.MediaArchiver;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;

// The media Exporter dialog. It shows the media selected in the tree. The user
// can select the media which should be exported and the dialog exports the
// selected media on the click of the accept button.

@LanguageResourceKey("mediamanager/import_export")
public class ExportDialog extends BasicDialog implements BasicDialog.DialogListener
{
	/**
	 * The Media Archiver component that will handle the Export
	 */
	MediaArchiver exporter;

	/**
	 * The Internal List of Media User has Selected
	 */
	private	ArrayList<String> mediaSelectionList;

	/**
	 * List of ICC profiles to export
	 */
	private ArrayList<File> iccFiles;

	/**
	 * Table names of the ICC profiles, in the same order as iccFiles
	 */
	private ArrayList<String> iccNames = new ArrayList<String>();

	/**
	 *	The internal Table using which we will Export the Media
	 */
	private CheckBoxTable mediaTable;

	/**
	 * The model implementing the export table
	 */
	private ExportDialog$ExportTableModel tableModel;

	/**
	 * Scrollpane for the list
	 */
	private JScrollPane scrollPane;

	/**
	 * Status Progress Section
	 */
	JProgressBar exportProgressBar;
	ExportDialog$ExportStatusMonitor exportStatusMonitor = null;

	/**
	 * Are we exporting media or ICC profiles
	 */
	boolean mediaExport = true;

	/**
	 * Constructor
	 */
	public ExportDialog (TreePath[] paths, JComponent ownerComp)
	{
		super(ownerComp, true);

		// Initialization
		setAcceptVisible(true);
		setCancelVisible(true);
		setHelpVisible(false);
		setDefaultButton(0);
		// Keep the dialog open after Accept so the progress bar can run; every path closes it
		// explicitly.
		setDisposeOnAction(false);
		setIconsOnButtons(false);
		setResizable(true);
		setListener(this);

		// Create layout
		JPanel mainPanel  = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout(15, 15));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

		// Create our exporter
		exporter = new MediaArchiver(MediaManagerApp.getActivePrinter());

		// if no media avialable to export show message dialog and return
		if (setMediaSelections(paths, true) == false) {
			// show error and dispose dialog
			MessageDialog msg = new MessageDialog(
				getString("export_media_error"), null, 0, true);
			msg.setVisible(true);
			// With no exportable selection, the dialog is closed before any table or progress bar
			// is created.
			dispose();
			return;
		}

		// If ICC profiles are exported, display Icc Export title
		setTitle(mediaExport ? getString("media_export") : getString("icc_export"));

		// Create Media Export table
		tableModel = new ExportDialog$ExportTableModel(this, mediaSelectionList);
		// Column 0 is the checkbox column and is fixed at 35 pixels; column 1 holds the names.
		mediaTable = new CheckBoxTable(tableModel);

		// set column size
		TableColumn col = mediaTable.getColumnModel().getColumn(0);	//Set Size
		col.setWidth(35);
		col.setMaxWidth(35);
		col.setResizable(false);

		// Create scroll pane around table
		scrollPane = new JScrollPane(mediaTable);
		mainPanel.add(scrollPane, "Center");

		// Progress Bar creation
		exportProgressBar = ToolPanelUI.getProgressBarPercent(330);
		mainPanel.add(exportProgressBar, "South");

		// Set component and dialog size
		setSize(new Dimension(350, 350));
		setView(mainPanel);
		setVisible(true);
	}

	/**
	 * Simple access mthod to our language resource provider
	 */
	final String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ExportDialog.class, key);
	}

	/**
	 * create in PShop Form the media name
	 */
	private String getPShopName(IMedia media)
	{
		return getPShopName(media.getName(), media.getMediaGroup().getName());
	}

	private String getPShopName(String mediaName, String groupName)
	{
		return mediaName + " [" + groupName + "]";
	}

	/**
	 * Initializites/selectes the media list to be exported
	 */
	private boolean setMediaSelections(TreePath[] paths, boolean selectPaths)
	{
		// If the user sent us paths
		if (selectPaths == true)
		{
			// Store the medias user wants exported.
			mediaSelectionList = exporter.getExportMediaList();
			// Earlier entries are dropped so the list holds only names built from these paths.
			mediaSelectionList.clear();

			// for all tree paths
			for (TreePath path : paths)
			{
				// Do the right thing depending on type
				Object last = path.getLastPathComponent();
				// A group adds every one of its media, so selecting both a group and one of its
				// media lists that media twice.
				if (last instanceof IMediaGroup)
				{
					// get all the medias for the media group
					for (IMedia m : (Collection<IMedia>) (Collection) ((IMediaGroup) last).getAllMedias()) {
						mediaSelectionList.add(getPShopName(m));
					}
				}
				else if (last instanceof IMedia)
				{
					// currently we can export entire medias only, no mode data individual
					mediaSelectionList.add(getPShopName((IMedia) last));
				}
				else if (last instanceof IMode)
				{
					// currently we can export entire medias only, no mode data individual
					mediaSelectionList.add(getPShopName(((IMode) last).getMedia()));
				}
				else if (last instanceof IModeData) //!IModeData is an object of another file not to confuse with IMode.
				{
					IModeData imt = (IModeData) last;
					if (imt.getType().equals(CMSType.ICC))
					{
						// Any ICC node switches the whole dialog to ICC export, even when other
						// selected nodes are media.
						mediaExport = false; //Exporting an icc Profile
						// ICC rows read "mode~profile [media [group]]", e.g. "Glossy~P1 [Paper
						// [Std]]".
						mediaSelectionList.add(new String(imt.getMode().getName()+"~"+imt.getName()+" ["+getPShopName(((IModeData) last).getMode().getMedia())+"]"));
						String [] temp = imt.getTable().getFile().toString().split("file:///");
						if(iccFiles == null)
							iccFiles = new ArrayList<File>(paths.length);
						iccFiles.add(new File(temp[1]));
						iccNames.add(mediaSelectionList.get(mediaSelectionList.size() - 1));
					}
					else
					{
						mediaSelectionList.add(getPShopName(((IModeData) last).getMode().getMedia()));
					}
				}
				else if (last instanceof ModeDataNode)
				{
					IModeData imt = ((ModeDataNode) last).getModeData();
					if (imt.getType().equals(CMSType.ICC))
					{
						mediaExport = false; //Exporting an icc Profile
						mediaSelectionList.add(new String(imt.getMode().getName()+"~"+imt.getName()+" ["+getPShopName(((ModeDataNode) last).getModeData().getMode().getMedia())+"]"));
						String [] temp = imt.getTable().getFile().toString().split("file:///");
						if(iccFiles == null)
							iccFiles = new ArrayList<File>(paths.length);
						iccFiles.add(new File(temp[1]));
						iccNames.add(mediaSelectionList.get(mediaSelectionList.size() - 1));
					}
					else
					{
						mediaSelectionList.add(getPShopName(((ModeDataNode) last).getModeData().getMode().getMedia()));
					}
				}
				else
				{
					// Any other node type rejects the whole selection, and the constructor then
					// shows the error message.
					mediaSelectionList = null;
					return false;
				}
			}
		}
		else
		{
			// Store the medias user wants exported
			mediaSelectionList = exporter.getExportMediaList();
			// In this mode a single EXPORT_ERROR entry from the exporter means there is nothing to
			// export.
			if (mediaSelectionList.size() == 1) {
				if (mediaSelectionList.get(0).equals(MediaArchiver.EXPORT_ERROR)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Accept comming from basic dialog
	 */
	public void accept()
	{
		// Clear out the selection list as we will reset it based on the table
		mediaSelectionList.clear();
		// Rebuild the list from the checked rows only, keeping table order.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			if(((Boolean) tableModel.getValueAt(i, 0)) == true) {
				mediaSelectionList.add((String) tableModel.getValueAt(i, 1));
			}
		}
		// With nothing checked, close without asking for a file.
		if (mediaSelectionList.size() == 0) {
			dispose();
			return;
		}
		// Get the File User Wants to Export Into
		String currentPath = OnyxApp.getProperty("import_export_dir");
		// Fall back to the application home directory when no export directory has been
		// remembered.
		if(currentPath == null)
			currentPath = OnyxApp.getProperty("app_home_dir");

		// Get the path where user wants to save this file
		OnyxFileChooser ofc = new OnyxFileChooser(OnyxApp.getOwningFrame(),
			currentPath, JFileChooser.SAVE_DIALOG);

		ofc.setTitle(getString("media_export_file_select"));
		ofc.setMultiSelectionEnabled(false);
		ofc.setMinimumSize(50, 50);

		ofc.addFilter(new FileFilter()
		{
			// This file filter will accept only extension .OML
			public boolean accept(File f)
			{
				if(mediaExport) {
					// Only names ending in upper-case ".OML" match in media mode.
					return (f.isFile() && f.getName().endsWith(".OML")) ||
						f.isDirectory();
				}
				else {
					// Profiles match with either ".icc" or ".Icc"; directories are shown for
					// navigation.
					return
						(f.isFile() && ((f.getName().endsWith(".icc")) ||
						(f.getName().endsWith(".Icc")))) || f.isDirectory();
				}
			}

			public String getDescription()	// FileFilter API.
			{
				if(mediaExport) {
					return "OML Files";
				}
				else {
					return "ICC Files";
				}
			}
		});

		// Get the full path
		String fullPath = "";
		ofc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		boolean exported = false;
		if(mediaExport) {
			// Get the file path in which user wants to save the media.
			fullPath = MediaManagerApp.getActivePrinter().getName().replace(' ', '_') +
							".OML";
			ofc.setSelectedFile(new File(currentPath + File.separator + fullPath));
			File myFile = showFileSelectDialog(ofc);
			// If the file dialog is cancelled, the export dialog stays open with only the checked
			// names in the list.
			if (myFile == null) {
				return;
			}

			// Block the UI while the export runs
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Buttons and window closing stay disabled from here on; the status monitor closes the
			// dialog when the export finishes.
			this.enableAcceptButton(false);
			this.enableCancelButton(false);
			this.setCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

			startExport(myFile.getAbsolutePath(), mediaSelectionList);
			exported = true;
			this.setCursor(Cursor.getDefaultCursor());
		}
		else { //Exporting an IccProfile
			//No single ICC export.
			if(mediaSelectionList.size() < iccFiles.size())
				exported = false;
			else {
				for (int i = 0; i < iccFiles.size(); i++) {
					// Profile file i is paired with its own row name and skipped when that row is
					// unchecked. "Glossy~P1 [Paper [Std]]" splits into three parts, so the file is
					// named "Glossy~P1.Icc".
					if (!mediaSelectionList.contains(iccNames.get(i)))
						continue;
					String [] temp = iccNames.get(i).split(" \\[");
					String s = "";
					if(temp.length != 3)
						s = new String(iccNames.get(i)+".Icc");
					else
						s = new String(temp[0]+".Icc");
					ofc.setSelectedFile(new File(currentPath + File.separator + s));
					File source = iccFiles.get(i);
					// One save dialog is shown per profile; cancelling it skips only that profile.
					File myFile = showFileSelectDialog(ofc);
					if (myFile != null) {
						this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// exported holds the result of the last profile written.
						exported = exportIccProfile(source, myFile);
						this.setCursor(Cursor.getDefaultCursor());
					}
				}
			}
			// The ICC path always closes the dialog, whether or not anything was written.
			dispose();
		}
		// In media mode this is true once the export has started; failures there are logged by the
		// worker.
		if(!exported) {
			// write to the error log
			ErrorLog.getInstance().logWarning(
				"Export Failed for " + mediaSelectionList.toString());
		}
	}

	/**
	 * Cancel comming from basic dialog
	 */
	public void cancel() {
		dispose();
	}

	/**
	 * Help coming from basic dialog
	 */
	public void help() {}

	/**
	 *	Export the Media and show the progress bar
	 */
	private void startExport(String fullPath, ArrayList<String> mediaList)
	{
		// Create monitor
  		exportStatusMonitor = new ExportDialog$ExportStatusMonitor(this, mediaList.size());
  		// The monitor is started before the worker so that progress is polled from the start.
  		exportStatusMonitor.start();

		// Start
		new Worker(new ExportDialog$2(this, fullPath, mediaList), new ExportDialog$3(this));
	}

	/**
	 *	Export the ICC Profile
	 */
	private boolean exportIccProfile(File source, File dest)
	{
		boolean success = false;
		// A missing source file is reported as a failure and nothing is written.
		if(source.exists()) {
			success = FileUtils.write(source, dest);
		}
		return success;
	}

	/**
	 * Show the file select dialog and return the user selection
	 */
	private File showFileSelectDialog(OnyxFileChooser ofc)
	{
		if (ofc.showSaveDialog() == false)
			return null; // no save dialog

		// The chosen directory is remembered before the extension is added and becomes the next
		// default location.
		OnyxApp.setProperty("import_export_dir", ofc.getSelectedFile().getParent());

		File myFile = ofc.getSelectedFile();
		String extToCheck;
		if(mediaExport)
			extToCheck = new String(".OML");
		else
			extToCheck = new String(".Icc");

		// The extension check ignores case, so "a.oml" is kept as it is and "a" becomes "a.OML".
		if (ofc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(extToCheck.toLowerCase()) == false)
			myFile = new File(ofc.getSelectedFile() + extToCheck);

		return myFile;
	}
}
