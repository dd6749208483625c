/*
 * Limits a file chooser's listing to directories, so the user can still navigate, and to files
 * whose names end in .icc or .icm in any letter case; the filter's description comes from the
 * dialog's localized resources.
 */
package onyx.core.source.colormanagement;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * FileFilter for accessing ICC profiles.
 */

class ICCFileFilter extends FileFilter
{
	final EditProfileDialog dialog;
	
	ICCFileFilter(EditProfileDialog dialog)
	{
		this.dialog = dialog;
	}

	public boolean accept(File f)
	{
        String extension;
        
		if (f.isDirectory()) return true;

        String s = f.getName();
        extension = s.toLowerCase();
		if ( !extension.endsWith(".icm") && !extension.endsWith(".icc") )
			return false;
        return true;
	}
	public String getDescription()
	{
		return EditProfileDialog.getString("icc_files");
	}
}
