package onyx.mediamanager.utils;

import java.util.ArrayList;
import java.util.Collections;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A point on an ink restriction density curve
 */
public class DensityPoint implements Comparable<DensityPoint>
{
	private double x;
	private double y;
	private double density;
	private double densityStatT;

	/**
	 * Construct a DensityPoint object
	 * 
	 * @param ax
	 *            x position
	 * @param ay
	 *            y position
	 * @param density
	 *            density value
	 * @param densityStatT
	 *            saturation value
	 */
	public DensityPoint(double ax, double ay, double density, double densityStatT)
	{
		this.x = ax;
		this.y = ay;
		this.density = density;
		this.densityStatT = densityStatT;
	}

	/**
	 * Get the x position
	 */
	public double getX()
	{
		return x;
	}

	/**
	 * Get the y position
	 */
	public double getY()
	{
		return y;
	}

	/**
	 * Get the density value
	 */
	public double getDensity()
	{
		return density;
	}

	/**
	 * Get the saturation value
	 */
	public double getDensityStatT()
	{
		return densityStatT;
	}

	/**
	 * Compare a density point for sorting
	 */
	@Override
	public int compareTo(DensityPoint other)
	{
		// Orders by x alone, so two points with the same x but different y or density compare
		// equal.
		if (this.x < other.getX())
		{
			return -1;
		}
		else if (this.x == other.getX())
		{
			return 0;
		}
		return 1;
	}

	/**
	 * Read the ink restriction densities
	 * 
	 * @param xmlString
	 *            info string from the pis
	 * @return the densities
	 */
	public static ArrayList<ArrayList<DensityPoint>> getDensityPoints(String xmlString)
	{
		ArrayList<ArrayList<DensityPoint>> densityPoints = new ArrayList<ArrayList<DensityPoint>>();
		// populate data structure from xml string
		try
		{
			if ((xmlString != null) && (xmlString.length() > 0))
			{
				Document document = XMLUtil.loadXML(xmlString);
				NodeList nodeElements = XMLUtil.getNodes(document, "SwatchSpecialInfo/ChannelSeparations");
				if (nodeElements.getLength() > 0)
				{
					Node mainElement = nodeElements.item(0);
					if (mainElement != null)
					{
						// try to get all the different curves
						int count = 0;
						// Curves are read as Curve0, Curve1, ... and reading stops at the first
						// missing index, so a gap (Curve0, Curve2) drops every curve after it.
						NodeList curveNodes = XMLUtil.getNodes(mainElement, "Curve" + count);
						while ((curveNodes != null) && (curveNodes.getLength() > 0))
						{
							Node curveNode = curveNodes.item(0);
							ArrayList<DensityPoint> points = new ArrayList<DensityPoint>();
							// process the Points on this curve
							NodeList children = curveNode.getChildNodes();
							for (int i = 0; i < children.getLength(); ++i)
							{
								Node child = children.item(i);
								// Any element whose name starts with "Point" counts, and text
								// nodes between elements are skipped.
								if ((child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().startsWith("Point")))
								{
									double x = 0.0;
									double y = 0.0;
									double densityVal = 0.0;
									// -1.0 is the saturation value used when a point has no "denT"
									// attribute; x, y and density default to 0.0.
									double saturationVal = -1.0;
									// get the attributes of the point
									NamedNodeMap childAttrs = child.getAttributes();
									// x attribute
									Node xAttr = childAttrs.getNamedItem("x");
									if (xAttr != null)
									{
										String sNum = xAttr.getNodeValue();
										if (sNum != null)
										{
											// Decimal commas are turned into points so values such
											// as "0,5" parse; a malformed number throws
											// NumberFormatException, which the catch below does
											// not handle.
											x = Double.valueOf(sNum.replace(',', '.'));
										}
									}
									// y attribute
									Node yAttr = childAttrs.getNamedItem("y");
									if (yAttr != null)
									{
										String sNum = yAttr.getNodeValue();
										if (sNum != null)
										{
											y = Double.valueOf(sNum.replace(',', '.'));
										}
									}
									// density attribute
									Node densityAttr = childAttrs.getNamedItem("den");
									if (densityAttr != null)
									{
										String sNum = densityAttr.getNodeValue();
										if (sNum != null)
										{
											densityVal = Double.valueOf(sNum.replace(',', '.'));
										}
									}
									// saturation attribute
									Node densityStatTAttr = childAttrs.getNamedItem("denT");
									if (densityStatTAttr != null)
									{
										String sNum = densityStatTAttr.getNodeValue();
										if (sNum != null)
										{
											saturationVal = Double.valueOf(sNum.replace(',', '.'));
										}
									}
									// add this next point
									DensityPoint dp = new DensityPoint(x, y, densityVal, saturationVal);
									points.add(dp);
								}
							}
							// set a default point if no curve values were supplied
							if (points.size() == 0)
							{
								// Every curve returned holds at least one point, so callers can
								// read element 0 without checking for an empty list.
								DensityPoint dp = new DensityPoint(0.0, 0.0, 0.0, -1.0);
								points.add(dp);
							}
							// Sorts by x only; points with equal x compare as 0 and keep their
							// document order because the sort is stable.
							Collections.sort(points);
							// collect the points of this curve
							densityPoints.add(points);

							// iterate to the next curve
							count++;
							curveNodes = XMLUtil.getNodes(mainElement, "Curve" + count);
						}
					}
				}
			}
		}
		catch (XMLParsingException e)
		{
			ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
			e.printStackTrace();
		}

		// Returns an empty list for null or empty input, for a missing ChannelSeparations node and
		// when parsing fails, never null.
		return densityPoints;
	}
}
