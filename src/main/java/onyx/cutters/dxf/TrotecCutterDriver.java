/*
 * Writes a cut file out as a DXF file. Open turns the file according to the cutter setting
 * rotate180, shifts it to the origin, copies the job metadata across, picks a scale from the job
 * setting and writes the result through the port. Call loadCutterSettings and loadJobSettings
 * before open, because open reads both without a null check. The cut, close and roll-server
 * methods have empty or constant bodies, so all output happens inside open.
 */
package onyx.cutters.dxf;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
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
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class TrotecCutterDriver implements ICutterDriver {
	private IPort port;
	TrotecCutJobSetting jobSettings;
	TrotecCutterSetting cutterSettings;
	private boolean autoForward;
	/**
	 * Factor passed to the DXF writer; open sets it from jobSettings.outputScale on every call.
	 */
	private double outputScale;

	public TrotecCutterDriver(IPort port, Collection<ICutterSetting> cutJobSettings, boolean autoForward) {
		this.port = port;
	}

	public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException {
		this.cutterSettings = (TrotecCutterSetting) settings;
	}

	public void loadJobSettings(ICutterSetting settings) throws CutterSettingException {
		this.jobSettings = (TrotecCutJobSetting) settings;
	}

	public void loadLayerSettings(ICutterSetting settings) throws CutterSettingException {

	}

	public void open(CutFile cutfile) throws IOException, CutterException, InterruptedException {
		final AffineTransform tRotate = new AffineTransform();
		final AffineTransform tToZero = new AffineTransform();
		
		// Rotate the cutFile 180 degrees unless rotate180 is set
		if(cutterSettings.rotate180){
			tRotate.rotate(0);	// Does nothing
		}else{
			tRotate.rotate(Math.PI); // 180 degrees
		}

		// move the cutFile to posX(0) and posY(0)
		CutRegMark leftmost = null;
		CutRegMark topmost = null;
		CutRegMark bottommost = null;
		CutRegMark rightmost = null;
		CutFile rotatedCutFile = cutfile.createTransformedCutFile(tRotate);
		CutRegMark left = CutFileUtils.getTopLeftMark(rotatedCutFile);
		CutRegMark top = CutFileUtils.getTopRightMark(rotatedCutFile);
		// The new origin takes the x of the top-left mark and the y of the top-right mark. For
		// example, marks at x = -500 and y = -300 give a shift of (500, 300), which puts them at
		// 0. The marks are looked up on the rotated file, so they reflect the turned layout.
		tToZero.translate(-left.x, -top.y);

		// translate the rotated file.
		CutFile translatedCutFile = rotatedCutFile.createTransformedCutFile(tToZero);
		// The transformed copy gets its names and sizes from the original here. Width and height
		// are copied as given, which is correct because a 180 degree turn does not swap them.
		translatedCutFile.mediaName = cutfile.mediaName;
		translatedCutFile.jobName = cutfile.jobName;
		translatedCutFile.fileName = cutfile.fileName;
		translatedCutFile.applicationName = cutfile.applicationName;
		translatedCutFile.height_mm = cutfile.height_mm;
		translatedCutFile.width_mm = cutfile.width_mm;

		// determine the scale.
		switch (jobSettings.outputScale) {
		// Codes 0 to 6 map to fixed factors, and any other code falls back to 100, the same as
		// code 2. For instance, code 4 writes with a factor of 25.4.
		case 0:
			outputScale = 1;
			break;
		case 1:
			outputScale = 10;
			break;
		case 2:
			outputScale = 100;
			break;
		case 3:
			outputScale = 1000;
			break;
		case 4:
			outputScale = 25.4;
			break;
		case 5:
			outputScale = 254;
			break;
		case 6:
			outputScale = 2540;
			break;
		default:
			outputScale = 100;
			break;
		}

		// make sure the file has a barcode.
		if ("".equals(cutfile.getBarcode()))
			cutfile.setBarcode(FileNameCreator.getUniqueID(new File(cutfile.jobName)));

		// Only a folder port gets a file name, built as jobName_fileName.dxf, so job A with file b
		// becomes A_b.dxf.
		if (port.type() == PortType.Folder) {
			String file = cutfile.fileName;
			((FolderPort) port).setFile(cutfile.jobName +"_"+ file+".dxf");
		}

		// The port is opened just for this one write and closed once writeDXF returns.
		port.open();
		CutFileDXFUtils.writeDXF(translatedCutFile, port, outputScale, true, false);
		port.close();
	}

	public void cut(CutFile cutfile) throws IOException, CutterException, InterruptedException {

	}

	public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException {

	}

	public void cut(CutPath path) throws IOException, CutterException, InterruptedException {

	}

	public void close() throws IOException, CutterException, InterruptedException {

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

	public boolean driverSupports(SupportedFeature f) {
		// Reports true for curves, job options and device options, and false for every other
		// feature.
		if (f.equals(ICutterDriver.SupportedFeature.CURVES)) {
			return true;
		} else if (f.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		} else if (f.equals(ICutterDriver.SupportedFeature.DEVICEOPTIONS)) {
			return true;
		}

		return false;
	}

	public void setRotation(Rotate r) {

	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}
}
