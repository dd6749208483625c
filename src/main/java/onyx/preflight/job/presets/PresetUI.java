/*
 * Builds a preset-management panel with a tree of preset folders and presets on top, and below it
 * a summary area showing the selected preset's name, description and summary component, plus Add,
 * Delete and Apply buttons and a right-click menu. The panel registers as the PresetManager
 * singleton's update listener and as the tree's selection listener. It passes the tree's mouse,
 * motion and key events to helper listeners, which read and write its package-visible fields
 * (tree, draggingPath, draggingPresetsEnabled, invalidDrop, treeMenu). Every button and menu item
 * reports to actionPerformed, which edits presets through PresetManager, refreshes the tree and
 * then recomputes enabled states with updateButtons. setActiveEntities supplies the sources and
 * pages that Add and Apply act on.
 */
package onyx.preflight.job.presets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.framework.controls.ToolShadowPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
* The UI for <code>Preset</code> management. This includes the <code>PresetTree</code> plus buttons for managing the
* presets and a summary display panel. This class is a view on <code>PresetManager</code> and listens for changes
* against it.
*/
@LanguageResourceKey("preflight/presets")
public class PresetUI extends JPanel implements ActionListener, TreeSelectionListener, IVisualProxy,
   PresetUpdateListener {

   /** The Add button. */
   private JButton addButton;

   /** The Delete button. */
   JButton deleteButton;

   /** The Apply button. */
   private JButton applyButton;

   /** The description of the current preset. */
   private JTextArea descriptionEdit;

   /** The panel to display the summary UI for the active preset. */
   private JPanel summaryPanel;

   /** A label of the active preset. */
   private JLabel nameLabel;

   /** A popup menu for the tree. */
   JPopupMenu treeMenu;

   /** The Add Folder menu item. */
   private JMenuItem addFolderMenuItem;

   /** The Add Preset menu item. */
   private JMenuItem addPresetMenuItem;

   /** The Apply Preset menu item. */
   private JMenuItem applyPresetMenuItem;

   /** The Rename Preset menu item. */
   private JMenuItem renamePresetMenuItem;

   /** The Delete menu item. */
   private JMenuItem deleteMenuItem;

   /** The Import Presets menu item. */
   private JMenuItem importMenuItem;

   /** The Export Presets menu item. */
   private JMenuItem exportMenuItem;

   /** The currently active source pages. */
   private Collection<ISourcePage> activeSourcePages;

   /** The currently active sources. */
   private Collection<ISource> activeSources;

   /** This allows clients to manage and select the available Presets. */
   PresetTree tree;

   /** The tree path being dragged. */
   TreePath draggingPath;

   /** Only true if the tree path being dragged is not the root node and it is under the preset tree. */
   boolean draggingPresetsEnabled = false;

   /** The cursor to use when the drop would be invalid. */
   Cursor invalidDrop;

   /**
    * Create an instance.
    */
   public PresetUI() {

      // Get the invalid drop cursor.
      Image img =
         ImageUtil.createImageIcon(getClass(), "images/invalidDrop.png").getImage();
      // The point (9, 9) is the hotspot inside the image that follows the mouse; the motion
      // listener switches to this cursor while a drag hovers over a node that cannot take the
      // drop.
      invalidDrop =
         Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(9, 9), "InvalidDrop");

      // Create a title for the UI.
      final JLabel title = new JLabel(getString("image_presets"));
      Font titleFont = title.getFont();
      // OR-ing BOLD into the existing style keeps any italic already set, and passing the old size
      // leaves the size unchanged.
      titleFont =
         titleFont.deriveFont(titleFont.getStyle() | Font.BOLD, titleFont.getSize());
      title.setFont(titleFont);

      // Create the main UI container.
      setLayout(new StackedBorderLayout(5, 5));
      setOpaque(false);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      add(title, "NorthCenter");

      // Create the main UI content container.
      JPanel container = new JPanel();
      container.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
      container.setLayout(new StackedBorderLayout());
      add(container);

      // Setup the popup menu.
      treeMenu = new JPopupMenu();
      addFolderMenuItem = new JMenuItem(getString("new_folder"));
      addFolderMenuItem.addActionListener(this);
      addPresetMenuItem = new JMenuItem(getString("new_preset"));
      addPresetMenuItem.addActionListener(this);
      // Add Preset, Apply and Rename start disabled because no sources are active and nothing is
      // selected yet; updateButtons enables them later, and the mouse listener calls it before
      // showing this menu.
      addPresetMenuItem.setEnabled(false);
      applyPresetMenuItem = new JMenuItem(getString("apply_preset"));
      applyPresetMenuItem.addActionListener(this);
      applyPresetMenuItem.setEnabled(false);
      renamePresetMenuItem = new JMenuItem(getString("rename_preset"));
      renamePresetMenuItem.addActionListener(this);
      renamePresetMenuItem.setEnabled(false);
      deleteMenuItem = new JMenuItem(getString("delete"));
      deleteMenuItem.addActionListener(this);
      importMenuItem = new JMenuItem(getString("import_ellipses"));
      importMenuItem.addActionListener(this);
      exportMenuItem = new JMenuItem(getString("export_ellipses"));
      exportMenuItem.addActionListener(this);
      // Export also starts disabled until a preset or folder is selected; Delete and Import start
      // enabled, and Delete is corrected on the first updateButtons call.
      exportMenuItem.setEnabled(false);
      // The menu order is creation (folder, preset, delete), a separator, then rename, apply,
      // import and export.
      treeMenu.add(addFolderMenuItem);
      treeMenu.add(addPresetMenuItem);
      treeMenu.add(deleteMenuItem);
      treeMenu.addSeparator();
      treeMenu.add(renamePresetMenuItem);
      treeMenu.add(applyPresetMenuItem);
      treeMenu.add(importMenuItem);
      treeMenu.add(exportMenuItem);

      // Configure the PresetTree.
      tree = new PresetTree();
      tree.setBackground(Color.WHITE);
      tree.addTreeSelectionListener(this);
      // The mouse and motion listeners share drag state through this panel's draggingPath and
      // draggingPresetsEnabled fields and the tree's start and end drag points: a press sets them,
      // each drag reads them, and a release clears them.
      tree.addMouseListener(new PresetTreeMouseListener(this));
      tree.addMouseMotionListener(new PresetTreeMotionListener(this));
      tree.addKeyListener(new PresetTreeKeyListener(this));
      ToolShadowPanel treeShadow = new ToolShadowPanel(3);
      treeShadow.setBackground(Color.WHITE);
      treeShadow.setLayout(new StackedBorderLayout());
      JScrollPane treeScrollPane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      treeScrollPane.setBorder(BorderFactory.createEmptyBorder());
      treeScrollPane.setOpaque(false);
      treeShadow.add(treeScrollPane);

      // Configure the Add, Delete and Apply buttons.
      addButton = new JButton(getString("add"));
      addButton.addActionListener(this);
      // The three buttons start disabled and depend entirely on updateButtons, which runs after
      // selection changes, actions and setActiveEntities.
      addButton.setEnabled(false);
      deleteButton = new JButton(getString("delete"));
      deleteButton.addActionListener(this);
      deleteButton.setEnabled(false);
      applyButton = new JButton(getString("apply"));
      applyButton.addActionListener(this);
      applyButton.setEnabled(false);

      JPanel buttons = new JPanel();
      buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
      // Glue on both sides of the buttons centres them in the row.
      buttons.add(Box.createHorizontalGlue());
      buttons.add(addButton);
      buttons.add(deleteButton);
      buttons.add(applyButton);
      buttons.add(Box.createHorizontalGlue());

      // Create the summary panel title and bold it.
      JLabel summaryTitle = new JLabel(getString("preset_summary"));
      Font summaryTitleFont = summaryTitle.getFont();
      summaryTitleFont =
         summaryTitleFont.deriveFont(summaryTitleFont.getStyle() | Font.BOLD, summaryTitleFont
            .getSize());
      summaryTitle.setFont(summaryTitleFont);

      // Configure the summary components.
      nameLabel = new JLabel(getString("empty_preset_name"));
      JLabel descriptionLabel = new JLabel(getString("description_colon"));
      // The throwaway text field only supplies its font, so the description area uses the
      // text-field font instead of the text area's default.
      JTextField temp = new JTextField();
      descriptionEdit = new JTextArea(2, 20);
      descriptionEdit.setFont(temp.getFont());
      descriptionEdit.setWrapStyleWord(true);
      descriptionEdit.setLineWrap(true);
      // The description is display-only; updateTreeSelection fills it and disableSummaryPanel
      // empties it.
      descriptionEdit.setEditable(false);
      descriptionEdit.setBackground(Color.WHITE);
      descriptionEdit.setBorder(BorderFactory.createEmptyBorder());
      ToolShadowPanel descriptionShadowPanel = new ToolShadowPanel(3);
      descriptionShadowPanel.setBackground(Color.WHITE);
      descriptionShadowPanel.setLayout(new StackedBorderLayout());
      JScrollPane descriptionScrollPane = new JScrollPane(descriptionEdit);
      descriptionScrollPane.setBorder(BorderFactory.createEmptyBorder());
      descriptionShadowPanel.add(descriptionScrollPane, "Center");

      summaryPanel = new JPanel();
      summaryPanel.setBackground(Color.WHITE);
      summaryPanel.setLayout(new StackedBorderLayout());
      JScrollPane summaryScrollPane =
         new JScrollPane(summaryPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      // The preferred height of 150 sets the summary area's starting size; because the horizontal
      // scrollbar is NEVER, content wider than the viewport is cut off rather than scrolled.
      summaryScrollPane.setPreferredSize(new Dimension(100, 150));
      summaryScrollPane.setBorder(BorderFactory.createEmptyBorder());
      ToolShadowPanel summaryShadowPanel = new ToolShadowPanel(3);
      summaryShadowPanel.setLayout(new StackedBorderLayout());
      summaryShadowPanel.add(summaryScrollPane, "Center");
      summaryShadowPanel.setBackground(Color.white);

      // Make a split pane for the tree and the preset summary area.
      JSplitPane rootSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      rootSplit.setUI(new RaisedSplitPaneUI(rootSplit));
      rootSplit.setBorder(null);
      // A resize weight of 1.0 gives all extra height to the top half when the split pane grows,
      // so the tree expands while the summary area keeps its height.
      rootSplit.setResizeWeight(1.0);

      // Add the tree to the top of the split.
      JPanel topStack = new JPanel();
      topStack.setOpaque(false);
      topStack.setLayout(new StackedBorderLayout());
      topStack.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
      JPanel bottomStack = new JPanel();
      bottomStack.setOpaque(false);
      bottomStack.setLayout(new StackedBorderLayout());
      bottomStack.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
      topStack.add(treeShadow, "Center");
      topStack.add(Box.createVerticalStrut(10), "South");
      topStack.add(buttons, "South");
      topStack.add(Box.createVerticalStrut(5), "South");
      bottomStack.add(Box.createVerticalStrut(5), "North");
      bottomStack.add(summaryTitle, "NorthCenter");
      bottomStack.add(Box.createVerticalStrut(5), "North");
      bottomStack.add(nameLabel, "NorthLeft");
      bottomStack.add(descriptionLabel, "NorthLeft");
      bottomStack.add(descriptionShadowPanel, "North");
      bottomStack.add(Box.createVerticalStrut(5), "North");
      bottomStack.add(summaryShadowPanel);

      rootSplit.setTopComponent(topStack);
      rootSplit.setBottomComponent(bottomStack);

      container.add(rootSplit);

      // Listen for preset updates.
      PresetManager.getInstance().addListener(this);
   }

   /**
    * @see IVisualProxy#getComponent()
    */
   @Override
   public JComponent getComponent() {
      // The panel is its own visual component for the IVisualProxy contract.
      return this;
   }

   /**
    * @see IVisualProxy#updateProxy(Object)
    */
   @Override
   public void updateProxy(Object arg) {
   }

   /**
    * Get an internationalized string.
    *
    * @param key The key to get for the string.
    *
    * @return The internationalized string.
    */
   protected String getString(String key) {
      // Keys are looked up under PresetUI.class, not getClass(), so a subclass calling this still
      // reads this class's strings.
      ResourceProvider provider = ResourceProvider.Factory.getInstance();
      return provider.getString(PresetUI.class, key);
   }

   /**
    * Set the active view entities for the UI. These are used to add and apply presets.
    *
    * @param activeSources The active sources.
    * @param activeSourcePages The active source pages.
    */
   public void setActiveEntities(Collection<ISource> activeSources, Collection<ISourcePage> activeSourcePages) {
      // Both references are stored as given, so later changes the caller makes to these
      // collections are seen by Add and Apply; null is allowed, and the enable check and
      // applyPreset both test for it.
      this.activeSources = activeSources;
      this.activeSourcePages = activeSourcePages;
      // Button states depend on these collections, so they are recomputed right away.
      updateButtons();
   }

   /**
    * Enable/disable the buttons.
    */
   final void updateButtons() {
      // Add and apply require a view.
      boolean active =
         (activeSources != null && !activeSources.isEmpty())
            || (activeSourcePages != null && !activeSourcePages.isEmpty());

      // Check if the selected node is a preset.
      boolean presetSelected = false;
      boolean containerSelected = false;
      boolean rootSelected = false;
      // getSelectionPaths returns null when nothing is selected; then all three flags stay false.
      TreePath[] treePaths = tree.getSelectionPaths();
      if (treePaths != null && treePaths.length > 0) {
         // Only the first selected path decides the flags, so with a mixed multi-selection the
         // states follow whichever node is first in getSelectionPaths.
         Object node = treePaths[0].getLastPathComponent();
         presetSelected = node instanceof Preset;
         // The root container is kept apart from other folders: it cannot be deleted, but it can
         // be exported.
         containerSelected =
            node instanceof PresetContainer
               && node != PresetManager.getInstance().getRootContainer();
         rootSelected =
            node instanceof PresetContainer
               && node == PresetManager.getInstance().getRootContainer();
      }
      // Apply needs both an active view and a selected preset, while Add needs only an active
      // view, because a new preset goes into the root when nothing is selected.
      boolean applyEnabled = (active && presetSelected);
      applyButton.setEnabled(applyEnabled);
      applyPresetMenuItem.setEnabled(applyEnabled);
      addButton.setEnabled(active);
      addPresetMenuItem.setEnabled(active);

      // Delete is for presets and folders.
      boolean deleteEnabled = (presetSelected || containerSelected);
      // Delete is offered for presets and for any folder except the root.
      deleteButton.setEnabled(deleteEnabled);
      deleteMenuItem.setEnabled(deleteEnabled);

      // Rename is for presets.
      renamePresetMenuItem.setEnabled(presetSelected && treePaths != null
         && treePaths.length == 1);

      // Export is for presets and folders.
      exportMenuItem.setEnabled(presetSelected || containerSelected || rootSelected);
   }

   /**
    * Get an internationalized string.
    *
    * @param key The key to get for the string.
    *
    * @return The internationalized string.
    */
   private String getDialogString(String key) {
      // Dialog strings come from PresetImportExportDialog's resources and are used to relabel the
      // file chooser for import and export.
      ResourceProvider provider = ResourceProvider.Factory.getInstance();
      return provider.getString(PresetImportExportDialog.class, key);
   }

   /**
    * @see ActionListener#actionPerformed(ActionEvent)
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // This branch is a separate if rather than part of the else-if chain below; since each event
      // has one source, at most one branch runs either way.
      if (e.getSource().equals(addFolderMenuItem)) {
         // The parent is resolved the same way as for Add: the selected folder, the parent of a
         // selected preset, or the root when nothing is selected.
         TreePath path = tree.getSelectionPath();
         PresetContainer parent = PresetManager.getInstance().getRootContainer();
         if (path != null) {
            if (path.getLastPathComponent() instanceof PresetContainer) {
               parent = (PresetContainer)path.getLastPathComponent();
            }
            else if (path.getLastPathComponent() instanceof Preset) {
               parent = (PresetContainer)path.getParentPath().getLastPathComponent();
            }
         }
         String name =
            JOptionPane.showInputDialog(OnyxApp.getOwningFrame(), getString("folder_name"),
               getString("new_folder"), JOptionPane.QUESTION_MESSAGE);
         // Cancel returns null and an empty entry is ignored; any other text is passed to
         // addContainer unchanged.
         if (name != null && name.length() > 0) {
            PresetManager.getInstance().addContainer(name, parent);
            tree.updateUI();
         }
      }
      if (e.getSource().equals(addButton) || e.getSource().equals(addPresetMenuItem)) {
         TreePath path = tree.getSelectionPath();
         PresetContainer parent = PresetManager.getInstance().getRootContainer();
         if (path != null) {
            if (path.getLastPathComponent() instanceof PresetContainer) {
               parent = (PresetContainer)path.getLastPathComponent();
            }
            else if (path.getLastPathComponent() instanceof Preset) {
               parent = (PresetContainer)path.getParentPath().getLastPathComponent();
            }
         }
         // The dialog receives the first element of each active collection as the entities the new
         // preset is built from.
         PresetsDialog dialog =
            new PresetsDialog(parent, activeSources.iterator().next(), activeSourcePages
               .iterator().next());
         // The preset is added to the resolved parent only when the dialog was confirmed;
         // cancelling leaves the tree unchanged.
         if (dialog.okPressed()) {
            Preset preset = dialog.getPreset();
            PresetManager.getInstance().addPreset(preset, parent);
            tree.updateUI();
         }
      }
      else if (e.getSource().equals(deleteButton) || e.getSource().equals(deleteMenuItem)) {
         TreePath[] paths = tree.getSelectionPaths();
         // row ends up as the row of the last processed selected path, read before that path is
         // removed, and it sets where the selection lands afterwards.
         int row = 0;
         if (paths != null && paths.length > 0) {
            for (TreePath path : paths) {
               row = tree.getRowForPath(path);
               if (path.getLastPathComponent() instanceof PresetContainer) {
                  PresetContainer container = (PresetContainer)path.getLastPathComponent();
                  boolean delete = true;
                  // An empty folder is removed without asking; a folder holding presets or
                  // subfolders is removed only after the user confirms.
                  if (container.getContainers().size() > 0
                     || container.getPresets().size() > 0) {
                     ConfirmDialog confirm =
                        new ConfirmDialog(true,
                           getString("confirm_delete_title"),
                           getString("confirm_delete_folder"), false);
                     confirm.showDialog(true);
                     if (!confirm.yesPressed()) {
                        delete = false;
                     }
                  }
                  if (delete) {
                     PresetManager.getInstance().removeContainer(container);
                  }
               }
               else if (path.getLastPathComponent() instanceof Preset) {
                  Preset preset = (Preset)path.getLastPathComponent();
                  // Each preset is always confirmed on its own, with its name put into the message
                  // through the format string.
                  String message =
                     String.format(getString("confirm_delete_preset"), preset.getName());
                  ConfirmDialog confirm =
                     new ConfirmDialog(true,
                        getString("confirm_delete_title"),
                        message, false);
                  confirm.showDialog(true);
                  if (confirm.yesPressed()) {
                     PresetContainer parent =
                        (PresetContainer)path.getParentPath().getLastPathComponent();
                     PresetManager.getInstance().removePreset(preset, parent, false);
                  }
               }
            }
            // The tree is refreshed once after all removals, not after each one.
            tree.updateUI();
            // If the remembered row no longer exists, the row above is selected; for example,
            // deleting the only preset at row 7 of rows 0 to 7 leaves row 7 empty, so row 6 is
            // selected.
            if (tree.getPathForRow(row) == null) {
               row--;
            }
            tree.setSelectionRow(row);
         }
      }
      else if (e.getSource().equals(applyButton) || e.getSource().equals(applyPresetMenuItem)) {
         TreePath[] paths = tree.getSelectionPaths();
         // Only presets in the selection are applied; selected folders are skipped, and each
         // preset is applied in selection order.
         for (TreePath path : paths) {
            if (path.getLastPathComponent() instanceof Preset) {
               applyPreset((Preset)path.getLastPathComponent());
            }
         }
      }
      else if (e.getSource().equals(renamePresetMenuItem)) {
         TreePath path = tree.getSelectionPath();
         // Rename needs a preset under a container; on OK the tree is redrawn, the summary is
         // reloaded so the name label shows the new name, and the presets are saved; in this class
         // only rename calls savePresets directly.
         if (path.getLastPathComponent() instanceof Preset) {
            TreePath parentPath = path.getParentPath();
            if (parentPath.getLastPathComponent() instanceof PresetContainer) {
               Preset preset = (Preset)path.getLastPathComponent();
               PresetContainer parent = (PresetContainer)parentPath.getLastPathComponent();
               RenameDialog dialog = new RenameDialog(preset, parent);
               if (dialog.okPressed()) {
                  tree.updateUI();
                  updateTreeSelection(tree.getLastSelectedPathComponent(), false);
                  PresetManager.getInstance().savePresets();
               }
            }
         }
      }
      else if (e.getSource().equals(importMenuItem)) {
         // These UIManager defaults are global and are set before the dialog is constructed so its
         // labels use them; they stay in effect for any later file chooser as well.
         UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
         UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
         UIManager.put("FileChooser.filesOfTypeLabelText",
            getDialogString("file_type"));
         UIManager.put("FileChooser.openButtonText", getDialogString("open"));
         UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
         UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

         PresetImportExportDialog importDialog = new PresetImportExportDialog();
         // Nothing is imported unless the user approves a file.
         if (importDialog.showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
            File presetFile = importDialog.getSelectedFile();
            TreePath path = tree.getSelectionPath();
            // Imports go into the selected folder, into the parent of a selected preset, or with a
            // null container when nothing is selected, leaving PresetManager to choose the target.
            if (path != null) {
               if (path.getLastPathComponent() instanceof PresetContainer) {
                  PresetManager.getInstance()
                     .importPresets(presetFile,
                        (PresetContainer)path.getLastPathComponent());
               }
               else {
                  PresetManager.getInstance().importPresets(presetFile,
                     (PresetContainer)path.getParentPath().getLastPathComponent());
               }
            }
            else {
               PresetManager.getInstance().importPresets(presetFile, null);
            }
            tree.updateUI();
         }
      }
      else if (e.getSource().equals(exportMenuItem)) {
         UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
         UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
         UIManager.put("FileChooser.filesOfTypeLabelText",
            getDialogString("file_type"));
         UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
         UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
         UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));

         PresetImportExportDialog exportDialog = new PresetImportExportDialog();
         if (exportDialog.showSaveDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
            File presetFile = exportDialog.getSelectedFile();
            // The check is on the lower-cased name, so "presets" becomes "presets.xml" while
            // "presets.XML" is kept; any name ending in the letters "xml", even without a dot, is
            // also kept as it is.
            if (!presetFile.getName().toLowerCase().endsWith("xml")) {
               presetFile =
                  new File(presetFile.getParentFile(), presetFile.getName() + ".xml");
            }
            TreePath[] paths = tree.getSelectionPaths();
            // With no selection nothing is exported, even though the user already picked a file.
            if (paths != null && paths.length > 0) {
               ArrayList<Preset> presets = new ArrayList<Preset>();
               for (TreePath path : paths) {
                  if (path.getLastPathComponent() instanceof Preset) {
                     presets.add((Preset)path.getLastPathComponent());
                  }
                  else if (path.getLastPathComponent() instanceof PresetContainer) {
                     getPresetsFromContainer((PresetContainer)path.getLastPathComponent(),
                        presets);
                  }
               }
               PresetManager.getInstance().exportPresets(presets, presetFile);
            }
         }
      }

      // Runs after every action, so the enabled states reflect any selection or content change the
      // action made.
      updateButtons();
   }

   /**
    * Get all of the presets from the container specified.
    *
    * @param container The container to get the presets from.
    * @param presets The list to add the resulting presets to.
    */
   private void getPresetsFromContainer(PresetContainer container, ArrayList<Preset> presets) {
      // Depth-first: a container's own presets come first, then each subfolder's presets in turn,
      // appended to the caller's list.
      for (Preset p : container.getPresets()) {
         presets.add(p);
      }
      for (PresetContainer c : container.getContainers()) {
         getPresetsFromContainer(c, presets);
      }
   }

   /**
    * Apply the specified preset to the active pages and sources.
    *
    * @param preset The preset to apply.
    */
   private void applyPreset(Preset preset) {
      PresetOptions options = preset.getPresetOptions();
      // Each null collection is skipped; pages are handled before sources.
      if (activeSourcePages != null) {
         options.applyToSourcePages(activeSourcePages);
      }
      if (activeSources != null) {
         options.applyToSources(activeSources);
      }
   }

   /**
    * @see TreeSelectionListener#valueChanged(TreeSelectionEvent)
    */
   @Override
   public void valueChanged(TreeSelectionEvent e) {
      if (e.getSource().equals(tree)) {
         // Only a single selection shows a summary; zero or multiple selected nodes clear it.
         if (tree.getSelectionPaths() != null && tree.getSelectionPaths().length == 1) {
            updateTreeSelection(tree.getLastSelectedPathComponent(), false);
         }
         else {
            disableSummaryPanel();
         }
      }
   }

   /**
    * Update the tree selection.
    *
    * @param node The current selected node in the tree.
    * @param applyTreePreset Apply the preset to the active pages and sources.
    */
   final void updateTreeSelection(Object node, boolean applyTreePreset) {
      // Buttons are refreshed first so they match the new node even when the summary is then
      // cleared.
      updateButtons();

      if (node == null) {
         disableSummaryPanel();
      }
      else if (node instanceof PresetContainer) {
         // Folders have no summary, so selecting one clears the panel like selecting nothing.
         disableSummaryPanel();
      }
      else if (node instanceof Preset) {
         Preset pr = (Preset)node;
         nameLabel.setText(getString("name_colon") + " " + pr.getName());
         // A null description shows as empty text instead of keeping the previous preset's
         // description.
         if (pr.getDescription() != null) {
            descriptionEdit.setText(pr.getDescription());
         }
         else {
            descriptionEdit.setText("");
         }
         // The previous preset's summary component is removed before the new one is added, so only
         // one is ever shown.
         summaryPanel.removeAll();
         summaryPanel.add(pr.getSummaryUI(), "North");
         
         // The mouse listener passes true on a double click, while selection changes pass false,
         // so a preset is applied by a double click but not by a single click.
         if (applyTreePreset) {
            applyPreset(pr);
         }

         // Re-installing the look and feel makes the panel lay out the swapped summary component
         // again.
         summaryPanel.updateUI();
         updateUI();
      }
   }

   /**
    * Disable the summary panel.
    */
   private void disableSummaryPanel() {
      // The label keeps its prefix with no name after it, showing that no preset is selected.
      nameLabel.setText(getString("name_colon"));
      descriptionEdit.setText("");
      summaryPanel.removeAll();
      summaryPanel.updateUI();
   }

   /**
    * @see PresetUpdateListener#presetsUpdated()
    */
   @Override
   public void presetsUpdated() {
      // Any change PresetManager reports, including those from other views, refreshes the tree so
      // it shows the current folders and presets.
      tree.updateUI();
   }
}
