/*
 * Converts a CutFile into a DXF file and writes it through an IPort, and all of that output
 * happens in open. open reads the rotation flag from the cutter settings and the scale choice from
 * the job settings, so loadCutterSettings and loadJobSettings must both run before it. It rotates
 * a copy of the job and shifts that copy so the registration marks sit on the axes. It then sets
 * the job's names and sizes on the shifted copy, turns the scale choice into a multiplier, and
 * writes the shifted copy between port.open and port.close.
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

public class GenericDXFCutterDriver implements ICutterDriver {

	private IPort port;
	private boolean autoForward;
	/**
	 * Multiplier handed to writeDXF, recomputed on every call to open from the job setting's
	 * outputScale index.
	 */
	private double outputScale;

	
	GenericDXFCutJobSetting jobSettings;
	GenericDXFCutterSetting cutterSettings;
	
	public GenericDXFCutterDriver(IPort port, Collection<ICutterSetting> settings, boolean autoForward){
		this.port = port;
	}
	
	/**
	 * The cast means any other ICutterSetting type fails with ClassCastException; open later reads
	 * rotate180 from this object.
	 */
	public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException {
		cutterSettings = (GenericDXFCutterSetting)settings;
	}

	public void loadJobSettings(ICutterSetting settings) throws CutterSettingException {
		// Also a cast, so the job setting must be a GenericDXFCutJobSetting; open reads its
		// outputScale index.
		jobSettings = (GenericDXFCutJobSetting)settings;
	}

	public void loadLayerSettings(ICutterSetting settings) throws CutterSettingException {
		
	}
	
	
	public void open(CutFile file) throws IOException, CutterException,
	InterruptedException {
		
		 AffineTransform atrot = new AffineTransform(); 
		 AffineTransform attotop = new AffineTransform(); 
		 
		 // With rotate180 set, the rotation is zero radians, otherwise π; the marks are then
		 // looked up in the rotated copy, not in the source file.
		 if(cutterSettings.rotate180)
			 atrot.rotate(0); 
		 else 
			 atrot.rotate(Math.PI); 
		 
		 CutRegMark mark_top_left=null;
		 CutRegMark mark_bottom_left=null;
		 CutRegMark mark_top_right=null;
		 CutRegMark mark_bottom_right=null;
		 
		 CutFile cutFile = file.createTransformedCutFile(atrot);

		 mark_top_left = CutFileUtils.getTopLeftMark(cutFile);
		 mark_top_right = CutFileUtils.getTopRightMark(cutFile);
		
		 // Shifts by the top-left mark's x and the top-right mark's y, so after the move the
		 // top-left mark lies on x = 0 and the top-right mark on y = 0.
		 attotop.translate(-mark_top_left.x, -mark_top_right.y);
		 CutFile movedToTop = cutFile.createTransformedCutFile(attotop);

		 // The names and sizes are set on movedToTop from the source file because writeDXF is
		 // given only movedToTop.
		 movedToTop.mediaName = file.mediaName;
		 movedToTop.jobName = file.jobName;
		 movedToTop.fileName = file.fileName;
		 movedToTop.applicationName = file.applicationName;
		 movedToTop.height_mm = file.height_mm;
		 movedToTop.width_mm = file.width_mm;
		 
		 // Index to multiplier: 0 gives 1, 1 gives 10, 3 gives 1000, 4 gives 25.4, 5 gives 25.4 *
		 // 10 = 254, 6 gives 2540; index 2 and any unlisted value fall to the default of 100.
		 switch (jobSettings.outputScale) {
		 	case 0:
		 		outputScale = 1;
		 		break;
		 	case 1:
		 		outputScale = 10;
		 		break;
		 	case 3:
		 		outputScale = 1000;
		 		break;

		 	case 4:
		 		outputScale = 25.4;
		 		break;
		 	case 5:
		 		outputScale = 25.4 * 10;
		 		break;
		 	case 6:
		 		outputScale = 25.4 * 100;
		 		break;
		 	default:
		 		outputScale = 100;	
		 	break;
		 
		 }
		 
		// An empty barcode is replaced by a unique ID derived from a File named after the job; a
		// null barcode is left as it is, because "".equals(null) is false.
		if ("".equals(file.getBarcode()))
			file.setBarcode(FileNameCreator.getUniqueID(new File(file.jobName)));
		
		// Only a folder port gets a target name, built as jobName_fileName.dxf, for example
		// "Job1_logo.dxf"; other port types are opened unchanged.
		if(port.type() == PortType.Folder){
			String fileName = file.fileName;
			((FolderPort)port).setFile(file.jobName + "_" + fileName + ".dxf");
		}	
		
		port.open();
		
		CutFileDXFUtils.writeDXF(movedToTop, port,outputScale, true,false);
		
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

	/**
	 * Returns true only for JOBOPTIONS and DEVICEOPTIONS; CURVES and every other feature give
	 * false.
	 */
	public boolean driverSupports(SupportedFeature feature) {
		if (feature.equals(ICutterDriver.SupportedFeature.CURVES)) {
			return false;
		}
		else if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		}
		else if (feature.equals(ICutterDriver.SupportedFeature.DEVICEOPTIONS)) {
			return true;
		}
		return false;
	}

	public void setRotation(Rotate rotate) {
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}
	
}
