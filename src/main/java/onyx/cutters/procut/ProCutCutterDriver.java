package onyx.cutters.procut;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.cutters.languages.zcc.CutFileZCCUtils;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;

/**
 * Writes the whole job as ZCC in open. The cut methods do nothing.
 */
public class ProCutCutterDriver implements ICutterDriver {

	/// Member Variables //////////////////////////////////////////////////////

	private IPort port;

	/** the job setting class that contains the GUI choices for this driver */
	ProCutCutJobSetting jobSettings;
	ProCutCutterSetting deviceSettings;

	private boolean	autoForward;

	/// Constructors //////////////////////////////////////////////////////////

	public ProCutCutterDriver(IPort port, Collection<ICutterSetting> jobSettingList, boolean autoCut) {
		this.port = port;

	}

	/// ICutterDriver Methods /////////////////////////////////////////////////

	public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException {
		// This must be called before open, which reads deviceSettings.rotate180.
		deviceSettings = (ProCutCutterSetting)settings;
	}

	/**
	 * This must be called before open, which reads jobSettings.trimChoke.
	 */
	public void loadJobSettings(ICutterSetting jobSettings) throws CutterSettingException {
		ProCutCutJobSetting jobSet = (ProCutCutJobSetting) jobSettings;
		this.jobSettings = jobSet;

	}

	public void loadLayerSettings(ICutterSetting layerSettings) throws CutterSettingException {
		ProCutCutLayerSetting layerSet = (ProCutCutLayerSetting) layerSettings;
	}

	/**
	 * Driver specific open routine. Writes the cut file to the port as ZCC.
	 * @throws IOException	if there was a problem sending the file to the cutter
	 */
	public void open(CutFile cutFile) throws IOException, CutterException, 
	InterruptedException {
		int repeatCount = 0;

		// Create a transform for the cutfile.
		AffineTransform transform1 = new AffineTransform();
		AffineTransform transform2 = new AffineTransform();

		// rotate by 180 degrees unless the device rotates itself

		if ( deviceSettings.rotate180){
			// When rotate180 is set, this rotates by 0 and leaves the geometry unchanged.
			// Otherwise the file is turned by pi radians.
			transform1.rotate(0);
		}
		else{
			transform1.rotate(Math.PI);
		}
		CutFile rotatedCutFile1 = null;
		CutRegMark rotatecutRegMarkSlash = null;
		CutRegMark rotatecutRegMarkBackSlash = null;
		CutRegMark rotatecutRegMarkCaret = null;
		CutRegMark rotatecutRegMarkDollar = null;

		rotatedCutFile1 = cutFile.createTransformedCutFile(transform1);		

		// translate so the top registration marks lie at the origin
		rotatecutRegMarkSlash = CutFileUtils.getTopLeftMark(rotatedCutFile1);
		rotatecutRegMarkBackSlash = CutFileUtils.getTopRightMark(rotatedCutFile1);

		// The shift takes x from the top-left mark and y from the top-right mark. For example,
		// with marks at (-500, -20) and (-10, -30), the shift is (+500, +30).
		transform2.translate(-rotatecutRegMarkSlash.x, 
				-rotatecutRegMarkBackSlash.y);

		CutFile rotatedCutFile2 = null;

		// create transform
		rotatedCutFile2 = rotatedCutFile1.createTransformedCutFile(transform2);
		// The job metadata is copied onto the transformed file by hand, field by field.
		rotatedCutFile2.mediaName = cutFile.mediaName;
		rotatedCutFile2.jobName = cutFile.jobName;
		rotatedCutFile2.fileName = cutFile.fileName;
		rotatedCutFile2.applicationName = cutFile.applicationName;
		rotatedCutFile2.height_mm = cutFile.height_mm;
		rotatedCutFile2.width_mm = cutFile.width_mm;
		rotatedCutFile2.deviceName = cutFile.deviceName;
		double scaleX = 1.0, scaleY = 1.0;
		{

			// An empty barcode is replaced with a unique ID taken from the job name. This changes
			// the caller's cutFile and the transformed copy.
			if ("".equals(cutFile.getBarcode())) {
				cutFile.setBarcode(FileNameCreator.getUniqueID(new File(cutFile.jobName)));
				rotatedCutFile2.setBarcode(cutFile.getBarcode());
			}
			//When writing to a FolderPort, drop off a .bmp preview and the .zcc named
			//after the job name root and the file name
			if (port.type() == PortType.Folder) {
				String fileName = cutFile.fileName;
				String jobName = cutFile.jobName;
				// The job name is cut at ".Print", or kept whole without it. For example,
				// "Job1.Print.xml" with fileName "a" gives "Job1_a".
				int printIndex = jobName.indexOf(".Print");
				String fileRoot = printIndex >= 0 ? jobName.substring(0, printIndex) : jobName;
				String tempName = fileRoot +"_" + fileName;
				String Path= OnyxApp.getProperty("onyx_home_dir");
				// If the home directory is unset, the path starts with "null", the preview open
				// fails and only a log entry is written.
				if (Path != null)
					Path+="\\Cutter\\Oce ProCut\\";
				FileInputStream in = null;
				byte [] b;
				try
				{
					in = new FileInputStream(Path + fileName + ".bmp");
					b = new byte[1024];
					((FolderPort) port).setFile(tempName +".bmp");
					port.open();
					int count;
					while ((count = in.read(b)) > 0) {
						// Only the bytes actually read are written. A short final read is trimmed
						// so no stale buffer data goes out.
						port.write(count == b.length ? b : Arrays.copyOf(b, count));
					}
				}
				catch (IOException e) {
					// A missing preview is logged and the job carries on, so the ZCC is still
					// written.
					ErrorLog.getInstance().logError(
							"Preview does not exist. " + e.getLocalizedMessage());
				} 		
				finally {
					// The port is only closed when the preview file was opened, which matches when
					// port.open was reached.
					if (in != null){
						in.close();
						port.close();
					}
				}
				((FolderPort) port).setFile(tempName +".zcc");
			}
			//Start treating the file
			port.open();
			// The ZCC is written from the transformed copy, with the rotate flag and the job's
			// trim choke.
			CutFileZCCUtils.writeProCutZCC(rotatedCutFile2, port, deviceSettings.rotate180, jobSettings.trimChoke);
			port.close();

		}
	}

	/**
	 * Cut a file. Does nothing for this driver; the output is written in open.
	 * @throws IOException	if there was a problem sending the file to the cutter
	 */
	public void cut(CutFile cutFile) throws IOException, CutterException, 
	InterruptedException {

	}

	/**
	 * Cut a layer. Does nothing for this driver.
	 * @param layer the layer to be cut
	 * @throws IOException 	if there was a problem sending the file to the cutter
	 */	
	public void cut(CutLayer layer) throws IOException, CutterException, 
	InterruptedException {

	}

	/**
	 * Cut a cut path. Does nothing for this driver.
	 * @param cutPath the cutPath to be cut
	 * @throws IOException 	if there was a problem sending the file to the cutter
	 */	
	public void cut(CutPath cutPath) throws IOException, CutterException, 
	InterruptedException {
	}

	public void close() throws IOException, CutterException, 
	InterruptedException {
	}

	public boolean enableRollServer() {
		return false;
	}

	public RollJobInfo readRollServer() {
		return null;

	}

	public boolean disableRollServer() {
		return false;
	}

	public boolean hasUI() {
		return false;
	}

	/**
	 * Only curves, job options and device options are reported as supported.
	 */
	public boolean driverSupports(ICutterDriver.SupportedFeature f) {
		if (f.equals(SupportedFeature.CURVES))
			return true;
		else if (f.equals(SupportedFeature.JOBOPTIONS))
			return true;
		else if (f.equals(SupportedFeature.DEVICEOPTIONS))
			return true;
		else
			return false;
	}

	public void setRotation(Rotate rotate) {

	}

	@Override
	public JComponent createProxy(UIProperty p, UIType type) {
		return new JPanel();
	}


}
