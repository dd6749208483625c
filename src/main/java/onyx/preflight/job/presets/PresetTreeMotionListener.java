package onyx.preflight.job.presets;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.tree.TreePath;

/**
* Listens for mouse motion events on the PresetTree.
*/
class PresetTreeMotionListener extends MouseMotionAdapter {

   /** The user interface object. */
   final PresetUI ui;

   /**
    * Create an instance.
    *
    * @param ui The user interface object.
    */
   PresetTreeMotionListener(PresetUI ui) {
      super();
      this.ui = ui;
   }

   /**
    * @see MouseMotionListener#mouseDragged(MouseEvent)
    */
   @Override
   public void mouseDragged(MouseEvent e) {
      // If we allow this type of dragging operation, process it.
      if (ui.draggingPresetsEnabled) {
         // If it is a drag and drop operation, then process it.
         if (ui.tree.isDragging()) {
            // Highlight the node being dragged over if it is a container,
            // or if it is a preset and the drag node is a preset.
            boolean highlight = false;
            // The drop marker is cleared at each move so it only persists while over a preset.
            ui.tree.setDropPath(null, false);
            TreePath path = ui.tree.getPathForLocation(e.getX(), e.getY());
            if (path != null) {
               if (path.getLastPathComponent() instanceof PresetContainer) {
                  highlight = true;
               }
               if (path.getLastPathComponent() instanceof Preset &&
                  ui.draggingPath.getLastPathComponent() instanceof Preset) {
                  highlight = true;

                  // Compute the drop location halfway through the node.
                  Rectangle rect = ui.tree.getPathBounds(path);
                  // The upper half of the row means insert before, the lower half after; for a
                  // 20-pixel row at y=100, y below 110 is before.
                  if (e.getY() < rect.getY() + rect.getHeight() / 2) {
                     ui.tree.setDropPath(path, true);
                  }
                  else {
                     ui.tree.setDropPath(path, false);
                  }
               }
               // Hovering over the dragged node itself is never a valid target.
               if (path.getLastPathComponent() == ui.draggingPath.getLastPathComponent()) {
                  highlight = false;
               }
            }
            if (highlight) {
               ui.tree.setHighlightPath(path);
               ui.tree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            else {
               ui.tree.setHighlightPath(null);
               ui.tree.setCursor(ui.invalidDrop);
            }
         }

         // If drag mode has not been started.
         if (ui.tree.getStartDrag() == null) {
            ui.tree.setStartDrag(e.getPoint());
            ui.tree.setEndDrag(e.getPoint());
         }
         else {
            ui.tree.setEndDrag(e.getPoint());
         }

         // If the drag mode has started, then set it to do a drag and drop operation if they mouse has moved more
         // than 5 pixels in either direction.
         int xDist = Math.abs(ui.tree.getStartDrag().x - ui.tree.getEndDrag().x);
         int yDist = Math.abs(ui.tree.getStartDrag().y - ui.tree.getEndDrag().y);
         // Dragging starts only after more than 5 pixels of movement on either axis, so small
         // jitter during a click is not treated as a drag.
         if (xDist > 5 || yDist > 5) {
            ui.tree.setDragging(true);
         }

         ui.tree.repaint();
      }
   }
}
