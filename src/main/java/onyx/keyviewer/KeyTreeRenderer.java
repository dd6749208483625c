/*
 * Draws each tree row with the default label renderer, then replaces its icon. A KeyItem with a
 * Boolean value gets the tree's checked icon for true and its unchecked icon for false; every
 * other item gets no icon.
 */
package onyx.keyviewer;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class KeyTreeRenderer extends DefaultTreeCellRenderer  {

	final KeyTree keyTree; 
	
    KeyTreeRenderer(KeyTree keyTree) 
    {
       super();
       this.keyTree = keyTree;
    }

    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {

        // Runs first so it sets text, colours and selection; the setIcon calls below then override
        // the default icon.
        super.getTreeCellRendererComponent(
                        tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);
        
        // The cast requires every node the tree renders to be a KeyItem.
        KeyItem keyItem = (KeyItem)value;
        Object obj = keyItem.getValue();
        if (obj instanceof Boolean) {
        	if ((Boolean)keyItem.getValue()) {
        		setIcon(keyTree.checkedImage);
        	}
        	else {
        		setIcon(keyTree.uncheckedImage);
        	}
        }
        else {
        	// Removes the folder or leaf icon that the default renderer set.
        	this.setIcon(null);
        }
        
        // One component is reused for all rows, which is why the icon is set again on each call.
        return this;
    }
}
