/*
 * Edits the position and size of one column's placement rectangle in a variable data set, using
 * four millimetre spinners and an anchor selector. The rectangle is held relative to the image's
 * top-left corner. updateControls turns it into coordinates relative to the chosen anchor for
 * display. setPlacementRect turns spinner values back into top-left coordinates, clamps them into
 * the image and writes them with dataSet.setPlacement. The panel listens to the data set and
 * reloads the rectangle when told of a change; cleanup must be called to undo that registration.
 */
package onyx.core.source.variabledata.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.source.variabledata.VariableDataTool;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.UnitConvert;

/**
 * Editing controls to change the placement of the selected column.
 */
public class PlacementAdjustmentUI
extends JPanel
implements ChangeListener, IVariableDataSet.ChangeListener, AnchorPositionSelector.Listener {
    /** Source document. */
    private final IVariableDataSet dataSet;
    
    /** Selected column. */
    private int selectedColumn;
    
    /** Placement rectangle of selected data set. */
    private Rectangle placementRect;

    /** Project image size. */
    private final Dimension imageSize;

    /** x-coordinate control. */
    private InchEdit xEdit;
    /** y-coordinate control. */
    private InchEdit yEdit;
    /** width control. */
    private InchEdit widthEdit;
    /** height control. */
    private InchEdit heightEdit;

    /** Selects the anchor position of the placement rectangle.  */
    private AnchorPositionSelector anchorPositionSelector;
    
    /**
     * Creates a panels with controls to edit the selected item's 
     * variable data placement in the given variable data set.
     * @param dataSet
     * @param imageSize
     */
    public PlacementAdjustmentUI(IVariableDataSet dataSet, Dimension imageSize) {
        // The data set listener is registered only after initializeUI, because dataSetChanged
        // calls updateControls, which uses the spinners and anchor selector built there.
        // selectedColumn starts at the int default 0, so a change reported before setSelectedData
        // loads column 0.
        this.dataSet = dataSet;
        this.imageSize = imageSize;
        initializeUI();
        this.dataSet.addChangeListener(this);
    }
    
    /**
     * Sets the selected item to edit.
     * @param rowIndex  Selected row.
     * @param columnIndex  Selected column.
     */
    public void setSelectedData(int rowIndex, int columnIndex) {
        // rowIndex is not stored, since placement here depends only on the column. A negative
        // column makes dataSetChanged do nothing, so placementRect and the spinners keep their
        // previous values.
        selectedColumn = columnIndex;
        dataSetChanged(dataSet);
    }
    
    /**
     * Removes listeners from the variable data set.
     */
    public void cleanup() {
        // Only the data set registration from the constructor is undone; the spinner and anchor
        // listeners belong to this panel's own components.
        dataSet.removeChangeListener(this);
    }
    
    /**
     * Changes the position and size controls to reflect current placement.
     */
    private void updateControls() {
        // placementRect is null before any column is loaded, or after the selected column lost its
        // placement; the spinners then keep whatever they showed.
        if (placementRect == null) {
            return;
        }
        
        int x, y;
        // Each anchor measures from its own reference. Left and top use the rectangle edge as is.
        // Center uses the offset of the rectangle's centre from the image's centre, and right or
        // bottom use the gap between the far edges. Example with image width 200 and rectangle
        // x=20, width=40: TOP_CENTER gives 20+20-100=-60, and TOP_RIGHT gives 200-60=140. Integer
        // division truncates, so width 41 also halves to 20.
        switch (anchorPositionSelector.getAnchorPosition()) {
        case TOP_CENTER:
            x = placementRect.x + (placementRect.width)/2 - imageSize.width/2;
            y = placementRect.y;
            break;
        case TOP_RIGHT:
            x = imageSize.width - (placementRect.x + placementRect.width);
            y = placementRect.y;
            break;
        case MIDDLE_LEFT:
            x = placementRect.x;
            y = placementRect.y + (placementRect.height)/2 - imageSize.height/2;
            break;
        case MIDDLE_CENTER:
            x = placementRect.x + (placementRect.width)/2 - imageSize.width/2;
            y = placementRect.y + (placementRect.height)/2 - imageSize.height/2;
            break;
        case MIDDLE_RIGHT:
            x = imageSize.width - (placementRect.x + placementRect.width);
            y = placementRect.y + (placementRect.height)/2 - imageSize.height/2;
            break;
        case BOTTOM_LEFT:
            x = placementRect.x;
            y = imageSize.height - (placementRect.y + placementRect.height);
            break;
        case BOTTOM_CENTER:
            x = placementRect.x + (placementRect.width)/2 - imageSize.width/2;
            y = imageSize.height - (placementRect.y + placementRect.height);
            break;
        case BOTTOM_RIGHT:
            x = imageSize.width - (placementRect.x + placementRect.width);
            y = imageSize.height - (placementRect.y + placementRect.height);
            break;
        case TOP_LEFT:
        default:
            x = placementRect.x;
            y = placementRect.y;
        }
        
        // Avoid listener loop
        xEdit.removeChangeListener(this);
        yEdit.removeChangeListener(this);
        widthEdit.removeChangeListener(this);
        heightEdit.removeChangeListener(this);
        xEdit.setmmValue(x);
        yEdit.setmmValue(y);
        widthEdit.setmmValue(placementRect.width);
        heightEdit.setmmValue(placementRect.height);
        // Listeners are re-added only after all four values are set, so no stateChanged call reads
        // a mix of new and old spinner values and writes it back.
        xEdit.addChangeListener(this);
        yEdit.addChangeListener(this);
        widthEdit.addChangeListener(this);
        heightEdit.addChangeListener(this);
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Component.setEnabled does not pass down to child components, so each spinner and the
        // anchor selector are switched explicitly.
        super.setEnabled(enabled);
        xEdit.setEnabled(enabled);
        yEdit.setEnabled(enabled);
        widthEdit.setEnabled(enabled);
        heightEdit.setEnabled(enabled);
        anchorPositionSelector.setEnabled(enabled);
    }

    /**
     * Initializes all UI components.
     */
    private void initializeUI() {
        setLayout(new StackedBorderLayout(5, 5));
        setOpaque(false);
        
        // Anchor controls
        anchorPositionSelector = new AnchorPositionSelector();
        JPanel anchorPanel = ToolPanelUI.getStackedBorderPanel();
        anchorPanel.add(new JLabel(getString("anchor")), BorderLayout.NORTH);
        anchorPanel.add(anchorPositionSelector, BorderLayout.CENTER);

        // x and y controls
        JLabel xLabel = ToolPanelUI.getLabel(getString("x"));
        // The range runs from minus to plus the image width, because center anchors produce
        // negative offsets and right anchors produce distances up to the full width.
        xEdit = ToolPanelUI.getInchEdit(-imageSize.width, imageSize.width, 0.1d);
        ToolPanelUI.sizeSpinner(xEdit, 80);
        xEdit.setValue(0d);
        JLabel yLabel = ToolPanelUI.getLabel(getString("y"));
        yEdit = ToolPanelUI.getInchEdit(-imageSize.height, imageSize.height, 0.1d);
        ToolPanelUI.sizeSpinner(yEdit, 80);
        yEdit.setValue(0d);
        JPanel coordinatesPanel = ToolPanelUI.getStackedBorderPanel();
        coordinatesPanel.add(ToolPanelUI.getGlueLeftPanel(xLabel, xEdit, 10), BorderLayout.NORTH);
        coordinatesPanel.add(ToolPanelUI.getGlueLeftPanel(yLabel, yEdit, 10), BorderLayout.NORTH);
        
        // Assemble position panel.
        JPanel positionPanel = ToolPanelUI.getStackedBorderTitledPanel(getString("position"));
        positionPanel.add(anchorPanel, BorderLayout.WEST);
        positionPanel.add(coordinatesPanel, BorderLayout.EAST);
        
        // width and height controls
        JLabel widthLabel = new JLabel(getString("width"));
        // Width and height have a lower bound of 0.5 and an upper bound equal to the image size
        // converted from mm to inches.
        widthEdit = ToolPanelUI.getInchEdit(0.5d, UnitConvert.mm2inches(imageSize.width), 0.1d);
        ToolPanelUI.sizeSpinner(widthEdit, 80);
        widthEdit.setValue(0d);
        JLabel heightLabel = new JLabel(getString("height"));
        heightEdit = ToolPanelUI.getInchEdit(0.5d, UnitConvert.mm2inches(imageSize.height), 0.1d);
        ToolPanelUI.sizeSpinner(heightEdit, 80);
        heightEdit.setValue(0d);
        
        // Assemble size panel.
        JPanel sizePanel = ToolPanelUI.getStackedBorderTitledPanel(getString("size"));
        sizePanel.add(
                ToolPanelUI.getGluePanel(widthLabel, widthEdit), 
                BorderLayout.NORTH);
        sizePanel.add(
                ToolPanelUI.getGluePanel(heightLabel, heightEdit), 
                BorderLayout.NORTH);

        // Update spinners.
        if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
            xEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
            yEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
            widthEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
            heightEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
        } else {
            xEdit.setDisplay(DISPLAY_TYPE.INCHES);
            yEdit.setDisplay(DISPLAY_TYPE.INCHES);
            widthEdit.setDisplay(DISPLAY_TYPE.INCHES);
            heightEdit.setDisplay(DISPLAY_TYPE.INCHES);
        }
        // The default is "1". A non-numeric value throws NumberFormatException out of the
        // constructor.
        int precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
        xEdit.setPrecision(precision);
        yEdit.setPrecision(precision);
        widthEdit.setPrecision(precision);
        heightEdit.setPrecision(precision);
        
        add(positionPanel, BorderLayout.NORTH);
        add(sizePanel, BorderLayout.NORTH);
        
        // placementRect is still null here, so this call returns at once. Listeners are attached
        // afterwards, so the setValue calls above never reach stateChanged.
        updateControls();
        anchorPositionSelector.addListener(this);
        xEdit.addChangeListener(this);
        yEdit.addChangeListener(this);
        widthEdit.addChangeListener(this);
        heightEdit.addChangeListener(this);
    }
    
    /**
     * Sets the new placement rectangle.
     * @param x x-coordinate.
     * @param y y-coordinate.
     * @param width Width.
     * @param height Height.
     */
    private void setPlacementRect(int x, int y, int width, int height) {
        int finalX, finalY;
        // This is the inverse of the mapping in updateControls. Example with image width 200 and
        // width 40: under TOP_CENTER, spinner x=-60 gives -60-20+100=20, and under TOP_RIGHT,
        // spinner x=140 gives 200-(140+40)=20.
        switch (anchorPositionSelector.getAnchorPosition()) {
        case TOP_CENTER:
            finalX = x - width/2 + imageSize.width/2;
            finalY = y;
            break;
        case TOP_RIGHT:
            finalX = imageSize.width - (x + width);
            finalY = y;
            break;
        case MIDDLE_LEFT:
            finalX = x;
            finalY = y - height/2 + imageSize.height/2;
            break;
        case MIDDLE_CENTER:
            finalX = x - width/2 + imageSize.width/2;
            finalY = y - height/2 + imageSize.height/2;
            break;
        case MIDDLE_RIGHT:
            finalX = imageSize.width - (x + width);
            finalY = y - height/2 + imageSize.height/2;
            break;
        case BOTTOM_LEFT:
            finalX = x;
            finalY = imageSize.height - (y + height);
            break;
        case BOTTOM_CENTER:
            finalX = x - width/2 + imageSize.width/2;
            finalY = imageSize.height - (y + height);
            break;
        case BOTTOM_RIGHT:
            finalX = imageSize.width - (x + width);
            finalY = imageSize.height - (y + height);
            break;
        case TOP_LEFT:
        default:
            finalX = x;
            finalY = y;
        }
        
        // Keep the placement inside the image.
        Rectangle sourceRegion = new Rectangle(new Point(0, 0), imageSize);
        Rectangle placementRegion = new Rectangle(finalX, finalY, width, height);
        if (!sourceRegion.contains(placementRegion)) {
            // Larger than the image?
            if (width > imageSize.width || height > imageSize.height) {
                updateControls();
                return;
            }
            // The rectangle is shifted, not resized, to fit inside the image. Example with image
            // width 200 and width 40: x=180 becomes min(180,160)=160, and x=-5 becomes 0.
            finalX = Math.max(0, finalX);
            finalY = Math.max(0, finalY);
            finalX = Math.min(finalX, imageSize.width - width);
            finalY = Math.min(finalY, imageSize.height - height);
        }
        
        // This check comes after clamping. With no selected column, spinner edits are dropped and
        // nothing is written.
        if (selectedColumn < 0) {
            return;
        }
        // A new Rectangle is passed on each call, so the data set never receives this panel's
        // placementRect instance.
        dataSet.setPlacement(selectedColumn, new Rectangle(finalX, finalY, width, height), true);
    }
    
    /**
     * Internationalization.
     * @param id Resourcebundle ID
     * @return Translated string.
     */
    private static String getString(String id) {
        return VariableDataTool.getString(id);
    }


    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Events are ignored while the source spinner reports isChanging. Every branch passes the
        // same four current values, cast to int, which truncates toward zero: 12.7 mm becomes 12
        // and -12.7 becomes -12.
        if (e.getSource() == xEdit && !xEdit.isChanging()) {
            setPlacementRect((int)xEdit.getmmValue(), (int)yEdit.getmmValue(), (int)widthEdit.getmmValue(), (int)heightEdit.getmmValue());
        } else if (e.getSource() == yEdit && !yEdit.isChanging()) {
            setPlacementRect((int)xEdit.getmmValue(), (int)yEdit.getmmValue(), (int)widthEdit.getmmValue(), (int)heightEdit.getmmValue());
        } else if (e.getSource() == widthEdit && !widthEdit.isChanging()) {
            setPlacementRect((int)xEdit.getmmValue(), (int)yEdit.getmmValue(), (int)widthEdit.getmmValue(), (int)heightEdit.getmmValue());
        } else if (e.getSource() == heightEdit && !heightEdit.isChanging()) {
            setPlacementRect((int)xEdit.getmmValue(), (int)yEdit.getmmValue(), (int)widthEdit.getmmValue(), (int)heightEdit.getmmValue());
        }
    }

    /* (non-Javadoc)
     * @see onyx.core.source.variabledata.IVariableDataSet.ChangeListener#dataSetChanged(onyx.core.source.variabledata.IVariableDataSet)
     */
    @Override
    public void dataSetChanged(IVariableDataSet dataSet) {
        // A negative column means there is no selection, and the spinners are left alone. If the
        // column's placement is gone, the selection is cleared to -1. Later edits are then dropped
        // until setSelectedData picks a column again.
        if (selectedColumn >= 0) {
            if (dataSet.getPlacement(selectedColumn) == null) {
                selectedColumn = -1;
                placementRect = null;
            } else {
                // The stored rectangle is copied, so placementRect is a snapshot independent of
                // the object the data set returns.
                placementRect = new Rectangle(dataSet.getPlacement(selectedColumn));
            }
            updateControls();
        }
    }

    /* (non-Javadoc)
     * @see onyx.core.source.variabledata.ui.AnchorPositionSelector.Listener#selectionChanged(onyx.core.source.variabledata.ui.AnchorPositionSelector)
     */
    @Override
    public void selectionChanged(AnchorPositionSelector selector) {
        // A new anchor changes only how the same rectangle is displayed. Nothing is written to the
        // data set; the spinners are recomputed relative to the new anchor.
        updateControls();
    }
}
