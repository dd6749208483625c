/*
 * Turns cut files into cutter commands through a DMPL language object that writes to a port.
 * Callers load cutter, job and layer settings first, then call open, which works out
 * registration-mark geometry and the point transform, then cut on a file, which walks its layers
 * and paths, and finally close. Every path point is mapped by the pointTransformer that open sets.
 * When a manual setting leaves jobSettings or layerSettings null, the matching commands are not
 * sent. Folder ports receive two named .plt files, and TCP/IP and Summa USB ports are also polled
 * for completion and roll barcodes.
 */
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

/**
 * The SummaCutterDriver class loads the cutter, job and layer settings and
 * sends cut files to a Summa cutter.
 */

public class SummaCutterDriver implements ICutterDriver {
	/**
	 * The constructors wrap every non-folder port in a BufferedPort. Folder ports are kept as
	 * given so that open can cast them to FolderPort and name the output file.
	 */
	private IPort port;

	/**
	 * Alignment modes sent with the registration marks. open indexes this array with
	 * jobSettings.OPOSValue, so that value must lie in 0..4.
	 */
	private String[] OPOS_values = { "OPOS", "XY_ADJUST", "XY_ALIGN",
			"X_ALIGN", "OPOS_XY" };

	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;
	private SummaCutterSetting cutterSettings;
	private SummaCutJobSetting jobSettings;
	private SummaCutLayerSetting layerSettings;
	/**
	 * The last SummaCutLayerSetting passed to loadLayerSettings. Its name stands in for layers
	 * that carry no setting name, both in open and in cut(CutLayer), and a manual layer setting
	 * leaves it unchanged.
	 */
	private SummaCutLayerSetting default_layerSettings;

	private DMPL language;
	/**
	 * Built in open and read by cut(CutPath) for every point, so open must run before any path is
	 * cut.
	 */
	private AffineTransform pointTransformer;
	private Rotate rotation = Rotate.ROTATE_0;
	/**
	 * Set whenever an InterruptedException passes through open or one of the cut methods.
	 */
	private boolean interrupted;
	/**
	 * Records whether this driver opened the port, so that cleanup closes it at most once per
	 * open.
	 */
	@SuppressWarnings("unused")
	private boolean isPortOpen;

	@SuppressWarnings("unused")
	private boolean autoForward;
	@SuppressWarnings("unused")
	private boolean firstLayer;
	@SuppressWarnings("unused")
	private int layerNum;
	@SuppressWarnings("unused")
	private int parameterValue;
	@SuppressWarnings("unused")
	private boolean rollServerEnabled;

	/**
	 * Shared initial state. Both public constructors chain here before choosing the port.
	 */
	private SummaCutterDriver() {
		language = new DMPL();
		interrupted = false;
		isPortOpen = false;
		firstLayer = true;
		layerNum = 0;
		parameterValue = 1;
	}

	/**
	 * The cutter setting is cast without a check, so it must be a SummaCutterSetting. The layer
	 * list is later searched by name in open and in cut(CutLayer).
	 */
	public SummaCutterDriver(IPort port, ICutterSetting cutterSetting,
			Collection<ICutterSetting> jobSettingsList,
			Collection<ICutterSetting> layerSettingsList, boolean autoForward) {
		this();
		if (port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);
		this.cutterSettings = (SummaCutterSetting) cutterSetting;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		this.autoForward = autoForward;
	}

	/**
	 * Stores only the port and leaves all settings and both setting lists unset.
	 */
	public SummaCutterDriver(IPort port) {
		this();
		if (port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);
	}

	@Override
	public void loadCutterSettings(ICutterSetting cutterSetting)
			throws CutterSettingException {

		// Accepts only a SummaCutterSetting; any other type raises a CutterSettingException that
		// names the received class.
		if (cutterSetting instanceof SummaCutterSetting)
			this.cutterSettings = (SummaCutterSetting) cutterSetting;
		else
			throw new CutterSettingException(
					this.getClass()
							+ ": Invalid Settings were given. Received "
							+ cutterSetting.getClass());
	}

	@Override
	public void loadJobSettings(ICutterSetting jobSetting)
			throws CutterSettingException {

		// A manual setting clears jobSettings. Later steps then skip registration marks, flex
		// values and the sheet cut-off or rewind ending.
		if (jobSetting instanceof SummaCutJobSetting)
			this.jobSettings = (SummaCutJobSetting) jobSetting;
		else if (jobSetting instanceof SummaManualCutterSetting)
			this.jobSettings = null;
		else
			throw new CutterSettingException(
					this.getClass()
							+ ": Invalid Settings were given. Received "
							+ jobSetting.getClass());

	}

	@Override
	public void loadLayerSettings(ICutterSetting layerSetting)
			throws CutterSettingException {
		// A concrete layer setting also becomes the default for unnamed layers, while a manual one
		// clears only the current layer setting.
		if (layerSetting instanceof SummaCutLayerSetting) {
			layerSettings = (SummaCutLayerSetting) layerSetting;
			default_layerSettings = layerSettings;
		} else if (layerSetting instanceof SummaManualCutterSetting) {
			this.layerSettings = null;

		} else

			throw new CutterSettingException(this.getClass()
					+ ": Invalid Settings were given. Received "
					+ layerSetting.getClass());
	}

	@Override
	public void setRotation(Rotate rotate) {
		// open reads this value when it computes the rotate transform and the corner marks, so it
		// must be set before open.
		this.rotation = rotate;
	}

	@Override
	public void open(CutFile cutFile) throws IOException, CutterException,
			InterruptedException {
		try {
			// The mark width defaults to 0.11 and is replaced by the value of the last MarkSize
			// option. Multiplying by 2540 and truncating gives 279 for the default width.
			double markWidth = 0.11;

			for (CutOption o : cutFile.getCutOptions()) {
				if (o.getOptionName().equals("MarkSize"))
					markWidth = DefaultParser.parseDouble(o.getOptionValue());
			}
			int markSize = (int) (markWidth * 2540);

			/*
			 * Need to check the type of flex tools we have to determine the
			 * layer settings.
			 */
			Collection<CutLayer> layers = cutFile.getLayers();

			// Each layer whose resolved setting has flexTool set is passed to setLayerIndex along
			// with the layer count. Setting names match case-insensitively, and manual settings
			// are skipped.
			for (CutLayer layer : layers) {
				String name = layer.getCutLayerSettingName();

				// A layer without a setting name is skipped only when no default exists; otherwise
				// the default's name is used.
				if (name == null && default_layerSettings == null)
					continue;

				if (name == null)
					name = default_layerSettings.getName();

				for (ICutterSetting s : layerSettingsList) {
					if (name.equalsIgnoreCase(s.getName())) {

						if (s instanceof SummaManualCutterSetting)
							continue;

						SummaCutLayerSetting currentLayersettings = (SummaCutLayerSetting) s;
						if (currentLayersettings.flexTool)
							cutFile.setLayerIndex(layer, layers.size());
					}
				}
			}

			// For folder output the whole job is cut here into a first file prefixed 9. The port
			// is then pointed at a second file prefixed 6, which the common setup below opens.
			if (this.port.type() == PortType.Folder) {
				String jobName, jobSubFile;
				jobName = cutFile.fileName;

				/*
				 * Rips the extention off the JobName if need be
				 */
				if (!jobName.isEmpty()) {
					// Drops everything from the first dot onward, so AB_CDEF.cut becomes AB_CDEF.
					int index = jobName.indexOf('.');

					if (index >= 0)
						jobName = jobName.substring(0, index);

				}

				/*
				 * Setup for registration mark acquisition
				 */
				AffineTransform rotate180 = new AffineTransform();
				AffineTransform transToUpperLeft = new AffineTransform();
				AffineTransform putUncutEdgeOnTop = null;
				AffineTransform transToZero = null;
				CutFile upperLeftFile = null;
				CutFile zeroFile = null;

				// The file is turned 180 degrees about the origin and then shifted so that its
				// top-left mark sits at the origin. The result, zeroFile, is what this branch
				// cuts.
				rotate180.rotate(Math.PI);
				upperLeftFile = cutFile.createTransformedCutFile(rotate180);

				/*
				 * transform to upper left
				 */
				CutRegMark ul = CutFileUtils.getTopLeftMark(upperLeftFile);
				transToUpperLeft.translate(-ul.x, -ul.y);
				zeroFile = upperLeftFile.createTransformedCutFile(transToUpperLeft);

				/*
				 * Generate the plt file
				 */
				String iValue = "9";

				/*
				 * System determines JobName
				 */
				if (!jobName.isEmpty()) {
					// Keeps the text starting two characters after the first underscore, and a
					// name longer than 11 keeps only characters 1 to 10. Tracing AB_CDEF gives
					// DEF, then 9DEF, and the file 9DEF.plt.
					int index = jobName.indexOf('_');

					if (index >= 0)
						jobName = jobName.substring(index + 2);

					if (jobName.length() > 11)
						jobName = jobName.substring(1, 11);

					jobName = iValue + jobName;
				}
				else
					jobName = iValue;

				jobSubFile = jobName + ".plt";

				((FolderPort) this.port).setFile(jobSubFile);
				this.port.open();
				isPortOpen = true;

				this.language.setPort(port);

				this.language.startCommandInterpreter();
				
				CutAlignmentMethod alignmentType = zeroFile.alignment;

				/*
				 * Count the number of registration marks,excelding XY cals reg
				 * marks
				 */
				
				Collection<CutRegMark> regMarks = zeroFile
						.getRegistrationMarks();
				int regCount = 0;
				for (CutRegMark regMark : regMarks) {
					
					if (regMark.type.equals("XY")) {
						/* Skip XY Cal marks */
						continue;
					}
					regCount++;
				}

				// This first transform carries no mark offset and is used only to place marks for
				// the column search below.
				pointTransformer = CutFileUtils.calculateRotateTransform(
						rotation, zeroFile);


				/*
				 * This finds the distance between the top marks
				 */
				CutRegMark topLeftMark = CutFileUtils.getTopLeftMark(zeroFile,
						rotation);
				CutRegMark topRightMark = CutFileUtils.getTopRightMark(
						zeroFile, rotation);

				/* Vertical distance between the marks */
				double height = 0;

				/* Horizontal distance between the top marks */
				double width = topRightMark.x - topLeftMark.x;

				/*
				 * If regCount is greater than 4 ( since 4 is just at corners).
				 * Move this to CutFileUtils for better use
				 */
				if (regCount > 4) {

					/*
					 * We have to get the nearest mark after the top left mark
					 * in the same column
					 */
					CutRegMark topMark = null;

					/*
					 * To allow for variation in the mark top placement
					 */
					int fuzzValue = 10;

					// A mark counts as being in the top-left column when its transformed x lies
					// within 10 of the top-left x. Among those below the top-left mark, the one
					// with the smallest y wins: with a top-left y of 0 and marks at y 500 and
					// 1000, the height becomes 500.
					for (CutRegMark mark : regMarks) {
						if (mark.type.compareTo("XY") == 0)
							continue;

						CutRegMark pushedOnMark = CutFileUtils
								.transformRegMark(pointTransformer, mark);

						if ((pushedOnMark.x <= (topLeftMark.x + fuzzValue))
								&& (topLeftMark.x - fuzzValue <= pushedOnMark.x)) {

							if (pushedOnMark.y <= topLeftMark.y)

								continue; // This mark is not past the top
											// left mark so we ignore it

							else if (topMark != null) {
								if (pushedOnMark.y < topMark.y) {

									/*
									 * Marks in same vertical plane so we
									 * consider y value
									 */
									topMark = pushedOnMark;
								}
							} else
								topMark = pushedOnMark;
						}

					}

					// When no such column mark exists, the height spans down to the bottom-left
					// mark.
					if (topMark == null)
						height = CutFileUtils.getBottomLeftMark(zeroFile,
								rotation).y - topLeftMark.y;
					else
						height = topMark.y - topLeftMark.y;

				} else
					height = CutFileUtils.getBottomLeftMark(zeroFile,
							rotation).y - topLeftMark.y;
				
				// The transform is rebuilt from scratch, and preConcatenate applies the half-mark
				// shift after the rotation. With a markSize of 279, integer division moves every
				// point by 139 in both x and y.
				pointTransformer = CutFileUtils.calculateRotateTransform(
						rotation, zeroFile);
				pointTransformer.preConcatenate(AffineTransform
						.getTranslateInstance(markSize / 2, markSize / 2));
				// regCount >> 1 sends half the counted marks, so 6 marks give 3.
				if (alignmentType == CutAlignmentMethod.AUTOMATIC
						&& jobSettings != null) {

					/*
					 * Set the registration marks
					 */
					language.setRegistrationMarks(
							OPOS_values[jobSettings.OPOSValue], markSize,
							markSize, height, width, (regCount >> 1));
				}
				
				/*
				 * Set flex cut
				 */
				if (jobSettings != null && jobSettings.flexCutValue)
					language.setFlexValues(jobSettings.cutLength,
							jobSettings.flexLength, jobSettings.fullPressure,
							jobSettings.flexPressure);
				
				/*
				 * Send the transformed file
				 */
				cut(zeroFile);
				// Closes the first file so that the common setup which follows can open the second
				// one.
				cleanup();

				iValue = "6";
				// Here the raw file name is used, so the extension is stripped after the prefix is
				// added: AB_CDEF.cut gives DEF.cut, then 6DEF.cut, then 6DEF, and finally
				// 6DEF.plt.
				jobName = cutFile.fileName;

				if (!jobName.isEmpty()) {
					int index = jobName.indexOf('_');

					if (index >= 0)
						jobName = jobName.substring(index + 2);

					if (jobName.length() > 11)
						jobName = jobName.substring(1, 11);

					jobName = iValue + jobName;

					int index1 = jobName.indexOf('.');

					if (index1 >= 0)
						jobName = jobName.substring(0, index1);

				}
				else
					jobName = iValue;

				jobSubFile = jobName + ".plt";
				((FolderPort) this.port).setFile(jobSubFile);
			}

			// For non-folder ports this is the only setup. The interpreter started here is stopped
			// later by cut(CutFile).
			this.port.open();
			isPortOpen = true;

			this.language.setPort(port);

			this.language.startCommandInterpreter();
			
			CutAlignmentMethod alignmentType = cutFile.alignment;

			Collection<CutRegMark> regMarks = cutFile.getRegistrationMarks();

			// In this count every mark is included, XY ones too, and the total is rounded down to
			// an even number: 5 becomes 4, which sends 2.
			int regCount = regMarks.size();
			if (regCount % 2 != 0)
				regCount--;


			pointTransformer = CutFileUtils.calculateRotateTransform(rotation,
					cutFile);

			/*
			 * This finds the distance between the top marks
			 */
			CutRegMark topLeftMark = CutFileUtils.getTopLeftMark(cutFile,
					rotation);
			CutRegMark topRightMark = CutFileUtils.getTopRightMark(
					cutFile, rotation);

			/* Vertical distance between the marks */
			double height = 0;

			/* Horizontal distance between the top marks */
			double width = topRightMark.x - topLeftMark.x;

			/*
			 * If regCount is greater than 4 ( since 4 is just at corners).
			 * Move this to CutFileUtils for better use
			 */
			if (regCount > 4) {

				/*
				 * We have to get the nearest mark after the top left mark in
				 * the same column
				 */
				CutRegMark topMark = null;

				/*
				 * To allow for variation in the mark top placement
				 */
				int fuzzValue = 10;

				// Runs the same column search as the folder branch, but on the cut file as given
				// instead of the shifted copy.
				for (CutRegMark mark : regMarks) {
					if (mark.type.compareTo("XY") == 0)
						continue;

					CutRegMark pushedOnMark = CutFileUtils
							.transformRegMark(pointTransformer, mark);

					if ((pushedOnMark.x <= (topLeftMark.x + fuzzValue))
							&& (topLeftMark.x - fuzzValue <= pushedOnMark.x)) {

						if (pushedOnMark.y <= topLeftMark.y)

							continue; // This mark is not past the top left
										// mark so we ignore it

						else if (topMark != null) {
							if (pushedOnMark.y < topMark.y) {

								/*
								 * Marks in same vertical plane so we
								 * consider y value
								 */
								topMark = pushedOnMark;
							}
						} else
							topMark = pushedOnMark;
					}

				}

				if (topMark == null)
					height = CutFileUtils.getBottomLeftMark(cutFile,
							rotation).y - topLeftMark.y;
				else
					height = topMark.y - topLeftMark.y;

			} else
				height = CutFileUtils.getBottomLeftMark(cutFile,
						rotation).y - topLeftMark.y;

			// Leaves pointTransformer ready for the cut calls the caller makes next.
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation,
					cutFile);
			pointTransformer.preConcatenate(AffineTransform
					.getTranslateInstance(markSize / 2, markSize / 2));
			if (alignmentType == CutAlignmentMethod.AUTOMATIC
					&& jobSettings != null) {
				language.setRegistrationMarks(
						OPOS_values[jobSettings.OPOSValue], markSize, markSize,
						height, width, regCount >> 1);
			}
			if (jobSettings != null && jobSettings.flexCutValue)

				language.setFlexValues(jobSettings.cutLength,
						jobSettings.flexLength, jobSettings.fullPressure,
						jobSettings.flexPressure);
		} catch (InterruptedException e) {
			// Records the interruption before passing it on.
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Sends each segment's points through pointTransformer. Move segments travel without cutting,
	 * line segments cut, and cubic segments send both control points and the end point; any other
	 * segment type is ignored.
	 */
	@Override
	public void cut(CutPath cutpath) throws IOException, CutterException,
			InterruptedException {
		try {
			Point current = new Point();
			Iterable<IPathSegment> pathSegments;

			// Segments are used as they are only when this driver reports CURVES support;
			// otherwise the flattened segments are sent.
			if (driverSupports(SupportedFeature.CURVES))
				pathSegments = cutpath.getPathSegments();
			else
				pathSegments = cutpath.getPathSegmentsFlattened();

			for (IPathSegment segment : pathSegments) {

				/* Get the last point of the segment */
				if (segment instanceof MoveToSegment) {

					/* Get the segments end points */
					current = CutFileUtils.transformPoint(pointTransformer,
							segment.getEndPoint());
					/* Move to last point */
					language.moveTo(current.x, current.y, false);
				} else if (segment instanceof LineToSegment) {
					/* Get the segment's end points */
					current = CutFileUtils.transformPoint(pointTransformer,
							segment.getEndPoint());

					/* Line to the last point */
					language.cutTo(current.x, current.y);
				} else if (segment instanceof CubicToSegment) {
					Point cp1 = CutFileUtils.transformPoint(pointTransformer,
							segment.getFirstControlPoint());
					Point cp2 = CutFileUtils.transformPoint(pointTransformer,
							segment.getSecondControlPoint());
					Point end = CutFileUtils.transformPoint(pointTransformer,
							segment.getEndPoint());
					language.bezierCurveCutTo(cp1, cp2, end);
				}

			}
		} catch (Exception e) {
			/* Handle errors */
			if (e instanceof InterruptedException) {
				// Each exception is rethrown as its checked type, and only an interruption also
				// sets the interrupted flag.
				interrupted = true;
				throw (InterruptedException) e;
			} else if (e instanceof IOException)
				throw (IOException) e;
			else
				throw (CutterException) e;
		}
	}

	/**
	 * Resolves the layer's setting by name, falling back to the default's name, and sends the
	 * tool, speed and force before cutting each path in order. If no setting matches,
	 * layerSettings keeps whatever the previous layer or loadLayerSettings left in it.
	 */
	@Override
	public void cut(CutLayer cutLayer) throws IOException, CutterException,
			InterruptedException {
		try {
			String layerSettingName = cutLayer.getCutLayerSettingName();
			
			if (layerSettingName == null && default_layerSettings != null)
				layerSettingName = this.default_layerSettings.getName();
			
			for (ICutterSetting s : layerSettingsList) {
				if (layerSettingName != null && layerSettingName.equalsIgnoreCase(s.getName())) {
					// Manual names must match exactly, while the list lookup ignores case. Either
					// manual name clears the layer setting, so no tool commands are sent.
					if (layerSettingName.equals("Manual/Device Settings")) {
						layerSettings = null;
						continue;
					} else if (layerSettingName
							.equals(SummaCutter.getString("manual_setting_name"))) {
						layerSettings = null;
						continue;
					}
					this.layerSettings = (SummaCutLayerSetting) s;
				}
			}
			if (layerSettings != null) {
				int cutPosition = 0;

				// A flex tool always uses cut position 6 and sends no velocity or force. Other
				// tools use the selected tool and send speed or force only when the matching flag
				// is set.
				if (layerSettings.flexTool)
					cutPosition = 6;

				else {
					/* Create cut settings */

					cutPosition = layerSettings.toolSelected;

					if (layerSettings.sendVelocity) {
						/* Set the cut speed */
						this.language.setVelocity(layerSettings.knifeVelocity);
					}

					if (layerSettings.sendPressure) {
						/* Set the cut force */
						this.language.setForce(layerSettings.knifePressure);
					}
				}

				this.language.setCut(cutPosition);

			}

			// Lifts the pen before the paths, even when no layer setting applied.
			this.language.penUp();

			for (CutPath p : cutLayer.getPaths()) {
				cut(p);
			}

			layerNum++;

		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Must follow open, which started the command interpreter and set the transform. Registration
	 * marks are loaded first, then the interpreter stops, and cut data wraps all the layers.
	 */
	@Override
	public void cut(CutFile cutFile) throws IOException, CutterException,
			InterruptedException {
		try {

			if (cutFile.alignment != CutAlignmentMethod.NONE)
				this.language.loadRegistrationMarks();

			this.language.stopCommandInterpreter();

			/* start cutdata */
			this.language.startCutData();
			for (CutLayer l : cutFile.getLayers()) {
				cut(l);
			}

			// A sheet cut-off needs both device support and the option, and it ends with endOfPlot
			// and cutOffMedia instead of stopCutData. A rewind moves to 0,0 before stopping, and
			// every other case simply stops.
			if (jobSettings != null && jobSettings.supportsSheetCutOff
					&& jobSettings.cutOffSheetValue) {
				/* Cut off sheet */
				this.language.endOfPlot();
				this.language.cutOffMedia();
			} else if (jobSettings != null && jobSettings.rewindMediaValue) {

				/* Reset to home */
				this.language.moveTo(0, 0, false);
				this.language.stopCutData();
			}

			else {
				this.language.stopCutData();
			}
		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}

	/**
	 * On TCP/IP and Summa USB ports this reads up to 60 times, sleeping 2 seconds after each read,
	 * including the one that returned data, so the wait lasts 2 to 120 seconds before the port
	 * closes. An IOException still closes the port before it is rethrown.
	 */
	@Override
	public void close() throws IOException, CutterException,
			InterruptedException {
		try {
			/* Wait for Server to reply that it is finished cutting */
			if (port.type() == PortType.TCPIP
					|| port.type() == PortType.SUMMAUSB) {
				String roll = "";
				String data = "";
				int tries = 0;
				while (data.isEmpty() && tries < 60) {

					data = new ByteString(port.read()).toString();

					tries++;
					Thread.sleep(2000);
				}
			}

			cleanup();
		} catch (IOException e) {
			cleanup();
			throw e;
		}
	}

	/**
	 * Closes only a port this driver marked open and then clears the flag, so repeated calls do
	 * nothing.
	 */
	@SuppressWarnings("unused")
	private void cleanup() throws IOException {
		if (this.port != null && isPortOpen) {
			this.port.close();
			isPortOpen = false;

		}
	}

	/**
	 * Opens the port and starts the interpreter so that readRollServer can listen. Failures are
	 * swallowed, and the method still returns true.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean enableRollServer() {

		try {
			this.port.open();
			isPortOpen = true;
			this.language.setPort(port);

			this.language.startCommandInterpreter();
		} catch (IOException | InterruptedException e) {
		}

		rollServerEnabled = true;

		return rollServerEnabled;
	}

	/**
	 * Works only on TCP/IP and Summa USB ports and returns null for any other port. It polls up to
	 * 60 reads 100 ms apart, about 6 seconds in all, and decodes each read as UTF-16. The first
	 * reply containing <BC> yields a barcode and closes the port, while a timeout, an IOException
	 * or a thread interruption all return null.
	 */
	@SuppressWarnings("unused")
	@Override
	public RollJobInfo readRollServer() {
		RollJobInfo info;
		try {
			info = new RollJobInfo();
			ByteString scanInfo;
			String roll = new String();
			String UTFTYPE = new String();
		
			/*
			 * Need to worry about timing on this port as well
			 */
			int tries = 0;
			
			if ((port.type() != PortType.TCPIP)
					&& (port.type() != PortType.SUMMAUSB))
				return null;

			do {
				scanInfo = new ByteString(port.read());
				UTFTYPE = new String(scanInfo.getBytes(), "UTF-16");

				// The barcode is the ten characters at positions 5 to 14, so the reply must be at
				// least 15 characters long. The character at position 4 chooses the rotation.
				if (UTFTYPE.length() != 0 && UTFTYPE.contains("<BC>")) {

					/* This is the roll barcode information */
					roll = UTFTYPE.substring(5, 15);
					
					/* Only rotates if printing to the left of the bar code */
					if (UTFTYPE.charAt(4) == '9')
						info.rotate = CutRotation.ROTATE_180;

					info.barcode = roll;


					cleanup();
					return info;
				}
				
				/* Honor cancel operation */
				if (Thread.currentThread().isInterrupted())
					throw new InterruptedException("Cut interrupted");

				/* Sleep for a few miliseconds before listening again */
				Thread.sleep(100);
				tries++;

			} while (tries < 60);

			cleanup();
			return null;

		} catch (IOException | InterruptedException e) {

		}
		return null;
	}

	@Override
	public boolean disableRollServer() {
		// Only clears the flag and leaves the port as it is.
		rollServerEnabled = false;

		return rollServerEnabled;
	}

	@Override
	public boolean hasUI() {

		return false;
	}

	/**
	 * Returns true for multi-layer settings, layer cutting, file cutting, layer options, job
	 * options and the roll server. Device options and every feature not listed here give false.
	 */
	@Override
	public boolean driverSupports(SupportedFeature feature) {

		if (feature == SupportedFeature.MULTILAYERSETTINGS)
			return true;

		else if (feature == SupportedFeature.CUTLAYER)
			return true;

		else if (feature == SupportedFeature.CUTFILE)
			return true;

		else if (feature.equals(SupportedFeature.LAYEROPTIONS))
			return true;

		else if (feature.equals(SupportedFeature.JOBOPTIONS))
			return true;

		else if (feature.equals(SupportedFeature.DEVICEOPTIONS))
			return false;

		else	
			if (feature.equals(SupportedFeature.ROLLSERVER))
			return true;

		else
			return false;
	}

	@Override
	public JComponent createProxy(UIProperty uiProperty, UIType type) {
		// This driver has no UI of its own, as hasUI reports, so an empty panel is returned.
		return new JPanel();
	}
}
