/*
 * Turns a cut job into a text script file in a folder port. open does all of the work: it writes a
 * header, then the registration marks, then every path of every layer as MoveTo and LineTo
 * commands with coordinates passed through UnitConvert.mm2inches. The cut, close, settings and
 * roll-server methods do nothing, and curves are the only feature reported. The three private
 * writers share the decimal format that open creates, so they can run only after open has set it.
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

public class ICutCutterDriver implements ICutterDriver 
{
	private IPort port;
	private boolean isPortOpen;
	private DecimalFormat decimalFormat;

	public ICutCutterDriver(IPort port)
	{
		this.port = port;
	}

	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException
	{
	}

	public void loadJobSettings(ICutterSetting settings)
			throws CutterSettingException
	{
	}

	public void loadLayerSettings(ICutterSetting settings)
			throws CutterSettingException
	{
	}
	
	public void open(CutFile cutJob) throws IOException, CutterException,
			InterruptedException
	{
		try 
		{
			if (this.port instanceof FolderPort)
			{
				FolderPort port = (FolderPort)this.port;
				// The output file is named from the job barcode; for example, barcode 1234 gives
				// 1234.cut.
				port.setFile(cutJob.getBarcode() + ".cut");
				port.open();
				isPortOpen = true;
				
				port.write(new ByteString("MGE i-cut script\n\n"));
				port.write(new ByteString("SystemUnits Inch Local\n"));

				// A fixed '.' separator keeps the script independent of the default locale, and
				// the pattern always gives six decimals, so 1.5 is written as 1.500000.
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setDecimalSeparator('.');
				decimalFormat = new DecimalFormat("0.000000",symbols);

				for(CutRegMark regMark :cutJob.getRegistrationMarks())
				{
					regMark(regMark);
				}

				for (CutLayer cutLayer: cutJob.getLayers())
				{
					for (CutPath cutPath: cutLayer.getPaths())
					{
						// The segments are copied into a LinkedList so that getLast can reach the
						// path's final end point for the closed test below.
						LinkedList<IPathSegment> ps = new LinkedList<IPathSegment>(cutPath.getPathSegments());

						for (IPathSegment p: ps)
						{
							switch (p.getSegmentType())
							{
							case MOVE_TO:
								// A move is tagged Closed when its target equals the end point of
								// the path's last segment, and Open otherwise; only MoveTo lines
								// carry the layer name.
								if (p.getEndPoint().equals(ps.getLast().getEndPoint()))
								{
									// Last moves to equal first --> ensure two points are equal
									// so we get a closed polygon
									moveTo(p.getEndPoint(), "Closed",
											cutLayer.getName());
								}
								else
									moveTo(p.getEndPoint(),"Open",
											cutLayer.getName());

								break;

							case LINE_TO:
								lineTo(p.getEndPoint(),"Corner");
								break;

							case CUBIC_TO:
								// A cubic segment becomes three LineTo lines: both control points
								// tagged Bezier, then the end point tagged Corner.
								lineTo(p.getFirstControlPoint(),"Bezier");
								lineTo(p.getSecondControlPoint(),"Bezier");
								lineTo(p.getEndPoint(),"Corner");
								break;
							}
						}
					}
				}
				port.close();
			}
		}
		catch (IOException e) 
		{
			throw e;
		}

	}

	public void cut(CutFile file) throws IOException, CutterException,
			InterruptedException
	{

	}

	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException
	{
	}

	public void cut(CutPath path) throws IOException, CutterException,
			InterruptedException
	{

	}

	public void close() throws IOException, CutterException, InterruptedException
	{

	}

	public boolean enableRollServer()
	{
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

	private void regMark(Point regMark) throws IOException
	{
		// Each writer emits y before x, each value converted and formatted with the shared
		// pattern, and ends the command with a newline.
		String yText = decimalFormat.format(UnitConvert.mm2inches(regMark.y));
		String xText = decimalFormat.format(UnitConvert.mm2inches(regMark.x));
		port.write(new ByteString("RegMark " + yText + ", " + xText + ", Regmark\n"));
	}
	private void moveTo(Point point,String type,String layerName) throws IOException
	{
		String yText = decimalFormat.format(UnitConvert.mm2inches(point.y));
		String xText = decimalFormat.format(UnitConvert.mm2inches(point.x));
		port.write(new ByteString("MoveTo " + yText + ", " + xText + ", " + type + ", " + layerName + "\n"));
	}
	
	private void lineTo(Point point,String type) throws IOException
	{
		String yText = decimalFormat.format(UnitConvert.mm2inches(point.y));
		String xText = decimalFormat.format(UnitConvert.mm2inches(point.x));
		port.write(new ByteString("LineTo " + yText + ", " + xText + ", " + type + "\n"));
	}

	public void setRotation(Rotate param) 
	{
		// unsupported
	}

	public boolean driverSupports(SupportedFeature feature) 
	{
		// Only CURVES returns true, which matches the Bezier lines that open writes for CUBIC_TO
		// segments.
		if ( feature.equals( SupportedFeature.CURVES ) )
		{
			return true;
		}
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType uiType)
	{
		return null;
	}
}
