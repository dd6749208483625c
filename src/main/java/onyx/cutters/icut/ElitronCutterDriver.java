/*
 * Writes a cut file as one Elitron XML document in a single open call. loadCutterSettings must run
 * before open, because open reads the rotation flag from the stored ElitronCutterSetting. open
 * rotates the file, shifts it so two registration-mark coordinates land on zero, copies the job
 * details onto it, fills in a missing barcode, names the output file for folder ports and writes
 * the XML through the port. The cut and close methods do nothing, and the roll-server and UI
 * queries report no support.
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
import onyx.cutters.languages.xml.CutFileElitronXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class ElitronCutterDriver implements ICutterDriver {
    
    private IPort port;
    /**
     * Null until loadCutterSettings runs; open dereferences it and throws NullPointerException if
     * it is still unset.
     */
    ElitronCutterSetting settings;
    private boolean autoForward;

    public ElitronCutterDriver(IPort port, Collection<ICutterSetting> cutJobSettings,boolean autoForward) {
        this.port = port;
    }


    @Override
    public void loadCutterSettings(ICutterSetting setting)
                                                          throws CutterSettingException {
        // The cast throws ClassCastException for any setting that is not an ElitronCutterSetting.
        ElitronCutterSetting theSettings = (ElitronCutterSetting) setting;
        settings = theSettings;
        

    }

    public void loadJobSettings(ICutterSetting setting) // the CutJobSetting is never applied to the cutter
                                                        throws CutterSettingException {
        ElitronCutJobSetting theCutJobSettings = (ElitronCutJobSetting)setting;


    }

    public void loadLayerSettings(ICutterSetting setting)
                                                         throws CutterSettingException {
        ElitronCutLayerSetting theCutLayerSettings = (ElitronCutLayerSetting)setting;

    }
    
    public void open(CutFile cutTree) throws IOException, CutterException,
            InterruptedException {

        AffineTransform trans = new AffineTransform();
        AffineTransform trans2 = new AffineTransform();
        // With rotate180 set the rotation angle is zero, which is an identity; otherwise the file
        // is turned by pi radians, that is 180 degrees about the origin.
        if(settings.rotate180){
            trans.rotate(0);
        }
        else{
            trans.rotate(Math.PI);
        }
         
        CutRegMark TL = null;
        CutRegMark TR = null;
        CutRegMark BL = null;
        CutRegMark BR = null;
        
        // The marks are looked up on the rotated file, so they are read in the rotated
        // coordinates.
        CutFile transformedCutFile = cutTree.createTransformedCutFile(trans);

        TL = CutFileUtils.getTopLeftMark(transformedCutFile);
        TR = CutFileUtils.getTopRightMark(transformedCutFile);
        
        // Moves the top-left mark's x and the top-right mark's y to zero. Example: TL at (120, 40)
        // and TR at (900, 35) give a shift of (-120, -35), which puts TL at (0, 5) and TR at (780,
        // 0).
        trans2.translate(-TL.x,-TR.y);
        
        
        transformedCutFile = transformedCutFile.createTransformedCutFile(trans2);
        // These fields are set on the transformed file from the source file so the written XML
        // carries the source job's names, sizes and device.
        transformedCutFile.mediaName = cutTree.mediaName;
        transformedCutFile.jobName = cutTree.jobName;
        transformedCutFile.fileName = cutTree.fileName;
        transformedCutFile.applicationName = cutTree.applicationName;

        transformedCutFile.height_mm = cutTree.height_mm;
        transformedCutFile.width_mm = cutTree.width_mm;
        transformedCutFile.deviceName = cutTree.deviceName;
        
        
        // An empty barcode gets an ID made from the job name, set on cutTree and on the file that
        // is written.
        if ("".equals(cutTree.getBarcode())) {
            cutTree.setBarcode(FileNameCreator.getUniqueID(new File(cutTree.jobName)));
            transformedCutFile.setBarcode(cutTree.getBarcode());
        }
        // create only one XML file for all layers
        if (port.type() == PortType.Folder) {
            String portName = cutTree.fileName;
            // the file is set for all layers
            
            ((FolderPort) port).setFile(cutTree.jobName + "_"
                                        + portName + ".xml");
        }

        // The port is opened only for this write and closed right after it; if the write throws,
        // close is not reached.
        port.open();
        CutFileElitronXMLUtils.writeElitronXML(transformedCutFile, port, 0, null, true);
        port.close();
        
    }   

    public void cut(CutFile cutTree) throws IOException, CutterException,
            InterruptedException {

    }

    public void cut(CutLayer cutTree) throws IOException, CutterException,
            InterruptedException {

    }

    public void cut(CutPath cutFigure) throws IOException, CutterException,
            InterruptedException {

    }

    public void close() throws IOException, CutterException,
            InterruptedException {
    
    }
    
    /**
     * No roll server is offered: enabling and disabling both report false, and a read returns
     * null.
     */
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

    public boolean driverSupports(SupportedFeature feature) {
        // Only JOBOPTIONS is reported as supported; every other feature gives false.
        if (feature.equals(SupportedFeature.JOBOPTIONS))
            return true;
        else
            return false;
    }

    @Override
    public JComponent createProxy(UIProperty uiProperty, UIType context) {

        // Each call returns a new, empty panel.
        return new JPanel();
    }

	public void setRotation(Rotate rotate) {
		
	}
}
