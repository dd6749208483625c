package onyx.mediamanager.steps;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import onyx.framework.utils.ImageUtil;

/** 
 * JTree extension for drag and drop
 */
class ViewMediaLibraryStep$MediaTree extends JTree {
  // these are the start and end points (rectangle to be drawn) of the
  // selection's bounding box when drag highlighting
  Point startDrag;
  Point endDrag;
  
  /**
   * Snapshot of the whole tree taken at the start of a media drag; reset whenever no media drag is
   * in progress.
   */
  private BufferedImage image = null;
  private Composite alphaComposite;
  /**
   * Set while the tree prints itself into the snapshot, because print calls paint again, and the
   * overlay must not be drawn into the snapshot.
   */
  private boolean isPrinting = false;

  final ViewMediaLibraryStep step;
  
  public ViewMediaLibraryStep$MediaTree(ViewMediaLibraryStep step, TreeModel model) {
    super(model);
    this.step = step;
    alphaComposite = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, (float) 0.4);
  }

  public TreePath[] getPathBetweenRows(int index0, int index1) {
    return super.getPathBetweenRows(index0, index1);
  }
  
  // used for drawing the image that is being dragged and 
  // the dashed highlight rectangle
  public void paint(Graphics g) {
    // Exceptions thrown while painting the tree are swallowed so the drag overlay is still drawn.
    try{
      super.paint(g);
    }
    catch(NullPointerException e){}
    catch(java.lang.InternalError e){}
    
    TreePath[] selectedPaths = this.getSelectionPaths();

    if(step.draggingHighlight) {
      
      image = null;

      int x1, y1, x2, y2;
        
      if((startDrag != null) && (endDrag != null)) {
        // Normalises the two corners so the rectangle is drawn whatever the drag direction; for
        // example start (50,40) and end (10,70) give x from 10 to 50 and y from 40 to 70.
        x1 = Math.min(startDrag.x, endDrag.x);
        y1 = Math.min(startDrag.y, endDrag.y);
          
        x2 = x1 + Math.abs(startDrag.x - endDrag.x);
        y2 = y1 + Math.abs(startDrag.y - endDrag.y);
          
        // draw the rectangle
        ImageUtil.drawDashedRectangle(g, x1, y1, x2, y2, 1.0f, 1.0f, Color.BLACK, Color.WHITE);
      }                    
    }
    else if(step.draggingMedias) {

    // take a snapshot of the tree, saving it to an image.  Below,
    // we composite parts of this image at the dragged offset to give the illusion that the nodes
    // are being dragged.
      if(image == null) {
        isPrinting = true;
                    
        image = ImageUtil.createOnscreenImage(this.getWidth(), this.getHeight(), 
            java.awt.Transparency.TRANSLUCENT);
        Graphics imageBuffer = image.getGraphics();
        this.print(image.getGraphics());
        imageBuffer.dispose();
        
        isPrinting = false;
      }        

      
      // Offset of the pointer from where the drag started; each selected row is redrawn shifted by
      // this amount.
      int xDelta = endDrag.x - startDrag.x;
      int yDelta = endDrag.y - startDrag.y;
        
      if((image != null) && !isPrinting) {
        ((Graphics2D)g).setComposite(alphaComposite);
          
        // draw the image of the selected nodes at a certain place
        for(int i = 0; i < selectedPaths.length; i++ ){
          Rectangle bounds = getPathBounds(selectedPaths[i]);
          // Copies each selected row's area from the snapshot to the same area moved by the drag
          // offset.
          g.drawImage(image, bounds.x+xDelta, bounds.y+yDelta, 
              bounds.x+xDelta + bounds.width, bounds.y+yDelta + bounds.height,
              bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, null);
        }
      }
    }
    else {
      image = null;
    }
  }
}
