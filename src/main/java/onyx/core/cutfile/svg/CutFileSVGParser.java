/*
 * Builds a CutFile from a cut file in one SAX pass. The svg element supplies the header and the
 * unit system, reg-mark elements become registration marks, and each cut-path gathers its point
 * and spline children into a GeneralPath that becomes a CutPath when the element ends. Finished
 * paths are kept in document order with their layer names, and layersetting elements map layer
 * names to setting names. After the pass, createCutFile groups the paths into layers. Both event
 * handlers poll the worker and throw CutFileParseCancelledException to abandon the parse. The
 * collections are never cleared, so each instance suits one file.
 */
package onyx.core.cutfile.svg;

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

import lombok.SneakyThrows;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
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

@LanguageResourceKey("core/cutpath")
public class CutFileSVGParser extends DefaultHandler
{
	/**
	 * Result being built. Header fields and registration marks go in directly, while paths wait in
	 * paths until createCutFile runs.
	 */
	CutFile cutFile = new CutFile();
	/**
	 * Geometry of the cut-path element currently open. It is replaced at each cut-path start.
	 */
	GeneralPath currentPath = null;
	String currentPathLayerName;
	boolean currentPathVisible;
	/**
	 * True until the current path's first point or spline arrives, which becomes its moveTo.
	 */
	boolean firstPoint = true;
	/**
	 * Layer name of each finished path, looked up by its CutPath in createCutFile.
	 */
	HashMap<CutPath,String> pathNameMap = new HashMap<CutPath, String>();
	/**
	 * Set to true by parse. The svg header clears it only when units is hundredths_mm, and it
	 * selects the coordinate conversion and the attribute order for every later element.
	 */
	boolean bPShopStyle = false;		//set if the file's coordinates are in inches
	/**
	 * Finished paths in document order. This order decides the order in which layers are created.
	 */
	LinkedList<CutPath> paths = new LinkedList<CutPath>();
	/**
	 * Maps a layer name to its cut layer setting name, filled from layersetting elements.
	 */
	Map<String,String> layersettings = new HashMap<String,String>();
	private Worker worker;
	/**
	 * First and last coordinates of the current path. They are compared when the path ends to
	 * decide whether to close it.
	 */
	Point startPoint;
	Point currentPoint;

	public CutFileSVGParser(Worker worker)
	{
		this.worker = worker;
	}
	
	/**
	 * Returns an empty CutFile when the path does not exist. It returns null when the parse is
	 * cancelled, when createCutFile gives null, or on any other error, which is logged by its
	 * message.
	 */
	public CutFile parse(String filePath)
	{
		if(cutFile == null)
			cutFile = new CutFile();
		
		// Inches are assumed until the svg header says otherwise, so a file whose header has fewer
		// than six attributes is read in inches.
		bPShopStyle = true;
		File fl = new File(filePath);
		if(!fl.exists()) 
		{
			return new CutFile();
		}
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		 try
		 {			 
		    //Do not resolve external entities or fetch external DTDs
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    SAXParser sp = factory.newSAXParser();
		    sp.parse(fl, this);   
		    return createCutFile();
		 }
		 catch(CutFileParseCancelledException _cancelled)
		 {
			 //This is thrown in case user abandoned parsing
			 return null;
		 }
		 catch(Throwable e)
		 {
			 // The error is only logged. Whatever was parsed so far stays in the fields and null
			 // is returned.
			 ErrorLog.getInstance().logError(e.getMessage());
		 }
		 
		 return null;
	}
	
	/**
	 * When a cut-path ends, the path is closed if its last coordinates equal its first, as with
	 * points (0,0), (10,0), (10,10), (0,0). A path with a single point has no currentPoint and
	 * stays open. The CutPath is then stored with its layer name and visibility.
	 */
	@Override
	@SneakyThrows
	public void endElement(String uri, String localName, String qName)
	{
		//Make sure we're not cancelled or some such thing
		if((worker != null && worker.checkTerminate()))
			throw new CutFileParseCancelledException();
		
		super.endElement(uri, localName, qName);
		String elementName = localName.equals("") ? qName : localName;
		
		if(elementName.equals("cut-path"))
		{
			//We finished parsing this path, first close the path and add it to the cutFile
			
			//If the last point of the path is equal to the first one, then this is a closed path.
			if(startPoint != null && currentPoint != null)
			{
				if(startPoint.x == currentPoint.x && startPoint.y == currentPoint.y)
				{
					currentPath.closePath();
				}	
			}
			
			CutPath currentCutPath = CutPath.createPath(currentPath);
			currentCutPath.setVisible(currentPathVisible);
			pathNameMap.put(currentCutPath, currentPathLayerName);
			paths.add(currentCutPath);					
		}
	}

	/**
	 * Event Handler
	 */
	@Override
	@SneakyThrows
	public void startElement(String uri,
			String localName,
			String qName,
			Attributes attributes)
	{
		//Make sure we're not cancelled or some such thing
		if((worker != null && worker.checkTerminate()))
			throw new CutFileParseCancelledException();
		
		super.startElement(uri, localName, qName, attributes);
		String elementName = localName.equals("") ? qName : localName;
		
		if(elementName.equals("svg"))
		{
			if(attributes != null && attributes.getLength() >= 6)	//only read the header when at least 6 attributes are present
			{
				int departmentIndex = attributes.getIndex("source");
		    	cutFile.applicationName = (departmentIndex != -1) ? attributes.getValue("source") : "";
		    	
		    	int jobIndex = attributes.getIndex("job");
		    	cutFile.jobName = (jobIndex != -1) ? attributes.getValue(jobIndex) : "";
		    	
		    	int mediaIndex = attributes.getIndex("media");
		    	cutFile.mediaName = (mediaIndex != -1) ? attributes.getValue(mediaIndex) : "";
		    	
		    	int deviceIndex = attributes.getIndex("device");
		    	cutFile.deviceName = (deviceIndex != -1) ? attributes.getValue(deviceIndex) : ""; 		    	
		    	
		    	int filenameIndex = attributes.getIndex("filename");
		    	cutFile.fileName = (filenameIndex != -1) ? attributes.getValue(filenameIndex) : ""; 
		    	
		    	int defaultSettingIndex = attributes.getIndex("defaultsetting");
		    	// Null rather than an empty string when the attribute is absent, unlike the string
		    	// fields above.
		    	cutFile.defaultJobSetting = (defaultSettingIndex != -1) ? attributes.getValue(defaultSettingIndex) : null; 
		    	
		    	int rotationIndex = attributes.getIndex("rotation");
		    	String rotationString = (rotationIndex != -1) ? attributes.getValue(rotationIndex) : null;
		    	
		    	// A missing or non-numeric rotation makes Integer.valueOf throw, and any exception
		    	// from fromRotationValue is caught too. Both cases fall back to ROTATE_0.
		    	try
		    	{
		    		int rotationValue = Integer.valueOf(rotationString);
		    		cutFile.rotation = CutRotation.fromRotationValue(rotationValue);
		
		    	}
		    	catch(Exception e)
		    	{
		    		cutFile.rotation = CutRotation.ROTATE_0;
		    	}
		    	
		    	int alignmentIndex = attributes.getIndex("alignment");
		    	String alignmentString = (alignmentIndex != -1) ? attributes.getValue(alignmentIndex) : null;
		    	
		    	try
		    	{
		    		if(alignmentString == null)
		    		{
		    			//Files without alignment info use automatic alignment
		    			cutFile.alignment = CutAlignmentMethod.AUTOMATIC;
		    		}
		    		else
		    		{
		    			cutFile.alignment = CutAlignmentMethod.fromStorageValue(alignmentString);
		    		}
		    	}
		    	catch(Exception e)
		    	{
		    		cutFile.alignment = CutAlignmentMethod.AUTOMATIC;
		    	}
		    	
		    	int widthIndex = attributes.getIndex("width");
		    	String widthString = (widthIndex != -1) ? attributes.getValue(widthIndex) : ""; 
		    	
		    	int heightIndex = attributes.getIndex("height");
		    	String heightString = (heightIndex != -1) ? attributes.getValue(heightIndex) : "";	
		    	
		    	int unitsIndex = attributes.getIndex("units");
		    	String unitsString = (unitsIndex != -1) ? attributes.getValue(unitsIndex) : "";
				
				// Every units value other than hundredths_mm means inches, including a missing one
				// (an empty string). For example, units 'mm' is still read as inches.
				bPShopStyle = unitsString == null || (!unitsString.equals("hundredths_mm"));				
				
		    	if(bPShopStyle)
		    	{
		    		// Inch sizes are converted to whole millimetres, while hundredths_mm sizes are
		    		// stored unconverted in the same fields.
		    		cutFile.width_mm = UnitConvert.inches2mm(DefaultParser.parseDouble(widthString));
		    		cutFile.height_mm = UnitConvert.inches2mm(DefaultParser.parseDouble(heightString));		    			    		
		    	}
		    	else
		    	{
		    		cutFile.width_mm = DefaultParser.parseInt(widthString);
		    		cutFile.height_mm = DefaultParser.parseInt(heightString);		    			    		
		    	}
		    	
		    	int settingsSavedIndex = attributes.getIndex("settingssaved");
		    	// Boolean.valueOf is true only for 'true' in any case, and a missing attribute
		    	// gives false.
		    	cutFile.settingsSaved = (settingsSavedIndex != -1) ? Boolean.valueOf(attributes.getValue(settingsSavedIndex)) : false;
				
			}
			
			// Runs for every svg element, even one with a short header. An empty or null
			// application name is filled in from the unit system.
			if(cutFile.applicationName == null || cutFile.applicationName.equals(""))
			{
				if(bPShopStyle)
				{
					cutFile.applicationName = "Postershop";
				}
				else
				{
					cutFile.applicationName = "Creekside";
				}
			}
		}
		else if(elementName.equals("reg-mark"))	//registration mark
		{
			// Needs at least three attributes, read by position: the name first, then two
			// coordinates.
			if(attributes.getLength() <= 2)
				return;
			
			String regMarkName = attributes.getValue(0);
			int regMarkX, regMarkY;
			
			String value1 = attributes.getValue(1);
			String value2 = attributes.getValue(2);
			
			
			// For inches the coordinates are swapped, so attributes (name, '1', '2') take X from
			// '2' and Y from '1'. For hundredths_mm, X comes from '1' and Y from '2'.
			if(bPShopStyle)
			{
				regMarkX = UnitConvert.inches2mm(DefaultParser.parseDouble(value2));
				regMarkY = UnitConvert.inches2mm(DefaultParser.parseDouble(value1));		
			}
			else
			{
				regMarkX = DefaultParser.parseInt(value1);
				regMarkY = DefaultParser.parseInt(value2);
			}
			
			CutRegMark  regMark = new CutRegMark(regMarkX, regMarkY, regMarkName);
			cutFile.addRegistrationMark(regMark);
		}
		else if(elementName.equals("cut-path"))
		{
			// Resets the per-path state so that points from the previous path cannot affect this
			// path's moveTo or its closed-path check.
			startPoint = null;
			currentPoint = null;
			currentPath = new GeneralPath();
			firstPoint = true;
			// Paths without a layer attribute go to the layer 'Default'. A visible value other
			// than 'true' (in any case) hides the path.
			currentPathLayerName = "Default";
			currentPathVisible = true;	//default
			
			if(attributes != null)
			{
				String layerString = attributes.getValue("layer");
				if(layerString != null)
				{
					currentPathLayerName = layerString;
				}

				String visibleString = attributes.getValue("visible");
				if(visibleString == null)
				{
					currentPathVisible = true; //default if not defined
				}
				else
				{
					currentPathVisible = Boolean.valueOf(visibleString);
				}
			}
		}
		else if(elementName.equals("point"))
		{
			if(attributes == null)
				return;
			
			String pointY, pointX;
			int pointXi, pointYi;
			
			// Axes are decided by attribute position, not by these variable names. For inches, the
			// second attribute gives X and the first gives Y. For hundredths_mm, attributes
			// ('3','5') give the point (3,5).
			pointY = attributes.getValue(0);
			pointX = attributes.getValue(1);			

			if(bPShopStyle)
			{
				pointXi = UnitConvert.inches2mm(DefaultParser.parseDouble(pointX));
				pointYi = UnitConvert.inches2mm(DefaultParser.parseDouble(pointY));	
			}
			else
			{
				pointXi = DefaultParser.parseInt(pointY);
				pointYi = DefaultParser.parseInt(pointX);
			}

			// The first point starts the path with moveTo and becomes startPoint. Later points add
			// straight segments and update currentPoint.
			if(firstPoint)
			{
				startPoint = new Point(pointXi, pointYi);
				
				currentPath.moveTo(pointXi, pointYi);
				firstPoint = false;
			}
			else
			{
				currentPoint = new Point(pointXi, pointYi);
				currentPath.lineTo(pointXi, pointYi);
			}
		}
		else if(elementName.equals("spline"))
		{
			// Eight attributes, read by position, form the four control points of a cubic curve,
			// with the same axis swap for inches as for point.
			if(attributes == null)
				return;
			
			int pointX1, pointY1, pointX2, pointY2, pointX3, pointY3, pointX4, pointY4;
			
			if(bPShopStyle)
			{
				pointX1 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(1)));
				pointY1 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(0)));
				pointX2 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(3)));
				pointY2 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(2)));
				pointX3 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(5)));
				pointY3 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(4)));
				pointX4 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(7)));
				pointY4 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(6)));
			}
			else
			{
				pointX1 = DefaultParser.parseInt(attributes.getValue(0));
				pointY1 = DefaultParser.parseInt(attributes.getValue(1));
				pointX2 = DefaultParser.parseInt(attributes.getValue(2));
				pointY2 = DefaultParser.parseInt(attributes.getValue(3));
				pointX3 = DefaultParser.parseInt(attributes.getValue(4));
				pointY3 = DefaultParser.parseInt(attributes.getValue(5));
				pointX4 = DefaultParser.parseInt(attributes.getValue(6));
				pointY4 = DefaultParser.parseInt(attributes.getValue(7));		
			}

			// Point 1 is used only when the spline opens the path. Otherwise the curve continues
			// from the current end and point 1 is ignored.
			if(firstPoint)
			{
				startPoint = new Point(pointX1, pointY1);
				
				currentPath.moveTo(pointX1,pointY1);
				firstPoint = false;
			}
			
			currentPath.curveTo(pointX2, pointY2, pointX3, pointY3, pointX4, pointY4); 
			currentPoint = new Point(pointX4, pointY4);
		}
		else if(elementName.equals("layersetting"))
		{
			// Both layer and settingname are required, and a later entry for the same layer
			// replaces an earlier one.
			if(attributes == null)
				return;
			
			String layerName = attributes.getValue("layer");
			String cutLayerSettingName = attributes.getValue("settingname");
			
			if(layerName != null && cutLayerSettingName != null)
			{
				layersettings.put(layerName, cutLayerSettingName);
			}
		}
	}

	/**
	 * Groups the finished paths into layers. Each path joins the existing layer of the same name,
	 * or else a new layer is appended with that name and its mapped setting name, which is null
	 * when unmapped. Paths on layers A, B, A therefore give layer A with two paths, then layer B.
	 * It returns null when cancelled, and shows a dialog and returns null when there are no paths.
	 */
	private CutFile createCutFile()
	{
		if((worker != null && worker.checkTerminate()))
			return null;		
		
		CutLayer currentLayer = null;
		CutPath currentCutPath;
		String currentLayerName = null;
		Iterator<CutPath> pathsIter = paths.iterator();
		boolean layerFound = false;
		int pathNum = 0;
		
		//There are no paths to be added to the fileInfo object, get outta here
		if(paths.size() == 0)
		{
			new MessageDialog(ResourceProvider.Factory.getInstance().getString(getClass() ,"no_paths_found"), "", 0).showDialog(true);
			return null;
		}
		
		while(pathsIter.hasNext())
		{
			currentCutPath = pathsIter.next();
			
			// currentLayerName caches the last layer used, so a run of paths on one layer skips
			// the search.
			if(currentLayerName == null)
			{
				currentLayerName = pathNameMap.get(currentCutPath);
				
				//First iteration
				currentLayer = new CutLayer(currentLayerName); 
				String cutLayerSettingName = layersettings.get(currentLayerName);
				currentLayer.setCutLayerSettingName(cutLayerSettingName);
				
				currentLayer.addPath(currentCutPath);
				cutFile.addLayer(currentLayer);
			}
			else
			{
				if(currentLayerName.equals(pathNameMap.get(currentCutPath)))
				{
					//Currently modified path belongs to the same layer
					if(currentLayer != null)
					{
						currentLayer.addPath(currentCutPath);
					}
				}
				else	//Check if path belongs to another layer
				{
					// Linear search of the layers added so far. On a match, currentLayer becomes
					// that layer.
					Iterator<CutLayer> layerIter = cutFile.getLayers().iterator();
					layerFound = false;
					
					while(layerIter.hasNext())
					{
						currentLayer = layerIter.next();
						String currentNameInMap = pathNameMap.get(currentCutPath);
						String currentNameInLayer = currentLayer.getName();
												
						if(currentNameInMap.equals(currentNameInLayer))
						{
							//Found the layer for the currently modified path
							layerFound = true;
							currentLayerName = currentLayer.getName();
							break;
						}						
					}
					
					//We did not find the layer meaning we should create a new
					//one for the current path
					if(!layerFound)
					{
						currentLayerName = pathNameMap.get(currentCutPath);						
						currentLayer = new CutLayer(currentLayerName); 
						String cutLayerSettingName = layersettings.get(currentLayerName);
						currentLayer.setCutLayerSettingName(cutLayerSettingName);
						currentLayer.addPath(currentCutPath);
						cutFile.addLayer(currentLayer);
					}
					else
					{
						if(currentLayer != null)
							currentLayer.addPath(currentCutPath);
					}					
				}					
			}
		}
		
		//Inch-based files are marked as Postershop files
		if(bPShopStyle)
			cutFile.applicationName = "Postershop";
		
		// compute bounding box if not defined
		if (cutFile.width_mm == -1 && cutFile.height_mm == -1) {
			// The size then reaches from the origin to the far edge of the bounding box. For
			// example, a box at x=10 with width 200 gives a width of 210.
			Rectangle bb = cutFile.calculateBoundingBox(true);
			cutFile.width_mm = bb.x + bb.width;
			cutFile.height_mm = bb.y + bb.height;
		}
		
		return cutFile;
	}	

	//Thrown in case the user abandoned parsing
	static class CutFileParseCancelledException extends SAXException{}
}
