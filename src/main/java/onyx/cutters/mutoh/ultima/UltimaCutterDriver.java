package onyx.cutters.mutoh.ultima;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.cutters.languages.mhgl2.MHGL2;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Cutter driver for the Mutoh Ultima (an SC-Pro class cutter), which is driven through the MHGL2
 * language. Points are moved so the top left registration mark is the origin and sent in the
 * cutter's 0.025 mm units. With alignment the job starts with the targeting command (manual with
 * the laser, or automatic with the sensor) over the frame between the corner marks.
 */
public class UltimaCutterDriver implements ICutterDriver
{
	private MHGL2 language;
	private IPort port;
	private Collection<ICutterSetting> jobSettingsList;
	private Collection<ICutterSetting> layerSettingsList;
	private UltimaCutterSetting cutterSettings;
	private UltimaCutJobSetting jobSettings;
	private UltimaCutLayerSetting layerSettings;
	private AffineTransform pointTransformer;
	private boolean interrupted;
	private boolean isPortOpen;
	private boolean autoForward;
	/** User line patterns already defined in this job, by layer setting name (slots 1 to 8). */
	private String[] linePatterns;

	public UltimaCutterDriver(IPort port, ICutterSetting cutterSettings, Collection<ICutterSetting> jobSettingsList,
			Collection<ICutterSetting> layerSettingsList, boolean autoForward)
	{
		language = new MHGL2();
		// Folder ports are used directly so the file can be looked at; others are buffered.
		if (port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);
		// Each setting must be of its Ultima type, or the cast throws ClassCastException.
		this.cutterSettings = (UltimaCutterSetting) cutterSettings;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		this.autoForward = autoForward;
		pointTransformer = new AffineTransform();
		interrupted = false;
		isPortOpen = false;
	}

	public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException
	{
		cutterSettings = (UltimaCutterSetting) settings;
	}

	public void loadJobSettings(ICutterSetting settings) throws CutterSettingException
	{
		jobSettings = (UltimaCutJobSetting) settings;
	}

	public void loadLayerSettings(ICutterSetting settings) throws CutterSettingException
	{
		layerSettings = (UltimaCutLayerSetting) settings;
	}

	public void setRotation(Rotate rotation)
	{
		// rotation is not applied by this driver
	}

	/**
	 * Opens the port, initialises the cutter, sends the targeting command when the file asks for
	 * alignment and the job's settings.
	 */
	public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		try
		{
			// A folder port writes jobName_fileName.plt.
			if (port.type() == PortType.Folder)
				((FolderPort) port).setFile(cutFile.jobName + "_" + cutFile.fileName + ".plt");

			port.open();
			isPortOpen = true;
			language.init(port);
			// Reset on each open so patterns from an earlier job are defined again.
			linePatterns = new String[8];

			CutRegMark topLeft = CutFileUtils.getTopLeftMark(cutFile);
			// Moves every point so the top left mark becomes 0,0.
			pointTransformer = AffineTransform.getTranslateInstance(-topLeft.x, -topLeft.y);

			if (jobSettings != null)
				language.sendLaserSetting(jobSettings.laserPlotting);

			if (cutFile.alignment != CutAlignmentMethod.NONE)
			{
				CutRegMark topRight = CutFileUtils.getTopRightMark(cutFile);
				CutRegMark bottomLeft = CutFileUtils.getBottomLeftMark(cutFile);
				// Frame size is the distance between corner marks, in cutter units. For example,
				// 20000 hundredths of a millimetre gives 8000.
				int frameWidth = convertToUnits(topRight.x - topLeft.x);
				int frameHeight = convertToUnits(bottomLeft.y - topLeft.y);
				// Automatic targeting is used unless job settings ask for manual, including when
				// there are no job settings.
				if (jobSettings != null && jobSettings.manualTargeting)
					language.useManualTargeting(frameWidth, frameHeight, 0, 0);
				else
					language.useAutomaticTargeting(frameWidth, frameHeight, 0, 0);
			}

			if (jobSettings != null && !jobSettings.UseCutterDefault)
			{
				language.setCuttingTool(jobSettings.Tool);
				language.sendSpeedSetting(jobSettings.speed);
				language.sendAccelerationSetting(jobSettings.acceleration);
				language.sendForceFSSetting(jobSettings.force);
			}
			language.sendCRLF();
			language.flush();
		}
		catch (InterruptedException e)
		{
			// Marking the job interrupted makes close skip the pen-up and end commands. The port
			// is already closed here.
			interrupted = true;
			cleanup();
			throw e;
		}
	}

	public void cut(CutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		for (CutLayer layer : cutFile.getLayers())
			cut(layer);
	}

	/**
	 * A layer setting whose name matches the layer's (ignoring case; the last match wins) sends
	 * its tool, speed, acceleration, force and line pattern before the layer's paths.
	 */
	public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException
	{
		// The loaded layer setting is the fallback and may be null.
		UltimaCutLayerSetting settings = layerSettings;
		String name = layer.getCutLayerSettingName();
		for (ICutterSetting setting : layerSettingsList)
		{
			// There is no break, so a later match overrides an earlier one. A null layer name
			// always keeps the fallback.
			if (name != null && name.equalsIgnoreCase(setting.getName()) && setting instanceof UltimaCutLayerSetting)
				settings = (UltimaCutLayerSetting) setting;
		}

		if (settings != null)
		{
			if (!settings.UseCutterDefault)
			{
				language.setCuttingTool(settings.Tool);
				language.sendSpeedSetting(settings.speed);
				language.sendAccelerationSetting(settings.acceleration);
				language.sendForceFSSetting(settings.force);
			}
			if (settings.Pattern)
				sendLinePattern(settings);
			language.sendCRLF();
		}

		for (CutPath path : layer.getPaths())
		{
			cut(path);
			// Flushed after each path so output goes out path by path.
			language.flush();
		}

		// Cleared after the layer so the pattern does not carry into the next layer.
		if (settings != null && settings.Pattern)
			language.resetUserLine();
	}

	/**
	 * Defines the layer's dash/gap pattern once per job (up to 8 patterns) and selects it.
	 */
	private void sendLinePattern(UltimaCutLayerSetting settings) throws IOException, CutterException
	{
		int slot = 0;
		// Slots fill in order, so the search stops at this name's slot or at the first empty one.
		while (slot < linePatterns.length && linePatterns[slot] != null && !linePatterns[slot].equals(settings.getName()))
			slot++;
		// All 8 slots hold other names.
		if (slot == linePatterns.length)
			throw new CutterException("Max Lines Exceeded");
		linePatterns[slot] = settings.getName();

		// Pairs of dash and gap up to the last pair with a positive value.
		int lastRow = 0;
		// PatternDef holds up to 10 dash/gap pairs (20 values). Trailing all-zero pairs are
		// dropped, zero pairs in between kept: (5,2),(0,0),(3,1) then zeros gives lastRow 3.
		for (int l = 0; l < 10; l++)
		{
			if (settings.PatternDef[l * 2] > 0.0 || settings.PatternDef[l * 2 + 1] > 0.0)
				lastRow = l + 1;
		}
		// Total length of the dashes and gaps sent; (5,2),(3,1) gives 11.
		double length = 0.0;
		// The cutter numbers slots from 1 to 8.
		language.startUserLine(slot + 1);
		for (int l = 0; l < lastRow; l++)
		{
			language.addUserLineGaps(settings.PatternDef[l * 2], settings.PatternDef[l * 2 + 1]);
			length += settings.PatternDef[l * 2] + settings.PatternDef[l * 2 + 1];
		}
		language.endUserLine(slot + 1, length, settings.PatternSpreading);
	}

	public void cut(CutPath path) throws IOException, CutterException, InterruptedException
	{
		Point point = new Point();
		for (IPathSegment segment : path.getPathSegmentsFlattened())
		{
			// isInterrupted does not clear the thread's interrupt status.
			if (Thread.currentThread().isInterrupted())
			{
				interrupted = true;
				throw new InterruptedException("Cut interrupted");
			}
			// transform writes into point, which Point stores as rounded ints.
			pointTransformer.transform(segment.getEndPoint(), point);
			Point units = new Point(convertToUnits(point.x), convertToUnits(point.y));
			// Any other segment type sends nothing.
			if (segment.getSegmentType() == IPathSegment.Type.MOVE_TO)
				language.moveToCRLF(units, false);
			else if (segment.getSegmentType() == IPathSegment.Type.LINE_TO)
				language.cutToCRLF(units, false);
		}
	}

	/**
	 * Unless the job was interrupted, lifts the tool and ends the job; the port is closed in every
	 * case.
	 */
	public void close() throws IOException, CutterException, InterruptedException
	{
		try
		{
			// isPortOpen keeps these commands from going to a port that never opened.
			if (!interrupted && isPortOpen)
			{
				language.PenUp(true);
				language.endJob();
				language.flush();
			}
			cleanup();
		}
		catch (IOException e)
		{
			// The port is closed before the error is passed on.
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException
	{
		if (port != null && isPortOpen)
		{
			port.close();
			isPortOpen = false;
		}
	}

	public boolean enableRollServer()
	{
		// Roll server is not supported by this driver.
		return false;
	}

	public RollJobInfo readRollServer()
	{
		return null;
	}

	public boolean disableRollServer()
	{
		return false;
	}

	public boolean hasUI()
	{
		return false;
	}

	public boolean driverSupports(SupportedFeature feature)
	{
		// Only these three features are reported as supported.
		return feature == SupportedFeature.JOBOPTIONS || feature == SupportedFeature.MULTILAYERSETTINGS
				|| feature == SupportedFeature.LAYEROPTIONS;
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		return new JPanel();
	}

	/** Hundredths of a millimetre to the cutter's 0.025 mm units, truncated: 1000 gives 400. */
	private static int convertToUnits(int value)
	{
		// Negative values truncate toward zero: -1001 gives -400.
		return (int) (value / 2.5);
	}
}
