/*
 * Holds the page-size combo, the scrolling preview of the labeled test images, and a slot that
 * holds either the print button or the step's status panel. Pressing print disables the other
 * panels, then queues image processing, printing and a final re-enable task on the step's
 * single-thread executor, so these run one after another off the AWT thread. updateLayout stacks
 * one labeled copy of the scaled preview per selected mode into a single JAI Annotator image and
 * shows it; when there is nothing to show, it displays an empty pane and disables printing.
 * updatePrinter refills the page sizes from the current printer and selects that printer's default
 * size.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.ImageRenderingCanvas;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.printer.IMode;
import onyx.printer.PageSize;

class CloneExistingStep$PreviewPanel extends JPanel implements ActionListener
{
	private JPanel pageSizeComboPanel;
	JComboBox pageSizeCombo;
	JScrollPane previewPane;
	private JButton printButton;
	JPanel printButtonStatusPanel;
	final CloneExistingStep step;

	public CloneExistingStep$PreviewPanel(CloneExistingStep step)
	{
		super();
		this.step = step;
		this.setLayout(new BorderLayout(5, 5));

		Collection<PageSize> pageSizes = new LinkedList<PageSize>();

		// Requires step.currentPrinter to be set; initUI calls initializePrinter before creating
		// this panel.
		for(PageSize p : this.getPageSizes())
			pageSizes.add(p);

		this.pageSizeCombo = new JComboBox(pageSizes.toArray());
		this.pageSizeCombo.setOpaque(false);
		this.pageSizeCombo.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		this.pageSizeCombo.addActionListener(this);

		this.pageSizeComboPanel = new JPanel();
		this.pageSizeComboPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		this.pageSizeComboPanel.setOpaque(false);
		this.pageSizeComboPanel.setLayout(new BoxLayout(this.pageSizeComboPanel, BoxLayout.X_AXIS));
		this.pageSizeComboPanel.add(new JLabel(step.getString("page_size_colon")));
		this.pageSizeComboPanel.add(Box.createHorizontalGlue());
		this.pageSizeComboPanel.add(this.pageSizeCombo);

		// Init preview pane to blank.
		this.previewPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		this.printButton = new JButton(step.getString("print"), ImageUtil.createImageIcon(step.getStream("images/print_small.png")));
		this.printButton.setOpaque(false);
		// Prevent button from getting focus
		this.printButton.setFocusable(false);
		this.printButton.setMargin(new Insets(2, 3, 2, 3));
		// initially set insensitive until printer and medias are set
		this.printButton.setEnabled(false);
		this.printButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
					// With no modes selected, the click does nothing; step.testFile.getFile() must
					// be non-null here.
					if (!step.sortedMedias.isEmpty())
					{
						if(step.testFile.getFile().exists())
						{
							// Actual Processing
							CloneExistingStep$PreviewPanel.this.printButtonStatusPanel.removeAll();
							step.statusPanel.setNumberOfJobs(step.sortedMedias.size());
							step.setPrintStatus(1, 0, StatusDisplayPanel.DisplayStatus.PROCESSING, "Processing", -1);
							step.statusPanel.setIndeterminate(true);
							CloneExistingStep$PreviewPanel.this.printButtonStatusPanel.add(step.statusPanel, BorderLayout.CENTER);
							CloneExistingStep$PreviewPanel.this.updateUI();
							// prePrint runs now on the AWT thread, while the next three calls only
							// queue tasks; the single-thread executor runs them in order, so
							// printing sees the outcome of processing and postPrint runs last.
							prePrint();
							processImages();
							startPrint();
							postPrint();
						}
						else
						{
							new MessageDialog(StepUtils.getString("test_image_load_failed"),
									StepUtils.getString("image_load_failed"), 0, true).showDialog(true);
						}
					}
			}
		});

		// This panel holds either the printButton or the progress display,
		//  which are swapped in and out.
		this.printButtonStatusPanel = new JPanel();
		this.printButtonStatusPanel.setLayout(new BorderLayout());
		this.printButtonStatusPanel.setOpaque(false);
		this.printButtonStatusPanel.add(this.printButton, BorderLayout.EAST);
		// Created here and shared through the step; both runnables and enablePrintButton use it,
		// so this panel must exist before anything is printed.
		step.statusPanel = new StatusDisplayPanel(null);

		this.add(this.pageSizeComboPanel, BorderLayout.NORTH);
		this.add(this.previewPane, BorderLayout.CENTER);
		this.add(this.printButtonStatusPanel, BorderLayout.SOUTH);
	}

	final void prePrint()
	{
		step.mediaPanel.enableComponents(false);
		step.imageSelectionPanel.enableComponents(false);
		this.pageSizeCombo.setEnabled(false);
	}

	final void processImages()
	{
		CloneExistingStep$ImageProcessorRunnable runnable =
				new CloneExistingStep$ImageProcessorRunnable(step);
		step.executor.execute(runnable);
	}

	final void startPrint()
	{
		CloneExistingStep$ImagePrinterRunnable runnable =
				new CloneExistingStep$ImagePrinterRunnable(step, step.sortedMedias);
		step.executor.execute(runnable);
	}

	final void postPrint()
	{
		// Enqueue this at the end of the Executor queue
		step.executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the executor thread after printing has finished, unlocking the panels
				// that prePrint locked.
				step.mediaPanel.enableComponents(true);
				step.imageSelectionPanel.enableComponents(true);
				step.statusPanel.setVisible(false);
				pageSizeCombo.setEnabled(true);
				// Do all AWT Thread operations at the end
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						pageSizeComboPanel.repaint();
					}
				});
			}
		});
	}

	final void updatePrinter()
	{
		// Detached during the refill, so adding items does not call setCurrentPageSize once per
		// item; it is called once at the end instead.
		this.pageSizeCombo.removeActionListener(this);
		this.pageSizeCombo.removeAllItems();
		for(PageSize p : this.getPageSizes())
		{
			this.pageSizeCombo.addItem(p);
			// The default page size is picked out by equals; if none matches, the first item,
			// which the combo selects on its own, stays selected.
			if(p.equals(step.currentPrinter.getDefaultPageSize()))
			{
				this.pageSizeCombo.setSelectedItem(p);
			}
		}
		this.pageSizeCombo.addActionListener(this);
		this.setCurrentPageSize();
		this.updateLayout();
	}

	//-----------------------------------
	// ActionListener
	//-----------------------------------
	/**
	* Handler for when an ActionListener is fired off.
	*
	* @param e - The event that was fired off.
	*/
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.pageSizeCombo)
		{
			this.setCurrentPageSize();
		}
	}

	private Collection<PageSize> getPageSizes()
	{
		Collection<PageSize> sizes =
			step.currentPrinter.getEnabledPageSizes();
		if(sizes == null)
		{
			sizes = new LinkedList<PageSize>();
		}
		return sizes;
	}

	private void setCurrentPageSize()
	{
		Object select = this.pageSizeCombo.getSelectedItem();
		// Also guards against an empty combo, whose selection is null.
		if (select instanceof PageSize)
		{
			step.setPageSize((PageSize)select);
			// The preview is rebuilt only once the pane exists.
			if (this.previewPane != null)
			{
				step.sourcePreviewImage = null;
				step.updateTestImage();
			}
		}
	}

	/**
	 * Each labeled image sits at x = 0, one below another, separated by a gap; with a gap of 10
	 * pixels and images 100 pixels tall, the first is placed at y = 10 and the second at y = 120.
	 */
	private PlanarImage layoutNest(int startNum, Resolution res,
								   PlanarImage sourcePreviewImage)
	{
		Collection<PrintableMode> drawMedias;
		int startX, startY = 0;
		// quarter inch between labeled images
		int offset = res.inches2PixelsX(0.25);
		int maxRowHeight = 0;

		// Quick copy of the sync'd medias collection
		boolean useOneImage = sourcePreviewImage != null;
		synchronized(step.sortedMediasLock)
		{
			if(step.sortedMedias==null)
			{
				return null;
			}
			// Copies the list under the lock, so the nest is built from a snapshot while other
			// threads replace sortedMedias' contents.
			drawMedias = new ArrayList<PrintableMode>(step.sortedMedias);
		}

		ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
		Point[] locs = new Point[drawMedias.size()];
    	int currentPoint = 0;
    	PlanarImage tempImage = null;
		for (PrintableMode pm : drawMedias)
		{
			PlanarImage useImage;
			if (useOneImage)
			{
				useImage = sourcePreviewImage;
			}
			else
			{
				// Create a copy of the image at the preview selected resolution
				tempImage = JAISourceImage.createScaled(pm.printImage,
					res).getPlanarImage();
				if (tempImage == null)
				{
					continue;
				}
				else
				{
					useImage = tempImage;
				}
			}
			IMode m = pm.getMode();
			// Need to check (again) inside the loop since modes could be deleted
			//  during laying out the nest
			if (m == null)
			{
				continue;
			}
			// Numbers run from startNum without gaps, because skipped items do not advance
			// currentPoint; the processing runnable reuses printNum when it labels the print
			// images.
			pm.printNum = currentPoint + startNum;
			useImage = step.labelImage(useImage, pm.printNum,
					m.getMedia().getName(), m.getName(), res);
			// Source index currentPoint pairs with placement locs[currentPoint].
			pbj.setSource(useImage, currentPoint);
			startY = startY + maxRowHeight + offset;
			maxRowHeight = 0;
			startX = 0;
			locs[currentPoint] = new Point(startX, startY);
			startX += useImage.getWidth() + offset;
			// The labels make useImage taller than the source image
			maxRowHeight = Math.max(maxRowHeight, useImage.getHeight());
			currentPoint++;
		}
		pbj.setParameter("sourcePlacements", locs);

		PlanarImage previewNest = JAI.create("Annotator", pbj,
			CacheManager.getCacheHint("DEFAULT_CACHE"));
		return previewNest;
	}

	final void updateLayout()
	{
		synchronized (step.sortedMediasLock)
		{
			// With no preview or no modes, the panel shows a fresh empty pane and disables
			// printing; step.previewPanel is this panel once initUI has assigned it.
			if (step.sourcePreviewImage == null || step.sortedMedias.isEmpty())
			{
				step.previewPanel.removeAll();
				this.printButton.setEnabled(false);
				step.previewPanel.add(this.pageSizeComboPanel, BorderLayout.NORTH);
				step.previewPanel.add(
						new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
				step.previewPanel.add(this.printButtonStatusPanel, BorderLayout.SOUTH);
				step.previewPanel.updateUI();
				return;
			}

			// Numbering starts at 1, using previewUIRes, the resolution to which updateTestImage
			// scaled sourcePreviewImage.
			PlanarImage previewLayoutImage = this.layoutNest(1, step.previewUIRes, step.sourcePreviewImage.getPlanarImage());
			// Replacing the field means updateTestImage measures the pane that is now shown.
			this.previewPane = new JScrollPane(this.getImagePanel(previewLayoutImage),
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			this.previewPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			this.printButton.setEnabled(true);
			step.previewPanel.removeAll();
			step.previewPanel.add(this.pageSizeComboPanel, BorderLayout.NORTH);
			step.previewPanel.add(this.previewPane, BorderLayout.CENTER);
			step.previewPanel.add(this.printButtonStatusPanel, BorderLayout.SOUTH);
			step.previewPanel.updateUI();
		}
	}

	private JPanel getImagePanel(PlanarImage i)
	{
		JPanel ret = new JPanel();
		ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));
		ret.setAlignmentX(Component.LEFT_ALIGNMENT);
		ret.setBackground(Color.WHITE);
		final ImageRenderingCanvas previewImageCanvas = new ImageRenderingCanvas("Clone Tool Preview");
		previewImageCanvas.setAlignmentX(Component.LEFT_ALIGNMENT);
		previewImageCanvas.setImage(i);
		ret.add(previewImageCanvas);
		return ret;
	}

	/**
	 * Used by the print runnable with true after printing; BorderLayout places the status panel,
	 * which is added without a constraint, in the center.
	 */
	public void enablePrintButton(boolean enable)
	{
		this.printButtonStatusPanel.removeAll();
		if(enable)
		{
			this.printButtonStatusPanel.add(this.printButton, BorderLayout.EAST);
		}
		else
		{
			this.printButtonStatusPanel.add(step.statusPanel);
		}
		this.updateUI();
	}
}
