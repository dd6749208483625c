/*
 * Shows a downscaled preview of a source image with the variable-data annotations for the selected
 * data row drawn on it, plus one placement rectangle per data-set column that the user can select,
 * move, add or remove. The constructor has to run in its order: the preview image and resolution
 * are built first, and later steps read them. The panel registers itself as its own placement
 * listener. Its select, set, addNew and remove callbacks write changes into the data set and then
 * notify selection listeners. Calls from outside through setSelectedData and dataSetChanged
 * refresh the panel but notify no one.
 */
package onyx.core.source.variabledata.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.source.variabledata.IVariableDataFactory;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.PlacementPanel;
import onyx.framework.ui.PlacementPanel.IPlacementPanelListener;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

public class VDPlacementPanel extends PlacementPanel implements IPlacementPanelListener {
    
    private static final int MAX_PREVIEW_WIDTH = 300;
    private static final int MAX_PREVIEW_HEIGHT = 300;
    /**
     * Read once when the class loads; the property text is parsed as a double and its fraction is
     * dropped. It is the minimum placement size, converted to preview pixels in
     * initializePreviewImage.
     */
    private final static int smallestSizeMM = new Double(OnyxApp.getProperty("smallest_image_size", "1270")).intValue();
    
    private final IVariableDataSet dataSet;
    private int selectedRow;
    private int selectedColumn;
    private Collection<ISelectionChangedListener> selectionListeners;
    
    /**
     * Unannotated scaled copy of the source. updatePreview always draws on this original, so
     * annotations from an earlier row never pile up.
     */
    private PlanarImage previewImage;
    private Resolution previewResolution;
    
    public VDPlacementPanel(final IVariableDataSet dataSet, final ISourceImage image) {
        super(null);
        assert(dataSet != null);
        assert(image != null);
        
        initializePreviewImage(image);
        this.dataSet = dataSet;
        // Both selection fields start at 0, so this call returns at its first check and does not
        // call selectPlacement or updatePreview.
        setSelectedData(0, 0);
        // Created after setSelectedData, which never notifies, so no listener callback can see
        // this field as null.
        selectionListeners = Collections.synchronizedCollection(new LinkedList<ISelectionChangedListener>());
        loadDataSet();
        setResolution(previewResolution);        
        setListener(this);
        updatePreview();
    }
    
    /**
     * Only a row change rebuilds the preview, because annotations depend on the row. A column
     * change only moves the highlighted placement. Listeners are not told.
     */
    public void setSelectedData(final int row, final int column) {    
        if(this.selectedRow == row && this.selectedColumn == column) {
            return;
        }
        
        final boolean rowChanged = this.selectedRow != row;
        this.selectedRow = row;
        this.selectedColumn = column;
        selectPlacement(selectedColumn);
        
        if(rowChanged) {
            updatePreview();
        }
    }
    
    /**
     * Reloads every placement rectangle and redraws the preview for the current row.
     */
    public void dataSetChanged() {
        loadDataSet();
        updatePreview();
    }
    
    public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        if(listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    /**
     * Scales the longer displayed side to 300 pixels and keeps the aspect ratio, truncating the
     * shorter side. For example, a displayed size of 1200×800 gives 300×(300·800/1200) = 300×200.
     * Equal sides take the else branch and give 300×300.
     */
    private void initializePreviewImage(final ISourceImage image) {
        final PlanarImage planarImage = image.getPlanarImage();
        final ImageDimension size = image.getSize();
        final double imageWidth = planarImage.getWidth() * size.getDisplayScaleX();
        final double imageHeight = planarImage.getHeight() * size.getDisplayScaleY();
        int previewWidth;
        int previewHeight;
        
        if(imageWidth > imageHeight) {
            previewWidth = VDPlacementPanel.MAX_PREVIEW_WIDTH;
            previewHeight = (int)(VDPlacementPanel.MAX_PREVIEW_WIDTH * imageHeight / imageWidth);
        }else {
            previewWidth = (int)(VDPlacementPanel.MAX_PREVIEW_HEIGHT * imageWidth / imageHeight);
            previewHeight = VDPlacementPanel.MAX_PREVIEW_HEIGHT;
        }        
        final ISourceImage previewSourceImage = SourceImageUtil.scale(image, previewWidth, previewHeight, null, null);
        previewImage = previewSourceImage.getPlanarImage();
        previewResolution = previewSourceImage.getResolution();
        // The minimum placement size is converted with the preview's resolution, so it is enforced
        // in preview pixels.
        setMinPlacementSize(new Dimension(previewResolution.mm2PixelsX(smallestSizeMM), previewResolution
                .mm2PixelsY(smallestSizeMM)));
    }
    
    /**
     * Maps each column index from 0 to columnCount−1 to its placement and replaces all panel
     * placements at once.
     */
    private void loadDataSet() {
        final HashMap<Integer, Rectangle> map = new HashMap<Integer, Rectangle>();
        for(int i = 0; i < dataSet.getColumnCount(); i++) {
            map.put(i, dataSet.getPlacement(i));
        }
        setPlacements(map);
    }
    
    /**
     * Gathers the annotations of every column for the selected row at the preview resolution.
     * These go into one JAI "Annotator" operation with a single source placed at the origin and an
     * output the same size as the preview. The result is converted to a BufferedImage for display.
     */
    private void updatePreview() {
        final ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        final List annotations = new ArrayList();
        
        for(int i = 0; i < dataSet.getColumnCount(); i++) {
            annotations.addAll(dataSet.getFactory(i).getAnnotations(selectedRow, previewResolution, true));
        }
        pb.setParameter("annotations", annotations);
        final Point[] values = new Point[] { new Point(0, 0) };
        pb.setParameter("sourcePlacements", values);
        
        // The fill colour is set only for RGB images: 255 for each colour component, so three
        // values for plain RGB.
        if(previewImage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB) {
            final int size = previewImage.getColorModel().getNumColorComponents();
            final Number values2[] = new Number[size];
            for(int i = 0; i < size; i++) {
                values2[i] = 255;
            }
            pb.setParameter("fillColor", values2);            
        }
        
        pb.setParameter("size", new Dimension(previewImage.getWidth(), previewImage.getHeight()));
        pb.setSource(previewImage, 0);
        setPreviewImage(ImageUtil.planarToBufferedImage(JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE"))));
    }
    
    private void notifySelectionListeners() {
        // Iterates a snapshot array, so a listener may add listeners during the callback without
        // disturbing the loop.
        final ISelectionChangedListener[] listeners = selectionListeners.toArray(new ISelectionChangedListener[0]);
        for(final ISelectionChangedListener element : listeners) {
            element.selectionChanged(selectedRow, selectedColumn);
        }
    }
    
    /**
     * The Integer argument is a column index, and null maps to −1. Only the field changes;
     * selectPlacement is not called here.
     */
    @Override
    public void select(final Integer row) {
        selectedColumn = row == null ? -1 : row; 
        notifySelectionListeners();
    }

    @Override
    public void set(final Integer row, final Rectangle r) {
        final int id = row == null ? -1 : row;
        dataSet.setPlacement(id, r, true);
        notifySelectionListeners();
    }

    /**
     * Adds a text column, then selects row 0 and the new last column. For example, with 3 columns
     * before the call, column 3 is selected.
     */
    @Override
    public void addNew() {
        final IVariableDataFactory.Type type = IVariableDataFactory.Type.text;
        dataSet.addColumn(type, true);
        selectedRow = 0;
        selectedColumn = dataSet.getColumnCount() -1;
        notifySelectionListeners();
    }

    /**
     * Removing the selected column moves the selection to the previous index, so removing column 0
     * leaves −1. Listeners are told only in that case.
     */
    @Override
    public void remove(final Integer row) {
        final int id = row == null ? -1 : row;
        dataSet.removeColumn(id);
        if (id == selectedColumn) {
            selectedColumn--;
            notifySelectionListeners();
        }
    }

}
