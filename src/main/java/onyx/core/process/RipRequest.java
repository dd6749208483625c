/*
 * Holds the parameters of one rip job: the job type, the printer, media group, media and mode, the
 * input file, the rip size and original size, a cut prefix, page numbers, a colour-table flag, CCX
 * colour data and flood-fill settings. Every field is final and has only a getter, so a request
 * never changes after it is built. The short constructor takes printer choices from a new
 * PrinterSettings and fills the rest with fixed defaults. The two long constructors take every
 * value from the caller, and only the longest one sets flood-fill settings.
 */
package onyx.core.process;

import java.awt.Dimension;
import java.io.File;

import onyx.core.printer.PrinterSettings;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.framework.utils.ImageDimension;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

public class RipRequest {
	public enum Type {
		STUB,
		PREVIEW,
		PRINT
	}

	private final Type ripType;
	private final IPrinter printer;
	private final IMediaGroup mediaGroup;
	private final IMedia media;
	private final IMode mode;

	private final File inputFile;
	private final Dimension size;
	private final ImageDimension originalSize;
	private final String cutPrefix;
	/**
	 * Stored and returned by reference, never copied, so a caller that changes the array returned
	 * by getPageNums changes this request's pages too.
	 */
	private final int[] pageNum;
	private final boolean useColorTable;
	private final CCXData ccxData;
	private final FloodFillSettings floodFillSettings;

	/**
	 * Reads printer, media group, media and mode from a freshly built PrinterSettings, so the
	 * request captures whatever that object reports at construction time.
	 */
	public RipRequest(Type ripType, File inputFile, Dimension size, ImageDimension originalSize) {
		PrinterSettings printerSettings = new PrinterSettings();
		this.ripType = ripType;
		this.printer = printerSettings.getPrinter();
		this.mediaGroup = printerSettings.getMediaGroup();
		this.media = printerSettings.getMedia();
		this.mode = printerSettings.getMode();
		this.inputFile = inputFile;
		this.size = size;
		this.originalSize = originalSize;
		// Default values used only by this constructor: cut prefix "CutContour", the single page
		// entry -1, the colour table on, and CCXData.default_AllICCsOn.
		this.cutPrefix = "CutContour";
		this.pageNum = new int[]{-1};
		this.useColorTable = true;
		this.ccxData = CCXData.default_AllICCsOn;
		// Flood fill is left null here and in the twelve-argument constructor, so
		// getFloodFillSettings returns null for requests built that way.
		this.floodFillSettings = null;
	}

	/**
	 * Same as the constructor below but without flood-fill settings; no argument is checked, so
	 * nulls are stored as given.
	 */
	public RipRequest(Type ripType, IPrinter printer, IMediaGroup mediaGroup, IMedia media, IMode mode,
			File inputFile, Dimension size, ImageDimension originalSize, String cutPrefix, int[] pageNum,
			boolean useColorTable, CCXData ccxData) {
		this.ripType = ripType;
		this.printer = printer;
		this.mediaGroup = mediaGroup;
		this.media = media;
		this.mode = mode;
		this.inputFile = inputFile;
		this.size = size;
		this.originalSize = originalSize;
		this.cutPrefix = cutPrefix;
		this.pageNum = pageNum;
		this.useColorTable = useColorTable;
		this.ccxData = ccxData;
		this.floodFillSettings = null;
	}
	
	public RipRequest(Type ripType, IPrinter printer, IMediaGroup mediaGroup, IMedia media, IMode mode,
			File inputFile, Dimension size, ImageDimension originalSize, String cutPrefix, int[] pageNum,
			boolean useColorTable, CCXData ccxData, FloodFillSettings floodFillSettings) {
		this.ripType = ripType;
		this.printer = printer;
		this.mediaGroup = mediaGroup;
		this.media = media;
		this.mode = mode;
		this.inputFile = inputFile;
		this.size = size;
		this.originalSize = originalSize;
		this.cutPrefix = cutPrefix;
		this.pageNum = pageNum;
		this.useColorTable = useColorTable;
		this.ccxData = ccxData;
		this.floodFillSettings = floodFillSettings;
	}

	public Type getRipType() {
		return ripType;
	}

	public CCXData getCCXData() {
		return ccxData;
	}

	public String getCutPrefix() {
		return cutPrefix;
	}

	public File getInputFile() {
		return inputFile;
	}

	public int[] getPageNums() {
		return pageNum;
	}

	public Dimension getRipSize() {
		return size;
	}

	public ImageDimension getOriginalSize() {
		return originalSize;
	}

	public boolean useColorTable() {
		return useColorTable;
	}

	public IMedia getMedia() {
		return media;
	}

	public IMediaGroup getMediaGroup() {
		return mediaGroup;
	}

	public IMode getMode() {
		return mode;
	}

	public IPrinter getPrinter() {
		return printer;
	}
	
	public FloodFillSettings getFloodFillSettings() {
		return this.floodFillSettings;
	}
}
