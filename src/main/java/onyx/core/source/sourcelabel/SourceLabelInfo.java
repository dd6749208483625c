/*
 * Holds the label settings for a source: an on/off switch, text properties, a location and
 * distance, a free comment, and seven flags choosing which details the label shows. The
 * no-argument constructor starts with labels off, location BOTTOM, distance 0, an empty comment
 * and every display flag false. The copy constructor takes each field from another instance.
 * Properties are wrapped in a new TextAnnotationProperties on copy and on set, but getProperties
 * hands back the held instance, so edits made through it change this object.
 */
package onyx.core.source.sourcelabel;

import onyx.core.labels.ISourceLabel;
import onyx.core.source.variabledata.TextAnnotationProperties;

public class SourceLabelInfo
{
	/*
	 * member variables
	 */
	private boolean					enableLabels;

	//label properties
	private TextAnnotationProperties	properties;
	/**
	 * Defaults to BOTTOM; the setter accepts any value, null included.
	 */
	private ISourceLabel.Location			labelLocation;
	private int						labelDistance;
	private String					comment;

	//display settings
	private boolean					imageName;
	private boolean					dateTime;
	private boolean					widthHeight;
	private boolean					rowCol;
	private boolean					copyCount;
	private boolean					profiles;
	private boolean					printMode;

	/*
	 * constructors
	 */
	public SourceLabelInfo()
	{
		enableLabels = false;
		properties = new TextAnnotationProperties();
		labelLocation = ISourceLabel.Location.BOTTOM;
		labelDistance = 0;
		comment = "";
		imageName = false;
		dateTime = false;
		widthHeight = false;
		rowCol = false;
		copyCount = false;
		profiles = false;
		printMode = false;
	}

	public SourceLabelInfo(SourceLabelInfo historyInfo)
	{
		enableLabels = historyInfo.isEnableLabels();
		// A new TextAnnotationProperties is built from the other instance, so the two infos never
		// hold the same properties object.
		properties = new TextAnnotationProperties(historyInfo.properties);
		labelLocation = historyInfo.labelLocation;
		labelDistance = historyInfo.labelDistance;
		comment = historyInfo.comment;
		imageName = historyInfo.imageName;
		dateTime = historyInfo.dateTime;
		widthHeight = historyInfo.widthHeight;
		rowCol = historyInfo.rowCol;
		copyCount = historyInfo.copyCount;
		profiles = historyInfo.profiles;
		printMode = historyInfo.printMode;
	}

	/*
	 * public methods
	 */
	public void setEnableLabels(boolean enable)
	{
		enableLabels = enable;
	}

	public boolean isEnableLabels()
	{
		return enableLabels;
	}

	public void setLabelLocation(ISourceLabel.Location location)
	{
		labelLocation = location;
	}

	public ISourceLabel.Location getLabelLocation()
	{
		return labelLocation;
	}

	public void setLabelDistance(int distance)
	{
		labelDistance = distance;
	}

	public int getLabelDistance()
	{
		return labelDistance;
	}

	public void setComment(String text)
	{
		comment = text;
	}

	public String getComment()
	{
		return comment;
	}

	public void setDisplayImageName(boolean display)
	{
		imageName = display;
	}

	public boolean displayImageName()
	{
		return imageName;
	}

	public void setDisplayDateTime(boolean display)
	{
		dateTime = display;
	}

	public boolean displayDateTime()
	{
		return dateTime;
	}

	public void setDisplayWidthHeight(boolean display)
	{
		widthHeight = display;
	}

	public boolean displayWidthHeight()
	{
		return widthHeight;
	}

	public void setDisplayRowCol(boolean display)
	{
		rowCol = display;
	}

	public boolean displayRowCol()
	{
		return rowCol;
	}

	public void setDisplayCopyCount(boolean display)
	{
		copyCount = display;
	}

	public boolean displayCopyCount()
	{
		return copyCount;
	}

	public void setDisplayProfiles(boolean display)
	{
		profiles = display;
	}

	public boolean displayProfiles()
	{
		return profiles;
	}

	public void setDisplayPrintMode(boolean display)
	{
		printMode = display;
	}

	public boolean displayPrintMode()
	{
		return printMode;
	}

	/**
	 * Returns the held instance, not a copy, so changes to it act on this info directly.
	 */
	public TextAnnotationProperties getProperties()
	{
		return properties;
	}

	public void setProperties(TextAnnotationProperties properties)
	{
		// Wraps the argument in a new object, so later edits to the caller's instance do not reach
		// this info.
		this.properties = new TextAnnotationProperties(properties);
	}
}
