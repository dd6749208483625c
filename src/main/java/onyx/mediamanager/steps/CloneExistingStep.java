package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.clone.InputFile;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.framework.localization.ResourceProvider;

/**
* Object that encapsulates a step that clones media
*/
@LanguageResourceKey("mediamanager/clone")
public final class CloneExistingStep extends BasicStep implements IPrinterUpdateListener
{
	//------------------------------
	//	Class Constants
	//------------------------------
	/** Font size for labels. */
	public static final int FONTSIZE = 16;
	/** Label font. */
	private static final Font labelFont;
	/** Space between labels. */
	private static final double spaceBetweenIn = .25;

	/**
	 * Built once when the class loads; FontUtil later derives sizes from it for each label
	 * resolution.
	 */
	static
	{
		labelFont = new Font("sanserif", Font.PLAIN, FONTSIZE);
	}
	//------------------------------
	//	Class Members
	//------------------------------
	private JPanel mainPanel;			    // Wizard panel
	CloneExistingStep$MediaPanel mediaPanel;					// Panel for selecting medias
	CloneExistingStep$PreviewPanel previewPanel;				// Panel for preview and printing
	StatusDisplayPanel statusPanel;			// Panel for displaying various statuses
	ImageProducer ip;						// ImageProducer for creating print images
	InputFile testFile; 				    // File to use for testing and previewing

	@GuardedBy("currentPrinterLock")
	IPrinter currentPrinter;				// Currently selected printer
	private final Object currentPrinterLock = new Object();

	@GuardedBy("selectedMediasLock")
	private Collection<IMode> selectedMedias;// Currently selected modes in mediagroups
	private final Object selectedMediasLock = new Object();

	@GuardedBy("sortedMediasLock")
	Collection<PrintableMode> sortedMedias; // Currently selected modes, sorted
	final Object sortedMediasLock = new Object();

	@GuardedBy("printedMediasLock")
	Collection<PrintableMode> printedMedias;// Printed medias

	@GuardedBy("pageSizeLock")
	PageSize pageSize;						// Currently selected PageSize
	private final Object pageSizeLock = new Object();

	@GuardedBy("pageWidthLock")
	private double pageWidthMM;				// Printable width of the selected PageSize
	private final Object pageWidthLock = new Object();

	@GuardedBy("previewUILock")
	Resolution previewUIRes;				// the dpi of a displayed preview image in the UI
	private final Object previewUILock = new Object();

	CloneExistingStep$ImageSelectionPanel imageSelectionPanel;// Panel for selecting image, rotation, scaling, and color
	ISourceImage sourcePreviewImage;
	boolean processingSuccess;              // True if images were successfully processed for printing
	/**
	 * One thread runs processing, printing and the re-enable task strictly in submission order, so
	 * printing never starts before processing has finished.
	 */
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	@GuardedBy("CloneExistingStep.class")
    private static CloneExistingStep instance;// Globally accessible instance of this class
	private AtomicBoolean initialized = new AtomicBoolean(false);

	//------------------------------
	//	Constructor, Singleton
	//------------------------------
        public static synchronized CloneExistingStep getInstance(IWizard wiz,
        IStep parentStep)
        {
            // The step is a singleton; a later call only swaps in the new wizard and ignores the
            // parent step.
            if (instance == null)
            {
                instance = new CloneExistingStep(wiz, parentStep);
            }
            else
            {
                instance.wizard = wiz;
            }
            return instance;
        }

	private CloneExistingStep(IWizard wiz, IStep parentStep)
        {
                // The listener is registered once per instance, so printer changes arrive even
                // before the UI exists; processPrinterChange ignores them until initialized is
                // set.
                super(wiz, parentStep);
                // Initialization happens in prepareForDisplay
                PrinterUpdateManager.addListener(this);
	}

	/**
	 * Inits the UI and everything that needs to be done on the AWT Thread.
	 */
	private void initUI()
	{
		// Rebuilds every collection and panel on each display, so state from an earlier visit is
		// dropped.
		this.topics.clear();
		this.selectedMedias = new LinkedList<IMode>();
		this.sortedMedias = new LinkedList<PrintableMode>();
		this.printedMedias = new LinkedList<PrintableMode>();

		this.pageSize = new PageSize();
		// Must run before the panels are built, because MediaPanel and PreviewPanel read
		// currentPrinter in their constructors.
		initializePrinter();
		previewUIRes = new Resolution(40.0, 40.0);
		this.mainPanel = new JPanel(new StackedBorderLayout());

		CompoundBorder mediaGroupBorder;
		TitledBorder border = BorderFactory.createTitledBorder(getString("selection_step_title"));
		mediaGroupBorder = BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mediaPanel = new CloneExistingStep$MediaPanel(this);
		mediaPanel.setBorder(mediaGroupBorder);

		border = BorderFactory.createTitledBorder(getString("select_test_image"));
		this.imageSelectionPanel = new CloneExistingStep$ImageSelectionPanel(this);
		imageSelectionPanel.setBorder(border);
		CompoundBorder previewBorder;
		border = BorderFactory.createTitledBorder(getString("preview"));
		previewBorder = BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel leftPanel = new JPanel(new BorderLayout(0, 5));
		leftPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		leftPanel.add(mediaPanel);
		leftPanel.add(imageSelectionPanel, BorderLayout.SOUTH);
		previewPanel = new CloneExistingStep$PreviewPanel(this);
		previewPanel.setBorder(previewBorder);
		previewPanel.updateUI();
		mainPanel.add(previewPanel, BorderLayout.CENTER);
		mainPanel.add(leftPanel, BorderLayout.WEST);
		// Preview resolution depends on the pane width, so every resize rescales the preview.
		mainPanel.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				updateTestImage();
			}
		});
		this.stepUI = new MainMenuPanel(this.mainPanel, getName(), null, getLargeIcon());
		initialized.set(true);
	}

	//-----------------------------
	//	IStep
	//-----------------------------
	/**
	 * Prepare this step for being displayed to the user by updating any displays
	 *  it may contain. Because a step represents a full UI step, any panels that
	 *  appear should be updated and placed here.
	 */
	@Override
	public void prepareForDisplay()
	{
		// initUI runs every time, not only once; panels and listeners are created again on each
		// display.
		initUI();
		this.updatePrinter();
		this.mediaPanel.updatePanel(null);
		super.prepareForDisplay();
	}

	@Override
	public String getName()
	{
		return StepUtils.getString("clone_existing");
	}

	@Override
	public Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/clone_existing_small.png");
	}

	@Override
	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/clone_existing_large.png");
	}

	/**
	 * Sets selected media and updates PrintableModes list
	 * @param	medias Collection of selected media in above MediaGroup
	 */
	final void setSelectedMedias(Collection<IMode> medias)
	{
		// Equal content means no change, so the sorted list is not rebuilt.
		if (this.selectedMedias.equals(medias))
		{
			return;
		}
		synchronized (selectedMediasLock)
		{
			this.selectedMedias.clear();
			this.selectedMedias.addAll(medias);
		} // end sync
		synchronized (sortedMediasLock)
		{
			// An empty selection leaves sortedMedias empty, which keeps the print button disabled
			// in updateLayout.
			if (this.selectedMedias != null && this.selectedMedias.size()>=1)
			{
				this.sortedMedias.clear();
				this.sortedMedias.addAll(PrintableMode.createPrintableModes(this.selectedMedias));
			}
			else
			{
				this.sortedMedias.clear();
			}
		}
	}

	/**
	 * Sets selected PageSize and its printable width in MM
	 * @param	pageSize	Currently selected PageSize
	 */
	final void setPageSize(PageSize pageSize)
	{
		if (this.pageSize.equals(pageSize))
		{
			return;
		}
		synchronized (pageSizeLock)
		{
			this.pageSize = pageSize;
		}
		// The printable width is cached in millimetres; labelImage crops to it and
		// setPreviewUISize scales to it.
		double width = this.pageSize.getPrintableArea().getWidth();
		if (width == this.pageWidthMM)
		{
			return;
		}
		synchronized (pageWidthLock)
		{
			this.pageWidthMM = width;
		}
	}

	/**
	 * Takes over the active printer and drops the cached preview image.
	 */
	private void initializePrinter()
	{
		IPrinter printer = MediaManagerApp.getActivePrinter();
		this.sourcePreviewImage = null;
		synchronized (currentPrinterLock)
		{
			this.currentPrinter = printer;
		}
	}

	/**
	 * Calls {@link #initializePrinter()} then updates child Components
	 */
	private void updatePrinter()
	{
		this.initializePrinter();
		this.setSelectedMedias(new LinkedList<IMode>());
		// Resets to the printer's default page size so the width matches the new printer.
		this.setPageSize(this.currentPrinter.getDefaultPageSize());
		if (mediaPanel != null)
		{
			mediaPanel.updatePrinter();
		}
		if (previewPanel != null)
		{
			previewPanel.updatePrinter();
		}
	}

	//-------------------------------------------
	//	IPrinterUpdateListener
	//-------------------------------------------

	/**
	 * Callback for when the active printer changes, and new printer information is established.
	 *
	 * @param source - The source of the update notification.
	 * @param printer - current printer.
	 */
	@Override
	public void processPrinterChange(Object source, IPrinter printer)
	{
		// Changes that arrive before initUI has finished are dropped; prepareForDisplay picks up
		// the active printer anyway.
		if(initialized.get())
		{
			updatePrinter();
		}
	}

	/**
	 * A currentJob of -1 keeps the shown job number. The message text is only shown for ERROR, and
	 * any status leaves indeterminate mode.
	 */
	final void setPrintStatus(int currentJob, float progress, StatusDisplayPanel.DisplayStatus status, String statusString, int timeRemaining)
	{
		if (statusPanel != null)
		{
			if (currentJob != -1)
			{
				statusPanel.setCurrentJobNumber(currentJob);
			}
			statusPanel.setJobPercentageCompleted(progress);
			statusPanel.setTotalTimeRemaining(timeRemaining);
			if (statusPanel.isIndeterminate())
			{
				statusPanel.setIndeterminate(false);
			}
			statusPanel.setStatus(status);
			if (status.equals(StatusDisplayPanel.DisplayStatus.ERROR))
			{
				statusPanel.setMessage(statusString);
			}
		}
	}

	/**
	 * Blocks the calling thread until the preview is rendered at a 1024 x 1024 rip size using the
	 * first selected mode. Returns null on failure or when the file is missing; a missing file
	 * also shows an error dialog.
	 */
	private ISourceImage getPreviewImage(IMode mode)
	{
		ISourceImage previewImage = null;
		Future<ISourceImage> future = null;

		if (this.testFile.getFile().exists())
		{
			this.ip = new ImageProducer(this.testFile.getFile());
			BasicPrintSettings printSettings = new BasicPrintSettings(this.pageSize, this.testFile.getRotate90(), false,
					false, this.testFile.getSizePercentage(), this.testFile.getProfileData(), this.testFile.getUseColorTable(), null, null);
			PrintOptions po = new PrintOptions(mode);
			Dimension ripSize = new Dimension(1024, 1024);
			this.ip.setRipSize(ripSize);
			this.ip.setPrintOptions(po, printSettings);
			future = ip.getPreviewImage();
			try
			{
				previewImage = future.get();
			}
			catch (InterruptedException ex)
			{
				// Sets the interrupt flag again so callers further up can still see the interrupt.
				Thread.currentThread().interrupt();
				if (future != null)
				{
					future.cancel(true);
				}
				ErrorLog.getInstance().logError("CloneExistingStep: InterruptedException while getting preview image.");
				previewImage = null;
			}
			catch (CancellationException ex)
			{
				Thread.currentThread().interrupt();
				if (future != null)
				{
					future.cancel(true);
				}
				ErrorLog.getInstance().logError("CloneExistingStep: CancellationException while getting preview image.");
				previewImage = null;
			}
			catch (ExecutionException ex)
			{
				ErrorLog.getInstance().logError("CloneExistingStep: ExecutionException while getting preview image.");
				previewImage = null;
			}
		}
		else
		{
			new MessageDialog(StepUtils.getString("test_image_load_failed"),
					StepUtils.getString("image_load_failed"), 0, true).showDialog(true);
		}
		return previewImage;
	}

	// must be run on AWT Thread
	final void updateTestImage()
	{
		// Runs on the AWT thread. The wait cursor stays up while the preview renders synchronously
		// and is restored afterwards.
		Cursor displayCur = this.mainPanel.getCursor();
		this.mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (this.testFile.getFile() != null && !this.selectedMedias.isEmpty())
		{
			// The cached preview is reused; callers set sourcePreviewImage to null whenever the
			// image, settings or selection change.
			if (this.sourcePreviewImage == null)
			{
				this.sourcePreviewImage = this.getPreviewImage(this.selectedMedias.iterator().next());
			}
		}
		if (this.sourcePreviewImage != null)
		{
			//create a version of the testImage at the resolution of the UI preview
			//  panel for reuse when laying out the nest
			this.setPreviewUISize(this.previewPanel.previewPane.getSize());
			// Replaces the cached image with one scaled to previewUIRes, so later resizes scale
			// this copy and do not render again.
			this.sourcePreviewImage = JAISourceImage.createScaled(this.sourcePreviewImage, this.previewUIRes);
			this.previewPanel.updateLayout();
		}
		this.mainPanel.setCursor(displayCur);
	}

	final PlanarImage labelImage(PlanarImage image, int num, String mediaString, String modeString, Resolution res)
	{
		PlanarImage intermediateImage = null;
		// Images wider than the printable width are cropped from the left edge to fit; narrower
		// images are kept as they are.
		if (res.pixels2mmX(image.getWidth()) > this.pageWidthMM)
		{
			intermediateImage = JAICreator.createCropOp(image, 0, 0, res.mm2PixelsX((int) this.pageWidthMM), image.getHeight(), null);
		}
		else
		{
			intermediateImage = image;
		}

		//generate Annotations
		ImageLayout il = new ImageLayout();
		il.setColorModel(intermediateImage.getColorModel());
		// 64 x 64 tiles for the annotation output, using the source's color model.
		il.setSampleModel(intermediateImage.getColorModel().createCompatibleSampleModel(64, 64)); // tile W,H
		RenderingHints renderHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
		LinkedList annotations = new LinkedList<TextAnnotation>();
		Font f = FontUtil.getFont(labelFont.deriveFont(Font.BOLD), FONTSIZE * 2, res);
		// The number label is drawn below the image (y = image height) at twice the normal font
		// size. Its width becomes the left margin for the media and mode lines.
		TextAnnotation textAnno = new TextAnnotation(num + ". ", 0, intermediateImage.getHeight(), 0, 0, f, Color.BLACK, null, renderHints);
		annotations.add(textAnno);
		int margin = textAnno.getPlacement().width;
		int topY = intermediateImage.getHeight();
		f = FontUtil.getFont(labelFont, FONTSIZE, res);
		textAnno = new TextAnnotation(mediaString, margin, topY, 0, 0, f, Color.BLACK, null, renderHints);
		// The mode line goes directly below the media line.
		topY += textAnno.getPlacement().height;
		annotations.add(textAnno);
		textAnno = new TextAnnotation(modeString, margin, topY, 0, 0, f, Color.BLACK, null, renderHints);
		annotations.add(textAnno);
		renderHints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
		pbj.setSource(intermediateImage, 0);
		pbj.setParameter("annotations", annotations);
        return JAI.create("Annotator", pbj, renderHints);
	}

	/**
	 * Updates the preview resolution so that the page width fits into the given
	 * size, less 16 pixels.
	 * @param parentSize	Size of the preview area. If it is null or too small, the
	 * resolution stays unchanged.
	 */
	public void setPreviewUISize(Dimension parentSize)
	{
		if(parentSize==null)
		{
			return;
		}
		// A 16 pixel allowance is kept. Example: a 616 px pane and a 254 mm page give 600 / 10 in
		// = 60 dpi.
		int targetWidth = parentSize.width-16;
		// The pane has no size before layout; the old resolution is kept until a usable width
		// arrives.
		if(targetWidth < 1 || this.pageWidthMM < 1)
		{
			return;
		}
		double res = targetWidth / UnitConvert.mm2inches((int)this.pageWidthMM);
		Resolution newSize = new Resolution(res,res);
		synchronized(this.previewUILock)
		{
			this.previewUIRes = newSize;
		}
	}

	final String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(CloneExistingStep.class, key);
	}

	final InputStream getStream(String resPath)
	{
		return ResourceProvider.Factory.getInstance().getStream(CloneExistingStep.class, resPath);
	}
}
