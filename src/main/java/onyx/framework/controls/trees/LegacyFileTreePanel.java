package onyx.framework.controls.trees;

import com.incors.plaf.alloy.AlloyTreeUI;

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

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

/**
 * This class uses a JTree to display the local file system
 * 
 */
public class LegacyFileTreePanel extends JPanel implements TreeSelectionListener, TreeWillExpandListener {

	// instance variables
	private JTree tree;
	private FileTreeSelectionListener listener;
	FileSystemView fsv;
	private static String DUMMY_NODE = "TemporaryNode";
	private boolean showDirectoriesOnly;
	private boolean showHiddenFiles;
	private boolean allowMultiSelection;

	/**
	 * Constructor; see other constructor
	 */
	public LegacyFileTreePanel() {
		this(null, true, false, false);
	}

	/**
	 * Constructor; see other constructor
	 */
	public LegacyFileTreePanel(FileTreeSelectionListener listener) {
		this(listener, true, false, false);
	}

	/**
	 * Constructor; see other constructor
	 */
	public LegacyFileTreePanel(boolean showDirectoriesOnly, boolean showHiddenFiles, boolean allowMultiSelection) {
		this(null, showDirectoriesOnly, showHiddenFiles, allowMultiSelection);
	}

	/**
	 * Creates a FileTreePanel
	 * 
	 * @param listener
	 *            provides a callback for when a selection is made
	 * @param showDirectoriesOnly
	 * @param showHiddenFiles
	 * @param allowMultiSelection
	 *            if true, more than one file may be selected at a time
	 */
	public LegacyFileTreePanel(FileTreeSelectionListener listener, boolean showDirectoriesOnly,
			boolean showHiddenFiles, boolean allowMultiSelection) {
		this.listener = listener;
		this.showDirectoriesOnly = showDirectoriesOnly;
		this.showHiddenFiles = showHiddenFiles;
		this.allowMultiSelection = allowMultiSelection;

		fsv = FileSystemView.getFileSystemView();
		setLayout(new StackedBorderLayout());
		initializeTree();

		// enclose the tree within a scrollpane and add it to the panel
		JScrollPane pane = new JScrollPane(tree);
		pane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		pane.getViewport().setOpaque(false);
		pane.setOpaque(false);
		add(pane, "Center");
	}

	private void initializeTree() {

		// The hidden root groups all file system roots. It carries no File, unlike the nodes
		// beneath it.
		FileTreeNode top = new FileTreeNode("TopLevel");
		for (File root : fsv.getRoots()) {
			FileTreeNode node = new FileTreeNode(root, root);
			top.insert(node, top.getChildCount());
			addDirectoryToTree(root, node);
		}

		// The panel's listeners are attached before the first expansion below, so that expansion
		// loads real children in place of the placeholder.
		tree = new JTree(new DefaultTreeModel(top));
		tree.setCellRenderer(new FileTreeRenderer(this));
		tree.getSelectionModel().setSelectionMode(
				allowMultiSelection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
						: TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addTreeWillExpandListener(this);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setExpandsSelectedPaths(true);
		tree.setScrollsOnExpand(true);
		tree.setOpaque(false);
		tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent anEvent) {
				if (!anEvent.isPopupTrigger())
					return;
			}
		});
		if (tree.getUI() instanceof AlloyTreeUI) {
			((AlloyTreeUI) tree.getUI()).setExpandedIcon(ImageUtil.createImageIcon(getClass(),
					"images/expandedTreeIcon.png"));
			((AlloyTreeUI) tree.getUI()).setCollapsedIcon(ImageUtil.createImageIcon(getClass(),
					"images/collapsedTreeIcon.png"));
		}

		// if the root has exactly one child, it is probably worthless as a
		// choice, so skip right to it
		if (top.getChildCount() == 1) {
			FileTreeNode firstRoot = (FileTreeNode) top.getChildAt(0);
			tree.expandPath(new TreePath(firstRoot.getPath()));
		}
	}

	/**
	 * Sets the tree's current directory
	 * 
	 * @param file
	 *            the directory to be displayed
	 * @param andSelect
	 *            currently ignored; the directory is always selected
	 */
	public void setTree(File file, boolean andSelect) {
		setTree(pathFromFile(file), andSelect);
	}

	/**
	 * Sets the tree's current directory
	 * 
	 * @param path
	 *            the directory to be displayed
	 * @param andSelect
	 *            currently ignored; the directory is always selected
	 */
	public void setTree(TreePath path, boolean andSelect) {
		if (path == null)
			return;

		TreePath newPath = null;

		// be careful to create a cell renderer that returns good strings for
		// the toString() method when you choose your starting point row.
		// DefaultTreeCellRenderer seems to do this OK.
		int startingRow = 0;

		// Each path component is matched by its toString() against rows found by prefix search, so
		// rows must render the same text the path holds. When a prefix match is not an exact
		// match, the search restarts one row further down until an exact match or no match is
		// found.
		for (int ii = 1; ii < path.getPathCount(); ii++) {
			newPath = tree.getNextMatch(path.getPathComponent(ii).toString(), startingRow, Position.Bias.Forward);
			while (newPath != null
					&& !newPath.getLastPathComponent().toString().equals(path.getPathComponent(ii).toString())) {
				startingRow++;
				newPath = startingRow < tree.getRowCount() ? tree.getNextMatch(path.getPathComponent(ii).toString(),
						startingRow, Position.Bias.Forward) : null;
			}
			tree.expandPath(newPath);
			// The next component is searched from the row just matched, so a later child is found
			// below its parent. A null or unmatched path yields a negative row and stops the walk
			// early.
			startingRow = tree.getRowForPath(newPath);
			if (startingRow < 0) {
				break;
			}
		}

		// Select the final row, and make sure it's visible
		if (startingRow > 0) {
			tree.scrollPathToVisible(newPath);
			tree.expandPath(newPath);
			tree.setSelectionRow(startingRow);
		}
	}

	/**
	 * Retrieves a File object from the supplied TreePath
	 * 
	 * @param path
	 *            the supplied TreePath
	 * @return the corresponding File
	 */
	private File fileFromPath(TreePath path) {
		// This assumes the path holds FileTreeNode objects. Nodes built only from text, as in
		// pathFromFile, return a null File.
		FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
		return node.getFile();
	}

	/**
	 * Based on the supplied File object, return a TreePath. Note that a
	 * FileTreeNode object contains both a string and a File object so that we
	 * can display something reasonable in the tree, but still have a reference
	 * to the original File object.
	 * 
	 * @param file
	 *            the supplied File object
	 * @return the corresponding TreePath
	 */
	private TreePath pathFromFile(File file) {
		String filename = null;
		File workFile;
		List<String> pathList;
		List<FileTreeNode> nodeList;
		TreePath finalPath;

		try {
			// get the canonical path name
			filename = file.getCanonicalPath();
		} catch (IOException e) {
			// getCanonicalPath threw an exception; just settle with the
			// absolute path name
			filename = file.getAbsolutePath();
		}

		// we will have a list of non-FileTreeNode objects that are the path
		// name strings, but we will eventually need a list of FileTreeNode
		nodeList = new ArrayList<FileTreeNode>();
		// The first element stands for the hidden "TopLevel" root, so the remaining elements line
		// up with the visible path components that setTree compares from index 1 on.
		nodeList.add(new FileTreeNode("TopLevel"));
		pathList = new ArrayList<String>();

		String simple = null;

		try {
			// start with the canonical path
			workFile = new File(file.getCanonicalPath());
		} catch (IOException e) {
			// something's not right, just settle with the absolute path
			workFile = new File(file.getAbsolutePath());
		}

		// Generate a list of directory components
		if (filename.startsWith("\\")) {
			String rootPath = System.getProperty("user.dir");
			do {
				if (workFile.getName().startsWith("::{") && workFile.getName().endsWith("}")) {
					// this is probably a GUID for a folder; let's turn it into
					// a reasonable string
					simple = fsv.getSystemDisplayName(workFile);
				} else {
					// Only folders under the working directory use the display name; any other
					// folder uses its absolute path, so its text must match what the tree shows
					// for it.
					if (workFile.getAbsolutePath().contains(rootPath)) {
						simple = fsv.getSystemDisplayName(workFile);
					} else {
						simple = workFile.getAbsolutePath();
					}
				}

				// The bare "\\" prefix of a network path is skipped rather than added, and the
				// walk moves on to its parent.
				if (simple.equals("\\\\")) {
					// we will get this when we go to a top-level directory on a
					// UNC path; just get the directory above it, which should
					// be a machine name
					workFile = fsv.getParentDirectory(workFile);
				} else {
					// add this item to the list
					if (simple.startsWith("\\") && simple.substring(2).indexOf('\\') == -1) {
						// this is probably a UNC path; add the machine name by
						// itself and skip the fact that it is preceeded by 2
						// and followed by 1 '\'
						simple = simple.substring(2);
					}
					pathList.add(simple);
					workFile = fsv.getParentDirectory(workFile);
				}
			} while (workFile != null);
		} else {
			do {
				if (workFile.getName().startsWith("::{") && workFile.getName().endsWith("}")) {
					// this is probably a GUID for a folder; let's turn it into
					// a reasonable string
					simple = fsv.getSystemDisplayName(workFile);
				} else {
					simple = workFile.getAbsolutePath();
				}
				// add this item to the list
				pathList.add(simple);
				workFile = fsv.getParentDirectory(workFile);
			} while (workFile != null);
		}

		// now go through the list backwards, constructing FileTreeNode objects
		// from the string path list
		for (int ii = pathList.size() - 1; ii >= 0; ii--) {
			nodeList.add(new FileTreeNode(pathList.get(ii)));
		}

		Object[] pathObj = nodeList.toArray();

		// generate the final TreePath and return it
		finalPath = new TreePath(pathObj);
		return finalPath;
	}

	/*
	 * Adds all the subdirectories of the current directory to the FileTreeNode
	 * rooted at current directory.
	 */
	private void addDirectoryToTree(File thisDirectory, FileTreeNode node) {
		try {
			// With showHiddenFiles false, hidden entries are filtered out by the FileSystemView. A
			// failure while listing is logged and leaves the node with whatever children were
			// already added.
			for (File currentDir : fsv.getFiles(thisDirectory, !showHiddenFiles)) {
				if (!showDirectoriesOnly || currentDir.isDirectory()) {
					FileTreeNode newNode = new FileTreeNode(currentDir, currentDir);
					node.insert(newNode, node.getChildCount());

					// only search for subdirectories when the
					// filetree_use_subdirectories property is true
					String usingSubdir = OnyxApp.getProperty("filetree_use_subdirectories");
					// A missing property and a false property both give every node a placeholder
					// child, so it shows an expand handle. Only "true" pays for scanning each
					// child folder, and then a folder without subfolders shows as a leaf.
					if (usingSubdir == null) {
						// add a dummy subfile until later
						newNode.insert(new FileTreeNode(DUMMY_NODE), 0);
					} else if (Boolean.parseBoolean(usingSubdir)) {
						// read the files in the directory, looking for sub
						// directories
						if (containsDirectories(currentDir)) {
							// add a dummy subfile until later
							newNode.insert(new FileTreeNode(DUMMY_NODE), 0);
						}
					} else {
						// add a dummy subfile until later
						newNode.insert(new FileTreeNode(DUMMY_NODE), 0);
					}
				}
			}
		} catch (Exception e) {
			ErrorLog.getInstance().logError("File could not be opened: " + thisDirectory.getAbsolutePath());
		}
	}

	/**
	 * Returns true if the supplied directory contains at least one sub
	 * directory
	 * 
	 * @param dir
	 *            the directory to be searched
	 * @return true if dir contains at least one sub directory
	 */
	private boolean containsDirectories(File dir) {
		// An unreadable folder reports no subfolders, so it gets no placeholder and cannot be
		// expanded.
		if (!dir.canRead())
			return false;
		File[] files;
		boolean containsDirs = false;
		files = fsv.getFiles(dir, !showHiddenFiles);
		for (File file : files) {
			if (file.isDirectory()) {
				containsDirs = true;
				break;
			}
		}
		return containsDirs;
	}

	/**
	 * @return the directory of the lead selection: the selected file if it is a directory, else
	 *         the folder holding it; null when nothing is selected
	 */
	public File getCurrentDirectory() {
		TreePath path = tree.getLeadSelectionPath();
		if (path == null) {
			return null;
		}
		File file = fileFromPath(path);
		if (file == null || file.isDirectory()) {
			return file;
		}
		return file.getParentFile();
	}

	/**
	 * @return a Collection of Files corresponding to the whatever selections
	 *         have been made in the tree
	 */
	public Collection<File> getSelectedFiles() {
		TreePath[] selection = tree.getSelectionPaths();
		Collection<File> fileList = new ArrayList<File>();
		if (selection != null) {
			for (TreePath path : selection) {
				fileList.add(fileFromPath(path));
			}
		}
		return fileList;
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event) {
		TreePath path = event.getPath();

		// get the node to be expanded
		FileTreeNode node = (FileTreeNode) path.getPathComponent(path.getPathCount() - 1);
		// Expansion only happens on nodes that have children, so child 0 exists here. The
		// placeholder is replaced by real entries only the first time; later expansions reuse the
		// loaded children.
		TreeNode subNode = node.getChildAt(0);
		// This compares by text, so a real file named like the placeholder would also be removed
		// and reloaded.
		if (subNode.toString().equals(DUMMY_NODE)) {
			// remove the temporary node
			node.remove(0);

			// based on this node, discover what child nodes it will have

			// this method adds all of the child nodes that we discover
			addDirectoryToTree(fileFromPath(path), node);
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent e) {
		// not needed for our purposes, though this call is required by the
		// TreeWillExpandListener interface
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// respond to a selection having been made or unmade
		if (tree.getSelectionPaths() != null) {
			notifyListener();
		}

	}

	/**
	 * Sets the listener for this tree
	 * 
	 * @param listener
	 *            the desired FileTreeSelectionListener
	 */
	public void setListener(FileTreeSelectionListener listener) {
		this.listener = listener;
	}

	private void notifyListener() {
		if (this.listener == null) {
			return;
		}
		this.listener.selectionChanged();
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Test code below
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * A test main method
	 * 
	 * @param args
	 *            (ignored)
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("LegacyFileTreePanel Test");
		frame.setSize(300, 600);
		frame.setLocation(300, 300);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		LegacyFileTreePanel treePanel = new LegacyFileTreePanel();
		treePanel.setTree(new File("E:\\images"), true);
		frame.getContentPane().add(treePanel);
		frame.setVisible(true);
	}

	/**
	 * Callback for selection changes in the tree
	 */
	public interface FileTreeSelectionListener {
		void selectionChanged();
	}

	/**
	 * This class represents a node in a TreePanel
	 * 
	 */
	static class FileTreeNode extends DefaultMutableTreeNode {

		private File userFile;

		/**
		 * constructor; see other constructor
		 */
		public FileTreeNode(Object node) {
			this(node, null);
		}

		/**
		 * Constructor
		 * 
		 * @param node
		 *            the user object of this tree node
		 * @param file
		 *            the File object this tree node represents
		 */
		public FileTreeNode(Object node, File file) {
			super(node);
			// simply store this File object for later retrieval
			this.userFile = file;
		}

		/**
		 * Sets the File object this tree node represents
		 * 
		 * @param file
		 */
		public void setFile(File file) {
			this.userFile = file;
		}

		/**
		 * @return the File object this tree node represents
		 */
		public File getFile() {
			return this.userFile;
		}
	}

	/**
	 * Custom tree cell renderer for LegacyFileTreePanel
	 * 
	 */
	static class FileTreeRenderer extends DefaultTreeCellRenderer {

		final LegacyFileTreePanel panel;
		protected Color borderSelectionColor;
		protected Color selectionColor;

		/**
		 * Constructor
		 * 
		 * @param aFileTreePanel
		 *            the panel whose FileSystemView supplies icons and names
		 */
		public FileTreeRenderer(final LegacyFileTreePanel aFileTreePanel) {
			super();
			this.panel = aFileTreePanel;
			borderSelectionColor = UIManager.getColor("Tree.selectionBorderColor");
			selectionColor = UIManager.getColor("Tree.selectionBackground");
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			FileTreeNode node = (FileTreeNode) value;
			File file = node.getFile();

			// Icon and text come from the node's File. For the root and placeholder nodes that
			// File is null, and what the FileSystemView does with null decides what shows.
			this.setIcon(panel.fsv.getSystemIcon(file));
			this.setText(panel.fsv.getSystemDisplayName(file));

			return this;
		}

		@Override
		public void paint(Graphics g) {
			Icon icon = getIcon();
			// Fully transparent black, so the area behind the text stays see-through in the
			// non-opaque tree.
			g.setColor(new Color(0, 0, 0, 0));
			int offset = 0;
			if (icon != null && getText() != null) {
				// Fills start after the icon and gap, so only the text area gets the selection
				// background. With no icon or text the fill covers the whole cell.
				offset = (icon.getIconWidth() + getIconTextGap());

			}

			g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);

			if (selected) {
				g.setColor(selectionColor);
				g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
				g.setColor(borderSelectionColor);
				g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			}

			// This calls paintComponent, not paint, so the superclass's own selection background
			// is not drawn over the custom one.
			super.paintComponent(g);
		}

	}

}
