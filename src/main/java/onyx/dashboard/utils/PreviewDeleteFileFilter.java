/*
 * Picks preview files to delete: a file name is accepted only when it contains none of the current
 * job preview names. One shared instance is reused, and each getInstance call replaces its name
 * list.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.FilenameFilter;

class PreviewDeleteFileFilter implements FilenameFilter
{
	private static PreviewDeleteFileFilter previewDeleteFileFilter = null;

	private String[] jobNames;

	private PreviewDeleteFileFilter(String[] jobs)
	{
		this.jobNames = jobs;
	}

	public static synchronized PreviewDeleteFileFilter getInstance( String[] jobs )
	{
		if ( previewDeleteFileFilter == null )
			previewDeleteFileFilter = new PreviewDeleteFileFilter( jobs );
		else
			previewDeleteFileFilter.jobNames = jobs;
		return previewDeleteFileFilter;
	}

	@Override public boolean accept( File file, String str )
	{
		// A null or empty list accepts no file, so nothing is deleted.
		if ( jobNames == null || jobNames.length == 0 )
			return false;

		for ( int i = 0; i < jobNames.length; i++ )
		{
			// Matching is by substring: with the name P1_a.jpg, the file P1_a.jpg is kept and
			// P1_b.jpg is accepted.
			if ( str.indexOf( jobNames[i] ) != -1 )
				return false;
		}
		return true;
	}
}
