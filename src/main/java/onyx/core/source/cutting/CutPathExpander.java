/*
 * Lets the user preview and choose an expand or contract amount for a source page's cut path in a
 * dialog. The constructor records the page's current amount and takes the cut file and size from
 * the print image, or else the preview image. Each slider release wraps the amount in an
 * ExpandWorkerMessage handed to a new Worker. That message expands the original cut file and
 * reloads the drawing panel. Accept stores expandAmount on the page, and Cancel cancels the worker
 * and restores the starting amount. The expander, its messages and the panels share expandAmount,
 * cancelled and worker, and all expanders share the static currentlyExpanding flag.
 */
package onyx.core.source.cutting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutShape;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

@LanguageResourceKey("core/sourcetool/cutting")
public class CutPathExpander {
	/**
	 * Slider range is -300..300, with labels at both ends and at 0.
	 */
	private static final int MAX_EXPAND_CONTRACT = 300;
	ISourcePage sourcePage;
	CutFile cutFile;
	
	private LinkedList<IStatusListener> listeners;

	
	/**
	 * Current amount: set by work messages, reset by cancelWorker and read by acceptCutFile.
	 */
	int expandAmount;
	/**
	 * The page's amount when the expander was created; cancelling restores it.
	 */
	private final int originalAmount;
	
	//the dialog
	ExpandDialog expandDialog = null;
	
	//worker for expanding the CutFile
	Worker worker;
	
	/**
	 * Set by cancelWorker; afterwards work messages return without touching expandAmount.
	 */
	boolean cancelled;
	
	/**
	 * Image size, with its orientation possibly swapped; used for the dialog's aspect ratio and
	 * the cut panel's screen size.
	 */
	ImageDimension size;

	public CutPathExpander(ISourcePage sourcePage) {
		this.sourcePage = sourcePage;
		expandAmount = sourcePage.getCutFileExpandAmount();
		originalAmount = expandAmount;

		listeners = new LinkedList<IStatusListener>();
		
		ISourceImage image = null;
		
		// The print image is preferred over the preview; with neither, cutFile and size stay null.
		if (sourcePage.hasPrintImage()) {
			image = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PRINT);

		} else if (sourcePage.hasPreviewImage()) {
			image = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW);

		}
		
		if (image != null) {
			cutFile = image.getCutFile();
			size = image.getSize();
			
			// Example: a 300x200 cut box on a 1000x1500 px image makes size 1500x1000 px, with the
			// X and Y resolutions swapped.
			Rectangle cutRect = cutFile.calculateBoundingBox(false);
			
			// swap the image orientation when it does not match the cut path's orientation
			if (cutRect.width > cutRect.height && size.getWidthPixels() < size.getHeightPixels() ||
				cutRect.width < cutRect.height && size.getWidthPixels() > size.getHeightPixels())
					size = new ImageDimension(new Resolution(size.getResolution().getResY(), size.getResolution().getResX()), 
							new Dimension(size.getHeightPixels(),size.getWidthPixels()));

			
		}

		
	}
	
	public void expandCutFileWithUI() 
	{
	
		expandDialog = new ExpandDialog(this);
		expandDialog.setVisible(true);
		


	}

	public CutFile getCutFile() 
	{

		return cutFile;
	}
	
	/**
	 * Null listeners are ignored; the stored listeners are attached to each new Worker by
	 * registerListeners.
	 */
	public void addStatusListener(IStatusListener listener) 
	{

	
		if (listener != null) {
		
			listeners.add(listener);
		}
	}
	
	/**
	 * Called after every Worker is created, so each worker reports to the same listeners.
	 */
	final void registerListeners(Worker w) 
	{

		for (IStatusListener listener : listeners) {
			w.addStatusListener(listener);
		}
	}
	
	/**
	 * Only the most recently created worker can be cancelled here, because each slider release
	 * replaces the worker field.
	 */
	final void cancelWorker() {
		
		if (worker != null)
			worker.cancel();
		
		cancelled = true;
		expandAmount = originalAmount; 

	}
	
	final String getString(String resource) {
		return ResourceProvider.Factory.getInstance().getString(CutPathExpander.class, resource);
	}
	
	
	/**
	 * Static, so at most one expansion across all expanders holds the flag at a time.
	 */
	static volatile boolean currentlyExpanding = false;
	
	static class ExpandWorkerMessage implements IWorkMessage {
		final CutPathExpander expander;
		private int amount;
		
		public ExpandWorkerMessage(CutPathExpander expander, int amount) {
			this.expander = expander;
			this.amount = amount;
		}
		
		public void performWork(Worker worker) {
			
			// The check and the set that follows are made under one lock, so only one expansion
			// runs at a time. A dropped request still keeps its amount, which Accept stores.
			synchronized (CutPathExpander.class) {
				if (expander.cancelled) {
					return;
				}
				expander.expandAmount = amount;
				if (currentlyExpanding) {
					return;
				}
				currentlyExpanding = true;
			}
			
			//Perform expand work
			try {
				// The expander's cutFile is never replaced after construction, so each amount
				// applies to the original path: sliding to 100 and then to 200 gives the original
				// expanded by 200, not by 300.
				CutFile cutFile = expander.cutFile;
				
				CutFile newCutFile = CutFileUtils.expandCutFile(cutFile, expander.expandAmount);
				
				expander.expandDialog.panel.cfp.reload(newCutFile);
			} finally {
				// Cleared in finally so a failing expansion does not block every later request.
				currentlyExpanding = false;
			}
			// Repaints after the reload so the new paths are shown.
			expander.expandDialog.panel.cfp.repaint();
			
		}
	}
	
	
	static class ExpandDialog extends BasicDialog {
		final CutPathExpander expander;
		
		public ExpandPanel panel;
		
		public ExpandDialog(CutPathExpander expander) {
			super(OnyxApp.getOwningFrame(), false);
			
			this.expander = expander;
			
			panel = new ExpandPanel(this);
			
			setView(panel);
			
			setTitle(expander.getString("expand_display_tab_title"));
			
			setAcceptVisible(true);
			setAcceptText(expander.getString("accept"));
			
			setCancelVisible(true);
			setCancelText(expander.getString("cancel"));
			
			setPosition(WindowPosition.CENTERWINDOW);

			setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
			
			setListener(new BasicDialog.DialogListener() {
				// Accept keeps the last recorded amount; cancel restores originalAmount.
				public void accept() {
					acceptCutFile();
				}

				public void cancel() {
					expander.cancelWorker();
				}

				public void help() {

				}

			});

		}
		
		/**
		 * Stores the amount most recently recorded by a work message, even if that message's
		 * expansion was skipped because another was running.
		 */
		public void acceptCutFile() {
			expander.sourcePage.setCutFileExpandAmount(expander.expandAmount);
		}
		
		/**
		this is the panel that is shown to the user
		
		*/
		static class ExpandPanel extends JPanel implements ChangeListener {
			final ExpandDialog dialog;
			
			public CutFilePanel cfp;
			
			private JSlider amountSlider;

			
			public ExpandPanel(ExpandDialog dialog) {
				super();
				
				this.dialog = dialog;
				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(0.5f);
				setBackground(Customizer.getInstance().getColor("desktop_color"));
				setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				setOpaque(false);
				
				Dimension panelSize;
				// The longer side becomes 500 px: 200x100 mm gives ratio 2 and 500x250; 100x200 mm
				// gives 0.5 and 250x500.
				double sliderRatio = (double)dialog.expander.size.getWidthmm()/dialog.expander.size.getHeightmm();
				
				if (sliderRatio >= 1.0d)
					panelSize = new Dimension(500, (int)(500d/sliderRatio));
				else
					panelSize = new Dimension((int)(500d*sliderRatio), 500);
				
				cfp = new CutFilePanel(this, dialog.expander.cutFile);
				cfp.setSize(panelSize);
				
				// Only a positive amount is pre-applied when the dialog opens; zero or a negative
				// amount shows the original path.
				if(dialog.expander.expandAmount > 0){
					cfp.setCutFile(CutFileUtils.expandCutFile(dialog.expander.cutFile, dialog.expander.expandAmount));
				}
				
				Hashtable labelTable = new Hashtable();
				labelTable.put( new Integer( -MAX_EXPAND_CONTRACT ), new JLabel(dialog.expander.getString("contract_more")) );
				labelTable.put( new Integer( 0 ), new JLabel(dialog.expander.getString("none")) );
				labelTable.put( new Integer( MAX_EXPAND_CONTRACT ), new JLabel(dialog.expander.getString("expand_more")) );
				
				// The initial position is the page's amount, and snapping to the 20-unit minor
				// ticks keeps values on multiples of 20.
				amountSlider = new JSlider(-MAX_EXPAND_CONTRACT, MAX_EXPAND_CONTRACT, dialog.expander.expandAmount);
				amountSlider.setLabelTable(labelTable);
				amountSlider.setMajorTickSpacing(100);
				amountSlider.setMinorTickSpacing(20);
				amountSlider.setPaintTicks(true);
				amountSlider.setPaintTrack(true);
				amountSlider.setPaintLabels(true);
				amountSlider.setOpaque(false);
				amountSlider.addChangeListener(this);
				amountSlider.setSnapToTicks(true);
				
				amountSlider.setOpaque(false);
				amountSlider.setFocusable(false);
				amountSlider.setAlignmentX(0.5f);

				
				this.add(Box.createVerticalGlue());
				this.add(cfp);
				this.add(Box.createVerticalStrut(5));
				this.add(amountSlider);
				this.add(Box.createVerticalGlue());
			}
			

			
			public void stateChanged(ChangeEvent event)
			{
	
				// Acts only when a drag has finished, so one worker is created per release rather
				// than per intermediate value.
				if (event.getSource() == amountSlider && !amountSlider.getValueIsAdjusting())
				{

					
					
					ExpandWorkerMessage message = new ExpandWorkerMessage(dialog.expander, amountSlider.getValue());
					
					dialog.expander.worker = new Worker(message, new IResponse(){

						public void respond() {
							
							
						}
						
					});
	
					
					dialog.expander.registerListeners(dialog.expander.worker);

					
				}
			}

			
			
			/**
			 * Draws the cut shapes scaled by a resolution derived from the panel size and the
			 * image's size on screen.
			 */
			public static class CutFilePanel extends JPanel implements ComponentListener {
				Resolution res;
				
				Color fgColor;
				Color bgColor;
				
				Collection<CutShape> paths;
				CutFile cutFile;
				
				final ExpandPanel panel;
				
				public CutFilePanel(ExpandPanel panel, CutFile cutFile) {
					super();

					this.panel = panel;
					
					reload(cutFile);
					
					bgColor = Color.WHITE;
					fgColor = Color.BLUE;
					
					setBackground(bgColor);
					
					addComponentListener(this);
				}
				
				//sets the screen resolution that should be used to display
				//the cutFile
				public void setCutFileSize(Dimension panelSize) {
					
					// Example: an image that is 1000x500 px on screen in a 500x250 panel gives
					// ratios 0.5 and 0.5, so res is half the screen resolution.
					Dimension screenSize = getScreenSize();
					
					double ratioWidth = panelSize.getWidth()/screenSize.getWidth();
					double ratioHeight = panelSize.getHeight()/screenSize.getHeight();
					double ratio = Math.min(ratioWidth, ratioHeight);
					
					res = Resolution.getScreenResolution().getScaledInstance(ratio, ratio);
				}
				
				/**
				 * Paints every path in blue, then restores the previous graphics color.
				 */
				public void paint(Graphics g) {
					super.paint(g);
					
					Graphics2D g2d = (Graphics2D)g;
					Color c = g2d.getColor();
					
					g2d.setColor(Color.BLUE);

					for (CutShape shape : paths) {
						
						g2d.draw(shape.getShape());
					}
					
					g2d.setColor(c);
				}
				
				public Dimension getScreenSize() {
					Resolution screenRes = Resolution.getScreenResolution();
					return new Dimension(screenRes.mm2PixelsX(panel.dialog.expander.size.getWidthmm()), screenRes.mm2PixelsX(panel.dialog.expander.size.getHeightmm()));
				}
				
				/**
				 * Fixing the preferred, minimum and maximum sizes keeps the BoxLayout from
				 * resizing the panel; the resolution is then recomputed for the new size.
				 */
				public void setSize(Dimension panelSize) {
					super.setSize(panelSize);
					super.setPreferredSize(panelSize);
					super.setMaximumSize(panelSize);
					super.setMinimumSize(panelSize);
					setCutFileSize(panelSize);
					
					repaint();
				}

				//------------------------------------------------------------------------------------
				//ComponentListener
				public void componentResized(ComponentEvent arg0) {
					// Reacts only to its own resize events and recomputes the resolution for the
					// new size.
					if (arg0.getComponent() == this) {
						setSize(getSize());
					}
				}

				public void componentMoved(ComponentEvent arg0) {
				}

				public void componentShown(ComponentEvent arg0) {
				}

				public void componentHidden(ComponentEvent arg0) {
				}

				void setCutFile(CutFile cutFile) {
					this.cutFile = cutFile;
					// Shapes are transformed with the current res, so setCutFileSize must have run
					// first.
					paths = cutFile.getTransformedShapes(res);
					repaint();
				}
				
				public void reload(CutFile cutFile) {
					this.cutFile = cutFile;
					// Recomputes res from a fixed 500x500 box before transforming, so reloaded
					// paths use that basis rather than the panel's actual size.
					setCutFileSize(new Dimension(500,500));
					paths = cutFile.getTransformedShapes(res);
				}
				
			}
		}
	}
}
