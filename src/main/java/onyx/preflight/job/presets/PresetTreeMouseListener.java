package onyx.preflight.job.presets;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.Position;
import javax.swing.tree.TreePath;

/**
* Listens for mouse events on the PresetTree.
*/
class PresetTreeMouseListener extends MouseAdapter {

   /** The user interface object. */
   final PresetUI ui;

   /**
    * Create an instance.
    *
    * @param ui The user interface object.
    */
   PresetTreeMouseListener(PresetUI ui) {
      super();
      this.ui = ui;
   }

   /**
    * @see MouseListener#mousePressed(MouseEvent)
    */
   @Override
   public void mousePressed(MouseEvent e) {

      // Handle initial mouse down. First get the path under the mouse.
      if (e.getButton() == MouseEvent.BUTTON1) {
         // The pressed path is remembered as the drag source; release and motion handlers both
         // read it.
         ui.draggingPath = ui.tree.getPathForLocation(e.getX(), e.getY());

         // Bail out if a path does not exist here. This is a click in empty space.
         if (ui.draggingPath == null) {
            // Clicking empty space clears the selection and any drag state.
            ui.tree.setSelectionPath(null);
            ui.tree.setDragging(false);
            ui.draggingPresetsEnabled = false;
         }
         else {
            // Shift modified mouse down selects only this node.
            if ( (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0) {
               ui.tree.setSelectionPath(ui.draggingPath);
            }
            // Control modified mouse down does not start a drag.
            if( (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) {
               ui.draggingPresetsEnabled = false;
            }
            else {
               // The root node is never draggable; any other node may start a drag unless Ctrl is
               // held.
               ui.draggingPresetsEnabled =
                  (ui.draggingPath.getLastPathComponent() != ui.tree.getModel().getRoot());
            }
         }
      }
      else {
         ui.tree.setDragging(false);
         ui.draggingPresetsEnabled = false;
      }

      // If it is a right click, and the current selection does not contain this node, clear the selection
      // and set the selection to this node. This allows subsequent commands to be bound to this one
      // node.
      if (e.getButton() == MouseEvent.BUTTON3) {
         TreePath path = ui.tree.getPathForLocation(e.getX(), e.getY());
         // A right click inside an existing multi-selection keeps it, so popup commands act on all
         // selected nodes.
         if (!ui.tree.isPathSelected(path)) {
            ui.tree.setSelectionPath(path);
         }
      }
   }

   /**
    * @see MouseListener#mouseReleased(MouseEvent)
    */
   @Override
   public void mouseReleased(MouseEvent e) {

      // Do drag and drop.
      if (ui.draggingPresetsEnabled) {

         // This is a drag and drop operation, so update the tree.
         if (ui.tree.isDragging()) {

            TreePath path = ui.tree.getPathForLocation(e.getX(), e.getY());

            if (path != null && ui.draggingPath != null) {
               // Dropping under or on a container.
               if (path.getLastPathComponent() instanceof PresetContainer) {
                  PresetContainer destCon = (PresetContainer)path.getLastPathComponent();

                  // Moving a preset.
                  if (ui.draggingPath.getLastPathComponent() instanceof Preset) {
                     Preset p = (Preset)ui.draggingPath.getLastPathComponent();
                     PresetContainer srcCon =
                        (PresetContainer)ui.draggingPath.getParentPath()
                           .getLastPathComponent();
                     // Dropping a preset onto its current container does nothing, which avoids a
                     // self-move.
                     if (srcCon != destCon) {
                        PresetManager.getInstance().movePreset(p, srcCon, destCon);
                        ui.tree.updateUI();
                     }
                  }
                  // Moving a container.
                  else if (ui.draggingPath.getLastPathComponent() instanceof PresetContainer) {
                     PresetContainer srcCon = (PresetContainer)ui.draggingPath
                        .getLastPathComponent();
                     PresetContainer parent =
                        (PresetContainer)ui.draggingPath.getParentPath()
                           .getLastPathComponent();
                     // Dropping a container onto itself or onto its current parent is ignored.
                     // Dropping a container into one of its own descendants is ignored too.
                     if (parent != destCon && srcCon != destCon
                        && !ui.draggingPath.isDescendant(path)) {
                        PresetManager.getInstance().moveContainer(srcCon, parent, destCon);
                        ui.tree.updateUI();
                     }
                  }
                  ui.tree.expandPath(path);
               }
               // Dropping under or on a preset.
               else if (path.getLastPathComponent() instanceof Preset &&
                  ui.draggingPath.getLastPathComponent() instanceof Preset) {
                  Preset p = (Preset)ui.draggingPath.getLastPathComponent();
                  // The drop path is set by the motion listener; if it was never set the method
                  // returns early, skipping the cleanup below.
                  TreePath dropPath = ui.tree.getDropPath();
                  if (dropPath == null) {
                     return;
                  }
                  Preset pdrop = (Preset)dropPath.getLastPathComponent();
                  PresetContainer srcCon =
                     (PresetContainer)ui.draggingPath.getParentPath().getLastPathComponent();
                  PresetContainer destCon =
                     (PresetContainer)path.getParentPath().getLastPathComponent();
                  int oldIndex =
                     PresetManager.getInstance().getIndexOfPreset(p, srcCon);
                  int newIndex =
                     PresetManager.getInstance().getIndexOfPreset(pdrop, destCon);
                  // Within one container the drop index is adjusted by one to account for the
                  // before/after half: if the drop target is above the moved preset and the drop
                  // is in the lower half, it lands after the target; if the target is below and
                  // the drop is in the upper half, it lands before the target.
                  if (srcCon == destCon && p != pdrop) {
                     if (newIndex < oldIndex && !ui.tree.isBefore()) {
                        newIndex++;
                     }
                     else if (newIndex > oldIndex && ui.tree.isBefore()) {
                        newIndex--;
                     }
                     PresetManager.getInstance()
                        .movePreset(p, srcCon, destCon, newIndex);
                     ui.tree.updateUI();
                  }
                  else if (srcCon != destCon) {
                     // Across containers no removal shifts indices, so only the lower-half drop
                     // moves the insert point one after the target.
                     if (!ui.tree.isBefore()) {
                        newIndex++;
                     }
                     PresetManager.getInstance()
                        .movePreset(p, srcCon, destCon, newIndex);
                     ui.tree.updateUI();
                  }
               }

               // Try to find the matching node and select it.
               String match = null;
               if (ui.draggingPath.getLastPathComponent() instanceof Preset) {
                  match = ((Preset)ui.draggingPath.getLastPathComponent()).getName();
               }
               else {
                  match =
                     ((PresetContainer)ui.draggingPath.getLastPathComponent()).getName();
               }
               // Reselection searches by name forward from the drop row, so the first node with
               // the same name prefix after that row is selected, which may not be the moved node.
               int row = ui.tree.getRowForPath(path);
               TreePath newPath =
                  ui.tree.getNextMatch(match, row, Position.Bias.Forward);
               if (newPath != null) {
                  ui.tree.setSelectionPath(newPath);
               }
            }
         }
         // Drag state is reset even when no drop happened, so the next press starts clean.
         ui.tree.setStartDrag(null);
         ui.tree.setEndDrag(null);
         ui.tree.setDragging(false);
         ui.draggingPresetsEnabled = false;
         ui.tree.setHighlightPath(null);
         ui.tree.setCursor(Cursor.getDefaultCursor());
         ui.tree.repaint();
      }

      // Handle popup menu.
      if (e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON3) {
         ui.updateButtons();
         ui.treeMenu.show(ui.tree, e.getX(), e.getY());
      }
      // Handle double click operations.
      else if (e.getClickCount() == 2) {
         // A double click applies the selected preset to the active pages and sources.
         ui.updateTreeSelection(ui.tree.getLastSelectedPathComponent(), true);
      }
   }
}
