/*
 * Lists the incomplete modes of the active printer in a tree grouped by media group and media, and
 * lets the user resume or delete them. The singleton is built once by getInstance, which also runs
 * initUI; later calls only swap the wizard. prepareForDisplay fills modeList, and the tree model
 * and both hasIncompleteMode methods show only what is in that list; a printer change calls
 * prepareForDisplay again. Tree selection drives the button state and the details panel, and
 * resuming hands the mode to Workflow.setReadyMode, which loads the create-mode workflow,
 * publishes the mode, restores its saved steps and shows it.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.Worker;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.detailsui.DetailsUIWorker;
import onyx.mediamanager.detailsui.MediaLibraryDetailsUI;
import onyx.mediamanager.media.MediaTreeCellRenderer;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.utils.IMediaEditor;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * This class defines the wizard step where the user can resume profiling
 * a mode that has been previously started.
 * 
 */
public class ResumeProfilingStep extends BasicStep implements ActionListener, TreeSelectionListener, 
                                                              IPrinterUpdateListener, IMediaEditor
{
    /**
     * Single shared instance, read and written only inside the synchronized static getInstance,
     * which locks on the class.
     */
    @GuardedBy("ResumeProfilingStep.class")
    private static ResumeProfilingStep instance;
    
    /**
     * Package-visible so the mouse handler can use it as the source of the event it synthesizes;
     * actionPerformed tells the actions apart by comparing the source with these objects.
     */
    JButton resumeButton;
    private JButton deleteButton;
    /**
     * Incomplete modes gathered by prepareForDisplay; the tree model lists only modes contained
     * here, so this list is the filter for every level of the tree.
     */
    ArrayList<IMode> modeList;
    JTree mediaTree;
    
    /**
     * Created once and added to every new popup menu, so actionPerformed can match them by
     * identity just like the buttons.
     */
    JMenuItem popupDeleteItem;
    JMenuItem popupResumeItem;

    /**
     * The popup menu is positioned relative to this scroll pane, not the tree.
     */
    JScrollPane scroll;
    
    private MediaLibraryDetailsUI detailsUI;
    /**
     * Latest details loader; each selection change cancels it and starts a new one.
     */
    private DetailsUIWorker detailsWorker;

    // Public methods.......................................................

    /** 
     * Gets the instance of this class, creating it on the first call.
     * @return reference to the ResumeProfilingStep instance
     */       
    public synchronized static ResumeProfilingStep getInstance(IWizard wizard, IStep parent)
    {
        // Only the first call builds the step and its UI; after that the parent argument is
        // ignored and only the wizard reference is replaced.
        if (instance == null)
        {
            instance = new ResumeProfilingStep(wizard, parent);
            instance.initUI();
        }
        else
            instance.wizard = wizard;
        return instance;
    }
    
    private ResumeProfilingStep(IWizard wizard, IStep aParent)
    {
        super(wizard, aParent);
        // Registered here so each printer change rebuilds the list through processPrinterChange.
        PrinterUpdateManager.addListener(this);
    }
    
    private void initUI()
    {
        topics.clear();
        modeList = new ArrayList<IMode>();
        resumeButton = new JButton(getString("resume"));
        resumeButton.addActionListener(this);
        deleteButton = new JButton(getString("delete"));
        deleteButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new StackedBorderLayout(5, 5));
        
        buttonPanel.add(resumeButton, BorderLayout.NORTH);
        buttonPanel.add(deleteButton, BorderLayout.NORTH);
        // Buttons start disabled; valueChanged enables them once a mode row is selected.
        enableButtons(false);
        
        popupDeleteItem = new JMenuItem(getString("delete"));
        popupDeleteItem.addActionListener(this);
        popupResumeItem = new JMenuItem(getString("resume"));
        popupResumeItem.addActionListener(this);

        // Always created and updated, but only placed in the layout when productivity mode puts it
        // beside the tree.
        detailsUI = new MediaLibraryDetailsUI(this, true);
        
        mediaTree = new JTree();
        mediaTree.setCellRenderer(new MediaTreeRenderer());
        mediaTree.setRootVisible(false);
        mediaTree.setEditable(false);  // does not need to be editable in this step
        // Zero is single tree selection, so getSelectionPath describes the whole selection and
        // every action works on at most one mode.
        mediaTree.getSelectionModel().setSelectionMode(0);
        mediaTree.setShowsRootHandles(true);
        mediaTree.setRowHeight(20);
        mediaTree.addTreeSelectionListener(this);
        mediaTree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event) 
            {
                // Disabled by enableUI(false), so clicks are ignored while the step is busy.
                if (!mediaTree.isEnabled())
                    return;
                
                // A left double click on a mode goes through actionPerformed as if Resume were
                // pressed; actionPerformed reads the tree selection, which the first click of the
                // pair has already set.
                if ((event.getButton() == MouseEvent.BUTTON1) && 
                    (event.getClickCount() == 2)) // double click - edit the mode
                {
                    TreePath clickPath = mediaTree.getPathForLocation(event.getX(), event.getY());
                    if ((clickPath != null) && (clickPath.getLastPathComponent() instanceof IMode))
                    {
                        actionPerformed(new ActionEvent(resumeButton, 0, ""));
                    }
                }
                // A right click first selects the row under the pointer, so the popup items act on
                // that row; the menu appears only for mode rows.
                if (event.getButton() == MouseEvent.BUTTON3)
                {
                    int rowIndex = mediaTree.getRowForLocation(event.getX(), event.getY());
                    TreePath clickPath = mediaTree.getPathForLocation(event.getX(), event.getY());
                    // Row is -1 when the click is below the last row, and then the path is null
                    // too, so nothing is selected.
                    if (rowIndex != -1)
                    {
                        mediaTree.setSelectionPath(clickPath);
                        if (clickPath.getLastPathComponent() instanceof IMode)
                        {
                            JPopupMenu popupMenu = new JPopupMenu();
                            popupMenu.add(popupDeleteItem);
                            popupMenu.add(popupResumeItem);
                            // Event coordinates are in the tree's own space, which scrolls inside
                            // the viewport; subtracting the scroll offset maps them into the
                            // scroll pane, so a click at tree y 900 with offset 600 opens the menu
                            // at y 300.
                            popupMenu.show(scroll, event.getX(), event.getY() - scroll.getVerticalScrollBar().getValue());
                        }
                    }
                }
            }
        });

        mediaTree.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent event) 
            {
                // In a keyTyped event the key code is always VK_UNDEFINED, so the typed character
                // 127 (the delete character) is the test that matches here.
                if ((event.getKeyCode() == KeyEvent.VK_DELETE) || (event.getKeyChar() == 127))
                {
                    TreePath selectedObj = mediaTree.getSelectionPath();
                    if (selectedObj != null)
                    {
                        Object node = selectedObj.getLastPathComponent();
                        if (node instanceof IMode)
                            deleteMode((IMode)node);
                    }
                }
            }
        });
        scroll = new JScrollPane(mediaTree);
        JComponent treeComp;
        // Productivity mode shows the tree and details side by side; resize weight 0.5 splits
        // extra width evenly between them.
        if (OnyxApp.useProductivityMode())
        {
            scroll.setBorder(null);
            JSplitPane splitPane = new JSplitPane();
            splitPane.setResizeWeight(0.5);
            splitPane.setLeftComponent(scroll);
            splitPane.setRightComponent(detailsUI);
            treeComp = splitPane;
        }            
        else
            treeComp = scroll;
        
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new StackedBorderLayout(5, 5));
        panel.add(treeComp);
        panel.add(buttonPanel, "WestTop");

        // Panel built with no headline, unlike the menu panels of other steps.
        stepUI = new MainMenuPanel(panel, getName(), null, getLargeIcon());
    }
    
    final void enableUI(boolean enable)
    {
        // Shows the wait cursor while disabled; turning the tree off as well makes the mouse
        // handler ignore clicks.
        getUI().setCursor(enable? Cursor.getDefaultCursor(): 
                                  Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        enableButtons(enable);
        mediaTree.setEnabled(enable);
    }
    
    private void enableButtons(boolean enable)
    {
        resumeButton.setEnabled(enable);
        deleteButton.setEnabled(enable);
    }

    private String getString(String key)
    {
        return StepUtils.getString(key);
    }
    
    /**
     * Gets the name of this step, a short sentence summarizing the step, in 
     * user friendly terms.
     */       
    public String getName()
        { return StepUtils.getString("resume_profiling_session"); }

    /**
     * Gets the small icon for this step. This icon is used when the step is reduced to a small icon.
     */        
    public Icon getSmallIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/gamut_report_small.png"); //$NON-NLS-1$
    }

    /**
     * Gets the large icon for this step. This icon can be used when the step is shown in a button panel.
     */        
    public Icon getLargeIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/gamut_report_large.png"); //$NON-NLS-1$
    }
    
    public void prepareForDisplay()
    {
        // Cleared first so modes of a previous printer, or modes completed since the last call,
        // drop out.
        modeList.clear();
        
        IPrinter printer = MediaManagerApp.getActivePrinter();
        if ((printer != null) && (printer.getMediaGroups() != null))
        {
            for(IMediaGroup mediaGroup : printer.getMediaGroups())
            {
                // Walks every editable media and mode of every group and keeps those whose
                // isComplete is false.
                for (IMedia media : mediaGroup.getEditableMedias(false))
                {
                    for (IMode mode : media.getEditableModes(false))
                    {
                        if (!mode.isComplete())
                            modeList.add(mode);
                    }
                }
            }
        }
        
        // A fresh model each time; update then fires a structure change to the listeners the tree
        // registered in setModel, and the null path empties the details panel.
        mediaTree.setModel(new MediaTableModel());
        updateDetailsUI(null);
        ((MediaTableModel)mediaTree.getModel()).update();
        mediaTree.updateUI();
    }

    /**
     * Deletes the given mode. This method will ask the user to confirm the deletion - 
     * if the action is approved, the delete of the mode goes ahead.
     * @param mode the mode to delete
     */
    final void deleteMode(IMode mode)
    {
        // UIManager defaults are global, so these localized labels also apply to any later option
        // pane in the application; they are set again before each confirmation.
        UIManager.put("OptionPane.okButtonText", getString("ok"));
        UIManager.put("OptionPane.cancelButtonText", getString("cancel"));
        int answer = JOptionPane.showConfirmDialog(stepUI, getString("delete_mode_warning"), 
                                                           getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
        if (answer == JOptionPane.OK_OPTION)
        {
            // Runs only on OK. Clearing the selection afterwards fires valueChanged, which
            // disables the buttons and resets the details.
            mode.remove();
            mediaTree.updateUI();
            mediaTree.setSelectionPath(null);
        }
    }
    
    /**
     * Handles the resume and delete buttons events.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Buttons and popup items carry no mode of their own, so the action uses the current
        // selection and ignores group and media rows.
        TreePath selectionPath = mediaTree.getSelectionPath();
        if ((selectionPath == null) || (selectionPath.getLastPathComponent() == null))
            return;

        Object selection = selectionPath.getLastPathComponent();
        if (!(selection instanceof IMode))
            return;

        IMode mode = (IMode)selection;
        if ((event.getSource() == resumeButton) || (event.getSource() == popupResumeItem))
        {
            editMode(mode);
        }
        else if ((event.getSource() == deleteButton) || (event.getSource() == popupDeleteItem))
        {
            deleteMode(mode);
        }
    }
    
    /**
     * Enables/disables buttons and updates the details based on the selected object.
     */
    public void valueChanged(TreeSelectionEvent event)
    {
        // Buttons are enabled only for a mode row; the details panel is updated for any path,
        // including none.
        TreePath selectionPath = mediaTree.getSelectionPath();
        if (selectionPath == null)
            enableButtons(false);
        else
            enableButtons(selectionPath.getLastPathComponent() instanceof IMode);
        updateDetailsUI(selectionPath);
    }
    
    // Private methods.....................................................

    /**
     * Renderer of the media tree that expands the media group nodes as they are drawn.
     */
    private static class MediaTreeRenderer extends MediaTreeCellRenderer
    {   
        public MediaTreeRenderer()
        {
            super();
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                        Object value, boolean sel, boolean expanded, 
                        boolean leaf, int row, boolean hasFocus)
        {
            // expand the media nodes
            TreePath treePath = tree.getPathForRow(row);
            // Path count 2 is the hidden root plus a media group, so each group row is expanded
            // the first time it is drawn and its media appear without a click; media rows are not
            // expanded here.
            if ((treePath != null) && (treePath.getPathCount() == 2))
            {
                if (!tree.hasBeenExpanded(treePath))
                    tree.expandRow(row);
            }
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            return this;
        }
    }

    /**
     * Determines if the specified IMediaGroup has at least one incomplete mode.
     * 
     * @param mediaGroup
     *            the IMediaGroup to check
     * @return true if mediaGroup has a least one incomplete mode
     */
    private boolean hasIncompleteMode(IMediaGroup mediaGroup)
    {
        // A group counts when any of its editable media holds a mode found in modeList.
        for(IMedia media : mediaGroup.getEditableMedias(false))
        {
            if(hasIncompleteMode(media))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Determines if the specified IMedia has at least one incomplete mode.
     * 
     * @param media
     *            the IMedia to check
     * @return true if media has a least one incomplete mode
     */
    private boolean hasIncompleteMode(IMedia media)
    {
        for(IMode mode : media.getEditableModes(false))
        {
            // Tests membership in modeList rather than calling isComplete, so the tree agrees with
            // what prepareForDisplay last collected.
            if(modeList.contains(mode))
            {
                return true;
            }
        }
        return false;
    }

    public void processPrinterChange(Object source, IPrinter printer)
    {
        // Rebuilds the mode list and replaces the tree model for the newly active printer.
        prepareForDisplay();
    }

    @Override
    public void editMedia(IMedia media)
    {
    }

    @Override
    public void editMode(IMode mode)
    {
        // setReadyMode blocks until the workflow closes; it is wrapped in a Worker runnable
        // instead of being called directly from the event handler.
        new Worker(new Runnable()
        {
            
            @Override
            public void run()
            {
                Workflow.setReadyMode(mode);
            }
        });
    }

    @Override
    public void editModeData(IMode mode, CMSType cmsType)
    {
    }
    
    private void updateDetailsUI(TreePath path)
    {
        // Cancels the previous loader so a slow load for an older selection cannot fill the panel
        // after a newer one.
        if (detailsWorker != null)
            detailsWorker.cancel(true);
        detailsWorker = new DetailsUIWorker(detailsUI, path);
        detailsWorker.execute();
    }

    /**
     * Tree of the incomplete modes under the hidden root: the active printer's media groups, their
     * media and the modes of modeList, each level keeping only nodes with an incomplete mode.
     */
    private class MediaTableModel implements TreeModel
    {
        /**
         * Sentinel compared by identity in getChildren, so only this exact object is treated as
         * the root.
         */
        private final Object root = "root";
        private final EventListenerList listeners = new EventListenerList();

        /**
         * Children are recomputed on every call from the printer and modeList, nothing is cached;
         * for example, with group A holding an incomplete mode and group B holding none,
         * getChildCount(root) is 1 and getChild(root, 0) is A.
         */
        private List<Object> getChildren(Object parent)
        {
            List<Object> children = new ArrayList<Object>();
            if (parent == root)
            {
                IPrinter printer = MediaManagerApp.getActivePrinter();
                if ((printer != null) && (printer.getMediaGroups() != null))
                {
                    for (IMediaGroup mediaGroup : printer.getMediaGroups())
                        if (hasIncompleteMode(mediaGroup))
                            children.add(mediaGroup);
                }
            }
            else if (parent instanceof IMediaGroup)
            {
                for (IMedia media : ((IMediaGroup)parent).getEditableMedias(false))
                    if (hasIncompleteMode(media))
                        children.add(media);
            }
            else if (parent instanceof IMedia)
            {
                for (IMode mode : ((IMedia)parent).getEditableModes(false))
                    if (modeList.contains(mode))
                        children.add(mode);
            }
            return children;
        }

        /**
         * Tells the tree that the whole structure below the root has changed.
         */
        void update()
        {
            // A path of only the root reports that the whole tree below it changed, so the tree
            // reloads every level.
            TreeModelEvent event = new TreeModelEvent(this, new Object[] { root });
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class))
                listener.treeStructureChanged(event);
        }

        public Object getRoot()
        {
            return root;
        }

        public Object getChild(Object parent, int index)
        {
            return getChildren(parent).get(index);
        }

        public int getChildCount(Object parent)
        {
            return getChildren(parent).size();
        }

        public boolean isLeaf(Object node)
        {
            // Only modes are leaves; groups and media always count as branches, though getChildren
            // keeps them only when they have incomplete modes.
            return node instanceof IMode;
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            // indexOf gives -1 for a child not under this parent, as the TreeModel contract
            // expects.
            return getChildren(parent).indexOf(child);
        }

        /**
         * Left empty because the tree is set not editable, so no edit is committed through the
         * model.
         */
        public void valueForPathChanged(TreePath path, Object newValue)
        {
        }

        public void addTreeModelListener(TreeModelListener listener)
        {
            listeners.add(TreeModelListener.class, listener);
        }

        public void removeTreeModelListener(TreeModelListener listener)
        {
            listeners.remove(TreeModelListener.class, listener);
        }
    }

    /**
     * Resumes the profiling session of an incomplete mode: loads the create-mode workflow the mode
     * last ran, makes the mode the working set, restores the step states saved with the mode and
     * shows the workflow at the step where the session stopped.
     */
    private static final class Workflow
    {
        /**
         * Blocks until the workflow closes. Does nothing without a mode or when the active printer
         * holds no workflows.
         */
        static void setReadyMode(IMode mode)
        {
            IPrinter printer = MediaManagerApp.getActivePrinter();
            // Returns without doing anything for a null mode or when the active printer is not a
            // WorkflowPrinter.
            if (mode == null || !(printer instanceof WorkflowPrinter))
                return;

            // Only a WorkflowMode records its last workflow name; any other mode passes null to
            // the loader.
            WorkflowMode workflowMode = (mode instanceof WorkflowMode) ? (WorkflowMode) mode : null;
            String workflowName = (workflowMode != null) ? workflowMode.getLastWorkflowName() : null;
            CustomWorkflow workflow = WorkflowLoader.load((WorkflowPrinter) printer,
                    CustomWorkflow.WorkflowType.CREATE_MODE, workflowName);
            if (workflow == null)
                return;

            // Publishes the media group, media and mode for this workflow before its step states
            // are restored and its UI is shown.
            MediaGroupUpdateManager.setMediaGroup(workflow, mode.getMedia().getMediaGroup());
            MediaUpdateManager.setMedia(workflow, mode.getMedia());
            ModeUpdateManager.setMode(workflow, mode);

            // Without a WorkflowMode no step state is restored and displayUI receives a null step.
            IStep lastStep = (workflowMode != null) ? workflowMode.loadModeWorkflow(workflow) : null;
            // Once displayUI returns, the workflow is removed from the printer.
            workflow.displayUI(lastStep, StepUtils.getString("resume_profiling_session"));
            ((WorkflowPrinter) printer).removeWorkflow(workflow);
        }
    }
}
