package onyx.framework.controls;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JOptionPane;

import onyx.framework.utils.ErrorLog;

/**
 * Started when no printer is installed. The printer installer is a separate program that is not
 * part of this build, so this tells the user that no printer is installed and that the installer
 * is not available.
 */
public class PrinterInstallLoader
{
	/**
	 * @param args args[0] is the application home folder
	 */
	public static void main(String[] args)
	{
		// With no argument the path shown is resolved against the working directory.
		String home = args.length > 0 ? args[0] : "";
		String message = "No printer is installed in " + new File(home).getAbsolutePath()
				+ ", and the printer installer is not available.";
		ErrorLog.getInstance().logWarning(message);
		// The message is always logged. A headless environment cannot show a dialog, so the
		// message goes to stderr instead.
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(null, message, "Printer installation", JOptionPane.WARNING_MESSAGE);
		else
			System.err.println(message);
	}
}
