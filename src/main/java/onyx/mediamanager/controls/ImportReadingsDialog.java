/*
 * Opens a file chooser for one readings file, with a file filter picked from an integer data type.
 * The constructor compares that integer to the ordinals of DATA_TYPE: 0 adds the density filter, 1
 * the Lab filter, 2 the spectral filter, and any other value adds none. The static lastPath,
 * seeded from the "readings_browse_dir" application property, is shared by every instance. When
 * the user approves a file, showOpenDialog stores the file's folder in lastPath and writes it back
 * to that property.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

@LanguageResourceKey("mediamanager/controls")
public class ImportReadingsDialog extends JFileChooser {

	/**
	 * Only the ordinals are used, so reordering these constants changes which integer selects
	 * which filter.
	 */
	private enum DATA_TYPE {
		DATA_DENSITY,
		DATA_LAB,
		DATA_SPECTRAL
	};
	
	// simple onyx data file filter class
	class DataDensityFilter extends FileFilter
    {
		public boolean accept (File f)
		{
			// Directories are accepted so the user can browse into folders; suffixes are compared
			// in lower case, so "READ.TXT" also matches.
			return (f.isDirectory () ||
					f.getName ().toLowerCase ().endsWith (".txt") ||
					f.getName ().toLowerCase ().endsWith (".mtd") ||
					f.getName ().toLowerCase ().endsWith (".ril"));
		}
		
		public String getDescription()
		{   
			return "Data Readings Files (*.txt, *.mtd, *.ril)";
		}
    }
	
	// simple onyx data file filter class
	class DataLabFilter extends FileFilter
    {
		public boolean accept (File f)
		{
			return (f.isDirectory () ||
					f.getName ().toLowerCase ().endsWith (".ogd") ||
					f.getName ().toLowerCase ().endsWith (".txt"));
		}
		
		public String getDescription()
		{   
			return "Data Readings Files (*.ogd, *.txt)";
		}
    }
	
	// simple onyx data file filter class
	class DataSpectralFilter extends FileFilter
    {
		public boolean accept (File f)
		{
			return (f.isDirectory () ||
					f.getName ().toLowerCase ().endsWith (".dat") ||
					f.getName ().toLowerCase ().endsWith (".txt"));
		}
		
		public String getDescription()
		{   
			return "Data Readings Files (*.dat, *.txt)";
		}
    }
			
	// static storage for last path 
	protected static String lastPath = OnyxApp.getProperty ("readings_browse_dir");
	

	
	public ImportReadingsDialog(int dataType) {
		super();
		
		setDialogTitle(getString("open"));
		
		if (dataType == DATA_TYPE.DATA_DENSITY.ordinal()) {
			DataDensityFilter filter = new DataDensityFilter();
			addChoosableFileFilter(filter);			
			setFileFilter(filter);
		} else if (dataType == DATA_TYPE.DATA_LAB.ordinal()) {
			DataLabFilter filter = new DataLabFilter();
			addChoosableFileFilter(filter);
			setFileFilter(filter);
		} else if (dataType == DATA_TYPE.DATA_SPECTRAL.ordinal()) {
			DataSpectralFilter filter = new DataSpectralFilter();
			addChoosableFileFilter(filter);
			setFileFilter(filter);
		}
		
		// lastPath is null when the property was never set; the chooser then keeps its default
		// starting folder.
		if (lastPath != null)
			setCurrentDirectory (new File (lastPath));
		
		setMultiSelectionEnabled(false);
	}
	
	@Override
	public int showOpenDialog(Component parent) {
		int res = super.showOpenDialog (parent);
				
		if (res  == JFileChooser.APPROVE_OPTION) {			
			// For a selected file inside folder run1, lastPath becomes the path of run1, so the
			// next dialog opens there.
			lastPath = getSelectedFile().getParent();			
			OnyxApp.setProperty ("readings_browse_dir", lastPath);
		}
		
		return res;
	}
	
	public static String getString(String ID) {
		return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, ID);
	}
	
	public static void main (String args[])
	{
		// The value 3 matches no DATA_TYPE ordinal, so this dialog opens without any added filter.
		ImportReadingsDialog od = new ImportReadingsDialog(3);
		od.showOpenDialog (null);		
	}
}
