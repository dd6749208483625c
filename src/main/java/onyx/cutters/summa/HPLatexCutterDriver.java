package onyx.cutters.summa;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutOption;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.core.util.ByteString;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.cutters.summa.summa.SummaCutter;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;

/**
 * Drives a cutter through the DMPL command language, sending cut data to a port that may be a
 * folder (files written to disk) or a live connection.
 */
public class HPLatexCutterDriver implements ICutterDriver 
{
	
	private IPort port;
	private String[] OPOS_values = {"OPOS","XY_ADJUST", "XY_ALIGN", "X_ALIGN", "OPOS_XY"};

	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;

	private HPLatexCutterSetting cutterSettings;
	private HPLatexCutJobSetting jobSettings;
	private HPLatexCutLayerSetting layerSettings;
	private HPLatexCutLayerSetting default_layerSettings;

	private DMPL language;

	
	private AffineTransform pointTransformer;
	private Rotate rotation = Rotate.ROTATE_0;
	private boolean interrupted;
	private boolean isPortOpen;
	private boolean autoForward;
	private boolean firstLayer;
	private int layerNum;
	private int parameterValue;
	private boolean rollServerEnabled;

	/**
	 * Shared defaults for both public constructors; the port stays null until one of them assigns
	 * it.
	 */
	private HPLatexCutterDriver() {
		language = new DMPL();
		interrupted = false;
		isPortOpen = false;
		firstLayer = true;
		layerNum = 0;
		parameterValue = 1;
	}
	
	/**
	 * Creates a new HP Latex cutter driver based on the specified port, cutter settings, and cut job settings.
	 * @param port
	 * @param setting		Cutter settings, such as workarea size and units
	 * @param jobSettingsList	Cut Job Settings
	 * @param layerSettingsList
	 * @param autoForward
	 */
	public HPLatexCutterDriver(IPort port, ICutterSetting setting,
			Collection<ICutterSetting> jobSettingsList,
			Collection<ICutterSetting> layerSettingsList, boolean autoForward) {
		this();
		// Folder ports are used as they are because open() casts the port to FolderPort to set the
		// file name; wrapping a folder port in BufferedPort would make that cast fail.
		if(port.type()==PortType.Folder){
			this.port = port;
		}
		else {
			this.port = new BufferedPort(port);
		}

		this.cutterSettings = (HPLatexCutterSetting) setting;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		this.autoForward = autoForward;
	
	}
	
	/**
	 * Leaves the settings, the job settings and the layer-settings collection null, so open() and
	 * cut(CutLayer) need those loaded before they run.
	 */
	public HPLatexCutterDriver(IPort port) {
		this();
		if(port.type()==PortType.Folder){
			this.port = port;
		}
		else{
			this.port = new BufferedPort(port);
		}
	}

	public void loadCutterSettings(ICutterSetting setting)
			throws CutterSettingException 
	{
		if (setting instanceof HPLatexCutterSetting) 
		{
			this.cutterSettings = (HPLatexCutterSetting) setting;
		} else 
		{
			throw new CutterSettingException(""
					+ getClass()
					+ ": Invalid Settings were given. Received "
					+ setting.getClass());
		}
	}

	/**
	 * A SummaManualCutterSetting clears the job settings. open() and cut(CutFile) then skip the
	 * job-setting commands.
	 */
	public void loadJobSettings(ICutterSetting setting)
			throws CutterSettingException {
		if (setting instanceof HPLatexCutJobSetting) 
		{
			this.jobSettings = (HPLatexCutJobSetting) setting;
		} 
		else if (setting instanceof SummaManualCutterSetting) 
		{
			this.jobSettings = null;
		} 
		else 
		{
			throw new CutterSettingException(""
					+ getClass()
					+ ": Invalid Settings were given. Received "
					+ setting.getClass());
		}
	}
	
    /**
     * The default layer setting is only replaced by an HPLatexCutLayerSetting. A manual setting
     * clears the current layer setting and keeps the previous default.
     */
    public void loadLayerSettings(ICutterSetting setting) throws CutterSettingException 
    {
    	if(setting instanceof HPLatexCutLayerSetting)
    	{    		
    		this.layerSettings = (HPLatexCutLayerSetting)setting;	
    		this.default_layerSettings = layerSettings;
    	}
		else if(setting instanceof SummaManualCutterSetting)
			this.layerSettings = null;
		else
			throw new CutterSettingException(""+this.getClass()+": Invalid Settings were given. Received "+ setting.getClass());    	
    }

	public void setRotation(Rotate rotation) {
		this.rotation = rotation;
	}
 
	/**
	 * Initializes the plotter for cutting.
	 * @throws IOException 
	 * @throws CutterException 
	 * @throws InterruptedException 
	 */
	@Override
	public void open(CutFile cutFile) throws IOException,
			CutterException, InterruptedException 
	{
		try 
		{
			/*************
			 * Set the MarkSize
			 */
			double markSize = 0.11; // In inches
			for (CutOption option : cutFile.getCutOptions()) 
			{
				if (option.getOptionName().equals("MarkSize")) 
					markSize = DefaultParser.parseDouble(option.getOptionValue());
			}

			// One inch is 2540 plotter units. With the default 0.11 in, this gives (int)279.4 =
			// 279 units.
			int markSizeUnits = (int) (markSize * 2540); // Convert from inches to Plotter Units

			
			/*************************
			 * Find out if flex blade needs to be activated
			 */
			Collection<CutLayer> layersNoRotate = cutFile.getLayers();			
			// Layers whose setting uses the flex tool get the index layers.size(), which puts them
			// after the other layers so the flex blade runs last.
			for (CutLayer cutlayer : layersNoRotate) 
			{
				// Get the setting name for this layer
				String settingName = cutlayer.getCutLayerSettingName();
				// When this layer has no setting name, the default layer setting is used, so a
				// layer setting must already be loaded.
				if(settingName == null)
					settingName = default_layerSettings.getName();
				for (ICutterSetting cutSetting : layerSettingsList) // Find the
																	// specified
																	// setting
				{
					if (settingName.equalsIgnoreCase(cutSetting.getName())&& !(cutSetting instanceof SummaManualCutterSetting)) 
						if(((HPLatexCutLayerSetting)cutSetting).flexTool)
							cutFile.setLayerIndex(cutlayer, layersNoRotate.size());
				}
				
			}
			
			// Folder output writes two files. The first is the job turned 180 degrees with a name
			// starting with "9". The second uses the job as given, with a name starting with "6",
			// and is opened by the shared code below.
			if (port.type() == PortType.Folder)
			{
				
				String outputFileName = cutFile.fileName;
				
				// An empty file name falls back to the barcode for both files, which are named just
				// "9.plt" and "6.plt" if the barcode is empty too.
				if(outputFileName.isEmpty()==true) // Check if the filename is set
					outputFileName = cutFile.getBarcode();
				
				if(outputFileName.isEmpty()== false){ //Remove the file extension
					int idx = outputFileName.indexOf('.');
					if(idx>=0){
						outputFileName = outputFileName.substring(0, idx);
					}
				}
				
				AffineTransform barcodetransform;	
				AffineTransform alignTransformer;
				AffineTransform cutFile180Flip = null;  	
				
			    CutFile cutFileRotation, alignedCutFile;
			    
			    barcodetransform = new AffineTransform();
			    alignTransformer = new AffineTransform();
			    
			    barcodetransform.rotate ( Math.PI );
			  
			    AffineTransform alignUpHalfPlotter = null;	
			    AffineTransform translateHalfPlotterToAlignDown = null; 
			   
			    // Rotate the cut data by 180 degrees and move the top left mark to the origin
				cutFileRotation = cutFile.createTransformedCutFile(barcodetransform);
			    // After turning 180 degrees the coordinates are negative, so the job is shifted
			    // until its top left mark is at the origin.
			    CutRegMark minPoint = CutFileUtils.getTopLeftMark(cutFileRotation); 
			    alignTransformer.translate(-minPoint.x, -minPoint.y);
			    alignedCutFile = cutFileRotation.createTransformedCutFile(alignTransformer);
				    
				String outputFileCrop = "9";

				if(outputFileName.isEmpty()== false)
				{
				    // Shorten the file name
				    int idx = outputFileName.indexOf('_');
				    if(idx>=0)				    	
				    	outputFileName = outputFileName.substring(idx+2); // drop everything up to one character past the '_'
				    if(outputFileName.length()>11)				    									    
				    	outputFileName = outputFileName.substring(1, 11);
				    outputFileName = outputFileCrop + outputFileName;
				}
				else
					outputFileName = outputFileCrop;
				
				outputFileName = outputFileName + ".plt";
				((FolderPort) port).setFile(outputFileName);
				port.open(); // Open the Plotter
				isPortOpen = true;
				
				language.setPort(port);
				language.startCommandInterpreter(); // Start instructing the plotter to interpret commands
			   
				CutAlignmentMethod align = alignedCutFile.alignment;
				Collection<CutRegMark> refMarks = alignedCutFile.getRegistrationMarks();
				
				int refMarkCount = 0;
				
				// Counts the marks that are not of type "XY". Only half of this count is sent
				// below, as the number of mark pairs.
				for (CutRegMark mark : refMarks) 
				{
					if(mark.type.equals("XY"))
						continue;
					refMarkCount ++;
				}
						
				pointTransformer = CutFileUtils.calculateRotateTransform(rotation, alignedCutFile);	
												
			    Point cornerTopLeft_inches =  CutFileUtils.getTopLeftMark(alignedCutFile, rotation);
			    Point cornerTopRight_inches = CutFileUtils.getTopRightMark(alignedCutFile, rotation);
		    	int registrationWidth = 0;
		    	registrationWidth = (cornerTopRight_inches.x-cornerTopLeft_inches.x);
			    int registrationHeight = 0;    	
			    
			    // Get the bottom left Corner
			    
				if(!(refMarkCount>4))
				{
					 Point cornerBottomLeft_inches = CutFileUtils.getBottomLeftMark(alignedCutFile, rotation);
					 registrationHeight = (cornerBottomLeft_inches.y-cornerTopLeft_inches.y); // The Height Between Top & Bottom
				} 
			    else
			    {
			    	 CutRegMark cornerLeftMid_inches = null;
			    	 // A mark counts as being on the left side if its x is within 10 units of the
			    	 // top left mark's x.
			    	 int allowedXVariance = 10; 
				     for (CutRegMark mark : refMarks)
				     {	
				    	 if(mark.type.compareTo("XY") != 0)
				    			{
				    		// Finding the Left Side Midway Point as all the Points are transformed &
				    		// we have to now continue from the rotated Top Left Point instead of the Original one.
				    			CutRegMark transformedMark =  CutFileUtils.transformRegMark(pointTransformer, mark);
							    	if((transformedMark.x <= cornerTopLeft_inches.x+allowedXVariance) && (transformedMark.x >= cornerTopLeft_inches.x-allowedXVariance))
							    	{
							    		 if(transformedMark.y > cornerTopLeft_inches.y)
							    		 {
							    			 if(cornerLeftMid_inches!=null)
							    			 {
							    				 if(transformedMark.y < cornerLeftMid_inches.y)
							    					 cornerLeftMid_inches = transformedMark;
							    			 }
							    			 else
							    				cornerLeftMid_inches = transformedMark;
							    		 }
							    	}
				    			}
				     }
				    			
				     if(cornerLeftMid_inches==null)
				    	 registrationHeight = (CutFileUtils.getBottomLeftMark(alignedCutFile, rotation).y-cornerTopLeft_inches.y); // The Height Between Top & Bottom
				     else
				    	 registrationHeight = (cornerLeftMid_inches.y - cornerTopLeft_inches.y);
				}
			
			   /*********
				 * Offset the points by half the mark size
				 */
				pointTransformer = CutFileUtils.calculateRotateTransform(rotation, alignedCutFile);
			    	
				// Plotter coordinates point to mark centres. For example, with 279 units, integer
				// halving shifts every point by 139 units in x and y.
				pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(markSizeUnits / 2, markSizeUnits / 2));
				if (align == CutAlignmentMethod.AUTOMATIC && jobSettings != null) 
					language.setRegistrationMarks(OPOS_values[jobSettings.OPOSValue],markSizeUnits, markSizeUnits, registrationHeight, registrationWidth ,refMarkCount>>1);			
						    
				//Configure the Flex Cut Params  
				if(jobSettings != null && jobSettings.flexCutValue)
					language.setFlexValues(jobSettings.cutLength, jobSettings.flexLength, jobSettings.fullPressure, jobSettings.flexPressure);					

		    	// Cut Data using the correct orientation...
				cut(alignedCutFile);	
				// Closes the first file's port and resets isPortOpen, so the second file can be
				// opened with the same port object.
				cleanup();	
				
				String outputFileCrop1 = "6";
				String outputFileName1 = cutFile.fileName;
				if(outputFileName1.isEmpty()==true) // Check if the filename is set
					outputFileName1 = cutFile.getBarcode();
				if(outputFileName1.isEmpty()== false)
				{
				    // Shorten the file name
				    int idx = outputFileName1.indexOf('_');
				    if(idx>=0)				    	
				    	outputFileName1 = outputFileName1.substring(idx+2); // drop everything up to one character past the '_'
				    if(outputFileName1.length()>11)				    									    
				    	outputFileName1 = outputFileName1.substring(1, 11);
				    outputFileName1 = outputFileCrop1 + outputFileName1;
					// The extension is removed after shortening and prefixing here. That is the
					// reverse of the first name, so the two names can differ in more than their
					// prefix.
					int idx1 = outputFileName1.indexOf('.');
					if(idx1>=0)
							outputFileName1 = outputFileName1.substring(0, idx1);			    	
				}
				else
					outputFileName1 = outputFileCrop1;
				
				outputFileName1 = outputFileName1 + ".plt";
				((FolderPort) port).setFile(outputFileName1);
			}
			port.open(); // Open the Plotter
			isPortOpen = true;
			
			language.setPort(port);
			language.startCommandInterpreter(); // Start instructing the plotter to interpret commands
		   
			/*********************
			 * Set alignment
			 */
			CutAlignmentMethod align = cutFile.alignment;
			Collection<CutRegMark> refMarks = cutFile.getRegistrationMarks();
			int refMarkCount = refMarks.size();
	
			// An odd mark count is rounded down to an even number so that refMarkCount >> 1 gives
			// whole pairs. For example, 5 marks become 4, which is 2 pairs.
			if(refMarkCount%2 != 0)
				refMarkCount=refMarkCount-1;
			
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);	
			
			 //==========get the Corner Points with Rotation&Direction
		    Point cornerTopLeft_inches =  CutFileUtils.getTopLeftMark(cutFile, rotation);
		    Point cornerTopRight_inches = CutFileUtils.getTopRightMark(cutFile, rotation);
	    	int registrationWidth = 0;
	    	registrationWidth = (cornerTopRight_inches.x-cornerTopLeft_inches.x);
		    int registrationHeight = 0;    	
		    
		    // Get the bottom left Corner
		    
			if(!(refMarkCount>4))
			{
				 Point cornerBottomLeft_inches = CutFileUtils.getBottomLeftMark(cutFile, rotation);
				 registrationHeight = (cornerBottomLeft_inches.y-cornerTopLeft_inches.y); // The Height Between Top & Bottom
			} 
		    else
		    {
		    	 CutRegMark cornerLeftMid_inches = null;
		    	 int allowedXVariance = 10; 
			     for (CutRegMark mark : refMarks)
			     {	
			    	 if(mark.type.compareTo("XY") != 0)
			    			{
			    		// Finding the Left Side Midway Point as all the Points are transformed &
			    		// we have to now continue from the rotated Top Left Point instead of the Original one.
			    			CutRegMark transformedMark =  CutFileUtils.transformRegMark(pointTransformer, mark);
						    	if((transformedMark.x <= cornerTopLeft_inches.x+allowedXVariance) && (transformedMark.x >= cornerTopLeft_inches.x-allowedXVariance))
						    	{
						    		 if(transformedMark.y > cornerTopLeft_inches.y)
						    		 {
						    			 if(cornerLeftMid_inches!=null)
						    			 {
						    				 if(transformedMark.y < cornerLeftMid_inches.y)
						    					 cornerLeftMid_inches = transformedMark;
						    			 }
						    			 else
						    				cornerLeftMid_inches = transformedMark;
						    		 }
						    	}
			    			}
			     }
			    			
			     if(cornerLeftMid_inches==null)
			    	 registrationHeight = (CutFileUtils.getBottomLeftMark(cutFile, rotation).y-cornerTopLeft_inches.y); // The Height Between Top & Bottom
			     else
			    	 registrationHeight = (cornerLeftMid_inches.y - cornerTopLeft_inches.y);
			}
	    
			
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile); //Get the Co-ordinate System Transform
		    
		    // Offset the points by half the mark size
			pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(markSizeUnits / 2, markSizeUnits / 2));
			if (align == CutAlignmentMethod.AUTOMATIC && jobSettings != null) 
				language.setRegistrationMarks(OPOS_values[jobSettings.OPOSValue],markSizeUnits, markSizeUnits, registrationHeight, registrationWidth ,refMarkCount >> 1);			
					    
			//Configure the Flex Cut Params  
			if(jobSettings != null && jobSettings.flexCutValue)
				language.setFlexValues(jobSettings.cutLength, jobSettings.flexLength, jobSettings.fullPressure, jobSettings.flexPressure);						
		}
		catch (InterruptedException e) 
		{
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Cuts the specified path.
	 */
	@Override
	public void cut(CutPath path) throws IOException, CutterException,
			InterruptedException 
	{
		// Without curve support, each path is flattened into move and line segments. Any other
		// segment type is silently skipped.
		Collection<IPathSegment> pathSegments;
		Point startPoint;
	
		try 
		{	
			startPoint = new Point();
			if (driverSupports(SupportedFeature.CURVES)) 
				pathSegments = path.getPathSegments();
			else 
				pathSegments = path.getPathSegmentsFlattened();

			for (IPathSegment segment : pathSegments) 
			{
				if (segment instanceof MoveToSegment) 
				{
					Point p = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint());
					language.moveTo(p.x, p.y, false);
				}
				else if (segment instanceof LineToSegment) 
				{
					Point p = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint());
					language.cutTo(p.x, p.y);
				} 
				else if (segment instanceof CubicToSegment) 
				{
					Point p1, p2, p3;
				
					p1 = CutFileUtils.transformPoint(pointTransformer, segment.getFirstControlPoint());
					
					p2 = CutFileUtils.transformPoint(pointTransformer, segment.getSecondControlPoint());
					
					p3 = CutFileUtils.transformPoint(pointTransformer, segment.getEndPoint());

					language.bezierCurveCutTo(p1, p2, p3);
				}
			}
		} 
		catch (Exception e) 
		{
			// Only InterruptedException marks the driver as interrupted. Any other unchecked
			// exception would make the cast to CutterException fail.
			if (e instanceof InterruptedException) 
			{
				interrupted = true;
				throw (InterruptedException) e;
			} 
			else if (e instanceof IOException) 
				throw (IOException) e;
			else
				throw (CutterException) e;
		}
	}
	
	/**
	 * Selects the tool for the specified layer and cuts its paths.
	 */
	@Override
	public void cut(CutLayer layer) throws IOException,
			CutterException, InterruptedException {
		try{
			//Choose correct tool for this Cut Layer
			String settingName = layer.getCutLayerSettingName(); // Gets the Setting Name for this Layer
			
			if(settingName == null) 
				settingName = default_layerSettings.getName(); // If a setting name doesnt exists use Default Setting name.
			
			// Every setting with a matching name is checked, so the last match wins. The manual
			// setting names clear layerSettings, and the device then keeps its own tool settings.
			for( ICutterSetting cutSetting : layerSettingsList ) { // Find the specified setting
					if( settingName.equalsIgnoreCase(cutSetting.getName()) ) 
					{
						if(settingName.equals("Manual/Device Settings")==true)
							layerSettings = null;
						else if(settingName.equals(SummaCutter.getString("manual_setting_name"))) 
							layerSettings = null;
						else
							this.layerSettings = (HPLatexCutLayerSetting)cutSetting; //set the Layer Setting of the found Cut Setting
					}
			}

			int tool;
			if(layerSettings != null){

				//Configure the Tool 
				if(layerSettings.flexTool)
					tool = 6;
				else 
				{
					tool = layerSettings.toolSelected;
			
					//Lets Set the Cutting Velocity
					if(layerSettings.sendVelocity) 
						language.setVelocity(layerSettings.knifeVelocity);
					// Lets Set the Cutting Pressure
					if(layerSettings.sendPressure) 
						language.setForce(layerSettings.knifePressure);
				}
				
				// Select the tool
				language.setCut(tool);
			
			}

			// The pen is lifted before the first path, so the first move does not cut.
			language.penUp();
			
			// Draw the layers paths simply commanding the plotter to draw the actual paths.
			Collection<CutPath> paths = layer.getPaths();
			for(CutPath path : paths ) {
			    cut(path);
			}

		    layerNum++;
		   			
		}catch(InterruptedException e){
			interrupted = true;
			throw e;
		}
	}
	
	/**
	 * Sends the cut file to the plotter layer by layer, then finishes the job.
	 */
	@Override
	public void cut(CutFile cutfile) throws IOException, CutterException,
			InterruptedException {
		try{	    		 
			// Registration marks must be loaded before the interpreter stops and the cut data
			// starts.
			if(cutfile.alignment != CutAlignmentMethod.NONE)
				language.loadRegistrationMarks();
			
			language.stopCommandInterpreter();
			
			language.startCutData();
			Collection<CutLayer> layers = cutfile.getLayers();
			for(CutLayer layer : layers ) {
				this.cut(layer);
			}	
				
			// Cutting off the sheet takes priority over rewinding. Without job settings the job
			// simply ends.
			if(jobSettings != null && jobSettings.supportsSheetCutOff==true && jobSettings.cutOffSheetValue==true){ //Cut/Off the Sheets
				language.endOfPlot();
				language.cutOffMedia();	    			
			}else{
				if(jobSettings != null &&  jobSettings.rewindMediaValue==true){ //Rewind the Media
					language.moveTo(0, 0, false);
					language.stopCutData();	    	    					    			
				}else{ //end Cut Layer...end Cut File		    				    		    		
					language.stopCutData();		    			
				}
			}								    		    			    
		}
		catch(InterruptedException e){
			interrupted = true;
			throw e;
		}		
	}

	@Override
	public void close() throws IOException, CutterException, InterruptedException 
	{
	    try 
	    {
	    	// Only TCPIP and SUMMAUSB ports wait for a reply. They poll up to 60 times, 2 s apart,
	    	// which is about 2 minutes, and then close anyway.
	    	if( (port.type()==PortType.TCPIP) || (port.type()==PortType.SUMMAUSB))
	    	{
	    		// Wait for a response from the plotter
	    		int timeout = 0;
	    		String rawResult = "";
	    		String result = "";
	    		while(result.isEmpty() && timeout<60)
	    		{
	    			result = new ByteString(port.read()).toString();
	    			timeout++;
	    			Thread.sleep(2000);
	    		}	    	
	    	}
	    	cleanup();
		} 
	    catch (IOException e) 
	    {
			cleanup();
			throw e;
		}
	}
	
	/**
	 * Closes the port if it is open.
	 * @throws IOException 
	 */
	private void cleanup() throws IOException
	{
		if (port != null && isPortOpen) 
		{
			port.close();
			isPortOpen = false;
		}
	}
	
	/**
	 * Always returns true, even if opening the port failed and only a warning was logged.
	 */
	@Override
	public boolean enableRollServer() 
	{
		try 
		{
			port.open();
			isPortOpen = true;
			language.setPort(port);
			language.startCommandInterpreter(); // Start the Command Interpreter
		} 
		catch (IOException e) 
		{
			ErrorLog.getInstance().logWarning("Unable to enable Roll Server: " + e.getLocalizedMessage());
		} 
		catch (InterruptedException e) 
		{
			ErrorLog.getInstance().logWarning("Roll Server operation interrupted: " + e.getLocalizedMessage());
		}
		rollServerEnabled = true;
		return rollServerEnabled;
	}

	
	public RollJobInfo readRollServer() 
	{
		try
		{
			RollJobInfo rollJobInfo = new RollJobInfo();
			
			String bc_buffer = new String();
			
			int numberOfTimes = 0;
			// Only TCPIP and USB ports are polled. Any other port returns null right away and
			// leaves the port open.
			if( (port.type()==PortType.TCPIP) || (port.type()==PortType.USB))
			{
				do
				{   
					///Lets collect some Barcodes...
					ByteString incomingData = new ByteString(port.read());			
					String SummaResponse;
					
					if (port.type()==PortType.TCPIP)
						SummaResponse = new String(incomingData.getBytes(), "UTF-16");
					else
						SummaResponse = new String(incomingData.getBytes(), "UTF-8"); 
					if(SummaResponse.length()!=0)
					{
						if(SummaResponse.contains("<BC>"))
						{						
							// The 10 barcode characters are at indexes 5 to 14. A reply shorter
							// than 15 characters throws StringIndexOutOfBoundsException, which is
							// not caught here.
							rollJobInfo.barcode = SummaResponse.substring(5, 15);
							char orientChar = SummaResponse.charAt(4); // the orientation is the character at index 4
							// Only '9' sets a 180 degree rotation. Any other character leaves the
							// default rotation from RollJobInfo.
							if (orientChar=='9')
								rollJobInfo.rotate = CutRotation.ROTATE_180;
							cleanup();
							return rollJobInfo;
						}
					}
			    	
					if(Thread.currentThread().isInterrupted()) throw new InterruptedException("Cut interrupted");
					
					// Do not poll the plotter more than once a second
					Thread.sleep(1000);
					numberOfTimes++;		    	
				}
				while(numberOfTimes<60);
				cleanup();
				return null;
			}
		}
	    catch (IOException e)
	    {
	    	ErrorLog.getInstance().logDebug("Unable to get barcode: "+e.getLocalizedMessage());
	    	return null;
	    }
		catch (InterruptedException e)
		{
	    	ErrorLog.getInstance().logDebug("Barcode retrieval interrupted: "+e.getLocalizedMessage());
			return null;
		}
		return null;
	}

	@Override
	public boolean disableRollServer() 
	{
		rollServerEnabled = false;
		return rollServerEnabled;
	}
	
	@Override
	public boolean hasUI() 
	{
		return false;
	}
	
	@Override
	public boolean driverSupports(SupportedFeature feature) {
		if(feature==SupportedFeature.MULTILAYERSETTINGS)
			return true;
		if(feature==SupportedFeature.CUTLAYER)
			return true;
		if(feature==SupportedFeature.CUTFILE)
			return true;
		if(feature.equals(SupportedFeature.LAYEROPTIONS))
			return true;
		if(feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		if(feature.equals(SupportedFeature.DEVICEOPTIONS))
			return false;
		if(feature.equals(SupportedFeature.ROLLSERVER))
			return true;
		
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type) 
	{
		return new JPanel();
	}
}
