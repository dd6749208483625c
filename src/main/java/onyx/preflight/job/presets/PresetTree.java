package onyx.preflight.job.presets;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.utils.ImageUtil;

/**
 * Tree view showing presets and preset containers in a folder based view like a directory.
 */
public class PresetTree extends JTree
{ 
	private Point startDrag;

	private Point endDrag;

	private BufferedImage image = null;
	private Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f );
	private boolean isPrinting = false;

	private TreePath dropPath;
	private boolean dropBefore;
	private boolean dragging = false;

	private PresetTreeRenderer renderer;
	
	/**
	 * Create preset tree view.
	 */
	public PresetTree()
	{
		super();
		
		this.setModel( new PresetTreeModel( this ) );
		this.renderer = new PresetTreeRenderer( this );
		this.setCellRenderer( renderer );
		this.setSelectionModel( new PresetTreeSelectionModel( this ) );
		this.setRootVisible( false );
		this.getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
		this.setShowsRootHandles( true );
	}
	
	/**
	 * Stops the tree from needing to check whether a node has "been visited" to sort and
	 * add child nodes. 
	 */
	@Override
	public boolean hasBeenExpanded( final TreePath path )
	{
		return true;
	}

	/**
	 * Set the active drop location on the tree view.
	 * @param dropPath the path to drop in.
	 * @param dropBefore true if draw a drop line above tree path, false if drop below the drop path.
	 */
	public void setDropPath( final TreePath dropPath, final boolean dropBefore )
	{
		this.dropPath = dropPath;
		this.dropBefore = dropBefore;
	}
	
	/**
	 * Get the active drop location path.
	 * @return the active drop location path.
	 */
	public TreePath getDropPath()
	{
		return dropPath;
	}

	/**
	 * Set the highlight cell renderer path.
	 * @param dropPath the highlight cell renderer path.
	 */
	public void setHighlightPath( final TreePath dropPath )
	{
		renderer.setHighlightPath( dropPath );
	}
	
	/**
	 * Get whether drop position is above or below target path.
	 * @return true if dropping before, false if dropping after.
	 */
	public boolean isBefore()
	{
		return dropBefore;
	}

	/**
	 * Set the drag start position.
	 * @param startDrag the drag start position.
	 */
	public void setStartDrag( final Point startDrag )
	{
		this.startDrag = startDrag;
	}

	/**
	 * Get the drag start position.
	 * @return the drag start position.
	 */
	public Point getStartDrag()
	{
		return startDrag;
	}

	/**
	 * Set the drag end position.
	 * @param endDrag the drag end position.
	 */
	public void setEndDrag( final Point endDrag )
	{
		this.endDrag = endDrag;
	}

	/**
	 * Get the drag end position.
	 * @return the drag end position.
	 */
	public Point getEndDrag()
	{
		return endDrag;
	}

	/**
	 * Set whether a drag is in progress.
	 * @param dragging whether a drag is currently taking place.
	 */
	public void setDragging( final boolean dragging )
	{
		this.dragging = dragging;
	}

	/**
	 * Determine whether a drag is in progress.
	 * @return true if a preset is being dragged by a user, false otherwise.
	 */
	public boolean isDragging()
	{
		return dragging;
	}

	/**
	 * Paint the tree needing special draw functions for moving.
	 * @param g the graphics draw context. 
	 */
	@Override
	public void paint( final Graphics g )
	{
		// NullPointerException and InternalError from the normal paint are swallowed so that the
		// drag overlay below can still be drawn.
		try
		{
			super.paint( g );
		}
		catch( NullPointerException | InternalError e )
		{
			//Ignore
		}

		final TreePath[] selectedPaths = this.getSelectionPaths();

		if( dragging )
		{
			// draw the selected cell(s) as they are dragged around
			if( image == null )
			{
				isPrinting = true;
				image = ImageUtil.createOnscreenImage( this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE );
				final Graphics offscreen = image.getGraphics();

				print( image.getGraphics() );
				offscreen.dispose();
				isPrinting = false;
			}

			// The drag offset needs both drag points to be set before dragging is set to true;
			// otherwise this line throws NullPointerException.
			final int dx = endDrag.x - startDrag.x;
			final int dy = endDrag.y - startDrag.y;

			if( image != null && !isPrinting )
			{
				final Graphics2D g2d = (Graphics2D)g;
				g2d.setComposite( alphaComposite );

				for( final TreePath tp : selectedPaths )
				{
					final Rectangle r = this.getPathBounds( tp );

					// Each selected row is copied from the snapshot and redrawn shifted by the
					// drag offset, at the 0.4 alpha set on g2d.
					g.drawImage( image, dx + r.x, dy + r.y, dx + r.x + r.width, dy + r.y + r.height, r.x, r.y, r.x + r.width, r.y + r.height, null );
				}
			}

			// flag the selected cell under the drop target
			if( dropPath != null && !isPrinting )
			{
				final Rectangle r = this.getPathBounds( dropPath );

				final Rectangle rHighlight = this.getPathBounds( renderer.getHighlightPath() );

				if( rHighlight != null )
				{
					g.setColor( Color.black );

					int y = 0;

					// The drop line is drawn at the top edge of the target row when dropping
					// before it, and at the bottom edge otherwise. It is two pixels thick and
					// stops 10 pixels short of the right edge.
					if( dropBefore )
					{
						y = (int) r.getY();
					}
					else
					{
						y = (int) ( r.getY() + r.getHeight() );
					}

					int x = (int) rHighlight.getX();
					
					g.drawLine( x, y, this.getBounds().getSize().width - 10, y );
					y++;
					g.drawLine( x, y, this.getBounds().getSize().width - 10, y );
				}
			}
		}
		else
		{
			// The snapshot is cleared when no drag is active, so the next drag captures the tree
			// as it is then.
			image = null;
		}
	}
}
