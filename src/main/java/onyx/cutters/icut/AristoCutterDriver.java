/*
 * Turns a cut file into an XML job written to a port. loadCutterSettings must run before open,
 * because open reads the rotate flag from the loaded AristoCutterSetting. open rotates the file,
 * then shifts it so the registration marks define the origin. It copies the job metadata onto the
 * result, fills in a barcode when none is set and names the output when the port is a folder. The
 * XML is written through CutFileAristoXMLUtils between port.open and port.close. JOBOPTIONS is the
 * only feature it reports, and it offers no UI.
 */
package onyx.cutters.icut;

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
import onyx.cutters.languages.xml.CutFileAristoXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class AristoCutterDriver implements ICutterDriver {
	
	private IPort port;
	/**
	 * Set by loadCutterSettings; open dereferences it, so loading must come first.
	 */
	AristoCutterSetting settings;
	private boolean autoForward;


	
	public AristoCutterDriver(IPort port, Collection<ICutterSetting>			jobSettings, boolean isAutoCutEnabled) {
		
		this.port = port;
	}

	public void close() throws IOException, CutterException,
			InterruptedException {

	}

	public void cut(CutFile crop) throws IOException, CutterException,
			InterruptedException {

	}

	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException {

	}

	public void cut(CutPath path) throws IOException, CutterException,
			InterruptedException {

	}

	/**
	 * JOBOPTIONS is the only feature reported as supported; any other returns false.
	 */
	public boolean driverSupports(SupportedFeature feature) {
		if (feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		else
			return false;
	}

	public boolean hasUI() {
		return false;
	}

	/**
	 * The argument must be an AristoCutterSetting, or the cast throws ClassCastException.
	 */
	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException {
		
		this.settings = (AristoCutterSetting)settings;
	}

	public void loadJobSettings(ICutterSetting settings)
			throws CutterSettingException {
		
		AristoCutJobSetting st = (AristoCutJobSetting)settings;
	}

	public void loadLayerSettings(ICutterSetting settings)
			throws CutterSettingException {
		
		AristoCutLayerSetting st = (AristoCutLayerSetting)settings;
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

	@Override
	public void open(CutFile crop) throws IOException, CutterException,
			InterruptedException {


		AffineTransform tr = new AffineTransform();	

		AffineTransform trSize = new AffineTransform();
		
		
		if (!settings.rotate180)
			tr.rotate(Math.PI);
		else
			tr.rotate(0);
		
		CutRegMark topLeft = null;
		CutRegMark topRight = null;
		CutRegMark bottomLeft = null;
		CutRegMark bottomRight = null;
		
		// The rotation is applied first, so the marks read below are measured in rotated
		// coordinates.
		CutFile rotateCrop = crop.createTransformedCutFile(tr);		
		
		topLeft = CutFileUtils.getTopLeftMark(rotateCrop);
		topRight = CutFileUtils.getTopRightMark(rotateCrop);
		

		// Moves the top-left mark's x and the top-right mark's y to zero; for example, marks at
		// x=12 and y=30 give translate(-12, -30), so the point (12, 30) lands at (0, 0).
		trSize.translate(-(topLeft.x), -(topRight.y));

		CutFile translatedCrop = rotateCrop.createTransformedCutFile(trSize);
		// The transformed copy takes its names, size and device from the untransformed input, so
		// the written job carries them.
		translatedCrop.mediaName = crop.mediaName;
		translatedCrop.jobName = crop.jobName;
		translatedCrop.fileName = crop.fileName;
		translatedCrop.applicationName = crop.applicationName;
		translatedCrop.height_mm = crop.height_mm;
		translatedCrop.width_mm = crop.width_mm;
		translatedCrop.deviceName = crop.deviceName;
		// An empty barcode is replaced by a unique ID built from a File for jobName; the ID is
		// stored on the input and copied to the output.
		if("".equals(crop.getBarcode()))
		{
			crop.setBarcode(FileNameCreator.getUniqueID(new File(crop.jobName)));
			translatedCrop.setBarcode(crop.getBarcode());
		}
		
		// A folder port gets the file name jobName, an underscore, fileName and .xml; for example,
		// job "A" and file "b.pdf" give "A_b.pdf.xml".
		if(port.type() == PortType.Folder)
		{
			String jobName = crop.fileName;
			String finalJobName = crop.jobName +"_"+ jobName + ".xml";	
			((FolderPort)port).setFile(finalJobName);
		}
		
		// The port is opened only once the transformed file and the output name are ready, and it
		// is closed right after the XML is written.
		port.open();
		CutFileAristoXMLUtils.writeAristoXML(translatedCrop, port , true);
		port.close();

	}
	@Override
	public void setRotation(Rotate rotation) {
		
	}

	@Override
	public JComponent createProxy(UIProperty propertyID, UIType hints) {
		
		// Returns an empty panel for any property, in line with hasUI returning false.
		return new JPanel();
	}

}
