/*
 * A Swing file chooser for picking image files, with an accessory panel that previews the single
 * selected file as a thumbnail. Setup installs an "all supported images" filter, one filter per
 * image type, multi-selection and the preview panel. The preview listens to the chooser's property
 * changes. A directory change clears the selection, and a single selected file queues a thumbnail
 * load on one shared background thread. Several files show a note instead, and a rotated check box
 * collapses the preview to a vertical strip. The directory of the last approved file is kept in a
 * static field and saved as the "browse_dir" property.
 */
package onyx.core.controls.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import onyx.core.thumbnails.ThumbnailManager;
import onyx.core.thumbnails.ThumbnailManager.ImageProgressListener;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.ImageRead;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.framework.utils.FileType.FileTypeInfo;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("framework/controls/dialogs")
public class ImageFileChooser extends JFileChooser {
	/**
	 * Shared by every instance: the no-argument constructor opens here, and showOpenDialog
	 * overwrites it on approval.
	 */
	protected static String lastPath = OnyxApp.getProperty("browse_dir");
	
	private static final String THUMB_DIR = OnyxApp.getProperty("settings_dir") + 
	                                        File.separator + "BrowserCache";
	
	/**
	 * Left null when the cache directory cannot be opened as a ThumbnailManager.
	 */
	ThumbnailManager thumbManager;
	
	static final ThreadPoolExecutor threadPool;
	private static final LinkedBlockingQueue<Runnable> loadingQueue = new LinkedBlockingQueue<Runnable>();
	
	static {
		// One core thread, at most one thread, and an unbounded queue, so preview tasks from every
		// chooser run one at a time in submission order; the idle thread ends after one second.
		threadPool = new ThreadPoolExecutor(1,1,1,TimeUnit.SECONDS, loadingQueue, new PriorityThreadFactory(4, "FileChooser Preview Thread", true));
	}

	public ImageFileChooser() {
		super(lastPath);
		setup();
	}

	public ImageFileChooser(String s) {
		super(s);
		setup();
	}

    public ImageFileChooser(File f) {
    	super(f);
		setup();
	}
    
    public ImageFileChooser(FileSystemView fsv) {
    	super(fsv);
		setup();
	}
    
    public ImageFileChooser(File f, FileSystemView fsv) {
    	super(f,fsv);
		setup();
	}
    
    public ImageFileChooser(String s, FileSystemView fsv) {
    	super(s,fsv);
		setup();
	}
    
    @Override
    public int showOpenDialog(Component parent) {
    	int val = super.showOpenDialog(parent);
    	if (val == JFileChooser.APPROVE_OPTION) {
    		// With multi-selection on, only the parent of getSelectedFile() is stored, and it is
    		// persisted so later runs open there too.
    		lastPath = getSelectedFile().getParent();
    		OnyxApp.setProperty("browse_dir", lastPath);
    	}
    	return val;
    }
    
    public void showImagePreview(boolean flag) {
    	// Each call with true builds a fresh preview panel that registers its own listeners on
    	// this chooser.
    	setAccessory(flag ? new ImagePreview(this) : null);
    }
    
	private void setup() {
		// Checks run in order: null is rejected, ".zip" is rejected before the directory test (so
		// a folder named "x.zip" is hidden), other directories pass so the user can navigate, and
		// the rest go to FileType.isSupported, where any exception counts as unsupported.
		FileFilter allFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f == null) {
					return false;
				}
				if (f.getName().toLowerCase().endsWith(".zip")) {
					return false;
				}
				if (f.isDirectory()) {
					return true;
				}
				try {
					return FileType.isSupported(f.getAbsolutePath());
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			public String getDescription() {
				return getString("images");
			}
		};
		addChoosableFileFilter(allFilter);
		// Type filters are added after the combined filter, and setFileFilter below makes the
		// combined one active by default.
		ArrayList<FileTypeInfo> types = FileType.getImageTypes();
		for (FileTypeInfo fti : types) {
			addChoosableFileFilter(new ImageFilter(fti));
		}		
		setFileFilter(allFilter);
		setAccessory(new ImagePreview(this));
		setMultiSelectionEnabled(true);
		try {
			// A PersistenceException here leaves thumbManager null and the chooser otherwise
			// usable.
			thumbManager = new ThumbnailManager(new File(THUMB_DIR));
		} catch (PersistenceException e) {
			// thumbnails cache stays disabled
		}
	}

	public static String getString(String key) {
		// Keys are resolved against this class through the shared ResourceProvider instance.
		return ResourceProvider.Factory.getInstance().getString(ImageFileChooser.class, key);
	}

    /**
     * Manual check: opens the chooser, then reads and displays each selected file, skipping any
     * that fail to read.
     */
    public static void main(String[] av){
		LookAndFeelManager.setNativeLookAndFeel();
		ImageFileChooser ifc = new ImageFileChooser();
		ifc.showOpenDialog(null);
		File[] files =ifc.getSelectedFiles();
		for (File file : files) {
			RenderedOp opimg= null;
			try {
				opimg = ImageRead.read(file, null, null);
			} catch (IOException e) {
			}
			if (opimg!= null) {
				ImageUtil.displayImage(opimg, file.getAbsolutePath());
			}
			
		}

	}
    

    /*
     * This is the file filter that limits image selections by the specified extension
     */
    static class ImageFilter extends FileFilter {
    	private String[] exts;
    	private String desc;

    	ImageFilter(FileTypeInfo fti) {
    		exts = fti.getExtensions();
    		desc = fti.getDescription();
    	}
    
        /**
         * The zip and directory rules match the combined filter; the extension test is a plain
         * suffix match on the lower-cased absolute path, so an extension string with upper-case
         * letters can never match.
         */
        public boolean accept(File file) {
        	if (file.getName().toLowerCase().endsWith(".zip")) {
				return false;
			}
            if (file.isDirectory()) {
                return true;
            }
            for (String ext : exts) {
            	if (file.getAbsolutePath().toLowerCase().endsWith(ext)) {
            		return true;
            	}
            }
            return false;
        }

        //The description of this filter
        public String getDescription() {
            return desc;
        }
    }
    
    @SuppressWarnings("serial")
	class ImagePreview extends JPanel implements ComponentListener, PropertyChangeListener {
    	/**
    	 * Painted by ImagePanel and written from the pool thread as well as from the event thread.
    	 */
    	ImageIcon thumbnail = null;
    	/**
    	 * The current selection, set to null after a directory change.
    	 */
    	File[] file = null;
    	String noImageText;
    	private String multipleImageText;
    	ImagePreviewThread previewThread;
        ImagePanel imagePanel;
        JLabel infoLabel;
        JProgressBar progressBar;
        RotatedCheckBox allowButton;
        /**
         * Requested thumbnail edge in pixels; componentResized resets it to the smaller side of
         * the image panel.
         */
        int thumbSize = 100;

        public ImagePreview(JFileChooser fc) {
        	super();
            setLayout(new StackedBorderLayout());
            Border etched = new JScrollPane().getBorder();
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,3,0,0), etched));
            
            // Listening to the chooser itself, not this panel, lets the thumbnail track dialog
            // resizes.
            ImageFileChooser.this.addComponentListener(this);
            fc.addPropertyChangeListener(this);
        
            noImageText = getString("preview_not_available");
            multipleImageText = getString("multiple_files_selected");
            // A placeholder task, so cancel() calls before any load have an object to act on.
            previewThread = new ImagePreviewThread();
            
            imagePanel = new ImagePanel();
            imagePanel.setPreferredSize(new Dimension(thumbSize, thumbSize));
            imagePanel.setAlignmentX(.5F);
            
            infoLabel = new JLabel();
            infoLabel.setHorizontalTextPosition(JLabel.CENTER);
            infoLabel.setHorizontalAlignment(JLabel.CENTER);
            
            progressBar = new JProgressBar();
            progressBar.setVisible(false);
            progressBar.setStringPainted(true);
            
            JPanel p = new JPanel();
            p.setBorder(null);
            allowButton = new RotatedCheckBox(getString("show_image_previews"), true);
            allowButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Turning previews on restores the thumbnail area and the stacked south
					// components, then reloads the current selection.
					if (allowButton.isSelected()) {
                		
						// restore thumbnail size
						imagePanel.setPreferredSize(new Dimension(thumbSize, thumbSize));
						
						// Order is determined by layout
						removeAll();
						add(imagePanel);
						add(progressBar, BorderLayout.SOUTH);
						add(infoLabel, BorderLayout.SOUTH);
						add(p, BorderLayout.SOUTH);
						loadImage();
					} else {
						// Turning previews off clears and cancels the load, then keeps only the
						// toggle panel on the east side, where it shows vertically.
						thumbnail = null;
						infoLabel.setText("");
						progressBar.setVisible(false);
						previewThread.cancel();
						// Set thumbnail to 0px, but keep toggle button visible
						imagePanel.setPreferredSize(new Dimension(0, 150));
						removeAll();
						add(p, BorderLayout.EAST);
					}
	                // Rebuilds the look-and-feel state of the panel so the changed component set
	                // is laid out again.
	                updateUI();
				}
            });
            p.add(allowButton);

            // default, thumbnail preview shown
            add(imagePanel);
            add(progressBar, BorderLayout.SOUTH);
            add(infoLabel, BorderLayout.SOUTH);
            add(p, BorderLayout.SOUTH);
        }

        /**
         * Any earlier task is cancelled first. Only a one-file selection queues a new task on the
         * shared pool; null or several files just clear the thumbnail, and an empty array leaves
         * it unchanged.
         */
        public void loadImage() {
        	if (previewThread != null) {
        		previewThread.cancel();
        	}
        	if (file == null) {
                thumbnail = null;
            } else if (file.length == 1) {

                thumbnail = null;

                //fetch the image from a thread
            	previewThread = new ImagePreviewThread();
            	threadPool.execute(previewThread);
            } else if (file.length > 1) {
                thumbnail = null;
            }
        }

        /**
         * Only directory changes and selection changes trigger a rebuild, but the several-files
         * branch is checked on every event.
         */
        public void propertyChange(PropertyChangeEvent e) {
        	boolean rebuildThumb = false;
        	String prop = e.getPropertyName();

        	if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
                //reset the preview image and file
                file = null;
        		rebuildThumb = true;
        	} else if ("SelectedFilesChangedProperty".equals(prop)) {
            	// The value is the chooser's standard selected-files property name.
            	file = ImageFileChooser.this.getSelectedFiles();
        		rebuildThumb = true;
        	}
        	
        	if (file != null && file.length > 1) {
                // clear the preview for multiple images
        		previewThread.cancel();
                thumbnail = null;
                infoLabel.setText(multipleImageText);
                progressBar.setVisible(false);
        		repaint();
        	} else if (rebuildThumb) {
                thumbnail = null;
                infoLabel.setText("");
				// Loading is skipped while the panel is hidden or previews are toggled off.
				if (isShowing() && allowButton.isSelected()) {
					loadImage();
					repaint();
				}
        	}
        }

        /**
         * Reads the whole image only to show "width x height" in the label; read failures leave
         * the label as it was.
         */
        final void setFileSize(File f) {
        	Dimension dim = null;
			try {
				RenderedImage img = ImageRead.read(f, null, null);
				dim = new Dimension(img.getWidth(), img.getHeight());
			} catch (IOException e) {
				//do nothing
			} catch (RuntimeException e) {
				//do nothing
			}
			if (dim != null) {
				infoLabel.setText(dim.width + " x " + dim.height);
			}
		}
        
        // Empty implementations to satisfy ComponentListener
		public void componentHidden(ComponentEvent e) { }
		public void componentMoved(ComponentEvent e) { }

		/**
		 * Example: an image panel 300 high gives width 240; in a 600-wide chooser the cap is 200,
		 * so the panel becomes 200x300 and thumbSize becomes 200.
		 */
		public void componentResized(ComponentEvent e) {
        	Dimension dim = this.getSize();
        	Dimension parentDim = ImageFileChooser.this.getSize();
        	if (allowButton.isSelected()) {
	        	Dimension imgDim = imagePanel.getSize();
	        	
	        	int width = (int) (imgDim.height * .8);
	        	if (width > (parentDim.width / 3)) {
	        		width = parentDim.width / 3;
	        	}
	        	imgDim.width = width;
	        	thumbSize = Math.min(imgDim.width, imgDim.height);
            	imagePanel.setSize(imgDim);
            	imagePanel.setPreferredSize(imgDim);
	        	validate();
	        	repaint();
        	} else {
        		// While collapsed, the width stays 0 and 150 only sets the preferred height.
        		imagePanel.setPreferredSize(new Dimension(0, 150));
        		validate();
        		repaint();
        	}
		}
		
		public void componentShown(ComponentEvent e) { }

        class ImagePanel extends JPanel {
        	public ImagePanel() {
        		super();
        		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        	}

            @Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (thumbnail != null) {
					// Scale image to fit the panel, keeping its aspect ratio
					Dimension d = getSize();
					float scale = Math.min((float)d.width / thumbnail.getIconWidth(), 
					                       (float)d.height / thumbnail.getIconHeight());
					g.drawImage(thumbnail.getImage(), (d.width / 2)  - (int) (thumbnail.getIconWidth() * scale / 2),
					                                  (d.height / 2) - (int) (thumbnail.getIconHeight() * scale / 2), 
					                                  (int) (thumbnail.getIconWidth() * scale), 
					                                  (int) (thumbnail.getIconHeight() * scale), 
					                                  null);
				}
			}
        }

        /**
         * A pool task that fetches a thumbnail for the first selected file, reports progress to
         * the bar and publishes the result to thumbnail and infoLabel.
         */
        class ImagePreviewThread implements Runnable {
        	private ImageListener listener;
        	private AtomicBoolean aborted;
        	private Future<BufferedImage> futureImg;
        	private Thread thread;
        	
        	
            ImagePreviewThread() {
            	aborted = new AtomicBoolean(false);
            }

            public void run() {
            	// Records the executing pool thread so cancel() can interrupt it.
            	this.thread = Thread.currentThread();
            	
    		    if (!aborted.get()) {
            		listener = new ImageListener(progressBar);
            	}
            	Dimension size = new Dimension(thumbSize, thumbSize);
                // file is read when the task runs, not when it was queued.
                futureImg = thumbManager.get(file[0], size, listener);
                BufferedImage bufImg = null;
                try {
    				// An interrupt or a failed load leaves bufImg null, which shows the "not
    				// available" text.
    				bufImg = futureImg.get();
    			} catch (InterruptedException ex) {
    			} catch (ExecutionException ex) {
    			} 
    			// Detaches the progress listener before the result is published, so late callbacks
    			// from the manager are ignored.
    			listener.finish();
                thumbnail = null;
                if (!aborted.get()) {
    	            if (bufImg != null) {
    	            	setFileSize(file[0]);
    	            	thumbnail = new ImageIcon(bufImg);
    	            } else {
    	            	infoLabel.setText(noImageText);
    	            }
    		        repaint();
                }
            }
            
            /**
             * Cancels the pending future, stops progress reporting, then interrupts the pool
             * thread if it is still running.
             */
            public void cancel() { 
            	if (futureImg != null) {
            		futureImg.cancel(true);
            	}
            	if (listener != null) {
            		listener.finish();
            	}
            	if ((thread != null)&&(thread.isAlive())) {
            		thread.interrupt();
            	}
            }
            
            /**
             * Drives the shared progress bar until finish(); after that every callback is ignored
             * and the bar reference is dropped.
             */
            class ImageListener implements ImageProgressListener {
            	private boolean indeterminate = false;
            	private boolean finished = false;
            	private JProgressBar pb;
            	
    			public ImageListener(JProgressBar progressBar) {
    				super();
    				pb = progressBar;
    				pb.setVisible(false);
    				pb.setIndeterminate(false);
    				pb.setStringPainted(true);
    			}

    			@Override
    			public void imageComplete(File imageFile) {
    				if (!finished) {
    					pb.setVisible(false);
    				}
    			}

    			@Override
    			public void imageProgress(File imageFile, float percent) {
    				if (!finished) {
    					// Positive values are shown as percentages; a zero or negative value
    					// switches the bar to indeterminate mode, once only.
    					if (percent > 0F) {
    						pb.setValue((int) percent);
    					} else if (!indeterminate) {
    						pb.setVisible(true);
    						pb.setIndeterminate(true);
    						pb.setStringPainted(false);
    						indeterminate = true;
    					}
    				}
    			}

    			@Override
    			public void imageStarted(File imageFile) {
    				if (!finished) {
    					pb.setValue(0);
    					pb.setVisible(true);
    				}
    			}
    			public void finish() {
    				// Only an indeterminate bar is hidden here; a determinate one is hidden by
    				// imageComplete.
    				if (!finished && indeterminate) {
    					pb.setVisible(false);
    				}
    				finished = true;
    				pb = null;
    			}
            }
        }
    }
    
    @SuppressWarnings("serial")
	class RotatedCheckBox extends JCheckBox {
    	private ImageIcon checkedIcon;
    	private ImageIcon uncheckedIcon;

        public RotatedCheckBox(String desc, boolean defaultState) {
            super(desc, defaultState);
            setFocusable(false);
            setFocusPainted(false);
            setOpaque(false);
            
            checkedIcon = ImageUtil.createImageIcon(getClass(), "images/checked.png");
            uncheckedIcon = ImageUtil.createImageIcon(getClass(), "images/unchecked.png");
            
            setToolTipText(ImageFileChooser.getString("image_preview_tooltip"));
        }
        
        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // Add a space in front for vertical text centering
            size.width += 5;
            // Example: a super size of 80x20 becomes 85x20 when checked and 20x85 when unchecked.
            return isSelected() ? size : new Dimension(size.height, size.width);
        }

        @Override
        public void paintComponent(Graphics g) {
            Dimension	thisSize = getSize();
            Graphics2D	g2d = (Graphics2D) g; // Cast to Graphics2D
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            AffineTransform anchor = g2d.getTransform();
            AffineTransform newTransform = new AffineTransform(anchor);
            // Rotation is about the component centre and applies to everything painted after this.
            newTransform.rotate(Math.toRadians(isSelected() ? 0.0D : 90.0D), 
            		            thisSize.width / 2, 
            		            thisSize.height / 2);
            g2d.setTransform(newTransform);
            Rectangle iconR = new Rectangle(), viewRect = new Rectangle();
            Rectangle t = new Rectangle();
            Insets i = getInsets(new Insets(0, 0, 0, 0));

            viewRect.x = i.left;
            viewRect.y = i.top;
            viewRect.width = getWidth() - (i.left + i.right);
            viewRect.height = getHeight() - (i.top + i.bottom);
            
            // Fills iconR and t, the icon and text rectangles inside the insets, using the checked
            // icon's size for both states.
            SwingUtilities.layoutCompoundLabel(g2d.getFontMetrics(), 
                                               getText(), 
                                               checkedIcon, 
                                               getVerticalAlignment(), 
                                               getHorizontalAlignment(), 
                                               getVerticalTextPosition(), 
                                               getHorizontalTextPosition(), 
                                               viewRect, 
                                               iconR, 
                                               t, 
                                               getIconTextGap());
            
            // Recentres the rotated content. Example: a preferred size of 80x20 with top inset 2
            // gives (80-20)/2-2 = 28.
            int xOffset = isSelected() ? 0 : (super.getPreferredSize().width - 
            		                          super.getPreferredSize().height) / 2 - i.top; 
            g2d.setColor(Color.BLACK);
            
            if (!isSelected()) {
            	String newString;
            	
	            // Room along the rotated axis: the parent's height minus insets, the icon-text gap
	            // and the icon width.
	            int max = getParent().getHeight() - (i.top + i.bottom) - getIconTextGap() - checkedIcon.getIconWidth();
	            // Clip string if necessary
	            int adv = (int) (0.5 + g2d.getFontMetrics().getStringBounds(getText(), g2d).getWidth());
	            newString = new String(getText());
	            int len = 1;
	            // The first pass drops two characters and adds "...", and each later pass drops
	            // one more, until the text fits in max.
	            while ((adv > max) && (newString.length() > 2)) {
	            	newString = getText().substring(0, getText().length() - ++len);

	                newString += "...";
	                adv = (int) (0.5 + g2d.getFontMetrics().getStringBounds(newString, g2d).getWidth());
	            }
	            // Adds the font size to t.y as an approximate baseline, since drawString takes a
	            // baseline and not a top edge.
	            g2d.drawString(newString, t.x - xOffset, t.y + g2d.getFont().getSize());
            } else {
            	g2d.drawString(getText(), t.x - xOffset, t.y + g2d.getFont().getSize());
            }
            // The icon is chosen by state, with the same offset as the text.
            g2d.drawImage(isSelected() ? checkedIcon.getImage() : uncheckedIcon.getImage(), iconR.x - xOffset, iconR.y, null);
        }
    }
}
