/*
 * Shows a KeyModel's key hierarchy in a single-selection Swing tree whose root is hidden. Items
 * whose value is Boolean are drawn with the checked or unchecked icon loaded here. The constructor
 * installs a model with no data, so the tree stays empty until refreshTree supplies a KeyModel.
 */
package onyx.keyviewer;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.utils.ImageUtil;

/**
 * The Tree control used to display the XML.
 */
public class KeyTree extends JTree {
	
	/**
	 * Package-visible so KeyTreeRenderer can read both icons when it draws each row.
	 */
	ImageIcon checkedImage;
	ImageIcon uncheckedImage;
	
	/**
	 * Constructor for the JTree.
	 */
	public KeyTree() {
		super();
		checkedImage = ImageUtil.createImageIcon(this.getClass(), "images/checked.png");
		uncheckedImage = ImageUtil.createImageIcon(this.getClass(), "images/unchecked.png");

		// root (hidden)
		setRootVisible(false);
		// With the root hidden, these handles are the only way to expand top-level items.
		setShowsRootHandles(true);
		
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// A null KeyModel gives the model a null root, so the tree has no rows yet.
		KeyTreeModel keyTreeModel = new KeyTreeModel(this, null);
		setModel(keyTreeModel);
        
		KeyTreeRenderer renderer = new KeyTreeRenderer(this);
		setCellRenderer(renderer);
	}
	
	/**
	 * Refresh the contents of the tree.
	 *
	 */
	public void refreshTree(KeyModel keyModel) {
		// Each refresh builds a new model instead of changing the old one, so expansion from the
		// previous model is not kept.
		KeyTreeModel keyTreeModel = new KeyTreeModel(this, keyModel);
		setModel(keyTreeModel);
		
		// With the root hidden, row 0 is the first top-level item. The path is null when the model
		// has no rows.
		TreePath treePath = getPathForRow(0);
		if (treePath != null) {
			setExpandedState(treePath, true);
		}
	}
	
}
