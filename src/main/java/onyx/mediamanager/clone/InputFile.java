package onyx.mediamanager.clone;

import java.io.File;

import onyx.core.source.colormanagement.CCXData;

/**
 * The image chosen for the clone test print and how it is printed: size factor, rotation and
 * colour handling.
 */
public class InputFile
{
	private File file;
	/**
	 * Only setAllSettings sets this and useColorTable, so until it is called they stay null and
	 * false.
	 */
	private CCXData profileData;
	private boolean useColorTable;
	/**
	 * A factor, not a percentage: 1.0 is the image's own size and the default until a setter
	 * changes it.
	 */
	private double sizePercentage = 1.0;
	private boolean rotate90;

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public CCXData getProfileData()
	{
		return profileData;
	}

	public boolean getUseColorTable()
	{
		return useColorTable;
	}

	/**
	 * @return the size as a factor of the image's own size (1.0 for 100%)
	 */
	public double getSizePercentage()
	{
		return sizePercentage;
	}

	public void setSizePercentage(double sizePercentage)
	{
		this.sizePercentage = sizePercentage;
	}

	public boolean getRotate90()
	{
		return rotate90;
	}

	public void setRotate90(boolean rotate90)
	{
		this.rotate90 = rotate90;
	}

	/**
	 * Sets the file and all its print settings at once.
	 */
	public void setAllSettings(File file, CCXData profileData, boolean useColorTable, double sizePercentage, boolean rotate90)
	{
		this.file = file;
		this.profileData = profileData;
		this.useColorTable = useColorTable;
		this.sizePercentage = sizePercentage;
		this.rotate90 = rotate90;
	}
}
