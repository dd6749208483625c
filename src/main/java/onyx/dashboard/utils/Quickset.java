/*
 * Holds one print quickset's settings, loads them from a brace-delimited settings file and renders
 * them as an XML fragment. fromSetFile scans the file with a regular expression into a key/value
 * map, strips quotes from each key and value with trimQuotationMarks, and copies recognised keys
 * into a new instance. Keys that are absent or empty leave the field at its default.
 * writeQuicksetXML turns the integer flags into "true"/"false" text, expands the hex-encoded date
 * and time metadata, escapes the free-text fields and builds a <quickset> element. The private
 * metadata and rotation fields can only be filled through fromSetFile.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class Quickset
{
	//Public data members
	public String name;
	/**
	 * Copied from the PrintMedia key; stays null when that key is missing.
	 */
	public String media;
	/**
	 * Copied from the PrintMode key; stays null when that key is missing.
	 */
	public String mode;
	/**
	 * Any non-zero value makes the overlap_marks element text "true".
	 */
	public int OverlapDrawThrough;
	/**
	 * Bit mask read as 0x01 top, 0x02 bottom, 0x04 left and 0x08 right; a set bit writes that
	 * side's overlap_marks attribute as "false".
	 */
	public int OverlapMask;
	public int Reflect;
	public int CropOutline;
	public int PrintLabelFlag;
	public int PrintLabelSize;
	public int NumCopies;
	public int UseCutPaths;
	/**
	 * Escaped and written as cut_prefix; fromSetFile does not assign it.
	 */
	public String CutPathPrefix = "";
	/**
	 * Only 1, 2 and 3 have an effect: 1 turns on both registration and crop marks, 2 crop marks
	 * only, 3 registration marks only, and any other value turns on neither.
	 */
	public int RegLines;
	/**
	 * Filled from the HoldFlags key; any non-zero value renders hold_for_operator as true.
	 */
	public int holdForOperator;
	/**
	 * Filled from the ImageCleanup key; any non-zero value renders delete_after_processing as
	 * true.
	 */
	public int deleteAfterProcessing;
	public int ArchiveFlag;
	/**
	 * Filled from the PrintMediaFlag key and written as printer_media.
	 */
	public int MediaFlag;
	
	
	//Private metadata data members
	private String MetadataCustomerName = "";
	private String MetadataJobNum = "";
	private String MetadataCompanyName = "";
	private String MetadataCustom01 = "";
	private String MetadataCustom02 = "";
	/**
	 * Kept as text and written to meta_prints_due; stays "0" when the file gives no value.
	 */
	private String MetadataPrintsDue = "0";
	private String MetadataNotes = "";
	/**
	 * Hex text of a packed date value, decoded only inside writeQuicksetXML; MetadataTime is
	 * handled the same way.
	 */
	private String MetadataDate = "";
	private String MetadataTime = "";
	
	/**
	 * Set only from the Rotation key and written as the last child element.
	 */
	private int Rotation = 0;
	
	/**
	 * Returns the quickset as an XML string; a null QuickSetURI leaves out both the name and uri
	 * attributes of the opening tag, while the name child element is always written.
	 */
	public String writeQuicksetXML(String QuickSetURI)
	{
		String name_esc = StringEscapeUtils.escapeXml11(name);
		// For example, RegLines 3 gives registration marks "true" and crop marks "false", and
		// RegLines 0 gives "false" for both.
		boolean printRegLines = (RegLines == 1 || RegLines == 3);
		boolean printCropLines = (RegLines == 1 || RegLines == 2);
		boolean drawOverlap = (OverlapDrawThrough != 0);
		// Example: OverlapMask 5 (binary 0101) sets the top and left bits, so those attributes
		// become "false" while bottom and right stay "true".
		boolean skipOverlapTop = ((OverlapMask & 0x01) != 0);
		boolean skipOverlapBottom = ((OverlapMask & 0x02) != 0);
		boolean skipOverlapLeft = ((OverlapMask & 0x04) != 0);
		boolean skipOverlapRight = ((OverlapMask & 0x08) != 0);
		boolean useCropOutline = (CropOutline != 0);
		boolean printLabel = (PrintLabelFlag != 0);
		boolean useMediaSource = (MediaFlag != 0);
		boolean labelLargeText = (PrintLabelSize != 0);
		boolean printReflection = (Reflect != 0);
		boolean holdForOp = (holdForOperator != 0);
		boolean deleteAfterProc = (deleteAfterProcessing != 0);
		
		String printRegLinesText = "false", printCropLinesText = "false";
		String drawOverlapText = "false";
		String overlapSkipTopText = "false";
		String overlapSkipBottomText = "false";
		String overlapSkipLeftText = "false";
		String overlapSkipRightText = "false";
		String useCropOutlineText = "false";
		String printLabelText = "false";
		String useMediaSourceText = "false";
		String labelLargeTextStr = "false";
		String printReflectionText = "false";
		String holdForOperatorText = "false";
		String deleteAfterProcessingText = "false";
		
		String MetaPrintsDueText = MetadataPrintsDue;
		String MetaCustomerText = MetadataCustomerName;
		String MetaJobNumText = MetadataJobNum;
		String MetaCompanyText = MetadataCompanyName;
		String MetaCustom01Text = MetadataCustom01;
		String MetaCustom02Text = MetadataCustom02;
		String MetaNotesText = MetadataNotes;
		
		String MetaJobDateStr = "";
		if(MetadataDate != null && MetadataDate.length() > 0)
		{
			// Integer.parseInt with radix 16 throws NumberFormatException on non-hex text, and
			// that exception leaves this method; the parsed value goes to DateUtils, and its year,
			// month and day are formatted with two-digit month and day.
			int JobDate = Integer.parseInt(MetadataDate, 16);
			int JobYear = DateUtils.GetIntDateYear(JobDate);
			int JobMonth = DateUtils.GetIntDateMonth(JobDate);
			int JobDay = DateUtils.GetIntDateDay(JobDate);
			MetaJobDateStr = String.format("%d-%02d-%02d", JobYear, JobMonth, JobDay);
		}
		
		String MetaJobTimeStr = "";
		if(MetadataTime != null && MetadataTime.length() > 0)
		{
			// Parsed the same way as the date; the hour, minute and second are each zero-padded to
			// two digits.
			int JobTime = Integer.parseInt(MetadataTime, 16);
			int JobHour = DateUtils.GetIntTimeHour(JobTime);
			int JobMinute = DateUtils.GetIntTimeMinute(JobTime);
			int JobSecond = DateUtils.GetIntTimeSecond(JobTime);
			MetaJobTimeStr = String.format("%02d:%02d:%02d", JobHour, JobMinute, JobSecond);
		}
		
		if(printRegLines)
		{
			printRegLinesText = "true";
		}
		
		if(printCropLines)
		{
			printCropLinesText = "true";
		}
		
		if(drawOverlap)
		{
			drawOverlapText = "true";
		}
		
		// These four outputs are inverted: a set skip bit writes "false" and a clear bit writes
		// "true", so an attribute is "true" for every side whose bit is clear.
		if(skipOverlapTop)
		{
			overlapSkipTopText = "false";
		}
		else
		{
			overlapSkipTopText = "true";
		}
		
		if(skipOverlapBottom)
		{
			overlapSkipBottomText = "false";
		}
		else
		{
			overlapSkipBottomText = "true";
		}
		
		if(skipOverlapLeft)
		{
			overlapSkipLeftText = "false";
		}
		else
		{
			overlapSkipLeftText = "true";
		}
		
		if(skipOverlapRight)
		{
			overlapSkipRightText = "false";
		}
		else
		{
			overlapSkipRightText = "true";
		}
		
		if(useCropOutline)
		{
			useCropOutlineText = "true";
		}
		
		if(printLabel)
		{
			printLabelText = "true";
		}
		
		if(useMediaSource)
		{
			useMediaSourceText = "true";
		}
		
		if(labelLargeText)
		{
			labelLargeTextStr = "true";
		}
		
		if(printReflection)
		{
			printReflectionText = "true";
		}
		
		if(holdForOp)
		{
			holdForOperatorText = "true";
		}
		
		if(deleteAfterProc)
		{
			deleteAfterProcessingText = "true";
		}
		
		StringBuilder quicksetBuilder = new StringBuilder();
		quicksetBuilder.append("<quickset");
		
		// The uri joins QuickSetURI, a slash and the name passed through EncodingUtils.encode, and
		// only then XML-escapes the whole string.
		if(QuickSetURI != null)
		{
			quicksetBuilder.append(" name=\"" + name_esc + "\"");
			quicksetBuilder.append(" uri=\"" + StringEscapeUtils.escapeXml11(QuickSetURI + "/" + EncodingUtils.encode(name))+ "\"");
		}
		
		quicksetBuilder.append(">\n");
		quicksetBuilder.append("\t<name>" + name_esc + "</name>\n");
		quicksetBuilder.append("\t<media>" + StringEscapeUtils.escapeXml11(media) + "</media>\n");
		quicksetBuilder.append("\t<mode>" + StringEscapeUtils.escapeXml11(mode) + "</mode>\n");
		quicksetBuilder.append("\t<printer_media>" + StringEscapeUtils.escapeXml11(useMediaSourceText) + "</printer_media>\n");
		// NumCopies, ArchiveFlag, UseCutPaths and Rotation are written as raw integers, while the
		// other flags use the true/false text computed above.
		quicksetBuilder.append("\t<copies>" + NumCopies + "</copies>\n");
		quicksetBuilder.append("\t<hold_for_operator>" + holdForOperatorText + "</hold_for_operator>\n");
		quicksetBuilder.append("\t<delete_after_processing>" + deleteAfterProcessingText + "</delete_after_processing>\n");
		quicksetBuilder.append("\t<print_reflection>" + printReflectionText + "</print_reflection>\n");
		quicksetBuilder.append("\t<archive_setting>" + ArchiveFlag + "</archive_setting>\n");
		quicksetBuilder.append("\t<registration_marks>" + printRegLinesText + "</registration_marks>\n");
		quicksetBuilder.append("\t<crop_marks>" + printCropLinesText + "</crop_marks>\n");
		quicksetBuilder.append("\t<overlap_marks ");
		quicksetBuilder.append("top=\"" + overlapSkipTopText + "\" bottom=\"" + overlapSkipBottomText + "\" left=\"" + overlapSkipLeftText + "\" right=\"" + overlapSkipRightText + "\">");
		quicksetBuilder.append("" + drawOverlapText + "</overlap_marks>\n");
		quicksetBuilder.append("\t<crop_outline>" + useCropOutlineText + "</crop_outline>\n");
		quicksetBuilder.append("\t<print_label>" + printLabelText + "</print_label>\n");
		quicksetBuilder.append("\t<large_text>" + labelLargeTextStr + "</large_text>\n");
		quicksetBuilder.append("\t<cutterid>" + UseCutPaths + "</cutterid>\n");
		quicksetBuilder.append("\t<cut_prefix>" + StringEscapeUtils.escapeXml11(CutPathPrefix) + "</cut_prefix>\n");
		quicksetBuilder.append("\t<meta_job_num>" + StringEscapeUtils.escapeXml11(MetaJobNumText) + "</meta_job_num>\n");
		quicksetBuilder.append("\t<meta_company>" + StringEscapeUtils.escapeXml11(MetaCompanyText) + "</meta_company>\n");
		quicksetBuilder.append("\t<meta_customer>" + StringEscapeUtils.escapeXml11(MetaCustomerText) + "</meta_customer>\n");
		quicksetBuilder.append("\t<meta_custom01>" + StringEscapeUtils.escapeXml11(MetaCustom01Text) + "</meta_custom01>\n");
		quicksetBuilder.append("\t<meta_custom02>" + StringEscapeUtils.escapeXml11(MetaCustom02Text) + "</meta_custom02>\n");
		quicksetBuilder.append("\t<meta_notes>" + StringEscapeUtils.escapeXml11(MetaNotesText) + "</meta_notes>\n");
		quicksetBuilder.append("\t<meta_date>" + MetaJobDateStr + "</meta_date>\n");
		quicksetBuilder.append("\t<meta_time>" + MetaJobTimeStr + "</meta_time>\n");
		quicksetBuilder.append("\t<meta_prints_due>" + MetaPrintsDueText + "</meta_prints_due>");
		quicksetBuilder.append("\t<rotation>" + Rotation + "</rotation>\n");
		quicksetBuilder.append("</quickset>\n");
		
		return quicksetBuilder.toString();
	}
	
	/**
	 * A missing file returns an instance with every field at its default, name included (null). A
	 * read failure is printed and parsing runs on empty text, so only the name gets set.
	 */
	public static Quickset fromSetFile(String QuicksetName, String path)
	{
		Quickset set = new Quickset();
		File f = new File(path);
		String fileContents;
		HashMap<String, String> dataMap = new HashMap<String, String>();
		
		if(f.exists())
		{
			fileContents = "";
			try {
				fileContents = FileUtils.readFileToString(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//Pattern is [\w]+\s\{([^}\n]+)} - Get the field name and inner contents
			Pattern pattern = Pattern.compile("([\\w]+)\\s\\{([^}\\n]+)}");
			// A match needs a word key, exactly one whitespace character, then a brace pair on one
			// line with no } inside. For example, NumCopies { 2 } yields key NumCopies and value "
			// 2 ", and values containing } or a line break are not captured.
			Matcher matcher = pattern.matcher(fileContents);
			
			// Later matches overwrite earlier ones in the map, so for a repeated key the last
			// occurrence wins.
			while(matcher.find())
			{
				//Group 1: Field Name
				//Group 2: Field Value/Contents
				dataMap.put(trimQuotationMarks(matcher.group(1)), trimQuotationMarks(matcher.group(2)));
			}
			
			//Set all the appropriate data members
			set.name = QuicksetName;
			set.media = dataMap.get("PrintMedia");
			set.mode = dataMap.get("PrintMode");
			
			String numCopiesStr = dataMap.get("NumCopies");
			// A missing key, or one whose value trims to empty such as NumCopies { }, keeps the
			// field default; every key below follows the same check.
			if(numCopiesStr != null && !numCopiesStr.isEmpty())
			{
				// Parsed as a double and truncated toward zero, so "2.0" and "2.9" both give 2.
				double numCopies = Double.parseDouble(numCopiesStr);
				set.NumCopies = (int)numCopies;
			}
			
			String overlapCountStr = dataMap.get("OverlapDrawThrough");
			if(overlapCountStr != null && !overlapCountStr.isEmpty())
			{
				// The integer keys use Integer.parseInt, so text such as "1.0" throws
				// NumberFormatException out of fromSetFile.
				set.OverlapDrawThrough = Integer.parseInt(overlapCountStr);
			}
			
			String overlapDirStr = dataMap.get("OverlapMask");
			if(overlapDirStr != null && !overlapDirStr.isEmpty())
			{
				set.OverlapMask = Integer.parseInt(overlapDirStr);
			}
			
			String reflectSettingStr = dataMap.get("Reflect");
			if(reflectSettingStr != null && !reflectSettingStr.isEmpty())
			{
				set.Reflect = Integer.parseInt(reflectSettingStr);
			}
			
			String cropLinesStr = dataMap.get("CropOutline");
			if(cropLinesStr != null && !cropLinesStr.isEmpty())
			{
				set.CropOutline = Integer.parseInt(cropLinesStr);
			}
			
			String regLinesStr = dataMap.get("RegLines");
			if(regLinesStr != null && !regLinesStr.isEmpty())
			{
				set.RegLines = Integer.parseInt(regLinesStr);
			}
			
			String printLabelFlagStr = dataMap.get("PrintLabelFlag");
			if(printLabelFlagStr != null && !printLabelFlagStr.isEmpty())
			{
				set.PrintLabelFlag = Integer.parseInt(printLabelFlagStr);
			}
			
			String printLabelSizeStr = dataMap.get("PrintLabelSize");
			if(printLabelSizeStr != null && !printLabelSizeStr.isEmpty())
			{
				set.PrintLabelSize = Integer.parseInt(printLabelSizeStr);
			}
			
			String useCutPathsStr = dataMap.get("UseCutPaths");
			if(useCutPathsStr != null && !useCutPathsStr.isEmpty())
			{
				set.UseCutPaths = Integer.parseInt(useCutPathsStr);
			}
			
			String useHoldFlagsStr = dataMap.get("HoldFlags");
			if(useHoldFlagsStr != null && !useHoldFlagsStr.isEmpty())
			{
				set.holdForOperator = Integer.parseInt(useHoldFlagsStr);
			}
			
			String useImageCleanupStr = dataMap.get("ImageCleanup");
			if(useImageCleanupStr != null && !useImageCleanupStr.isEmpty())
			{
				set.deleteAfterProcessing = Integer.parseInt(useImageCleanupStr);
			}
			
			String archiveFlagStr = dataMap.get("ArchiveFlag");
			if(archiveFlagStr != null && !archiveFlagStr.isEmpty())
			{
				set.ArchiveFlag = Integer.parseInt(archiveFlagStr);
			}
			
			String mediaFlagStr = dataMap.get("PrintMediaFlag");
			if(mediaFlagStr != null && !mediaFlagStr.isEmpty())
			{
				set.MediaFlag = Integer.parseInt(mediaFlagStr);
			}
			
			String MetadataJobNumStr = dataMap.get("MetadataJobNum");
			if(MetadataJobNumStr != null && !MetadataJobNumStr.isEmpty())
			{
				set.MetadataJobNum = MetadataJobNumStr;
			}
			
			String MetadataCompanyNameStr = dataMap.get("MetadataCompanyName");
			if(MetadataCompanyNameStr != null && !MetadataCompanyNameStr.isEmpty())
			{
				set.MetadataCompanyName = MetadataCompanyNameStr;
			}
			
			String MetadataCustomerNameStr = dataMap.get("MetadataCustomerName");
			if(MetadataCustomerNameStr != null && !MetadataCustomerNameStr.isEmpty())
			{
				set.MetadataCustomerName = MetadataCustomerNameStr;
			}
			
			String MetadataCustom01Str = dataMap.get("MetadataCustom01");
			if(MetadataCustom01Str != null && !MetadataCustom01Str.isEmpty())
			{
				set.MetadataCustom01 = MetadataCustom01Str;
			}
			String MetadataCustom02Str = dataMap.get("MetadataCustom02");
			if(MetadataCustom02Str != null && !MetadataCustom02Str.isEmpty())
			{
				set.MetadataCustom02 = MetadataCustom02Str;
			}
			String MetadataNotesStr = dataMap.get("MetadataNotes");
			if(MetadataNotesStr != null && !MetadataNotesStr.isEmpty())
			{
				set.MetadataNotes = MetadataNotesStr;
			}
			String MetadataDateStr = dataMap.get("MetadataDate");
			if(MetadataDateStr != null && !MetadataDateStr.isEmpty())
			{
				// Stored as raw hex text; writeQuicksetXML decodes it into a formatted date.
				set.MetadataDate = MetadataDateStr;
			}
			String MetadataTimeStr = dataMap.get("MetadataTime");
			if(MetadataTimeStr != null && !MetadataTimeStr.isEmpty())
			{
				set.MetadataTime = MetadataTimeStr;
			}
			String MetadataPrintsDueStr = dataMap.get("MetadataPrintsDue");
			if(MetadataPrintsDueStr != null && !MetadataPrintsDueStr.isEmpty())
			{
				set.MetadataPrintsDue = MetadataPrintsDueStr;
			}
			
			String rotationStr = dataMap.get("Rotation");
			if(rotationStr != null && !rotationStr.isEmpty())
			{
				set.Rotation = Integer.parseInt(rotationStr);
			}
		}
	
		return set;
	}
	
	/**
	 * Returns the text between the first and last double quote, trimmed. For example, ` "Glossy
	 * Paper" ` gives "Glossy Paper". With fewer than two quotes, the whole string is trimmed.
	 */
	public static String trimQuotationMarks(String str)
	{
		String returnStr = "";
		
		// indexOf and lastIndexOf both return -1 when the string holds no quote.
		int firstQuotation = str.indexOf('"');
		int lastQuotation = str.lastIndexOf('"');
		
		// Equal indices mean no quote (both -1) or exactly one quote, so the text is only trimmed
		// and a lone quote stays in it.
		if(lastQuotation == firstQuotation)
		{
			returnStr = str.trim();
		}
		else
		{
			// Text outside the outermost quotes is dropped and inner quotes are kept: x "a "b" c"
			// y gives a "b" c.
			returnStr = str.substring(firstQuotation + 1, lastQuotation).trim();
		}
		
		return returnStr;
	}
}
