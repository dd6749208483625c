/*
 * Exports a cut file as MultiCam XML through a port. open turns the job by 180 degrees unless the
 * cutter setting rotate180 is set, then shifts it so the top registration marks sit at the origin.
 * It copies the job details onto the shifted copy and writes that copy out. Both
 * loadCutterSettings and loadJobSettings must run before open, because open reads from both
 * objects.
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
import onyx.cutters.languages.xml.CutFileMultiCamXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class MultiVisionCutterDriver implements ICutterDriver {

    
    private IPort port;
    MultiVisionCutJobSetting jobSettings;
    MultiVisionCutterSetting cutterSettings;
    private boolean autoForward;

    /**
     * Only the port is kept, so cutterSettings and jobSettings stay null until the load methods
     * assign them.
     */
    public MultiVisionCutterDriver(IPort port, Collection<ICutterSetting> settings, boolean autoForward) {
	this.port = port;
    }

    public void loadCutterSettings(ICutterSetting settings)
	    throws CutterSettingException {
	// The cast throws ClassCastException for any other setting type.
	this.cutterSettings = (MultiVisionCutterSetting) settings;
    }

    public void loadJobSettings(ICutterSetting settings)
	    throws CutterSettingException {
	this.jobSettings = (MultiVisionCutJobSetting) settings;

    }

    public void loadLayerSettings(ICutterSetting settings)
	    throws CutterSettingException {

    }

    public void open(CutFile cutFile) throws IOException, CutterException,
	    InterruptedException {
	// Before the file is written:
	// 1. The file is rotated by 180 degrees unless rotate180 is set
	// 2. The top marks are moved to the origin

	AffineTransform rotateTransform = new AffineTransform();
	AffineTransform translateTransform = new AffineTransform();
	

	
	// rotate(0) leaves the identity, so with rotate180 set the geometry is not turned; rotating by
	// pi about the origin maps each point (x, y) to (-x, -y).
	if (cutterSettings.rotate180){
	    rotateTransform.rotate(0);
	} else {
	    rotateTransform.rotate(Math.PI);
	}
	CutRegMark reg1 = null;
	CutRegMark reg2 = null;
	CutRegMark reg3 = null;
	CutRegMark reg4 = null;
	// The marks are looked up on the rotated copy, so top-left and top-right mean the orientation
	// after rotation.
	CutFile rotatedFile = cutFile.createTransformedCutFile(rotateTransform);
	
	CutRegMark leftReg = CutFileUtils.getTopLeftMark(rotatedFile);
	CutRegMark rightReg = CutFileUtils.getTopRightMark(rotatedFile);

	
	//Move marks to 0,0
	translateTransform.translate(-leftReg.x, -rightReg.y);
	
	// The shift takes its x from the top-left mark and its y from the top-right mark; marks at
	// (-1200, -40) and (-100, -40) give a shift of (1200, 40), which puts the top-left mark at (0,
	// 0).
	CutFile translatedFile = rotatedFile.createTransformedCutFile(translateTransform);
	
	// Copy the job meta data over to the transformed file
	translatedFile.mediaName = cutFile.mediaName;
	translatedFile.jobName = cutFile.jobName;
	translatedFile.fileName = cutFile.fileName;
	translatedFile.applicationName = cutFile.applicationName;
	translatedFile.height_mm = cutFile.height_mm;
	translatedFile.width_mm = cutFile.width_mm;
	
	// Only an empty barcode is replaced, using a unique ID derived from the job name treated as a
	// file path. The new barcode is stored on the incoming cutFile and on the file that is written.
	if ("".equals(cutFile.getBarcode())){
	    // Reached only for an empty string; a null barcode fails the equals test and is written
	    // unchanged.
	    File file = new File(cutFile.jobName);
	    cutFile.setBarcode(FileNameCreator.getUniqueID(file));
	    translatedFile.setBarcode(cutFile.getBarcode());
	}
	
	// The folder file name joins the job name, an underscore, the file name and .xml, so job
	// Banner with file front gives Banner_front.xml, and it is set before the port is opened.
	if (port.type() == PortType.Folder){
	    FolderPort folderPort = (FolderPort)port;
	    String filename = cutFile.fileName;
	    
		    folderPort.setFile(cutFile.jobName + "_" + filename + ".xml");
	}
	

	port.open();
	// The rail fiducial flag comes from the job settings, not from the cutter setting's field of
	// the same name.
	CutFileMultiCamXMLUtils.writeMultiCamXML(translatedFile, port,
		jobSettings.useRailFiducials, true);
	port.close();
    }

    public void cut(CutFile cutFile) throws IOException, CutterException,
	    InterruptedException {

    }

    public void cut(CutLayer cutLayer) throws IOException, CutterException,
	    InterruptedException {

    }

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
     * Only curves, job options and device options report true.
     */
    public boolean driverSupports(SupportedFeature feature) {
	if (feature.equals(SupportedFeature.CURVES))
	    return true;
	if (feature.equals(SupportedFeature.JOBOPTIONS))
	    return true;
	if (feature.equals(SupportedFeature.DEVICEOPTIONS))
	    return true;

	return false;
    }

    public void setRotation(Rotate rotate) {

    }

    public JComponent createProxy(UIProperty property, UIType type) {
	return new JPanel();
    }
}
