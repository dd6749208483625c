/*
 * Starts the external ModeEvaluator program for the printer, media, mode and window position and
 * size given at construction. showModeEvaluator turns these into command-line options. It then
 * runs the debug or release executable depending on OnyxApp.useDebugDLLs, and falls back from
 * debug to release when the debug launch fails. The process is not waited on, and launch failures
 * are only logged.
 */
package onyx.mediamanager.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

public class ModeEvaluatorManager
{
	private IPrinter printer;
	private IMedia media;
	private IMode mode;
	
	int xPos;
	int yPos;
	int wPanel;
	int hPanel;
	
	public ModeEvaluatorManager(IPrinter printer, IMedia media, IMode mode, int xPos, int yPos, int wPanel, int hPanel)
	{
		super();
		this.printer = printer;
		this.media = media;
		this.mode = mode;
		this.xPos = xPos;
		this.yPos = yPos;
		this.wPanel = wPanel;
		this.hPanel = hPanel;
	}
	
	/**
	 * This method launches the external ModeEvaluator tool
	 * for the current printer, media and mode.
	 */
	public void showModeEvaluator()
	{
		// Each value follows its flag and is wrapped in literal double quotes, e.g. -x "120";
		// media uses the name including its media group.
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("-printer");
		list.add("\"" + printer.getName() + "\"");
		
		list.add("-media");
		list.add("\"" + media.getNameWithMediaGroup() + "\"");
		
		list.add("-mode");
		list.add("\"" + mode.getName() + "\"");
		
		list.add("-x");
		list.add("\"" + xPos + "\""); // the x position of Window

		list.add("-y");
		list.add("\"" + yPos + "\""); // the y position of Window

		list.add("-w");
		list.add("\"" + wPanel + "\""); // the width of Window
		
		list.add("-h");
		list.add("\"" + hPanel + "\"");// the height of Window
					
		// Show the debug version of ModeEvaluator
		ArrayList<String> debugList = new ArrayList<String>();
		debugList.add("../Tools/ModeEvaluator_d.exe");
		debugList.addAll(list);

		// Show the release version of ModeEvaluator
		ArrayList<String> releaseList = new ArrayList<String>();
		releaseList.add("../Tools/ModeEvaluator.exe");
		releaseList.addAll(list);
		
		// Start the process
		try
		{
			if(OnyxApp.useDebugDLLs())
			{
				try 
				{
					String[] cmd = debugList.toArray(new String[list.size()]);
					// The debug build runs in the current working directory, while both release
					// launches use the parent directory as their working directory.
					Runtime.getRuntime().exec(cmd, null, null);
				} 
				catch (IOException e) 
				{
					// An IOException from the debug launch is caught here, so only a failing
					// release launch reaches the outer handler.
					ErrorLog.getInstance().logError("Unable to load debug file \"ModeEvaluator_d.exe\". Trying release version.");
					
					String[] cmd = releaseList.toArray(new String[releaseList.size()]);
					Runtime.getRuntime().exec(cmd, null, new File( ".." ));
				}
			}
			else
			{
				String[] cmd = releaseList.toArray(new String[releaseList.size()]);
				Runtime.getRuntime().exec(cmd, null, new File( ".." ));
			}
		}
		catch (IOException e) 
		{
			ErrorLog.getInstance().logError("Unable to load ModeEvaluator. \"ModeEvaluator.exe\" not found in path.");
		}
	}
}
