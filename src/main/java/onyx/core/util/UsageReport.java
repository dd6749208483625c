/*
 * Builds a map of string properties that describes a print mode and sends it as a usage report
 * through UsageReportCallable on a shared executor, with the outcome delivered as a Result through
 * a Future. The static enabled flag is fixed once when the class loads and is checked by the
 * callable before any network work, so a disabled report resolves to DISABLED and nothing is sent.
 */
package onyx.core.util;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;

public class UsageReport
{
	/**
	 * Outcome of one report: SUCCESS only for an HTTP 200 reply, FAILURE for any other response
	 * code, DISABLED when reporting is switched off.
	 */
	public enum Result
	{
		SUCCESS,
		FAILURE,
		DISABLED
	}

	/**
	 * All instances share one single-thread executor with a daemon thread, so reports are sent in
	 * submission order.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new PriorityThreadFactory(Thread.NORM_PRIORITY, "UsageReport", true));
	/**
	 * Null when built with the no-argument constructor, in which case the callable sends product
	 * language, name and version instead of these entries.
	 */
	Map<String, String> properties;
	static boolean enabled;

	static
	{
		// Reporting is switched off by a marker file in the working directory or its parent
		File f = new File("disablereporting.dat");
		File g = new File("../disablereporting.dat");

		if(f.exists() || g.exists())
			enabled = false;
		else
			enabled = true;
	}

	public UsageReport()
	{

	}

	public UsageReport(IMode mode)
	{
		this(getProperties(mode));
	}

    public UsageReport(Map<String, String> properties)
    {
        this();
        this.properties = properties;
    }

	public Future<Result> submit()
	{
		return executor.submit(new UsageReportCallable(this));
	}

	public static final Map<String, String> getProperties(IMode mode)
	{
		HashMap<String, String> map = new HashMap<String, String>();

		IMedia media = mode.getMedia();
		IMediaGroup group = media == null ? null : media.getMediaGroup();
		IPrinter printer = group == null ? null : group.getPrinter();

		if(printer != null)
			map.put("printer", printer.getDeviceName());

		InkConfig inkconfig = mode.getInkConfig();

		if(inkconfig != null)
			map.put("inkConfig", inkconfig.getName());

		Resolution resolution = mode.getResolution();

		if(resolution != null)
			map.put("resolution", resolution.getName());

		IDotPattern dotPattern = mode.getDotPattern();

		if(dotPattern != null)
			map.put("dotPattern", dotPattern.getName());

		// Ink restriction is reported as auto if any restriction mode data is marked default, e.g.
		// two entries with one default give auto; an empty collection gives manual.
		Collection rcoll = mode.getModeData(CMSType.INKRESTRICTION);
		boolean auto = false;

		for(Object modedata : rcoll)
		{
			if(((IModeData)modedata).isDefault())
				auto = true;
		}

		map.put("inkRestrictions", auto ? "auto" : "manual");

		map.put("profileCreated", "true");

		return map;
	}
}
