package onyx.cutters.summa;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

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
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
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

/**
 * Drives a Summa P2C cutter through DMPL. For a folder port, open() writes a first .plt file
 * containing the whole job, then points the port at a second file for the normal open/cut/close
 * sequence that follows.
 */
public class P2CCutterDriver implements ICutterDriver{
	private IPort port;
	
	private String[] OPOS_values = new String[]{"OPOS",
			"XY_ADJUST",
			"XY_ALIGN",
			"X_ALIGN",
			"OPOS_XY"};
	private P2CCutterSetting cutterSettings;
	Collection<ICutterSetting> layerSettingsList;
	private P2CCutLayerSetting layerSettings;
	Collection<ICutterSetting> jobSettingsList;
	private P2CCutJobSetting jobSettings;

	private boolean[] flexLayer;
	private int[] velocityLayer;
	private int[] pressureLayer;
	private int flexLength;
	private int flexPressure;
	private int cutLength;
	private int fullPressure;

	
	private DMPL language;
	
	private AffineTransform pointTransformer; //for transforming points
	
	private Rotate rotation = Rotate.ROTATE_0;
	
	/**
	 * Shared defaults for both public constructors. The port stays null until one of them assigns
	 * it.
	 */
	@SuppressWarnings("unused")
	private P2CCutterDriver() {
		language = new DMPL();
		interrupted = false;
		isPortOpen = false;
		firstLayer = true;
		layerNum = 0;
		parameterValue = 1;
	}
	
	
	private boolean interrupted; // specifies if we have been interrupted
	private boolean isPortOpen; // specifies if the port is open or not
	private boolean autoForward; //specifies whether to autoforward jobs to the cutter
	private boolean firstLayer;
	private int layerNum;
	private int parameterValue;

	
	public P2CCutterDriver(IPort port, ICutterSetting cutterSetting,
			Collection<ICutterSetting> settingsList,
			Collection<ICutterSetting> layerSettingsList, boolean autoForward) {
		this();
		
		// Folder ports are used as-is, because open() casts them to FolderPort to choose a file
		// name. Every other port type is wrapped in a BufferedPort.
		if ( port.type() == PortType.Folder )
			this.port = port;
		else
			this.port = new BufferedPort(port);
		this.layerSettingsList = layerSettingsList;
		this.autoForward = autoForward;
}
	
	/**
	 * Constructs a driver of the Summa type using the given port.
	 * @param port : The port to use for communications with the Cutter.
	 */
	public P2CCutterDriver(IPort port)
	{
		// initialize the driver
		this();
		
		// assign the port for communication.
		if (  port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);
		
	}
	
	/**
	 * Only a P2CCutterSetting is accepted; any other type throws. A null argument throws
	 * NullPointerException while the message is being built.
	 */
	@Override
	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException {
		if(settings instanceof P2CCutterSetting){
			cutterSettings = (P2CCutterSetting) settings;
		} else {
			throw new CutterSettingException("" + this.getClass()
					+ ": Invalid Settings were given. "
					+ "Received " + settings.getClass());
		}
		
	}

	/**
	 * A SummaManualCutterSetting clears the job settings. Automatic alignment in open() then sends
	 * no registration-mark command.
	 */
	@Override
	public void loadJobSettings(ICutterSetting jobSettings)
			throws CutterSettingException {
		if(jobSettings instanceof P2CCutJobSetting){
			this.jobSettings = (P2CCutJobSetting) jobSettings;
		} else if(jobSettings instanceof SummaManualCutterSetting) {
			this.jobSettings = null; //turn off automatic settings so that the manual settings are preserved & used
		} else {
			throw new CutterSettingException("" + this.getClass()
					+ ": Invalid Settings were given. "
					+ "Received " + jobSettings.getClass());
		}
	}

	/**
	 * A manual setting clears the layer settings, so cut(CutLayer) sends no settings block unless
	 * a matching name is found in layerSettingsList.
	 */
	@Override
	public void loadLayerSettings(ICutterSetting layerSettings)
			throws CutterSettingException {
	    if(layerSettings instanceof P2CCutLayerSetting){
	        this.layerSettings = (P2CCutLayerSetting) layerSettings;
	    } else if(layerSettings instanceof SummaManualCutterSetting) {
	        this.layerSettings = null; //turn off automatic settings so that the manual settings are preserved & used
        } else {
            throw new CutterSettingException("" + this.getClass() + ": Invalid Settings were given. " + "Received " + layerSettings.getClass());
        }
	}
	
	/**
	 * Must be called before open(), because the rotation is read there to build the point
	 * transform and to pick the corner marks.
	 */
	public void setRotation(Rotate r)
	{
		rotation = r;
	}
	/**
	 * This function opens a connection to the Summa Cutter specified. It then creates the
	 * transformerMatrix to modify the incoming drawing commands so that they are proper for the
	 * Summa Cutter specified. 
	 */
	@Override
	public void open(CutFile cutFile) throws IOException, CutterException,
			InterruptedException {
		try{
			//Check if there is a flex cut
			Collection<CutLayer> layers = cutFile.getLayers();
			// The per-layer arrays and totals are sized and reset on every open, so nothing
			// carries over from a previous file.
			int size = layers.size();
			flexLayer = new boolean[size];
			velocityLayer = new int[size];
			pressureLayer = new int[size];
			fullPressure = 0;
			cutLength = 0;
			flexPressure = 0;
			flexLength = 0;
			
			int i = 0;
			for(CutLayer tmpLayer: layers){
				String name = tmpLayer.getName();
				// Only layers whose name contains the case-sensitive "Flex" are reindexed, and
				// each one is given the index layers.size().
				if(name.contains("Flex")){
					cutFile.setLayerIndex(tmpLayer, layers.size());
					
				}
				
			}
			
			//send the file over the chosen port
			if( port.type() == PortType.Folder ){
				
				//////Rotate the image////////
				AffineTransform t = new AffineTransform();
				AffineTransform h = new AffineTransform();
				CutFile transformedCutFile = null;
				CutRegMark topLeft = null;
				CutRegMark topRight = null;
				CutRegMark bottomLeft = null;
				
				// Rotating by PI turns the drawing half a turn. The following translate by the
				// negated top-left mark puts that mark at the origin, so the translate depends on
				// the rotated coordinates and must come after the rotation.
				t.rotate(Math.PI);
				
				transformedCutFile = cutFile.createTransformedCutFile(t);
				topLeft = CutFileUtils.getTopLeftMark(transformedCutFile);
				h.translate(-topLeft.x,-topLeft.y);
				transformedCutFile = transformedCutFile.createTransformedCutFile(h);
				
				
		         ///// Create the OPOS File
				
				String namePrefix = "9";
				
				// Builds the name by keeping the text two characters past the first '_', adding
				// the prefix and cutting at the first '.'. For example "ab_cdef.svg" becomes
				// "9def.plt". A name with no '_' keeps all its text after the prefix, and an
				// empty name gives "9.plt".
				String fName = cutFile.fileName;
				if(fName.isEmpty())
					fName = namePrefix;
				else
				{
					int idx = fName.indexOf('_') ;
					if (idx >= 0)
						fName = namePrefix + fName.substring(idx +2);
					else
						fName = namePrefix + fName;
					int idx2 = fName.indexOf('.');
					if(idx2 >= 0)
						fName = fName.substring(0, idx2);
					
				}
				fName += ".plt";
				
				((FolderPort) this.port).setFile(fName);
				
				this.port.open();
				this.isPortOpen = true;
				
				this.language.setPort(this.port);
				this.language.startCommandInterpreter();
		         
				CutAlignmentMethod alignment = transformedCutFile.alignment;

				Collection<CutRegMark> marks = transformedCutFile.getRegistrationMarks();
				// XY marks are left out of the count that decides which height search to use and
				// how many mark pairs are sent.
				int size2 = 0;
				for(CutRegMark m: marks)
				{
					if(m.type.equals("XY"))
						continue;
					
					size2++;
				}
				// This transform is used only to place marks during the column search. It is
				// rebuilt below before the 152-unit offset is added.
				this.pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, transformedCutFile);
			
				
				int height = 0;
				int width = 0;
				
				topLeft = CutFileUtils.getTopLeftMark(transformedCutFile,this.rotation);
				topRight = CutFileUtils.getTopRightMark(transformedCutFile,this.rotation);
				width = Math.abs(topRight.x - topLeft.x);

				// With more than four marks, the height is the distance from the top-left mark to
				// the nearest mark below it in the same column, so it measures one segment instead
				// of the whole sheet.
				if(size2 > 4)
				{
					CutRegMark alpha=null;
					
					// nearest mark below the top-left one in the same column
					int tolerance = 10;
					
					for(CutRegMark m: marks)
					{
						if(m.type.compareTo("XY") == 0)
							continue;
						
						CutRegMark finder = CutFileUtils.transformRegMark(this.pointTransformer, m);
						
						// A mark belongs to the column when its x is within 10 units of the
						// top-left mark. For example, with top-left x = 100, marks with x from 90
						// to 110 qualify.
						if((finder.x <= (topLeft.x + tolerance)) && ((topLeft.x - tolerance) <= finder.x))
							if(finder.y > topLeft.y){
								if(alpha != null){
									if(finder.y < alpha.y)
										alpha = finder;
								}else{
									alpha = finder;
								}
							}
							
					}
					
					// If no mark is found in the column, the height falls back to the full
					// distance to the bottom-left mark.
					if(alpha == null){
						bottomLeft = CutFileUtils.getBottomLeftMark(transformedCutFile,this.rotation);
						height = Math.abs(bottomLeft.y - topLeft.y);
					}else{
						height = Math.abs(alpha.y - topLeft.y);
					}
					
					
				}
				else
				{
					bottomLeft = CutFileUtils.getBottomLeftMark(transformedCutFile,this.rotation);
					height = Math.abs(bottomLeft.y - topLeft.y);
				}
				
				this.pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, transformedCutFile);
				// preConcatenate applies the 152-unit shift after the rotation, so every output
				// point is offset by 152 on both axes in cutter space.
				this.pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(152.0, 152.0));
				if ( alignment == CutAlignmentMethod.AUTOMATIC && jobSettings != null )
				{
					// size2 >> 1 halves the mark count, so the cutter receives pairs of marks. For
					// example, 6 marks become 3 pairs.
					this.language.setRegistrationMarks(OPOS_values[jobSettings.OPOSValue],305,305,height,width,(size2 >> 1));
				}
				
				// The first file is written in full and its port closed here. The open that
				// follows writes the second file.
				this.cut(transformedCutFile);
				this.cleanup();
				
				

				///// Create the EndCut
				
				namePrefix = "6";
				
				// The same name rules are applied again with prefix "6". The port is then reopened
				// below on that file.
				fName = cutFile.fileName;
				if(fName.isEmpty())
					fName = namePrefix;
				else
				{
					int idx = fName.indexOf('_') ;
					if (idx >= 0)
						fName = namePrefix + fName.substring(idx +2);
					else
						fName = namePrefix + fName;
					int idx2 = fName.indexOf('.');
					if(idx2 >= 0)
						fName = fName.substring(0, idx2);
					
				}
				fName += ".plt";
				
				((FolderPort) this.port).setFile(fName);

			}
			
			this.port.open();
			this.isPortOpen = true;
			
			this.language.setPort(this.port);
			this.language.startCommandInterpreter();
	         
			CutAlignmentMethod alignment = cutFile.alignment;

			Collection<CutRegMark> marks = cutFile.getRegistrationMarks();
			int markCount = marks.size();
			// An odd mark count is rounded down, so markCount >> 1 gives a whole number of pairs.
			// For example, 7 marks become 3 pairs.
			if(markCount % 2 != 0)
				markCount--;
			this.pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, cutFile);
		
			
			int height = 0;
			int width = 0;
			
			
			CutRegMark topLeft = CutFileUtils.getTopLeftMark(cutFile,this.rotation);
			CutRegMark topRight = CutFileUtils.getTopRightMark(cutFile,this.rotation);
			width = Math.abs(topRight.x - topLeft.x);

			if(markCount >4)
			{
				CutRegMark alpha=null;
				
				int tolerance = 10;
				
				for(CutRegMark m: marks)
				{
					if(m.type.compareTo("XY") == 0)
						continue;
					
					CutRegMark finder = CutFileUtils.transformRegMark(this.pointTransformer, m);
					
					if((finder.x <= (topLeft.x + tolerance)) && ((topLeft.x - tolerance) <= finder.x))
						if(finder.y > topLeft.y){
							if(alpha != null){
								if(finder.y < alpha.y)
									alpha = finder;
							}else{
								alpha = finder;
							}
						}
						
				}
				
				if(alpha == null){
				CutRegMark	bottomLeft = CutFileUtils.getBottomLeftMark(cutFile,this.rotation);
					height = Math.abs(bottomLeft.y - topLeft.y);
				}else{
					height = Math.abs(alpha.y - topLeft.y);
				}
				
					
				
			}
			else
			{
			CutRegMark	bottomLeft = CutFileUtils.getBottomLeftMark(cutFile,this.rotation);
				height = Math.abs(bottomLeft.y - topLeft.y);
			}
			
			this.pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, cutFile);
			this.pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(152.0, 152.0));
			if ( alignment == CutAlignmentMethod.AUTOMATIC && jobSettings != null )
			{
				this.language.setRegistrationMarks(OPOS_values[jobSettings.OPOSValue],305,305,height,width,(markCount >> 1));
			}
			
			
		} catch(InterruptedException e){
			this.interrupted = true;
			throw e;
		}
	}

	/**
	 * Move and line segments become DMPL moves and cuts after the point transform. Cubic segments
	 * are sent as curves; any other segment type is skipped.
	 */
	@Override
	public void cut(CutPath path) throws IOException, CutterException,
	InterruptedException {
		try{
			IPathSegment current; //temp var for the current instruction
			Point tempPoint = new Point(); //temp Point var for simplicity (creates new objects instead of using old)
			Collection<IPathSegment> segments;
			Iterator<IPathSegment> iter;
			
			// When curves are not supported, the path is flattened into straight segments first.
			if(this.driverSupports(SupportedFeature.CURVES)){
				segments = path.getPathSegments();
				iter = segments.iterator();
			}else{
				segments = path.getPathSegmentsFlattened();
				iter = segments.iterator();
			}
			
			//loop through the instructions in the current path
			while(iter.hasNext()){
				
				current = iter.next();
				if(current instanceof MoveToSegment){
					tempPoint = CutFileUtils.transformPoint(this.pointTransformer, current.getEndPoint());
					this.language.moveTo(tempPoint.x, tempPoint.y, false);
				} else if(current instanceof LineToSegment){
					tempPoint = CutFileUtils.transformPoint(this.pointTransformer, current.getEndPoint());
					this.language.cutTo(tempPoint.x, tempPoint.y);
				}
				else if(current instanceof CubicToSegment){
					tempPoint = CutFileUtils.transformPoint(this.pointTransformer, current.getFirstControlPoint());
					final Point controlOne = tempPoint;
					tempPoint = CutFileUtils.transformPoint(this.pointTransformer, current.getSecondControlPoint());
					final Point controlTwo = tempPoint;
					tempPoint = CutFileUtils.transformPoint(this.pointTransformer, current.getEndPoint());
					final Point endPoint = tempPoint;
					
					
					this.language.bezierCurveCutTo(controlOne, controlTwo, endPoint);
				}
			}
			
		}catch(Exception e){
			// Interrupts are recorded before they are rethrown. Any other exception that is not an
			// IOException is cast to CutterException, and a different type raises
			// ClassCastException.
			if(e instanceof InterruptedException){
				this.interrupted = true;
				throw (InterruptedException)e;
			} else if(e instanceof IOException){
				throw (IOException)e;
			}
			throw (CutterException)e;
		}

	}

	@Override
	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException {
		try{
			//create helper vars so that we can loop through things
			LinkedList<CutPath> pathsInLayer; //collection to hold the paths in the given layer
			
			/*decide what layer settings to use; this loop picks the
			 * layer settings with the same name that the user has chosen
			 * in the GUI. Manual settings turn the automatic ones off.
			 */
			//choose the correct layer settings
			String targetLayer = layer.getCutLayerSettingName();
			
			// The last setting whose name matches, ignoring case, wins. Both manual names switch
			// the automatic settings off, and the matches after equalsIgnoreCase are
			// case-sensitive.
			for(ICutterSetting temp: this.layerSettingsList) {
				if(targetLayer != null && targetLayer.equalsIgnoreCase(temp.getName())) {
		            if(targetLayer.equals("Manual/Device Settings")){
		                this.layerSettings = null; //turn automatic layer settings OFF
		            } else if(targetLayer.equals(SummaCutter.getString("manual_setting_name"))){
		                this.layerSettings = null; //turn automatic layer settings OFF
		            } else {
		                this.layerSettings = (P2CCutLayerSetting)temp;
		            }
				}
			}
			
			
			//check if settings are present and apply them if so
			if(this.layerSettings != null){
				int layerIndex = 0;
				// The settings are sent inside their own command-interpreter block, and cut data
				// is started only after that block is closed.
				this.language.startCommandInterpreter();
				this.language.loadSettings(this.layerSettings.getSettings());
				this.language.stopCommandInterpreter();
				this.language.startCutData();
			}else{
				this.language.startCutData();
			}
			
			// The cast assumes getPaths() returns a LinkedList; any other collection type throws
			// ClassCastException.
			pathsInLayer = layer.getPaths();
			for(CutPath path : pathsInLayer){
				this.cut(path);
			}
			
			layerNum++;
			
		} catch(InterruptedException e){
			this.interrupted = true;
			throw e;
		}

	}

	@Override
	public void cut(CutFile file) throws IOException, CutterException,
	InterruptedException {
	    String targetLayer;
	    int sensorIndex = 0;
		try{
            Collection<CutLayer> layers = file.getLayers(); // a Collection layers to hold all the layers for looping through
            
            /*decide what layer settings to use; this loop picks the
             * layer settings with the same name that the user has chosen
             * in the GUI for the first layer. Manual settings turn the
             * automatic ones off.
             */
            
            //choose the correct layer settings
            targetLayer = layers.iterator().next().getCutLayerSettingName();
            
            for(ICutterSetting temp: this.layerSettingsList) {
                if(targetLayer != null && targetLayer.equalsIgnoreCase(temp.getName())) {
                    if(targetLayer.equals("Manual/Device Settings")){
                        this.layerSettings = null; //turn automatic layer settings OFF
                    } else if(targetLayer.equals(SummaCutter.getString("manual_setting_name"))){
                        this.layerSettings = null; //turn automatic layer settings OFF
                    } else {
                        this.layerSettings = (P2CCutLayerSetting)temp;
                    }
                }
            }

			// Marks are loaded while the interpreter started in open() is still running, and the
			// interpreter is stopped before any layer data is sent.
			this.language.loadRegistrationMarks();
			//loop through the layers to be cut
			this.language.stopCommandInterpreter();
			Collection<CutLayer> allLayers = file.getLayers();
			for( CutLayer layer : allLayers ) {
				this.cut(layer);
			}
			this.language.stopCutData();
			
			// sensorIndex is always 0 here, so panelling is never disabled.
			if(this.parameterValue > 1 && sensorIndex != 0) {
				this.language.startCommandInterpreter();
				this.language.disablePanelling();
				this.language.stopCommandInterpreter();
			}
		}catch(InterruptedException e) {
            this.interrupted = true;
            throw e;
        }
	}

	@Override
	public void close() throws IOException, CutterException,
	InterruptedException {
		try{
			
			// Only TCP/IP and Summa USB ports are polled. The loop waits up to 60 reads, sleeping
			// 2 seconds after each one, and stops at the first non-empty reply.
			if(this.port.type() == PortType.TCPIP || this.port.type() == PortType.SUMMAUSB){
				int count = 0;
                String rep = "";
                
                
                
                while(rep.isEmpty() && count < 60){
                    ByteString data = new ByteString(port.read());
                    rep = data.toString();
                    count++;
                    Thread.sleep(2000);
                }
			}
			
			cleanup();
		}catch(IOException e){
			cleanup();
			throw e;
		}
	}

	/**
	 * Closes the port only when it was opened, so calling this more than once is harmless.
	 */
	private void cleanup() throws IOException
	{
		if ( this.port != null && this.isPortOpen )
		{
			this.port.close();
			this.isPortOpen = false;
		}
	}
	
	@Override
	public boolean enableRollServer() {
		return false;
	}

	@Override
	public RollJobInfo readRollServer() {
		return null;
	}

	@Override
	public boolean disableRollServer() {
		return false;
	}


	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public boolean driverSupports(SupportedFeature feature) {
		 
		if(feature == SupportedFeature.MULTILAYERSETTINGS){		
			return true;
		}
		else if(feature  == SupportedFeature.CUTLAYER){
			return true;
		}
		else if(feature == SupportedFeature.CUTFILE){
			return true;
		}
		else if(feature.equals(SupportedFeature.JOBOPTIONS)){
			return true;
		}
		else if(feature.equals(SupportedFeature.LAYEROPTIONS)){
			return true;
		}
		else if(feature.equals(SupportedFeature.DEVICEOPTIONS)){
			return false;
		}
		else {
			return false;
		}
	}

    public JComponent createProxy(UIProperty property, UIType type) {
        return new JPanel();
    }
}
