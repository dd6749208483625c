/*
 * Composites a job's page tiles into one frame image that can be streamed to a printer row by row,
 * rendered as a scaled preview, or searched for cut paths. The constructor copies the tiles and
 * converts the millimetre print size to pixels at the RIP resolution. It also takes the band count
 * from the first source tile and records which tiles intersect another. prepareToSendScanlines
 * builds the composite "Annotator" image and a pixel grabber. Each later requestScanline call then
 * sends the next row, until a null row marks the end. Both calls re-queue themselves on the
 * active-object delegate when it accepts them.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.ICutDataProvider;
import onyx.core.page.IPageTile;
import onyx.core.placement.PlacementLocation;
import onyx.core.printer.IPrintDataSender;
import onyx.core.printer.IPrintable;
import onyx.core.printer.IScanline;
import onyx.core.printer.PrinterSettings;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.source.ISourceTile;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAIPixelGrabber;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.persistence.DataTree;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.PageSize;

/**
 * This class represents the data in the job that must be printed.
 */
public class PrintFrame implements ICutDataProvider, IPrintable {
	// Maximum pixel size of the preview image
	private final double PREVIEW_PIXEL_WIDTH = 1024;
	/**
	 * Preview bounds in pixels; getPreviewSourceImage divides them by the print size in inches to
	 * get a single dots-per-inch scale.
	 */
	private final double PREVIEW_PIXEL_HEIGHT = 768;

	/**
	 * Receives the rows; set by prepareToSendScanlines and cleared once the null end marker has
	 * been sent.
	 */
	private IPrintDataSender printSender;
	/**
	 * Next row to grab; when it equals lastScanLine, the stream is finished. Both start at zero,
	 * so a request before preparation takes the end branch and returns because printSender is
	 * still null.
	 */
	private int currscanline;
	private int lastScanLine;
	private IActiveObjectDelegate activeDelegate;
	/**
	 * Composite image at the RIP resolution; null until preparePrintImage runs.
	 */
	private PlanarImage print;
	/**
	 * Cached preview; it stays null after a failed build, so the next call tries again.
	 */
	private ISourceImage preview;
	private JAIPixelGrabber grabber;
	/**
	 * Index i in this list is also source i and drawPoints[i] of the Annotator operation.
	 */
	private ArrayList<IPageTile> tiles;
	// A collection containing all the tiles that overlap with
	// another.
	private Set<IPageTile> overlaps;
	/**
	 * Size in millimetres; it is converted with mm2Pixels and copied into the cut file's width_mm
	 * and height_mm.
	 */
	private Dimension printSize;
	private Dimension pixelPrintSize;
	private Resolution printRes;
	protected PrinterSettings printerSettings;
	/**
	 * Bytes per pixel in a row; stays 4 when no tile is an ISourceTile.
	 */
	private int numBands;
	protected State state;
	private boolean toBePrinted;
	private boolean toBeCut;

	static {
		// Registers the Annotator operation before any instance calls JAI.create with that name.
		AnnotatorDescriptor.initialize();
	}
	
	public PrintFrame(Collection<IPageTile> tiles, Dimension printSize
	                 ,PrinterSettings printerSettings, IServiceRequestModifier srm, boolean toBePrinted, boolean toBeCut)
	{
		assert tiles.size() > 0;
		this.tiles = new ArrayList<IPageTile>(tiles);
		this.printRes = srm.getRipResolution();
		this.printSize = printSize;
		this.printerSettings = printerSettings;
		this.toBePrinted = toBePrinted;
		this.toBeCut = toBeCut;
		print = null;
		pixelPrintSize = printRes.mm2Pixels(printSize);
		numBands = 4;
		// Only the first ISourceTile sets the band count; later tiles are not checked.
		for (IPageTile pageTile : tiles) {
			if (pageTile instanceof ISourceTile) {
				ISourceTile tile = (ISourceTile)pageTile;
				numBands = tile.getNumSamples();
				break;
			}
		}

		// Find which tiles overlap others and remember them, so we can potentially
		// do mask-white-space-as-transparency on them.
		this.overlaps = new HashSet<IPageTile>();
		// Pairwise test: a tile joins overlaps as soon as it intersects any other tile. For
		// example, if A meets B and C touches neither, the set is {A, B}.
		ArrayList<IPageTile> oTiles = new ArrayList<IPageTile>(tiles);
		for (IPageTile tile1 : tiles) {
			Rectangle r = tile1.getArea();
			for (IPageTile tile2 : oTiles) {
				// Identity check, so a tile never counts as overlapping itself.
				if (tile2 == tile1) continue;
				if (r.intersects(tile2.getArea())) {
					this.overlaps.add(tile1);
					break; // Immediately advance to the next outer-loop tile.
				}
			}
		}

		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		state = State.UNPREPARED;
	}
	
	public boolean toBePrinted()
	{
		return toBePrinted;
	}
	
	public boolean toBeCut()
	{
		return toBeCut;
	}
	
	public Resolution getPrintResolution()
	{
		return printRes;
	}
	
	
	// ICutDataProvider
	public CutFile getCutData()
	{
		CutFile cfile = new CutFile();
		// Only source-tile cut paths set this flag, so registration or custom marks on their own
		// still give a null result.
		boolean foundCutFile = false;
		for (IPageTile tile : tiles) {
			PlacementLocation pl = tile.getPlacement();
			if (tile instanceof ISourceTile) {
				ISourceImage img = tile.getPrintSourceImage(printRes);
				// A source tile without a print image adds no cut paths.
				if (img == null) continue;
				CutFile tempCut = img.getCutFile();
				if (tempCut != null && tempCut.hasCutPaths()) {
					// Each tile's cut paths are offset by that tile's placement on the frame.
					cfile.append(tempCut, pl.getLocation().x, pl.getLocation().y);
					foundCutFile = true;
				}
			}
			else if (tile instanceof RegistrationMarkTile) {
				RegistrationMarkTile rmTile = (RegistrationMarkTile)tile;
				CutFile tempCut = rmTile.getMark().getCutData();
				if (tempCut != null) {
					cfile.append(tempCut, pl.getLocation().x, pl.getLocation().y);
				}
			}
			else if (tile instanceof CustomCutMarkTile) {
				CustomCutMarkTile ccmTile = (CustomCutMarkTile)tile;
				ISourceImage img = ccmTile.getMark().getISourceImage();
				CutFile tempCut = img.getCutFile();
				if (tempCut != null) {
					cfile.append(tempCut, pl.getLocation().x, pl.getLocation().y);
				}
			}
		}
		// Returns null when no source image supplied cut paths or there are no printer settings,
		// even if mark paths were appended.
		if (foundCutFile && printerSettings != null) {
			// Set the media info.
			IMediaGroup mGroup = printerSettings.getMediaGroup();
			IMedia mtype = printerSettings.getMedia();

			// The group name is appended in brackets unless it is the default group; for example,
			// media "Gloss" in group "Vinyl" becomes "Gloss [Vinyl]".
			if(!mGroup.getName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
				cfile.mediaName = mtype.getName() + " [" + mGroup.getName() + "]";
			else
				cfile.mediaName = mtype.getName();
			cfile.width_mm = printSize.width;
			cfile.height_mm = printSize.height;
			return cfile;
		}
		return null;
	}
	
	
	// IPrintable
	public void requestScanline(IScanline scanline)
	{
		// When the delegate queues this call, it runs again later on the delegate's thread and
		// this invocation returns at once.
		if (activeDelegate.queueActiveMethod(new Runnable() {
			public void run() {
				requestScanline(scanline);
			}
		})) return;
		// After the last row, the next request sends null as the end marker and resets the
		// counters and sender.
		if (currscanline == lastScanLine) {
			if (printSender == null) return;
			printSender.printScanline(null);
			currscanline = 0;
			lastScanLine = 0;
			printSender = null;
		}
		else {
			// Copies row currscanline from the composite; fillToEnd pads whatever part of the
			// scanline the data did not fill.
			byte[] data = grabber.getScanLine(currscanline, null);
			scanline.write(data, 0, data.length);
			scanline.fillToEnd();
			++currscanline;
			printSender.printScanline(scanline);
		}
	}
	
	public int getTotal()
	{
		return pixelPrintSize.height;
	}
	
	public int getScanlineSize()
	{
		// For example, a frame 1000 pixels wide with 4 bands gives 4000-byte rows.
		return pixelPrintSize.width * numBands;
	}
	
	private void preparePrintImage()
	{
		PageSize pl = printerSettings.getPageSize();

		ParameterBlockJAI pbjorig = new ParameterBlockJAI("Annotator");
		// Entries stay null for tiles without a print image, whose source slot is also left unset.
		Point[] drawPoints = new Point[tiles.size()];
		// Allow white-space masks on FlatBed, and if told-so via properties
		boolean allowMaskWhitespace = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_FLATBED) 
		      && Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
		
		for(int i=0;i<tiles.size();i++)
		{
			IPageTile pt = tiles.get(i);
			ISourceImage sr = pt.getPrintSourceImage(printRes);
			if (sr != null) {
				PlanarImage planarIm = sr.getPlanarImage();
				// Transparency is added only when the flatbed feature is supported, the property
				// is true and the tile overlaps another.
				if (allowMaskWhitespace && overlaps.contains(pt)) {
					planarIm = JAICreator.addTransparency(planarIm, null);
				}
				
				// Rescales each tile from its own resolution to the RIP resolution, so all sources
				// share one pixel grid.
				PlanarImage scaledIm = JAICreator.createScaleOp(planarIm, sr.getSize().getResolution(), printRes, null, null);
				pbjorig.setSource(scaledIm, i);

				Point placement = pt.getPlacement().getLocation();
				if (pl != null) {
					// Placements are relative to the ink boundaries of the media.
					placement.x -= pl.getLeftInkBoundary();
					placement.y -= pl.getTopInkBoundary();
				}
				drawPoints[i] = printRes.mm2Pixels(placement);
			}
		}
		// A non-numeric property value makes parseInt throw a NumberFormatException.
		Integer tileSize = Integer.parseInt( OnyxApp.getProperty("print_frame_tilesize", "64") );
		// Setup Annotator parameters
		pbjorig.setParameter("size", printRes.mm2Pixels(printSize));
		pbjorig.setParameter("sourcePlacements", drawPoints);
		pbjorig.setParameter("tileSize", tileSize);

		CacheManager.createCache("Annotator", 100663296L); // 96 MB
		// The print and preview builds share this named cache; JAI evaluates the operation's
		// pixels only as they are requested, here by the grabber reading rows.
		print = JAI.create("Annotator", pbjorig, CacheManager.getCacheHint("Annotator"));
	}
	
	public void prepareToSendScanlines(IPrintDataSender isender, IResponse response)
	{
		assert state == State.USEABLE;
		if (activeDelegate.queueActiveMethod(new Runnable() {
			public void run() {
				prepareToSendScanlines(isender, response);
			}
		})) return;
		// Resets the counters before building the image, so rows are sent from 0 up to getTotal().
		currscanline = 0;
		lastScanLine = getTotal();
		this.printSender = isender;
		// Rebuilds the composite even if getPrintImage already built one.
		preparePrintImage();
		grabber = new JAIPixelGrabber(print);
		// Tells the caller that scanlines can now be requested.
		response.respond();
	} 


	// A non-threadsafe call meant for previews or special purposes
	public PlanarImage getPrintImage()
	{
		// There is no locking and no delegate queuing here.
		if (print == null) { // Just create this on-the-fly
			preparePrintImage();
		}
		return print;
	}


	public ISourceImage getPrintSourceImage() {
		PlanarImage ip = getPrintImage();
		Resolution pr = getPrintResolution();
		// Wraps the composite with the RIP resolution and its pixel size.
		return new JAISourceImage(ip, new ImageDimension(pr, new Dimension(ip.getWidth(), ip.getHeight())));
	}

	/**
	 * A specialized method for preview images.
	 * It uses the same logic as preparePrintImage to assemble a tile-grid of the images,
	 * but scales them to a resolution that fits the preview size.
	 */
	public ISourceImage getPreviewSourceImage() {
		if (preview == null) {
			try {
				ParameterBlockJAI pbjorig = new ParameterBlockJAI("Annotator");
				Point[] drawPoints = new Point[tiles.size()];
				// Allow white-space masks on FlatBed, and if told-so via properties
				boolean allowMaskWhitespace = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_FLATBED) 
				      && Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));

				// Use one scale for both axes so the preview keeps its aspect ratio.
				Resolution scaledRes = null;
				double wScale, hScale, scale;
				// For example, 254 mm is 10 in, so wScale is 102.4; a height of 127 mm is 5 in, so
				// hScale is 153.6. The smaller value, 102.4, gives a 1024 by 512 preview.
				wScale = PREVIEW_PIXEL_WIDTH / UnitConvert.mm2inches(printSize.width);
				hScale = PREVIEW_PIXEL_HEIGHT / UnitConvert.mm2inches(printSize.height);
				scale = Math.min(wScale, hScale);
				scaledRes = new Resolution(scale,scale);
				
				for(int i=0;i<tiles.size();i++)
				{
					IPageTile pt = tiles.get(i);
					// Uses each tile's stub image rather than its print image; tiles without one
					// are skipped, and their drawPoints entries stay null.
					ISourceImage stubImg = pt.getStubSourceImage();
					if (stubImg == null) continue;
					PixelScaleSourceImage psi = new PixelScaleSourceImage(stubImg, new Magnification(), scaledRes);
					PlanarImage scaledIm = psi.getPlanarImage();
					if (scaledIm == null) continue;

					if (allowMaskWhitespace && overlaps.contains(pt)) {
						scaledIm = JAICreator.addTransparency(scaledIm, null);
					}
					
					// Fill with white if the colorspace of the image is RGB.
					if ((Object) scaledIm.getColorModel().getColorSpace() instanceof RGBColorSpace) {
						// fillcolor of an annotation is a one-value array of background color
						Number[] bgColor = new Number[1];
						bgColor[0] = 255;
						pbjorig.setParameter("fillcolor", bgColor);
					}
					pbjorig.setSource(scaledIm, i);

					Point placement = pt.getPlacement().getLocation();
					// Unlike the print image, no ink-boundary offset is applied here.
					drawPoints[i] = scaledRes.mm2Pixels(placement);
				}
				Integer tileSize = Integer.parseInt( OnyxApp.getProperty("print_frame_tilesize", "64") );
				
				// Setup Annotator parameters
				pbjorig.setParameter("size", scaledRes.mm2Pixels(printSize));
				pbjorig.setParameter("sourcePlacements", drawPoints);
				pbjorig.setParameter("tileSize", tileSize);

				CacheManager.createCache("Annotator", 100663296L); // 96 MB
				RenderedOp annotatedImg = JAI.create("Annotator", pbjorig, CacheManager.getCacheHint("Annotator"));
				// Labels the result with the screen resolution and the millimetre print size.
				preview = new JAISourceImage(annotatedImg, new ImageDimension(Resolution.getScreenResolution(), new Dimension(printSize.width, printSize.height)));
				
			} catch (Exception e) {
				// Any failure logs a warning and returns null; because preview stays null, later
				// calls retry.
				preview = null;
				ErrorLog.getInstance().logWarning("Could not create the preview image for the PrintFrame!");
			}
		}
		return preview;
	}

	
	public void modifyServiceRequest(ServiceRequest sr)
	{
		assert state == State.USEABLE;
		// put the dimensions on the request
		DataTree dt = sr.getTree();
		// Values are in millimetres, written as decimal strings.
		dt.addNode("width", ""+printSize.width);
		dt.addNode("height", ""+printSize.height);
	}
	
	//access tiles
	public Collection<IPageTile> getTiles()
	{
		// Returns a copy, so callers cannot change this frame's tile list.
		return new ArrayList<IPageTile>(tiles);
	}

	/** Whether the frame's print image has been prepared for use. */
	protected enum State {
		UNPREPARED, USEABLE
	}
}
