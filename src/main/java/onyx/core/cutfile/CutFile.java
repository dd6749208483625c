package onyx.core.cutfile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutpath.PathNormalizer;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Resolution;

/**
 * A class that encapsulates a cut file. It consists of one or more cut layers
 * one or more registration marks, and a set of options.
 */
public class CutFile {
	
	/**
	 * This property key is qualified with the full class name.
	 */
	public static final UIProperty UI_DISPLAY = 
			new UIProperty("onyx.core.cutfile.CutFile.UI_DISPLAY");

	private VisualProxyManager proxyManager = new VisualProxyManager();

	LinkedList<CutLayer> layers;
	LinkedList<CutRegMark> marks;
	LinkedList<CutOption> options;

	public String applicationName = APP_NAME_CREEKSIDE;
	public String deviceName = "";
	public String deviceInstance = "";
	public String jobName = "";
	public String fileName = "";
	public String mediaName = "";
	public int width_mm = -1;
	public int height_mm = -1;
	private String barcodeID = null;
	public String defaultJobSetting = null;
	public String defaultLayerSetting = null;
	public CutRotation rotation = CutRotation.ROTATE_0;
	private LinkedList<CutLayer> previewLayers;
	public CutAlignmentMethod alignment = CutAlignmentMethod.AUTOMATIC;

	//Identifies whether the cut-file's settings have been saved.
	public boolean settingsSaved = false;

	public double mediaWidth = 60960.0;
	public double bowingAmount = 0.0;
	public double bowingStart = 0.0;
	public boolean mirrorCut = false;
	public double xScale = 1.0;
	public double yScale = 1.0;
	public int xCopies = 1;
	public int yCopies = 1;
	public double xGap = 0;
	public double yGap = 0;
	
    public static final String APP_NAME_POSTERSHOP = "Postershop";
    public static final String APP_NAME_CREEKSIDE = "Creekside";
	
	public static final String UNITS_INCHES = "inches";
	public static final String UNITS_HUNDREDTHS_MM = "hundredths_mm";

    /**
     * initializes an empty cut file
     */
    public CutFile () {
        layers = new LinkedList<CutLayer>();
        marks = new LinkedList<CutRegMark>();
        options = new LinkedList<CutOption>();
    }
    
    /** partial copy constructor
     *  the options, registration marks and layers are only appended
     *  when the file is not mirrored and uses an alignment method
     */
    public CutFile (CutFile cutfile) {
    	this();
    	this.applicationName = cutfile.applicationName;
    	this.deviceName = cutfile.deviceName;
    	this.deviceInstance = cutfile.deviceInstance;
    	this.jobName = cutfile.jobName;
    	this.fileName = cutfile.fileName;
    	this.mediaName = cutfile.mediaName;
    	this.width_mm = cutfile.width_mm;
    	this.height_mm = cutfile.height_mm;
    	this.barcodeID = cutfile.barcodeID;
    	this.alignment = cutfile.alignment;
    	this.rotation = cutfile.rotation;
    	this.settingsSaved = cutfile.settingsSaved;

    	this.mediaWidth = cutfile.mediaWidth;
    	this.bowingAmount = cutfile.bowingAmount;
    	this.bowingStart = cutfile.bowingStart;
    	this.mirrorCut = cutfile.mirrorCut;
    	this.xScale = cutfile.xScale;
    	this.yScale = cutfile.yScale;
    	this.xCopies = cutfile.xCopies;
    	this.yCopies = cutfile.yCopies;
    	this.xGap = cutfile.xGap;
    	this.yGap = cutfile.yGap;
        this.defaultJobSetting = cutfile.defaultJobSetting;
        this.defaultLayerSetting = cutfile.defaultLayerSetting;

    	// Only a file that is not mirrored and has an alignment method gets its options, marks and
    	// layers. These are copied as new objects, with no offset.
    	if (!this.mirrorCut && this.alignment != CutAlignmentMethod.NONE) {
    		this.append (cutfile, 0, 0);
    	}    	
    }

    /**
     * adds a layer to the bottom of the current layer stack
     * @param layer the layer to add to the stack
     */
    public void addLayer(CutLayer layer) {
        // Null layers are ignored, but the proxies are still updated.
        if (layer != null) {
            layers.add(layer);
        }
        proxyManager.updateProxies(this);
    }
    
    /**
     * adds each layer to the bottom of the current layer stack in the supplied
     * order.
     * @param layers the set of layers to add to the bottom of the stack
     */
    public void addLayers(Collection<CutLayer> layers) {
        // Layers are added in the iteration order of the collection, and null entries are skipped.
        for (CutLayer l : layers) {
            if (l != null) {
                this.layers.add(l);
            }
        }
        proxyManager.updateProxies();
    }
    
    /**
     * @return a new collection with each of the layers in the current stack
     * added in the proper order.
     */
    public LinkedList<CutLayer> getLayers() {
        // A new list is returned each time, so callers can change it without changing the layer
        // order in this file.
        return new LinkedList<CutLayer>(layers);
    }
    
    /**
     * removes the <code>layer</code> from the current stack
     * @param layer the layer to remove from the stack
     * @return true if the stack contained the specified layer.
     */
    public boolean removeLayer(CutLayer layer) {
        return layers.remove(layer);
    }

    /**
     * Removes all layers from the file.
     */
    public void removeAllLayers() {
        layers.clear();
    }

    /**
     * Sets the position of a layer in the stack
     * @param layer the layer that needs moving
     * @param newIndex the new position of the layer, as an index into the layer list
     */
    public void setLayerIndex (CutLayer layer, int newIndex) {
        // Example: for layers A, B, C, moving A from index 0 to index 2 removes A, which leaves B,
        // C. A is then inserted at index 1, giving B, A, C.
        int oldIndex = layers.indexOf(layer);
        if (newIndex == oldIndex)
            return;
        layers.remove (layer);
        if (newIndex < oldIndex)
            layers.add (newIndex, layer);
        else
            //the positions after the old index shifted down by one after the removal
            layers.add (newIndex - 1, layer);
        proxyManager.updateProxies();
    }
    
    /**
     * @return true when the layer list is not null and when the layer list
     * contains one or more layers.
     */
    public boolean hasCutPaths() {
        // This counts layers only. Marks and options are not considered.
        return layers != null && layers.size() > 0;
    }
    
    /**
     * adds the layer to the list of preview layers if the layer is not null.
     * @param layer the layer to add, may be <code>null</code>
     */
    public void addPreviewLayer(CutLayer layer) {
        if (layer != null) {
            // The list is created lazily, so getPreviewLayers returns null until the first
            // non-null layer is added.
            if (previewLayers == null) {
                previewLayers = new LinkedList<CutLayer>();
            }
            previewLayers.add(layer);
        }
    }
    
    /**
     * calls {@link #addPreviewLayer(CutLayer) } for each layer in the specified
     * <code>layers</code> collection.
     * @param layers the layers to add to the preview stack, may not be <code>null</code>
     */
    public void addPreviewLayers(Collection<CutLayer> layers) {
        for (CutLayer l : layers) {
            if (l != null) {
                addPreviewLayer(l);
            }
        }
    }
    
    /**
     * @return a collection of the preview layers or <code>null</code> if no layers
     * have been added.
     */
    public Collection<CutLayer> getPreviewLayers() {
        // The copy keeps callers from adding to or reordering the preview layers.
        return previewLayers == null ? 
                null : new LinkedList<CutLayer>(previewLayers);
    }
    
    /**
     * adds a single registration mark to the file
     * @param mark the registration mark to add, may not be <code>null</code>
     */
    public void addRegistrationMark(CutRegMark mark) {
        // Duplicates are kept, because the list does not check for them.
        marks.add(mark);
        proxyManager.updateProxies(this);
    }
    
    /**
     * adds all of the registration marks to the file
     * @param marks the registration marks to add, may not be <code>null</code>
     */
    public void addRegistrationMarks(Collection<CutRegMark> marks) {
        this.marks.addAll(marks);
        proxyManager.updateProxies();
    }
    
    /**
     * @return a collection of all of the registration marks.
     */
    public Collection<CutRegMark> getRegistrationMarks() {
        return new LinkedList<CutRegMark>(marks);
    }

    /**
     * adds a cut option to the file
     * @param option the cut option to add, may not be <code>null</code>
     */
    public void addCutOption(CutOption option) {
        options.add(option);
        proxyManager.updateProxies(this);
    }
    
    /**
     * adds all of the specified cut options to the file
     * @param options the options to add
     */
    public void addCutOptions(Collection<CutOption> options) {
        this.options.addAll(options);
        proxyManager.updateProxies();
    }
    
    /**
     * @return a collection with all of the cut options, will not be <code>null</code>
     */
    public Collection<CutOption> getCutOptions() {
        return new LinkedList<CutOption>(options);
    }
    
    /**
     * Sets the barcode id to use for this item.
     * @param id The new barcode id for the item, may be null.
     */
    public void setBarcode(String id) {
        barcodeID = id;
    }
    
    /**
     * Gets the barcode id for this item.
     * 
     * @return the barcode id for this item, may be null.
     */
    public String getBarcode() {
    	return barcodeID;
    }
    
    public void setJobName(String jobName) {
    	this.jobName = jobName;
    }
    
    public String getJobName() {
    	return jobName;
    }
    
    public void setFileName(String fileName) {
    	this.fileName = fileName;
    }
    
    public String getfileName() {
    	return fileName;
    }
    
    public void setMediaName(String mediaName) {
    	this.mediaName = mediaName;
    }
    
    public String getMediaName() {
    	return mediaName;
    }
    
    public boolean getSettingsSaved() {
    	return settingsSaved;
    }
    
    public void setSettingsSaved(boolean value) {
    	settingsSaved = value;
    }

    public double getMediaWidth() {
    	return mediaWidth;
    }
    
    public void setMediaWidth(double value) {
    	mediaWidth = value;
    }
    
    public double getBowingStart() {
    	return bowingStart;
    }
    
    public void setBowingStart(double bowingStart) {
    	this.bowingStart = bowingStart;
    }
    
    public double getBowingAmount() {
    	return bowingAmount;
    }
    
    public void setBowingAmount(double bowingAmount) {
    	this.bowingAmount = bowingAmount;
    }

    /**
     * Calculates the enclosing box for the entire file.  Optionally,
     * takes the reg marks into account.
     * @param includeRegMarks if true, the enclosing box will include
     * the reg positions, otherwise, only the shape boundaries are used
     * @return the bounding box for the entire file
     */
    public Rectangle calculateBoundingBox(boolean includeRegMarks) {
        // The width and height first track the furthest right and bottom edges. They are turned
        // into a width and height only in the return statement. They start at -1 only for a file
        // without layers, so paths at negative coordinates keep their real edge.
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        int width = layers.isEmpty() ? -1 : Integer.MIN_VALUE;
        int height = layers.isEmpty() ? -1 : Integer.MIN_VALUE;

        for (CutLayer layer : layers) {
            Rectangle box = layer.calculateBoundingBox();
            if (box.x < x) {
                x = box.x;
            }
            if (box.y < y) {
                y = box.y;
            }
            if (box.x + box.width > width) {
                width = box.x + box.width;
            }
            if (box.y + box.height > height) {
                height = box.y + box.height;
            }
        }
        
        if (includeRegMarks) {
            // Registration marks are points, so each one widens the box by its position only.
            for (CutRegMark mark : marks) {
                if (x > mark.x) x = mark.x;
                if (width < mark.x) width = mark.x;
                if (y > mark.y) y = mark.y;
                if (height < mark.y) height = mark.y;
            }
        }
        
        // The maximum edges become sizes here. For example, an edge of 500 with x at 100 gives a
        // width of 400.
        return new Rectangle(x,y,width-x,height-y);
    }

    /**
     * Create a copy of this cut file with all of the paths cropped to
     * fit inside the region of the box.
     * @param box The bounding box, may not be <code>null</code>
     * @return A new cut file with the cropped shapes, will not be <code>null</code>
     */
    public CutFile cropToBox(Rectangle box) {
        CutFile result = new CutFile();
        // This is a copy of the layers, which is separate from the field of the same name.
        Collection<CutLayer> layers = getLayers();
        for (CutLayer layer : layers) {
            // Each cropped layer goes through addLayer, so a null result is dropped.
            result.addLayer(layer.cropToBox(box));
        }
        return result;
    }
    
    /**
     * Appends the contents of the specified cutFile to this cut file.  The
     * appended contents are offset by the specified delta x and y.
     * @param cutFile The source cut file contents to append, may not be 
     * <code>null</code>.
     * @param deltaX The delta-x.
     * @param deltaY The delta-y.
     */
    public void append(CutFile cutFile, int deltaX, int deltaY) {
        if (cutFile == null)
            return;

        // Options and marks are rebuilt as new objects, so this file does not share them with the
        // source. Marks are shifted by the same delta as the layers.
        for (CutOption option : cutFile.getCutOptions()) {
            options.add(new CutOption(option.getOptionName(), option.getOptionValue()));
        }

        for (CutRegMark mark : cutFile.getRegistrationMarks()) {
            marks.add(new CutRegMark(mark.x+deltaX, mark.y+deltaY, mark.getType()));
        }

        // Layers are added through translate instead of addLayer, and proxies are updated once
        // after all the content is added.
        for (CutLayer layer : cutFile.getLayers()) {
        	layers.add(layer.translate(deltaX, deltaY));
        }
        
        proxyManager.updateProxies(this);
    }
    
    /**
     * Creates a collection of {@link CutShape} objects that represent the
     * shapes inside of this file.
     * @return A collection of shapes.
     */
    public Collection<CutShape> getShapes() {
        LinkedList<CutShape> shapes = new LinkedList<CutShape>();
        for (CutLayer layer : layers) {
            Collection<CutPath> paths = layer.getPaths();
            for (CutPath path : paths) {
                // Each shape keeps its source path and layer, so it can be traced back to where it
                // came from.
                CutShape shape = new CutShape(path.createShape(), path, layer);
                shapes.add(shape);
            }
        }
        return shapes;
    }
    
    public Collection<CutShape> getTransformedShapes(Resolution res) {
    	// Without a resolution, the untransformed shapes are returned in file units.
    	if (res == null) 
    		return getShapes();
    	
    	// Coordinates are in hundredths of a millimetre, and 2540 of them make one inch, so this
    	// scales them to device pixels. For example, at 300 per inch, 2540 units become 300 pixels
    	// (a factor of about 0.118).
    	AffineTransform transform = AffineTransform.getScaleInstance(
    			res.getResX() / 2540.0,
    			res.getResY() / 2540.0);
        LinkedList<CutShape> shapes = new LinkedList<CutShape>();
        for (CutLayer layer : layers) {
            Collection<CutPath> paths = layer.getPaths();
            for (CutPath path : paths) {
                CutShape shape = new CutShape(transform.createTransformedShape(path.createShape()), path, layer);
                shapes.add(shape);
            }
        }
        return shapes;
    }

    public Collection<CutShape> getTransformedPreviewShapes(Resolution res) {
    	if (res == null) 
    		return getShapes();
    	
    	AffineTransform transform = AffineTransform.getScaleInstance(
    			res.getResX() / 2540.0,
    			res.getResY() / 2540.0);
        LinkedList<CutShape> shapes = new LinkedList<CutShape>();
        // previewLayers stays null until the first preview layer is added, so there are no shapes.
        if (previewLayers == null)
            return shapes;
        for (CutLayer layer : previewLayers) {
            Collection<CutPath> paths = layer.getPaths();
            for (CutPath path : paths) {
                CutShape shape = new CutShape(transform.createTransformedShape(path.createShape()), path, layer);
                shapes.add(shape);
            }
        }
        return shapes;
    }

    public Collection<CutShape> getTransformedShapesWithoutWeedBorder(Resolution res) {
        // An amount of 0 is passed to the normalizer for each path.
        return getTransformedShapesWithoutWeedBorder(res, 0);
    }        
    
	public Collection<CutShape> getTransformedShapesWithoutWeedBorder(
            Resolution res, double amount) {
        // Without a resolution, the weed border is not skipped, because getShapes includes every
        // layer.
        if (res == null) 
            return getShapes();

        AffineTransform transform = AffineTransform.getScaleInstance(
                res.getResX() / 2540.0,
                res.getResY() / 2540.0);
        LinkedList<CutShape> shapes = new LinkedList<CutShape>();
        for (CutLayer layer : layers) {
            // The weed border is found only by this literal layer name. It must stay identical to
            // the name used in addWeedLayer and hasWeedBorder, or the border will be cut along
            // with the other shapes.
            if (layer.getName().equals("CutLayer.WEED_BORDER_LAYER_NAME"))
                continue;

            Collection<CutPath> paths = layer.getPaths();
            for (CutPath path : paths) {
                // If the thread is interrupted, this returns null instead of a partial list.
                // Callers must check for null before using the result.
                if (Thread.currentThread().isInterrupted()) {
            		return null;
        		}
                // The normalized path supplies the geometry, but the CutShape still refers to the
                // original path and its layer.
                CutPath normalizedPath = PathNormalizer.normalizeCutPath(
                        amount, path);
                CutShape shape = new CutShape(transform.createTransformedShape(
                        normalizedPath.createShape()), path, layer);
                shapes.add(shape);
            }
        }
        return shapes;
    }

    /**
     * Creates a new {@link CutFile} that represents this cut file after
     * applying the specified transform to all of the paths and registration
     * marks.
     * @param transform The affine transform, may not be <code>null</code>.
     * @return A new cut file that contains all of the transformed content,
     * will not be <code>null</code>.
     */
    public CutFile createTransformedCutFile(AffineTransform transform) {
        CutFile file;
        // A mirrored or unaligned file goes through the copy constructor. That copies the job
        // fields but appends no content, so the content comes only from the transformed marks and
        // layers below. Otherwise a blank file is used, and only the setting names below carry
        // over.
        if (this.mirrorCut || this.alignment == CutAlignmentMethod.NONE) {
        	file = new CutFile(this);
        }
        else {
        	file = new CutFile();
        }
        
        file.defaultJobSetting = this.defaultJobSetting;
        file.defaultLayerSetting = this.defaultLayerSetting;
        for (CutRegMark mark : getRegistrationMarks()) {
            Point2D.Double src = new Point2D.Double(mark.x, mark.y);
            Point2D.Double dst = new Point2D.Double();
            transform.transform(src, dst);
            // The cast truncates toward zero, so a transformed mark can move by up to one unit.
            file.addRegistrationMark(
                    new CutRegMark((int)dst.getX(),
                            (int)dst.getY(),
                            mark.getType()));
        }
        
        for (CutLayer layer : getLayers()) {
            // Only the layer name, setting name, path geometry and visibility are carried into the
            // new layer.
            CutLayer newLayer = new CutLayer(layer.getName());
            newLayer.setCutLayerSettingName(layer.getCutLayerSettingName());
            for (CutPath path : layer.getPaths()) {
                CutPath newPath = CutPath.createPath(
                        transform.createTransformedShape(path.createShape()));
                newPath.setVisible(path.isVisible());
                newLayer.addPath(newPath);
            }
            file.addLayer(newLayer);
        }
        
        return file;
    }
    
    /**
     * Adds a weeding border layer to this file based on the specified 
     * bounding box dimensions.
     * @param width The width
     * @param height The height
     */
    public void addWeedLayer(int x, int y, int width, int height) {
        LinkedList<Point> border = new LinkedList<Point>();
        // The first point is repeated at the end, which closes the rectangle into a loop.
        border.add(new Point(0, 0));
        border.add(new Point(width, 0));
        border.add(new Point(width, height));
        border.add(new Point(0, height));
        border.add(new Point(0, 0));
        CutPath borderPath = CutPath.createPath(border);
        
        // This name must match the checks in hasWeedBorder and
        // getTransformedShapesWithoutWeedBorder.
        CutLayer weedLayer = new CutLayer("CutLayer.WEED_BORDER_LAYER_NAME");
        weedLayer.addPath(borderPath);
        
        addLayer(weedLayer);
    }
    
    /**
     * @return True if this cut file has a weed border, otherwise, false.
     */
    public boolean hasWeedBorder() {
        for (CutLayer layer : layers) {
            if (layer.getName().equals("CutLayer.WEED_BORDER_LAYER_NAME"))
                return true;
        }
        
        return false;
    }
}
