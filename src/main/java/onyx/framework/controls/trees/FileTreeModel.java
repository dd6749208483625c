package onyx.framework.controls.trees;

import java.io.File;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model that lists directories on demand through FileTreeNode.getChildren. It keeps each
 * node's list in childMap so indexes stay stable between calls. compare puts directories before
 * files.
 */
public class FileTreeModel implements Comparator<FileTreeNode>,
        TreeWillExpandListener, TreeModel {

    private FileTreeNode root;

    private EventListenerList listenerList = new EventListenerList();

    // This is used to map children lists when they update.
    private Map<FileTreeNode, Vector<FileTreeNode>> childMap;

    public FileTreeModel(boolean showFiles, boolean showHidden) {
        // A null file makes the root the top-level node, whose children are the file system roots.
        this(null, showFiles, showHidden);
    }

    /**
     * Creates a model with the specified file as root.
     * 
     * @param file
     */
    public FileTreeModel(File file, boolean showFiles, boolean showHidden) {
        this(new FileTreeNode(file, showFiles, showHidden));
    }

    /**
     * Builds a model with the specified root node.
     * 
     * @param root
     */
    private FileTreeModel(FileTreeNode root) {
        this.root = root;
        childMap = new IdentityHashMap<FileTreeNode, Vector<FileTreeNode>>();
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (!(parent instanceof FileTreeNode))
            throw new IllegalArgumentException(
                    "argument is not a FileTreeNode");

        // An index out of range throws from Vector.get.
        return getChildren((FileTreeNode) parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        if (!(parent instanceof FileTreeNode))
            throw new IllegalArgumentException(
                    "argument is not a FileTreeNode");

        return getChildren((FileTreeNode) parent).size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (!(parent instanceof FileTreeNode))
            throw new IllegalArgumentException(
                    "parent argument is not a FileTreeNode");

        if (!(child instanceof FileTreeNode))
            throw new IllegalArgumentException(
                    "child argument is not a FileTreeNode");

        // indexOf uses FileTreeNode.equals, which also matches nodes with the same display name.
        // Returns -1 when absent.
        return getChildren((FileTreeNode) parent).indexOf(child);
    }

    public Vector<FileTreeNode> getChildren(FileTreeNode node) {
        // FileTreeNode.getChildren builds new nodes from disk on every call. The cached list keeps
        // the same node objects for later getChild and getIndexOfChild calls. The map compares
        // keys by identity, so only the same node object finds its entry.
        Vector<FileTreeNode> children = childMap.get(node);
        if (children == null) {
            children = node.getChildren();
            childMap.put(node, children);
        }
        return children;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public boolean isLeaf(Object node) {
        FileTreeNode treeNode = null;
        // Accepts a TreePath as well as a node. Anything else counts as not a leaf.
        if (node instanceof TreePath) {
            treeNode = FileTreeNode.nodeFromPath((TreePath) node);
        } else if (node instanceof FileTreeNode) {
            treeNode = (FileTreeNode) node;
        }
        return (treeNode == null) ? false : treeNode.isLeaf();
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    /**
     * Edits are ignored; nodes are not renamed through the model.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Compares two nodes based on if both are directories. This ensures that
     * directories will be at the top when listed. Also, the file names are
     * considered.
     * 
     * @param n1
     * @param n2
     * @return
     */
    @Override
    public int compare(FileTreeNode n1, FileTreeNode n2) {
        // Directories come first, then names are compared ignoring case. For example, directory
        // "b" sorts before file "A.txt", and directory "a" before directory "B".
        File file1 = n1.getFile();
        File file2 = n2.getFile();

        if (file1.isDirectory()) {
            return (file2.isDirectory()) ? file1.getName().compareToIgnoreCase(
                    file2.getName()) : -1;
        } else {
            return (file2.isDirectory()) ? 1 : file1.getName()
                    .compareToIgnoreCase(file2.getName());
        }
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent tee) {
        TreePath path = tee.getPath();
        Object o = path.getPathComponent(path.getPathCount() - 1);
        FileTreeNode node = null;
        if (o instanceof FileTreeNode) {
            node = (FileTreeNode) o;
        } else if (o instanceof TreePath) {
            node = FileTreeNode.nodeFromPath((TreePath) o);
        }
        // Loop through the children and mark them as no longer collapsed.
        if (node != null) {
            Vector<FileTreeNode> children = getChildren(node);
            for (FileTreeNode child : children) {
                if (child.isCollapsed())
                    child.setCollapsed(false);
            }
        }
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent tee) {
    }

    /**
     * update the tree model
     * 
     */
    public void update() {
        // Compares the expanded part of the tree with the disk, from the root down, and notifies
        // listeners.
        if (validate(root)) {
        }
    }

    /**
     * Validates this node and it's children
     * 
     * @param node
     */
    private boolean validate(FileTreeNode node) {
        boolean changed = false;

        // Collapsed nodes and leaves are not compared. isLeaf on a node that is not collapsed
        // lists its directory.
        if (node.isCollapsed() || (!node.isCollapsed() && node.isLeaf())) {
            return false;
        }

        // get the map list for the node.
        Vector<FileTreeNode> cached_children = childMap.get(node);

        // We aren't interested in validating a node that hasn't yet been
        // expanded
        // because it doesn't contain any children (by definition)
        if (cached_children == null) {
            return false;
        }

        // Need to check to see if a child was removed.
        if (node.getFile() != null) {
            // The path is built from the displayed node objects held in childMap.
            TreePath found = cachedPath(new TreePath(root), node);
            TreePath path = (found != null) ? found : FileTreeNode.pathFromFile(node.getFile());
            // A fresh listing, compared with the cached list through FileTreeNode.equals.
            Vector<FileTreeNode> files = node.getChildren();

            Vector<FileTreeNode> removed = new Vector<FileTreeNode>();
            for (FileTreeNode cachedNode : cached_children) {
                if (!files.contains(cachedNode)) {
                    removed.add(cachedNode);
                }
            }
            if (removed.size() > 0) {
                int[] removedIndices = new int[removed.size()];
                FileTreeNode[] removedNodes = new FileTreeNode[removed.size()];
                
                int i = 0;
                for(int j = 0; j < removed.size() ; j++){
                    // Indexes are positions in the cached list, where the removed nodes were.
                    removedIndices[i] = cached_children.indexOf(removed.get(j));
                    removedNodes[i] = removed.get(j);
                    i++;
                }

                // Listeners are notified on the event dispatch thread. The path and arrays are
                // captured for the posted task.
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            fireTreeNodesRemoved(this, path.getPath(),
                                    removedIndices, removedNodes);
                        }
                    });
                } else {
                    fireTreeNodesRemoved(this, path.getPath(), removedIndices,
                            removedNodes);
                }
            }

            // Need to check to see if a child was added.
            Vector<FileTreeNode> added = new Vector<FileTreeNode>();
            for (FileTreeNode file : files) {
                if (!cached_children.contains(file)) {
                    added.add(file);
                }
            }
            if (added.size() > 0) {
                int[] addedIndices = new int[added.size()];
                FileTreeNode[] addedNodes = new FileTreeNode[added.size()];
                for (int k = 0; k < added.size(); k++) {
                    addedIndices[k] = files.indexOf(added.get(k));
                    addedNodes[k] = added.get(k);
                }

                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            fireTreeNodesInserted(this, path.getPath(),
                                    addedIndices, addedNodes);
                        }
                    });
                } else {
                    fireTreeNodesInserted(this, path.getPath(), addedIndices,
                            addedNodes);
                }
            }

            // Keep the cached node objects for children that are still present.
            Vector<FileTreeNode> updated = new Vector<FileTreeNode>();
            for (FileTreeNode file : files) {
                int idx = cached_children.indexOf(file);
                updated.add((idx >= 0) ? cached_children.get(idx) : file);
            }
            childMap.put(node, updated);
        }

        // Recursive validation of cached children
        for (FileTreeNode node2 : cached_children) {
            // The recursion reuses the cached child objects, so their own childMap entries are
            // found.
            if (validate(node2)) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    private TreePath cachedPath(TreePath parent, FileTreeNode target) {
        Object last = parent.getLastPathComponent();
        if (last == target)
            return parent;
        Vector<FileTreeNode> children = childMap.get(last);
        if (children != null) {
            for (FileTreeNode child : children) {
                TreePath found = cachedPath(parent.pathByAddingChild(child), target);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Fire inserted changes to listeners
     */
    protected void fireTreeNodesInserted(Object source, Object[] path,
            int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The listener array holds pairs: a class, then its listener. The event is built once,
            // only if a TreeModelListener is present, and shared by all of them.
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesInserted(e);

            }
        }
    }

    /**
     * Fire removal changes to listeners
     */
    protected void fireTreeNodesRemoved(Object source, Object[] path,
            int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Same pairing and shared event as for insertions.
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesRemoved(e);

            }
        }
    }
}
