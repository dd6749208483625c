/*
 * Writes a cut file to a port as ASCII DXF text made of group-code and value line pairs. writeDXF
 * drives the whole job: it calls writeHeader, writeTables and writeBlock in that order, then
 * writes an ENTITIES section holding the registration marks and each path segment, ends with
 * ENDSEC and EOF, and closes the port. Each writer builds its own ByteString and sends it straight
 * to the port, so the section order in the file is simply the order of these calls. For the same
 * reason writeTables calls writeLayers in the middle of the LAYER table. The helpers log their own
 * write failures and return false, but writeDXF does not check those results.
 */
package onyx.cutters.dxf;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import onyx.core.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.util.ByteString;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

public class CutFileDXFUtils
{
	/**
	 * Capacity handed to every ByteString created in this class; each writer clears its buffer
	 * after sending it to the port, and writeDXF reuses its buffer for the next part.
	 */
	private static final int MAX_BUFFER_SIZE				=	2048;

	/**
	 * Default export: coordinates are divided by 100, x and y keep their places, and registration
	 * marks become POINT entities on the layer MARKER_REFERENCE.
	 */
	public static boolean writeDXF(CutFile cutFile, IPort port)
	{
		return writeDXF(cutFile, port, 100D, false, false);
	}
	
	/**
	 * Every coordinate is divided by scaleFactor and printed with four decimals, so a point at x
	 * 2500 becomes 25.0000 with the default of 100; a scaleFactor of zero gives infinite or NaN
	 * doubles rather than an exception. swapAxis writes each y value under the x group code and
	 * each x value under the y code. isreg picks CIRCLE marks on layer REGISTRI instead of POINT
	 * marks. Returns true once the port is closed, and false when one of writeDXF's own writes or
	 * the close throws.
	 */
	public static boolean writeDXF(CutFile cutFile, IPort port, double scaleFactor, boolean swapAxis, boolean isreg)
	{
		try
		{
			double _x									= 0;
			double _y									= 0;
			double d1x									= 0;
			double d1y									= 0;
			double d2x									= 0;
			double d2y									= 0;
			CutRegMark mark								= null;
			IPathSegment segment							= null;
			
			ByteString bs							= new ByteString(MAX_BUFFER_SIZE);
			
			// Entity handles count up from 256 and are written in hexadecimal, so the first mark
			// or segment gets handle 100, the next 101, and so on; the counter lives only for this
			// call.
			int nextHandle 									= 256;
			String str 									= "";
			ByteString refPoint							= new ByteString(MAX_BUFFER_SIZE);
			if(isreg)
			{
				refPoint.add("REGISTRI");
			}
			else
			{
				refPoint.add("MARKER_REFERENCE");				
			}
			// Locale.US fixes the decimal separator to a period, whatever the default locale is,
			// as DXF numbers need. The pattern gives at least one integer digit and exactly four
			// decimals, so 0.5 prints as 0.5000 and 12.345678 as 12.3457.
			DecimalFormat df							= (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			df.applyPattern("0.0000");
			// The 999 comment with the sanitized job name is only buffered here. Because the
			// header, tables and blocks helpers write straight to the port, this comment reaches
			// the output after the BLOCKS section, together with the start of the ENTITIES
			// section.
			bs.add("999\n");
			bs.add(XMLUtil.sanitizeXMLString(cutFile.jobName)+"\n");
			// The boolean results of these three helpers are dropped, so a failed header, table or
			// block write does not stop the entities from being written.
			writeHeader(port);
			writeTables(port, cutFile);
			writeBlock(port);
			
			
			bs.add("  0\nSECTION\n");
			bs.add("  2\nENTITIES\n");	
			port.write(bs);	
			bs.clear();		
			
			// registration marks are collected and written out together after the loop
			if(isreg)
			{
				// Each mark becomes a CIRCLE whose centre is the scaled mark position; with
				// swapAxis, a mark at (1000, 500) and scaleFactor 100 gets 10 = 5.0000 and 20 =
				// 10.0000.
				for(Iterator markIterator = cutFile.getRegistrationMarks().iterator(); markIterator.hasNext();)
				{
					mark = (CutRegMark)markIterator.next();
					str = Integer.toString(nextHandle++, 16);
					// Group 330 names owner handle 2, and group 8 puts the mark on the refPoint
					// layer chosen above; the handle string was taken from nextHandle just before
					// this line.
					bs.add("  0\nCIRCLE\n  5\n"+str+"\n330\n2\n100\nAcDbEntity\n  8\n"+refPoint+"\n100\nAcDbCircle\n"); //ACADVERSION 14
					if(swapAxis)
					{
						_x 							= mark.getY() / scaleFactor;
						_y 							= mark.getX() / scaleFactor;
						bs.add("10\n"+df.format(_x)+"\n20\n"+df.format(_y)+"\n");
					}
					else
					{
						_x 							= mark.getX() / scaleFactor;
						_y 							= mark.getY() / scaleFactor;					
						bs.add("10\n"+df.format(_x)+"\n20\n"+df.format(_y)+"\n");
					}										
					// The centre's z is 0 and the radius is a fixed 3 that is not divided by
					// scaleFactor, so the circle size stays the same at any scale.
					bs.add("30\n"+df.format(0D)+"\n40\n"+df.format(3D)+"\n");					
				}
			}
			else
			{
				// Positions are computed the same way as in the circle branch, but each mark is a
				// POINT entity with no radius.
				for(Iterator markIterator = cutFile.getRegistrationMarks().iterator(); markIterator.hasNext();)
				{
					mark = (CutRegMark)markIterator.next();
					str = Integer.toString(nextHandle++, 16);
					bs.add("  0\nPOINT\n  5\n"+str+"\n330\n2\n100\nAcDbEntity\n  8\n"+refPoint+"\n100\nAcDbPoint\n"); //ACADVERSION 14
					if(swapAxis)
					{
						_x 							= mark.getY() / scaleFactor;
						_y 							= mark.getX() / scaleFactor;
						bs.add("10\n"+df.format(_x)+"\n20\n"+df.format(_y)+"\n");
					}
					else
					{
						_x 							= mark.getX() / scaleFactor;
						_y 							= mark.getY() / scaleFactor;					
						bs.add("10\n"+df.format(_x)+"\n20\n"+df.format(_y)+"\n");
					}										
				}
			}
			
			// All marks are buffered and sent in this one write; with no marks, the buffer cleared
			// above is written empty.
			port.write(bs);
			bs.clear();
			
			
			
			// Layers, their paths and each path's segments are walked in iteration order. The
			// layer name goes into group 8 of every entity so that it matches the LAYER record
			// writeLayers made for that name.
			for(Iterator iterator = cutFile.getLayers().iterator(); iterator.hasNext();)
			{
				CutLayer layer							= (CutLayer)iterator.next();
				String layerName						= layer.getName();
				// getPaths must return a LinkedList at runtime, because the cast would otherwise
				// throw a ClassCastException, which none of the catch blocks handle.
				for(Iterator iterator1 = ((LinkedList) layer.getPaths()).iterator(); iterator1.hasNext();)
				{
					CutPath path						= (CutPath)iterator1.next();
					for(Iterator iterator2 = path.getPathSegments().iterator(); iterator2.hasNext();)
					{
						segment							= (IPathSegment)iterator2.next();
						// Only LINE_TO and CUBIC_TO segments produce entities; any other type
						// falls to default and adds nothing, though the write after the switch
						// still runs.
						switch(segment.getSegmentType())
						{
							case LINE_TO:
								// The handle is taken before the zero-length test, so a skipped
								// line still uses up a handle number.
								str = Integer.toString(nextHandle++, 16);
								// Scaling happens before the test below, so two endpoints count as
								// equal only when their scaled doubles match exactly.
								d1x 		= segment.getStartPoint().getX() / scaleFactor;
								d1y 		= segment.getStartPoint().getY() / scaleFactor;
								d2x 		= segment.getEndPoint().getX() / scaleFactor;
								d2y 		= segment.getEndPoint().getY() / scaleFactor;
								// skip zero-length lines
								if(d1x == d2x && d1y == d2y)
								{
									break;
								}
								// Swapped output: groups 10 and 11 take the y values, and groups
								// 20 and 21 take the x values. A line from (300, 700) to (300,
								// 900) with scaleFactor 100 becomes 10 = 7.0000, 20 = 3.0000, 11 =
								// 9.0000, 21 = 3.0000.
								if(swapAxis)
								{			
									bs.add("  0\nLINE\n  5\n");
									bs.add(str+"\n100\nAcDbEntity\n");
									bs.add("  8\n"+layerName+"\n");
									// Group 62 sets colour number 2 on the entity itself rather
									// than taking it from the layer.
									bs.add(" 62\n2\n100\nAcDbLine\n");
									bs.add("  10\n"+df.format(d1y)+"\n");
									bs.add("  20\n"+df.format(d1x)+"\n");
									bs.add("  11\n"+df.format(d2y)+"\n");
									bs.add("  21\n"+df.format(d2x)+"\n");
								}
								else
								{
									bs.add("  0\nLINE\n  5\n");
									bs.add(str+"\n100\nAcDbEntity\n");
									bs.add("  8\n"+layerName+"\n");
									bs.add(" 62\n2\n100\nAcDbLine\n");
									bs.add("  8\n"+layerName+"\n");
									bs.add("  10\n"+df.format(d1x)+"\n");
									bs.add("  20\n"+df.format(d1y)+"\n");
									bs.add("  11\n"+df.format(d2x)+"\n");
									bs.add("  21\n"+df.format(d2y)+"\n");
								}
								break;
	
							// A cubic becomes a SPLINE of degree 3 (71) with 8 knots (72), 4
							// control points (73) and no fit points (74), and flag 70 = 8 marks it
							// planar. The knot vector 0,0,0,0,1,1,1,1 clamps the curve to its
							// first and last control points. The spline therefore draws the same
							// curve as the cubic Bézier whose points are written below in the
							// order start, first control, second control, end.
							case CUBIC_TO:
								str = Integer.toString(nextHandle++, 16);
								// These are java.awt.Point values with integer coordinates, and
								// each is divided by scaleFactor only when printed. Unlike a line,
								// a cubic is written even if all four of its points coincide.
								Point startPoint = segment.getStartPoint();
								Point endPoint = segment.getEndPoint();
								Point outCtrlPoint = segment.getFirstControlPoint();
								Point inCtrlPoint = segment.getSecondControlPoint();
								if(swapAxis)
								{			
									bs.add("  0\nSPLINE\n  5\n");
									bs.add(str+"\n100\nAcDbEntity\n");
									bs.add("  8\n"+layerName+"\n");
									bs.add(" 62\n2\n100\nAcDbSpline\n");			
									bs.add(" 70\n8\n 71\n3\n 72\n8\n 73\n4\n 74\n0\n 40\n0\n 40\n0\n 40\n0\n 40\n0\n 40\n1\n 40\n1\n 40\n1\n 40\n1\n");
									bs.add("  10\n"+df.format(startPoint.getY() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(startPoint.getX() / scaleFactor)+"\n");
									// Each control point's z (group 30) is the literal 0.0 rather
									// than a formatted value.
									bs.add("  30\n0.0\n");
									bs.add("  10\n"+df.format(outCtrlPoint.getY() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(outCtrlPoint.getX() / scaleFactor)+"\n");
									bs.add("  30\n0.0\n");
									bs.add("  10\n"+df.format(inCtrlPoint.getY() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(inCtrlPoint.getX() / scaleFactor)+"\n");
									bs.add("  30\n0.0\n");
									bs.add("  10\n"+df.format(endPoint.getY() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(endPoint.getX() / scaleFactor)+"\n");
									bs.add("  30\n0.0\n");								
								}
								else
								{
									bs.add("  0\nSPLINE\n  5\n");
									bs.add(str+"\n100\nAcDbEntity\n");
									bs.add("  8\n"+layerName+"\n");
									bs.add(" 62\n2\n100\nAcDbSpline\n");											
									bs.add(" 70\n8\n 71\n3\n 72\n8\n 73\n4\n 74\n0\n 40\n0\n 40\n0\n 40\n0\n 40\n0\n 40\n1\n 40\n1\n 40\n1\n 40\n1\n");
									bs.add("  10\n"+df.format(startPoint.getX() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(startPoint.getY() / scaleFactor)+"\n");
									bs.add("  30\n0.0\n");
									bs.add("  10\n"+df.format(outCtrlPoint.getX() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(outCtrlPoint.getY() / scaleFactor)+"\n");
									bs.add("  30\n0.0\n");
									bs.add("  10\n"+df.format(inCtrlPoint.getX() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(inCtrlPoint.getY() / scaleFactor)+"\n");
									bs.add("  30\n0.0\n");
									bs.add("  10\n"+df.format(endPoint.getX() / scaleFactor)+"\n");
									bs.add("  20\n"+df.format(endPoint.getY() / scaleFactor)+"\n");
									bs.add("  30\n0.0\n");
								}
								
								break;
	
							default:
								break;
						}
						// The buffer is flushed after every segment, so at most one segment's text
						// is held at a time.
						port.write(bs);
						bs.clear();
					}
				}
			}
			
			// Closes the ENTITIES section and ends the file in one final write.
			bs.add("  0\nENDSEC\n");

			bs.add("  0\nEOF\n");
			port.write(bs);
			bs.clear();
			// The port is closed only on this path; when an exception is thrown above, the method
			// returns false without reaching this call.
			port.close();
			
		}
		catch(FileNotFoundException ex) 
		{
			// FileNotFoundException and UnsupportedEncodingException both extend IOException, so
			// Java requires them to be caught before the IOException clause. Each case logs a
			// message and returns false.
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Could not find the file specified.");
			return false;
		} 
		catch(UnsupportedEncodingException uee)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException ioe)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": I/O Error.");
			return false;
		}

		return true;
	}
	
	/**
	 * private static String getIndentString(int level)
	 * Build a string made of the given number of tab characters.
	 * @param level
	 * @return
	 */
	private static String getIndentString(int level)
	{
		// Appends one tab per level, so level 3 gives three tabs and a level of zero or less gives
		// an empty string.
		StringBuffer sb = new StringBuffer("");
		
		for(int i=0; i<level; i++)
		{
			sb.append('\t');
		}
		
		return sb.toString();
	}
	
	/** 
	 * private static boolean writeHeader(IPort port)
	 * 
	 * Write the HEADER section of the DXF output.
	 * 
	 * @param port 
	 * 
	 * @return TRUE if the header was successfully written, FALSE if there was an error writing it out.
	 */
	private static boolean writeHeader(IPort port)
	{
		// Sends a HEADER section that declares DXF version AC1014 and a $HANDSEED of FFFF, the
		// value a reader takes as the next free handle.
		ByteString bs 									= new ByteString(MAX_BUFFER_SIZE);
		
		bs.add("  0\n");
		bs.add("SECTION\n");		
		bs.add("  2\n");
		bs.add("HEADER\n");		
		bs.add("  9\n");
		bs.add("$ACADVER\n");	
		bs.add("  1\n");
		bs.add("AC1014\n");
		bs.add("  9\n");
		bs.add("$HANDSEED\n");	
		bs.add("  5\n");
		bs.add("FFFF\n");	
		bs.add("  0\n");
		bs.add("ENDSEC\n");			
		
		// Only the port write can throw here, so the try covers just that call; on any of the
		// three exceptions the error is logged and false is returned.
		try
		{
			port.write(bs);
			bs.clear();
		}
		catch (FileNotFoundException e) 
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Could not find the file specified.");
			return false;
		} 
		catch(UnsupportedEncodingException uee)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException ioe)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": I/O Error.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Write the TABLES section, including the layer table built from the cut file.
	 * 
	 * @param port
	 * @param cutFile
	 * @return
	 */
	private static boolean writeTables(IPort port, CutFile cutFile)
	{
		// The first buffer ends right after the LAYER table's header and is written before
		// writeLayers runs. This order is needed because writeLayers sends its count and records
		// straight to the port; writing this buffer later would put the layer records ahead of
		// their table header. The same buffer is then cleared and reused for the STYLE, VIEW, UCS,
		// APPID, DIMSTYLE and BLOCK_RECORD tables and the section end.
		ByteString bs 									= new ByteString(MAX_BUFFER_SIZE);
		
		bs.add("  0\n");
		bs.add("SECTION\n");
		bs.add("  2\n");
		bs.add("TABLES\n");	
		bs.add("  0\n");
		bs.add("TABLE\n");	
		bs.add("  2\n");
		bs.add("VPORT\n");		
		bs.add("  5\n");		
		// Table handles here are fixed hexadecimal strings. Each record's group 330 names the
		// handle of its table, as 8 does for the VPORT record below.
		bs.add("8\n");	
		bs.add("330\n");
		bs.add("0\n");
		
//Subclasses Classs Marker (AcDbSymbolTable) 
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");	
		
//Entries in Table 
		bs.add(" 70\n");
		bs.add("     4\n");		
		
		bs.add("  0\n");
		bs.add("VPORT\n");			
//Begin first VPORT entry
//Table Record 1
		bs.add("  5\n");	
		bs.add("2E\n");
		
		bs.add("330\n");
		bs.add("8\n");

		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");		
		bs.add("100\n");
		bs.add("AcDbViewportTableRecord\n");	
		
		bs.add("  2\n");
		// *ACTIVE names the viewport that is shown when the drawing is opened.
		bs.add("*ACTIVE\n");		
		bs.add(" 70\n");
		bs.add("     0\n");
		
		bs.add(" 10\n");
		bs.add("0.0\n");
		bs.add(" 20\n");
		bs.add("0.0\n");				
		bs.add(" 11\n");
		bs.add("1.0\n");				
		bs.add(" 21\n");
		bs.add("1.0\n");
		bs.add(" 12\n");
		bs.add("210.0\n");
		bs.add(" 22\n");
		bs.add("148.5\n");
		bs.add(" 13\n");
		bs.add("0.0\n");
		bs.add(" 23\n");
		bs.add("0.0\n");
		bs.add(" 14\n");
		bs.add("10.0\n");
		bs.add(" 24\n");
		bs.add("10.0\n");
		bs.add(" 15\n");
		bs.add("10.0\n");
		bs.add(" 25\n");
		bs.add("10.0\n");
		bs.add(" 16\n");
		bs.add("0.0\n");
		bs.add(" 26\n");
		bs.add("0.0\n");
		bs.add(" 36\n");
		bs.add("1.0\n");
		bs.add(" 17\n");
		bs.add("0.0\n");
		bs.add(" 27\n");
		bs.add("0.0\n");
		bs.add(" 37\n");
		bs.add("0.0\n");
		bs.add(" 40\n");
		bs.add("341.0\n");
		bs.add(" 41\n");
		bs.add("1.24\n");
		bs.add(" 42\n");
		bs.add("50.0\n");
		bs.add(" 43\n");
		bs.add("0.0\n");
		bs.add(" 44\n");
		bs.add("0.0\n");
		bs.add(" 50\n");
		bs.add("0.0\n");				
		bs.add(" 51\n");
		bs.add("0.0\n");	
		bs.add(" 71\n");
		bs.add("     0\n");	
		bs.add(" 72\n");
		bs.add("   100\n");	
		bs.add(" 73\n");
		bs.add("     1\n");	
		bs.add(" 74\n");
		bs.add("     3\n");	
		bs.add(" 75\n");
		bs.add("     0\n");	
		bs.add(" 76\n");
		bs.add("     0\n");	
		bs.add(" 77\n");
		bs.add("     0\n");	
		bs.add(" 78\n");
		bs.add("     0\n");
//end first viewport record

		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add("  0\n");
		bs.add("TABLE\n");					
		bs.add("  2\n");
		bs.add("LTYPE\n");	
			
//TABLE HEADER		
		bs.add("  5\n");		
		bs.add("5\n");	
		bs.add("330\n");
		bs.add("0\n");
		
//Subclass markers
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");	
		
		bs.add(" 70\n");
		bs.add("     1\n");	

//Linetype record 1
		bs.add("  0\n");
		bs.add("LTYPE\n");
		
		bs.add("  5\n");	
		bs.add("14\n");
			
		bs.add("330\n");
		bs.add("5\n");
		
//subclass markers
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");
		bs.add("100\n");		
		bs.add("AcDbLinetypeTableRecord\n");
		
		bs.add("  2\n");
		bs.add("BYBLOCK\n");	
		bs.add(" 70\n");
		bs.add("     0\n");	
		bs.add("  3\n");
		bs.add("\n");
		bs.add(" 72\n");
		bs.add("    65\n");	
		bs.add(" 73\n");
		bs.add("     0\n");	
		bs.add(" 40\n");
		bs.add("0.0\n");
//endLineType1		
		
//Begin linetype2
		bs.add("  0\n");
		bs.add("LTYPE\n");
		
		bs.add("  5\n");
		bs.add("15\n");
			
		bs.add("330\n");
		bs.add("5\n");	
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");
		bs.add("100\n");
		bs.add("AcDbLinetypeTableRecord\n");		
		
		bs.add("  2\n");	
		bs.add("BYLAYER\n");
		bs.add(" 70\n");
		bs.add("     0\n");	
		bs.add("  3\n");
		bs.add("\n");
		bs.add(" 72\n");
		bs.add("    65\n");	
		bs.add(" 73\n");
		bs.add("     0\n");	
		bs.add(" 40\n");
		bs.add("0.0\n");
//endLinetype2
		
//Begin LineType3
		bs.add("  0\n");
		bs.add("LTYPE\n");	
		bs.add("  5\n");
		bs.add("16\n");
			
		bs.add("330\n");
		bs.add("5\n");	
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");
		bs.add("100\n");
		bs.add("AcDbLinetypeTableRecord\n");		

		bs.add("  2\n");
		bs.add("CONTINUOUS\n");	
				
		bs.add(" 70\n");
		bs.add("     0\n");
		
		bs.add("  3\n");
		bs.add("Solid line\n");
		bs.add(" 72\n");
		bs.add("    65\n");
		bs.add(" 73\n");
		bs.add("     0\n");
		bs.add(" 40\n");
		bs.add("0.0\n");
				
//End linetype3
//endtable		
		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add("  0\n");
		bs.add("TABLE\n");					
		bs.add("  2\n");
		bs.add("LAYER\n");	
			
//TABLE HEADER		
		bs.add("  5\n");		
		bs.add("2\n");	
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");	

			
		try
		{
			port.write(bs);
			bs.clear();
		}
		catch (FileNotFoundException e) 
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Could not find the file specified.");
			return false;
		} 
		catch(UnsupportedEncodingException uee)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException ioe)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": I/O Error.");
			return false;
		}		
		
		// Its result is ignored, so a failed layer write does not stop the rest of the tables.
		writeLayers(port, cutFile);
		
		// bs was cleared after the write above, so this starts a fresh buffer that follows the
		// layer records.
		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add("  0\n");
		bs.add("TABLE\n");					
		bs.add("  2\n");
		bs.add("STYLE\n");
			
//STYLE Header		
		bs.add("  5\n");		
		bs.add("3\n");
		bs.add("330\n");
		bs.add("0\n");
		
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");
		bs.add(" 70\n");
		bs.add("     1\n");	

//STYLE 1		
		bs.add("  0\n");
		bs.add("STYLE\n");
		bs.add("  5\n");		
		// The STANDARD text style gets handle 11, which the DIMSTYLE record refers to through
		// group 340 below.
		bs.add("11\n");	
		
		bs.add("330\n");
		bs.add("3\n");		
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");
		bs.add("100\n");
		bs.add("AcDbTextStyleTableRecord\n");				

		bs.add("  2\n");
		bs.add("STANDARD\n");
		bs.add(" 70\n");
		bs.add("     0\n");
		bs.add(" 40\n");
		bs.add("0.0\n");
		bs.add(" 41\n");
		bs.add("1.0\n");	
		bs.add(" 50\n");
		bs.add("0.0\n");	
		bs.add(" 71\n");
		bs.add("     0\n");	
		bs.add(" 42\n");
		bs.add("2.5\n");
		bs.add("  3\n");
		bs.add("txt\n");
		bs.add("  4\n");
		bs.add("\n");
		
		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add("  0\n");
		bs.add("TABLE\n");					
		bs.add("  2\n");
		bs.add("VIEW\n");
			
//Table Header	
		bs.add("  5\n");		
		bs.add("6\n");	
		
		bs.add("330\n");
		bs.add("0\n");
		
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");		
		bs.add(" 70\n");
		bs.add("     0\n");

		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add("  0\n");
		bs.add("TABLE\n");					
		bs.add("  2\n");
		bs.add("UCS\n");
		bs.add("  5\n");	
		
		bs.add("7\n");		
		bs.add("330\n");
		bs.add("0\n");
							
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");	
		bs.add(" 70\n");
		bs.add("     0\n");
//end the UCS section

		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add("  0\n");
		bs.add("TABLE\n");					
		bs.add("  2\n");
		bs.add("APPID\n");
		bs.add("  5\n");
		bs.add("9\n");		
		bs.add("330\n");
		bs.add("0\n");
		
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");	
		bs.add(" 70\n");
		bs.add("     2\n");
		bs.add("  0\n");
		bs.add("APPID\n");
		bs.add("  5\n");
		bs.add("12\n");
		
		bs.add("330\n");
		bs.add("9\n");
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");		
		bs.add("100\n");
		bs.add("AcDbRegAppTableRecord\n");
		
		bs.add("  2\n");
		bs.add("ACAD\n");
		bs.add(" 70\n");
		bs.add("     0\n");
		
		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add("  0\n");
		bs.add("TABLE\n");					
		bs.add("  2\n");
		bs.add("DIMSTYLE\n");
		bs.add("  5\n");	
		bs.add("A\n");	
		bs.add("330\n");
		bs.add("0\n");		
						
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");
		
		bs.add(" 70\n");
		bs.add("     1\n");	
		
		//single dimstyle table record
		bs.add("  0\n");
		bs.add("DIMSTYLE\n");
		// DIMSTYLE records carry their handle under group 105 instead of group 5.
		bs.add("105\n");
		bs.add("27\n");
		
		bs.add("330\n");
		bs.add("A\n");
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");		
		bs.add("100\n");
		bs.add("AcDbDimStyleTableRecord\n");
		
		bs.add("  2\n");
		bs.add("ISO-25\n");
		bs.add(" 70\n");
		bs.add("     0\n");
		bs.add("  3\n");
		bs.add("\n");	
		
		bs.add("  4\n");
		bs.add("\n");
		
		bs.add("  5\n");
		bs.add("\n");
		
		bs.add("  6\n");
		bs.add("\n");

		bs.add("  7\n");
		bs.add("\n");

		bs.add(" 40\n");
		bs.add("1.0\n");
		
		bs.add(" 41\n");
		bs.add("2.5\n");
		
		bs.add(" 42\n");
		bs.add("0.625\n");
		
		bs.add(" 43\n");
		bs.add("3.75\n");
		
		bs.add(" 44\n");
		bs.add("1.25\n");
		
		bs.add(" 45\n");
		bs.add("0.0\n");
		
		bs.add(" 46\n");
		bs.add("0.0\n");
		
		bs.add(" 47\n");
		bs.add("0.0\n");
		
		bs.add(" 48\n");
		bs.add("0.0\n");
		
		bs.add("140\n");
		bs.add("2.5\n");

		bs.add("141\n");
		bs.add("2.5\n");
		
		bs.add("142\n");
		bs.add("0.0\n");
		
		bs.add("143\n");
		bs.add("0.03937007874016\n");
		
		bs.add("144\n");
		bs.add("1.0\n");
		
		bs.add("145\n");
		bs.add("0.0\n");		
		
		bs.add("146\n");
		bs.add("1.0\n");				
		
		bs.add("147\n");
		bs.add("0.625\n");
		
		bs.add(" 71\n");
		bs.add("     0\n");
		
		bs.add(" 72\n");
		bs.add("     0\n");
		
		bs.add(" 73\n");
		bs.add("     0\n");
		
		bs.add(" 74\n");
		bs.add("     0\n");
		
		bs.add(" 75\n");
		bs.add("     0\n");
		
		bs.add(" 76\n");
		bs.add("     0\n");
		
		bs.add(" 77\n");
		bs.add("     1\n");
				
		bs.add(" 78\n");
		bs.add("     8\n");		
		
		bs.add("170\n");
		bs.add("     0\n");					

		bs.add("171\n");
		bs.add("     3\n");
		
		bs.add("172\n");
		bs.add("     1\n");
		
		bs.add("173\n");
		bs.add("     0\n");
	
		bs.add("174\n");
		bs.add("     0\n");
	
		bs.add("175\n");
		bs.add("     0\n");
		
		bs.add("176\n");
		bs.add("     0\n");
		
		bs.add("177\n");
		bs.add("     0\n");
		
		bs.add("178\n");
		bs.add("     0\n");
		
		bs.add("270\n");
		bs.add("     2\n");
		
		bs.add("271\n");
		bs.add("     2\n");
		
		bs.add("272\n");
		bs.add("     2\n");
		
		bs.add("273\n");
		bs.add("     2\n");
		
		bs.add("274\n");
		bs.add("     3\n");
		
		// Points to handle 11, the STANDARD text style record written in the STYLE table.
		bs.add("340\n");
		bs.add("11\n");
		
		bs.add("275\n");
		bs.add("     0\n");
		
		bs.add("280\n");
		bs.add("     0\n");
		
		bs.add("281\n");
		bs.add("     0\n");
		
		bs.add("282\n");
		bs.add("     0\n");
		
		bs.add("283\n");
		bs.add("     0\n");
		
		bs.add("284\n");
		bs.add("     8\n");
		
		bs.add("285\n");
		bs.add("     0\n");
		
		bs.add("286\n");
		bs.add("     0\n");		
		
		bs.add("287\n");
		bs.add("     3\n");				

		bs.add("288\n");
		bs.add("     0\n");		
		
		//end dimstyle records
		bs.add("  0\n");
		bs.add("ENDTAB\n");
		
		//block record table
		bs.add("  0\n");
		bs.add("TABLE\n");
		bs.add("  2\n");
		bs.add("BLOCK_RECORD\n");
		bs.add("  5\n");
		bs.add("1\n");
		bs.add("330\n");
		bs.add("0\n");
		bs.add("100\n");
		bs.add("AcDbSymbolTable\n");
		bs.add(" 70\n");
		bs.add("     1\n");
		
		bs.add("  0\n");
		bs.add("BLOCK_RECORD\n");
		bs.add("  5\n");
		// Handle 1F is the model space block record; writeBlock's model space BLOCK and ENDBLK
		// name it as their owner through group 330.
		bs.add("1F\n");
		bs.add("330\n");
		bs.add("1\n");
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");
		bs.add("100\n");
		bs.add("AcDbBlockTableRecord\n");
		bs.add("  2\n");
		bs.add("*MODEL_SPACE\n");
		
		bs.add("  0\n");
		bs.add("BLOCK_RECORD\n");
		bs.add("  5\n");
		// Handle 1B is the paper space block record and the owner of the paper space BLOCK and
		// ENDBLK in writeBlock.
		bs.add("1B\n");
		bs.add("330\n");
		bs.add("1\n");
		bs.add("100\n");
		bs.add("AcDbSymbolTableRecord\n");
		bs.add("100\n");
		bs.add("AcDbBlockTableRecord\n");
		bs.add("  2\n");
		bs.add("*PAPER_SPACE\n");
		
		bs.add("  0\n");
		bs.add("ENDTAB\n");
		bs.add(" 0\n");
		bs.add("ENDSEC\n"); //end tables section

		try
		{
			port.write(bs);
			bs.clear();
		}
		catch (FileNotFoundException e) 
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Could not find the file specified.");
			return false;
		} 
		catch(UnsupportedEncodingException uee)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException ioe)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": I/O Error.");
			return false;
		}		
		
		return true;
	}	

	/**
	 * Write one LAYER table record for every layer in the cut file.
	 * 
	 * @param port
	 * @param cutFile
	 * @return
	 */
	private static boolean writeLayers(IPort port, CutFile cutFile)
	{
		// Writes the LAYER table's group 70 value and then one record per cut layer. It must run
		// after writeTables has written the LAYER table header and before that table's ENDTAB.
		ByteString byteString						= new ByteString(MAX_BUFFER_SIZE);
		
		int count									= 2;
		int layerHandle								= 0x51;
		byteString.add(" 70\n");
		byteString.add(Integer.toString(count)+"\n");
		
		// Layers are visited in the same order as in writeDXF's entity loop; a cut file with no
		// layers gets only the group 70 pair.
		for (Iterator iterator = cutFile.getLayers().iterator(); iterator.hasNext();) 
		{
			String layerName 						= ((CutLayer)iterator.next()).getName();
			
			byteString.add("  0\n");
			byteString.add("LAYER\n");
			byteString.add("  5\n");
			// Each layer record is given its own handle, counting up in hexadecimal from 51.
			byteString.add(Integer.toString(layerHandle++, 16)+"\n");
			byteString.add("100\n");
			byteString.add("AcDbSymbolTableRecord\n");
			byteString.add("100\n");
			byteString.add("AcDbLayerTableRecord\n");
			byteString.add("  2\n");
			// The name is written unchanged, so it must not contain a line break, which would
			// split the group code and value pairs.
			byteString.add(layerName+"\n");
			byteString.add(" 70\n");
			byteString.add("0\n");
			
			byteString.add("  6\n");
			// Group 6 links the layer to the CONTINUOUS linetype record that writeTables writes.
			byteString.add("CONTINUOUS\n");
		}
		
		try
		{
			port.write(byteString);
			byteString.clear();
		}
		catch (FileNotFoundException e) 
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Could not find the file specified.");
			return false;
		} 
		catch(UnsupportedEncodingException uee)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException ioe)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": I/O Error.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Write the BLOCKS section with the model space and paper space blocks.
	 * 
	 * @param port
	 * @return
	 */
	private static boolean writeBlock(IPort port)
	{
		// Writes a BLOCKS section with an empty model space block and an empty paper space block.
		// The model space block has handles 20 and 21 and is owned by record 1F; the paper space
		// block has handles 1C and 1D and is owned by record 1B.
		ByteString byteString						= new ByteString(MAX_BUFFER_SIZE);

		byteString.add("  0\n");
		byteString.add("SECTION\n");
		byteString.add("  2\n");
		byteString.add("BLOCKS\n");
		byteString.add("  0\n");
		byteString.add("BLOCK\n");
		byteString.add("  5\n");
		byteString.add("20\n");
		byteString.add("330\n");
		byteString.add("1F\n");
		byteString.add("100\n");
		byteString.add("AcDbEntity\n");
		byteString.add("  8\n");
		byteString.add("0\n");		
		byteString.add("100\n");
		byteString.add("AcDbBlockBegin\n");
		byteString.add("  2\n");
		byteString.add("*MODEL_SPACE\n");
		byteString.add(" 70\n");
		byteString.add("     0\n");

		byteString.add(" 10\n");
		byteString.add("0.0\n");
		byteString.add(" 20\n");
		byteString.add("0.0\n");
		byteString.add(" 30\n");
		byteString.add("0.0\n");
	
		byteString.add("  3\n");
		byteString.add("*MODEL_SPACE\n");
		
		byteString.add("  1\n");
		byteString.add("\n");

		byteString.add("  0\n");
		byteString.add("ENDBLK\n");
		byteString.add("  5\n");
		byteString.add("21\n");
		byteString.add("330\n");
		byteString.add("1F\n");
		byteString.add("100\n");
		byteString.add("AcDbEntity\n");
		byteString.add("  8\n");
		byteString.add("0\n");	
	
		byteString.add("100\n");
		byteString.add("AcDbBlockEnd\n");
		
		byteString.add("  0\n");
		byteString.add("BLOCK\n");
		byteString.add("  5\n");
		byteString.add("1C\n");
		byteString.add("330\n");
		byteString.add("1B\n");
		byteString.add("100\n");
		byteString.add("AcDbEntity\n");
		// Group 67 with value 1 marks these entities as belonging to paper space.
		byteString.add(" 67\n");
		byteString.add("     1\n");
		byteString.add("  8\n");
		byteString.add("0\n");
				
		byteString.add("100\n");
		byteString.add("AcDbBlockBegin\n");	
		byteString.add("  2\n");
		byteString.add("*PAPER_SPACE\n");
		byteString.add("  1\n");
		byteString.add("\n");

		byteString.add("  0\n");
		byteString.add("ENDBLK\n");
		byteString.add("  5\n");
		byteString.add("1D\n");
		byteString.add("330\n");
		byteString.add("1B\n");
		byteString.add("100\n");
		byteString.add("AcDbEntity\n");
		byteString.add(" 67\n");
		byteString.add("     1\n");
		byteString.add("  8\n");
		byteString.add("0\n");	
		
		byteString.add("100\n");
		byteString.add("AcDbBlockEnd\n");			
					
		byteString.add("  0\n");
		byteString.add("ENDSEC\n"); //end blocks section
		
		try
		{
			port.write(byteString);
			byteString.clear();
		}
		catch (FileNotFoundException e) 
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Could not find the file specified.");
			return false;
		} 
		catch(UnsupportedEncodingException uee)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch(IOException ioe)
		{
			ErrorLog.getInstance().logError(""+CutFileDXFUtils.class+": I/O Error.");
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Empty entry point; running the class does nothing.
	 */
	public static void main(String args[])
	{

	}
	

	
	/**
	 * Prints a completion message and ends the whole JVM with status 0, so no code after a call to
	 * it runs.
	 */
	public static void done()
	{	
		System.out.println("CutComplete!");
		System.exit(0);
	}


}
