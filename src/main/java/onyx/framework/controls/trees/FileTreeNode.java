package onyx.framework.controls.trees;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.SystemUtils;

/**
 * <li>A tree node that represents a File. A node without a file is the top
 * level, whose children are the file system roots.</li>
 */
public class FileTreeNode implements TreeNode {

    /** Cache to check if this is being run on Windows. */
    private static final boolean isWindows = SystemUtils.isWindows();

    /**
     * Null marks the top-level node.
     */
    private final File file;

    private MutableTreeNode parent;

    /**
     * A collapsed node reports itself a leaf without reading the disk.
     */
    private boolean collapsed;

    private final boolean showFiles;

    private final boolean showHidden;

    /**
     * Shared by all nodes.
     */
    private static final FileSystemView fsv = FileSystemView
            .getFileSystemView();

    /**
     * Builds a node, defaulting to a not collapsed node. Will show files
     * and hidden files.
     * 
     * @param file
     */
    public FileTreeNode(File file) {
        // Not collapsed; shows files and hidden files.
        this(file, false, true, true);
    }

    /**
     * Builds a node, defaulting to a not collapsed node. Will set child nodes
     * children display limits.
     * 
     * @param file
     */
    public FileTreeNode(File file, boolean showFiles, boolean showHiddenDirs) {
        // The third argument becomes showHidden.
        this(file, false, showFiles, showHiddenDirs);
    }

    /**
     * Configures a new FileTreeNode
     * 
     * @param file
     */
    public FileTreeNode(File file, boolean collapsed, boolean showFiles,
            boolean showHidden) {
        this.file = file;
        this.collapsed = collapsed;
        this.showFiles = showFiles;
        this.showHidden = showHidden;
    }

    /**
     * Returns the file associated with this node.
     * 
     * @return File
     */
    public File getFile() {
        return file;
    }

    /**
     * @see javax.swing.tree.TreeNode#children()
     */
    @Override
    public Enumeration<FileTreeNode> children() {
        // Each call lists the directory again and returns new node objects.
        return this.getChildren().elements();
    }

    /**
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * @see javax.swing.tree.TreeNode#getChildAt(int)
     */
    @Override
    public TreeNode getChildAt(int childIndex) {
        if (getChildren() == null)
            throw new ArrayIndexOutOfBoundsException("node has no children");

        // Each call builds a new list, so the same index yields a new node that is equal to the
        // old one.
        return (TreeNode) getChildren().elementAt(childIndex);
    }

    /**
     * @see javax.swing.tree.TreeNode#getChildCount()
     */
    @Override
    public int getChildCount() {
        // Reads the directory on every call.
        return (getChildren() == null) ? 0 : getChildren().size();
    }

    /**
     * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
     */
    @Override
    public int getIndex(TreeNode node) {
        if (node == null)
            throw new IllegalArgumentException("argument is null");

        if (!isNodeChild(node))
            return -1;

        return getChildren().indexOf(node);
    }

    /**
     * @see javax.swing.tree.TreeNode#getParent()
     */
    @Override
    public TreeNode getParent() {
        return parent;
    }

    /**
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    @Override
    public boolean isLeaf() {
        // A collapsed node is a leaf. Otherwise it is a leaf when its file
        // shows no children.

        if (collapsed)
            return true;

        // Otherwise the directory is listed. The top-level node, without a file, is never a leaf.
        if (file != null) {
            if (!containsChildren(file))
                return true;
            else
                return false;
        }

        return false;
    }

    /**
     * Returns true if node argument is a child of this node
     * 
     * @param node
     *            TreeNode to check for being a child
     * @return true if node argument is a child
     */
    public boolean isNodeChild(TreeNode node) {
        boolean retval;
        if (node == null) {
            retval = false;
        } else {
            retval = getChildren().contains(node);
        }

        return retval;
    }

    /**
     * Sets the collapsed state of this node. If this is set TRUE, it is
     * displayed as a leaf.
     * 
     * @param b
     */
    public void setCollapsed(boolean b) {
        collapsed = b;
    }

    /**
     * If TRUE, then node is displayed as a leaf.
     * 
     * @return
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Returns all of the children of this node.
     * 
     * @return Vector
     */
    public Vector<FileTreeNode> getChildren() {
        // Get the use subdirectories preference.
        boolean useSubdirectories = Boolean.parseBoolean(OnyxApp.getProperty(
                "filetree_use_subdirectories", "false"));

        // The property is read on every call, defaulting to "false". With "false", children are
        // created collapsed and show as leaves until their parent expands (see
        // FileTreeModel.treeWillExpand). With "true", each child reports its own contents.
        Vector<FileTreeNode> children = new Vector<FileTreeNode>();

        File[] files;
        // The top level lists the roots. Other nodes pass useFileHiding as the inverse of
        // showHidden. The order is as the file system view returns it, unsorted.
        if (file == null) {
            // This is a top level node.
            files = fsv.getRoots();
        } else
            files = fsv.getFiles(file, !this.showHidden);

        for (File f : files) {
            // Files are kept only when showFiles is set. Children inherit showFiles and
            // showHidden.
            if (showFiles || f.isDirectory()) {
                FileTreeNode fn = new FileTreeNode(f, !useSubdirectories,
                        showFiles, this.showHidden);
                children.add(fn);
            }
        }

        return children;
    }

    private boolean containsChildren(File parent) {
        // An unreadable directory counts as empty.
        if (!parent.canRead())
            return false;

        boolean answer = false;
        // Every child from getChildren is a directory, or is listed because showFiles is on. So
        // one criterion below always holds, and the result is true exactly when the listing is
        // non-empty.
        for (FileTreeNode child : getChildren()) {
            File file = child.getFile();

            // If the file is hidden and this node displays hidden files, then
            // this node contains files
            boolean hiddenFileCriteria = (fsv.isHiddenFile(file) && showHidden);

            // This is true if it is traversable or it is a directory
            boolean traversable_criterion = (fsv.isTraversable(file) || file
                    .isDirectory());
            // This is a plain file and files are shown
            boolean fileCriteria = (showFiles && !traversable_criterion);

            // If one of the criteria is fulfilled, then this child node shows
            // something
            if (hiddenFileCriteria || fileCriteria || traversable_criterion) {
                answer = true;
                break;
            }
        }
        return answer;
    }

    /**
     * Returns a tree path based on this node's file.
     * 
     * @return TreePath
     */
    public TreePath getPath() {
        // Built from the file with new nodes, not from the parent chain.
        return (file == null) ? new TreePath(this) : pathFromFile(file);
    }

    /**
     * Returns the tree file node from the tree path argument.
     * 
     * @param path
     * @return
     */
    public static FileTreeNode nodeFromPath(TreePath path) {

        // The last component must be a FileTreeNode, or the cast throws.
        return (FileTreeNode) path.getLastPathComponent();
    }

    /**
     * Returns an absolute file path representing the specified file.
     */
    public static TreePath pathFromFile(File file) {
        TreePath path = null;
        String str = null;
        try {
            // The canonical form resolves links and "..". The absolute path is the fallback.
            str = file.getCanonicalPath();
        } catch (IOException e) {
            str = file.getAbsolutePath();
        }

        if (str.equals("/")) {
            // Unix root.
            return new TreePath(new Object[] { new FileTreeNode(null),
                    new FileTreeNode(new File("/")) });
        }

        List<FileTreeNode> list = new ArrayList<FileTreeNode>();
        // The first component is the top-level node without a file.
        list.add(new FileTreeNode(null));
        if (isWindows) {
            // Windows: Add home (My Documents) AND the drive letters.
            File home = fsv.getHomeDirectory();
            File[] roots = fsv.getRoots();
            // With one root, the Windows path starts at that root, otherwise at the home
            // directory. Then comes the folder that holds the file's drive, such as "This PC".
            File myDocuments = (roots.length == 1) ? roots[0] : home;

            // The shell parent of the file's drive, e.g. of "C:\" for "C:\a\b".
            File firstDrive = fsv.getParentDirectory(new File(str).toPath().getRoot().toFile());
            list.add(new FileTreeNode(myDocuments));
            list.add(new FileTreeNode(firstDrive));
        }
        File fl = null;
        List<String> children = new ArrayList<String>();
        try {
            fl = new File(file.getCanonicalPath());
        } catch (IOException e) {
            fl = new File(file.getAbsolutePath());
        }
        // For example, "C:\a\b" gives "C:\a\b", "C:\a", "C:\". The loop below reverses this so the
        // path runs from drive to file.
        do {
            String filename = fl.getAbsolutePath();
            children.add(filename);
            fl = fl.getParentFile();
        } while (fl != null);

        for (int i = children.size() - 1; i >= 0; i--) {
            list.add(new FileTreeNode(new File(children.get(i))));
        }
        Object[] objs = list.toArray();
        path = new TreePath(objs);
        return path;
    }

    /**
     * Returns the path of the file, or "TopLevel" for the node without a
     * file.
     * 
     * @return String
     */
    public String toString() {
        return (file == null) ? "TopLevel" : file.toString();
    }

    public boolean equals(Object obj) {
        // Two nodes without a file are equal.
        if (!(obj instanceof FileTreeNode)) {
            return false;
        }
        if (this.file == null || ((FileTreeNode) obj).file == null){
            return this.file == ((FileTreeNode) obj).file;
        } else {
            File obj1 = file;
            File obj2 = ((FileTreeNode) obj).file;
            if (obj1.equals(obj2)) {
                return true;
            } else if (fsv.getSystemDisplayName(obj1).equals(
                    fsv.getSystemDisplayName(obj2))) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int hashCode(){
        // Based on the display name, which equal nodes share.
        return (file == null) ? 0 : fsv.getSystemDisplayName(file).hashCode();
    }
}
