/*
 * Drives a cutter over a port by turning a cut file into command bytes built by a
 * GenericCutJobSetting. Calls must run open, then cut on the file, a layer or a path, then close.
 * open sends the init sequence and sets a translation that puts the file's top-left mark at the
 * origin. Each cut walks layers to paths to segments and writes one move-to or line-to per
 * segment, and close sends the end sequence and closes the port. Positions are sent as offsets
 * from lastPoint, the previous transformed end point.
 */
package onyx.cutters.generic;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class GenericCutterDriver implements ICutterDriver {

	private IPort 			port;
	private ICutterSetting 	cutterSettings;
	private ICutterSetting 	jobSettings;
	private ICutterSetting 	layerSettings;

	private AffineTransform pointTransformer;

	private Point	lastPoint;
	private boolean	interrupted;
	private boolean isPortOpen;

	public GenericCutterDriver(IPort port, ICutterSetting settings){

		// Every write goes through a BufferedPort wrapped around the given port; the constructor's
		// settings serve as the job settings until loadJobSettings replaces them.
		this.port = new BufferedPort(port);
		this.jobSettings = settings;
		pointTransformer = new AffineTransform();
		lastPoint = new Point(0, 0);
		interrupted = false;
		isPortOpen = false;
	}
	
	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException {
		cutterSettings = settings;
	}

	public void loadJobSettings(ICutterSetting settings)
			throws CutterSettingException {
		// The job settings are cast to GenericCutJobSetting in open, cut and close, so a setting
		// of another class fails there with a ClassCastException.
		jobSettings = settings;
	}

	public void loadLayerSettings(ICutterSetting settings)
			throws CutterSettingException {
		layerSettings = settings;
	}

	public void setRotation(ICutterDriver.Rotate rotate) {
		
	}
	
	public void open(CutFile file) throws IOException, CutterException,
			InterruptedException {

		port.open();
		isPortOpen = true;
		// lastPoint is reset so the first segment's offset is measured from the origin of the
		// translated space.
		lastPoint = new Point(0, 0);
		
		port.write(((GenericCutJobSetting)jobSettings).getInit().getBytes());
		// coordinates are sent relative to the top left mark
		Point tmp = CutFileUtils.getTopLeftMark(file);
		// Example: a top-left mark at (100, 200) maps a point (150, 260) to (50, 60).
		pointTransformer = AffineTransform.getTranslateInstance(-tmp.x, -tmp.y);
	}

	/**
	 * Cut the Job
	 */
	public void cut(CutFile j) throws IOException, CutterException,
			InterruptedException {
		try{
			// An interruption while cutting any layer sets interrupted and is re-thrown to the
			// caller.
			for (CutLayer l : (Collection<CutLayer>) (Collection) j.getLayers()){
				cut(l);
			}
		} catch(InterruptedException e){
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Cut
	 */
	public void cut(CutLayer l)
			throws IOException, CutterException, InterruptedException {
		try{
			for (CutPath p : (LinkedList<CutPath>) (LinkedList) l.getPaths()){
				cut(p);
			}
		} catch(InterruptedException e){
			interrupted = true;
			throw e;
		}
	}

	/**
	 * write some points
	 */
	public void cut(CutPath p) throws IOException, CutterException, InterruptedException {

		try{
			Point tmpP  = new Point();
	        // driverSupports answers true only for JOBOPTIONS, so CURVES is false and the
	        // flattened segments are always used here.
	        Collection<? extends IPathSegment> segs = driverSupports(ICutterDriver.SupportedFeature.CURVES)?
	         p.getPathSegments():p.getPathSegmentsFlattened();
	        for ( IPathSegment seg : segs ){
	        
	            // Each command carries the offset from the previous point: after a move to
	            // transformed (50, 60), a line to transformed (150, 60) is sent as lineTo(100, 0).
	            // Segment types other than MOVE_TO and LINE_TO are skipped and leave lastPoint
	            // unchanged.
	            if ( seg.getSegmentType() == IPathSegment.Type.MOVE_TO ){
	            
	                Point pt = seg.getEndPoint();
	                pointTransformer.transform(pt, tmpP);
	                port.write(((GenericCutJobSetting)jobSettings).getMoveTo(
	                		tmpP.x - lastPoint.x, tmpP.y - lastPoint.y).getBytes());
	                lastPoint = new Point(tmpP.x, tmpP.y);
	                
	            } else if ( seg.getSegmentType() == IPathSegment.Type.LINE_TO ) {
	                
	            	Point pt = seg.getEndPoint();
	                pointTransformer.transform(pt, tmpP);
	                port.write(((GenericCutJobSetting)jobSettings).getLineTo(
	                		tmpP.x - lastPoint.x, tmpP.y - lastPoint.y).getBytes());
	                lastPoint = new Point(tmpP.x, tmpP.y);
	                
	            }
	        }
		} catch(Exception e){
            // Exceptions are re-thrown with their own type, so callers can tell an interruption,
            // which also sets interrupted, from an I/O failure.
            if ( e instanceof InterruptedException ) {
            	interrupted = true;
            	throw (InterruptedException)e;
            } else if ( e instanceof IOException ){
            	throw (IOException)e;
            } else {
            	throw  (CutterException)e;
            }
        }
	}

	/**
	 * Clean Up
	 */
	public void close() throws IOException, CutterException, InterruptedException {
		// cleanup runs both after a successful end write and when that write fails, so the port is
		// closed in either case before the I/O error reaches the caller.
		try{
			port.write(((GenericCutJobSetting)jobSettings).getEnd().getBytes());
			cleanup();
		} catch(IOException e){
			cleanup();
			throw e;
		}
	}
	
	private void cleanup() throws IOException {
		// Because of isPortOpen, a second close, or a close without open, skips port.close().
		if ( port != null && isPortOpen){
			port.close();
			isPortOpen = false;
		}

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
	
	public boolean driverSupports(ICutterDriver.SupportedFeature feature){
		if(feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS))
			return true;
		else
			return false;
	}

	@Override
	public JComponent createProxy(UIProperty uiTypeProperty,
			UIType uiType) {
		return new JPanel();
	}
}
