/*
 * Turns an XML cut file into a CutFile using SAX callbacks. startElement copies the cut-list
 * attributes into cutFile and adds reg marks and cut options to it. It also builds each cut-path's
 * geometry in currentPath from point and spline elements. endElement wraps each finished path as a
 * CutPath, notes its layer name in pathNameMap and appends it to paths. After the document is
 * read, createCutFile groups those paths into CutLayers and attaches setting names from
 * layersettings. parse resets only bPShopStyle, so the collections and cutFile keep what earlier
 * calls on the same instance stored.
 */
package onyx.core.cutfile.xml;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutOption;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.CutRotation;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.UnitConvert;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses CutFiles stored in XML format into <i>CutFile</i> instances.
 *
 */
@LanguageResourceKey("core/cutpath")
public class CutFileXMLParser 
extends DefaultHandler
{
	/**
	 * May be null, and then no termination checks are made.
	 */
	private Worker worker;
	/**
	 * Receives the cut-list attributes, reg marks and options while parsing, and its layers in
	 * createCutFile.
	 */
	CutFile cutFile = new CutFile();
	/**
	 * Geometry of the cut-path now being read, replaced at each cut-path start tag.
	 */
	GeneralPath currentPath = null;
	String currentPathLayerName;
	boolean currentPathVisible;
	/**
	 * Stays true until the path's first point or spline issues moveTo; later elements draw from
	 * there.
	 */
	boolean firstPoint = true;
	/**
	 * Holds each path's layer name, looked up by createCutFile when grouping paths into layers.
	 */
	HashMap<CutPath, String> pathNameMap = new HashMap<CutPath, String>();
	/**
	 * True means coordinates are inches with x and y swapped; false means hundredths of
	 * millimetres used as they stand.
	 */
	boolean bPShopStyle = false;
	
	/**
	 * Finished paths in document order, which decides the order in which layers are created.
	 */
	LinkedList<CutPath> paths = new LinkedList<CutPath>();
	
	// to store cutLayerSetting names from the incoming cut file.
	Map <String, String> layersettings = new HashMap<String, String>();
	
	/**
	 * First and last coordinates of the current path, compared in endElement to decide whether to
	 * close it.
	 */
	Point startPoint;
	Point currentPoint;

	/** Creates a new instance of <i>CutFileXMLParser</i>.
	 * 
	 */
	public CutFileXMLParser(Worker worker)
	{
		this.worker = worker;
	}
	
	/** 
	 * Returns <i>CutFile</i> instance built from the data provided
	 * in <i>filePath</i>. If <i>filePath</i> does not exist, an empty
	 * <i>CutFile</i> instance is returned; if parsing fails or is
	 * cancelled, null is returned.
	 */
	public CutFile parse(String filePath)
	{
		if (cutFile == null)
			cutFile = new CutFile();
		
		bPShopStyle = true; // Postershop style until the cut-list states otherwise
		
		File file = new File(filePath);
		
		// A missing file yields an empty CutFile rather than null, unlike a failed or cancelled
		// parse.
		if (!file.exists())
			return new CutFile();
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try
		{
			// External entities are switched off, so the parser reads only the given file.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			parser.parse(file, this);
			
			// Runs only after the whole document was read, and may itself return null.
			return createCutFile();
		}
		catch (CutFileParseCancelledException cfic)
		{
			// Thrown from either callback when the worker reports termination.
			return null;
		}
		catch (Throwable e)
		{
			// Catches any other parse or build failure, including ones raised inside
			// createCutFile, and logs only its message.
			ErrorLog.getInstance().logError(e.getMessage());
			return null;
		}
	}
		
	// Overriden base methods
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// Termination is checked at every closing tag as well as every opening one.
		if (worker != null)
		{
			if (worker.checkTerminate())
				throw new CutFileParseCancelledException();
		}
		
		super.endElement(uri, localName, qName);
		// A parser that is not namespace-aware can pass an empty localName, so the qualified name
		// is used instead.
		String element = localName.equals("") ? qName : localName;
		if (element.equals("cut-path"))
		{
			// check if eligible for automatically closing the path (if start point equals end point)
			if (startPoint != null && currentPoint != null
					&& startPoint.x == currentPoint.x && startPoint.y == currentPoint.y) {
				// For example, a start at (0,0) and a last point at (0,0) closes the path. A path
				// with a single point has no currentPoint, so it stays open.
				currentPath.closePath();
			}
			
			CutPath cutPath = CutPath.createPath(currentPath);
			cutPath.setVisible(currentPathVisible);
			// The layer name is kept beside the path in this map instead of on the CutPath.
			pathNameMap.put(cutPath, currentPathLayerName);
			paths.add(cutPath);
		}
	}
	
	public void startElement(String uri, 
							 String localName, String qName, 
							 Attributes attributes) throws SAXException 
	{
		if (worker != null)
		{
			if (worker.checkTerminate())
				throw new CutFileParseCancelledException();
		}
		
		super.startElement(uri, localName, qName, attributes);
		String element = localName.equals("") ? qName : localName;
		
		if (element.equals("cut-list"))
		{
			// With fewer than six attributes every cut-list field is skipped, and only the
			// application-name fallback below runs.
			if (attributes != null && attributes.getLength() >= 6)
			{
				int index = -1;
			
				// application name
				index = attributes.getIndex("source");
				cutFile.applicationName = 
					(index != -1) ? attributes.getValue("source") : "";
			
				// job name
				index = attributes.getIndex("job");
				cutFile.jobName = 
					(index != -1) ? attributes.getValue(index) : "";
			
				// media name
				index = attributes.getIndex("media");
				cutFile.mediaName = 
					(index != -1) ? attributes.getValue(index) : "";
			
				// device model
				index = attributes.getIndex("device");
				cutFile.deviceName = 
					(index != -1) ? attributes.getValue(index) : "";
				
				// file name
				index = attributes.getIndex("filename");
				cutFile.fileName = 
					(index != -1) ? attributes.getValue(index) : "";
				
				// default setting
				index = attributes.getIndex("defaultsetting");
				cutFile.defaultJobSetting = (index != -1) ? attributes.getValue(index) : null;
				
				// rotation
				index = attributes.getIndex("rotation");
				String rotationStr = (index != -1) ? attributes.getValue(index) : null;
				// A missing rotation makes valueOf throw on null. That exception, and any thrown
				// by fromRotationValue, falls back to ROTATE_0.
				try {
					int rotation = Integer.valueOf(rotationStr);
					cutFile.rotation = CutRotation.fromRotationValue(rotation);
				}
				catch (Exception sne) {
					cutFile.rotation = CutRotation.ROTATE_0;
				}
				
				// alignment
				index = attributes.getIndex("alignment");
				String alignmentStr = (index != -1) ? attributes.getValue(index) : null;
				// A missing value gives AUTOMATIC, and so does any exception from
				// fromStorageValue.
				try {
					if (alignmentStr == null)
						cutFile.alignment = CutAlignmentMethod.AUTOMATIC;
					else
						cutFile.alignment = CutAlignmentMethod.fromStorageValue(alignmentStr);
				}
				catch (Exception e) {
					cutFile.alignment = CutAlignmentMethod.AUTOMATIC;
				}
				
				String strWidth, strHeight, units;
				index = attributes.getIndex("width");
				strWidth = (index != -1) ? attributes.getValue(index) : "";
				
		        index = attributes.getIndex("height");
		        strHeight = (index!= -1) ? attributes.getValue(index) : "";
				
		        index = attributes.getIndex("units");
				units = (index != -1) ? attributes.getValue(index) : "";
				// Any units other than hundredths_mm, including a missing attribute, select the
				// inches style for the rest of the file.
				if (units == null || !units.equals("hundredths_mm"))
					bPShopStyle = true;
				else
					bPShopStyle = false;
				
		        // For example, width "12.5" is parsed as a double and passed through inches2mm. In
		        // the other style, "1500" is stored as 1500.
		        if (bPShopStyle)
		        {
			        cutFile.width_mm = 
			        	UnitConvert.inches2mm(DefaultParser.parseDouble(strWidth));
			        cutFile.height_mm = 
			        	UnitConvert.inches2mm(DefaultParser.parseDouble(strHeight));
		        }
		        else
		        {
			        cutFile.width_mm = DefaultParser.parseInt(strWidth);
			        cutFile.height_mm = DefaultParser.parseInt(strHeight);
		        }
		        
		        // mirror
		        index = attributes.getIndex("mirror");
		        String sMirror = (index != -1) ? attributes.getValue(index) : "";
		        // Boolean.valueOf gives true only for "true" in any letter case; anything else, or
		        // a missing attribute, gives false.
		        cutFile.mirrorCut = (index != -1) ? Boolean.valueOf(sMirror).booleanValue() : false;
		          
		        // scaling, copies
		        index = attributes.getIndex("xScale");
		        // Absent values default to a scale of 1.0, one copy each way and a gap of 0.0.
		        String xScale = (index != -1) ? attributes.getValue(index) : "1.0";
		        cutFile.xScale = DefaultParser.parseDouble(xScale);
		        index = attributes.getIndex("yScale");
		        String yScale = (index != -1) ? attributes.getValue(index) : "1.0";
		        cutFile.yScale = DefaultParser.parseDouble(yScale);
		        index = attributes.getIndex("xCopies");
		        String xCopies = (index != -1) ? attributes.getValue(index) : "1";
		        cutFile.xCopies = DefaultParser.parseInt(xCopies);
		        index = attributes.getIndex("yCopies");
		        String yCopies = (index != -1) ? attributes.getValue(index) : "1";
		        cutFile.yCopies = DefaultParser.parseInt(yCopies);
		        index = attributes.getIndex("xGap");
		        String xGap = (index != -1) ? attributes.getValue(index) : "0.0";
		        cutFile.xGap = DefaultParser.parseDouble(xGap);
		        index = attributes.getIndex("yGap");
		        String yGap = (index != -1) ? attributes.getValue(index) : "0.0";
		        cutFile.yGap = DefaultParser.parseDouble(yGap);
		        
		        // settings saved
		        index = attributes.getIndex("settingssaved");
		        String sSettingsSaved = (index != -1) ? attributes.getValue(index) : "";
		        cutFile.settingsSaved = (index != -1) ? Boolean.valueOf(sSettingsSaved).booleanValue() : false;
			}
			
	        // Also runs when the attribute block was skipped. bPShopStyle is then still true from
	        // parse, so "Postershop" is chosen.
	        if (cutFile.applicationName == null || cutFile.applicationName.equals(""))
	        {
	        	if (bPShopStyle)
	        		cutFile.applicationName = "Postershop";
	        	else
	        		cutFile.applicationName = "Creekside";
	        }
		}
		else if (element.equals("reg-mark"))
		{
			// Needs at least three attributes, read by position as alignment index, x and y,
			// whatever their names.
			if (attributes.getLength() <= 2) return;
			
			String alignIndex = attributes.getValue(0);
			String xLoc = attributes.getValue(1);
			String yLoc = attributes.getValue(2);
			int x, y;
			// In inches style the axes swap: x="1" y="2" gives x from 2 inches and y from 1 inch.
			if (bPShopStyle)
			{
				// convert to hundredths of millimeters
				x = UnitConvert.inches2mm(DefaultParser.parseDouble(yLoc));
				y = UnitConvert.inches2mm(DefaultParser.parseDouble(xLoc));
			}
			else
			{
				x = DefaultParser.parseInt(xLoc);
				y = DefaultParser.parseInt(yLoc);
			}
			CutRegMark regMark = new CutRegMark(x, y, alignIndex);

			cutFile.addRegistrationMark(regMark);
		}
		else if (element.equals("cut-option"))
		{
			// Needs at least two attributes, taken by position as option name and value.
			if (attributes.getLength() <= 1) return;
			
			String optionName = attributes.getValue(0);
			String optionValue = attributes.getValue(1);
			
			CutOption cutOption = new CutOption(optionName, optionValue);
			
			cutFile.addCutOption(cutOption);
		}		
		else if (element.equals("cut-path"))
		{
			// Cleared so the closing test in endElement sees only this path's points.
			startPoint = null;
			currentPoint = null;
			
			currentPath = new GeneralPath();
			currentPathLayerName = "Default";
			currentPathVisible = true;
			firstPoint = true;
			if (attributes != null)
			{
				// A missing layer keeps "Default". A visible value other than "true" in any letter
				// case hides the path.
				String layerStr = attributes.getValue("layer");
				if (layerStr != null)
					currentPathLayerName = layerStr;
				String visibleStr = attributes.getValue("visible");
				if (visibleStr == null)
					currentPathVisible = true;
				else
					currentPathVisible = Boolean.valueOf(visibleStr);
			}
		}
 		else if (element.equals("point"))
		{
			if (attributes == null) return;
			
			// Coordinates are read by position, not by attribute name.
			String xStr = attributes.getValue(0);
			String yStr = attributes.getValue(1);
			int x, y;
			if (bPShopStyle)
			{
				// convert to hundredths of millimeters
				x = UnitConvert.inches2mm(DefaultParser.parseDouble(yStr));
				y = UnitConvert.inches2mm(DefaultParser.parseDouble(xStr));
			}
			else
			{
				x = DefaultParser.parseInt(xStr);
				y = DefaultParser.parseInt(yStr);
			}
			
			// The first coordinate moves the pen and each later one adds a straight segment from
			// the previous point.
			if (firstPoint)
			{
				startPoint = new Point(x, y);
				currentPath.moveTo(x, y);
				firstPoint = false;
			}
			else
			{
				currentPoint = new Point(x, y);
				currentPath.lineTo(x, y);
			}
		}
		else if (element.equals("spline"))
		{
			if (attributes == null) return;
			
			int cp1x, cp1y, cp2x, cp2y, ap2x, ap2y, ap3x, ap3y;
			// Eight coordinates are read by position as four pairs. In inches style each pair is
			// swapped, as with points.
			if (bPShopStyle)
			{
				cp1x = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(1)));
				cp1y = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(0)));
				cp2x = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(3)));
				cp2y = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(2)));
				ap2x = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(5)));
				ap2y = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(4)));
				ap3x = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(7)));
				ap3y = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(6)));
			}
			else
			{
				cp1x = DefaultParser.parseInt(attributes.getValue(0));
				cp1y = DefaultParser.parseInt(attributes.getValue(1));
				cp2x = DefaultParser.parseInt(attributes.getValue(2));
				cp2y = DefaultParser.parseInt(attributes.getValue(3));
				ap2x = DefaultParser.parseInt(attributes.getValue(4));
				ap2y = DefaultParser.parseInt(attributes.getValue(5));
				ap3x = DefaultParser.parseInt(attributes.getValue(6));
				ap3y = DefaultParser.parseInt(attributes.getValue(7));
			}
			
			// The first pair is used only as the start point when the spline opens a path;
			// otherwise it is ignored. curveTo takes the second and third pairs as control points
			// and the fourth as the end.
			if (firstPoint)
			{
				startPoint = new Point(cp1x, cp1y);
				currentPath.moveTo(cp1x, cp1y);
				firstPoint = false;
			}

			currentPath.curveTo(cp2x, cp2y, ap2x, ap2y, ap3x, ap3y);
			// The end point counts as the path's last coordinate for the closing test.
			currentPoint = new Point(ap3x, ap3y);
		}
		else if (element.equals("layersetting"))
		{
			if (attributes == null) return;
			// A later layersetting for the same layer overwrites the earlier setting name.
			String lName = attributes.getValue("layer");
			String sName = attributes.getValue("settingname");
			if (lName!= null && sName!= null)
			layersettings.put(lName, sName);
		}
	}
	
	private CutFile createCutFile() 
	{
		
		// Checked once more after the document is read, so a late termination still yields null.
		if (worker != null)
		{
			if (worker.checkTerminate())
				return null;
		}
		
        String currentLayerName = null;
        CutLayer currentLayer = null;
        
        Iterator<CutPath> iterPaths = paths.iterator();
        
        int pathCount = 0;
        
        // With no paths the user sees a dialog and parse returns null.
        if (paths.size() == 0)
        {
			new MessageDialog(ResourceProvider.Factory.getInstance().getString(getClass(),
			"no_paths_found"), "", 0).showDialog(true);
        	return null;
        }
        
		// Paths join the layer of the previous path when their names match. Otherwise an existing
		// layer with that name is reused, or a new one is created. For example, layers A, B, A
		// give two layers, with A holding the first and third paths.
		while (iterPaths.hasNext())
		{
			CutPath path = iterPaths.next();
			
			if (currentLayerName == null)
			{
          		currentLayerName = pathNameMap.get(path);
				currentLayer = new CutLayer(currentLayerName);

				// The setting name is null when no layersetting named this layer.
				String csn = layersettings.get(currentLayerName);			
				currentLayer.setCutLayerSettingName(csn);
				
				currentLayer.addPath(path);
				cutFile.addLayer(currentLayer);
			}
			else 
			{
				if (currentLayerName.equals(pathNameMap.get(path)))
				{
					if (currentLayer != null)
						currentLayer.addPath(path);
				}
				else
				{
					boolean found = false;
					for (CutLayer cl : cutFile.getLayers())
					{
						if (pathNameMap.get(path).equals(cl.getName()))
						{
							currentLayer = cl;
							currentLayerName = currentLayer.getName();
							found = true;
							break;
						}
					}
					
					if (!found)
					{
						currentLayerName = pathNameMap.get(path);
						currentLayer = new CutLayer(currentLayerName);
						
						String csn = layersettings.get(currentLayerName);
						currentLayer.setCutLayerSettingName(csn);
						
						currentLayer.addPath(path);
						cutFile.addLayer(currentLayer);
					}
					else
					{
						if (currentLayer != null)
							currentLayer.addPath(path);
					}
				}
			}
        }
		
		// In inches style this overrides any source attribute read from the cut-list.
		if (bPShopStyle)
			cutFile.applicationName = "Postershop";

		// When both sizes are -1 the far edge of the bounding box is used. For example, r.x=100
		// and r.width=500 give width_mm 600.
		if (cutFile.width_mm == -1 && cutFile.height_mm == -1)
		{
			java.awt.Rectangle r = cutFile.calculateBoundingBox(true);
			cutFile.width_mm = r.x + r.width;
			cutFile.height_mm = r.y + r.height;
		}
		
		return cutFile;
	}
}
