package onyx.core.cutfile;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;

public class CutFileGenerator {

	/**
	 * filePrefix is a path whose last part is a file-name prefix, e.g. "/out/job" matches
	 * "/out/job1" and "/out/job@m". Returns null if the folder is missing or no file matches.
	 */
	public static CutFile generate(
			String filePrefix,
			Resolution resolution)
	{
		// Throws StringIndexOutOfBoundsException if the prefix holds no separator.
		File dir = new File(filePrefix.substring(0, filePrefix.lastIndexOf(File.separator)));
		CutFile file = new CutFile();
		
		if(!dir.exists())
		{
			return null;
		}
		
		File[] allFiles = dir.listFiles(new CutLayerFileFilter(filePrefix));
		File[] regMarkFiles = dir.listFiles(new RegistrationMarkFileFilter(filePrefix));

		// listFiles returns null on an I/O error, which would throw NullPointerException here.
		if(allFiles.length == 0 && regMarkFiles.length == 0)
		{
			return null;
		}
		
		LinkedList<CutRegMark> regMarks = new LinkedList<CutRegMark>();
		for(File regMarkFile : regMarkFiles)
		{
			Collection<CutRegMark> ms = parseMarkFile(regMarkFile, resolution);
			if(ms != null)
				regMarks.addAll(ms);
		}
		file.addRegistrationMarks(regMarks);
		
		LinkedList<CutLayer> layers = new LinkedList<CutLayer>();
		for(File layerFile : allFiles)
		{
			CutLayer layer = parseLayerFile(layerFile, resolution);
			if(layer != null)
				layers.add(layer);
		}
		file.addLayers(layers);

		return file;
	}

	private static CutLayer parseLayerFile(File layerFile, Resolution resolution)
	{
		BufferedReader reader = null;
		
		try{
			// A missing or unreadable file makes this layer null, and generate skips it.
			reader = new BufferedReader(new FileReader(layerFile));
		}catch(FileNotFoundException fne)
		{
			// do nothing
		}
		
		if(reader == null) 
			return null;
		
		CutLayer layer = null;
		GeneralPath path = null;
		
		try {
			
			// The first line in the file holds the layer name
			String layerName = reader.readLine();
			// Chop off the 'LN'
			if(layerName != null)
				layer = new CutLayer(layerName.substring(3));
			else
				layer = new CutLayer();
				
			StringTokenizer tokenizer = null;
			
			Point start, endPoint, control1, control2;
			
			// The mark lets the second line be pushed back if it is not PS. That line must fit in
			// the 32-character read-ahead limit, or reset fails and the layer is dropped.
			reader.mark(32);
			String tokenVal = null;
			
			// Skip the next line if it is a PS command, 
			// otherwise reset the buffer.
			String secondLine = reader.readLine();
			if(secondLine != null)
			{
				tokenizer = new StringTokenizer(secondLine);
				tokenVal = tokenizer.nextToken();
				if(!tokenVal.equals("PS"))
					reader.reset();
			}
			
			// ready() ends the loop once buffered input runs out. A blank line throws
			// NoSuchElementException and the whole layer is lost.
			while(reader.ready())
			{
				tokenizer = new StringTokenizer(reader.readLine());
				String command = tokenizer.nextToken();
				
				// If it is a Line To, then make sure we have a currentPath to draw to
				if(command.equals("LT"))
				{
					if(path == null) 
						path = new GeneralPath();
					
					// Coordinates may be written as decimals; they are cut to whole pixels before
					// converting.
					int temp1 = Double.valueOf(tokenizer.nextToken()).intValue();
					int temp2 = Double.valueOf(tokenizer.nextToken()).intValue();
					path.lineTo(
							resolution.pixels2mmX(temp1), 
							resolution.pixels2mmY(temp2)
							);
		
				}
				else if(command.equals("MT"))
				{
					// If there is a currentPath, then add it to the layer
					if(path != null)
					{
						CutPath pathSegment = CutPath.createPath(path);
						
						// Just as a sanity check
						try{
							// The assert only fires with assertions on; the null check below drops
							// the path either way.
							assert pathSegment != null;
						}catch(java.lang.AssertionError ae)
						{
							ErrorLog.getInstance().logWarning(
									"RIP Produced an Open Path.  Throwing away " +
									"the path. File: " + layerFile.getName());
						}
						
						if(pathSegment != null )
							layer.addPath(pathSegment);
					}
					path = new GeneralPath();
					// Move To
					int temp1 = Double.valueOf(tokenizer.nextToken()).intValue();
					int temp2 = Double.valueOf(tokenizer.nextToken()).intValue();
					path.moveTo(
							resolution.pixels2mmX(temp1), 
							resolution.pixels2mmY(temp2)
							);
				}
				else if(command.equals("SS"))
				{
					start = new Point();
					endPoint = new Point();
					control1 = new Point();
					control2 = new Point();
					
					start.x = Double.valueOf(tokenizer.nextToken()).intValue();
					start.y = Double.valueOf(tokenizer.nextToken()).intValue();
					control1.x = Double.valueOf(tokenizer.nextToken()).intValue();
					control1.y = Double.valueOf(tokenizer.nextToken()).intValue();
					control2.x = Double.valueOf(tokenizer.nextToken()).intValue();
					control2.y = Double.valueOf(tokenizer.nextToken()).intValue();
					endPoint.x = Double.valueOf(tokenizer.nextToken()).intValue();
					endPoint.y = Double.valueOf(tokenizer.nextToken()).intValue();	
					
					// Curve points go through pixels2Hmm while LT and MT go through pixels2mmX and
					// pixels2mmY, so the units may differ.
					start = resolution.pixels2Hmm(start);
					control1 = resolution.pixels2Hmm(control1);
					control2 = resolution.pixels2Hmm(control2);
					endPoint = resolution.pixels2Hmm(endPoint);
					
					// If the currentSegment does not line up, then create a new path
					
					if(path == null)
					{
						// If the path is empty, start with a Move To
						path = new GeneralPath();
						path.moveTo(start.getX(), start.getY());
					}
					else if(!path.getCurrentPoint().equals(start))
					{
						// Keep the previous path before starting a new one
						CutPath pathSegment = CutPath.createPath(path);
						if(pathSegment != null)
							layer.addPath(pathSegment);
						// Move To
						path = new GeneralPath();
						path.moveTo(start.getX(), start.getY());
					}
					path.curveTo(control1.getX(), control1.getY(), control2.getX(), control2.getY(), endPoint.getX(), endPoint.getY());
				}
			}
			
		} catch (IOException e) {
			return null;
		}catch(NoSuchElementException nse)
		{
			return null;
		}
		finally{
			try {
				// reader is never null here, because of the check above.
				reader.close();
			} catch (IOException e) {}
		}
		
		// The last path has no following MT, so it is added here.
		if(path != null)
		{
			// We need to add the current path, so we can leave the file
			CutPath pathSegment = CutPath.createPath(path);
			// Just as a sanity check
			try{
				assert pathSegment != null;
			}catch(java.lang.AssertionError ae)
			{
				ErrorLog.getInstance().logWarning(
						"RIP Produced an Open Path.  Throwing away " +
						"the path. File: " + layerFile.getName());
			}
			if(pathSegment != null)
				layer.addPath(pathSegment);
		}
		
		return layer;
	}
	
	private static Collection<CutRegMark> parseMarkFile(File markFile, Resolution resolution)
	{
		BufferedReader reader = null;
		LinkedList<CutRegMark> marks = new LinkedList<CutRegMark>();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(markFile)));
			// Skip the two header lines
			reader.readLine();
			reader.readLine();
			
			String currentLine = null;
			while( (currentLine = reader.readLine()) != null)
			{
				// Get the lines from the file
				StringTokenizer tokenizer = new StringTokenizer(currentLine);
				while(tokenizer.hasMoreTokens())
				{
					// If we have an MK command, then we have a new register mark
					if(tokenizer.nextToken().equalsIgnoreCase("MK"))
					{
						// The position of the mark is always the next two tokens
						int x = Double.valueOf(tokenizer.nextToken()).intValue();
						int y = Double.valueOf(tokenizer.nextToken()).intValue();
						x = resolution.pixels2mmX(x);
						y = resolution.pixels2mmY(y);
						marks.add(new CutRegMark(x, y, "inner"));
					}
				}
			}
		} catch (FileNotFoundException e) {
			// Ignore these, jump out
			return marks;
		} catch (IOException e) {
			// Ignore these, jump out
			return marks;
		}
		finally
		{
			try{
				if(reader != null)
					reader.close();
			}catch(IOException ioe)
			{
				// Ignore any IOExceptions
			}
			
		}

		return marks;
	}
	
	static class CutLayerFileFilter implements FileFilter
	{
		String prefix;
		
		public CutLayerFileFilter(String pre){ prefix = pre; }
		
		/**
		 * Layer files share the prefix and contain no '@'. Names ending in "Pgs" are left out.
		 */
		public boolean accept(File pathName) {
			String pName = pathName.getAbsolutePath();
			// If it starts with the prefix, does not end with 'Pgs', and does not have '@'
			if(		pName.startsWith(prefix) && 
					!pName.contains("@") && 
					!pName.endsWith("Pgs") )
				return true;
			
			return false;
		}
		
	}
	
	static class RegistrationMarkFileFilter implements FileFilter
	{
		String prefix;
		
		public RegistrationMarkFileFilter(String pre){ prefix = pre; }
		
		/**
		 * Mark files share the prefix and contain '@'.
		 */
		public boolean accept(File pathName) {
			String pName = pathName.getAbsolutePath();
			// If it starts with the prefix and has '@'
			if(pName.startsWith(prefix) && pName.contains("@"))
				return true;
			
			return false;
		}
		
	}
}
