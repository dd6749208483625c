package onyx.web.media.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paths below a directory.
 */
public final class PathList
{
	private PathList()
	{
	}

	/**
	 * The paths of all files below dir (at any depth), and of the folders too when includeFolders
	 * is set: dir as given, followed by the names below it. A missing or unreadable directory
	 * gives an empty list.
	 */
	public static List<String> getPathListings(String dir, boolean includeFolders)
	{
		List<String> paths = new ArrayList<String>();
		collect(new File(dir), includeFolders, paths);
		return paths;
	}

	private static void collect(File dir, boolean includeFolders, List<String> paths)
	{
		// listFiles gives null for a missing or unreadable folder or a plain file, which ends that
		// branch without an error.
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children)
		{
			if (child.isDirectory())
			{
				if (includeFolders)
					paths.add(child.getPath());
				// A folder's own path comes before its contents. The order among siblings is
				// whatever listFiles returns.
				collect(child, includeFolders, paths);
			}
			else
			{
				paths.add(child.getPath());
			}
		}
	}
}
