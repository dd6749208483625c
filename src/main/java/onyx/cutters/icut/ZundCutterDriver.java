/*
 * Writes an i-cut script file through a folder port, one file per cut file, named after its
 * barcode. open writes a header and inch units, then each registration mark, then each path of
 * each layer as MoveTo and LineTo lines. Coordinates are converted from millimetres to inches and
 * written y first, then x. The port, the open flag and the number format are shared state set up
 * in open, which regMark, moveTo and lineTo rely on, so these helpers are only valid after open
 * has run. The cut, settings and roll-server methods do nothing or return fixed values.
 */
package onyx.cutters.icut;

import java.awt.Point;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;

import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.core.util.ByteString;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.UnitConvert;

public class ZundCutterDriver implements ICutterDriver {

	
	private IPort port;
	private boolean isPortOpen;	
	private DecimalFormat decimalFormat;

	public ZundCutterDriver(IPort port) {
		this.port = port;
	}
	
	@Override
	public void loadCutterSettings(ICutterSetting setting) throws CutterSettingException {}

	@Override
	public void loadJobSettings(ICutterSetting setting) throws CutterSettingException {}

	@Override
	public void loadLayerSettings(ICutterSetting setting) throws CutterSettingException {}

	public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException {
		
		try {
		
			// For any other port type, open returns without writing anything and leaves isPortOpen
			// false, so a later close does not touch the port.
			if(!(port instanceof FolderPort)){
				return;
			}
			
			//Set to the filename the required extension
			((FolderPort)port).setFile(cutFile.getBarcode() + ".cut");
			
			port.open();
			// The flag is set only after port.open returns, so close skips a port whose open
			// threw.
			isPortOpen = true;
			
			port.write(new ByteString("MGE i-cut script\n\n"));
			port.write(new ByteString("SystemUnits Inch Local\n"));
			
			//Initialize the number format. We want always a dot to separate the decimal values
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			// The default symbols follow the locale and may use a comma. The pattern always writes
			// six decimals, so 12.5 becomes "12.500000".
			symbols.setDecimalSeparator('.');
			decimalFormat = new DecimalFormat("0.000000",symbols);
			
			for(CutRegMark mark:cutFile.getRegistrationMarks()){
				regMark(mark);
			}
			
			for(CutLayer layer:cutFile.getLayers()){
				for(CutPath path:layer.getPaths()){
					// The segments are copied into a LinkedList so that getLast can reach the
					// path's final end point for the closed test below.
					LinkedList<IPathSegment> pathSegments = new LinkedList<IPathSegment>(path.getPathSegments());
					for(IPathSegment segment:pathSegments){
						switch (segment.getSegmentType()) {
						case MOVE_TO:
							Point point = segment.getEndPoint();
							
							// A path ending where it starts is marked as closed
							if(point.equals(pathSegments.getLast().getEndPoint())){
								moveTo(point,"Closed",layer.getName());
							}else{
								moveTo(point,"Open",layer.getName());
							}
							break;
						case LINE_TO:
							lineTo(segment.getEndPoint(),"Corner");
							break;
						case CUBIC_TO:
							// A cubic is written as two Bezier-labelled control-point lines
							// followed by a Corner line for its end point.
							lineTo(segment.getFirstControlPoint(),"Bezier");
							lineTo(segment.getSecondControlPoint(),"Bezier");
							lineTo(segment.getEndPoint(),"Corner");
							break;
						}
					}
				}
				
			}
		} catch (InterruptedException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}


	}

	@Override
	public void cut(CutFile file) throws IOException, CutterException, InterruptedException {}

	@Override
	public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException {}

	@Override
	public void cut(CutPath path) throws IOException, CutterException, InterruptedException {}

	public void close() throws IOException, CutterException, InterruptedException {
		// After the first close clears the flag, further calls do nothing.
		if(port != null && isPortOpen){
			port.close();
			isPortOpen = false;
		}
	}
	
	private void regMark(Point point) throws IOException
	{
		// Every command writes y before x, so regMark, moveTo and lineTo must keep the same order.
		String yy = decimalFormat.format(UnitConvert.mm2inches(point.y));
		String xx = decimalFormat.format(UnitConvert.mm2inches(point.x));
		port.write(new ByteString("RegMark " + yy + ", " + xx + ", Regmark\n"));
	}

    private void moveTo(Point point,String label, String layerLabel) throws IOException
    {
        // write the move command to the i-cut file
        String yy = decimalFormat.format(UnitConvert.mm2inches(point.y));
        String xx = decimalFormat.format(UnitConvert.mm2inches(point.x));
        port.write(new ByteString("MoveTo " + yy + ", " + xx + ", "+ label +", "+ layerLabel + "\n"));
   
    }

    private void lineTo(Point point, String label) throws IOException
    {
        String yy = decimalFormat.format(UnitConvert.mm2inches(point.y));
        String xx = decimalFormat.format(UnitConvert.mm2inches(point.x));
    	port.write(new ByteString("LineTo " + yy + ", " + xx + ", "+ label +"\n"));
    }

	@Override
	public boolean enableRollServer() {return false;}

	@Override
	public boolean disableRollServer() {return false;}

	@Override
	public boolean hasUI() {return false;}

	@Override
	public JComponent createProxy(UIProperty property, UIType type) {return null;}

	@Override
	public RollJobInfo readRollServer() {return null;}

	@Override
	public void setRotation(Rotate rotate) {}

	@Override
	public boolean driverSupports(SupportedFeature supportedFeature) {
		// CURVES is the only feature reported as supported. Every other value gives false.
		if(supportedFeature.equals(SupportedFeature.CURVES)){
			return true;
		}
		else{
			return false;
		}
	}
}
