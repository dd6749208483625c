package onyx.framework.controls.trees;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SystemUtils;

/**
 * <li>This FileTree shows the files on the computer below the roots of the
 * file system view.</li>
 * <li>It is able to return multiple selections.</li>
 */
public class FileTree extends JTree implements TreeWillExpandListener {

    /**
     * Read once per class load; pathFromFile branches on it.
     */
    private static final boolean isWindows = SystemUtils.isWindows();

    protected FileSystemView fsv;
    
    /**
     * Text of the placeholder child put under directories not yet loaded. treeWillExpand
     * recognises the placeholder only by this text. The placeholder node has no file.
     */
    protected static String DUMMY_NODE = "TemporaryNode";

    protected boolean showDirectoriesOnly;
    
    protected boolean showHiddenFiles;

    protected boolean allowMultiSelection;

    public FileTree() {
        // Defaults: files and directories are listed, hidden files are left out, and several
        // selections are allowed.
        this(false, false, true);
    }

    /**
     * Makes a tree with a default renderer and selection model.
     * @param showDirectoriesOnly whether only directories are listed
     * @param showHiddenFiles whether hidden files are listed
     * @param allowMultiSelection whether several files can be selected
     */
    public FileTree(boolean showDirectoriesOnly,
            boolean showHiddenFiles, boolean allowMultiSelection) {
        this.showDirectoriesOnly = showDirectoriesOnly;
        this.showHiddenFiles = showHiddenFiles;
        this.allowMultiSelection = allowMultiSelection;
        
        fsv = FileSystemView.getFileSystemView();

        setLayout(new StackedBorderLayout());
        initializeTree();
    }

    private void initializeTree() {
        // Hidden root (see setRootVisible(false)) with no file. Its children are the file system
        // view roots.
        FileTreeNode top = new FileTreeNode("TopLevel");

        File[] roots = fsv.getRoots();
        // Only each root's immediate entries are loaded now. Deeper levels load on expansion
        // through the placeholder.
        for (File root : roots) {
            FileTreeNode parent = new FileTreeNode(root, root);
            top.insert(parent, top.getChildCount());

            // Fill the top level of the tree with its files and
            // directories.
            addDirectoryToTree(root, parent);
        }

        // The nodes are filled before the model is installed, so no insert events are needed for
        // them.
        setModel(new DefaultTreeModel(top));
        setCellRenderer(new FileTreeRenderer());
        getSelectionModel().setSelectionMode(
                (allowMultiSelection) ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION :
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The tree listens to itself so treeWillExpand can replace a placeholder before its node
        // opens.
        addTreeWillExpandListener(this);

        setRootVisible(false);
        // With the root hidden, the handles keep the top-level roots expandable.
        setShowsRootHandles(true);
        setExpandsSelectedPaths(true);
        setScrollsOnExpand(true);
        setOpaque(false);
        setDragEnabled(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }
        });

        // Only BasicTreeUI offers these icon setters. Other UIs keep their own icons.
        if (this.getUI() instanceof BasicTreeUI) {
            ((BasicTreeUI) this.getUI()).setExpandedIcon(ImageUtil
                    .createImageIcon(FileTree.class,
                            "images/expandedTreeIcon.png"));
            ((BasicTreeUI) this.getUI()).setCollapsedIcon(ImageUtil
                    .createImageIcon(FileTree.class,
                            "images/collapsedTreeIcon.png"));
        }
        
        // If there is only one thing in the top level, expand it.
        if (top.getChildCount() == 1) {
            // Expanding fires treeWillExpand, so the single root's contents load here.
            FileTreeNode node = (FileTreeNode) top.getChildAt(0);
            expandPath(new TreePath(node.getPath()));
        }
    }

    /**
     * Sets the file tree to the specified directory.
     * 
     * @param file
     */
    public void setTree(File file, boolean multiSelectionEnabled) {
        // The file becomes a path of text components, which setTree(TreePath, boolean) matches
        // against the visible rows.
        setTree(pathFromFile(file), multiSelectionEnabled);
    }

    /**
     * Set the file tree to the selected path.
     * 
     * @param path
     */
    public void setTree(TreePath path, boolean multiSelectionEnabled) {
        if (path == null)
            return;

        int row = 0;
        TreePath currPath = null;
        // skip over the top level node because it is not shown
        for (int i = 1; i < path.getPathCount(); i++) {
            String s = path.getPathComponent(i).toString();
            // getNextMatch compares the start of each row's text, in any case. That text is the
            // node's path string, not the display name the renderer shows. Searching from the
            // parent's row finds the entry below that parent; a match that is not exact is skipped
            // by searching again one row further down.
            currPath = getNextMatch(s, row, Position.Bias.Forward);
            while (currPath != null && !currPath.getLastPathComponent().toString().equals(s)) {
                row++;
                currPath = row < getRowCount() ? getNextMatch(s, row, Position.Bias.Forward) : null;
            }
            // expandPath ignores a null match. getRowForPath then gives -1, which ends the loop.
            expandPath(currPath);
            row = this.getRowForPath(currPath);
            if (row < 0) {// not valid
                break;
            }
        }
        // Select the last item in the tree.
        if (row > 0) {// valid
            scrollPathToVisible(currPath);
            expandPath(currPath);
            setSelectionRow(row);
        }
    }

    /**
     * Returns null for nodes built without a file.
     */
    private File fileFromPath(TreePath path) {
        FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
        return node.getFile();
    }

    /**
     * Returns an absolute file path representing the specified file.
     */
    private TreePath pathFromFile(File file) {
        TreePath path = null;
        String str = null;
        try {
            // The canonical form resolves links and "..". The absolute path is the fallback when
            // that lookup fails.
            str = file.getCanonicalPath();
        } catch (IOException e) {
            str = file.getAbsolutePath();
        }

        // On Unix the root "/" is the only component after the hidden top.
        if (str.equals("/")) {
            // Unix root.
            return new TreePath(new Object[] { new FileTreeNode("TopLevel"),
                    new FileTreeNode("/") });
        }

        List<FileTreeNode> list = new ArrayList<FileTreeNode>();
        list.add(new FileTreeNode("TopLevel"));
        // On Windows the path starts with the home folder (or the single root), then the display
        // name of the folder that holds the file's drive, such as "This PC", and only then the
        // drive path.
        if (isWindows) {
            // Windows: Add My Documents AND the drive letters.
            File home = fsv.getHomeDirectory();
            File[] roots = fsv.getRoots();
            String myDocuments;
            try {
                myDocuments = (roots.length == 1) ? roots[0].getCanonicalPath()
                        : home.getCanonicalPath();
            } catch (IOException e) {
                myDocuments = (roots.length == 1) ? roots[0].getAbsolutePath()
                        : home.getAbsolutePath();
            }

            // The shell parent of the file's drive, e.g. of "C:\" for "C:\a\b".
            String firstDrive = fsv.getSystemDisplayName(
                    fsv.getParentDirectory(new File(str).toPath().getRoot().toFile()));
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
        // Collects the file and each ancestor, deepest first. For example, "/home/u/a" gives
        // "/home/u/a", "/home/u", "/home", "/".
        do {
            String filename = fl.getAbsolutePath();
            children.add(filename);
            fl = fl.getParentFile();
        } while (fl != null);

        // Reversed so the path runs from the file system root down to the file.
        for (int i = children.size() - 1; i >= 0; i--) {
            list.add(new FileTreeNode(children.get(i)));
        }
        Object[] objs = list.toArray();
        path = new TreePath(objs);
        return path;
    }

    /**
     * Adds child directories of the specified parent pNode to the tree.
     */
    protected void addDirectoryToTree(File nodeFile, FileTreeNode parentNode) {
        // One try covers the whole listing. On any exception the entries added so far stay, and
        // the directory is logged.
        try {
            // The second argument is useFileHiding, the inverse of showHiddenFiles.
            File[] children = fsv.getFiles(nodeFile,
                    !showHiddenFiles);

            for (File file : children) {

                // Files are skipped only when directories alone are shown.
                if (!showDirectoriesOnly || file.isDirectory()) {
                    MutableTreeNode childNode = new FileTreeNode(file, file);
                    parentNode.insert(childNode, parentNode.getChildCount());

                    // Lazy loading: a dummy node stands in for the children.
                    String useSubdirectories = OnyxApp
                            .getProperty("filetree_use_subdirectories");
                    // The property is read for every entry. If it is unset, or any value other
                    // than "true" (in any case), every entry gets a placeholder and shows an
                    // expand handle, even when empty. With "true", only entries where
                    // containsDirectories finds a subdirectory get one.
                    if (useSubdirectories == null) {
                        // default: place dummy node
                        childNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                    } else if (Boolean.parseBoolean(useSubdirectories)) {
                        // only place a dummy node if there are subdirectories
                        if (containsDirectories(file))
                            childNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                    } else {
                        // place dummy node
                        childNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                    }
                }

            }
        } catch (Exception ex) {
            ErrorLog.getInstance().logError(
                    "File could not be opened: " + nodeFile.getAbsolutePath());
        }
    }

    protected boolean containsDirectories(final File nodeFile) {
        // An unreadable directory reports no subdirectories, so it gets no placeholder.
        if (!nodeFile.canRead())
            return false;

        boolean answer = false;
        File[] children = fsv.getFiles(nodeFile,
                !showHiddenFiles);
        // Stops at the first directory found.
        for (File file : children) {
            if (file.isDirectory()) {
                answer = true;
                break;
            }
        }
        return answer;
    }

    /**
     * Returns the currently selected files based on the current selected
     * TreePaths. If no file is selected, returns an empty collection.
     * 
     * @return
     */
    public Collection<File> getSelectedFiles() {
        TreePath[] tree_paths = this.getSelectionPaths();
        Collection<File> collection = new ArrayList<File>();
        // getSelectionPaths returns null when nothing is selected.
        if (tree_paths != null) {
            for (TreePath path : tree_paths) {
                collection.add(fileFromPath(path));
            }
        }
        return collection;
    }

    /**
     * Replaces the dummy node with the contents of the directory.
     */
    @Override
    public void treeWillExpand(TreeExpansionEvent tee) {
        TreePath path = tee.getPath();
        // This is the last component of the path.
        FileTreeNode expNode = (FileTreeNode) path.getPathComponent(path
                .getPathCount() - 1);
        // The placeholder is always inserted as the sole child at index 0, so this check tells
        // whether the directory is still unloaded. After loading, later expansions skip this
        // block.
        if (expNode.getChildAt(0).toString().equals(DUMMY_NODE)) {
            // The node is changed directly, without model events. This runs before the node opens,
            // so the expansion reads the loaded children.
            expNode.remove(0);
            File expNodeFile = fileFromPath(path);
            addDirectoryToTree(expNodeFile, expNode);
        }
    }

    /** Does nothing. */
    @Override
    public void treeWillCollapse(TreeExpansionEvent tee) {
    }

    /** Main method for testing */
    public static void main(String[] args) {
        JFrame frame = new JFrame("LegacyFileTreePanel Test");
        frame.setSize(300, 600);
        frame.setLocation(300, 300);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        LegacyFileTreePanel panel = new LegacyFileTreePanel();
        panel.setTree(new File("E:\\images"), true);
        frame.getContentPane().add(panel);
        frame.setVisible(true);
    }

    /**
     * <li>This is how FileTree represents its nodes. It is a DefaultMutableTreeNode which
     * also knows about File objects.</li>
     */
    public static class FileTreeNode extends DefaultMutableTreeNode {

        /**
         * Inside FileTree this nested class shadows the package's top-level FileTreeNode. userFile
         * drives the icon, the display name and getSelectedFiles. userObject gives the text used
         * by toString and getNextMatch. The top-level node and placeholders have no file.
         */
        private File userFile;

        /**
         * Creates a node that has no file.
         * @param userObject
         */
        public FileTreeNode(Object userObject) {
            this(userObject, null);
        }

        /**
         * Creates a node that knows about the specified file.
         * @param userObject
         * @param userFile
         */
        public FileTreeNode(Object userObject, File userFile) {
            super(userObject);
            this.userFile = userFile;
        }

        public void setFile(File userFile){
            this.userFile = userFile;
        }

        public File getFile(){
            return userFile;
        }
    }

    /**
     * Shows the system icon and system display name of each node's file.
     */
    class FileTreeRenderer extends DefaultTreeCellRenderer {

        /**
         * Colours are read from UIManager once per renderer, so a later look-and-feel change does
         * not update them.
         */
        protected Color borderSelectionColor = UIManager
                .getColor("Tree.selectionBorderColor");

        protected Color selectionColor = UIManager
                .getColor("Tree.selectionBackground");

        public FileTreeRenderer() {
            super();
        }

        /** Configures the renderer based on the passed in components. */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                    row, hasFocus);

            File f = ((FileTreeNode) value).getFile();
            setIcon(fsv.getSystemIcon(f));
            // The visible text is the system display name, which differs from the path string that
            // setTree matches on.
            setText(fsv.getSystemDisplayName(f));

            return this;
        }

        /**
         * Paints the value. The background is filled based on selected. This also
         * paints the border around everything not the icon.
         */
        @Override
        public void paint(Graphics g) {
            Icon currentI = getIcon();

            // Fully transparent (alpha 0).
            g.setColor(new Color(0, 0, 0, 0));
            int offset = 0;
            if (currentI != null && getText() != null) {
                // The fill starts right of the icon so it stays off the icon. For example, a
                // 16-pixel icon with a 4-pixel gap gives an offset of 20.
                offset = currentI.getIconWidth() + getIconTextGap();
            }

            g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);

            if (selected) {
                g.setColor(selectionColor);
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
                g.setColor(borderSelectionColor);
                g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            }

            // paintComponent draws the label's icon and text on top of the fill above, in place of
            // the inherited paint.
            super.paintComponent(g);
        }
    }
}
