/*
 * The constructor does the whole job in order: it picks the archive, reads its media names through
 * a MediaArchiver for the active printer, builds the list and shows the dialog, and accept or
 * cancel then disposes it. If no archive is picked or the archive lists no media, the constructor
 * returns before anything is shown, leaving importer and mediaList null and okPressed false.
 */
package onyx.mediamanager.import_export;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import onyx.core.printer.MediaArchiver;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;

/**
 * Imports media of the active printer from a media archive (.OML): asks for the archive, lists its
 * media (all chosen at first) and imports the chosen ones when accepted. The dialog is modal;
 * okPressed tells whether media were imported.
 */
@LanguageResourceKey("mediamanager/import_export")
public class ImportDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private MediaArchiver importer;

	private JList mediaList;

	/**
	 * Stays false on cancel, on an empty selection, on a failed import and when the constructor
	 * returned early.
	 */
	private boolean okPressed = false;

	public ImportDialog(JComponent ownerComp)
	{
		super(ownerComp, true);

		File archive = chooseArchive();
		if (archive == null)
			return;

		importer = new MediaArchiver(MediaManagerApp.getActivePrinter());
		ArrayList<String> medias = importer.getImportMediaList(archive.getAbsolutePath());
		// A null list and an empty list are both reported with the archiver's import error text,
		// and the import dialog is never shown.
		if (medias == null || medias.isEmpty())
		{
			new MessageDialog(MediaArchiver.IMPORT_ERROR, null, 0, true).setVisible(true);
			return;
		}

		setAcceptVisible(true);
		setCancelVisible(true);
		setHelpVisible(false);
		setDefaultButton(0);
		setIconsOnButtons(false);
		setResizable(true);
		setListener(this);
		setTitle(getString("media_import"));

		mediaList = new JList(medias.toArray());
		// Selects every row from index 0 to size - 1, so accepting straight away imports the whole
		// archive.
		mediaList.setSelectionInterval(0, medias.size() - 1);

		JPanel mainPanel = new JPanel(new StackedBorderLayout(15, 15));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		mainPanel.add(new JScrollPane(mediaList), "Center");

		setSize(350, 350);
		setView(mainPanel);
		// Comes last so the list and layout exist before the modal dialog is shown.
		setVisible(true);
	}

	/**
	 * @return true if the chosen media were imported
	 */
	public boolean okPressed()
	{
		return okPressed;
	}

	public void accept()
	{
		// Each selected row is cast to String because the list was built from the archive's name
		// strings.
		List<?> selected = mediaList.getSelectedValuesList();
		ArrayList<String> medias = new ArrayList<String>();
		for (Object media : selected)
			medias.add((String) media);
		// With nothing selected no import is tried, and the dialog still closes.
		if (!medias.isEmpty())
		{
			okPressed = importer.importMedia(medias);
			if (!okPressed)
				ErrorLog.getInstance().logWarning("Import Failed for " + medias);
		}
		// Disposes after a success and after a failure alike; a failure is only logged.
		dispose();
	}

	public void cancel()
	{
		dispose();
	}

	public void help()
	{
	}

	/**
	 * Asks for the archive to import, starting in the last import/export folder.
	 */
	private File chooseArchive()
	{
		// Until an import or export has stored a folder, the chooser starts in the app home
		// folder.
		String currentPath = OnyxApp.getProperty("import_export_dir");
		if (currentPath == null)
			currentPath = OnyxApp.getProperty("app_home_dir");

		OnyxFileChooser ofc = new OnyxFileChooser(OnyxApp.getOwningFrame(), currentPath, JFileChooser.OPEN_DIALOG);
		ofc.setTitle(getString("media_import_file_select"));
		ofc.setMultiSelectionEnabled(false);
		ofc.addFilter(new FileFilter()
		{
			public boolean accept(File f)
			{
				// The name is upper-cased first, so .oml and .Oml files pass as well; folders pass
				// so the user can browse into them.
				return f.isDirectory() || f.getName().toUpperCase().endsWith(".OML");
			}

			public String getDescription()
			{
				return getString("media_archive");
			}
		});
		if (!ofc.showOpenDialog())
			return null;

		// Stores the archive's folder, so the next import or export starts there.
		OnyxApp.setProperty("import_export_dir", ofc.getSelectedFile().getParent());
		return ofc.getSelectedFile();
	}

	final String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ImportDialog.class, key);
	}
}
