package onyx.core.windows;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;

/**
 * The Class VirtualPrinter.
 * 
 * This is a wrapper class for accessing a dll that makes spooler calls to the
 * local machine if it is running windows.
 * 
 */
public class VirtualPrinter
{

	/** The Constant MAX_NAME_LENGTH. */
	public static final int MAX_NAME_LENGTH = 12;

	/** The Constant NATIVE_LIBRARY. */
	private static final String NATIVE_LIBRARY = "OnxSpool";

	/** dll is loaded or not */
	private static boolean libraryLoaded = false;

	/**
	 * Runs once when the class is first used; every public entry point below checks libraryLoaded,
	 * so a failed load makes them return false instead of throwing UnsatisfiedLinkError.
	 */
	static
	{
		libraryLoaded = DllLoader.load(NATIVE_LIBRARY);
	}

	/**
	 * No vprinters.
	 * 
	 * @return true, if successful
	 */
	public static native boolean noVPrinters();

	/**
	 * Adds the printer driver.
	 * 
	 * @param driverName
	 *            the driver name
	 * @param dataFileDir
	 *            the data file dir
	 * @param dataFile
	 *            the data file
	 * @param configFile
	 *            the config file
	 * @param helpFile
	 *            the help file
	 * @param dependentFiles
	 *            the dependent files
	 * 
	 * @return true, if successful
	 */
	public static native boolean addPrinterDriver(String driverName, String dataFileDir,
			String dataFile, String configFile, String helpFile, String dependentFiles);

	/**
	 * Delete printer driver.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param driverName
	 *            the driver name
	 * 
	 * @return true, if successful
	 */
	public static native boolean deletePrinterDriver(String machineName, String driverName);

	/**
	 * Enum printer drivers.
	 * 
	 * @param machineName
	 *            the machine name
	 * 
	 * @return the string[]
	 */
	public static native String[] enumPrinterDrivers(String machineName);

	/**
	 * Adds the printer.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param printerName
	 *            the printer name
	 * @param portName
	 *            the port name
	 * @param driverName
	 *            the driver name
	 * @param dataFile
	 *            the data file
	 * @param configFile
	 *            the config file
	 * @param printProcessor
	 *            the print processor
	 * 
	 * @return true, if successful
	 */
	public static native boolean addPrinter(String machineName, String printerName, String portName,
			String driverName, String dataFile, String configFile, String printProcessor);

	/**
	 * Delete printer.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param printerName
	 *            the printer name
	 * 
	 * @return true, if successful
	 */
	public static native boolean deletePrinter(String machineName, String printerName);

	/**
	 * Enum printers.
	 * 
	 * @param machineName
	 *            the machine name
	 * 
	 * @return the string[]
	 */
	public static native String[] enumPrinters(String machineName);

	/**
	 * Update printer.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param printerName
	 *            the printer name
	 * @param driverName
	 *            the driver name
	 * @param portName
	 *            the port name
	 * @param shareName
	 *            the share name
	 * 
	 * @return true, if successful
	 */
	public static native boolean updatePrinter(String machineName, String printerName,
			String driverName, String portName, String shareName);

	/**
	 * Adds the port.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param portName
	 *            the port name
	 * @param monitorName
	 *            the monitor name
	 * @param directory
	 *            the directory
	 * 
	 * @return true, if successful
	 */
	public static native boolean addPort(String machineName, String portName, String monitorName,
			String directory);

	/**
	 * Delete port.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param portName
	 *            the port name
	 * 
	 * @return true, if successful
	 */
	public static native boolean deletePort(String machineName, String portName);

	/**
	 * Enum ports.
	 * 
	 * @param machineName
	 *            the machine name
	 * 
	 * @return the string[]
	 */
	public static native String[] enumPorts(String machineName);

	/**
	 * Adds the monitor.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param monitorName
	 *            the monitor name
	 * @param dllName
	 *            the dll name
	 * 
	 * @return true, if successful
	 */
	public static native boolean addMonitor(String machineName, String monitorName, String dllName);

	/**
	 * Delete monitor.
	 * 
	 * @param machineName
	 *            the machine name
	 * @param environment
	 *            the environment
	 * @param monitorName
	 *            the monitor name
	 * 
	 * @return true, if successful
	 */
	public static native boolean deleteMonitor(String machineName, String environment,
			String monitorName);

	/**
	 * Enum monitors.
	 * 
	 * @param machineName
	 *            the machine name
	 * 
	 * @return the string[]
	 */
	public static native String[] enumMonitors(String machineName);

	public static native boolean vPrinterExists(String printerName);

	public static native boolean addWindowsPrinter(String name, String port, String[] options,
			String[] values);

	public static native boolean deleteWindowsPrinter(String name, boolean port, boolean driver);

	public static native boolean updateWindowsPrinter(String name, String[] options);

	/** Driver dir: the directory where ppd files should be placed */
	public static native String getPrinterDriverDir(String machineName);

	/**
	 * Install printer.
	 * 
	 * Install a virtual printer with the given name.
	 * 
	 * @param printerName
	 *            the printer name
	 * 
	 * @return true, if successful
	 */
	public static boolean installPrinter(String machineName, String printerName)
	{
		if (!libraryLoaded)
			return false;

		// Does the printer exist, install it if it doesn't exist
		String[] printers = enumPrinters(machineName);
		// A null list from the native call is treated like an empty one, and the install goes
		// ahead.
		if (printers != null)
		{
			// The match ignores case, so an existing printer whose name differs only in case
			// counts as installed and nothing is changed.
			for (String s : printers)
				if (s.equalsIgnoreCase(printerName))
					return true;
		}

		// Does the monitor exist, install it if it doesn't exist
		String monitor = "WinConnect Monitor";
		// A null or empty monitor list counts as absent, so the monitor is added; if adding it
		// fails the install stops before any printer is created.
		if (!containsString(enumMonitors(machineName), monitor))
			if (!addMonitor(machineName, monitor, "OnxMonNT56.dll"))
				return false;

		// Install the virtual printer itself
		if (addWindowsPrinter(printerName, OnyxApp.getProperty("onyx_home_dir") + File.separator,
				new String[] { "Default" }, null))
			return true;

		// Nope, install failed
		return false;
	}

	/**
	 * Contains string.
	 * 
	 * @param list
	 *            the list
	 * @param key
	 *            the key
	 * 
	 * @return true, if successful
	 */
	private static boolean containsString(String[] list, String key)
	{
		// Null and empty lists both mean not found; key must not be null, while null entries in
		// the list just fail to match.
		if ((list == null) || (list.length == 0))
			return false;
		for (String s : list)
			if (key.equalsIgnoreCase(s))
				return true;
		return false;
	}

	/**
	 * Uninstall vprinter.
	 * 
	 * Uninstall a virtual printer with the given name.
	 * 
	 * @param printerName
	 *            the printer name
	 */
	public static boolean uninstallPrinter(String machineName, String printerName)
	{
		if (!libraryLoaded)
			return false;

		// Does the printer exist, uninstall it if it does exist
		boolean found = false;
		String[] printers = enumPrinters(machineName);
		if (printers != null)
		{
			for (String s : printers)
			{
				if (s.equalsIgnoreCase(printerName))
				{
					found = true;
					break;
				}
			}
		}

		// Printer does not exist, just return successful
		if (!found)
			return true;

		// Define some variables
		String driver = "WinConnect Driver V+";
		String port = "WinConnect Port V+";
		// The returned directory is discarded here; only the later call with a null machine name
		// is used to find the PPD file.
		getPrinterDriverDir(machineName);

		// Does the driver exist, if not then install it
		if (!containsString(enumPrinterDrivers(machineName), driver))
		{
			File file = new File(System.getProperty("user.dir") + File.separator + ".."
					+ File.separator + "system" + File.separator + "WinXP" + File.separator);
			// The driver is built from files under ../system/WinXP relative to the working
			// directory, so the process must start from the expected folder for this to succeed.
			if (!addPrinterDriver(driver, file + File.separator + "pscript5.dll", null,
					file + File.separator + "ps5ui.dll", null, null))
				return false;
		}

		// Does the port exist, if not then install it
		if (!containsString(enumPorts(machineName), port))
		{
			// The port is bound to the same monitor name that installPrinter registers, so
			// uninstalling relies on that monitor still being present.
			if (!addPort(machineName, port, "WinConnect Monitor", OnyxApp.getProperty("temp_dir")))
				return false;
		}

		// Re-direct the printer to the newly defined driver
		updatePrinter(machineName, printerName, driver, port, null);

		// Now delete the printer
		String pDriver = printerName + " V+";
		String pPort = printerName + " Port V+";
		// The driver and port named after the printer are removed only when the printer itself was
		// deleted, and their results are ignored; a failed printer delete returns false and leaves
		// the PPD file in place.
		if (deletePrinter(machineName, printerName))
		{
			deletePrinterDriver(machineName, pDriver);
			deletePort(machineName, pPort);
		}
		else
			return false;

		// Remove the PPD file
		
		//always store ppd files on local machine, not server
		File ppdFile = new File(new File(getPrinterDriverDir(null)).getAbsolutePath() + File.separator
				+ printerName + ".ppd");
		// A missing PPD file is not an error, and the result of delete is ignored, so the
		// uninstall still reports success if the file stays.
		if (ppdFile.exists())
			ppdFile.delete();

		return true;
	}

	/**
	 * Do vprinters.
	 * 
	 * The boolean native call is weird, you need to get the negation of the
	 * result, if it's true you do have a virtual printer.
	 * 
	 * @return true, if successful
	 */
	public static boolean doVPrinters()
	{
		// The native call is made only when the library loaded; otherwise the result is false
		// without touching native code.
		boolean success = false;
		if (libraryLoaded)
			success = noVPrinters();
		// For example, loaded with noVPrinters() false gives true; not loaded always gives false.
		return (libraryLoaded && !success);
	}
	
	/**
	 * Does printer exist.
	 * 
	 * @param printerName Name of printer.
	 * 
	 * @return true, if successful
	 */
	public static boolean doesPrinterExist(String machineName, String printerName)
	{
		// Short-circuits, so enumPrinters is never called when the library failed to load.
		return (libraryLoaded && containsString(enumPrinters(machineName), printerName));
	}

	public static void main(String[] args)
	{
		// The enum and directory calls below do not check libraryLoaded, so a missing library
		// shows up here as a link error.
		try
		{
			// The flag picks between install and uninstall; as written, only the uninstall branch
			// runs.
			boolean install = false;
			String printerName = "Print To Visual Image RIP";
			if (install)
			{
				if (installPrinter(null, printerName))
					System.out.println("Printer Installed");
				else
					System.out.println("Printer Not Installed");
			}
			if (!install)
			{
				if (uninstallPrinter(null, printerName))
					System.out.println("Printer Uninstalled");
				else
					System.out.println("Printer Not Uninstalled");
			}

			String dir = getPrinterDriverDir(null);
			System.out.println("printer dir:  " + dir);

			String[] drivers = enumPrinterDrivers(null);
			if (drivers != null)
			{
				for (String s : drivers)
				{
					System.out.println("Driver:  " + s);
				}
			}
			else
				System.out.println("No printer drivers");
			String[] ports = enumPorts(null);
			if (ports != null)
			{
				for (String s : ports)
				{
					System.out.println("Port:  " + s);
				}
			}
			else
				System.out.println("No ports");
			String[] monitors = enumMonitors(null);
			if (monitors != null)
			{
				for (String s : monitors)
				{
					System.out.println("Monitor:  " + s);
				}
			}
			else
				System.out.println("No monitors");
			String[] printers = enumPrinters(null);
			if (printers != null)
			{
				for (String s : printers)
				{
					System.out.println("Printer:  " + s);
				}
			}
			else
				System.out.println("No printers");
		}
		catch (UnsatisfiedLinkError ule)
		{
			System.out.println("link error");
			ule.printStackTrace();
		}
	}

	public void runInstallUtil()
	{
		InstallUtil iu = new InstallUtil();
		JFrame frame = new JFrame("Printer Install Util");
		frame.setSize(new Dimension(880, 400));
		// Closing this window exits the whole JVM, not just the frame.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(iu);
		frame.setVisible(true);
	}
}
