package onyx.core.source.variabledata.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.source.variabledata.VariableDataTool;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageDimension;

/**
 * Preview panel showing the variable data placement with controls to adjust it.
 */
public class PreviewPanel 
extends JPanel
implements ActionListener, IVariableDataSet.ChangeListener, ISelectionChangedListener {
    /** The source data set. */
    private final IVariableDataSet dataSet;
    
    /** Selected row. */
    private int selectedRowIndex;
    
    /** Selected column. */
    private int selectedColumnIndex;

    /** List of ISelectionChangedListener */
    private List<ISelectionChangedListener> prevListeners;

    /** Placement panel on the left. */
    private VDPlacementPanel placementPanel;
    
    /** Adjustment controls on the right. */
    private PlacementAdjustmentUI adjustmentUI;

    /** Properties button. */
    private JButton propButton;
    
    /**
     * Constructs the preview panel for the given image and variable data set.
     * @param img The source image.
     * @param dataSet The variable data set to show.
     */
    public PreviewPanel(ISourceImage img, final IVariableDataSet dataSet) {
        super();
        assert dataSet != null;
        assert img != null;
        this.dataSet = dataSet;

        // Get size of image in mm.
        ImageDimension imgDimension = img.getSize();
        // The adjustment controls work in whole millimetres, so the size is taken in mm.
        Dimension imageSize = new Dimension(imgDimension.getWidthmm(), imgDimension.getHeightmm());
        
        selectedRowIndex = -1;
        selectedColumnIndex = -1;
        placementPanel = new VDPlacementPanel(dataSet, img);
        // A separate copy is passed so the adjustment panel's image size stays independent of this
        // local.
        adjustmentUI = new PlacementAdjustmentUI(dataSet, new Dimension(imageSize.width, imageSize.height));
        initializeUI();
        updateControls();

        this.dataSet.addChangeListener(this);
        placementPanel.addSelectionChangedListener(this);
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        placementPanel.setEnabled(enabled);
        adjustmentUI.setEnabled(enabled);
    }

    /**
     * Adds a listener for preview changes.
     * @param listener
     */
    public void addPreviewListener(ISelectionChangedListener listener) {
        if (prevListeners == null) {
            prevListeners = new LinkedList<ISelectionChangedListener>();
        }
        prevListeners.add(listener);
    }
    
    /**
     * Changes the preview selection.
     * @param rowIndex  Selected row.
     * @param columnIndex  Selected column.
     */
    public void setSelectedData(int rowIndex, int columnIndex) {
        // Child panels are updated only on a real change, which also stops a selection echoed back
        // from the placement panel from being sent to it again.
        if (selectMyData(rowIndex, columnIndex)) {
            placementPanel.setSelectedData(selectedRowIndex, selectedColumnIndex);
            adjustmentUI.setSelectedData(selectedRowIndex, selectedColumnIndex);
            updateControls();
        }
    }
    
    /* (non-Javadoc)
     * @see onyx.core.source.variabledata.ui.ISelectionChangedListener#selectionChanged(int, int)
     */
    @Override
    public void selectionChanged(int rowIndex, int columnIndex) {
        boolean changed = selectMyData(rowIndex, columnIndex);
        if (prevListeners != null && prevListeners.size() != 0) {
            for(ISelectionChangedListener prevListener : prevListeners) {
                prevListener.selectionChanged(rowIndex, columnIndex);
            }
        }
        // Forwarding to listeners happens before the local refresh, so listeners see the
        // selection before the adjustment controls update.
        if (changed) {
            adjustmentUI.setSelectedData(selectedRowIndex, selectedColumnIndex);
            updateControls();
        }
    }

    /**
     * Changes the selected row and column.
     * @param rowIndex
     * @param columnIndex
     * @return Whether the selection changed.
     */
    private boolean selectMyData(int rowIndex, int columnIndex) {
        boolean changed = false;
        if (rowIndex != selectedRowIndex) {
            selectedRowIndex = rowIndex;
            changed = true;
        }
        if (columnIndex != selectedColumnIndex) {
            selectedColumnIndex = columnIndex;
            changed = true;
        }
        return changed;
    }

    /**
     * Initializes all UI components.
     */
    private void initializeUI() {
        setLayout(new StackedBorderLayout(5, 5));
        setOpaque(false);
        
        // Properties button.
        propButton = ToolPanelUI.getButton(getString("properties"), null);
        propButton.addActionListener(this);
        propButton.setFocusable(true);
        propButton.setFocusPainted(false);
        
        JPanel gluePanel = new JPanel();
        gluePanel.setLayout(new BoxLayout(gluePanel, BoxLayout.X_AXIS));
        gluePanel.add(Box.createHorizontalGlue());
        gluePanel.add(propButton);
        gluePanel.add(Box.createHorizontalGlue());
        
        // Layout right panel.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new StackedBorderLayout(5, 5));
        panel.add(adjustmentUI, BorderLayout.NORTH);
        panel.add(gluePanel, BorderLayout.NORTH);
        
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(placementPanel, BorderLayout.WEST);
        add(panel, BorderLayout.CENTER);
    }
    
    /**
     * Internationalization.
     * @param id Resource ID.
     * @return Translated String.
     */
    private static String getString(String id) {
        return VariableDataTool.getString(id);
    }
    
    /**
     * Enables the controls only when the panel is enabled and an item is selected.
     */
    public void updateControls() {
        // Is there a selection?
        boolean isSelection = isEnabled() && selectedRowIndex >= 0 && selectedColumnIndex >= 0;

        placementPanel.setEnabled(isSelection);
        adjustmentUI.setEnabled(isSelection);
        propButton.setEnabled(isSelection);
    }
    
    /**
     * Removes listeners from the data set.
     */
    public void cleanup() {
        dataSet.removeChangeListener(this);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == propButton) {
            // Focus moves to the button first so any spinner being edited commits its value before
            // the configuration dialog opens.
            propButton.requestFocusInWindow();
            // The column index comes first here, the reverse of the row-then-column order used
            // elsewhere.
            dataSet.configure(selectedColumnIndex, selectedRowIndex);
        }
    }

    /* (non-Javadoc)
     * @see onyx.core.source.variabledata.IVariableDataSet.ChangeListener#dataSetChanged(onyx.core.source.variabledata.IVariableDataSet)
     */
    @Override
    public void dataSetChanged(IVariableDataSet dataSet) {
        // Only the placement panel is refreshed here; the adjustment panel listens to the data set
        // on its own.
        placementPanel.dataSetChanged();
        updateControls();
    }
}
