package onyx.dashboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Stream;

import onyx.dashboard.resources.CutterListResource;
import onyx.dashboard.resources.DashboardResource;
import onyx.dashboard.resources.DeviceActionsResource;
import onyx.dashboard.resources.DeviceListResource;
import onyx.dashboard.resources.DeviceResource;
import onyx.dashboard.resources.JobActionsResource;
import onyx.dashboard.resources.JobEnhancedResource;
import onyx.dashboard.resources.JobListEnhancedResource;
import onyx.dashboard.resources.JobListResource;
import onyx.dashboard.resources.JobLogResource;
import onyx.dashboard.resources.JobPreviewResource;
import onyx.dashboard.resources.JobResource;
import onyx.dashboard.resources.LastModifiedResource;
import onyx.dashboard.resources.PageSizeResource;
import onyx.dashboard.resources.PrintHistoryResource;
import onyx.dashboard.resources.PrintPrevResource;
import onyx.dashboard.resources.PrinterLevelsResource;
import onyx.dashboard.resources.PrinterListResource;
import onyx.dashboard.resources.PrinterMediaResource;
import onyx.dashboard.resources.PrinterPortResource;
import onyx.dashboard.resources.PrinterResource;
import onyx.dashboard.resources.PrinterStatusResource;
import onyx.dashboard.resources.QuicksetsResource;
import onyx.dashboard.resources.RootResource;
import onyx.dashboard.utils.PreviewCleanup;
import onyx.dashboard.utils.PreviewTimestampCache;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.security.provider.ProviderFactory;

import org.restlet.Server;
import org.restlet.data.Protocol;
import org.restlet.routing.Router;

/**
 * The dashboard service: answers the dashboard's REST calls over HTTP from the RIP queue's folders
 * (see AutoServ) and databases.
 *
 * Usage: DashBoardServiceApp [port] [-readonly] [-nocache]. The port and language are kept in
 * dashboard.properties in the working folder (Port, Language); the default port is 8085.
 */
public class DashBoardServiceApp
{
	/** Refuses every call that changes something (job upload/modify, service, port). */
	public static boolean gReadOnly = false;
	/** Reads the queue files on every call instead of only when they changed. */
	public static boolean disableCache = false;
	/** The serial of the licence key. */
	public static String keyid = "";

	/**
	 * Relative to the working folder, like the AutoServ file.
	 */
	private static final File SETTINGS = new File("dashboard.properties");
	private static final int DEFAULT_PORT = 8085;

	private static Server server;
	private static int port = DEFAULT_PORT;
	private static IProvider provider;
	private static PreviewCleanup previewCleanup;

	public static void main(String[] args)
	{
		Properties settings = loadSettings();
		// A Port setting or an argument that is not a number throws NumberFormatException here and
		// ends main.
		port = Integer.parseInt(settings.getProperty("Port", String.valueOf(DEFAULT_PORT)));
		// Any argument other than the two flags is taken as the port; the last one wins over
		// earlier ones and over the saved Port, and it is not saved.
		for (String arg : args)
		{
			if (arg.equalsIgnoreCase("-readonly"))
				gReadOnly = true;
			else if (arg.equalsIgnoreCase("-nocache"))
				disableCache = true;
			else
				port = Integer.parseInt(arg);
		}

		// The provider must be in place before keyid is read; provider() falls back to the
		// security manager's when main has not set it.
		provider = ProviderFactory.getProvider();
		OnyxSecurityManager.initialize(provider, OnyxSecurityManager.Application.UNKNOWN);
		keyid = provider.getLicenseSerial();

		// The preview timestamps refresh themselves once created; old previews are removed every
		// ten minutes.
		PreviewTimestampCache.getInstance();
		previewCleanup = new PreviewCleanup(10);
		previewCleanup.start();

		// Exits with status 1 when the server cannot start, for example when the port is taken.
		if (!startService())
			System.exit(1);
		System.out.println("Dashboard service listening on port " + port);
	}

	/** The routes, derived from the URIs the resources build for each other. */
	public static Router createRouter()
	{
		// Several templates share one resource class (media, quicksets); on the shorter templates
		// the later variables are absent.
		Router router = new Router();
		router.attach("/", RootResource.class);
		router.attach("/onyx/dashboard", DashboardResource.class);
		router.attach("/onyx/lastmodified", LastModifiedResource.class);
		router.attach("/onyx/joblog", JobLogResource.class);
		router.attach("/onyx/printhistory", PrintHistoryResource.class);
		router.attach("/onyx/cutters", CutterListResource.class);
		router.attach("/onyx/printers", PrinterListResource.class);
		router.attach("/onyx/printers/{printerid}", PrinterResource.class);
		router.attach("/onyx/printers/{printerid}/status", PrinterStatusResource.class);
		router.attach("/onyx/printers/{printerid}/levels", PrinterLevelsResource.class);
		router.attach("/onyx/printers/{printerid}/ports", PrinterPortResource.class);
		router.attach("/onyx/printers/{printerid}/pagesizes", PageSizeResource.class);
		router.attach("/onyx/printers/{printerid}/media", PrinterMediaResource.class);
		router.attach("/onyx/printers/{printerid}/media/{groupid}/{mediaid}/inks", PrinterMediaResource.class);
		router.attach("/onyx/printers/{printerid}/media/{groupid}/{mediaid}/mode/{modeid}", PrinterMediaResource.class);
		router.attach("/onyx/printers/{printerid}/quicksets", QuicksetsResource.class);
		router.attach("/onyx/printers/{printerid}/quicksets/{quicksetid}", QuicksetsResource.class);
		router.attach("/onyx/printers/{printerid}/devices", DeviceListResource.class);
		router.attach("/onyx/printers/{printerid}/devices/{deviceid}", DeviceResource.class);
		router.attach("/onyx/printers/{printerid}/devices/{deviceid}/actions", DeviceActionsResource.class);
		router.attach("/onyx/printers/{printerid}/devices/{deviceid}/printpreview", PrintPrevResource.class);
		router.attach("/onyx/printers/{printerid}/jobs", JobListResource.class);
		router.attach("/onyx/printers/{printerid}/jobs/{jobid}", JobResource.class);
		router.attach("/onyx/printers/{printerid}/jobs/{jobid}/actions", JobActionsResource.class);
		router.attach("/onyx/printers/{printerid}/jobs/{jobid}/preview", JobPreviewResource.class);
		router.attach("/onyx/printers/{printerid}/jobsenhanced", JobListEnhancedResource.class);
		router.attach("/onyx/printers/{printerid}/jobsenhanced/{jobid}", JobEnhancedResource.class);
		return router;
	}

	/** Starts answering on the port; true when the service runs. */
	public static synchronized boolean startService()
	{
		// A second start while the service runs does nothing and reports success.
		if (server != null)
			return true;
		Server s = new Server(Protocol.HTTP, port, createRouter());
		try
		{
			s.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// Set only after a successful start, so a failed start leaves the service stopped and it
		// can be tried again.
		server = s;
		return true;
	}

	/** Stops answering, a moment after the current answer has gone out. */
	public static synchronized boolean stopService()
	{
		final Server s = server;
		if (s == null)
			return false;
		// Cleared at once so a following startService builds a new server; the old one stops 500
		// ms later, so the answer to the request that asked for the stop can still go out.
		server = null;
		new Thread(() -> {
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				// Keeps the interrupt flag; the server is stopped anyway.
				Thread.currentThread().interrupt();
			}
			try
			{
				s.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}, "dashboard-stop").start();
		return true;
	}

	/** Moves the service to another port and keeps it in the settings. */
	public static synchronized boolean setPort(int newPort)
	{
		// TCP ports 1 to 65535 only.
		if (newPort <= 0 || newPort > 65535)
			return false;
		if (newPort == port)
			return true;
		// The new port is saved before the server moves; if saving fails, nothing changes. The
		// settings are loaded first so other keys such as Language are kept.
		Properties settings = loadSettings();
		settings.setProperty("Port", String.valueOf(newPort));
		if (!saveSettings(settings))
			return false;
		boolean running = server != null;
		if (running)
			stopService();
		// The old server stops after its delay on the old port, while the new one starts at once
		// on a different port; an unchanged port has already returned.
		port = newPort;
		// False when the new server fails to start; the port is then already changed and saved.
		return !running || startService();
	}

	public static int getPort()
	{
		return port;
	}

	/** The dashboard language: the Language setting, else the system's. */
	public static String getLanguage()
	{
		// Reads the settings file on each call, so an edited Language applies without a restart.
		return loadSettings().getProperty("Language", Locale.getDefault().getLanguage());
	}

	public static String getHostName()
	{
		try
		{
			// UnknownHostException is an IOException, so a host name that cannot be resolved gives
			// "localhost".
			return InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			return "localhost";
		}
	}

	private static IProvider provider()
	{
		if (provider == null)
			provider = OnyxSecurityManager.getProvider();
		return provider;
	}

	/** Whether the key grants the connect service (job log, connect features). */
	public static boolean getIsOnyxConnect()
	{
		return provider().isApplicationSupported(Definitions.Application.APPLICATION_ONYXHUB);
	}

	/** Whether the key grants the switch connection (enhanced job submission and changes). */
	public static boolean getIsSwitchConnect()
	{
		return provider().isApplicationSupported(Definitions.Application.APPLICATION_SWITCHCONFIGURATOR);
	}

	/** The newest change in the media library (../../db/Printers), or -1 when there is none. */
	public static long getLastModifiedMedia()
	{
		Path db = new File(".." + File.separator + ".." + File.separator + "db" + File.separator + "Printers").toPath();
		if (!Files.isDirectory(db))
			return -1;
		// The start folder counts as depth 0, so files up to four levels below are seen and the
		// folder's own time takes part in the maximum. The stream is closed to release the folder
		// handles.
		try (Stream<Path> files = Files.walk(db, 4))
		{
			return files.mapToLong(p -> p.toFile().lastModified()).max().orElse(-1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	private static Properties loadSettings()
	{
		Properties settings = new Properties();
		// With no file every setting takes its default; a read error is printed and whatever was
		// loaded is kept.
		if (SETTINGS.exists())
		{
			try (InputStream in = new FileInputStream(SETTINGS))
			{
				settings.load(in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return settings;
	}

	private static boolean saveSettings(Properties settings)
	{
		// Rewrites the whole file, so callers pass everything loadSettings read, not just the
		// changed key.
		try (OutputStream out = new FileOutputStream(SETTINGS))
		{
			settings.store(out, "Dashboard service");
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
