/*
 * Reads a cut-job XML document with SAX and turns it into a CutFile. parse configures the parser
 * and feeds it this handler. startElement and endElement then build one GeneralPath per cut-path
 * element from its point and spline children, storing each finished CutPath with its layer name;
 * they also fill in the job header fields and collect reg marks and layer-to-setting pairs. After
 * the document ends, createCutFile groups the paths into CutLayers. All of this lives in instance
 * fields, so one instance serves one parse. A non-null Worker is polled on every element so the
 * parse can be cancelled.
 */
package onyx.cutters.languages.svg;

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
public class CutFileSVGParser extends DefaultHandler {

	/**
	 * Receives the header fields from the svg element and reg marks during parsing, then the
	 * layers in createCutFile; parse only replaces it when it is null.
	 */
	CutFile cutFile;
	/**
	 * May be null, in which case the parse cannot be cancelled; otherwise checkTerminate is polled
	 * in startElement, endElement and createCutFile.
	 */
	private Worker worker;

	public CutFileSVGParser(Worker worker) {
		paths = new LinkedList<>();
		cutFile = new CutFile();
		pathNameMap = new HashMap<>();
		bPShopStyle = false;
		this.worker = worker;
	}

	/*
	 * SAX parsing state. Points are collected in a GeneralPath; at the end of
	 * each cut-path element a CutPath is created from it and added to the
	 * CutPath list.
	 */

	GeneralPath currentPath;
	/**
	 * Reset to "Default" at each cut-path start and replaced only by a non-null layer attribute,
	 * so every stored path has a non-null layer name.
	 */
	String currentPathLayerName;
	boolean currentPathVisible;
	/**
	 * Stays true until the first point or spline of the current cut-path issues the moveTo.
	 */
	boolean firstPoint = true;
	/**
	 * Holds each finished path's layer name, which createCutFile reads back to pick or create its
	 * layer.
	 */
	HashMap<CutPath, String> pathNameMap;
	/**
	 * When true, coordinates are decimal inches converted with inches2mm, and each positional pair
	 * is read swapped: the first value becomes y and the second becomes x. When false, coordinates
	 * are integers used unchanged.
	 */
	boolean bPShopStyle;

	LinkedList<CutPath> paths;
	/**
	 * Layer name to setting name from layersetting elements; a later element for the same layer
	 * overwrites the earlier one, and layers with no entry get null as their setting name.
	 */
	Map<String, String> layersettings = new HashMap<String, String>();
	/**
	 * First point of the current path, compared with currentPoint in endElement to decide whether
	 * to close the path.
	 */
	Point startPoint;
	Point currentPoint;

	/**
	 * Returns a new empty CutFile if the file is missing, and null on cancellation, on any other
	 * error (which is logged) or when createCutFile returns null.
	 */
	public CutFile parse(String fileName) {
		if (cutFile == null)
			cutFile = new CutFile();

		// Defaults to the inch style; only an svg element with at least six attributes whose units
		// are "hundredths_mm" switches it off.
		bPShopStyle = true;

		File xmlFile = new File(fileName);
		if (!xmlFile.exists())
			return new CutFile();

		SAXParserFactory spf = SAXParserFactory.newInstance();

		try {
			// Do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			SAXParser sp = spf.newSAXParser();

			// Runs synchronously, calling this handler's startElement and endElement for every
			// element before createCutFile collects the result.
			sp.parse(xmlFile, this);
			return createCutFile();
		} catch (CutFileParseCancelledException e) {
			return null;
		} catch (Throwable t) {
			ErrorLog.getInstance().logError(t.getMessage());
		}
		return null;
	}

	@Override
	@SneakyThrows
	public void endElement(String uri, String localName, String qName) {

		if (worker != null && worker.checkTerminate())
			throw new CutFileParseCancelledException();

		super.endElement(uri, localName, qName);

		// localName is empty when the parser is not namespace-aware, which is the SAXParserFactory
		// default, so the qualified name is used instead.
		String elementName = localName;
		if (elementName.equals(""))
			elementName = qName;

		if (elementName.equals("cut-path")) {

			// Close the path if it ends where it started
			if (startPoint != null && currentPoint != null) {
				// currentPoint is set by point elements after the first and by every spline, so
				// a path that ends with a spline back at its start is closed here too.
				if (startPoint.x == currentPoint.x && startPoint.y == currentPoint.y) {
					// Example: moveTo (0,0), then points (100,0), (100,100), (0,0) leave
					// currentPoint equal to startPoint, so the path is closed. A path with a
					// single point has a null currentPoint and stays open.
					currentPath.closePath();

				}
			}

			// Built only when the element ends, after all its point and spline children have added
			// to currentPath.
			CutPath path = CutPath.createPath(currentPath);
			path.setVisible(currentPathVisible);

			pathNameMap.put(path, currentPathLayerName);
			paths.add(path);
		}
	}

	@Override
	@SneakyThrows
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		if (worker != null && worker.checkTerminate())
			throw new CutFileParseCancelledException();

		super.startElement(uri, localName, qName, attributes);

		String elementName = localName;
		if (elementName.equals(""))
			elementName = qName;

		//////////////////////////////////////////////////////////////
		// DECIDE IF PSHOP VS ONYX STYLE
		//////////////////////////////////////////////////////////////
		if (elementName.equals("svg")) {

			// Header fields are read only when there are at least six attributes; otherwise they
			// and the inch-style flag keep their earlier values.
			if (attributes != null && attributes.getLength() >= 6) {
				int nAppIndex = attributes.getIndex("source");
				cutFile.applicationName = nAppIndex != -1 ? attributes.getValue("source") : "";
				// Job Name
				int nNameIndex = attributes.getIndex("job");
				cutFile.jobName = nNameIndex != -1 ? attributes.getValue(nNameIndex) : "";
				// Media Name
				int nMediaNameIndex = attributes.getIndex("media");
				cutFile.mediaName = nMediaNameIndex != -1 ? attributes.getValue(nMediaNameIndex) : "";
				// Device Name
				int nDeviceIndex = attributes.getIndex("device");
				cutFile.deviceName = nDeviceIndex != -1 ? attributes.getValue(nDeviceIndex) : "";
				// File Name
				int nFileIndex = attributes.getIndex("filename");
				cutFile.fileName = nFileIndex != -1 ? attributes.getValue(nFileIndex) : "";
				// Default Setting
				int nSettingIndex = attributes.getIndex("defaultsetting");
				cutFile.defaultJobSetting = (nSettingIndex != -1 ? attributes.getValue(nSettingIndex) : null);
				// Rotation
				int nRotationIndex = attributes.getIndex("rotation");
				String sRotation = (nRotationIndex != -1 ? attributes.getValue(nRotationIndex) : null);
				// A missing rotation makes Integer.valueOf(null) throw, and any failure here falls
				// back to ROTATE_0.
				try {

					int nRotationValue = Integer.valueOf(sRotation);
					cutFile.rotation = CutRotation.fromRotationValue(nRotationValue);

				} catch (Exception e) {
					cutFile.rotation = CutRotation.ROTATE_0;
				}

				// Alignment
				int nAlignmentIndex = attributes.getIndex("alignment");
				String sAlignment = (nAlignmentIndex != -1 ? attributes.getValue(nAlignmentIndex) : null);
				// A missing alignment, or one that makes fromStorageValue throw, gives AUTOMATIC.
				try {
					if (sAlignment == null)
						cutFile.alignment = CutAlignmentMethod.AUTOMATIC;
					else
						cutFile.alignment = CutAlignmentMethod.fromStorageValue(sAlignment);
				} catch (Exception e) {
					cutFile.alignment = CutAlignmentMethod.AUTOMATIC;
				}
				// Width
				int nWidthIndex = attributes.getIndex("width");
				String sWidth = (nWidthIndex != -1 ? attributes.getValue(nWidthIndex) : "");

				// Height
				int nHeightIndex = attributes.getIndex("height");
				String sHeight = (nHeightIndex != -1 ? attributes.getValue(nHeightIndex) : "");
				// Units
				int nUnitsIndex = attributes.getIndex("units");
				String sUnits = (nUnitsIndex != -1 ? attributes.getValue(nUnitsIndex) : "");

				// Units other than hundredths_mm (or none at all) mean a
				// Postershop SVG file
				if (sUnits == null || !sUnits.equals("hundredths_mm")) {
					bPShopStyle = true;
				} else {
					bPShopStyle = false;
				}

				// Postershop job size is in inches, convert it here
				if (bPShopStyle) {
					cutFile.width_mm = UnitConvert.inches2mm(DefaultParser.parseDouble(sWidth));
					cutFile.height_mm = UnitConvert.inches2mm(DefaultParser.parseDouble(sHeight));
				} else {
					cutFile.width_mm = DefaultParser.parseInt(sWidth);
					cutFile.height_mm = DefaultParser.parseInt(sHeight);
				}

				// Settings Saved
				int nSettingSavedIndex = attributes.getIndex("settingssaved");
				// Boolean.valueOf is true only for "true", ignoring case; any other value or a
				// missing attribute gives false.
				cutFile.settingsSaved = (nSettingSavedIndex != -1
						? Boolean.valueOf(attributes.getValue(nSettingSavedIndex)) : false);

			}

			// No application name given; derive it from the detected style
			if (cutFile.applicationName == null || cutFile.applicationName.equals("")) {
				// Fallback name depends on the detected style; in the inch style createCutFile
				// sets that name again regardless of any source attribute.
				if (bPShopStyle) {
					cutFile.applicationName = "Postershop";
				} else {
					cutFile.applicationName = "Creekside";
				}
			}

			//////////////////////////////////////////////////////////////
			// REG MARKS
			//////////////////////////////////////////////////////////////
		}

		else if (elementName.equals("reg-mark")) {
			// Needs at least three attributes, read by position as name, x and y; in the inch
			// style x comes from the third value and y from the second.
			if (attributes.getLength() <= 2)
				return;

			String pName = attributes.getValue(0);
			String pX = attributes.getValue(1);
			String pY = attributes.getValue(2);

			int nX;
			int nY;
			if (bPShopStyle) {
				nX = UnitConvert.inches2mm(DefaultParser.parseDouble(pY));
				nY = UnitConvert.inches2mm(DefaultParser.parseDouble(pX));
			} else {
				nX = DefaultParser.parseInt(pX);
				nY = DefaultParser.parseInt(pY);
			}

			cutFile.addRegistrationMark(new CutRegMark(nX, nY, pName));
			//////////////////////////////////////////////////////////////
			// CUT PATH
			//////////////////////////////////////////////////////////////
		}

		else if (elementName.equals("cut-path")) {
			// Per-path state is reset here so each cut-path starts a new GeneralPath, visible and
			// on layer "Default" unless its attributes say otherwise.
			startPoint = null;
			currentPoint = null;
			currentPath = new GeneralPath();
			currentPathLayerName = "Default";
			currentPathVisible = true;

			firstPoint = true;

			if (attributes != null) {
				String pLayer = attributes.getValue("layer");
				if (pLayer != null)
					currentPathLayerName = pLayer;

				String pVisible = attributes.getValue("visible");
				if (pVisible == null)
					currentPathVisible = true;
				else
					currentPathVisible = Boolean.valueOf(pVisible);
			}

			//////////////////////////////////////////////////////////////
			// POINT (MOVE TO / LINE TO)
			//////////////////////////////////////////////////////////////
		} else if (elementName.equals("point")) {
			if (attributes == null)
				return;
			// Position-based: the first two attributes are taken as the coordinate pair whatever
			// their names. In the inch style, values "1.0","2.0" give nX = inches2mm(2.0) and nY =
			// inches2mm(1.0).
			String pX = attributes.getValue(0);
			String pY = attributes.getValue(1);

			int nX;
			int nY;
			if (bPShopStyle) {
				nX = UnitConvert.inches2mm(DefaultParser.parseDouble(pY));
				nY = UnitConvert.inches2mm(DefaultParser.parseDouble(pX));
			} else {
				nX = DefaultParser.parseInt(pX);
				nY = DefaultParser.parseInt(pY);
			}

			// Main Point (MoveTo point if first point in path)
			if (firstPoint) {
				// The first point only records startPoint; currentPoint stays null until a later
				// point or spline sets it.
				startPoint = new Point(nX, nY);
				currentPath.moveTo(nX, nY);
				firstPoint = false;
			} else {
				currentPoint = new Point(nX, nY);
				currentPath.lineTo(nX, nY);
			}

			//////////////////////////////////////////////////////////////
			// SPLINE
			//////////////////////////////////////////////////////////////
		} else if (elementName.equals("spline")) {
			if (attributes == null)
				return;

			int nX0;
			int nY0;
			int nX1;
			int nY1;
			int nX2;
			int nY2;
			int nX3;
			int nY3;

			// Eight positional values give start, two control points and end, each pair swapped in
			// the inch style like point coordinates.
			if (bPShopStyle) {

				// Main Point (MoveTo point if first point in path)
				nX0 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(1)));
				nY0 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(0)));

				// Control Points
				nX1 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(3)));
				nY1 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(2)));
				nX2 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(5)));
				nY2 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(4)));

				// Main Point (The target of the spline)
				nX3 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(7)));
				nY3 = UnitConvert.inches2mm(DefaultParser.parseDouble(attributes.getValue(6)));

			} else {
				nX0 = DefaultParser.parseInt(attributes.getValue(0));
				nY0 = DefaultParser.parseInt(attributes.getValue(1));

				nX1 = DefaultParser.parseInt(attributes.getValue(2));
				nY1 = DefaultParser.parseInt(attributes.getValue(3));
				nX2 = DefaultParser.parseInt(attributes.getValue(4));
				nY2 = DefaultParser.parseInt(attributes.getValue(5));

				nX3 = DefaultParser.parseInt(attributes.getValue(6));
				nY3 = DefaultParser.parseInt(attributes.getValue(7));
			}

			// The start pair is used only when the spline opens the path; otherwise the curve
			// continues from the path's current point and the start pair is ignored.
			if (firstPoint) {
				startPoint = new Point(nX0, nY0);
				currentPath.moveTo(nX0, nY0);
				firstPoint = false;
			}

			currentPath.curveTo(nX1, nY1, nX2, nY2, nX3, nY3);
			currentPoint = new Point(nX3, nY3);

			//////////////////////////////////////////////////////////////
			// LAYER SETTINGS
			//////////////////////////////////////////////////////////////
		} else if (elementName.equals("layersetting")) {
			if (attributes == null)
				return;

			// Both attributes are needed to map a layer to a setting
			String layer = attributes.getValue("layer");
			String setting = attributes.getValue("settingname");

			if (layer != null && setting != null) {
				layersettings.put(layer, setting);
			}
		}
	}

	/**
	 * Walks the paths in document order and puts each one into a layer named after it. The last
	 * layer used is cached, and the existing layers are searched only when the name changes.
	 * Example: names A, A, B, A give layer A with three paths and layer B with one.
	 */
	private CutFile createCutFile() {

		if (worker != null && worker.checkTerminate())
			return null;

		// Map CutPaths to CutLayers by layer name

		String lastLayerName = null;
		CutLayer lastLayer = null;

		Iterator<CutPath> it = paths.iterator();
		int nLayer = 0;

		// Nothing to cut; tell the user
		if (paths.size() == 0) {

			// With no paths a modal error dialog is shown and null is returned, which parse passes
			// on.
			new MessageDialog(ResourceProvider.Factory.getInstance().getString(getClass(), "no_paths_found"), "", MessageDialog.ERROR_MESSAGE)
					.showDialog(true);

			return null;
		}

		while (it.hasNext()) {

			CutPath cutpath = it.next();

			// ---------------------------------------------------------------------------------------------------------------------
			// Create CutLayer for CutPath and add CutPath
			// ---------------------------------------------------------------------------------------------------------------------
			//
			// Add the path to the last layer if the names match
			////////////////////////////////////////////////////////////////
			if (lastLayerName == null) {
				lastLayerName = pathNameMap.get(cutpath);
				lastLayer = new CutLayer(lastLayerName);
				lastLayer.setCutLayerSettingName(layersettings.get(lastLayerName));
				lastLayer.addPath(cutpath);
				cutFile.addLayer(lastLayer);

				////////////////////////////////////////////////////////////////
			} else if (lastLayerName.equals(pathNameMap.get(cutpath))) {
				// Add the path to last layer found
				if (lastLayer != null)
					lastLayer.addPath(cutpath);
			} else {
				boolean bFound = false;
				for (CutLayer pLayer : cutFile.getLayers()) {

					// See if layer already exists
					if (pathNameMap.get(cutpath).equals(pLayer.getName())) {
						lastLayer = pLayer;
						lastLayerName = lastLayer.getName();
						bFound = true;
						break;
					}
				}

				// Not found; create a CutLayer & add path
				if (!bFound) {
					lastLayerName = pathNameMap.get(cutpath);
					lastLayer = new CutLayer(lastLayerName);
					lastLayer.setCutLayerSettingName(layersettings.get(lastLayerName));
					lastLayer.addPath(cutpath);
					cutFile.addLayer(lastLayer);

				} else {
					// Add the the path to the layer found
					if (lastLayer != null)
						lastLayer.addPath(cutpath);
				}
			}

		}

		// The inch style always sets this application name, even when a source attribute gave
		// another.
		if (bPShopStyle) {
			cutFile.applicationName = "Postershop";
		}

		// If width is not valid, then check the bounding box
		if (cutFile.width_mm == -1 && cutFile.height_mm == -1) {
			// get bounding box
			Rectangle bbox = cutFile.calculateBoundingBox(true);
			cutFile.width_mm = bbox.x + bbox.width;
			cutFile.height_mm = bbox.y + bbox.height;
		}

		return cutFile;
	}

	/**
	 * Extends SAXException so it can leave the SAX callbacks; parse catches it apart from other
	 * errors and returns null.
	 */
	@SuppressWarnings("serial")
	static class CutFileParseCancelledException extends SAXException {

	}

}
