package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/** 
 * Tree selection model, binds selections to few mouse and keyboard events
 */
class ViewMediaLibraryStep$MediaTreeSelectionModel extends DefaultTreeSelectionModel {
  /**
   * True while the mouse is held on a node; set from outside through setPressed.
   */
  private boolean pressed = false;
  final ViewMediaLibraryStep step;
  
  ViewMediaLibraryStep$MediaTreeSelectionModel(ViewMediaLibraryStep step) {
    this.step = step;
  }
  
  public void setPressed(boolean b) {
    this.pressed = b;
  }
  
  // prevent selection of multiple nodes with different parents 
    public void setSelectionPaths(TreePath[] pPaths) {  
      // Null or empty selections are passed through unchanged, which clears the selection.
      if(pPaths == null || pPaths.length == 0) {
        super.setSelectionPaths(pPaths);
        return;
      }
      TreePath[] currentSelection = this.getSelectionPaths();
      
      if(currentSelection != null && currentSelection.length !=0) {
        
        // see if a single node is being pressed with the mouse
        // that is already part of the current selection
        if(pPaths.length == 1 && pressed) {
          boolean changingSelection = false;
          for(int i=0; i < currentSelection.length; i++) {
            // the pressed node is already selected
            if(currentSelection[i] == pPaths[0]) {
              changingSelection = true;
            }
          }
          if(changingSelection)
            return;
        }
        
        // The current selection is assumed to share one parent, so the first path stands for all
        // of them.
        TreePath parent = currentSelection[0].getParentPath();
        
        // this for loop makes sures that across the entire list of to-
        // be-come-seleceted TreePaths, there are none with a parent path different from the
        // current parent.
        for(int i = 0; i < pPaths.length; i++ ) {
          if(!Objects.equals(parent, pPaths[i].getParentPath())) {
            // selected a node with a different parent as the currently selected one
            super.setSelectionPaths(new TreePath[] {step.pressedPath});
            return;
          }
        }
      }
      else {
        // check if we are trying to select medias across different groups
        ArrayList array = new ArrayList();
        
        for(int i=0; i<pPaths.length; i++) {
          if(array.contains(pPaths[i].getParentPath()) == false) {
            array.add(pPaths[i].getParentPath());
          }
        }
        
        // With no current selection, paths spread over several parents collapse to the last one.
        if(array.size() > 1) {
          // select only the last media we just pressed
          TreePath path = pPaths[pPaths.length-1];
          super.setSelectionPaths(new TreePath[] {path});
          return;
        }          
      }
      super.setSelectionPaths(pPaths);
    }
    
    public void addSelectionPath(TreePath pPath) {
      if(pPath == null)
        return;
      
      TreePath[] currentSelection = this.getSelectionPaths();
      if(currentSelection == null || currentSelection.length == 0) {
        super.setSelectionPath(pPath);
      }
      else {
        // A path with the same parent is added; one with a different parent replaces the
        // selection.
        if(Objects.equals(currentSelection[0].getParentPath(), pPath.getParentPath())) {
          super.addSelectionPath(pPath);
        }
        else {
          // a different parent replaces the current selection
          super.setSelectionPath(pPath);
        }
      }
      super.addSelectionPath(pPath);      
    }
    
    /**
     * Null or empty input is ignored instead of clearing the selection.
     */
    public void addSelectionPaths(TreePath[] pPaths) {
      if(pPaths == null || pPaths.length == 0) {
        return;
      }

      TreePath[] currentSelection = this.getSelectionPaths();
      
      if(currentSelection == null || currentSelection.length == 0) {
        ArrayList array = new ArrayList();
        
        for(int i=0; i<pPaths.length; i++) {
          // Removes duplicate paths, so more than one distinct path with nothing selected keeps
          // only the last path.
          if(array.contains(pPaths[i]) == false)
            array.add(pPaths[i]);
        }
        
        if(array.size() > 1) {
          // select only the last media we just pressed
          TreePath path = pPaths[pPaths.length-1];
          super.setSelectionPaths(new TreePath[] {path});
          return;
        }
      }
      else {
            // keep the selection within the parent of the current selection
            TreePath parent = currentSelection[0].getParentPath();
            for(int i = 0; i < pPaths.length; i++ ) {
              // The first path whose parent differs becomes the only selection.
              if(!Objects.equals(parent, pPaths[i].getParentPath())) {
                super.setSelectionPaths(new TreePath[] {pPaths[i]});
                return;
              }
            }
      }
      super.addSelectionPaths(pPaths);
    }
}
