/*
 * Shows a cut job in a scrollable, zoomable preview, with a zoom toolbar, a feed-direction banner
 * and a cut button. Zoom requests from the buttons and ZoomMessage pick an entry in the zoom
 * combo. ZoomEditor turns that entry or typed text into a call to setZoom, which clamps the value
 * to [minZoom, maxZoom], rescales the preview and ruler, and keeps the view centred. The mouse
 * handlers share mousePos, dragShape, draggingZoom, draggingSelection and spacePressed: a press
 * records them, a drag draws a dashed rectangle or pans, and a release applies the drag-zoom or
 * the selection. updateProxy reacts to job events by enabling controls and refitting the zoom, and
 * drop loads a dropped file into the job.
 */
package onyx.cutserver;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.CutShape;
import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.framework.controls.ImageScrollRuler;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ZoomMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.SystemUtils;

/**
 * One instance is the listener for its own buttons, scroll bars, viewport keys, mouse, drag
 * source, drop target and messenger subscriptions, so each callback dispatches on the event source
 * or type.
 */
@LanguageResourceKey( "cutserver" )
public class CutBasicPreview extends JPanel implements Transferable, 
		DragGestureListener, DragSourceListener, DropTargetListener, 
		ActionListener, AdjustmentListener, ComponentListener, KeyListener, 
		MouseListener, MouseMotionListener, ISubscriber, IVisualProxy
{
	private JButton zoomOutButton;
	private JButton zoomInButton;
	/**
	 * Package-private because ZoomEditor reads its selected index and zoomAmounts to tell the
	 * presets from the entries after the separator.
	 */
	JComboBox zoomCombo;
	private ZoomEditor zoomEditor;
	/**
	 * ZoomEditor also clears this toggle whenever the shown zoom text changes.
	 */
	JToggleButton dragZoomButton;
	private ImageScrollRuler scrollRuler;
	private FeedPanel feedDirectionPanel;
	private JButton cutButton;

	/**
	 * Combo indices 0 to length-1 hold these presets, index length holds the separator and
	 * length+1 holds "fit to window"; zoomIn, zoomOut and ZoomEditor.setItem rely on that layout.
	 */
	double[] zoomAmounts;
	/**
	 * 1.0 is actual size; updateProxy sets it to 0.0 so that the next setZoom cannot hit its early
	 * return for an unchanged value.
	 */
	double currentZoom = 1.0;
	double maxZoom = 16.0;
	/**
	 * calculateMinimumZoom replaces this with the fit-to-window ratio, so the lowest reachable
	 * zoom is the one that fits the whole job.
	 */
	double minZoom = 0.01;
	
	/**
	 * Press point in previewUI coordinates; every drag and release measures from it.
	 */
	private Point mousePos;
	private int acceptableActions = DnDConstants.ACTION_COPY;
	/**
	 * Indexed by LIST_FLAVOR and STRING_FLAVOR, so the drop handlers try a file list before a
	 * string.
	 */
	private DataFlavor[] flavor;

	private static final int LIST_FLAVOR = 0;
	private static final int STRING_FLAVOR = 1;

	private boolean draggingZoom = false;
	boolean draggingSelection = false;
	/**
	 * Set to -1 on release; drags made with BUTTON3 are ignored.
	 */
	private int mouseButton;

	/**
	 * Shape hit by the last press, or null; when set it lets dragGestureRecognized start a DnD
	 * move and stops a rubber-band selection from starting.
	 */
	private CutShape dragShape;

	private JPanel toolbar;

	// preview surface in the center
	CutJobPreviewUI previewUI;

	private CutJob job;
	
	private DragSource dragSource = java.awt.dnd.DragSource.getDefaultDragSource();

	boolean spacePressed = false;


	/**
	 * Builds the controls with everything disabled until updateProxy sees an active job with a cut
	 * file. The order matters: scrollRuler must exist before previewUI is built on it, and
	 * previewUI must exist before setPathAnimation and the listeners use it.
	 */
	public CutBasicPreview( CutJob job )
	{
		this.job = job;
		toolbar = new JPanel();
		toolbar.setBorder( BorderFactory.createEmptyBorder( 2, 20, 2, 5 ) );
		toolbar.setLayout( new StackedBorderLayout( 5, 5 ) );
		
		// create zoom buttons

		// zoom amounts as fractions of the actual size
		zoomAmounts = new double[]{0.1, 0.25, 0.5, 1, 1.5, 2, 3, 4};

		zoomOutButton = createButton( ImageUtil.createImageIcon( getClass(), "images/mg_zoomOut.png"), ImageUtil.createImageIcon( getClass(), "images/mg_zoomOutPressed.png"), getString("zoom_out") );
		zoomOutButton.setEnabled( false );
		zoomInButton = createButton( ImageUtil.createImageIcon( getClass(), "images/mg_zoomIn.png"), ImageUtil.createImageIcon( getClass(), "images/mg_zoomInPressed.png"), getString( "zoom_in" ) );
		zoomInButton.setEnabled( false );
		zoomCombo = new ZoomCombo();
		zoomCombo.setRenderer( new ZoomComboRenderer() );
		zoomEditor = new ZoomEditor( this );

		zoomCombo.setEditor( zoomEditor );
		zoomCombo.setEditable( true );
		// Insertion at index i keeps the combo index equal to the zoomAmounts index.
		for( int i = 0; i < zoomAmounts.length; i++ )
			zoomCombo.insertItemAt( new Double( zoomAmounts[i] ), i );
		zoomCombo.setEnabled( false );


		// add a separator and the zoom to fit selection
		JSeparator sep;
		sep = new JSeparator( JSeparator.HORIZONTAL );
		sep.addMouseListener( this );
		sep.setPreferredSize( new Dimension( 20, 10 ) );
		// The separator lands at index zoomAmounts.length and "fit to window" lands right after
		// it. ZoomCombo refuses to select the separator.
		zoomCombo.addItem( sep );
		zoomCombo.addItem( getString( "fit_to_window" ) );
		// Widen the preferred size by 20 pixels and pin it as min, max and size so the edited
		// percentage text fits.
		Dimension d = zoomCombo.getPreferredSize();
		d.width += 20;
		zoomCombo.setSize( d );
		zoomCombo.setMaximumSize( d );
		zoomCombo.setMinimumSize( d );
		zoomCombo.setToolTipText( getString( "adjust_zoom_factor" ) );
		zoomCombo.setMaximumRowCount( 20 );

		dragZoomButton = new JToggleButton();
		dragZoomButton.setIcon( ImageUtil.createImageIcon( getClass(), "images/dragZoom.png" ) );
		dragZoomButton.setPressedIcon( ImageUtil.createImageIcon( getClass(), "images/dragZoomPressed.png" ) );
		dragZoomButton.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
		dragZoomButton.setContentAreaFilled( false );
		dragZoomButton.setFocusable( false );
		dragZoomButton.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		dragZoomButton.addActionListener( this );
		dragZoomButton.setToolTipText( getString( "drag_zoom" ) );
		dragZoomButton.setEnabled( false );

		toolbar.add( zoomOutButton, "West" );
		toolbar.add( zoomCombo, "WestCenter" );
		toolbar.add( zoomInButton, "West" );
		toolbar.add( Box.createHorizontalStrut( 6 ), "West" );
		toolbar.add( dragZoomButton, "West" );

		feedDirectionPanel = new FeedPanel();

		scrollRuler = new ImageScrollRuler();
		scrollRuler.setBorder( BorderFactory.createEmptyBorder() );
		scrollRuler.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		scrollRuler.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

		// create the actual view that will render the job in the center
		previewUI = new CutJobPreviewUI( job, scrollRuler );

		previewUI.addMouseListener( this );
		previewUI.addMouseMotionListener( this );

		// Needs previewUI, so it must come after the preview is created.
		setPathAnimation();

		scrollRuler.setViewportView( previewUI );
		scrollRuler.getViewport().getView().setBackground(  Color.GRAY );
		// Page Up and Page Down on the viewport reach keyPressed.
		scrollRuler.getViewport().addKeyListener( this );

		// Scrolling ends in adjustmentValueChanged, which resets the shapes cached as on-screen.
		scrollRuler.getVerticalScrollBar().addAdjustmentListener( this );
		scrollRuler.getHorizontalScrollBar().addAdjustmentListener( this );

		setLayout( new StackedBorderLayout() );
		addComponentListener( this );
		cutButton = new JButton(getString("cut_now"));
		cutButton.setIcon( ImageUtil.createImageIcon( getClass(), "images/cut_small.png" ) );
		cutButton.setEnabled( false );
		cutButton.addActionListener( this );

		JComponent cutPanel = new JPanel();
		cutPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		cutPanel.setLayout( new StackedBorderLayout() );
		cutPanel.add( cutButton, "NorthCenter" );

		add( toolbar, "North" );
		add( feedDirectionPanel, "North" );
		add( scrollRuler, "Center" );
		add( cutPanel, "South" );

		// Runs after the panels are added because it validates and repaints this panel.
		setFeedDirection();

		// Files dropped anywhere on the scroll pane go to dragEnter and drop below, as copy
		// actions only.
		DropTarget dropTarget = new DropTarget (
				scrollRuler,
				acceptableActions,
				this,
				true
				);
		dropTarget.setDefaultActions( DnDConstants.ACTION_COPY );


		flavor = new DataFlavor[2];
		flavor[LIST_FLAVOR] = DataFlavor.javaFileListFlavor;
		flavor[STRING_FLAVOR] = DataFlavor.stringFlavor;

		// A move gesture on the preview reaches dragGestureRecognized, which starts a drag only if
		// a shape was pressed.
		dragSource.createDefaultDragGestureRecognizer ( 
				previewUI,
				DnDConstants.ACTION_MOVE,
				this
				);

		// bind the space key so that we capture it always
		KeyStroke spaceKeyPress = KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0, false );
		// WHEN_IN_FOCUSED_WINDOW makes space work wherever focus is in the window, not only when
		// the preview has focus.
		this.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( spaceKeyPress, "pressed" );
		this.getActionMap().put( "pressed", new AbstractAction()
		{
			public void actionPerformed( ActionEvent e )
			{
				// A rubber-band selection already in progress is not turned into a pan.
				if( draggingSelection )
					return;

				spacePressed = true;

				// change the appearance of the cursor
				previewUI.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
			}
		} );
		// The `true` argument binds the key release, which ends panning and restores the cursor.
		KeyStroke spaceKeyRelease = KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0, true );
		this.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( spaceKeyRelease, "released" );
		this.getActionMap().put( "released", new AbstractAction()
		{
			public void actionPerformed( ActionEvent e )
			{
				spacePressed = false;
				// change the appearance of the cursor
				previewUI.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			}
		} );

		// All three message types arrive in receiveMessage.
		Messenger.subscribe( this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED );
		Messenger.subscribe( this, CutFileSelectedMessage.MESSAGE_CUT_FILE_SELECTED );
		Messenger.subscribe( this, ZoomMessage.MESSAGE_ZOOM );
	}

	/**
	 * Builds a flat, non-focusable icon button with a hand cursor, and registers this panel as its
	 * action listener.
	 */
	private JButton createButton( ImageIcon stateOne, ImageIcon stateTwo, String toolTip )
	{
		JButton ret;

		ret = new JButton();
		ret.setIcon( stateOne );
		ret.setPressedIcon( stateTwo );
		ret.setBorder( null );
		ret.setContentAreaFilled( false );
		ret.setFocusable( false );
		ret.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		ret.addActionListener( this );
		ret.setToolTipText( toolTip );

		return ret;
	}

	/**
	 * Formats the factor as a percentage with up to two decimals, e.g. 0.125 gives "12.5%" and
	 * 1.23456 gives "123.46%". Grouping follows the default locale, so 16.0 can show as "1,600%".
	 */
	private void setZoomComboText( double zoom )
	{
		// format zoomFactor to two decimal places
		DecimalFormat nf = new DecimalFormat();
		nf.setMaximumFractionDigits( 2 );
		Double currentZoomDouble = new Double( zoom * 100.0 );
		String ret = nf.format( currentZoomDouble );
		zoomEditor.setText( ret + "%" );
	}

	/**
	 * The equality test runs before clamping, so a request equal to currentZoom does nothing. A
	 * request outside the limits is clamped first; e.g. 50 becomes maxZoom 16.
	 */
	public void setZoom( double newZoom, boolean adjustScrollBars )
	{
		if( newZoom == currentZoom )
			return;

		if( newZoom < minZoom )
			newZoom = minZoom;
		if( newZoom > maxZoom )
			newZoom = maxZoom;

		setZoomComboText( newZoom );

		currentZoom = newZoom;

		// The view centre is recorded as a fraction of the old preferred size. E.g. scroll value
		// 300 plus half of a 400 px viewport is 500, and 500 / 1000 gives cx 0.5.
		Dimension d = previewUI.getPreferredSize();
		double cx = ( (double)( scrollRuler.getHorizontalScrollBar().getValue() + ( scrollRuler.getViewport().getSize().width >> 1 ) ) ) / (double)d.width;
		double cy = ( (double)( scrollRuler.getVerticalScrollBar().getValue() + ( scrollRuler.getViewport().getSize().height >> 1 ) ) ) /(double) d.height;

		previewUI.setZoom( newZoom );

		Dimension newD = previewUI.getPreferredSize();
		previewUI.invalidate();

		// Validating lays out the viewport so the scroll bar ranges match the new preview size
		// before values are set against them.
		scrollRuler.getViewport().validate();
		// figure out the increment of the scrollbars
		int units = Math.min( scrollRuler.getViewport().getSize().height, (int)( (double)( newD.height - scrollRuler.getViewport().getSize().height ) / 20.0 ) );
		units = Math.max( units, 1 );
		scrollRuler.getVerticalScrollBar().setUnitIncrement( units );
		units = Math.min( scrollRuler.getViewport().getSize().width, (int)( (double)( newD.width - scrollRuler.getViewport().getSize().width ) / 20.0 ) );
		units = Math.max( units, 1 );
		scrollRuler.getHorizontalScrollBar().setUnitIncrement( units );

		// adjust the scrollbar in relation to the zoom
		if( adjustScrollBars )
		{
			// Puts the same fractional point back in the middle. With cx 0.5 and a new width of
			// 2000 the value becomes 1000 - 200 = 800.
			int x = (int)( cx * (double)( newD.width ) - ( scrollRuler.getViewport().getSize().width >> 1 ) );
			scrollRuler.getHorizontalScrollBar().setValue( x );

			int y = (int)( cy * (double)( newD.height ) - ( scrollRuler.getViewport().getSize().height >> 1 ) );
			scrollRuler.getVerticalScrollBar().setValue( y );
		}

		scrollRuler.setZoom( newZoom );

		scrollRuler.invalidate();
		scrollRuler.repaint();

	}



	/**
	 * Sets minZoom just under the ratio that fits the whole job, including copies and gaps, into
	 * the viewport. With no ruler yet it returns and minZoom keeps its value.
	 */
	private void calculateMinimumZoom()
	{
		if( scrollRuler == null )
			return;

		Dimension size = scrollRuler.getViewport().getSize();
		// Job size, scales and gaps are converted by mm2PixelsX/Y, so they are taken as
		// millimetres.
		Dimension jobSize = job.getJobSize();

		CutRotation rotation = job.getRotation();


		// get our scale
		double xScale = job.getXScale();
		double yScale =  job.getYScale();

		// get our number of copies and total gap between them
		int xCopies = job.getXCopies();
		int yCopies = job.getYCopies();
		double xGap =  job.getXGap();
		double yGap =  job.getYGap();

		double zoom = 1.0;
		// An empty job keeps zoom at 1.0, which leaves minZoom at 0.999.
		if (jobSize.width != 0 && jobSize.height != 0)
		{
			Resolution res = Resolution.getScreenResolution();
			Rectangle jobRect = new Rectangle();

			// For a 90 or 270 degree rotation the job's height extent lies along the screen's x
			// axis, so the extents are swapped. E.g. width 100 with xScale 1, 3 copies and a gap
			// of 5 gives 300 + 2 * 5 = 310, truncated to int before conversion to pixels.
			if( !rotation.equals( CutRotation.ROTATE_90 ) && !rotation.equals( CutRotation.ROTATE_270 ) )
			{
				jobRect.width = res.mm2PixelsX( (int)( jobSize.width * xScale * xCopies + ( ( xCopies - 1 ) * xGap ) ) );
				jobRect.height = res.mm2PixelsY( (int)( jobSize.height * yScale * yCopies + ( ( yCopies - 1 ) * yGap ) ) );
			}
			else
			{
				jobRect.width = res.mm2PixelsX( (int)( jobSize.height * yScale * yCopies + ( ( yCopies - 1 ) * yGap ) ) );
				jobRect.height = res.mm2PixelsY( (int)( jobSize.width * xScale * xCopies + ( ( xCopies - 1 ) * xGap ) ) );
			}
			double widthZoom = (double)(size.width) / jobRect.getWidth();
			double heightZoom = (double)(size.height) / jobRect.getHeight();
			// The smaller ratio makes both dimensions fit.
			zoom = Math.min(widthZoom, heightZoom);
		}

		minZoom = zoom - 0.001;
	}

	/**
	 * Fitting means zooming to the freshly computed minZoom and then showing the top of the job.
	 * When currentZoom already equals minZoom, setZoom does nothing; updateProxy sets currentZoom
	 * to 0.0 first to avoid that.
	 */
	public void zoomToFit()
	{
		deselectDragZoom();
		calculateMinimumZoom();
		setZoom( minZoom, true );

		// reset the vertical scrollbar to 0
		scrollRuler.getVerticalScrollBar().setValue( 0 );
	}

	/**
	 * Selects the first preset strictly above the current zoom, e.g. 0.8 gives index 3 (1.0). The
	 * combo then hands the Double to ZoomEditor.setItem, which calls setZoom. At 4.0 or above no
	 * preset is larger and nothing changes.
	 */
	private void zoomIn()
	{
		deselectDragZoom();
		// have to find a selection in the combo box that is larger than us and select it
		for( int i = 0; i < zoomAmounts.length; i++ )
		{
			if( currentZoom < zoomAmounts[i] )
			{
				zoomCombo.setSelectedIndex( i );
				return;
			}
		}
	}

	/**
	 * Recomputes minZoom first, so ZoomEditor clamps the chosen preset to the current fit ratio.
	 */
	private void zoomOut( )
	{
		deselectDragZoom();
		calculateMinimumZoom();

		boolean set = false;

		// At or below the smallest preset there is nothing lower to choose.
		if( currentZoom <= zoomAmounts[0] )
			return;

		// Finds the first preset at or above the current zoom and selects the one before it, e.g.
		// 1.0 and 0.8 both give index 2 (0.5). Above 4.0 no preset matches, so the largest preset
		// is selected.
		for( int i = 0; i < zoomAmounts.length; i++ )
		{
			if( currentZoom <= zoomAmounts[i] && currentZoom != zoomAmounts[0]
					&& currentZoom > zoomAmounts[0])
			{
				// then zoom to the previous level
				zoomCombo.setSelectedIndex( i - 1 );
				set = true;
				break;
			}
		}

		if( !set )
			zoomCombo.setSelectedIndex( zoomAmounts.length - 1 );
	}

	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == zoomInButton )
		{
			zoomIn();
		}
		else if( e.getSource() == zoomOutButton )
		{
			zoomOut();
		}
		else if( e.getSource() == dragZoomButton )
		{
			// While the toggle is on, the next press and release define a zoom rectangle instead
			// of a selection.
			if( dragZoomButton.isSelected() )
			{
				draggingZoom = true;
				previewUI.setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
				dragZoomButton.setIcon( ImageUtil.createImageIcon( getClass(), "images/dragZoomPressed.png" ) );
			}
			else
			{
				draggingZoom = false;
				previewUI.setCursor( Cursor.getDefaultCursor() );
				dragZoomButton.setIcon( ImageUtil.createImageIcon( getClass(), "images/dragZoom.png" ) );
			}
		}

		else if( e.getSource() == cutButton )
		{
			job.processJob();
		}

	}


	private void deselectDragZoom()
	{
		dragZoomButton.setSelected( false );
		dragZoomButton.setIcon( ImageUtil.createImageIcon( getClass(), "images/dragZoom.png" ) );
	}

	/**
	 * The banner is hidden only when the property is exactly "false"; a missing or other value
	 * shows it.
	 */
	private void setFeedDirection()
	{
		// check the preferences for whether or not we should show this
		String show = OnyxApp.getProperty( "show_feed_direction" );
		if( show != null && show.equals("false") )
			feedDirectionPanel.setVisible( false );
		else
			feedDirectionPanel.setVisible( true );
		this.validate();
		this.repaint();
	}



	/**
	 * Animation is on only when the property is exactly "true".
	 */
	private void setPathAnimation()
	{
		// check the preferences for whether or not the cut paths are animated
		String show = OnyxApp.getProperty( "animate_cut_paths" );
		if( show != null && show.equals("true") )
			previewUI.animatePaths( true );
		else
			previewUI.animatePaths( false );

	}


	/**
	 * Uses the same 1/20-of-overflow step as setZoom but with a floor of 5. E.g. overflow 60 gives
	 * 3, which is raised to 5.
	 */
	public void componentResized( ComponentEvent e )
	{
		// 5% per scroll amount
		Dimension d = previewUI.getPreferredSize();
		int units = Math.max( Math.min( scrollRuler.getViewport().getSize().height, (int)( (double)( d.height - scrollRuler.getViewport().getSize().height )/ 20.0) ), 5);
		scrollRuler.getVerticalScrollBar().setUnitIncrement(  units );
		units = Math.max( Math.min( scrollRuler.getViewport().getSize().width, (int)( (double)( d.width - scrollRuler.getViewport().getSize().width )/ 20.0) ), 5);
		scrollRuler.getHorizontalScrollBar().setUnitIncrement(  units );
		
	}

	public void componentMoved( ComponentEvent e ){}
	public void componentShown( ComponentEvent e ){}
	public void componentHidden( ComponentEvent e ){}

	// implements the DragGestureListener
	public void dragGestureRecognized( DragGestureEvent e )
	{
		if( dragShape == null )
			return;

		// user is dragging around a cut path; clear the layer selection first
		for( CutLayer l : job.getCutFile().getLayers() )
			l.setSelected( false );

		job.updateUISelection();  // clear selection

		e.startDrag( DragSource.DefaultMoveNoDrop, this, this );
	}


	// implements the Transferable interface
	public Object getTransferData( java.awt.datatransfer.DataFlavor f )
	{
		return previewUI.getSelectedShapes();
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor[] ret = new DataFlavor[1];
		DataFlavor dataFlavor = new DataFlavor(ArrayList.class, "CutShape");
		ret[0] = dataFlavor;
		return ret;
	}

	public boolean isDataFlavorSupported( java.awt.datatransfer.DataFlavor df )
	{
		return false;
	}



	// implements DragSourceListener
	public void dragDropEnd( DragSourceDropEvent e )
	{
	}

	/**
	 * Shows the drop cursor only when the drop action includes a move.
	 */
	public void dragEnter( DragSourceDragEvent e )
	{
		DragSourceContext ctx = e.getDragSourceContext();

		// show the drop cursor only when a move is possible
		if( ( e.getDropAction() & DnDConstants.ACTION_MOVE ) != 0)
		{
			ctx.setCursor( DragSource.DefaultMoveDrop );
		}
		else

			ctx.setCursor( DragSource.DefaultMoveNoDrop );
	}

	public void dragExit( DragSourceEvent e )
	{
		Cursor cursor = DragSource.DefaultMoveNoDrop;
		DragSourceContext ctx = e.getDragSourceContext();
		ctx.setCursor( cursor );


	}

	public void dragOver( DragSourceDragEvent e )
	{
	}

	public void dropActionChanged( DragSourceDragEvent e )
	{
	}


	/**
	 * Handles three kinds of drag: a rubber band for drag-zoom or selection, a pan while the move
	 * cursor is shown, or nothing.
	 */
	public void mouseDragged( MouseEvent e )
	{
		int mx = (int)e.getPoint().getX();
		int my = (int)e.getPoint().getY();

		// make sure there is a cut file just in case..
		if( mouseButton ==  MouseEvent.BUTTON3 ||
				job.getCutFile() == null )
			return;

		// A selection rectangle starts only after the pointer has moved more than 3 px on either
		// axis from the press point, with no shape pressed and no pan cursor. E.g. a press at
		// (10,10) and a drag to (12,14) starts it because dy is 4.
		if( !draggingZoom && previewUI.getCursor() !=  Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) &&
				( Math.abs( mx - mousePos.x ) > 3 || Math.abs( my - mousePos.y ) > 3 ) &&
				dragShape == null )
		{
			draggingSelection = true;
		}

		// The clamped mx and my drive only the auto-scroll below; the rectangle uses the raw event
		// point, so it may extend past the panel.
		if( draggingZoom || draggingSelection )
		{
			// restrict x y to bounds of panel
			if( mx < 0 )
				mx = 0;
			if( my < 0 )
				my = 0;

			if( mx > previewUI.getWidth() )
				mx = previewUI.getWidth() - 1;
			if( my > previewUI.getHeight() )
				my = previewUI.getHeight() - 1;

			// create a rect in coordinates on this preview
			int w = Math.abs( e.getX() - mousePos.x );
			int h = Math.abs( e.getY() - mousePos.y );
			int x = Math.min( mousePos.x, e.getX() );
			int y = Math.min( mousePos.y, e.getY() );

			Rectangle rect = new Rectangle( x, y, w, h );

			previewUI.setDashRect( rect );
			JScrollBar adjuster;
			adjuster = scrollRuler.getHorizontalScrollBar();
			if( adjuster != null )
			{
				// Auto-scrolls so that a pointer past the visible edge sits back on that edge,
				// e.g. mx 900 with value 300 and visible amount 500 sets the value to 400.
				if( mx > adjuster.getValue() + adjuster.getVisibleAmount() )
					adjuster.setValue( mx - adjuster.getVisibleAmount() );
				else if( mx < adjuster.getValue()  )
					adjuster.setValue( mx );
			}
			adjuster = scrollRuler.getVerticalScrollBar();
			if( adjuster != null )
			{
				if( my > adjuster.getValue() + adjuster.getVisibleAmount() )
					adjuster.setValue( my - adjuster.getVisibleAmount() );
				else if( my < adjuster.getValue()  )
					adjuster.setValue(  my );
			}

			// draw the dashed rect
			previewUI.repaint( rect );
			return;
		}
		else
		{
			// pan the view while the move cursor is shown
			if( previewUI.getCursor() == Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) )
			{
				if( scrollRuler.getVerticalScrollBar() != null )
					scrollRuler.getVerticalScrollBar().setValue( (int)( scrollRuler.getVerticalScrollBar().getValue() + ( mousePos.getY() - my ) ) );
				if( scrollRuler.getHorizontalScrollBar() != null )
					scrollRuler.getHorizontalScrollBar().setValue( (int)( scrollRuler.getHorizontalScrollBar().getValue() + ( mousePos.getX() - mx ) ) );
			}
		}

	}

	public void mouseMoved( MouseEvent e )
	{
		// Hover updates are skipped while drag-zoom or space panning owns the cursor. A null
		// result from the preview means nothing is under the pointer, so the cursor goes back to
		// the default.
		if( !draggingZoom && !spacePressed )
		{
			if( previewUI.mouseMoved( e ) == null )
			{
				previewUI.setCursor( Cursor.getDefaultCursor() );
			}
		}
	}

	public void mouseClicked( MouseEvent e )
	{
	}


	/**
	 * Records the button and point for mouseDragged and mouseReleased; with no cut file nothing is
	 * recorded.
	 */
	public void mousePressed( MouseEvent e )
	{
		if( job.getCutFile() == null )
			return;

		mouseButton = e.getButton();

		mousePos = e.getPoint();

		if( spacePressed )
		{
			previewUI.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
		}
		else if( draggingZoom )
		{
			// do nothing.  Wait until the user releases
		}
		else
		{
			// The hit shape, or null, decides whether a later drag moves a shape or draws a
			// selection.
			dragShape = previewUI.mousePressed( e );
			if( dragShape == null )
			{
				previewUI.setCursor( Cursor.getDefaultCursor() );
			}
		}
	}

	/**
	 * The button and pressed shape are reset before the early return, so a release always ends a
	 * shape drag.
	 */
	public void mouseReleased( MouseEvent e )
	{
		mouseButton = -1;

		dragShape = null;

		if( job ==  null || job.getCutFile() == null )
			return;

		if( e.isPopupTrigger() )
		{
			previewUI.mouseReleased( e );
		}
		else if( draggingZoom )
		{
			// get the new zoom amount
			draggingZoom = false;
			dragZoomButton.setSelected( false );
			scrollRuler.drawDashRect( false );
			previewUI.setDashRect( null );

			// The centre uses the signed size, so it is correct in any drag direction.
			Rectangle rect = new Rectangle( mousePos.x, mousePos.y, e.getX() - mousePos.x, e.getY() - mousePos.y );

			// we need the center of the zoom rect
			Point center = new Point( mousePos.x + rect.width/2, mousePos.y + rect.height/2 );

			// size of the dragged rect, used for the zoom ratio
			int realWidth = Math.abs( mousePos.x - e.getX() );
			int realHeight = Math.abs( mousePos.y - e.getY() );

			double wRatio = (double)scrollRuler.getViewport().getSize().width / (double)realWidth;
			double hRatio = (double)scrollRuler.getViewport().getSize().height / (double)realHeight;
			// The zoom grows by the ratio that makes the dragged box fill the viewport. E.g. a
			// viewport of 800x600 and a box of 200x100 give ratios 4 and 6, so a zoom of 0.5
			// becomes 2.0. A box of zero size gives an infinite ratio, which setZoom clamps to
			// maxZoom.
			double newZoom = currentZoom * Math.min( wRatio, hRatio );

			double oldZoom = currentZoom;

			// set the zoom
			setZoom( newZoom, false );

			// This ratio comes from the zoom setZoom actually applied, after clamping.
			double actualZoom = currentZoom/oldZoom;

			// scale the center by the same zoom and get the scroll bars
			Point newCenter = new Point( (int)( (double)center.x * actualZoom ), (int)( (double)center.y * actualZoom ) );

			int x = newCenter.x - scrollRuler.getViewport().getSize().width/2;
			int y = newCenter.y - scrollRuler.getViewport().getSize().height/2;


			scrollRuler.getHorizontalScrollBar().setValue( x );
			scrollRuler.getVerticalScrollBar().setValue( y );
		}
		else if( draggingSelection )
		{
			draggingSelection = false;

			// create a selection rect in coordinates on this preview
			int w = Math.abs( e.getX() - mousePos.x );
			int h = Math.abs( e.getY() - mousePos.y );
			int x = Math.min( mousePos.x, e.getX() );
			int y = Math.min( mousePos.y, e.getY() );

			Rectangle rect = new Rectangle( x, y, w, h );

			// The modifier state is passed through with the rectangle; the job is told afterwards
			// so that other views follow the selection.
			previewUI.selectShapes( rect, e.isControlDown() );
			previewUI.setDashRect( null );

			// refresh the selection in the UI
			job.updateUISelection();
		}
		else if( !spacePressed )
		{
			// A plain click or a release after a shape drag goes to the preview; a null result
			// means nothing was under the pointer.
			if( previewUI.mouseReleased( e ) == null )
			{
				previewUI.setCursor( Cursor.getDefaultCursor() );
			}
		}
	}

	public void mouseEntered( MouseEvent e )
	{
		previewUI.updateShapesOnScreen();
	}

	public void mouseExited( MouseEvent e )
	{
	}

	public void adjustmentValueChanged( AdjustmentEvent e )
	{

		// Waits until a thumb drag ends before resetting the shapes cached as on-screen.
		if( e.getValueIsAdjusting() )
			return;

		previewUI.resetShapesOnScreen();
	}


	public void keyTyped( KeyEvent e ){}

	/**
	 * Page Up and Page Down scroll the vertical bar by one block increment; consuming the event
	 * keeps other key handlers from acting on it too.
	 */
	public void keyPressed( KeyEvent e )
	{
		if( e.getKeyCode() == KeyEvent.VK_PAGE_UP )
		{
			// consume this so that it doesn't bubble
			e.consume();

			// get the vertical scrollbar
			JScrollBar bar = scrollRuler.getVerticalScrollBar();
			// it has a block increment
			bar.setValue( bar.getValue() - bar.getBlockIncrement( 1 ) );
		}
		else if( e.getKeyCode() == KeyEvent.VK_PAGE_DOWN )
		{
			// consume this so that it doesn't bubble
			e.consume();

			// get the vertical scrollbar
			JScrollBar bar = scrollRuler.getVerticalScrollBar();
			// go down
			bar.setValue( bar.getValue() + bar.getBlockIncrement( 1 ) );
		}
	}
	public void keyReleased( KeyEvent e ){}

	public void dragEnter( DropTargetDragEvent e )
	{
		// Drags onto non-Windows systems are accepted without inspecting their data.
		if( !SystemUtils.isWindows() )
		{
			e.acceptDrag( acceptableActions );
			return;
		}

		// only a single .xml file from a file list is accepted
		try
		{
			// Flavors are tried in the order of the flavor array; a flavor that yields null data
			// moves on to the next one. A file list is accepted only if it holds a single File
			// whose path ends in ".xml", and the check is case-sensitive. A list of several files,
			// a string, a list whose first item is not a File, or any exception ends in a
			// rejection.
			for( int i = 0; i < flavor.length; i++ )
			{
				if( e.isDataFlavorSupported( flavor[i] ) )
				{
					Object data = e.getTransferable().getTransferData( flavor[i] );

					if( data == null )
						continue;

					if( i != LIST_FLAVOR )
						break;

					List list = (List)data;
					if( list.size() > 1 )
					{
						e.rejectDrag();
						return;
					}
					File file;
					if( ( list.get( 0 ) instanceof File ) == true )
					{
						file = (File)list.get( 0 );
					}
					else
					{
						break;
					}
					if( file.getAbsolutePath().endsWith( ".xml" ) )
					{
						e.acceptDrag( acceptableActions );
						return;
					}
					e.rejectDrag();
					return;
				}
			}
		}
		catch( UnsupportedFlavorException ex )
		{
			ex.printStackTrace();
		}
		catch( java.io.IOException ex )
		{
			ex.printStackTrace();
		}

		e.rejectDrag();
	}

	public void dragOver( DropTargetDragEvent e ){}

	public void dropActionChanged( DropTargetDragEvent e ){}

	public void dragExit( DropTargetEvent e )
	{
	}

	/**
	 * The first supported flavor that yields data decides the file. A list must hold one item; if
	 * that item is a File it must end in ".xml", otherwise file stays null. A string is used as a
	 * path with no extension check. A non-null file replaces the job's cut document.
	 */
	public void drop( DropTargetDropEvent e )
	{
		File file = null;
		try
		{
			e.getTransferable().getTransferDataFlavors();

			for( int i = 0; i < flavor.length; i++ )
			{
				if( e.isDataFlavorSupported( flavor[i] ) )
				{
					// The drop is accepted before its data is read; the rejectDrop calls below
					// then refuse it after the data has been read.
					e.acceptDrop( acceptableActions );

					Object data = e.getTransferable().getTransferData( flavor[i] );

					if( data != null )
					{
						if( i == LIST_FLAVOR )
						{
							List list2 = (List)data;
							if( list2.size() > 1 )
							{
								e.rejectDrop();
								return;
							}
							if( ( list2.get( 0 ) instanceof File ) == true )
							{
								file = (File)list2.get( 0 );
								String path = file.getAbsolutePath();
								if( !path.endsWith( ".xml" ) )
								{
									e.rejectDrop();
									return;
								}
							}
							break;
						}
						else if( i == STRING_FLAVOR )
						{
							// a dropped string may start with "file:///"; turn it into a plain path
							// and drop the first line break

							String ax = (String)data;

							if( ax.startsWith( "file:///" ) )
							{
								ax = ax.replaceFirst( "file:///", "/" );
								ax = ax.replaceFirst( "\\r\\n", "" );
							}

							file = new File( ax );
							break;
						}
					}
				}
			}
		}
		catch( UnsupportedFlavorException ex )
		{
			ex.printStackTrace();
		}
		catch( java.io.IOException ex )
		{
			ex.printStackTrace();
		}

		if( file != null )
			job.setCutDocument( new CutDocument( file ) );
		
	}



	/**
	 * A settings change reloads the ruler settings, the banner and the path animation. ZoomMessage
	 * types other than 0, 1 and 2 are ignored.
	 */
	public void receiveMessage( Object provider, Message c )
	{
		if( c instanceof AdminSettingsChangedMessage == true )
		{
			scrollRuler.loadSettings();
			setFeedDirection();
			setPathAnimation();
		}
		else if( c instanceof ZoomMessage == true )
		{
			// zoom types: 0 = in, 1 = out, 2 = fit to window
			switch( ((ZoomMessage)c).getZoomType() )
			{
				case 0:
				{
					zoomIn();
				}
				break;
				
				case 1:
				{
					zoomOut();
				}
				break;
				
				case 2:
				{
					zoomToFit();
				}
				break;
			}
		}
	}



	public JComponent getComponent()
	{
		return this;
	}

	/**
	 * Called with a job event, or with null. The cut button depends on whether any layer has a
	 * visible path. SELECTION_CHANGE only refreshes the selection and returns before any zoom or
	 * button enabling. New jobs and size changes reset the zoom limits and refit. Afterwards the
	 * controls are enabled only when the job is active and has a cut file.
	 */
	public void updateProxy( Object changeData )
	{
		// see if we have a paths that are visible
		boolean cuttable = false;

		if ( job != null &&
			  job.getCutFile() != null )
		{
			LinkedList<CutLayer> layers = job.getCutFile().getLayers();
			Iterator layersIt = layers.iterator();
			// The inner break leaves only the path loop; the remaining layers are still walked,
			// but cuttable stays true once set.
			while ( layersIt.hasNext() )
			{
				CutLayer currentLayer = ( CutLayer ) layersIt.next();
				LinkedList currentPaths = currentLayer.getPaths();
				Iterator pathsIt = currentPaths.iterator();
				while ( pathsIt.hasNext() )
				{
					CutPath currentPath = ( CutPath ) pathsIt.next();
					if ( currentPath.isVisible() )
					{
						cuttable = true;
						break;
					}
				}
			}
		}

		cutButton.setEnabled( cuttable );

		if ( changeData != null  )
		{
				// if we are just changing selection, don't bother with
			// zoom calculations
			if( changeData.equals( CutJob.EventType.SELECTION_CHANGE ) )
			{
				previewUI.updateSelection();
				return;
			}
			else if ( changeData.equals( CutJob.EventType.NEW_CUT_JOB ) )
			{
				// currentZoom 0.0 matches no real zoom, so zoomToFit's setZoom always applies the
				// freshly computed fit.
				minZoom = 0.01;
				currentZoom = 0.0;
				previewUI.resetShapesOnScreen();
				zoomToFit();
				setPathAnimation();
			}
			else if( changeData.equals( CutJob.EventType.SIZE_CHANGE)  )
			{
				minZoom = 0.01;
				currentZoom = 0.0;
				previewUI.resetShapesOnScreen();
				zoomToFit();
				setPathAnimation();
			}
			else if( changeData.equals( CutJob.EventType.PATH_CHANGE )  )
			{
				previewUI.resetShapesOnScreen();
				
			}
		}

		if ( job.hasActiveJob() &&
			  job.getCutFile() != null )
		{
			cutButton.setEnabled( cuttable );
			zoomInButton.setEnabled( true );
			zoomOutButton.setEnabled( true );
			zoomCombo.setEnabled( true );
			dragZoomButton.setEnabled( true );
		}
		else
		{
			cutButton.setEnabled( false );
			zoomInButton.setEnabled( false );
			zoomOutButton.setEnabled( false );
			zoomCombo.setEnabled( false );
			dragZoomButton.setEnabled( false );
		}

		// Revalidating the viewport after the preview update keeps the scroll ranges in step with
		// the new preferred size.
		previewUI.update();
		previewUI.invalidate();
		scrollRuler.getViewport().validate();
	}

	/**
	 * Looks up localized text under CutBasicPreview's resource key; FeedPanel uses it for its
	 * caption too.
	 */
	static String getString( String key )
	{
		return ( ResourceProvider.Factory.getInstance().getString( CutBasicPreview.class, key ) );
	}
}
