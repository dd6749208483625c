/*
 * Prints a request by cutting its image into horizontal strips, building each strip's bytes on a
 * shared thread pool, and feeding the strips in order to a native PrintBridge. doPrint runs on the
 * caller's thread. First createWork fills workQueue with one producer per strip, and
 * createNativeDataTree describes the job to the bridge, writing a TIFF preview when needed. Then
 * the loop alternates two steps: submitWork turns producers into futures, with at most
 * MAX_CONSUMABLES in flight, and consumeWork waits for the oldest future and passes its bytes to
 * the bridge, reporting progress after each strip. cancelPrint, called from another thread,
 * interrupts the printing thread and sets a flag so the loop stops. The finally block then
 * finishes or cancels the bridge, destroys it and clears both queues, which only the printing
 * thread touches.
 */
package onyx.core.printer;

import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageioimpl.common.BogusColorSpace;
import com.sun.media.imageioimpl.common.SimpleCMYKColorSpace;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;
import com.sun.media.imageioimpl.plugins.tiff.TIFFStreamMetadata;

import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.PixelInterleavedSampleModel;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import lombok.SneakyThrows;
import onyx.core.printservice.IPrintServicePlugin;
import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.util.UsageReport;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.media.jai.TIFFIIOMetadataAdapter;
import onyx.framework.persistence.DataTree;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.printer.IMediaGroup;
import onyx.printer.exception.PrintException;

public class NativePrintServicePlugin implements IPrintServicePlugin
{
	/**
	 * Upper bound on strips that are submitted but not yet consumed. The property defaults to "2",
	 * and parseIntDefault is given 2 as its fallback. With 2, at most two strips' byte arrays are
	 * being built or waiting at any moment.
	 */
	private static final int MAX_CONSUMABLES = DefaultParser.parseIntDefault(OnyxApp.getProperty("nativeprintserviceplugin_max_consumables", "2"), 2);
	/**
	 * Static, so every plugin instance shares one pool. A cached pool adds threads on demand; the
	 * in-flight limit comes from submitWork, not from the pool.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool(new PriorityThreadFactory(5, "RasterProducerThread"));

	private IPrintStatusListener listener;
	/**
	 * Volatile because cancelPrint reads it from a thread other than the one printing.
	 */
	private volatile Thread runningThread;
	/**
	 * Producers not yet submitted, in top-to-bottom strip order.
	 */
	private LinkedList<RasterDataProducer> workQueue;
	/**
	 * Futures in submission order. Consuming from the head keeps the strips in order even when a
	 * later strip finishes first.
	 */
	private LinkedList<Future<RasterData>> consumptionQueue;
	/**
	 * Set by cancelPrint and reset at the start of each doPrint.
	 */
	private final AtomicBoolean cancelled;

	public NativePrintServicePlugin()
	{
		this.workQueue = new LinkedList<RasterDataProducer>();
		this.consumptionQueue = new LinkedList<Future<RasterData>>();
		this.runningThread = null;
		this.cancelled = new AtomicBoolean(false);
	}

	@Override
	public boolean doPrint(PrintRequest request)
	{
		if (request == null)
		{
			throw new IllegalArgumentException("The print could not complete because a PrintRequest was not provided.");
		}

		// Recorded so cancelPrint can interrupt this thread; the finally block sets it back to
		// null.
		this.runningThread = Thread.currentThread();
		// Reset so that a cancel aimed at an earlier print does not stop this one.
		cancelled.set(false);

		PlanarImage workingImg = request.printImage.getPlanarImage();
		createWork(workingImg);

		// A float, so progress is a fraction: with 4 strips the notifications are 0, 0.25, 0.5,
		// 0.75 and 1.0.
		float totalWork = workQueue.size();
		float completedWork = 0;
		boolean success = true; // default to true.
		PrintBridge bridge = PrintBridge.createPrintObject(request.printer.getName());
		String dotCount = "";

		if (bridge == null)
		{
			return false;
		}

		try
		{
			// The bridge gets the job description before any strip. A PrintException here skips
			// the loop and goes to the catch below.
			bridge.start(createNativeDataTree(request, workingImg));
			doProgressNotification(completedWork / totalWork);
			// Runs while strips remain either unsubmitted or submitted but not yet consumed.
			while (!workQueue.isEmpty() || !consumptionQueue.isEmpty())
			{
				// Fills the pipeline. submitWork returns false when the cap is reached, no work is
				// left, the print is cancelled or interrupted, or the pool rejects the task.
				while (submitWork())
				{
				}

				// Each pass consumes exactly one strip, which frees a slot for the next round of
				// submits.
				success = consumeWork(bridge);

				if (!success)
				{
					break;
				}
				else
				{
					++completedWork;
					doProgressNotification(completedWork / totalWork);
				}

			}

			// Usage is reported only after a successful print in direct-print mode.
			if (success && PrintMethod.getAppPrintMethod() == PrintMethod.PRINT_DIRECT)
			{
				String printerUsed = request.printer.getDeviceName();
				Map<String, String> usageInfo = new HashMap<String, String>();
				usageInfo.put("printerUsed", printerUsed);
				UsageReport usageRep = new UsageReport(usageInfo);
				usageRep.submit();
			}

			return success;
		}
		catch (SecurityException e)
		{
			// A SecurityException fails the print without an error notification; the finally block
			// then cancels the bridge.
			success = false;
			return false;
		}
		catch (PrintException e)
		{
			// Logs the failure and forwards it to the listener before the bridge is cancelled in
			// finally.
			doErrorNotification(e);
			success = false;
			return false;
		}
		finally
		{
			// success is also false when consumeWork stopped because of a cancel, an interrupt or
			// a failed strip, so each of those cancels the bridge instead of finishing it.
			if (success)
			{
				bridge.finish();
				if (request.calcInkUsageEnabled)
				{
					dotCount = bridge.getDotCount();
				}
			}
			else
			{
				bridge.cancel();
			}

			// Runs on every path, followed by clearing the queues, so the next doPrint starts with
			// empty queues.
			bridge.destroy();
			clearWork();
			this.runningThread = null;
		}
	}

	/**
	 * cancel(true) interrupts producers that are still running; futures that are already done are
	 * unaffected.
	 */
	private void clearWork()
	{
		for (Future<RasterData> pending : consumptionQueue)
		{
			pending.cancel(true);
		}
		consumptionQueue.clear();
		workQueue.clear();
	}

	/**
	 * Each strip spans the full tile-grid width and one tile row in height, starting at the
	 * top-left tile origin, and is clipped to the image bounds. Example: bounds 0,0 1000x250 with
	 * 256x100 tiles give a rectangle 1024 wide and 100 high. The strips are rows 0-99, 100-199 and
	 * 200-249 (clipped to 50 rows), each 1000 wide. The rectangle at y=300 no longer intersects,
	 * so three producers are queued.
	 */
	private void createWork(PlanarImage img)
	{
		Rectangle tileRect = new Rectangle();
		Rectangle imgRect;
		Rectangle intersection;

		int tileHeight = img.getTileHeight();
		int minTileX = img.getMinTileX();
		int minTileY = img.getMinTileY();
		int numXTiles = img.getNumXTiles();

		tileRect.setLocation(img.tileXToX(minTileX), img.tileYToY(minTileY));

		tileRect.setSize(numXTiles * img.getTileWidth(), tileHeight);

		imgRect = img.getBounds();

		// An interrupt also ends the loop, leaving only the strips queued so far.
		while (tileRect.intersects(imgRect) && !Thread.currentThread().isInterrupted())
		{
			intersection = tileRect.intersection(imgRect);
			workQueue.addLast(new RasterDataProducer(img, intersection));
			tileRect.translate(0, tileRect.height);
		}
	}

	@SneakyThrows
	private boolean consumeWork(PrintBridge printbridge)
	{
		// Once interrupted or cancelled, returns before taking a future; the futures not taken are
		// cancelled later by clearWork.
		boolean isValid = Thread.currentThread() == null || !Thread.currentThread().isInterrupted() && !cancelled.get();

		if (!isValid)
		{
			return false;
		}

		assert !consumptionQueue.isEmpty();

		RasterData data;
		try
		{
			// get blocks until the strip is built. An interrupt or a failed producer only returns
			// false.
			data = consumptionQueue.removeFirst().get();
		}
		catch (ExecutionException | InterruptedException e)
		{
			return false;
		}

		// The strip's height is passed as the scanline count, and strips arrive in top-to-bottom
		// order.
		printbridge.processArray(data.getData(), data.getNumScanlines());
		return true;
	}

	/**
	 * Returns true only when one producer has moved into consumptionQueue; doPrint calls it
	 * repeatedly until it returns false.
	 */
	private boolean submitWork()
	{
		boolean isValid = !Thread.currentThread().isInterrupted() && !cancelled.get();

		if (!isValid)
		{
			return false;
		}
		
		try
		{
			// With MAX_CONSUMABLES at 2 and two futures pending, nothing more is submitted until
			// consumeWork removes one.
			if (consumptionQueue.size() >= MAX_CONSUMABLES || workQueue.isEmpty())
			{
				return false;
			}
			// The producer is submitted before it is removed from workQueue, so a rejected submit
			// leaves it queued.
			Future<RasterData> data = executor.submit(workQueue.getFirst());
			consumptionQueue.addLast(data);
			workQueue.removeFirst();
			return true;
		}
		catch (RejectedExecutionException ree)
		{
			return false;
		}
	}

	@Override
	public void cancelPrint()
	{
		// The interrupt wakes a thread blocked in Future.get. The flag stays set until the next
		// print starts, so every later consume in this print returns false.
		Thread printing = runningThread;
		// runningThread is null when no print is running; then only the flag is set, and the next
		// doPrint clears it.
		if (printing != null)
		{
			printing.interrupt();
		}

		cancelled.set(true);
	}

	@Override
	public void registerListener(IPrintStatusListener listener)
	{
		// Holds a single listener that each call replaces; when it is null, the notification
		// methods do nothing.
		this.listener = listener;
	}

	private static DataTree createNativeDataTree(PrintRequest request, PlanarImage workingImg)
	{
		DataTree requestTree = new DataTree("ServiceRequest");

		requestTree.addNode("printer", request.printer.getName());
		// The mediagroup node is added only when the group name differs, ignoring case, from the
		// default group's display name; media is added either way.
		if (!request.mediaGroup.getName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
		{
			requestTree.addNode("mediagroup", request.mediaGroup.getName());
			requestTree.addNode("media", request.media.getName());
		}
		else
		{
			requestTree.addNode("media", request.media.getName());
		}
		requestTree.addNode("mode", request.mode.getName());

		if (request.pageSize != null)
		{
			requestTree.addNode("page_size", request.pageSize.getName());
		}

		String spoolPrintProp = OnyxApp.getProperty("spoolprint");
		// Spooling is on only when the property is exactly "true". If the canonical path fails,
		// spool_temp_file is left out while spool_print stays "true".
		if (spoolPrintProp != null && spoolPrintProp.equals("true"))
		{
			requestTree.addNode("spool_print", "true");
			try
			{
				File tempDir = new File(OnyxApp.getProperty("temp_dir"));
				File tempFile = new File(tempDir, "spool_temp.tiff");
				requestTree.addNode("spool_temp_file", tempFile.getCanonicalPath());
			}
			catch (IOException e)
			{
				ErrorLog.getInstance().logError(Arrays.toString(e.getStackTrace()));
			}
		}
		else
		{
			requestTree.addNode("spool_print", "false");
		}

		boolean ripqueue = PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE);
		requestTree.addNode("print_to_ripqueue", Boolean.valueOf(ripqueue).toString());
		// A rip-queue print names a job file instead; a preview is written only for other methods,
		// and only when the request has a preview image.
		if (ripqueue)
		{
			requestTree.addNode("ripqueue_job_file", request.jobName + ".Job");
		}
		else if (request.previewImage != null)
		{
			RenderedOp previewTiffImage = JAICreator.convertToRGB(request.previewImage.getPlanarImage(), null);
			File tiffFile = new File(OnyxApp.getProperty("temp_dir") + File.separator + FileNameCreator.getUniqueID(request.jobName) + ".tif");
			writePreview(previewTiffImage, request.previewImage.getSize(), tiffFile);

			requestTree.addNode("preview_file", tiffFile.getAbsolutePath());
		}

		if (request.jobName == null)
		{
			requestTree.addNode("job_name", Customizer.getInstance().getString("application_name") + " Job");
		}
		else
		{
			requestTree.addNode("job_name", request.jobName);
		}
		// The image size is sent in millimetres.
		requestTree.addNode("width", String.valueOf(request.printImage.getSize().getWidthmm()));
		requestTree.addNode("height", String.valueOf(request.printImage.getSize().getHeightmm()));
		assert workingImg.getSampleModel() instanceof PixelInterleavedSampleModel;

		// The byte layout the bridge expects: total_scanlines is the image height, and
		// scanline_size is the width times the data elements per pixel. For example, a
		// 1000-pixel-wide image with 4 elements per pixel gives 4000 bytes per scanline.
		requestTree.addNode("total_scanlines", Integer.toString(workingImg.getHeight()));

		requestTree.addNode("scanline_size", Integer.toString(workingImg.getWidth() * workingImg.getSampleModel().getNumDataElements()));

		// The bridge takes "disable" flags, so each of the request's enabled flags is negated;
		// calc_ink_use is passed as it is.
		requestTree.addNode("linearization_disable", Boolean.toString(!request.linearizationEnabled));

		requestTree.addNode("ink_limit_disable", Boolean.toString(!request.inkLimitingEnabled));

		requestTree.addNode("grey_balance_disable", Boolean.toString(!request.greyBalanceEnabled));
		
		requestTree.addNode("calc_ink_use", Boolean.toString(request.calcInkUsageEnabled));

		return requestTree;
	}

	/**
	 * Writes an LZW-compressed, untiled, little-endian TIFF, deleting any existing file first.
	 * When the stream cannot be opened or the write throws an IOException, it returns without
	 * signalling failure.
	 */
	private static void writePreview(PlanarImage previewTiffImage, ImageDimension size, File tiffFile)
	{
		TIFFImageWriter tiffWriter = new TIFFImageWriter(new TIFFImageWriterSpi());

		if (tiffFile.exists())
		{
			tiffFile.delete();
		}

		ImageOutputStream ios;
		try
		{
			ios = ImageIO.createImageOutputStream(tiffFile);
		}
		catch (IOException e)
		{
			return;
		}

		tiffWriter.setOutput(ios);
		TIFFImageWriteParam writeParam = new TIFFImageWriteParam(Locale.US);

		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionType("LZW");
		writeParam.setTilingMode(ImageWriteParam.MODE_DISABLED);

		// Default image metadata is derived from the image's color and sample models, then edited
		// through the adapter.
		IIOMetadata defMetadata = tiffWriter.getDefaultImageMetadata(new ImageTypeSpecifier(previewTiffImage.getColorModel(), previewTiffImage.getSampleModel()), writeParam);
		TIFFIIOMetadataAdapter metadataAdapter = new TIFFIIOMetadataAdapter(defMetadata);
		metadataAdapter.setBitsPerSample(previewTiffImage.getColorModel().getComponentSize());

		ColorSpace previewColorSpace = previewTiffImage.getColorModel().getColorSpace();
		// Ink-set tags are written only for these color spaces. CMYK spaces get the CMYK ink set;
		// the others list each channel's name from the color space.
		if (previewColorSpace instanceof OnxColorSpace || previewColorSpace instanceof SimpleCMYKColorSpace || previewColorSpace instanceof BogusColorSpace)
		{
			metadataAdapter.setPhotometricInterpretation(2, "RGB Color");
			if (previewColorSpace instanceof SimpleCMYKColorSpace || previewColorSpace instanceof CMYKColorSpace)
			{
				metadataAdapter.setInkSet(1, "CMYK");
			}
			else
			{
				metadataAdapter.setInkSet(2, "Not CMYK");
				String[] inkNames = new String[previewColorSpace.getNumComponents()];
				for (int i = 0; i < previewColorSpace.getNumComponents(); i++)
				{
					inkNames[i] = previewColorSpace.getName(i);
				}
				metadataAdapter.setInkNames(inkNames);
			}
		}

		metadataAdapter.setPlanarConfiguration(1, "Chunky");

		metadataAdapter.setSoftware("Acme Imaging");

		metadataAdapter.setNumberOfInks(previewTiffImage.getSampleModel().getNumBands());
		metadataAdapter.setResolution(size.getResolution().getResX(), size.getResolution().getResY());
		metadataAdapter.setResolutionUnit(2);
		// Called after every setter and before defMetadata is wrapped into the IIOImage below.
		metadataAdapter.save();

		// before we can save, convert the stream metadata for the writer.
		IIOImage outImage = new IIOImage(previewTiffImage, null, defMetadata);
		TIFFStreamMetadata sMetadata = new TIFFStreamMetadata();
		sMetadata.byteOrder = ByteOrder.LITTLE_ENDIAN;
		// defMetadata is reused here for the stream metadata; the image metadata is already held
		// by outImage.
		defMetadata = tiffWriter.convertStreamMetadata(sMetadata, writeParam);

		try
		{
			tiffWriter.write(defMetadata, outImage, writeParam);
			ios.flush();
			ios.close();
		}
		catch (IOException e)
		{
			return;
		}
		finally
		{
			// Runs after both success and IOException, releasing the writer's state.
			tiffWriter.abort();
			tiffWriter.dispose();
			tiffWriter.reset();
		}
	}

	private void doProgressNotification(float progress)
	{
		if (listener != null)
		{
			listener.printStatusUpdated(progress);
		}
	}

	private void doErrorNotification(PrintException pE)
	{
		assert pE != null;
		// Every print failure is logged, even when no listener is registered.
		ErrorLog.getInstance().logError("Print Failed: " + pE.getLocalizedMessage());
		if (listener != null)
		{
			listener.handlePrintException(pE);
		}
	}
}
