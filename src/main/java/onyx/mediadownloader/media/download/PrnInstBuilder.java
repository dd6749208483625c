package onyx.mediadownloader.media.download;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ZipUtils;

/**
 * Responsible for creating a PrnInst file and adding media to it.
 */
class PrnInstBuilder
{
	private File										prnInstFile;
	private static final String					MEDIAS_DIR_FMT			= "db/Medias/%s/%s";

	/**
	 * Matches a backslash- or slash-separated path ending in ".zip"; group 1 is the parent
	 * directory name and group 2 the file name without ".zip".
	 */
	private static final Pattern					MEDIAFILE_PATTERN		= Pattern.compile("(?:.+)[\\\\/](.+)[\\\\/](.+)\\.zip");

	/**
	 * Construct a new <code>PrnInstBuilder</code> for the given PrnInst file.
	 * 
	 * @param prnInstPath The pathname of the desired PrnInst file to build.
	 */
	public PrnInstBuilder(String prnInstPath)
	{
		this(prnInstPath, null);
	}

	/**
	 * Construct a new <code>PrnInstBuilder</code> with the specified base set
	 * of files.
	 * 
	 * @param prnInstPath The pathname of the desired PrnInst file to build.
	 * @param sourcePath The pathname of the source PrnInst file from which you
	 *           want to generate a new PrnInst file.
	 */
	public PrnInstBuilder(String prnInstPath, String sourcePath)
	{
		// With a null path the builder keeps no file, so every add method then returns false.
		if (prnInstPath == null)
		{
			return;
		}
		prnInstFile = new File(prnInstPath);
		if (sourcePath != null)
		{
			File sourcePrnInstFile = new File(sourcePath);
			if (!sourcePrnInstFile.exists())
			{
				ErrorLog.getInstance().logError(sourcePath + " does not exist");
				return;
			}
			// Copies the source into the target so that media are added on top of the source's
			// contents. When the source is missing, nothing is copied and the target is used as it
			// stands.
			FileUtils.write(sourcePrnInstFile, prnInstFile);
		}

	}

	/**
	 * Adds one zipped media under db/Medias/<dir>/<name>. Returns false for a null or missing file
	 * or a path the pattern rejects.
	 */
	public boolean addMedia(String mediaPath)
	{
		if (prnInstFile == null || mediaPath == null)
		{
			return false;
		}
		File mediaFile = new File(mediaPath);
		if (!mediaFile.exists())
		{
			return false;
		}
		Matcher matcher = MEDIAFILE_PATTERN.matcher(mediaPath);
		if (matcher.matches() && matcher.groupCount() == 2)
		{
			String prnDir = matcher.group(1);
			String mediaName = matcher.group(2);
			// Example: "C:\x\Epson\Glossy.zip" gives "db/Medias/Epson/Glossy".
			String internalPath = String.format(MEDIAS_DIR_FMT, prnDir, mediaName);
			return ZipUtils.addZipToZip(prnInstFile, mediaFile, internalPath);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Extracts every media into one temporary tree and adds that tree to the file in a single
	 * step. An empty or null collection returns true without touching the file.
	 */
	public boolean addMedias(Collection<String> mediaPathCollection)
	{
		if (prnInstFile == null)
		{
			// Can't add anything, since there isn't a file to add it to.
			return false;
		}
		boolean passFail = true;
		if (mediaPathCollection != null && mediaPathCollection.size() != 0)
		{
			String tmpDirPath = System.getProperty("java.io.tmpdir");
			File tmpDir = null;
			// Retries until the random directory name is not already taken, so no existing
			// directory is reused.
			while (tmpDir == null || tmpDir.exists())
			{
				tmpDir = new File(tmpDirPath, UUID.randomUUID().toString().replaceAll("\\-", ""));
			}
			tmpDir.mkdirs();

			for (String mediaPath : mediaPathCollection)
			{
				File mediaFile = new File(mediaPath);
				if (!mediaFile.exists())
				{
					ErrorLog.getInstance().logWarning(mediaFile.getAbsolutePath() + " does not exist");
					passFail = false;
					continue;
				}
				Matcher matcher = MEDIAFILE_PATTERN.matcher(mediaPath);
				// Paths the pattern rejects are skipped without clearing passFail.
				if (matcher.matches() && matcher.groupCount() == 2)
				{
					String prnDir = matcher.group(1);
					String mediaName = matcher.group(2);
					String internalPath = String.format(MEDIAS_DIR_FMT, prnDir, mediaName);
					File mediaTmpDir = new File(tmpDir, internalPath);
					mediaTmpDir.mkdirs();
					passFail &= ZipUtils.extractZipContents(mediaFile, mediaTmpDir);
				}
			}
			// Deleting must come after adding, because the zip step reads from tmpDir.
			ZipUtils.addFileToZip(prnInstFile, tmpDir, "/");
			FileUtils.deleteDir(tmpDir);
			return passFail;
		}
		return true;
	}
}
