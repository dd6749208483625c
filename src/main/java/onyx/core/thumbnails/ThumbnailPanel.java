/*
 * A Swing panel that shows one tile per file in a flowing grid, starting each tile with a
 * placeholder image and filling in previews from a background thread. updatePanel rebuilds the
 * tiles and schedules a ThumbRequestor on the shared single-thread scheduler. For supported files
 * the requestor stores ThumbnailManager futures in the futures map, guarded by futuresLock; other
 * files get a system icon on the event thread. ThumbUpdator polls that map every 500 ms and hands
 * finished images to setPreview, which applies them on the event thread. Mouse presses, drags and
 * releases on the panel and its tiles drive click, ctrl, shift and rubber-band selection, and the
 * selected count goes to an optional SelectionListener.
 */
package onyx.core.thumbnails;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.layout.FlowScrollPaneLayout;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.FileType;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SystemUtils;

import sun.awt.shell.ShellFolder;

@LanguageResourceKey("framework/controls")
public class ThumbnailPanel extends javax.swing.JPanel implements ComponentListener, HierarchyListener, MouseListener, MouseMotionListener
{
	/**
	 * Cache folder built from the "settings_dir" application property plus "BrowserCache"; it is
	 * passed to ThumbnailManager in the no-argument constructor.
	 */
	private static final String THUMB_DIR = OnyxApp.getProperty("settings_dir")+File.separator+"BrowserCache";
	/**
	 * Copy of the caller's collection; while it is null, updatePanel creates no tiles.
	 */
	private ArrayList<File> filesToDisplay;
	/**
	 * Tiles in the same order as filesToDisplay; shift ranges, lastThumb and selectThumbnails
	 * index into this order, and updatePanel replaces the whole list.
	 */
	private ArrayList<ThumbLabel> labels = new ArrayList<ThumbLabel>();
	/**
	 * Stays null if the manager cannot be created, and ThumbRequestor then gives every file a
	 * system icon.
	 */
	ThumbnailManager thumbManager;
	/**
	 * Square placeholders with centered localized text, sized to thumbSize and rebuilt whenever
	 * thumbSize changes.
	 */
	private BufferedImage noImage, loadingImage;
    /**
     * Edge length in pixels of the preview image area; ImagePanel pads it on each side, so the
     * default 92 gives a 104-pixel square.
     */
    int thumbSize = 92;
    private SelectionListener listener;
    /**
     * Count passed to the listener; every mouse release recounts it from the tiles, and the
     * keyboard actions set it directly.
     */
    int thumbsSelected = 0;
    /**
     * Index of the anchor tile for shift-click ranges; plain clicks and ctrl-selects move it, and
     * updatePanel resets it to 0.
     */
    private int lastThumb = 0;
    /**
     * Pending manager requests mapped to the tile that should receive each result; the requestor,
     * updater and canceller touch it only while holding futuresLock.
     */
    HashMap<Future<BufferedImage>, ThumbLabel> futures = new HashMap<Future<BufferedImage>, ThumbLabel>();
    Object futuresLock = new Object();
    FileSystemView fsv;
    private FlowScrollPaneLayout layout;
    /**
     * True while a rubber band is being drawn; paint draws the rectangle only then, and
     * mouseReleased uses it to skip click handling.
     */
    private boolean dragging = false;
    /**
     * Both corners are kept in panel coordinates, even when the events come from a tile.
     */
    private Point startPoint, currentPoint;
    /**
     * Dashed one-pixel stroke for the rubber band, with 2 pixels drawn and 4 skipped.
     */
    Stroke stroke = new BasicStroke(1.0f,
        BasicStroke.CAP_SQUARE, 
        BasicStroke.JOIN_MITER, 
        10.0f, new float[] {2.0f, 4.0f}, 0.0f);
    /**
     * Padding sizes that ImagePanel adds on each side: outer spacing, the selection border width
     * and the hover border width.
     */
    private static final int spacing = 3;
    private static final int borderSize = 2;
    private static final int activeSize = 1;
    static final Color selectionColor = Customizer.getInstance().getColor("selection_color");
    private static final Color activeColor = Customizer.getInstance().getColor("highlight_color");
	static final Color panelColor = Customizer.getInstance().getColor("toolbar_color");
    /**
     * Transparent borders with the same widths as the selection and hover borders, so switching
     * between them never shifts a tile's contents.
     */
    static final Border noBorder = BorderFactory.createLineBorder(new Color(0, 0, 0, 0), borderSize);
    static final Border selectionBorder = BorderFactory.createLineBorder(selectionColor, borderSize);
    static final Border activeBorder = BorderFactory.createLineBorder(activeColor, activeSize);
    static final Border inactiveBorder = BorderFactory.createLineBorder(new Color(0, 0, 0, 0), activeSize);
    /**
     * Static, so one daemon thread serves every panel, and requestors, updaters and cancellers run
     * one at a time in order of their due time.
     */
    static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, new ThreadCreator());
    
    /**
     * The panel also listens to itself, so presses and drags on empty space reach the same
     * handlers as those on tiles. A failed ThumbnailManager is ignored and leaves thumbManager
     * null.
     */
    public ThumbnailPanel()
    {
    	this.addMouseListener(this);
    	this.addMouseMotionListener(this);
    	layout = new FlowScrollPaneLayout(FlowLayout.LEFT);
    	this.setLayout(layout);
    	fsv = FileSystemView.getFileSystemView();
    	// Built at the default size; the sized constructors rebuild them when they ask for a
    	// different size.
    	noImage = createImage(getString("preview_not_available"));
    	loadingImage = createImage(getString("preview_loading"));
    	try
        {
            thumbManager = new ThumbnailManager(new File(THUMB_DIR));
        }
        catch (PersistenceException pe)
        {
        }
    	createInputMap();
    	// Waits until the panel is shown inside a scroll pane before it sets scroll increments.
    	this.addHierarchyListener(this);
    }
    
    /**
     * Rebuilds the placeholders only when the size differs from the default of 92; no tiles exist
     * until files are given.
     */
    public ThumbnailPanel(int thumbSize)
    {
        this();
        if (this.thumbSize != thumbSize)
        {
            this.thumbSize = thumbSize;
            noImage = createImage(getString("preview_not_available"));
            loadingImage = createImage(getString("preview_loading"));
        }
    }
    
    public ThumbnailPanel(Collection<File> collection)
    {
    	// A null collection leaves the panel empty.
    	this();
    	if(collection != null)
    	{
    		this.filesToDisplay = new ArrayList<File>(collection);
    		updatePanel();
    	}
        
    }
    
    public ThumbnailPanel(int thumbSize, Collection<File> collection)
    {
        this();
        if (this.thumbSize != thumbSize)
        {
            this.thumbSize = thumbSize;
            noImage = createImage(getString("preview_not_available"));
            loadingImage = createImage(getString("preview_loading"));
        }
        if(collection != null)
        {
            this.filesToDisplay = new ArrayList<File>(collection);
            updatePanel();
        }
        
    }
    
    /**
     * Drops all tiles and the whole selection, creates a tile per file with the loading image, and
     * queues one ThumbRequestor for the file-to-tile map. Two equal File entries each get a tile,
     * but the map keeps only the later one, so only that tile is handed a preview.
     */
    private void updatePanel()
    {    	
    	removeAll();
    	lastThumb = 0;
    	thumbsSelected = 0;
    	LinkedHashMap<File, ThumbLabel> map = new LinkedHashMap<File, ThumbLabel>();
    	labels = new ArrayList<ThumbLabel>();
    	ThumbLabel label;
    	if(filesToDisplay !=null )
    	{
    		for(File file : filesToDisplay)
        	{
        		label = createLabel(file.getName(), loadingImage, file);
        		map.put(file, label);
        		labels.add(label);
        		add(label);
        	}    		
    	}
    	// With no tiles nothing is queued; a zero delay runs the requestor as soon as the shared
    	// thread is free.
    	if(this.getComponentCount()>0)
    		scheduler.schedule(new ThumbRequestor(map), 0, TimeUnit.SECONDS);
    	
    	// Needed because components were removed and added outside normal layout.
    	this.validate();
    	this.repaint();
    }
    
	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{
		// When the panel becomes visible inside a scroll pane, it sets the scroll increments and
		// listens to the viewport so a resize recomputes them. Removing before adding keeps a
		// single registration across repeated showings.
		if((e.getChangeFlags()&HierarchyEvent.SHOWING_CHANGED) !=0 && isShowing())
		{
			Container c = getParent();
			if(c instanceof JViewport)
			{
				if(c.getParent() instanceof JScrollPane)
				{
					setScrollSize((JViewport)c, (JScrollPane)c.getParent());
					c.removeComponentListener(this);
					c.addComponentListener(this);
				}			
			}
		}
		else
		{
			// When the panel stops showing, it detaches its own listeners, including the hierarchy
			// listener itself, so a later showing is not handled; the tiles keep their own mouse
			// listeners.
			if((e.getChangeFlags()&HierarchyEvent.SHOWING_CHANGED) !=0 && !isShowing())
			{
				removeMouseListener(this);
				removeMouseMotionListener(this);
				removeComponentListener(this);
				removeHierarchyListener(this);
			}
		}
		
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
		
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
		
	}

	/**
	 * Registered on the viewport in hierarchyChanged, so it runs when the visible area changes
	 * size.
	 */
	@Override
	public void componentResized(ComponentEvent e)
	{
		Container c = getParent();
		if(c instanceof JViewport)
		{
			if(c.getParent() instanceof JScrollPane)
				setScrollSize((JViewport)c, (JScrollPane)c.getParent());		
		}
		
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
		
	}
	
	/**
	 * The unit increment is one row: the first tile's height plus the layout's vertical gap. The
	 * block increment is the viewport height rounded down to whole rows; for a 125-pixel row and a
	 * 400-pixel viewport that is 3 rows, 375 pixels. It also scrolls back to the top, and it
	 * changes nothing when there are no tiles.
	 */
	private void setScrollSize(JViewport viewport, JScrollPane scroller)
	{
		if(getComponentCount()>0)
		{
			int scrollIncrement = getComponent(0).getPreferredSize().height + layout.getVgap();
        	JScrollBar vScroll = scroller.getVerticalScrollBar();
        	vScroll.setUnitIncrement(scrollIncrement);
        	int blockSize = (viewport.getHeight()/scrollIncrement)*scrollIncrement;
        	vScroll.setBlockIncrement(blockSize);
        	vScroll.setValue(0);
		}
	}
	
	/**
	 * WHEN_IN_FOCUSED_WINDOW makes the shortcuts work anywhere in the window. The modifier from
	 * SystemUtils.getShortcutKeyMask plus A selects every tile, and adding shift clears them all;
	 * both report the new count.
	 */
	private void createInputMap()
	{
        final int DEFAULT_MAP_KEY_MASK = SystemUtils.getShortcutKeyMask();
        
        final InputMap inputmap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        inputmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, DEFAULT_MAP_KEY_MASK), "selectAll");
        inputmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, DEFAULT_MAP_KEY_MASK |ActionEvent.SHIFT_MASK), "deselectAll");
        getActionMap().put("selectAll", new AbstractAction("selectAll")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ArrayList<ThumbLabel> labelList = getAllLabels();
                if(labelList == null)return;
                
                for(ThumbLabel label : labelList)
                    label.setSelected(true);
                
                // Every tile is now selected, so the count is the list size.
                thumbsSelected = labelList.size();
                notifyListener();
            }
        });
        
        
        getActionMap().put("deselectAll", new AbstractAction("deselectAll")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ArrayList<ThumbLabel> labelList = getAllLabels();
                if(labelList == null)return;
                
                for(ThumbLabel label : labelList)
                    label.setSelected(false);
                
                thumbsSelected = 0;
                notifyListener();
            }
        });
	}
	
	/**
	 * Returns the tiles whose bounds overlap rect in any way, even by one pixel, keeping tile
	 * order.
	 */
	public ArrayList<ThumbLabel> getAllLabels(Rectangle rect)
	{
		ArrayList<ThumbLabel> recList = new ArrayList<ThumbLabel>();
		for(ThumbLabel label: labels)
		{
			if(label.getBounds().intersects(rect))
				recList.add(label);
		}
		
		return recList;
	}
	
	/**
	 * Returns the panel's own list, not a copy, so callers that change it change the panel.
	 */
	public ArrayList<ThumbLabel> getAllLabels()
	{
		return labels;
	}
	
	/**
	 * Unlike the collection constructors, this copies the list without a null check, so a null
	 * list fails in the ArrayList constructor.
	 */
	public void setFiles(Collection<File> fileList)
    {
        this.filesToDisplay = new ArrayList<File>(fileList); 
        updatePanel();
    }
    
    /**
     * Files are returned in tile order, which getSelectedFiles' callers use for the first selected
     * file.
     */
    public Collection<File> getSelectedFiles()
    {
    	ArrayList<File> selected = new ArrayList<File>();
        for(ThumbLabel l : getAllLabels())
        {
            if(l.isSelected())
            	selected.add(l.getFile());
        }
        return selected;
    }
	
	/**
	 * Only changes the tiles; thumbsSelected and the listener are left as they were.
	 */
	public void deselectAllThumbnails()
	{
		for(ThumbLabel l : getAllLabels())
			l.setSelected(false);	
	}
	
	/**
	 * Runs on the scheduler thread after tasks already due there, cancelling every pending request
	 * with interruption; the entries remain in the futures map.
	 */
	public void cancelThumbnails()
	{
		scheduler.schedule(new ThumbCanceller(), 0, TimeUnit.SECONDS);
	}
	
	/**
	 * Indices follow tile order, and one outside it makes ArrayList.get throw; the count and
	 * listener are not updated.
	 */
	public void selectThumbnails(int[] selectedThumbs)
	{
		ArrayList<ThumbLabel> list = this.labels;
		for(int i : selectedThumbs)
			list.get(i).setSelected(true);
		
	}
	
	/**
	 * Same size is a no-op; otherwise the placeholders and all tiles are rebuilt, which clears the
	 * selection and requests previews again at the new size.
	 */
	public void setThumbSize(int size)
	{
		if(this.thumbSize == size)return;
		this.thumbSize = size;
		noImage = createImage(getString("preview_not_available"));
		loadingImage = createImage(getString("preview_loading"));
		updatePanel();
	}
	
	/**
	 * Callable from any thread: off the event thread it posts itself there and returns. A null
	 * image marks a failed preview, which shows noImage and flags the tile invalid.
	 */
	final void setPreview(final ThumbLabel label, final BufferedImage image)
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    setPreview(label, image);
                }
            });
            return;
        }
        if(image != null)
        {
        	label.setImage(image);
        }
        else
        {
        	label.setImage(noImage);
        	label.setImageInvalid(true);
        }
            
    }
	
	/**
	 * Tiles start unselected and forward mouse events to the panel, whose handlers use the event
	 * source to tell them apart.
	 */
	private ThumbLabel createLabel(String  name, BufferedImage image, File file)
    {
        
        ThumbLabel label = new ThumbLabel(name, image, SwingConstants.CENTER, file);
        label.setOpaque(false);
        label.setSelected(false);
        
        label.addMouseListener(this);
        label.addMouseMotionListener(this);
        
        FontMetrics fm = label.getFontMetrics(label.getFont());
        // The tile's width comes from its image panel, so a name wider than that is cut off and
        // gets the full name as a tooltip.
        if(fm.stringWidth(name)>label.getPreferredSize().width)
        {
            label.setToolTipText(name);
        }
        return label;
    }
	
	/**
	 * Draws the text word-wrapped and centered inside a thumbSize square. A first
	 * LineBreakMeasurer pass adds up the line heights, and a second pass draws each line from the
	 * vertical start that centers that total.
	 */
	private BufferedImage createImage(String insert)
    {        
        final float fontSize = 10;
        BufferedImage image = ImageUtil.createOnscreenImage(thumbSize, thumbSize, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2d = image.createGraphics();
        
        JLabel label = new JLabel();
        Font f = label.getFont();
        FontMetrics fm = label.getFontMetrics(f);
        g2d.setFont(f.deriveFont(f.getStyle() | Font.BOLD, fontSize));
        FontRenderContext frc = g2d.getFontRenderContext();
        
        // Line breaks and glyphs take their font from this attribute, the panel's font, while fm
        // is used to measure each line for horizontal centering.
        AttributedString as = new AttributedString(insert);
        as.addAttribute(TextAttribute.FONT, getFont());

        LineBreakMeasurer measurer = new LineBreakMeasurer(as.getIterator(), frc);

        int border = 5;
        // Lines may be thumbSize minus a 5-pixel border on each side, so 92 gives 82; the floor of
        // 1 keeps the width positive for tiny sizes.
        float availableSpace = Math.max( 1, thumbSize - (2 * border));
        int parsedIndex = 0;
        int height = 0;
        int lines = 0;

        TextLayout layout;

        while ((layout = measurer.nextLayout(availableSpace)) != null)
        {
                height += layout.getAscent() + layout.getDescent() + layout.getLeading();
                parsedIndex += layout.getCharacterCount();
        }

        // The first pass used up the measurer, so drawing needs a new one over the same text.
        measurer = new LineBreakMeasurer(as.getIterator(), frc);
        
        // Starts at the left border and half of the free vertical space; with 92 pixels and 42
        // pixels of text, the first line's top is at 25. Text taller than the square starts above
        // the top and is clipped.
        Point2D.Double pen = new Point2D.Double(border, (thumbSize-height)/2);
        
        g2d.setPaint(Color.BLACK);
        
        parsedIndex = 0;
        
        while ((layout = measurer.nextLayout(availableSpace)) != null)
        {
            // Moves from the line's top to its baseline before drawing.
            pen.y += layout.getAscent();
            int lineIndex = layout.getCharacterCount();
            // A running character count maps each layout back to its slice of the source text, so
            // the slice can be measured.
            String lineText = insert.substring(parsedIndex, (parsedIndex + lineIndex));
            Rectangle2D bounds = fm.getStringBounds(lineText, g2d);
            parsedIndex += lineIndex;
            // Centers the line in the available width; a 50-pixel line in 82 pixels is drawn at 5
            // + 16 = 21.
            layout.draw(g2d, ((float) pen.x + (float) ((availableSpace - bounds.getWidth()) / 2)), (float) pen.y);
            pen.y += (layout.getDescent() + layout.getLeading());
        }
        return image;
    }
	
	/**
	 * Sends the current thumbsSelected; without a listener nothing happens.
	 */
	final void notifyListener()
	{
		if(listener!=null)
			listener.thumbnailCount(thumbsSelected);
	}
	
	

	@Override
	public void mouseClicked(MouseEvent e)
	{
		
	}

	/**
	 * Records the drag start in panel coordinates; a press at (10,12) inside a tile whose bounds
	 * start at (110,0) becomes (120,12).
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		if(e.getSource()== this)
		{
			this.startPoint = new Point(e.getX(),e.getY());			
		}
		else
		{
			if(e.getSource() instanceof ThumbLabel)
			{
				Rectangle r = ((ThumbLabel)e.getSource()).getBounds();
				this.startPoint = new Point(e.getX()+r.x,e.getY()+r.y);			
			}
			
		}
	}

	/**
	 * Always recounts the selection from the tiles and notifies first, so the listener can hear
	 * twice in one release. A release that ends a drag stops there. Otherwise a left click on a
	 * tile is handled by click count and modifiers, and a click on empty panel space clears the
	 * selection.
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		currentPoint = null;
		startPoint = null;
		thumbsSelected = 0;
		for(ThumbLabel l : getAllLabels())
        {
            if(l.isSelected())
                thumbsSelected++;
        }
		notifyListener();
		this.repaint();
		if(dragging)
		{
			dragging = false;
			return;
		}
		else
		{
			dragging = false;
			if(e.getSource() instanceof ThumbLabel)
			{
				if(e.getButton() == MouseEvent.BUTTON1)
				{
					// With no modifiers, the first release of the pair has already made this the
					// only selected tile, so doubleClicked sees it in getSelectedFiles.
					if(e.getClickCount()>1)
					{						
						((ThumbLabel)e.getSource()).setSelected(true);
						thumbsSelected++;
						if(listener!=null)
							listener.doubleClicked();
					}
					else		            
		            {
		            	ThumbLabel label = ((ThumbLabel)e.getSource());
		            		
		            	// Ctrl toggles only the clicked tile; the anchor moves only when a tile is
		            	// selected this way.
		            	if((e.getModifiersEx()&InputEvent.CTRL_DOWN_MASK)>0)
		            	{
		            		if(label.isSelected)
		            		{
		            			label.setSelected(false);
		            			thumbsSelected--;
		            		}
		            		else
		            		{
		            			label.setSelected(true);
		            			lastThumb = getAllLabels().indexOf(label);
		            			thumbsSelected++;
		            		}		            		
		            	}
		            	else if((e.getModifiersEx()&InputEvent.SHIFT_DOWN_MASK)>0)
		            	{
		            		ArrayList<ThumbLabel> optionThumbs = getAllLabels();
		            		for(ThumbLabel l : optionThumbs)
		            		{
		            			l.setSelected(false);
		            			thumbsSelected=0;
		            		}
		            		if(lastThumb<=optionThumbs.indexOf(label))
		            			for(int i = lastThumb; i<=optionThumbs.indexOf(label);i++)
		            			{
		            				optionThumbs.get(i).setSelected(true);
		            				thumbsSelected++;
		            			}
		            				
		            			
		            		else
		            			for(int i = lastThumb; i>=optionThumbs.indexOf(label);i--)
		            			{
		            				optionThumbs.get(i).setSelected(true);
		            				thumbsSelected++;
		            			}
		            		
		            	}
		            	else
		            	{
		            		// A plain click leaves only this tile selected and makes it the new
		            		// anchor.
		            		ArrayList<ThumbLabel> labelList = getAllLabels();
		            		if(labelList == null)return;
		            		for(ThumbLabel l : labelList)
		            			l.setSelected(false);
		            		label.setSelected(true);
		            		lastThumb = labelList.indexOf(label);
		            		thumbsSelected = 1;
		            	}
		            	
		            	notifyListener();
		        	}		            
				}
				
			}
			else
			{
				// Clicking empty panel space clears every tile.
				if(e.getSource() == this)
	            {
	                ArrayList<ThumbLabel> labelList = getAllLabels();
	                if(labelList == null)return;
	                for(ThumbLabel l : labelList)
	                	l.setSelected(false);
	                thumbsSelected = 0;
	                notifyListener();
	            }
			}
			
		}
		
	}

	/**
	 * Shows the hover border on the tile under the pointer; mouseExited below removes it.
	 */
	@Override
	public void mouseEntered(MouseEvent e)
	{
		if(e.getSource() instanceof ThumbLabel)
		{
			ThumbLabel label = (ThumbLabel)e.getSource();
			label.setActive(true);
			
		}
		
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		if(e.getSource() instanceof ThumbLabel)
		{
			ThumbLabel label = (ThumbLabel)e.getSource();
			label.setActive(false);
		}
	}
	
	
	/**
	 * Converts the pointer to panel coordinates the same way mousePressed does, so a preceding
	 * press must have set startPoint. Moves under 5 pixels on both axes are not a drag, which
	 * keeps jitter during a click a click. Otherwise the rubber band decides the selection alone:
	 * tiles it touches are selected and all others deselected, including earlier ctrl picks. The
	 * count is updated on release.
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		dragging = true;
		if(e.getSource()== this)
		{
			currentPoint = new Point(e.getX(),e.getY());			
		}
		else
		{
			if(e.getSource() instanceof ThumbLabel)
			{
				Rectangle r = ((ThumbLabel)e.getSource()).getBounds();
				currentPoint = new Point(e.getX()+r.x,e.getY()+r.y);
				
			}
			
		}
		if(Math.abs(currentPoint.getX()-startPoint.getX())<5 && Math.abs(currentPoint.getY()-startPoint.getY())<5)
		{
			dragging = false;
			this.repaint();
			return;
		}
		
		ArrayList<ThumbLabel> selected = getAllLabels(getActiveRect());
		for(ThumbLabel l : getAllLabels())
		{
			if(selected.contains(l))
				l.setSelected(true);
			else
				l.setSelected(false);
		}
		this.repaint();
		
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		
	}
	
	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void setListener(SelectionListener listener)
	{
		this.listener = listener;
	}

	/** Joins a ThumbnailListener: a selection count change is a selection change, a double click opens the first selected file. */
	public void setListener(final ThumbnailListener thumbnailListener)
	{
		setListener(new SelectionListener()
		{
			public void thumbnailCount(int count)
			{
				thumbnailListener.selectionChanged();
			}

			public void doubleClicked()
			{
				// The first selected file in tile order is opened; with nothing selected nothing
				// opens.
				Iterator<File> it = getSelectedFiles().iterator();
				if(it.hasNext())
					thumbnailListener.openFile(it.next());
			}
		});
	}

	/**
	 * Builds the full selected-file list on each call.
	 */
	public boolean hasSelectedFiles()
	{
		return !getSelectedFiles().isEmpty();
	}
	
	/**
	 * The band is drawn after the children paint, so it appears over the tiles.
	 */
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		Graphics2D g2 = (Graphics2D)g;
		//draw selection rectangle if dragging
		if(dragging)
		{
			Rectangle rect = getActiveRect();
			if(rect == null)
				return;
			if(g2.getStroke()!=stroke)
				g2.setStroke(stroke);
			g2.drawRect(rect.x, rect.y, rect.width, rect.height);
		}
	}
	/**
	 * Normalizes the two corners; a start of (50,40) and a current point of (20,70) give x 20, y
	 * 40, width 31 and height 30. It returns null until both corners exist.
	 */
	private Rectangle getActiveRect()
	{
		if(currentPoint == null || startPoint == null)
			return null;
		int x = Math.min(startPoint.x, currentPoint.x);
		int y = Math.min(startPoint.y, currentPoint.y);
		int w = Math.abs(startPoint.x-currentPoint.x);
		int h = Math.abs(startPoint.y-currentPoint.y);
		return new Rectangle(x,y,w+1,h);
	}
	
	/**
	 * Looks up localized text under this class, which carries the "framework/controls" resource
	 * key.
	 */
	public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(ThumbnailPanel.class, key);
    }

	/**
	 * thumbnailCount receives thumbsSelected after selection changes; doubleClicked fires on a
	 * left double click of a tile.
	 */
	public interface SelectionListener
	{
		public void thumbnailCount(int count);
		public void doubleClicked();
	}

	/**
	 * Daemon threads keep the scheduler from holding the JVM open; they run just above minimum
	 * priority.
	 */
	public static class ThreadCreator implements ThreadFactory
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r);
			t.setPriority(Thread.MIN_PRIORITY + 1);
			t.setDaemon(true);
			t.setName("Thumbnail Scheduler Thread");
			return t;
		}
	}

	/**
	 * Cancels all active thumbnail requests
	 */
	class ThumbCanceller implements Runnable
	{
		@Override
		public void run()
		{
			// Holds the lock so cancelling does not interleave with the requestor or updater
			// changing the map.
			synchronized(futuresLock)
			{
				for(Iterator<Future<BufferedImage>> iter = futures.keySet().iterator(); iter.hasNext();)
					iter.next().cancel(true);
			}
		}

	}

	/**
	 * A tile that stacks an image panel over a name label. Its minimum, maximum and reported size
	 * all equal its preferred size, so layouts cannot stretch it.
	 */
	class ThumbLabel extends JPanel
	{
	    private File file;
	    /**
	     * ImagePanel paints this image and reads its width and height, so it must be set before
	     * the tile paints; tiles start with the loading placeholder.
	     */
	    BufferedImage image;
	    boolean isSelected = false;
	    private boolean isImageInvalid = false;
	    JLabel textLabel;
	    JPanel imagePanel;
	    
	    public ThumbLabel(String name, BufferedImage image, int horizontalAlignment, File file)
	    {
	        super();
	        
	        this.textLabel = new JLabel(name, horizontalAlignment);
	        this.textLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
	        this.textLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
	        this.textLabel.setOpaque(false);
	        imagePanel = new ImagePanel();
	        // Hover uses this outer border while selection uses the image panel's border, so both
	        // can show at once.
	        this.setBorder(ThumbnailPanel.inactiveBorder);
	        setInactiveState();

	        this.setLayout(new StackedBorderLayout());
	        add(this.textLabel, BorderLayout.SOUTH);
	        add(this.imagePanel, BorderLayout.CENTER);

	        this.file = file;
	        this.image = image;
	        
	    }

	    public File getFile()
	    {
	        return this.file;
	    }
	    
	    /**
	     * Unchanged states return early, so the repeated calls during a drag do not repaint every
	     * tile.
	     */
	    public void setSelected(boolean selected)
	    {
	        if(isSelected == selected)return;
	        
	        isSelected = selected;
	        if(isSelected)
	        {
	            setSelectedState();
	        }
	        else
	        {
	            setInactiveState();
	        }
	    }
	    
	    public void setActive(boolean isActive)
	    {
	        if(isActive)
	        {
	            this.setBorder(ThumbnailPanel.activeBorder);
	        }
	        else
	        {
	        	this.setBorder(ThumbnailPanel.inactiveBorder);
	        }
	    }
	    
	    public boolean isSelected()
	    {
	        return isSelected;
	    }
	    
	    /**
	     * Copies the icon into an RGB image of its own size; a null icon is ignored and the tile
	     * keeps its current image.
	     */
	    public void setIcon(Icon icon)
	    {
	        if(icon == null)return;
	        BufferedImage image = ImageUtil.createOnscreenImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
	        icon.paintIcon(null, image.getGraphics(), 0, 0);
	        this.image = image;
	        this.repaint();
	    }
	    
	    public void setImage(BufferedImage image)
	    {
	    	this.image = image;
	    	this.repaint();
	    }
	    
	    public void setImageInvalid(boolean invalid)
	    {
	    	this.isImageInvalid = invalid;
	    }
	    
	    public boolean isImageInvalid()
	    {
	    	return isImageInvalid;
	    } 
	    
	    @Override
	    public Dimension getMinimumSize()
	    {
	        return getPreferredSize();
	    }
	    
	    @Override
	    public Dimension getMaximumSize()
	    {
	        return getPreferredSize();
	    }
	    
	    @Override
	    public Dimension getSize()
	    {
	        return getPreferredSize();
	    }
	    
	    /**
	     * Width is the image panel's alone and height adds the label's, so long names are cut to
	     * the image width.
	     */
	    @Override
	    public Dimension getPreferredSize()
	    {
	        Dimension l = textLabel.getPreferredSize();
	        Dimension i = imagePanel.getPreferredSize();
	        return new Dimension(i.width, i.height + l.height);
	    }

	    public void setText(String text)
	    {
	        this.textLabel.setText(text);
	    }
	    
	    private void setInactiveState()
	    {
	        imagePanel.setBorder(ThumbnailPanel.noBorder);
	        textLabel.setOpaque(false);
	        textLabel.repaint();
	    }
	    
	    /**
	     * Selection puts the colored border on the image and fills the name label with the
	     * selection color; setInactiveState undoes both.
	     */
	    private void setSelectedState()
	    {
	        imagePanel.setBorder(ThumbnailPanel.selectionBorder);
	        textLabel.setBackground(ThumbnailPanel.selectionColor);
	        textLabel.setOpaque(true);
	        textLabel.repaint();
	    }
	    
	    class ImagePanel extends JPanel
	    {
	    	Color tempColor = null;
	    	
	    	public ImagePanel()
	    	{
	    		super();
	    		this.setOpaque(false);
	    	}
	    	/**
	    	 * thumbSize plus padding on each side: 3 spacing, 2 selection border and 1 hover
	    	 * border, so 92 becomes 92 + 6 + 4 + 2 = 104.
	    	 */
	    	@Override
	        public Dimension getPreferredSize()
	        {    		
	            int dimensions = ThumbnailPanel.this.thumbSize + (ThumbnailPanel.spacing * 2) + (ThumbnailPanel.borderSize * 2) + (ThumbnailPanel.activeSize * 2);
	            return new Dimension(dimensions, dimensions);
	        }
	    	
	    	/**
	    	 * Fills a raised square at (2,2) that is 6 pixels smaller than the edge, then centers
	    	 * the image inside the edge minus 2. For a 104 edge and a 92 image, both offsets are
	    	 * (102 - 92) / 2 = 5; a 32-pixel icon is placed at 35.
	    	 */
	    	@Override
	        public void paint(Graphics g)
	        {
	    		super.paint(g);
	        	Graphics2D g2 = (Graphics2D)g;
	        	
	        	int edgeSize = getPreferredSize().width;
	        	int bSize = 2;
	        	int cSize = edgeSize - (ThumbnailPanel.spacing * 2);
	        	tempColor = g2.getColor();
	        	g2.setColor(ThumbnailPanel.panelColor);
	        	g2.fill3DRect(bSize, bSize, cSize, cSize, true);
	        	g2.setColor(tempColor);
	        	int deltaX = ((edgeSize - bSize) - ThumbLabel.this.image.getWidth())/2;
	        	int deltaY = ((edgeSize - bSize) - ThumbLabel.this.image.getHeight())/2 ;
	        	
	        	g2.drawRenderedImage(ThumbLabel.this.image, AffineTransform.getTranslateInstance(deltaX, deltaY));
	        }		
	    }
	}

	/**
	 * A custom runnable designed to request the thumbnails for a parent ThumbnailPanel.
	 * Breaks out images vs icons, images are requested from the ThumbnailManager and 
	 * icons pulled directly from the system.
	 */
	class ThumbRequestor implements Runnable
	{
	    /**
	     * File-to-tile map built by updatePanel, in tile order.
	     */
	    LinkedHashMap<File, ThumbLabel> map;
	    ThumbRequestor(LinkedHashMap<File, ThumbLabel> map)
	    {
	        this.map = map;
	    }
	    
	    /**
	     * First cancels and forgets every earlier request, so tiles from a replaced file set no
	     * longer receive results. Then it either queues each file with the manager or applies a
	     * system icon. An updater is scheduled every time; with no futures it just finds nothing
	     * and does not repeat.
	     */
	    @Override
	    public void run()
	    {
	        Dimension size = new Dimension(thumbSize, thumbSize);
	        synchronized(futuresLock)
	        {
	            for(Iterator<Future<BufferedImage>> iter = futures.keySet().iterator(); iter.hasNext();)
	            {
	                Future<BufferedImage> f = iter.next();
	                f.cancel(true);
	            }
	            futures.clear();
	            for(Entry<File, ThumbLabel> e : map.entrySet())
	            {
	            	// A manager request needs both a working manager and a path that FileType
	            	// accepts.
	            	if(thumbManager != null && FileType.isSupported(e.getKey().getAbsolutePath()))
	            	{
	            		// Supported files go to the thumbnail manager and their results arrive
	            		// later through the futures map; other files get a system icon and display
	            		// name, applied to the label on the event thread.
	            		futures.put(thumbManager.get(e.getKey(), size, null), e.getValue());
	            	}
	            	else
	            	{
	            		final ThumbLabel label = e.getValue();
	            		Icon sysIcon;
	            		try
	            		{
		            		// Uses the JDK's internal shell folder to ask for the large icon, and
		            		// falls back to FileSystemView's system icon when none comes back or
		            		// the file is missing.
		            		ShellFolder sf = ShellFolder.getShellFolder(e.getKey());
		            		Image icon = null;
		            		if(sf != null)
		            			icon = sf.getIcon(true);
		            		if(icon!=null)
		            			sysIcon = new ImageIcon(icon);
		            		else
		            			sysIcon = fsv.getSystemIcon(e.getKey());
	            		}
	            		catch(FileNotFoundException e1)
	            		{
	            			sysIcon = fsv.getSystemIcon(e.getKey());
	            		}
	            		final Icon finalIcon = sysIcon;
	            		final String name = fsv.getSystemDisplayName(e.getKey());
	            		// The tile is changed on the event thread, since this runs on the
	            		// scheduler thread.
	            		SwingUtilities.invokeLater(new Runnable()
	            		{
	            			@Override
	            			public void run()
	            			{
	            				label.setIcon(finalIcon);
	            				label.setText(name);
	            			}
	            		});
	                }
	            	
	            }
	        }
	        ThumbnailPanel.scheduler.schedule(new ThumbUpdator(), 500, TimeUnit.MILLISECONDS);
	    }
	}

	/**
	 * scans the futures requested by the associated ThumbnailPanel and updates the panel
	 * with those viewable images that are done. removes them from the futures
	 */
	class ThumbUpdator implements Runnable
	{
		/**
		 * Works in two phases: under the lock it moves finished futures into a local map, then
		 * outside the lock it fetches each result and passes it to setPreview, which shows noImage
		 * on failure. For example, with ten requests and four done, four previews are applied and
		 * six stay pending.
		 */
		@Override
		public void run()
		{
			HashMap<Future<BufferedImage>, ThumbLabel> cacheFuturesMap = new HashMap<Future<BufferedImage>, ThumbLabel>();
			
			synchronized(futuresLock)
			{
	    		for(Entry<Future<BufferedImage>, ThumbLabel> e : futures.entrySet())
	    		{
	    			if(e.getKey().isDone())
	    				cacheFuturesMap.put(e.getKey(), e.getValue());
	    		}
	    		for(Future<BufferedImage> f : cacheFuturesMap.keySet())
	    			futures.remove(f);
	    	}
	    	
	    	for(Entry<Future<BufferedImage>, ThumbLabel> e : cacheFuturesMap.entrySet())
	    	{
	    		try
				{
	    			// get on a finished future returns at once, so this thread does not wait here.
	    			if(e.getKey().isDone())    		
	    				setPreview(e.getValue(), e.getKey().get());
				}
	    		catch(InterruptedException e1)
				{
					//use no image
					setPreview(e.getValue(), null);
				}
				catch (ExecutionException e1)
				{
					// use no image
					setPreview(e.getValue(), null);
				}
	    		
	    	}
	    	cacheFuturesMap.clear();
	    	
	    	// Reschedules itself every 500 ms while any request is pending, so polling stops once
	    	// the map is empty.
	    	synchronized(futuresLock)
	    	{
		    	if(futures.size()>0)
		    		ThumbnailPanel.scheduler.schedule(new ThumbUpdator(), 500, TimeUnit.MILLISECONDS);
	    	}
		}

	}
}
