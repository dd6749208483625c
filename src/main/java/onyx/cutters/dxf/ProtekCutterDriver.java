/*
 * Turns a whole cut file into one DXF written to the port inside open; the cut and close methods
 * do no work. loadCutterSettings and loadJobSettings must run before open, which reads rotate180
 * and outputScale from them. open rotates and shifts the file, copies job metadata onto the copy,
 * picks a scale, names the folder output, then writes the DXF between port open and close.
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

public class ProtekCutterDriver implements ICutterDriver {
	// immutable
	private boolean autoForward;

	// settings
	ProtekCutJobSetting jobSettings;

	ProtekCutterSetting cutterSettings;

	private IPort port;

	private double outputScale;

	public ProtekCutterDriver(IPort port, Collection<ICutterSetting> settings,
			boolean autoForward) {
		this.port = port;
	}

	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException {
		// The cast throws ClassCastException for any other setting type; open dereferences this
		// field, so it must be loaded first.
		cutterSettings = (ProtekCutterSetting) settings;
	}

	public void loadJobSettings(ICutterSetting settings)
			throws CutterSettingException {
		jobSettings = (ProtekCutJobSetting) settings;
	}

	public void loadLayerSettings(ICutterSetting settings)
			throws CutterSettingException {

	}

	/*
	 * Writes the whole cut file as a DXF to the port in one pass.
	 */
	public void open(CutFile file) throws IOException, CutterException,
			InterruptedException {
		AffineTransform rotTrans = new AffineTransform();
		AffineTransform moveTrans = new AffineTransform();
		if (cutterSettings.rotate180) {
			rotTrans.rotate(0);
		} else {
			rotTrans.rotate(Math.PI);
		}

		CutRegMark topLeftMark = null;
		CutRegMark topRightMark = null;
		CutRegMark rRM = null;
		CutRegMark mRM = null;

		// The rotation is applied before the marks are looked up, so mark positions are measured
		// in rotated coordinates.
		CutFile transCut = file.createTransformedCutFile(rotTrans);

		topLeftMark = CutFileUtils.getTopLeftMark(transCut);
		topRightMark = CutFileUtils.getTopRightMark(transCut);
		// Shifts by the top-left mark's x and the top-right mark's y, so those two coordinates
		// become zero in the second transformed copy.
		moveTrans.translate(-topLeftMark.x, -topRightMark.y);

		transCut = transCut.createTransformedCutFile(moveTrans);
		// The transformed copy receives the original file's names and sizes here so the DXF writer
		// sees the same job metadata.
		transCut.mediaName = file.mediaName;
		transCut.jobName = file.jobName;
		transCut.fileName = file.fileName;
		transCut.applicationName = file.applicationName;
		transCut.height_mm = file.height_mm;
		transCut.width_mm = file.width_mm;

		// Maps the job's scale index to the multiplier passed to the DXF writer, e.g. index 4
		// gives 25.4 and index 5 gives 254.0; any index outside 0 to 6 falls back to 100.0, the
		// same as index 2.
		switch (jobSettings.outputScale) {
		case 0:
			outputScale = 1.0;
			break;
		case 1:
			outputScale = 10.0;
			break;
		case 2:
			outputScale = 100.0;
			break;
		case 3:
			outputScale = 1000.0;
			break;
		case 4:
			outputScale = 25.4;
			break;
		case 5:
			outputScale = 254.0;
			break;
		case 6:
			outputScale = 2540.0;
			break;
		default:
			outputScale = 100.0;
		}

		// Only an empty barcode is replaced; a null barcode fails the equals test and is left as
		// is.
		if ("".equals(file.getBarcode())) {
			file.setBarcode(FileNameCreator.getUniqueID(new File(file
					.jobName)));
		}

		// For a folder port the output is named jobName_fileName.dxf, e.g. job Sign and file logo
		// give Sign_logo.dxf.
		if (port.type() == PortType.Folder) {
			String fName = file.fileName;
			((FolderPort) port).setFile(file.jobName + "_" + fName
					+ ".dxf");
		}
		port.open();
		CutFileDXFUtils.writeDXF(transCut, port, outputScale, true, true);
		port.close();
	}

	public void cut(CutFile file) throws IOException, CutterException,
			InterruptedException {
	}

	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException {
	}

	public void cut(CutPath path) throws IOException, CutterException,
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

	public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
		if (feature.equals(ICutterDriver.SupportedFeature.CURVES)) {
			return false;
		} else if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		} else if (feature.equals(ICutterDriver.SupportedFeature.DEVICEOPTIONS)) {
			return true;
		}
		return false;
	}

	public void setRotation(ICutterDriver.Rotate rotate) {
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}

}
