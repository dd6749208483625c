/*
 * Lets the user pick image files by browsing a directory tree on the left, with the chosen
 * directory's files shown on the right as thumbnails, a list or a detail table, switched through a
 * CardLayout. A tree selection reaches selectionChanged, which records selectedDirectory and
 * rebuilds the active view from sortFilesOnly: the directory's non-directory files, filtered by
 * the file-type combo and sorted. The shared updating flag makes the combo, list and table
 * handlers ignore events fired by the dialog's own changes. Hiding the dialog saves window
 * geometry, view and thumbnail size to app properties and captures the selection into
 * selectedFiles. Callers then read isOpenPressed, getSelectedFiles and getNest.
 */
package onyx.core.controls.dialogs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

import onyx.core.thumbnails.ThumbnailListener;
import onyx.core.thumbnails.ThumbnailPanel;
import onyx.framework.controls.FileList;
import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.FileTable;
import onyx.framework.controls.trees.LegacyFileTreePanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.ImageRead;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.FileType;
import onyx.framework.utils.ImageUtil;

// File Browser that supports different views, and thumbnails
@LanguageResourceKey("framework/controls/dialogs")
public class ImageFileBrowser extends BasicDialog implements ActionListener, LegacyFileTreePanel.FileTreeSelectionListener {
	/**
	 * Card names for previewPanel's CardLayout; these are separate from the localized labels shown
	 * in viewCombo, which the code compares against getString results instead.
	 */
	private static final String THUMB_VIEW = "thumb_view";
	private static final String LIST_VIEW = "list_view";
	private static final String DETAIL_VIEW = "detail_view";

	/**
	 * Property keys: size is stored as "WxH", location as "x,y", view type as the localized label,
	 * thumbnail size as the enum name and history as semicolon-joined paths.
	 */
	public static final String BROWSER_DIMENSION = "browser_dimension";
	public static final String BROWSER_LOCATION = "browser_location";
	public static final String VIEW_TYPE = "view_type";
	public static final String THUMBNAIL_SIZE = "thumbnail_size";
	public static final String BROWSE_HISTORY = "browse_history";

	/**
	 * Static, so it is shared by every browser instance; the constructor falls back to it when the
	 * given location is null or missing, and getSelectedFiles updates it.
	 */
	protected static String lastPath = OnyxApp.getProperty("browse_dir");

	private Dimension browserDimension;
	private Point browserLocation;
	private String viewType;
	private ThumbnailSize thumbnailSize;
	/**
	 * Most recent first and capped at ten entries by open(); seeded from BROWSE_HISTORY in
	 * initializeUI.
	 */
	private ArrayList<String> previousDirectories;

	private FileSystemView fsv;

	private JSplitPane splitPane;

	private LegacyFileTreePanel treePanel;

	private JPanel listPanel;
	private FileList listView;
	private JScrollPane listScroll;

	private JPanel thumbCardPanel;
	private ThumbnailPanel thumbPanel;
	private JScrollPane thumbScroll;

	private JPanel detailsPanel;
	private FileTable detailsView;
	private JScrollPane detailsScroll;

	private CardLayout cardLayout;

	private ArrayList<String> nestList;
	private String defaultNest;

	private ArrayList<String> viewList;

	/**
	 * Set only in selectionChanged from the tree's first selected entry; while null, sortFilesOnly
	 * returns an empty list.
	 */
	private File selectedDirectory;

	private JPanel previewPanel;

	private boolean open;
	/**
	 * Null until saveSelectedFiles, a double-click or a details-table selection assigns it;
	 * selectFiles returns early while it is null.
	 */
	private ArrayList<File> selectedFiles;

	private JComboBox viewCombo;
	private JComboBox typeCombo;
	private JComboBox nestCombo;
	private JLabel sizeLabel;
	private JComboBox sizeCombo;
	private JCheckBox defaultCheckBox;
	private JComboBox previousCombo;

	JButton openButton;
	private JButton cancelButton;

	/**
	 * True while the dialog changes its own controls, so actionPerformed, selectionChanged and the
	 * list and table listeners ignore the events those changes fire.
	 */
	private boolean updating;

	public ImageFileBrowser(String location, Collection<String> nests, String nest) {
		super(true);

		nestList = new ArrayList<String>(nests);
		fsv = FileSystemView.getFileSystemView();
		defaultNest = nest;

		setTitle(getString("image_browser"));
		setResizable(true);

		// When the dialog is reactivated and the tree's current directory no longer matches
		// selectedDirectory, the preview is rebuilt so it follows the tree.
		setWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent evt) {
				if (!selectedDirectory.equals(treePanel.getCurrentDirectory())) {
					selectionChanged();
				}
			}
		});

		// Must be set before initializeUI, which selects it in sizeCombo and builds the
		// ThumbnailPanel at its size; initializeUI then overrides it from the saved property.
		thumbnailSize = ThumbnailSize.MEDIUM;
		previousDirectories = new ArrayList<String>();
		initializeUI();

		// Open stays disabled until a view reports a selection.
		openButton.setEnabled(false);

		// Falls through three sources: the given location if it exists, then lastPath if it
		// exists, then the platform default directory; e.g. a missing location with a null
		// lastPath ends at the default directory.
		File dir = null;

		if (location != null) {
			dir = new File(location);
			if (!dir.exists()) {
				dir = null;
			}
		}

		if (dir == null && lastPath != null) {
			dir = new File(lastPath);
			if (!dir.exists()) {
				dir = null;
			}
		}

		if (dir == null) {
			dir = fsv.getDefaultDirectory();
		}

		if (dir != null && dir.exists()) {
			// Only moves the tree; the preview itself is rebuilt in selectionChanged, which reads
			// the tree's selection.
			setDirectory(dir);
		}

		// Runs after the whole UI is built so every nested component's input maps are visited.
		checkInputMaps(splitPane);
	}

	// Removes the Ctrl+A binding from the shared input maps of all nested components
	private void checkInputMaps(JComponent comp) {
		checkMap(comp.getInputMap(JComponent.WHEN_FOCUSED));
		checkMap(comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
		checkMap(comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

		for (int i = 0; i < comp.getComponentCount(); i++) {
			if (comp.getComponent(i) instanceof JComponent) {
				checkInputMaps((JComponent)comp.getComponent(i));
			}
		}
	}

	private void checkMap(InputMap map) {
		if (map == null) {
			return;
		}

		// Only the parent map is scanned; removing the binding there affects every map that shares
		// that parent, not just this dialog's components.
		KeyStroke selectAll = null;
		InputMap parent = map.getParent();
		if (parent == null || parent.keys() == null) {
			return;
		}

		for (int i = 0; i < parent.keys().length; i++) {
			KeyStroke ks = parent.keys()[i];
			// The last matching Ctrl+A stroke is kept, so at most one binding is removed per
			// parent map.
			if (ks.getKeyCode() == KeyEvent.VK_A && (ks.getModifiers() & KeyEvent.CTRL_DOWN_MASK) > 0) {
				selectAll = ks;
			}
		}

		if (selectAll != null) {
			parent.remove(selectAll);
		}
	}

	/**
	 * Reuses an existing dialog for a new request: a file location moves the tree to its parent
	 * directory, and a missing location leaves the tree where it was.
	 */
	public void reloadData(String location, Collection<String> nests, String nest) {
		nestList = new ArrayList<String>(nests);
		defaultNest = nest;

		File dir = new File(location);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				setDirectory(dir);
			} else {
				setDirectory(dir.getParentFile());
			}
		}

		// Rebuilds the job combo from the new list, selecting the new default when it is present.
		loadNestList();
	}

	@Override
	public void showDialog(boolean show) {
		if (!show) {
			openButton.grabFocus();

			// Stored as "WxH", e.g. 800x600, matching the split on "x" in initializeUI.
			browserDimension = getSize();
			OnyxApp.setProperty(BROWSER_DIMENSION, browserDimension.width + "x" + browserDimension.height);

			browserLocation = getLocation();
			OnyxApp.setProperty(BROWSER_LOCATION, browserLocation.x + "," + browserLocation.y);

			viewType = (String)viewCombo.getSelectedItem();
			OnyxApp.setProperty(VIEW_TYPE, viewType);

			thumbnailSize = (ThumbnailSize)sizeCombo.getSelectedItem();
			// Stored by enum name so ThumbnailSize.valueOf can read it back.
			OnyxApp.setProperty(THUMBNAIL_SIZE, thumbnailSize.name());

			openButton.setEnabled(false);

			// Must run before deselectFiles; the other order would capture an empty selection.
			saveSelectedFiles();

			// Without the flag, clearing the details table would fire its listener and replace
			// selectedFiles with an empty list.
			updating = true;
			deselectFiles();
			updating = false;

			if (thumbPanel != null) {
				// Stops any thumbnail generation still pending for the hidden dialog.
				thumbPanel.cancelThumbnails();
			}

			OnyxApp.commitProperties();
		} else {
			// On show, the preview is rebuilt for the current directory and the default-browser
			// box always starts unchecked.
			setParent(OnyxApp.getOwningFrame());
			setWindowPosition();

			updatePreview();

			defaultCheckBox.setSelected(false);
		}

		super.showDialog(show);
	}

	//--- Private methods -----------------------------------------
	private void initializeUI() {
		splitPane = new JSplitPane();
		splitPane.setUI(new RaisedSplitPaneUI(splitPane));
		splitPane.setLeftComponent(getTreePanel());
		splitPane.setRightComponent(getInformationPanel());
		// Places the divider 100 pixels to the right of the tree's preferred width.
		splitPane.setDividerLocation(treePanel.getPreferredSize().width + 100);

		setView(splitPane);

		// set up dialog based on what we saved for viewing
		String browseDim = OnyxApp.getProperty(BROWSER_DIMENSION, "800x600");
		// The stored value must contain an "x"; "1024x768" gives width 1024 and height 768.
		String[] dimensionValues = browseDim.split("x");
		int width = DefaultParser.parseInt(dimensionValues[0]);
		int height = DefaultParser.parseInt(dimensionValues[1]);
		setSize(new Dimension(width, height));

		String browseLoc = OnyxApp.getProperty(BROWSER_LOCATION, "50,50");
		String[] locationValues = browseLoc.split(",");
		int x = DefaultParser.parseInt(locationValues[0]);
		int y = DefaultParser.parseInt(locationValues[1]);
		setLocation(new Point(x, y));

		// viewType is assigned before setSelectedItem, so the action it fires finds viewType equal
		// to the selection and returns early. A saved label from another language matches no item
		// and leaves the combo unchanged.
		viewType = OnyxApp.getProperty(VIEW_TYPE, getString("type_thumbnails"));
		viewCombo.setSelectedItem(viewType);

		// An unknown stored name makes valueOf throw IllegalArgumentException.
		thumbnailSize = ThumbnailSize.valueOf(OnyxApp.getProperty(THUMBNAIL_SIZE, ThumbnailSize.MEDIUM.name()));

		String dirs = OnyxApp.getProperty(BROWSE_HISTORY);
		if (dirs != null) {
			// Trailing ";" yields no empty last entry, because String.split drops trailing empty
			// strings; "a;b;" gives a and b.
			for (String dir : dirs.split(";")) {
				previousDirectories.add(dir);
			}
		}

		// Creates thumbPanel even when another view is saved, so the size handler and
		// deselectFiles always find it. The first call builds the panel without loading files.
		updateThumbnailPreview();
		updatePreviousCombo();
		// The action this fires finds thumbnailSize already equal to the selection and returns, so
		// the panel built just above is not resized.
		sizeCombo.setSelectedItem(thumbnailSize);
	}

	/**
	 * Clears the selection only in the view named by viewCombo.
	 */
	private void deselectFiles() {
		String viewType = (String)viewCombo.getSelectedItem();
		if (viewType.equals(getString("type_thumbnails"))) {
			thumbPanel.deselectAllThumbnails();
		} else if (viewType.equals(getString("type_list"))) {
			listView.clearSelection();
		} else if (viewType.equals(getString("type_details"))) {
			detailsView.clearSelection();
		}
	}

	/**
	 * Left side: history combo above the tree, default-browser checkbox below it.
	 */
	private JPanel getTreePanel() {
		JPanel filePanel = new JPanel(new StackedBorderLayout());

		treePanel = new LegacyFileTreePanel(this);
		treePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		treePanel.setMinimumSize(treePanel.getPreferredSize());
		treePanel.setBackground(Color.WHITE);

		JPanel treeAreaPanel = new JPanel(new StackedBorderLayout());
		treeAreaPanel.add(getPreviousComboPanel(), BorderLayout.NORTH);
		treeAreaPanel.add(treePanel, BorderLayout.CENTER);
		filePanel.add(treeAreaPanel, BorderLayout.CENTER);

		filePanel.add(getDefaultPanel(), BorderLayout.SOUTH);
		return filePanel;
	}

	private JPanel getInformationPanel() {
		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new StackedBorderLayout());
		viewPanel.setPreferredSize(new Dimension(800, 600));
		viewPanel.add(getControlsPanel(), BorderLayout.NORTH);
		viewPanel.add(getPreviewPanel(), BorderLayout.CENTER);
		viewPanel.add(getNestPanel(), BorderLayout.SOUTH);
		return viewPanel;
	}

	private JPanel getDefaultPanel() {
		JPanel defaultPanel = new JPanel();
		defaultPanel.setLayout(new BoxLayout(defaultPanel, BoxLayout.X_AXIS));

		defaultCheckBox = new JCheckBox(getString("use_default_browser"));
		defaultCheckBox.setFocusable(false);
		defaultCheckBox.addActionListener(this);

		defaultPanel.add(Box.createHorizontalGlue());
		defaultPanel.add(defaultCheckBox);
		defaultPanel.add(Box.createHorizontalGlue());

		// getNestPanel builds a second panel here just to match its height. Because the left side
		// is built first, the combo and buttons it assigns are replaced when getInformationPanel
		// builds the displayed panel.
		defaultPanel.setPreferredSize(getNestPanel().getPreferredSize());

		return defaultPanel;
	}

	private JPanel getPreviousComboPanel() {
		JPanel comboPanel = new JPanel(new StackedBorderLayout());

		previousCombo = new WideComboBox();
		previousCombo.setFocusable(false);
		previousCombo.addActionListener(this);
		// Index 0 is a prompt entry; actionPerformed ignores selections at index 0 or below.
		previousCombo.addItem(getString("previous_dir"));
		previousCombo.setMaximumRowCount(6);
		comboPanel.add(previousCombo, BorderLayout.NORTH);

		return comboPanel;
	}

	private JPanel getControlsPanel() {
		JPanel controlsPanel = new JPanel();
		controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.X_AXIS));
		controlsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel viewLabel = new JLabel(getString("view"));
		viewLabel.setOpaque(false);

		viewCombo = new JComboBox();
		viewCombo.setOpaque(false);
		viewCombo.setFocusable(false);
		viewCombo.setBackground(Color.WHITE);
		viewCombo.addActionListener(this);
		loadViewTypes();
		sizeComboBox(viewCombo);
		// viewType is still null on the first build; initializeUI selects the saved view
		// afterwards.
		if (viewType != null) {
			viewCombo.setSelectedItem(viewType);
		}

		sizeLabel = new JLabel(getString("size"));
		sizeLabel.setOpaque(false);

		sizeCombo = new JComboBox();
		sizeCombo.setOpaque(false);
		sizeCombo.setFocusable(false);
		sizeCombo.setBackground(Color.WHITE);
		sizeCombo.addActionListener(this);
		loadSizeTypes();
		sizeComboBox(sizeCombo);
		if (thumbnailSize != null) {
			sizeCombo.setSelectedItem(thumbnailSize);
		}

		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.X_AXIS));
		viewPanel.add(viewLabel);
		viewPanel.add(Box.createHorizontalStrut(5));
		viewPanel.add(viewCombo);
		viewPanel.add(Box.createHorizontalStrut(10));
		viewPanel.add(sizeLabel);
		viewPanel.add(Box.createHorizontalStrut(5));
		viewPanel.add(sizeCombo);

		JLabel typeLabel = new JLabel(getString("file_type"));
		typeLabel.setOpaque(false);

		typeCombo = new JComboBox();
		typeCombo.setOpaque(false);
		typeCombo.setFocusable(false);
		typeCombo.setBackground(Color.WHITE);
		typeCombo.addActionListener(this);
		// Leaves "all images" selected by default.
		loadFileTypes();
		sizeComboBox(typeCombo);

		JPanel typePanel = new JPanel();
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
		typePanel.add(typeLabel);
		typePanel.add(Box.createHorizontalStrut(5));
		typePanel.add(typeCombo);

		controlsPanel.add(viewPanel);
		controlsPanel.add(Box.createHorizontalGlue());
		controlsPanel.add(typePanel);

		return controlsPanel;
	}

	/**
	 * The three cards start empty; update*Preview fills each one lazily the first time it is
	 * shown.
	 */
	private JPanel getPreviewPanel() {
		cardLayout = new CardLayout();
		previewPanel = new JPanel(cardLayout);

		thumbCardPanel = new JPanel(new StackedBorderLayout());
		thumbCardPanel.setBackground(Color.LIGHT_GRAY);

		listPanel = new JPanel(new StackedBorderLayout());
		listPanel.setBackground(Color.LIGHT_GRAY);

		detailsPanel = new JPanel(new StackedBorderLayout());
		detailsPanel.setBackground(Color.LIGHT_GRAY);

		previewPanel.add(thumbCardPanel, THUMB_VIEW);
		previewPanel.add(listPanel, LIST_VIEW);
		previewPanel.add(detailsPanel, DETAIL_VIEW);

		return previewPanel;
	}

	private JPanel getNestPanel() {
		JPanel nestPanel = new JPanel();
		nestPanel.setLayout(new BoxLayout(nestPanel, BoxLayout.X_AXIS));
		nestPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel nestLabel = new JLabel(getString("job"));
		nestLabel.setOpaque(false);

		nestCombo = new JComboBox();
		nestCombo.setOpaque(false);
		nestCombo.setFocusable(false);
		nestCombo.setBackground(Color.WHITE);
		loadNestList();
		sizeComboBox(nestCombo);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(nestLabel);
		labelPanel.add(Box.createHorizontalStrut(5));
		labelPanel.add(nestCombo);

		openButton = new JButton(getString("open"));
		openButton.setOpaque(false);
		openButton.setFocusPainted(false);
		openButton.addActionListener(this);

		cancelButton = new JButton(getString("cancel"));
		cancelButton.setOpaque(false);
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(openButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton);

		// The job label and combo are shown only when multiple nests are supported, but nestCombo
		// still exists and getNest still reads it.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS)) {
			nestPanel.add(labelPanel);
		}

		nestPanel.add(Box.createHorizontalGlue());
		nestPanel.add(buttonPanel);

		return nestPanel;
	}

	//--- List loading methods ------------------------------------
	private void loadViewTypes() {
		// addItem selects the first item added and fires an action event; the flag makes
		// actionPerformed ignore it.
		updating = true;

		viewList = new ArrayList<String>();
		viewList.add(getString("type_thumbnails"));
		viewList.add(getString("type_list"));
		viewList.add(getString("type_details"));

		for (String type : viewList) {
			viewCombo.addItem(type);
		}

		viewList.trimToSize();

		updating = false;
	}

	private void loadSizeTypes() {
		updating = true;
		for (ThumbnailSize size : ThumbnailSize.values()) {
			sizeCombo.addItem(size);
		}
		updating = false;
	}

	private void loadFileTypes() {
		updating = true;

		// The "all files" entry is a plain String while the others are FileTypeInfo; filterFiles
		// tells them apart by comparing toString with this label.
		typeCombo.addItem(getString("all_files"));

		FileType.FileTypeInfo allImages = FileType.getAllImageType();
		typeCombo.addItem(allImages);

		ArrayList<FileType.FileTypeInfo> types = (ArrayList)FileType.getImageTypes();
		for (FileType.FileTypeInfo type : types) {
			typeCombo.addItem(type);
		}
		typeCombo.setSelectedItem(allImages);

		updating = false;
	}

	/**
	 * Not guarded by updating because nestCombo has no listener. If defaultNest is absent, the
	 * first nest added stays selected; an empty list leaves the combo empty.
	 */
	private void loadNestList() {
		nestCombo.removeAllItems();

		for (String nest : nestList) {
			nestCombo.addItem(nest);
			if (defaultNest != null && nest.equals(defaultNest)) {
				nestCombo.setSelectedItem(nest);
			}
		}

		nestList.trimToSize();
	}

	//--- Utility methods -----------------------------------------
	private void sizeComboBox(JComboBox combo) {
		Dimension size = combo.getPreferredSize();
		// Widths under 100 become 100 and others grow by 10, e.g. 72 becomes 100 and 140 becomes
		// 150. Fixing minimum and maximum to the same size stops BoxLayout from stretching the
		// combo.
		size.width = size.width < 100 ? 100 : size.width + 10;
		combo.setPreferredSize(size);
		combo.setMaximumSize(size);
		combo.setMinimumSize(size);
	}

	/**
	 * Resolves the key against this class's localized resources; it is static so the anonymous
	 * listeners and other callers can share it.
	 */
	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(ImageFileBrowser.class, key);
	}

	private void updatePreview() {
		updating = true;

		Cursor now = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The selected label picks the view; the size combo is enabled only for thumbnails, the
		// one view it affects.
		viewType = (String)viewCombo.getSelectedItem();
		if (viewType.equals(getString("type_thumbnails"))) {
			updateThumbnailPreview();
			enableSizeCombo(true);
		} else if (viewType.equals(getString("type_list"))) {
			updateListPreview();
			enableSizeCombo(false);
		} else if (viewType.equals(getString("type_details"))) {
			updateDetailPreview();
			enableSizeCombo(false);
		}

		setCursor(now);

		updating = false;
	}

	private void updatePreviousCombo() {
		previousCombo.removeAllItems();
		previousCombo.addItem(getString("previous_dir"));
		for (String dir : previousDirectories) {
			previousCombo.addItem(dir);
		}
	}

	/**
	 * Restores the saved selection in the newly shown view by mapping each file to its index in
	 * the sorted list; a file no longer listed maps to -1.
	 */
	private void selectFiles() {
		if (selectedFiles == null) {
			return;
		}

		viewType = (String)viewCombo.getSelectedItem();

		int[] indices = new int[selectedFiles.size()];
		int i = 0;

		ArrayList<File> current = new ArrayList<File>(sortFilesOnly());
		for (File file : selectedFiles) {
			indices[i++] = current.indexOf(file);
		}

		openButton.setEnabled(indices.length > 0);
		if (viewType.equals(getString("type_thumbnails"))) {
			thumbPanel.selectThumbnails(indices);
		} else if (viewType.equals(getString("type_list"))) {
			listView.setSelectedIndices(indices);
		} else if (viewType.equals(getString("type_details"))) {
			// Rows are added one by one after clearing, since the selection may not be contiguous.
			detailsView.clearSelection();
			for (int index : indices) {
				detailsView.addRowSelectionInterval(index, index);
			}
		}
	}

	private void enableSizeCombo(boolean enable) {
		sizeCombo.setEnabled(enable);
		sizeLabel.setEnabled(enable);
	}

	private void updateThumbnailPreview() {
		// First call only builds the panel and its scroll pane; files are loaded on later calls.
		if (thumbPanel == null) {
			thumbPanel = new ThumbnailPanel(thumbnailSize.getSize());
			thumbPanel.setListener(new ThumbnailListener() {
				public boolean isListSelectionListenerEnabled() {
					return false;
				}

				public void selectionChanged() {
					openButton.setEnabled(thumbPanel.hasSelectedFiles());
				}

				// Replaces the selection with the single opened file, then opens and disposes the
				// dialog.
				public void openFile(Object file) {
					selectedFiles = new ArrayList<File>();
					selectedFiles.add((File)file);
					open();
					dispose();
				}
			});

			thumbScroll = new JScrollPane(thumbPanel);
			thumbScroll.getViewport().setBackground(Customizer.getInstance().getColor("desktop_color"));
			thumbScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			thumbCardPanel.add(thumbScroll, BorderLayout.CENTER);
		} else {
			thumbPanel.setFiles(sortFilesOnly());
		}

		cardLayout.show(previewPanel, THUMB_VIEW);
	}

	private void updateListPreview() {
		if (listView == null) {
			listView = new FileList();
			listView.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					if (!updating) {
						if (!evt.getValueIsAdjusting()) {
							openButton.setEnabled(listView.hasSelection());
						}
					}
				}
			});

			listView.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					if (!updating) {
						if (evt.getClickCount() == 2) {
							selectedFiles = new ArrayList<File>(listView.getSelectedFiles());
							open();
							dispose();
						}
					}
				}
			});

			listScroll = new JScrollPane(listView);
			// Vertical scrolling is turned off for the list view.
			listScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

			listPanel.add(listScroll, BorderLayout.CENTER);
		}

		// The model is emptied and refilled on every call, so the list always mirrors the current
		// directory and filter.
		ArrayList<File> newSelection = new ArrayList<File>(sortFilesOnly());
		if (listView.getModel().size() > 0) {
			listView.getModel().removeAllElements();
		}

		for (File file : newSelection) {
			listView.getModel().addElement(file);
		}

		cardLayout.show(previewPanel, LIST_VIEW);
	}

	private void updateDetailPreview() {
		if (detailsView == null) {
			detailsView = new FileTable(sortFilesOnly());
			detailsView.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					if (!updating) {
						if (!evt.getValueIsAdjusting()) {
							// Unlike the list view, the table keeps selectedFiles in step on every
							// settled selection change.
							selectedFiles = new ArrayList<File>(detailsView.getSelectedFiles());

							openButton.setEnabled(detailsView.hasSelection());
						}
					}
				}
			});

			detailsView.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					if (!updating) {
						if (evt.getClickCount() == 2) {
							selectedFiles = new ArrayList<File>(detailsView.getSelectedFiles());
							open();
							dispose();
						}
					}
				}
			});

			detailsScroll = new JScrollPane(detailsView);
			detailsPanel.add(detailsScroll, BorderLayout.CENTER);
		} else {
			detailsView.setFiles(sortFilesOnly());
		}

		cardLayout.show(previewPanel, DETAIL_VIEW);
	}

	private Collection<File> sortFilesOnly() {
		if (selectedDirectory == null) {
			return new ArrayList<File>();
		}

		ArrayList<File> files = new ArrayList<File>();

		// First make sure we are looking at files only
		for (File file : fsv.getFiles(selectedDirectory, true)) {
			if (!file.isDirectory()) {
				files.add(file);
			}
		}

		if (!files.isEmpty()) {
			files = new ArrayList<File>(filterFiles(files));
		}

		// Sort the files in the File Selector based on file name
		Collections.sort(files);

		return files;
	}

	private Collection<File> filterFiles(Collection<File> files) {
		Object type = typeCombo.getSelectedItem();
		// Returns the input unchanged for "all files"; otherwise each name is tested against the
		// chosen type's isSupported.
		if (type.toString().equals(getString("all_files"))) {
			return files;
		}

		ArrayList<File> result = new ArrayList<File>();
		FileType.FileTypeInfo typeInfo = (FileType.FileTypeInfo)type;

		for (File imageFile : files) {
			if (typeInfo.isSupported(imageFile.getName())) {
				result.add(imageFile);
			}
		}

		return result;
	}

	//--- Events --------------------------------------------------
	public void selectionChanged() {
		if (updating || treePanel == null) {
			return;
		}

		// Only the first selected entry is used; an empty or null selection leaves the preview
		// unchanged.
		Collection result = treePanel.getSelectedFiles();
		if (result != null && !result.isEmpty()) {
			selectedDirectory = (File)result.iterator().next();

			openButton.setEnabled(false);
			updatePreview();
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (updating) {
			return;
		}

		if (evt.getSource().equals(openButton)) {
			open();
			dispose();
		} else if (evt.getSource().equals(cancelButton)) {
			cancel();
			dispose();
		} else if (evt.getSource().equals(viewCombo)) {
			// viewType still names the old view, so saveSelectedFiles reads that view's selection
			// before the new one is built and restored.
			if (viewType.equals(viewCombo.getSelectedItem())) {
				return;
			}
			saveSelectedFiles();
			updatePreview();
			selectFiles();
		} else if (evt.getSource().equals(typeCombo)) {
			updatePreview();
		} else if (evt.getSource().equals(sizeCombo)) {
			if (thumbnailSize.equals(sizeCombo.getSelectedItem())) {
				return;
			}
			thumbnailSize = (ThumbnailSize)sizeCombo.getSelectedItem();
			// Applied to thumbPanel even when another view is showing, so thumbnails appear at the
			// new size when shown again.
			thumbPanel.setThumbSize(thumbnailSize.getSize());
		} else if (evt.getSource().equals(defaultCheckBox)) {
			// Persists the default-browser choice and announces it with an
			// AdminDialogUpdateMessage.
			OnyxApp.setProperty("use_default_browser", Boolean.toString(defaultCheckBox.isSelected()));
			Messenger.publish(this, new AdminDialogUpdateMessage());
		} else if (evt.getSource().equals(previousCombo)) {
			if (previousCombo.getSelectedIndex() <= 0) {
				return;
			}

			String prev = (String)previousCombo.getSelectedItem();
			File prevDir = new File(prev);
			// A missing history directory is dropped from the combo and the history, and the
			// shortened list is saved at once.
			if (prevDir.exists() && prevDir.isDirectory()) {
				setDirectory(prevDir);
			} else {
				previousCombo.removeItem(prev);
				previousDirectories.remove(prev);

				// Update the properties
				StringBuilder paths = new StringBuilder();
				for (String path : previousDirectories) {
					paths.append(path).append(";");
				}
				OnyxApp.setProperty(BROWSE_HISTORY, paths.toString());
				OnyxApp.commitProperties();
			}

			// Resetting to the prompt fires another action, which returns early at index 0.
			previousCombo.setSelectedIndex(0);
		}

		// Every event, including those handled above, is passed on to BasicDialog.
		super.actionPerformed(evt);
	}

	//--- Button methods ------------------------------------------
	final void open() {
		open = true;
		// showDialog(false) runs first and calls saveSelectedFiles, so selectedFiles reflects the
		// active view's selection afterwards.
		showDialog(false);

		// Moves the directory to the front instead of duplicating it: [A, B] opening B gives [B,
		// A]. An eleventh entry drops the oldest at index 10.
		if (previousDirectories.contains(selectedDirectory.getAbsolutePath())) {
			previousDirectories.remove(selectedDirectory.getAbsolutePath());
		}

		previousDirectories.add(0, selectedDirectory.getAbsolutePath());
		if (previousDirectories.size() > 10) {
			previousDirectories.remove(10);
		}

		updatePreviousCombo();

		// Serialized with a trailing ";", e.g. "B;A;", which initializeUI splits back into two
		// entries.
		StringBuilder paths = new StringBuilder();
		for (String path : previousDirectories) {
			paths.append(path).append(";");
		}
		OnyxApp.setProperty(BROWSE_HISTORY, paths.toString());
		OnyxApp.commitProperties();
	}

	/**
	 * Records that the dialog was dismissed without opening.
	 */
	final void cancel() {
		open = false;
		showDialog(false);
	}

	//--- Return values from dialog -------------------------------
	public boolean isOpenPressed() {
		return open;
	}

	/**
	 * Records the first file's parent as lastPath and in "browse_dir"; the property is only
	 * written here and committed by a later commitProperties.
	 */
	public Collection<File> getSelectedFiles() {
		if (selectedFiles.size() > 0) {
			lastPath = selectedFiles.get(0).getParent();
			OnyxApp.setProperty("browse_dir", lastPath);
		}

		return selectedFiles;
	}

	private void saveSelectedFiles() {
		selectedFiles = new ArrayList<File>();
		if (viewType.equals(getString("type_thumbnails"))) {
			selectedFiles.addAll(thumbPanel.getSelectedFiles());
		} else if (viewType.equals(getString("type_list"))) {
			Object[] files = listView.getSelectedValues();
			for (Object file : files) {
				if (file instanceof File && ((File)file).isFile()) {
					selectedFiles.add((File)file);
				}
			}
		} else if (viewType.equals(getString("type_details"))) {
			selectedFiles.addAll(detailsView.getSelectedFiles());
		}
	}

	/**
	 * Returns null when the job list is empty.
	 */
	public String getNest() {
		return (String)nestCombo.getSelectedItem();
	}

	/**
	 * Delegates to the tree; the preview follows through selectionChanged.
	 */
	public void setDirectory(File dir) {
		treePanel.setTree(dir, true);
	}

	//--- Test harness --------------------------------------------
	public static void main(String[] args) {
		// Stand-alone check: shows the dialog with two sample nests, then reads each selected file
		// and displays it as an image; files that fail to read are skipped.
		LookAndFeelManager.setNativeLookAndFeel();

		ArrayList<String> nests = new ArrayList<String>();
		nests.add("Nest1");
		nests.add("Nest2");

		ImageFileBrowser browser = new ImageFileBrowser(null, nests, null);
		browser.showDialog(true);

		for (File file : browser.getSelectedFiles()) {
			RenderedOp source = null;
			try {
				source = ImageRead.read(file, null, null);
			} catch (IOException ex) {
			}
			if (source != null) {
				ImageUtil.displayImage(source, file.getAbsolutePath());
			}
		}
	}
}
