/*
 * Builds the text of brace-delimited request files and drops them into a printer's input folder.
 * Each request type has a pair of overloads: one returns only the text, and the other passes it to
 * WriteRequestToDisk, or for the alive request to WriteRequestGetPath. Both of those log the text,
 * write it to a temporary .rqx file and move that file into printer.inputFolder. Most job requests
 * carry the job ID followed by the AutoSrvUsr token. CreateRQXTimeStamp and CreateOEMJobFile only
 * build text and write nothing.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.io.FileUtils;

public class RQXUtils
{
	/**
	 * Returns true once the request file is in the input folder, or false after printing the stack
	 * trace of any IOException from creating, writing or moving the file.
	 */
	public static boolean WriteRequestToDisk(Printer printer, String requestText)
	{
		try
		{
			ErrorLog.getInstance().logInfo("Submitting Request:\n\n" + requestText + "\n");
			
			//First write the request to a temporary location
			File RQX_TempLocation = File.createTempFile("request", ".rqx");
			// The text is written in the system temporary directory with the platform default
			// charset, and the file reaches the input folder only after this write has finished.
			FileUtils.write(RQX_TempLocation, requestText);

			//Now move it into the printer input folder
			String RQX_PrinterDestination = printer.inputFolder + File.separator + RQX_TempLocation.getName();
			FileUtils.moveFile(RQX_TempLocation, new File(RQX_PrinterDestination));

			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Same steps as WriteRequestToDisk, but returns the full destination path on success and an
	 * empty string on failure.
	 */
	public static String WriteRequestGetPath(Printer printer, String requestText)
	{
		try
		{
			ErrorLog.getInstance().logInfo("Submitting Request:\n\n" + requestText + "\n");
			
			//First write the request to a temporary location
			File RQX_TempLocation = File.createTempFile("request", ".rqx");
			FileUtils.write(RQX_TempLocation, requestText);

			//Now move it into the printer input folder
			String RQX_PrinterDestination = printer.inputFolder + File.separator + RQX_TempLocation.getName();
			FileUtils.moveFile(RQX_TempLocation, new File(RQX_PrinterDestination));

			return (printer.inputFolder + File.separator + RQX_TempLocation.getName());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * The liveness request body is fixed text with no parameters.
	 */
	public static String CreateAliveRequest()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" Alive { }\n");
		builder.append("}\n");
		return builder.toString();
	}
	
	/**
	 * The only wrapper that returns the written file's path instead of a success flag.
	 */
	public static String CreateAliveRequest(Printer printer)
	{
		return WriteRequestGetPath(printer, CreateAliveRequest());
	}

	/**
	 * Produces the same JobPosition text as CreateJobPositionRequest; jobID and printerName are
	 * inserted as given, without quotes or escaping.
	 */
	public static String CreateMoveRequest(String jobID, String printerName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" JobPosition { ").append(jobID).append(" AutoSrvUsr ").append(printerName).append(" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateMoveRequest(Printer printer, String jobID, String printerName)
	{
		return WriteRequestToDisk(printer, CreateMoveRequest(jobID, printerName));
	}

	public static String CreateDeleteRequest(String jobID)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		// The output has two spaces between AutoSrvUsr and the closing brace, for example "
		// JobDelete { 42 AutoSrvUsr  }".
		builder.append(" JobDelete { ").append(jobID).append(" AutoSrvUsr ").append(" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateDeleteRequest(Printer printer, String jobID)
	{
		return WriteRequestToDisk(printer, CreateDeleteRequest(jobID));
	}

	public static String CreateJobStateRequest(String jobID, String printerName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" JobState { ").append(jobID).append(" AutoSrvUsr ").append(printerName).append(" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateJobStateRequest(Printer printer, String jobID, String printerName)
	{
		return WriteRequestToDisk(printer, CreateJobStateRequest(jobID, printerName));
	}

	public static String CreateOverprintRequest(String jobID, String overprintOptions)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		// overprintOptions is appended verbatim after a fixed token that follows AutoSrvUsr.
		builder.append(" JobOemMetadata { ").append(jobID).append(" AutoSrvUsr OceOverprints ").append(overprintOptions).append(" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateOverprintRequest(Printer printer, String jobID, String overprintOptions)
	{
		return WriteRequestToDisk(printer, CreateOverprintRequest(jobID, overprintOptions));
	}

	public static String CreateJobPositionRequest(String jobID, String printerName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" JobPosition { ").append(jobID).append(" AutoSrvUsr ").append(printerName).append(" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateJobPositionRequest(Printer printer, String jobID, String printerName)
	{
		return WriteRequestToDisk(printer, CreateJobPositionRequest(jobID, printerName));
	}

	/**
	 * Nests a Settings block inside JobModify; hold true sets HoldFlags to 63 and false sets it to
	 * 0. The closing " } }" line ends Settings and JobModify, and the final brace ends Request.
	 */
	public static String CreateHoldRequest(String jobID, boolean hold)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" JobModify { ").append(jobID).append(" AutoSrvUsr ").append(" Settings {\n");
		builder.append("  HoldFlags {");

		if (hold)
		{
			builder.append(" 63 }\n");
		}
		else
		{
			builder.append(" 0 }\n");
		}

		builder.append(" } }\n}\n");

		return builder.toString();
	}

	public static boolean CreateHoldRequest(Printer printer, String jobID, boolean hold)
	{
		return WriteRequestToDisk(printer, CreateHoldRequest(jobID, hold));
	}

	public static boolean CreatePreviewRequest(Printer printer, String jobID)
	{
		return WriteRequestToDisk(printer, CreatePreviewRequest(jobID));
	}

	public static String CreatePreviewRequest(String jobID)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		// Unlike the other job requests, the user token here is the quoted DashboardUser.
		builder.append(" JobGetJpgPreview { ").append(jobID).append(" \"DashboardUser\" ").append(" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateMediaRequest(Printer printer, String settingsName, String mediaName)
	{
		return WriteRequestToDisk(printer, CreateMediaRequest(settingsName, mediaName));
	}

	/**
	 * The settings name goes in a quoted PrintSettings line, followed by a separate brace block
	 * holding the quoted PrintMedia value; quotes inside either name are not escaped.
	 */
	public static String CreateMediaRequest(String settingsName, String mediaName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" PrintSettings { \"").append(settingsName).append("\" }\n");
		builder.append(" {\n");
		builder.append("  PrintMedia { \"").append(mediaName).append("\" }\n");
		builder.append(" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateMediaRefreshRequest(Printer printer, String printerName)
	{
		return WriteRequestToDisk(printer, CreateMediaRefreshRequest(printerName));
	}

	public static String CreateMediaRefreshRequest(String printerName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" PrinterRefresh { \"").append(printerName).append("\" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreatePagesizeRequest(Printer printer, String width, String height)
	{
		return WriteRequestToDisk(printer, CreatePagesizeRequest(width, height));
	}

	public static String CreatePagesizeRequest(String width, String height)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		// Width and height are each wrapped in quotes as given, with no unit or number check.
		builder.append(" PageSize  { \"").append(width).append("\" \"").append(height).append("\" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateStartPrintRequest(Printer printer, String printerName)
	{
		return WriteRequestToDisk(printer, CreateStartPrintRequest(printerName));
	}

	public static String CreateStartPrintRequest(String printerName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" PrintNow { \"").append(printerName).append("\" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static boolean CreateOnlineRequest(Printer printer, String printerName, boolean onOrOff)
	{
		return WriteRequestToDisk(printer, CreateOnlineRequest(printerName, onOrOff));
	}

	/**
	 * onOrOff true writes online and false writes offline, before the quoted printer name.
	 */
	public static String CreateOnlineRequest(String printerName, boolean onOrOff)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" Printer { ");
		if (onOrOff)
			builder.append("online \"");
		else
			builder.append("offline \"");
		builder.append(printerName).append("\" }\n");
		builder.append("}\n");
		return builder.toString();
	}

	public static String CreateRQXTimeStamp()
	{
		// Returns the current date and time as zero-padded hexadecimal fields
		// in the form YYYYMMDD HHHHMMSS.
		// Note, because of the hexadecimal conversion, Sep is 9, Oct is A,
		// Nov is B and Dec is C.

		Calendar calendar;
		int year, month, day;
		int hour, minute, second;
		calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		// Integer.toHexString emits lowercase digits, and each field is left-padded with zeros:
		// day 26 becomes 1a, minute 59 becomes 3b, and hour 13 becomes 000d because the hour is
		// padded to four digits.
		String YearStr = Integer.toHexString(year);
		while (YearStr.length() < 4)
			YearStr = "0" + YearStr;

		String MonthStr = Integer.toHexString(month);
		while (MonthStr.length() < 2)
			MonthStr = "0" + MonthStr;

		String DayStr = Integer.toHexString(day);
		while (DayStr.length() < 2)
			DayStr = "0" + DayStr;

		String hourStr = Integer.toHexString(hour);
		while (hourStr.length() < 4)
			hourStr = "0" + hourStr;

		String minuteStr = Integer.toHexString(minute);
		while (minuteStr.length() < 2)
			minuteStr = "0" + minuteStr;

		String secondStr = Integer.toHexString(second);
		while (secondStr.length() < 2)
			secondStr = "0" + secondStr;

		String date = YearStr + MonthStr + DayStr;
		String time = hourStr + minuteStr + secondStr;
		// The date and time parts are joined by a single space.
		String result = date + " " + time;

		return result;
	}

	/**
	 * Only ImagePath is always written; every other line is left out when its argument is null,
	 * and the true/false arguments are compared case-insensitively.
	 */
	public static String CreateOEMJobFile(String imagePath, String numCopies, String holdFlag, String templateMag, String reflectSetting,
			String imageCleanup, String printLabelSize)
	{
		StringBuilder builder = new StringBuilder("OEM_Job_File {\n");

		builder.append("  JobSettings {\n");
		// The path is quoted, with an extra leading space and no escaping.
		builder.append("    ImagePath { ").append(" \"").append(imagePath).append("\" }\n");

		if (numCopies != null)
		{
			builder.append("    NumCopies { ").append(numCopies).append(" }\n");
		}

		// holdFlag emits HoldFlags 63 only for "true"; "false" or other text writes nothing,
		// unlike imageCleanup, which writes an explicit 0 for "false".
		if (holdFlag != null && holdFlag.equalsIgnoreCase("true"))
		{
			builder.append("    HoldFlags { 63 }\n");
		}

		if (templateMag != null)
		{
			builder.append("    TemplateMag { ").append(templateMag).append(" }\n");
		}

		if (reflectSetting != null && reflectSetting.equalsIgnoreCase("true"))
		{
			builder.append("    Reflect { 1 }\n");
		}

		if (imageCleanup != null)
		{
			if (imageCleanup.equalsIgnoreCase("true"))
			{
				builder.append("    ImageCleanup { 1 }\n");
			}
			else if (imageCleanup.equalsIgnoreCase("false"))
			{
				builder.append("    ImageCleanup { 0 }\n");
			}
		}

		// printLabelSize drives the PrintLabelFlag line: 1 for "true", 0 for "false" and no line
		// for any other text.
		if (printLabelSize != null)
		{
			if (printLabelSize.equalsIgnoreCase("true"))
			{
				builder.append("    PrintLabelFlag { 1 }\n");
			}
			else if (printLabelSize.equalsIgnoreCase("false"))
			{
				builder.append("    PrintLabelFlag { 0 }\n");
			}
		}

		// Closes JobSettings, then a CRLF line break, then the outer block with no trailing
		// newline.
		builder.append("  }\r\n}");

		return builder.toString();
	}
}
