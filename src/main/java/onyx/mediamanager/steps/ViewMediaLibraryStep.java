/*
 * Shows the active printer's media library as a tree of media groups, medias, modes,
 * colour-management nodes and mode-data nodes, and lets the user create, copy, rename, delete,
 * edit, import and export entries from buttons, drop-down menus or a right-click menu. One shared
 * instance is reached through getInstance, which builds the whole UI once in initUI. Every control
 * reports to actionPerformed, which compares the event source against the stored fields and reads
 * the current tree selection. Selection changes call enableButtons to set which controls are
 * usable, and mouse presses refresh the details panel through updateDetailsUI. Printer updates
 * reset the tree root and clear the selection.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.Worker;
import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.ui.BasicDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ICCPropertiesDialog;
import onyx.mediamanager.detailsui.DetailsUIWorker;
import onyx.mediamanager.detailsui.MediaLibraryDetailsDialog;
import onyx.mediamanager.detailsui.MediaLibraryDetailsUI;
import onyx.mediamanager.import_export.ExportDialog;
import onyx.mediamanager.import_export.ImportDialog;
import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.media.MediaTreeCellRenderer;
import onyx.mediamanager.media.MediaTreeModel;
import onyx.mediamanager.media.ModeDataNode;
import onyx.mediamanager.printer.WorkflowMedia;
import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.IMediaEditor;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * View Media Library Step in media manager program
 */
public class ViewMediaLibraryStep extends BasicStep implements ActionListener, TreeSelectionListener, IPrinterUpdateListener, IMediaEditor {

  // Button controls:
  private DropDownButtonMenu importButton;
  private JButton exportButton;
  private JButton deleteButton;
  private JButton copyButton;
  private JButton renameButton;
  private DropDownButtonMenu newButton;
  private JButton editButton;
  /**
   * Wraps the media tree. In productivity mode it becomes the left half of a split pane, and its
   * border is removed there.
   */
  JScrollPane scroll;
  /**
   * The main details panel. A fresh DetailsUIWorker fills it on each mouse press and on each
   * printer change.
   */
  private MediaLibraryDetailsUI detailsUI;
  private JMenuItem newMediaGroupItem;
  private JMenuItem newMediaItem;
  private JMenuItem newModeItem;
  private JMenuItem importMediaItem;
  /**
   * Only enableButtons turns this item on, and only for a single selected mode, mode-data node or
   * CMS_Mode node.
   */
  private JMenuItem importICCItem;
  
  // "Popup" menu and icons:
  JMenuItem popupDeleteItem;
  /**
   * Shared by every popup that showPopup builds. Each item reports to this step, and
   * actionPerformed tells them apart by identity.
   */
  JMenuItem popupCopyItem;
  JMenuItem popupRenameItem;
  JMenuItem popupNewMediaItem;
  JMenuItem popupNewModeItem;
  JMenuItem popupEditItem;
  /**
   * Its check state is copied from the mode data's default flag each time the popup opens for a
   * mode-data node.
   */
  JCheckBoxMenuItem popupSetDefaultItem;
  JMenuItem popupImportICCItem;
  JMenuItem popupICCPropertiesItem;
  JMenuItem popupDisplayDetailsItem;
  
  // The tree:
  DefaultTreeModel mediaTreeModel;
  /**
   * Holds every action's selection, and each handler works from its selection paths.
   */
  ViewMediaLibraryStep$MediaTree mediaTree;
  MediaTreeCellRenderer mediaTreeRenderer;
  /**
   * Installed on the tree in initUI before the selection mode is set, so the discontiguous mode
   * applies to this model.
   */
  ViewMediaLibraryStep$MediaTreeSelectionModel selectionModel;

  // for drag-n-drop
  TreePath pressedPath;  // to handle drag anchor
  /**
   * Set only while the mouse is dragged after a press on a node. The release handler resets it
   * together with draggingMedias.
   */
  boolean draggingHighlight = false;
  boolean draggingMedias = false;
  boolean draggingMediasEnabled = false;

  // for "show at startup" checkbox
  JCheckBox showFirstCheckBox;
  
  // Invalid mouse cursor indicator
  Cursor invalidCursor;
  
  // Copy Valid flag
  boolean copyValid;
    
  /**
   * Read once in initUI from the security provider. While it is false, enableButtons keeps the
   * export button disabled whatever the selection.
   */
  private boolean allowExportMedias;  
  /**
   * The most recently started details worker, kept so the next call to updateDetailsUI can cancel
   * it.
   */
  private DetailsUIWorker detailsWorker;
   
  /**
   * Read and written only inside the synchronized static getInstance, which locks on the class
   * object.
   */
  @GuardedBy("ViewMediaLibraryStep.class")
  private static ViewMediaLibraryStep instance;
  
  /**
   * The first call builds the step with no previous step and then runs initUI, so the UI exists
   * only once. Later calls only swap in the given wizard and return the same instance with its
   * tree and selection intact.
   */
  public static synchronized ViewMediaLibraryStep getInstance(IWizard wizard) {
    if (instance == null) {
      instance = new ViewMediaLibraryStep(wizard, null);
      instance.initUI();
    } else {
      instance.wizard = wizard;
    }
    return instance;
  }
  
  /**
   * Registers with PrinterUpdateManager at construction, so processPrinterChange runs for the
   * single instance on each printer update. The UI is built separately by initUI.
   */
  private ViewMediaLibraryStep(IWizard wizard, IStep previousStep) {
    super(wizard, previousStep);
    PrinterUpdateManager.addListener(this);
  }

  /**
   * Builds every control once. The call to enableButtons near the end needs the buttons and
   * importICCItem to exist already, so it comes after all of them are created.
   */
  private void initUI() {
    topics.clear();

    // initialize "show at startup" checkbox
    showFirstCheckBox = new JCheckBox(getString("show_on_startup"));
    showFirstCheckBox.setOpaque(false);
    // Defaults to checked when the property has never been stored.
    showFirstCheckBox.setSelected(OnyxAppHelper.getBoolProperty("onstartup_show_medialibrary", true));
    showFirstCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Stores every toggle at once, so the setting lasts without any save step.
        OnyxAppHelper.setProperty("onstartup_show_medialibrary", showFirstCheckBox.isSelected());
      }
    });
    
    // Evaluated only here. The export branch of actionPerformed asks the security provider again
    // at click time before opening the dialog.
    allowExportMedias = OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_EXPORTPROFILES);

    // Invalid mouse cursor indicator
    Image invalidCursorImage = ImageUtil.createImageIcon(getClass(), "images/invalid_drop_cursor.png").getImage();
    // The hotspot (8,8) is the point within the cursor image that marks the pointer position.
    invalidCursor = Toolkit.getDefaultToolkit().createCustomCursor(invalidCursorImage, new Point(8,8), "InvalidDropCursor");

    // initialize the "popup" menu:
    popupDeleteItem = new JMenuItem(getString("delete"));
    popupDeleteItem.addActionListener(this);
    popupCopyItem = new JMenuItem(getString("make_copy"));
    popupCopyItem.addActionListener(this);
    popupRenameItem = new JMenuItem(getString("rename"));
    popupRenameItem.addActionListener(this);
    popupNewMediaItem = new JMenuItem(getString("add_new_media"));
    popupNewMediaItem.addActionListener(this);
    popupNewModeItem = new JMenuItem(getString("add_new_mode"));
    popupNewModeItem.addActionListener(this);
    popupEditItem = new JMenuItem(getString("edit"));
    popupEditItem.addActionListener(this);
    popupSetDefaultItem = new JCheckBoxMenuItem(getString("set_as_default"));
    popupSetDefaultItem.addActionListener(this);
    popupImportICCItem = new JMenuItem(getString("import_icc"));
    popupImportICCItem.addActionListener(this);
    popupICCPropertiesItem = new JMenuItem(getString("icc_properties"));
    popupICCPropertiesItem.addActionListener(this);
    popupDisplayDetailsItem = new JMenuItem(getString("display_details"));
    popupDisplayDetailsItem.addActionListener(this);
        

    // initialize the media tree:
    IPrinter printer = MediaManagerApp.getActivePrinter();
    selectionModel = new ViewMediaLibraryStep$MediaTreeSelectionModel(this);
    // Rooted at the active printer, which must be a WorkflowPrinter for this cast.
    // processPrinterChange later replaces the root.
    mediaTreeModel = new MediaTreeModel((WorkflowPrinter)printer);
    mediaTree = new ViewMediaLibraryStep$MediaTree(this, mediaTreeModel);
    mediaTreeRenderer = new MediaTreeCellRenderer();
    mediaTree.setCellRenderer(mediaTreeRenderer);
    // With no editor and editing turned off, names cannot be typed into the tree. Renames go
    // through the name dialog instead.
    mediaTree.setCellEditor(null);
    mediaTree.setRootVisible(false);
    mediaTree.setEditable(false);
    mediaTree.setSelectionModel(selectionModel);
    // Allows several separate nodes to be selected at once, which the delete and export actions
    // handle as a batch.
    mediaTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    mediaTree.setShowsRootHandles(true);
    mediaTree.setRowHeight(20);
    mediaTree.addTreeSelectionListener(this);
    mediaTree.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent event) {
        // Over empty space this is null, and updateDetailsUI then receives a null path.
        pressedPath = mediaTree.getPathForLocation(event.getX(), event.getY());
        updateDetailsUI(pressedPath);
        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two mouse events carries it.
        if (event.isPopupTrigger())
          showPopup(event);
      }

      @Override
      public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger())
          showPopup(event);
        // Each release ends any drag. It clears the anchor and both drag flags and puts back the
        // default cursor.
        pressedPath = null;
        draggingHighlight = false;
        draggingMedias = false;
        mediaTree.setCursor(Cursor.getDefaultCursor());
      }

      // Shows the context menu for the node under the mouse.
      private void showPopup(MouseEvent event) {
        // Right-clicking empty space opens no menu.
        TreePath path = mediaTree.getPathForLocation(event.getX(), event.getY());
        if (path == null)
          return;
        // Right-clicking a node that is already selected keeps a multi-selection. Right-clicking
        // any other node replaces the selection with that node.
        if (!mediaTree.isPathSelected(path))
          mediaTree.setSelectionPath(path);

        Object selected = path.getLastPathComponent();
        // A new popup is built every time. The shared items are added to it, and Swing moves each
        // one there because a component has only one parent.
        JPopupMenu popup = new JPopupMenu();
        if (selected instanceof IMediaGroup) {
          popup.add(popupNewMediaItem);
          popup.add(popupCopyItem);
          popup.add(popupRenameItem);
          popup.add(popupDeleteItem);
        }
        else if (selected instanceof IMedia) {
          popup.add(popupNewModeItem);
          popup.add(popupEditItem);
          popup.add(popupCopyItem);
          popup.add(popupRenameItem);
          popup.add(popupDeleteItem);
          popup.add(popupDisplayDetailsItem);
        }
        else if (selected instanceof IMode) {
          popup.add(popupEditItem);
          popup.add(popupCopyItem);
          popup.add(popupRenameItem);
          popup.add(popupDeleteItem);
          popup.add(popupImportICCItem);
          popup.add(popupDisplayDetailsItem);
        }
        else if (selected instanceof CMS_Mode) {
          popup.add(popupEditItem);
          popup.add(popupImportICCItem);
          popup.add(popupDisplayDetailsItem);
        }
        else if (selected instanceof ModeDataNode) {
          // Shows whether this mode data is the current default before the menu opens.
          popupSetDefaultItem.setSelected(((ModeDataNode) selected).getModeData().isDefault());
          popup.add(popupEditItem);
          popup.add(popupSetDefaultItem);
          popup.add(popupDeleteItem);
          popup.add(popupImportICCItem);
          popup.add(popupICCPropertiesItem);
          popup.add(popupDisplayDetailsItem);
        }
        else
          return;
        // Any other kind of node gets no menu, since its branch above returns first.
        popup.show(mediaTree, event.getX(), event.getY());
      }
    });
    mediaTree.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent event) {
        // A drag counts only when the press landed on a node.
        if (pressedPath != null)
          draggingHighlight = true;
      }
    });
    mediaTree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent event) {
        // The Delete key sends a synthetic event with deleteButton as source, so it takes the same
        // path as the button. It does nothing while the button is disabled.
        if (event.getKeyCode() == KeyEvent.VK_DELETE && deleteButton.isEnabled())
          ViewMediaLibraryStep.this.actionPerformed(new ActionEvent(deleteButton, ActionEvent.ACTION_PERFORMED, null));
      }
    });

    // Build the button panel:
    ButtonPanel buttonPanel = new ButtonPanel(this, 0, 0, 5);
    // The buttons stack from top to bottom.
    buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

    // build the import button menu
    JPopupMenu popupMenu = new JPopupMenu();
    importMediaItem = new JMenuItem(getString("import_media"));
    importMediaItem.addActionListener(this);
    importICCItem = new JMenuItem(getString("import_icc"));
    importICCItem.addActionListener(this);
    // The import drop-down offers media import and single ICC profile import.
    for ( JMenuItem item : new JMenuItem[] { importMediaItem, importICCItem }) {
      popupMenu.add(item);
    }
    importButton = new DropDownButtonMenu(getString("import"), popupMenu);
    importButton.setUseEntireButtonSurface(true);
    importButton.setEnabled(true);

    exportButton = createButton(getString("export"));
    deleteButton = createButton(getString("delete"));
    copyButton = createButton(getString("make_copy"));
    renameButton = createButton(getString("rename"));

    buttonPanel.addButton(importButton);
    buttonPanel.addButton(exportButton);
    buttonPanel.addButton(deleteButton);
    buttonPanel.addButton(copyButton);
    buttonPanel.addButton(renameButton);
    // A 50-pixel gap separates the import/export/delete/copy/rename group from the New and Edit
    // controls.
    buttonPanel.add(Box.createVerticalStrut(50));

    // build the "New" dropdown menu
    popupMenu = new JPopupMenu();
    
    newMediaGroupItem = new JMenuItem(getString("media_group"), ImageUtil.createImageIcon(ViewMediaLibraryStep.class, "images/mediagroup.png"));
    newMediaGroupItem.addActionListener(this);
    
    newMediaItem = new JMenuItem(getString("media"), ImageUtil.createImageIcon(ViewMediaLibraryStep.class, "images/media.png"));
    newMediaItem.addActionListener(this);
    
    newModeItem = new JMenuItem(getString("mode"), ImageUtil.createImageIcon(ViewMediaLibraryStep.class, "images/mode.png"));
    newModeItem.addActionListener(this);
    
    for ( JMenuItem item : new JMenuItem[] {newMediaGroupItem, newMediaItem, newModeItem} ) {
      popupMenu.add(item);
    }

    newButton = new DropDownButtonMenu(getString("new"), popupMenu);
    newButton.setUseEntireButtonSurface(true);
    newButton.addActionListener(this);

    editButton = new JButton(getString("edit"));
    editButton.addActionListener(this);

    buttonPanel.add(newButton);
    buttonPanel.add(Box.createVerticalStrut(5));
    buttonPanel.add(editButton);
    buttonPanel.add(Box.createVerticalGlue());

    // "start off" with nothing enabled:
    enableButtons(false, 0);
    // enableButtons(false, 0) also turned New off, so it is turned back on here. This keeps
    // creation possible before anything is selected.
    newButton.setEnabled(true);

    // The details panel is created before the layout so productivity mode can place it in the
    // split pane.
    detailsUI = new MediaLibraryDetailsUI(this, true); // is main details display
    scroll = new JScrollPane(mediaTree);
    
    JComponent treeComponent;

    // Productivity mode shows the tree and the details panel side by side. Otherwise only the tree
    // is shown, and details open in a separate dialog from the popup menu.
    if (OnyxApp.useProductivityMode()) {
        scroll.setBorder(null);
        JSplitPane split = new JSplitPane();
        // A weight of 0.5 gives each side half of any extra width when the split pane is resized.
        split.setResizeWeight(0.5);
        split.setLeftComponent(scroll);
        split.setRightComponent(detailsUI);
        treeComponent = split;
    } else {
        treeComponent = scroll;
    }

    // assemble the main part of the screen
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new StackedBorderLayout(5,5));
    mainPanel.add(treeComponent);
    // The show-at-startup checkbox sits below the tree area.
    mainPanel.add(showFirstCheckBox, "South");

    // assemble all the parts together:
    JPanel panel = new JPanel();
    panel.setOpaque(false);
    panel.setLayout( new StackedBorderLayout(20, 5));

    panel.add(mainPanel);
    panel.add(buttonPanel, "WestTop");

    // complete initialization by using the main menu panel:
    stepUI = new MainMenuPanel(panel, getName(), getString("view_media_library_headline"), getLargeIcon());
  }
  
  /**
   * Asks the worker held in the field to cancel, then starts a new worker for the given path,
   * which may be null. The field therefore always refers to the latest request.
   */
  final void updateDetailsUI(TreePath selectionPath) {
    
    if (detailsWorker != null)
      detailsWorker.cancel(true);
        
    detailsWorker = new DetailsUIWorker(detailsUI, selectionPath);
    detailsWorker.execute();        
  }

  /**
   * Making the button non-opaque lets the panel background show through it.
   */
  private static JButton createButton(String buttonText) {
    JButton button = new JButton(buttonText); // not passing listener because all the buttons' actions are handled here
    button.setOpaque(false);
    return button;
  }

  /**
   * The names, headline and icon come from step resources through getString, which defers to
   * StepUtils.
   */
  @Override
  public String getName() {
    return getString("view_media_library");
  }

  @Override
  public String getShortName() {
    return getString("view_media_library_short");
  }

  @Override
  public Icon getLargeIcon() {
    return ImageUtil.createImageIcon(getClass(), "images/media_library.png");
  }

  @Override
  public String getHeadline() {
    return getString("view_media_library_headline");
  }

  // Create a new media group in the selected printer device
  private void createNewMediaGroup() {

    // Creates the group in the active printer with a fixed placeholder name, then selects the path
    // [printer, group]. This assumes an active printer exists.
    new Worker(new Executive()
    {
      @Override
      protected Object execute() {
      IPrinter printer = MediaManagerApp.getActivePrinter();
      IMediaGroup newMediaGroup = printer.createNewMediaGroup("NewMediaGroup", "NewMediaGroup");

      // Select the new media group
      ArrayList<Object> groupPath = new ArrayList<Object>();
      groupPath.add(newMediaGroup.getPrinter());
      groupPath.add(newMediaGroup);
      // Changing the selection fires valueChanged, which updates the buttons for the new node.
      mediaTree.setSelectionPath(new TreePath(groupPath.toArray()));
      return null;
      }
    });
  }

  // Create a new media in the given media group, or in the active one if none is given.
  private void createNewMedia(IMediaGroup mediaGroup) {

    // Copied into a final local so the anonymous Executive can read it.
    final IMediaGroup finalMediaGroup = mediaGroup;
    new Worker(new Executive()
    {
      @Override
      protected Object execute() {
      // Use selected media group if no media group was specified.
      IMediaGroup mediaGroup = (finalMediaGroup == null) ? MediaManagerApp.getActiveMediaGroup() : finalMediaGroup;

      // A null argument to this method falls back to the active media group. The group is passed
      // again as the new media's parent.
      IMedia newMedia = mediaGroup.createNewMedia("NewMedia", "NewMedia",  mediaGroup);

      // Select the new media
      ArrayList<Object> mediaPath = new ArrayList<Object>();
      // The path is built from the new media's own group and printer rather than from the
      // argument, so it matches the tree's structure.
      mediaPath.add(newMedia.getMediaGroup().getPrinter());
      mediaPath.add(newMedia.getMediaGroup());
      mediaPath.add(newMedia);
      mediaTree.setSelectionPath(new TreePath(mediaPath.toArray()));
      return null;
      }
    });
  }

  // Create a new media mode for the specified media
  private void createNewMode(IMedia media) {

    // A null media falls back to the active media inside the worker.
    final IMedia finalMedia = media;
    new Worker(new Executive()
    {
      @Override
      protected Object execute() {
      // If no media was passed in, use the selected media.
      IMedia media = finalMedia;
      if (media == null)
      {
        // The assert fires only when assertions are enabled. Otherwise a null active media fails
        // at createNewMode below.
        assert MediaManagerApp.getActiveMedia() != null;
        media = MediaManagerApp.getActiveMedia();
      }

      // The active mode is passed as the second argument, together with fixed placeholder names.
      IMode newMode = media.createNewMode("NewMode", MediaManagerApp.getActiveMode(), media, "NewMode", "NewMode");

      // Select the new mode
      ArrayList<Object> modePath = new ArrayList<Object>();
      modePath.add(newMode.getMedia().getMediaGroup().getPrinter());
      modePath.add(newMode.getMedia().getMediaGroup());
      modePath.add(newMode.getMedia());
      modePath.add(newMode);
      mediaTree.setSelectionPath(new TreePath(modePath.toArray()));
      return null;
      }
    });
  }

  // Removes the specified media group from the media tree. This should remove any memory or backing store resources.
  final void deleteMediaGroup(ArrayList<IMediaGroup> mediaGroupList) {

    // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so the YES check below proceeds on
    // OK. Cancel or closing the dialog skips the deletion.
    int response = JOptionPane.showConfirmDialog(stepUI, getString("delete_media_group_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);

    if (response == JOptionPane.YES_OPTION)
    {
        // The removal runs in the StatusDialog's doWork. The cursor is saved there and put back
        // after the loop.
        new StatusDialog(getString("deleting"))
        {
          @Override
          protected void doWork() {
          // Flip over to a busy cursor
          IMediaGroup mediaGroup;
          Cursor cursor = stepUI.getCursor();
          stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          // Remove as many media groups as there are
          for (int i = 0; i < mediaGroupList.size(); i++)
          {
            mediaGroup = mediaGroupList.get(i);
            // Every group in the list is removed in order. An empty list only flashes the wait
            // cursor.
            mediaGroup.remove();
          }

          // Restore the default cursor
          stepUI.setCursor(cursor);
          }
        };
    }
  }

  // Removes the specified media from the media tree. This should remove any memory or backing store resources.
  final void deleteMedia(ArrayList<IMedia> mediaList) {

    // Same confirm-then-remove flow as deleteMediaGroup, but for medias and with a media-specific
    // warning.
    int response = JOptionPane.showConfirmDialog(stepUI, getString("delete_media_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);

    if (response == JOptionPane.YES_OPTION)
    {
        new StatusDialog(getString("deleting"))
        {
          @Override
          protected void doWork() {
          // Flip over to a busy cursor
          IMedia media;
          Cursor cursor = stepUI.getCursor();
          stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          // Remove as many medias as there are
          for (int i = 0; i < mediaList.size(); i++)
          {
            media = mediaList.get(i);
            // Every media in the list is removed in list order.
            media.remove();
          }

          // Restore the default cursor
          stepUI.setCursor(cursor);
          }
        };
    }
  }

  // Removes the specified mode from the media tree. This should remove any memory or backing store resources.
  final void deleteMode(ArrayList<IMode> modeList) {
    // UIManager.put changes the global Swing defaults, so these OK/Cancel labels also apply to
    // every later option pane in the application.
    UIManager.put("OptionPane.okButtonText", getString("ok"));
    UIManager.put("OptionPane.cancelButtonText", getString("cancel"));

    // Prompt the user for confirmation.
    int response = JOptionPane.showConfirmDialog(stepUI, getString("delete_mode_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);

    if (response == JOptionPane.YES_OPTION)
    {
      new StatusDialog(getString("deleting"))
      {
        @Override
        protected void doWork() {
        // Flip over to a busy cursor
        IMode mode;
        Cursor cursor = stepUI.getCursor();
        stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Remove as many modes as there are
        for (int i = 0; i < modeList.size(); i++)
        {
          mode = modeList.get(i);
          // Modes are removed with delete(), while groups, medias and mode data use remove().
          mode.delete();
        }

        // Restore the default cursor
        stepUI.setCursor(cursor);
        }
      };
    }
  }

  // Removes the specified ModeData file from the media tree. This should remove any memory or backing store resources.
  final void deleteModeData(ArrayList<IModeData> modeDataList)
  {
    // The generic profile warning is used when the list is empty or when the first entry's type is
    // neither baseline nor swatch definition.
    String message = getString("delete_profiles_warning");

    if (!modeDataList.isEmpty())
    {
      // Only the first entry's type picks the text. For example, a list that starts with a
      // CCBASELINE entry shows the baseline warning for the whole batch.
      CMSType cmsType = modeDataList.get(0).getType();
      if (cmsType.equals(CMSType.CCBASELINE))
        message = getString("delete_baseline_warning");
      else if (cmsType.equals(CMSType.CCSWATCHDEF))
        message = getString("delete_swatchdef_warning");
    }

    // Prompt the use for confirmation.
    int response = JOptionPane.showConfirmDialog(stepUI, message, getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);

    if (response == JOptionPane.YES_OPTION)
    {
        new StatusDialog(getString("deleting"))
        {
          @Override
          protected void doWork() {
          // Flip over to a busy cursor
          IModeData modeData;
          Cursor cursor = stepUI.getCursor();
          stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          // Remove as many mode data as there are
          for (int i = 0; i < modeDataList.size(); i++)
          {
            modeData = modeDataList.get(i);
            // Each mode data in the list is removed in list order.
            modeData.remove();
          }

          // Restore the default cursor
          stepUI.setCursor(cursor);
          }
        };
    }
  }

  // Open up the specified media in an appropriate edit dialog. If no media is specified, use the currently selected media.
  @Override
  public void editMedia(IMedia media) {

    // Captured before the worker starts, so the worker uses the printer that was active when
    // editing was requested.
    final IMedia finalMedia = media;

    final IPrinter printer = MediaManagerApp.getActivePrinter();
    new Worker(new Executive() {

      @Override
      protected Object execute() {
        IMedia media = finalMedia;

        // If no media was passed in, use the selected media.
        if (media == null) {

          // With no media given and none active, a default media is set up before the dialog
          // opens.
          if (MediaManagerApp.getActiveMedia() == null) {
            // no active medias - create default
            if (printer.getMediaGroups().size() == 0) { // no existing media groups - create one
              // A group is created only when the printer has none at all.
              printer.createNewMediaGroup("My Media Group", "My Media Group");
            }
            // The first group in iteration order becomes active, whether it was just created or
            // already existed.
            MediaManagerApp.setActiveMediaGroup(printer.getMediaGroups().iterator().next());

            // The media is created here, within this Worker, so it exists before it is made active.
            IMediaGroup activeGroup = MediaManagerApp.getActiveMediaGroup();
            // A new media is created only in an empty group. Otherwise the group's first media
            // becomes active.
            if (activeGroup.getMedias().size() == 0) // no existing medias - create one
              MediaManagerApp.setActiveMedia(activeGroup.createNewMedia("NewMedia", "NewMedia", activeGroup));
            else
              MediaManagerApp.setActiveMedia(activeGroup.getMedias().get(0));
          }
          // Whichever path was taken, the media to edit is read back from the application state.
          media = MediaManagerApp.getActiveMedia();
        }

        // Launch edit media
        new EditMediaDialog(stepUI, media).setVisible(true);
        return null;
      }
    });
  }

  // Open up the specified mode in an appropriate edit dialog. If no mode is specified, use the currently selected mode.
  @Override
  public void editMode(IMode mode) {
    // When no mode is given, the fallback below depends on the show-all-printers and
    // show-all-medias settings.
    final IMode finalMode = mode;
    final IPrinter printer = MediaManagerApp.getActivePrinter();
    new Worker(new Executive() {
      @Override
      protected Object execute() {
        IMode mode = finalMode;

        // If no mode was passed in, use the selected mode.
        if (mode == null) {
          // no printer or all printers selected - we need to pick printer, medias/mediagroup, and mode
          if (printer == null || MediaManagerApp.isShowAllPrinters()) {
            // With no printer, or while all printers are shown, the application builds a full
            // default setup.
            MediaManagerApp.createDefaultSetup();
          }

          // printer and single media option selected
          else if (!MediaManagerApp.isShowAllMedias()) {
            // A default group and media are chosen only when no media is active. An existing
            // active media is kept.
            if (MediaManagerApp.getActiveMedia() == null) {
              // no active medias - get default
              IMediaGroup mediaGroup = null;
              IMedia media = null;
              // Creates a group only when the printer has none. Otherwise the first group in
              // iteration order is used.
              if (printer.getMediaGroups().size() == 0) { // no existing media groups
                mediaGroup = printer.createNewMediaGroup("My Media Group", "My Media Group");
              } else {
                mediaGroup = printer.getMediaGroups().iterator().next();
              }

              // Creates a media only in an empty group. Otherwise the group's first media is used.
              if (mediaGroup.getMedias().size() == 0) // no existing medias
                media = mediaGroup.createNewMedia("My Media", "My Media", mediaGroup);
              else {
                media = mediaGroup.getMedias().get(0);
              }
              MediaManagerApp.setActiveMediaGroup(mediaGroup);
              MediaManagerApp.setActiveMedia(media);
            }
          }

          // In every fallback case the mode to edit is the active mode, which may still be null.
          mode = MediaManagerApp.getActiveMode();
        }

        // Launch edit mode
        new EditModeDialog(stepUI, mode).setVisible(true);
        return null;
      }
    });
  }

  // Open up the specified mode data in an appropriate edit dialog. If no mode data is specified, use the currently selected mode data.
  @Override
  public void editModeData(IMode mode, CMSType cmsType)
  {
    // Captured before the worker starts, like the printer in editMedia and editMode.
    final IMode finalMode = mode;
    final CMSType finalCMSType = cmsType;
    final IPrinter printer = MediaManagerApp.getActivePrinter();
    new Worker(new Executive() {
      @Override
      protected Object execute() {
        // Use the provided mode, otherwise the currently selected one.
        IMode mode  = (finalMode == null) ? MediaManagerApp.getActiveMode()      : finalMode;

        // If no mode was passed in, use the selected mode.
        if ((mode == null) && (printer != null) && (!MediaManagerApp.isShowAllPrinters())) {

          // printer and single media option selected
          if (!MediaManagerApp.isShowAllMedias()) {
            // This fallback checks for an active media group rather than an active media, and only
            // sets defaults when no group is active.
            if (MediaManagerApp.getActiveMediaGroup() == null) {
              // no active medias - get default
              IMediaGroup mediaGroup = null;
              IMedia media = null;
              if (printer.getMediaGroups().size() == 0) // no existing media groups
                mediaGroup = printer.createNewMediaGroup("My Media", "My Media");
              else
                mediaGroup = printer.getMediaGroups().iterator().next();
              if (mediaGroup.getMedias().size() == 0) // no existing medias
                media = mediaGroup.createNewMedia("My Media", "My Media",mediaGroup);
              else
                media = mediaGroup.getMedias().get(0);
              MediaManagerApp.setActiveMediaGroup(mediaGroup);
              MediaManagerApp.setActiveMedia(media);
            }
          }
        }

        // The type is resolved before the null check on mode. When none is given it is read from
        // the active mode data. Calls from the Edit button always pass a type.
        CMSType cmsType = (finalCMSType == null) ? MediaManagerApp.getActiveModeData().getType() : finalCMSType;

        // A null mode ends the worker without opening any dialog.
        if (mode == null)
          return null;

        // Launch specific edit mode data dialog.
        if (CMSType.ICC == cmsType)
          new ICCModeDataDialog(stepUI, mode).setVisible(true);
        else if(CMSType.PIGPRINT == cmsType)
          new ICCModeDataDialog(stepUI, mode).setVisible(true);
        else
          new CCProfileModeDataDialog(stepUI, mode, cmsType).setVisible(true);
        // Both ICC and PIGPRINT open the ICC dialog. Every other type opens the profile dialog
        // with its type.
        return null;
      }
    });
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // Each control group has one branch, matched by comparing the event source with the stored
    // field. Media import refreshes the tree only when the import dialog was confirmed.
    if (event.getSource() == importMediaItem) {
      ImportDialog dialog = new ImportDialog(stepUI);
      if ( dialog.okPressed())
        prepareForDisplay();
    }
    else if (event.getSource() == exportButton) {
      // Export does nothing without a selection. It runs only when the export-profiles feature is
      // allowed at click time.
      TreePath[] paths = mediaTree.getSelectionPaths();
      if (paths == null || paths.length == 0)
        return;

      if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_EXPORTPROFILES)) {
        // The wait cursor covers only the construction of ExportDialog, and the saved cursor is
        // put back afterwards.
        Cursor cursor = stepUI.getCursor();
        stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new ExportDialog(paths, stepUI);
        stepUI.setCursor(cursor);
      }
    }
    else if ((event.getSource() == deleteButton) || (event.getSource() == popupDeleteItem)) {
      // The button, the popup item and the Delete key all arrive here.
      TreePath[] paths = mediaTree.getSelectionPaths();
      if (null == paths || paths.length == 0)
        return;

      // Handle different types
      Object selected = paths[0].getLastPathComponent();

      // media group
      if (selected instanceof IMediaGroup) {
        // The kind of the first selected node picks the branch, and every selected node is cast to
        // that kind.
        ArrayList<IMediaGroup> mediaGroupSet = new ArrayList<IMediaGroup>();
        for (int i = 0; i < paths.length; i++) {
          mediaGroupSet.add((IMediaGroup) paths[i].getLastPathComponent());
        }
        deleteMediaGroup(mediaGroupSet);
      }
      // media
      else if (selected instanceof IMedia) {
        ArrayList<IMedia> mediaSet = new ArrayList<IMedia>();
        for (int i = 0; i < paths.length; i++) {
          mediaSet.add((IMedia) paths[i].getLastPathComponent());
        }
        deleteMedia(mediaSet);
      }
      // modes
      else if (selected instanceof IMode) {
        ArrayList<IMode> modeSet = new ArrayList<IMode>();
        for (int i = 0; i < paths.length; i++) {
          modeSet.add((IMode) paths[i].getLastPathComponent());
        }
        deleteMode(modeSet);
      }
      // modedata
      else if (selected instanceof ModeDataNode) {
        ArrayList<IModeData> modeDataSet = new ArrayList<IModeData>();
        for (int i = 0; i < paths.length; i++) {
          // Mode-data nodes are unwrapped so deleteModeData receives the IModeData objects
          // themselves.
          modeDataSet.add(((ModeDataNode) paths[i].getLastPathComponent()).getModeData());
        }
        deleteModeData(modeDataSet);
      }
      // unknown
      else {
        // A node of any other kind is only logged, and nothing is deleted.
        ErrorLog.getInstance().logWarning("Unable to delete item [" + selected + "] type unknown");
        return;
      }
    }

    else if ((event.getSource() == copyButton) || (event.getSource() == popupCopyItem)) {
      // Copy works on a single node, the one returned by getSelectionPath.
      TreePath path = mediaTree.getSelectionPath();
      if (path == null || path.getLastPathComponent() == null)
        return;
      Object selected = path.getLastPathComponent();
      // Stays null for any node that is not a group, media or mode, in which case the copy branch
      // does nothing.
      ViewMediaLibraryStep$NewNameDialog copyDialog = null;

      // media group
      if (selected instanceof IMediaGroup) {
        // The last argument is true for copy and false for rename.
        copyDialog = new ViewMediaLibraryStep$NewNameDialog(this, selected, getString("copy_media_group"), getString("enter_new_name"), true);
      }
      // media
      else if (selected instanceof IMedia) {
        copyDialog = new ViewMediaLibraryStep$NewNameDialog(this, selected, getString("copy_media"), getString("enter_new_name"), true);
      }
      // mode
      else if (selected instanceof IMode) {
        copyDialog = new ViewMediaLibraryStep$NewNameDialog(this, selected, getString("copy_mode"), getString("enter_new_name"), true);
      }

      if (copyDialog != null) {
        copyDialog.setVisible(true);
        // getValidatedName returns null when no acceptable name was entered, and the copy is then
        // skipped.
        String newName = copyDialog.getValidatedName();
        // Copy the object only if a valid new name was entered and the "OK" button was pressed
        if ((newName != null) && copyDialog.okPressed()) {

          final String finalNewName = newName;
          final Object finalSelected = selected;

          // media group
          if (selected instanceof IMediaGroup) {
            // Names are compared without case, so copying "Glossy" as "glossy" does nothing.
            if (newName.compareToIgnoreCase(((IMediaGroup) selected).getName()) != 0) {
              // The wait cursor covers the StatusDialog, and the default cursor is set afterwards
              // rather than the previous one.
              stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              new StatusDialog(getString("copying")) {
                @Override
                protected void doWork() {
                  ((IMediaGroup) finalSelected).copy(finalNewName);
                }
              };
              stepUI.setCursor(Cursor.getDefaultCursor());
            }
          }
          // media
          else if (selected instanceof IMedia) {
            if (newName.compareToIgnoreCase(((IMedia) selected).getName()) != 0) {
              stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              new StatusDialog(getString("copying")) {
                @Override
                protected void doWork() {
                  ((IMedia) finalSelected).copy(finalNewName);
                }
              };
              stepUI.setCursor(Cursor.getDefaultCursor());
            }
          }
          // mode
          else if (selected instanceof IMode) {
            if (newName.compareToIgnoreCase(((IMode) selected).getName()) != 0) {
              stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              new StatusDialog(getString("copying")) {
                @Override
                protected void doWork() {
                  ((IMode) finalSelected).copy(finalNewName);
                }
              };
              stepUI.setCursor(Cursor.getDefaultCursor());
            }
          }
        }
      }
    }

    else if ((event.getSource() == renameButton) || (event.getSource() == popupRenameItem)) {
      // Rename, like copy, acts only on the node returned by getSelectionPath.
      TreePath path = mediaTree.getSelectionPath();
      if (path == null || path.getLastPathComponent() == null)
        return;

      Object selected = path.getLastPathComponent();
      ViewMediaLibraryStep$NewNameDialog renameDialog = null;
      // media group
      if (selected instanceof IMediaGroup) {
        renameDialog = new ViewMediaLibraryStep$NewNameDialog(this, selected, getString("rename_media_group"), getString("enter_new_name"), false);
      }
      // media
      else if (selected instanceof IMedia) {
        renameDialog = new ViewMediaLibraryStep$NewNameDialog(this, selected, getString("rename_media"), getString("enter_new_name"), false);
      }
      // mode
      else if (selected instanceof IMode) {
        renameDialog = new ViewMediaLibraryStep$NewNameDialog(this, selected, getString("rename_mode"), getString("enter_new_name"), false);
      }

      if (renameDialog != null) {
        renameDialog.setVisible(true);
        String newName = renameDialog.getValidatedName();
        // Rename the object only if a valid new name was entered and the "OK" button was pressed
        if ((newName != null) && renameDialog.okPressed()) {

          // Set by whichever branch renames, so a refresh request can be written for that printer
          // afterwards.
          IPrinter printer = null;
          
          // media group
          if (selected instanceof IMediaGroup) {
            stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            IMediaGroup mediaGroup = (IMediaGroup) selected;
            printer = mediaGroup.getPrinter();
            mediaGroup.rename(newName);
            stepUI.setCursor(Cursor.getDefaultCursor());
            // Telling the model that the parent's structure changed makes the tree reload the
            // renamed node and its siblings.
            TreeNode parent = ((WorkflowMediaGroup)selected).getParent();
            mediaTreeModel.nodeStructureChanged(parent);
          }
          // media
          else if (selected instanceof IMedia) {
            stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            IMedia media = (IMedia)selected;
            printer = media.getMediaGroup().getPrinter();
            media.rename(newName);
            stepUI.setCursor(Cursor.getDefaultCursor());
            TreeNode parent = ((WorkflowMedia)selected).getParent();
            mediaTreeModel.nodeStructureChanged(parent);
          }
          // mode
          else if (selected instanceof IMode) {
            stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            IMode mode = (IMode)selected;
            printer = mode.getMedia().getMediaGroup().getPrinter();
            mode.rename(newName);
            stepUI.setCursor(Cursor.getDefaultCursor());
            TreeNode parent = ((WorkflowMode) selected).getParent();
            mediaTreeModel.nodeStructureChanged(parent);
          }
          
          // Request a printer refresh
          if (printer!=null)
          {
            // This relative path is resolved against the process working directory. For a printer
            // named P1 it becomes ..\Input\P1\PrinterRefresh.Rqx.
            String path2 = "..\\Input\\"+printer.getName()+"\\PrinterRefresh.Rqx";
            try
            {
              // Writes a three-line request naming the printer, in UTF-8. If writing fails the
              // stack trace is printed and the rename still stands.
              PrintWriter writer = new PrintWriter(path2, "UTF-8");
              writer.print("Request {\n");
              writer.print(" PrinterRefresh { \""+printer.getName()+"\" }\n");
              writer.print("}");
              writer.close();
            }
            catch (FileNotFoundException e)
            {
              e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    }

    else if ((event.getSource() == editButton) || (event.getSource() == popupEditItem)) {
      // Medias and modes open their own editors. Colour-management and mode-data nodes go to
      // editModeData.
      TreePath path = mediaTree.getSelectionPath();
      if (path == null || path.getLastPathComponent() == null)
        return;

      Object selected = path.getLastPathComponent();

      if (selected instanceof IMedia) {
        editMedia((IMedia) selected);
      }
      else if (selected instanceof IMode) {
        editMode((IMode) selected);
      }
      else if (selected instanceof ModeDataNode || selected instanceof CMS_Mode) {
        // Both node kinds provide a mode and a CMS type. A mode-data node gives them through its
        // mode data, and a CMS_Mode node through its fields.
        IModeData modeData = null;
        CMSType cmsType = null;
        IMode mode = null;
        if (selected instanceof ModeDataNode) {
          modeData = ((ModeDataNode) selected).getModeData();
          cmsType = modeData.getType();
          mode = modeData.getMode();
        } else {
          cmsType = ((CMS_Mode) selected).type;
          mode = ((CMS_Mode) selected).mode;
        }
        editModeData(mode, cmsType);
      }
    }
    
    else if (event.getSource() == newMediaGroupItem) {
      // A new group does not depend on the selection.
      createNewMediaGroup();
    }
    
    else if ((event.getSource() == newMediaItem) || (event.getSource() == popupNewMediaItem)) {
      // With no selection, createNewMedia falls back to the active media group.
      TreePath path = mediaTree.getSelectionPath();
      if (path == null || path.getLastPathComponent() == null) {
        createNewMedia(null);
      }
      else {
        Object selected = path.getLastPathComponent();
        if (selected instanceof IMediaGroup)
          createNewMedia((IMediaGroup)selected);
        else
        {
          // For a media, mode or mode-data node, the new media goes into that node's group. If no
          // media is found, null sends it to the active group.
          IMedia selectedMedia = getMedia(path.getLastPathComponent());
          createNewMedia((selectedMedia == null) ? null : selectedMedia.getMediaGroup());
        }
      }
    }
    
    else if ((event.getSource() == newModeItem) || (event.getSource() == popupNewModeItem)) {
      // getMedia finds the media owning the selected node. A null result makes createNewMode use
      // the active media.
      TreePath path = mediaTree.getSelectionPath();
      if (path == null || path.getLastPathComponent() == null) {
        createNewMode(null);
      }
      else {
        createNewMode(getMedia(path.getLastPathComponent()));
      }
    }

    else if (event.getSource() == popupSetDefaultItem) {
      // This item appears only in the popup for a mode-data node, so the selection is expected to
      // end in a ModeDataNode.
      ModeDataNode modeDataNode = (ModeDataNode) mediaTree.getSelectionPath().getLastPathComponent();
      IModeData modeData = modeDataNode.getModeData();
      // Only entries of the same CMS type as the chosen one compete for the default.
      Collection<IModeData> collection = modeData.getMode().getModeData(modeData.getType());
      if ((collection == null) || (collection.size() <= 0)) {
        return;
      }
      // With a single entry, the default is set and saved every time, and the details panel is
      // refreshed.
      if (collection.size() == 1) {
        modeData.getMode().setDefaultModeData(modeData);
        modeData.getMode().save();
        mediaTree.repaint();
        detailsUI.setModeData(modeData);
      }
      else {
        // With several entries, the mode changes and saves only when the chosen entry is not yet
        // the default.
        if (!modeData.isDefault()) {
          modeData.getMode().setDefaultModeData(modeData);
          modeData.getMode().save();
          mediaTree.repaint();
        }
      }
    }

    else if ( (event.getSource() == importICCItem) || (event.getSource() == popupImportICCItem)) {
      // The ICC import needs a mode. It is taken directly from a mode node, or from the mode
      // behind a CMS_Mode or mode-data node.
      TreePath path = mediaTree.getSelectionPath();
      if (path == null)
        return;

      IMode mode = null;
    
      if (path.getLastPathComponent() instanceof IMode)
      {
        mode = (IMode)path.getLastPathComponent();
      }
      else if (path.getLastPathComponent() instanceof CMS_Mode)
      {
        mode = ((CMS_Mode)path.getLastPathComponent()).mode;
      }
      else if (path.getLastPathComponent() instanceof ModeDataNode)
      {
        mode = ((ModeDataNode)path.getLastPathComponent()).getModeData().getMode();
      }
      else
        return;
      
      if (mode == null)
        return;
      
      // The chooser opens in the folder stored by the previous successful choice, if any.
      String browse_dir = OnyxApp.getProperty("browse_dir", null);

      OnyxFileChooser fc = new OnyxFileChooser(OnyxApp.getOwningFrame(), browse_dir);

      fc.setFilter(new FileFilter() {

        @Override
        public boolean accept(File fp) {
          if (fp.isDirectory()) {
            return true;
          }
          // Accepts folders and any file whose URI contains ".icc" or ".ICC". For example, "x.icc"
          // passes but "x.Icc" does not.
          String fileUri = fp.toURI().toString();
          if ((-1 != fileUri.lastIndexOf(".icc")) || (-1 != fileUri.lastIndexOf(".ICC"))) {
            return true;
          }
          return false;
        }

        @Override
        public String getDescription() {
          // The description text is itself looked up as a resource key.
          return getString("ICC Profiles (*.icc)");
        }
      });

      fc.setTitle(getString("import_icc_profile"));
      fc.setMultiSelectionEnabled(false);
      fc.setAcceptAllFileFilterUsed(false);

      // True only when the user picked a file.
      boolean success = fc.showOpenDialog();

      if ( success ) {

        File inputICCFile = fc.getSelectedFile();
        // The companion swatch file has the same name with "Swa" appended. For example, "p.icc"
        // pairs with "p.iccSwa" in the same folder.
        File inputICCSwatchFile = new File( inputICCFile.getParentFile(), inputICCFile.getName() + "Swa");

        boolean modeDataAlreadyExists = false;
        String fileName = inputICCFile.getName();
        // Only the last extension is cut off. "p.v2.icc" becomes "p.v2", and a name without a dot
        // is kept whole.
        int n = fileName.lastIndexOf(".");
        if (n != -1) {
          fileName = fileName.substring(0, n);
        }

        Collection<IModeData> modeDataList = mode.getModeData();

        // The existing entries of every type are compared with the new name, ignoring case.
        for ( IModeData modeData : modeDataList) {
          if (fileName.compareToIgnoreCase(modeData.getName()) == 0) {
            modeDataAlreadyExists = true;
            break;
          }
        }

        // Reset for each import. The dialog's cancel callback clears it, and the check below reads
        // it after setVisible returns.
        copyValid = true;

        if ( modeDataAlreadyExists) {
          MessageDialog messageDialog = new MessageDialog(getString("icc_file_exists_replace"), getString("confirm_file_replace"), MessageDialog.INFORMATION_MESSAGE, true, false, true);
          messageDialog.setAcceptVisible(true);
          messageDialog.setCancelVisible(true);
          messageDialog.setListener(new BasicDialog.DialogListener() {
            public void accept() {
            }
            public void cancel() {
                copyValid = false;
            }
            public void help() {
            }
          });
          messageDialog.setVisible(true);
        }

        if (copyValid)
        {
          try {
            // Both targets sit in the mode's repository root. The file names are URI-encoded with
            // UriParser before resolving.
            FileObject outputICCFile = mode.getRepository().getRoot().resolveFile(UriParser.encode(inputICCFile.getName()));
            FileObject outputICCSwatchFile = mode.getRepository().getRoot().resolveFile(UriParser.encode(inputICCFile.getName() + "Swa"));

            //Copy the ICC file
            boolean copySuccess = FileUtils.write(inputICCFile, outputICCFile);
            // The swatch file is copied only after the ICC file copied successfully, and only if
            // it exists beside the source.
            if (copySuccess) {
              //Copy the swatch file if it exists
              if (inputICCSwatchFile.exists())
                FileUtils.write(inputICCSwatchFile, outputICCSwatchFile);

              // Table and swatch objects are built even when no swatch file was copied.
              TableFile tableFile = new TableFile(CMSType.ICC, outputICCFile);
              SwatchFile swatchFile = new SwatchFile(CMSType.ICC, outputICCSwatchFile);
              IModeData modeData = ModeDataFactory.build(CMSType.ICC, fileName, tableFile, swatchFile, mode);

              // The new entry is added before the default check, so the scan below includes it.
              mode.addModeData(modeData);

              boolean stillNoDefault = false;
              // If there is no default ICC profile, the imported one becomes default.
              modeDataList = mode.getModeData(CMSType.ICC);
              // The flag is set as soon as any ICC entry is already the default.
              for (IModeData m : modeDataList) {
                if (m.isDefault()) {
                  stillNoDefault = true;
                  break;
                }
              }
              // Only when no ICC entry is the default does the imported one become the default.
              if (!stillNoDefault)
                modeData.setDefault(true);

              // Saving the mode stores the new entry and any default change.
              mode.save();

              // updateUI refreshes the tree so the new node appears.
              mediaTree.updateUI();
            }
          } catch (FileSystemException e) {
            // File-system errors are printed only, with no message to the user.
            e.printStackTrace();
          }
        }
        // The folder is remembered after every chosen file, even when the copy was declined or
        // failed.
        OnyxApp.setProperty("browse_dir", inputICCFile.getParent());
      }
    }

    else if (event.getSource() == popupICCPropertiesItem) {
      // Like the set-default item, this is offered only in the mode-data popup, so the selection
      // ends in a ModeDataNode.
      ModeDataNode modeDataNode = (ModeDataNode) mediaTree.getSelectionPath().getLastPathComponent();
      ICCPropertiesDialog dlg = new ICCPropertiesDialog(stepUI, true, modeDataNode.getModeData());
      dlg.setVisible(true);
    }
    
    else if (event.getSource().equals(popupDisplayDetailsItem)) {
    
      TreePath selectionPath = mediaTree.getSelectionPath();

      // A separate, non-main details panel is filled for the selected node and shown in a dialog.
      // The title stays empty for any other node kind.
      MediaLibraryDetailsUI myUI = new MediaLibraryDetailsUI(this, false);
      String title = "";
      
      if (selectionPath.getLastPathComponent() instanceof IMedia) {
        title = StepUtils.getString("media_details");
        myUI.setMedia((IMedia)selectionPath.getLastPathComponent());
      }
      else if (selectionPath.getLastPathComponent() instanceof IMode) {
        title = StepUtils.getString("mode_details");
        myUI.setMode((IMode)selectionPath.getLastPathComponent());
      }
      else if (selectionPath.getLastPathComponent() instanceof CMS_Mode) {
        title = StepUtils.getString("mode_details");
        myUI.setMode(((CMS_Mode)selectionPath.getLastPathComponent()).mode);
      }
      else if (selectionPath.getLastPathComponent() instanceof ModeDataNode) {
        title = StepUtils.getString("mode_data_details");
        myUI.setModeData(((ModeDataNode)selectionPath.getLastPathComponent()).getModeData());
      }
      new MediaLibraryDetailsDialog(getUI(), myUI, title).setVisible(true);
    }
  }

  // Returns the media that the given tree node belongs to, or null.
  private static IMedia getMedia(Object obj) {
    // Walks up from a node to its media: a media returns itself, a mode returns its media, and
    // mode-data and CMS_Mode nodes go through their mode. Any other object, or a missing mode,
    // gives null.
    if (obj instanceof IMedia)
      return (IMedia) obj;
    if (obj instanceof IMode)
      return ((IMode) obj).getMedia();
    if (obj instanceof ModeDataNode) {
      IModeData modeData = ((ModeDataNode) obj).getModeData();
      IMode mode = modeData.getMode();
      if (mode != null) {
        return mode.getMedia();
      }
    }
    else if (obj instanceof CMS_Mode) {
      IMode mode = ((CMS_Mode) obj).mode;
      if (mode != null) {
        return mode.getMedia();
      }
    }
    return null;
  }

  // Enable/disable the tree and the buttons:
  final void enableUI(boolean status) {

    // Enable/disable the tree itself.
    mediaTree.setEnabled(status);

    // Enable/disable the buttons (is dependant on tree selection)
    if (!status) {
      // While disabled, every button is off and a wait cursor is shown.
      enableButtons(status, 0);
      getUI().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    else {
      // Any selection counts as one here, so re-enabling applies the single-selection rules even
      // when several nodes are selected.
      if (mediaTree.getSelectionPath() != null) {
        enableButtons(status, 1);
      }
      // The New button stays available without a selection
      newButton.setEnabled(true);
      getUI().setCursor(Cursor.getDefaultCursor());
    }
    // The import button simply follows the status argument.
    importButton.setEnabled(status);
  }

  /**
   * Sets the baseline from the selection count: delete needs at least one, copy, rename and edit
   * need exactly one, and export needs at least one and permission. For example, three selected
   * nodes enable delete and export but not copy, rename or edit.
   */
  private void enableButtons(boolean enable, int selections) {
    deleteButton.setEnabled(enable && selections > 0);
    copyButton.setEnabled(enable && selections == 1);
    renameButton.setEnabled(enable && selections == 1);
    editButton.setEnabled(enable && selections == 1);
    // Off unless the single-selection rules below turn it on.
    importICCItem.setEnabled(false);
    newButton.setEnabled(enable);
    if ( allowExportMedias )
        exportButton.setEnabled(enable && selections >= 1);
    else
        exportButton.setEnabled(false);

    // A single selection refines the baseline by node kind. For example, one CMS_Mode node leaves
    // only edit, New and ICC import enabled.
    if ( (selections == 1) && enable) {
      TreePath path = mediaTree.getSelectionPath();
      if (path != null) {
          Object selected = path.getLastPathComponent();
          if ( selected instanceof IMediaGroup )
          {
              IMediaGroup group = (IMediaGroup) selected;
              // The default media group cannot be renamed, and groups cannot be edited.
              renameButton.setEnabled(!group.isDefaultMediaGroup());
              editButton.setEnabled(false);
          }
          else if ( selected instanceof IMode)
          {
            importICCItem.setEnabled(true);
          }
          else if ( selected instanceof ModeDataNode )
          {
              renameButton.setEnabled(false);
              copyButton.setEnabled(false);
              editButton.setEnabled(true);
              importICCItem.setEnabled(true);
          }
          else if (selected instanceof CMS_Mode )
          {
            // Colour-management nodes allow only editing and ICC import.
            exportButton.setEnabled(false);
            editButton.setEnabled(true);
            renameButton.setEnabled(false);
            deleteButton.setEnabled(false); 
            copyButton.setEnabled(false);
            importICCItem.setEnabled(true);            
          }
          else
            editButton.setEnabled(true);
      }
      else
        editButton.setEnabled(false);
    }
  }

  @Override
  public void valueChanged(TreeSelectionEvent event) {
    // An empty selection disables everything except New. Any other selection passes its count to
    // enableButtons.
    TreePath[] paths = mediaTree.getSelectionPaths();
    if (paths == null) {
      enableButtons(false, 0);
      // The New button stays available without a selection
      newButton.setEnabled(true);
    }
    else {
      enableButtons(true, paths.length);
    }
  }

  // Utility method to obtain a string resource
  static String getString(String key) {
    // Every resource lookup in this step goes through StepUtils.
    return StepUtils.getString(key);
  }

  @Override
  public void processPrinterChange(Object owner, IPrinter printer) {
    // Only a WorkflowPrinter replaces the root. The selection and the details panel are cleared
    // for every update.
    if (printer instanceof WorkflowPrinter) {
      mediaTreeModel.setRoot((WorkflowPrinter)printer);
    }

    mediaTree.setSelectionPath(null);
    updateDetailsUI(null);
  }
  
  @Override
  public void prepareForDisplay() {
    // Skipped until initUI has built the tree. Otherwise the tree is redrawn and the buttons are
    // reset from the current selection count.
    if ( mediaTree != null ) {
      mediaTree.updateUI();
      TreePath[] paths = mediaTree.getSelectionPaths();
      enableButtons(true,  paths == null ? 0 : paths.length);
    }
  }
}
