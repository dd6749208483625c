/*
 * Decides which image file extensions the application accepts, in two sets: general images and a
 * smaller set for crop marks. A static initializer builds both description-sorted lists once,
 * calling the security checks to add plt, ps, pdf and eps only when licensed, then indexes every
 * extension in a table. isSupported and FileTypeInfo.isSupported look up the lowercased extension
 * from getExtension and, for plt and the PostScript family, repeat the security check at call
 * time.
 */
package onyx.framework.utils;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.security.OnyxSecurityManager.Application;
import onyx.framework.security.OnyxSecurityManager.MissingSecurityStrategyException;

@LanguageResourceKey("framework/utils")
/**
 * A file type utility class to determine if a file type is supported by Onyx. 
 * For example, some licenses do not have Layout capability so .plt files would 
 * not be supported.
 *
 */
public class FileType
{
	/**
	 * Maps each lowercase extension, such as both "tif" and "tiff", to the FileTypeInfo that lists
	 * it; filled only by the static initializer.
	 */
	private static Hashtable<String, FileTypeInfo> fileTypes = new Hashtable<String, FileTypeInfo>();
	private static Hashtable<String, FileTypeInfo> cropMarkFileTypes = new Hashtable<String, FileTypeInfo>();

	private static ArrayList<FileTypeInfo> imageTypes;
	private static ArrayList<FileTypeInfo> cropMarkImageTypes;

	/**
	 * The lists must be built before the sort and the indexing that follow, since both read them.
	 */
	static
	{
		initializeMarkTypes();
		initializeCropMarkTypes();

		// Sorting here fixes the order seen by getImageTypes and getAllImageType: alphabetical by
		// localized description, via FileTypeInfo.compareTo.
		Collections.sort(imageTypes);
		for (FileTypeInfo info : imageTypes)
		{
			for (String ext : info.extensions)
			{
				fileTypes.put(ext, info);
			}
		}
		Collections.sort(cropMarkImageTypes);
		for (FileTypeInfo info : cropMarkImageTypes)
		{
			for (String ext : info.extensions)
			{
				cropMarkFileTypes.put(ext, info);
			}
		}
	}

	/**
	 * Returns the shared static list itself, so a caller that changes it changes what every later
	 * caller sees.
	 */
	public static ArrayList<FileTypeInfo> getImageTypes()
	{
		return imageTypes;
	}

	public static ArrayList<FileTypeInfo> getCropMarkTypes()
	{
		return cropMarkImageTypes;
	}

	/**
	 * Flattens the extensions of every image type, in description order, into one entry labelled
	 * by the "images" resource, e.g. {"bmp"} and {"tif","tiff"} give {"bmp","tif","tiff"}.
	 */
	public static FileTypeInfo getAllImageType()
	{
		LinkedList<String> types = new LinkedList<String>();
		for (FileTypeInfo info : imageTypes)
		{
			String[] extensions = info.getExtensions();
			for (String extension : extensions)
			{
				types.add(extension);
			}
		}
		return new FileTypeInfo(types.toArray(new String[types.size()]), getString("images"));
	}

	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(FileType.class, key);
	}

	/**
	 * Determines if a full path to a file is a supported file type.
	 * @param path Full path to the file.
	 * @return true if supported.
	 */
	public static boolean isSupported(String path)
	{
		// Null for a name with no usable extension, which is reported as unsupported.
		String ext = getExtension(path);
		if (ext == null)
			return false;
		ext = ext.toLowerCase();

		// A plt entry exists only if the license allowed it at class load; the license is asked
		// again here, and a missing security strategy counts as unsupported.
		if (ext.compareTo("plt") == 0)
		{
			try
			{
				return (fileTypes.containsKey(ext) && (hasPLTSupport()));
			}
			catch (MissingSecurityStrategyException e)
			{
				return false;
			}
		}
		else if (ext.compareTo("ps") == 0 || ext.compareTo("eps") == 0 || ext.compareTo("pdf") == 0)
		{
			try
			{
				return (fileTypes.containsKey(ext) && (hasPSSupport()));
			}
			catch (MissingSecurityStrategyException e)
			{
				return false;
			}
		}
		else
			return fileTypes.containsKey(ext);
	}

	/**
	 * Unlike isSupported, makes no security check, since the crop-mark set holds no licensed
	 * types.
	 */
	public static boolean isCropMarkSupported(String path)
	{
		String ext = getExtension(path);
		if (ext == null)
			return false;
		ext = ext.toLowerCase();

		return cropMarkFileTypes.containsKey(ext);
	}

	/**
	 * Get the extension of a file name.
	 * @param name The file name.
	 * @return The extension without the ".", or null if none exists.
	 */
	static String getExtension(String name)
	{
		String ext = null;
		int i = name.lastIndexOf('.');
		// i > 0 rejects names starting with the only dot, e.g. ".tif" gives null; the upper bound
		// rejects a trailing dot, so "scan." gives null, while "scan.TIF" gives "tif".
		if (i > 0 && i < name.length() - 1)
			ext = name.substring(i + 1).toLowerCase();
		return ext;
	}

	private static void initializeMarkTypes()
	{
		imageTypes = new ArrayList<FileTypeInfo>();

		imageTypes.add(new FileTypeInfo(new String[] { "bmp" }, getString("bmp_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "tga" }, getString("tga_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "tif", "tiff" }, getString("tiff_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "dib" }, getString("dib_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "ct", "sct" }, getString("sct_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "jpg", "jpeg", "jpe", "jfif" }, getString("jpg_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "jp2" }, getString("jp2_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "psd" }, getString("psd_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "gif" }, getString("gif_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "pcx" }, getString("pcx_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "pcd" }, getString("pcd_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "sid" }, getString("sid_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "rpf" }, getString("rpf_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "png" }, getString("png_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "ils" }, getString("ils_description")));
		imageTypes.add(new FileTypeInfo(new String[] { "xrip" }, getString("xrip_description")));
		// Decided once when the class loads; a later license change does not add or remove these
		// list entries.
		if (hasPLTSupport())
			imageTypes.add(new FileTypeInfo(new String[] { "plt" }, getString("plt_description")));
		if (hasPSSupport())
		{
			imageTypes.add(new FileTypeInfo(new String[] { "ps" }, getString("ps_description")));
			imageTypes.add(new FileTypeInfo(new String[] { "pdf" }, getString("pdf_description")));
			imageTypes.add(new FileTypeInfo(new String[] { "eps" }, getString("eps_description")));
		}
	}

	private static void initializeCropMarkTypes()
	{
		cropMarkImageTypes = new ArrayList<FileTypeInfo>();

		cropMarkImageTypes.add(new FileTypeInfo(new String[] { "bmp" }, getString("bmp_description")));
		cropMarkImageTypes.add(new FileTypeInfo(new String[] { "tif", "tiff" }, getString("tiff_description")));
		cropMarkImageTypes.add(new FileTypeInfo(new String[] { "jpg", "jpeg", "jpe", "jfif" },
				getString("jpg_description")));
		cropMarkImageTypes.add(new FileTypeInfo(new String[] { "jp2" }, getString("jp2_description")));
		cropMarkImageTypes.add(new FileTypeInfo(new String[] { "png" }, getString("png_description")));
		cropMarkImageTypes.add(new FileTypeInfo(new String[] { "gif" }, getString("gif_description")));
	}

	/**
	 * True only for the Layout application with the plt-image layout feature.
	 */
	static boolean hasPLTSupport()
	{
		return ((OnyxSecurityManager.getApplication().equals(Application.LAYOUT)) && (OnyxSecurityManager
				.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PLT_IMAGES)));
	}

	/**
	 * True in three cases: Layout with the PostScript-image feature, any application other than
	 * Layout, or a provider without PostScript job support. E.g. Layout lacking the feature but
	 * supporting PostScript jobs gives false.
	 */
	static boolean hasPSSupport()
	{
		return (((OnyxSecurityManager.getApplication().equals(Application.LAYOUT)) && OnyxSecurityManager.getProvider()
				.isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_POSTSCRIPT_IMAGES))
				|| (!OnyxSecurityManager.getApplication().equals(Application.LAYOUT)) || !OnyxSecurityManager
				.getProvider().isJobTypeSupported(Definitions.JobType.JOBTYPE_POSTSCRIPT));
	}

	/**
	 * A FileFilter implementation based on file type.
	 * @see FileType
	 *
	 */
	public static class FileTypeFilter implements FileFilter
	{
		/**
		 * Accepts only regular files, so folders are rejected even when their names end in a
		 * supported extension.
		 */
		@Override
		public boolean accept(File pathname)
		{
			return pathname.isFile() && FileType.isSupported(pathname.getAbsolutePath());
		}

	}

	/**
	 * One file type: its extensions plus a localized description, ordered by that description.
	 */
	public static class FileTypeInfo implements Comparable<FileTypeInfo>
	{
		protected String[] extensions;
		protected String description;

		/**
		 * Used to compare the descriptions of the file types
		 */
		protected static final Collator collator = Collator.getInstance();

		/**
		 * Copies the given array, so later edits to the caller's array do not change this type.
		 */
		public FileTypeInfo(String[] ext, String desc)
		{
			extensions = new String[ext.length];
			System.arraycopy(ext, 0, extensions, 0, ext.length);
			description = desc;
		}

		/**
		 * Returns the internal array, not a copy.
		 */
		public String[] getExtensions()
		{
			return extensions;
		}

		public String getDescription()
		{
			return description;
		}

		@Override
		public String toString()
		{
			return description;
		}

		@Override
		public int compareTo(FileTypeInfo f)
		{
			// toString returns the description, so this compares description against description
			// using the default-locale collator.
			return collator.compare(description, f.toString());
		}

		/**
		 * Checks the given filename to see if this file type applies.
		 * @param filename The file name to check.
		 * @return true if the extension belongs to this file type and is supported.
		 */
		public boolean isSupported(String filename)
		{
			// Checks the name against this type's extensions only, ignoring case, not against the
			// whole table.
			String ext = FileType.getExtension(filename);

			if (ext == null) return false;
			ext = ext.toLowerCase();
			boolean checkExt = false;
			for (String element : extensions)
			{
				if (element.equalsIgnoreCase(ext))
				{
					checkExt = true;
					break;
				}
			}

			// On a missing security strategy plt falls back to the extension match alone, whereas
			// the PostScript branch below and the static isSupported treat that case as
			// unsupported.
			if (ext.compareTo("plt") == 0)
			{
				try
				{
					return checkExt && (FileType.hasPLTSupport());
				}
				catch (MissingSecurityStrategyException e)
				{
					return checkExt;
				}
			}
			else if (ext.compareTo("ps") == 0 || ext.compareTo("eps") == 0 || ext.compareTo("pdf") == 0)
			{
				// Starts false so that a failed security check leaves PostScript types
				// unsupported.
				boolean hasPS = false;
				try
				{
					hasPS = FileType.hasPSSupport();
				}
				catch (MissingSecurityStrategyException e)
				{
					// Ignore
				}
				return checkExt && hasPS;
			}
			else
				return checkExt;
		}
	}

}
