/*
 * Represents one rectangular region (offset and size) of a source page image as a placeable tile.
 * It carries placement, selection, copy count, rotate and flip, overlap-mark flags, marks and an
 * optional label. The constructor computes padding from the marks, border and label, registers
 * with the page image and page manager, and queues preview generation on the shared previewPool.
 * PreviewImageGenerator and CutFileGenerator then fill the stub, preview, onscreen and cut-path
 * fields through the package setters and call updateProxy and notifyListeners. Zoom and page-image
 * changes clear those fields and queue regeneration, while print images are built on demand
 * through getRendering and applyMarks. Mutable state is guarded by the shared lock object; the
 * image fields are also volatile.
 */
package onyx.preflight.source;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutShape;
import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.OverlapMarkInfo;
import onyx.core.marks.TileDottedOverlapMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourcePageImageChangeListener;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.sourceimage.BorderedSourceImage;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ColorToMonitorSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.concurrency.SharedThreadPoolExecutor;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.WeakReferenceTileCache;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;
import onyx.preflight.job.PageManager;

/**
 * Extracts a region from a SourcePageImage
 */
@LanguageResourceKey("preflight/source")
public class Tile implements ISourceTile, SourcePageImageChangeListener, ISubscriber
{
   /**
    * Static initializers run in textual order, so the "Tile" cache exists before the block at the
    * end of the class asks for its hint in yesCacheHint.
    */
   static
   {
      CacheManager.createCache("Tile", 128*1024*1024); // 128M
   }
   public static RenderingHints hints = CacheManager.getCacheHint("DEFAULT_CACHE");
   
   private static final String TILE_DESCRIPTION_FMT = ResourceProvider.Factory.getInstance().getString(Tile.class, "tile_description_fmt");
   
   /**
    * Transient, so it is null after deserialization; add and remove recreate it on demand.
    */
   private transient LinkedList<SourceTileChangeListener> listeners;
   /**
    * Holds up to 320 entries and is shared with the TileCanvas; it is emptied only by setOnscreen
    * with clearCache set.
    */
   private final transient WeakReferenceTileCache tileCache; // Tile Cache
   
   /**
    * Guards nearly all mutable fields below; getters and setters synchronize on it rather than on
    * the tile.
    */
   final Tile$TileChangeLock lock;
   transient PageManager pageManager;
   final ISourcePageImage sourcePageImage;
   /**
    * Upper-left corner of the region in the source page image, used as is to cut the preview, stub
    * and print images; getOffset adds the padding.
    */
   final Point offset;
   private final Point tileIndex;
   final Dimension size;
   
   private PlacementLocation location;
   private int copy;
   private boolean selected;
   private boolean moveable;
   private OverlapMarkInfo overlapMarkInfo;
   private ArrayList<ISourceMarkFactory> marks;
   private ITextSourceLabel label;
   private Padding padding;
   private boolean doBorderOverMarks;
   
   /**
    * Reported by getSize and getArea, so layout sees the tile plus its marks, border and label.
    */
   private Dimension paddedSize;  //the size including pad for crop marks, annotations, etc
   
   // When reading don't expect that rotate and flip are present
   RotateFlip rotateAndFlip = new RotateFlip();
   
   // The preview and onscreen images are specific to the tiles and not to the source page
   transient volatile ISourceImage preview;
   private transient volatile ISourceImage onscreen;
   // Stub are used to support low rez onscreen stuff.
   transient volatile ISourceImage stub;
   
   // Cut paths are only updated when the preview is generated
   private volatile Collection<CutShape> cutPaths;
   private volatile boolean hasWeedBorder;
   /**
    * Created lazily by createProxy and read by updateProxy; it stays null until a view asks for
    * one.
    */
   private transient TileCanvas proxy;
   
   /**
    * Read from the allow_source_tile_overlap property here and re-read on each admin-settings
    * message.
    */
   private boolean ableToOverlap = false;
   private boolean scalable = true;
   
   public Tile(final PageManager pageManager,
         final ISourcePageImage sourcePage,
         final Point offset,
         final Dimension size,
         final Point index,
         final Collection<ISourceMarkFactory> marks,
         final ITextSourceLabel label,
         final RotateFlip rotateAndFlip)
   {
      this.listeners = new LinkedList<SourceTileChangeListener>();
      this.lock = new Tile$TileChangeLock();
      this.tileCache = new WeakReferenceTileCache(320);
      
      this.pageManager = pageManager;
      
      this.sourcePageImage = sourcePage;
      this.offset = offset;
      this.size = size;
      // Stays equal to size until updatePadding adds the padding below.
      this.paddedSize = new Dimension(size);
      this.rotateAndFlip = rotateAndFlip;
      this.tileIndex = index;
      this.location = new PlacementLocation(-1, 0, 0);
      this.copy = 1;
      this.selected = false;
      this.moveable = true;
      // Each tile starts with the tiling overlap size of its source page.
      this.overlapMarkInfo = new OverlapMarkInfo(sourcePage.getSourcePage().getTilingOverlapSize());
      this.marks = new ArrayList<ISourceMarkFactory>();
      this.label = label;
      if (marks != null) this.marks.addAll(marks);
      
      String tileOverlap = OnyxApp.getProperty("allow_source_tile_overlap", "false");
      this.ableToOverlap = Boolean.parseBoolean(tileOverlap);
      
      // Must run before getOffset or getPadding is used, since padding is null until this sets it.
      this.updatePadding();
      
      sourcePage.addSourcePageImageChangeListener(this);
      
      addSourceTileChangeListener(pageManager);
      
      // Preview and stub are both null here, so a PreviewImageGenerator is always queued.
      generatePreviewImages(false);
      
      Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
   }
   
   /**
    * Java serialization calls this after reading, so a stream without rotate and flip still yields
    * a usable default.
    */
   private Object readResolve()
   {
      // Make sure rotateAndFlip is not null
      if(rotateAndFlip == null)
         rotateAndFlip = new RotateFlip();
      
      return this;
   }
   
   /**
    * Returns the TileCache for the tile.
    */
   public WeakReferenceTileCache getTileCache()
   {
      synchronized(lock)
      {
         return tileCache;
      }
   }

   /**
    * Adds a SourceTileChangeListener to the Tile object's
    * list of listeners.
    * @param listener the SourceTileChangeListener to be added
    */
   public void addSourceTileChangeListener(SourceTileChangeListener listener)
   {
      // The null check happens outside the lock because the lock cannot be the reason the list is
      // missing; the contains check keeps each listener registered only once.
      if (null == this.listeners) this.listeners = new LinkedList<SourceTileChangeListener>();
      
      synchronized(lock)
      {
         if (!listeners.contains(listener))
         {
            listeners.add(listener);
         }
      }
   }

   /**
    * Removes a SourceTileChangeListener from the Tile object's
    * list of listeners.
    * @param listener the SourceTileChangeListener to be removed
    */
   public void removeSourceTileChangeListener(SourceTileChangeListener listener)
   {
      if (null == this.listeners) this.listeners = new LinkedList<SourceTileChangeListener>();
      
      synchronized(lock)
      {
         listeners.remove(listener);
      }
   }

   /**
    * Flip the tile along the horizontal axis
    */
   public void flipTileHorizontal()
   {
      // Flips are applied through undoable commands, so they can be undone; this method only
      // queues the command.
      UndoManager.getInstance().addCommand(this, new Tile$FlipHorizontalCommand(this));
   }

   /**
    * Flip the tile along the vertical axis
    */
   public void flipTileVertical()
   {
      UndoManager.getInstance().addCommand(this, new Tile$FlipVerticalCommand(this));
   }

   public int getCopy()
   {
      synchronized(lock)
      {
         return copy;
      }
   }
   
   public void setCopy(int copy)
   {
      synchronized(lock)
      {
         this.copy = copy;
      }
   }
   
   public Point getIndex()
   {
      return new Point(tileIndex);
   }
   
   /**
    * Example: with offset (100,50), left pad 10 and top pad 5, the result is (110,55).
    */
   public Point getOffset()
   {
      // This offset represents the upper left corner of the tile pad inclued
      // So adjust the offset to the base tile image
      Point p = new Point(this.offset);
      p.x += padding.getLeftPad();
      p.y += padding.getTopPad();
      return p;
   }
   
   public ISource getSource()
   {
      return getSourcePage().getSource();
   }
   
   public ISourcePage getSourcePage()
   {
      return this.sourcePageImage.getSourcePage();
   }
   
   @Override
   public void zoomChanged()
   {
      // Clears onscreen without emptying the tile cache and keeps the weed-border flag. The stub
      // is kept because it is fetched without a resolution, so the preview is the only image to
      // regenerate.
      setOnscreen(null, false);
      setPreview(null);
      setCutPaths(null, hasWeedBorder);
      updateProxy(this);
      notifyListeners(false);
      
      generatePreviewImages(false);
   }

   /**
    * The source tile's backing {@link ISourcePageImage} has been
    * changed. Ask for a new preview images.
    */
   public void sourcePageImageChanged(ISourcePageImage spi)
   {
      assert spi.equals(sourcePageImage);
      
      // Create a new stub and previews
      setStub(null);
      // A page-image change invalidates everything, including the stub and the tile cache. The
      // weed-border flag falls back to the source's own cut-border setting until new cut paths
      // arrive.
      setOnscreen(null, true);
      setPreview(null);
      setCutPaths(null, getSource().hasCutImageBorder());
      updateProxy(this);
      notifyListeners(false);
      
      // Passing true makes the generator empty the tile cache again when it installs the new
      // onscreen image.
      generatePreviewImages(true);
   }
   
   public double getCurrentZoom()
   {
      return pageManager.getZoom();
   }
   
   public String getDescription()
   {
      StringBuffer buf = new StringBuffer();
      Formatter f = new Formatter(buf);
      // Fills the localized format with the input file's name and toString, for example "Pg
      // 3:1,2".
      f.format(TILE_DESCRIPTION_FMT, getSource().getInputFile().getName(), toString());
      f.close();
      return buf.toString();
   }
   
   public PreviewMode getPreviewMode()
   {
      return pageManager.getPreviewMode();
   }
   
   public void setPageManager(PageManager pageManager)
   {
      this.pageManager = pageManager;
   }
   
   public JComponent createProxy(UIProperty view, UIType ui)
   {
      IVisualProxy component;
      
      synchronized(lock)
      {
         // Only one canvas is ever created per tile; it is built under the lock, but updated
         // outside it.
         if (null == this.proxy)
         {
            this.proxy = new TileCanvas(this, tileCache);
         }
         component = this.proxy;
      }
      
      // The proxy update must run on the Swing event thread. Off that thread, invokeAndWait blocks
      // until the update is done, and a failure is ignored so the component is still returned.
      if (SwingUtilities.isEventDispatchThread())
      {
         // Already on the EDT thread
         component.updateProxy(this);
      }
      else
      {
         // Run the update on the EDT thread and wait for it
         try
         {
            SwingUtilities.invokeAndWait(new Tile$1(this, component));
         }
         catch (Exception e)
         {
            // do nothing
         }
      }
      
      return component.getComponent();
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void setMoveable(boolean moveable)
   {
      synchronized(lock)
      {
         this.moveable = moveable;
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void setSelected(boolean selected)
   {
      synchronized(lock)
      {
         this.selected = selected;
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isMoveable()
   {
      synchronized(lock)
      {
         return moveable;
      }
   }
   
   /**
    * Tile's are always selectable
    */
   @Override
   public boolean isSelectable()
   {
      return true;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isSelected()
   {
      synchronized(lock)
      {
         return selected;
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public PlacementLocation getPlacement()
   {
      synchronized(lock)
      {
         return this.location;
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void setPlacement(PlacementLocation geom)
   {
      synchronized(lock)
      {
         this.location = geom;
      }
   }
   
   @Override
   public Collection<IRipable> getAllRipables()
   {
      return getSource().getAllRipables();
   }
   
   /**
    * {@inheritDoc}
    */
   public Rectangle getArea()
   {
      synchronized(lock)
      {
         // A tile with no placement has no area.
         if (null == location) return null;
         // Uses the padded size, so the area includes marks, border and label.
         return new Rectangle(location.getX(), location.getY(), this.paddedSize.width, this.paddedSize.height); 
      }
   }

   @Override
   public Dimension getSize()
   {
      synchronized(lock)
      {
         return new Dimension(this.paddedSize);
      }
   }

   public Dimension getImgSize()
   {
      synchronized(lock)
      {
         return new Dimension(this.size);
      }
   }
   
   public void setTopOverlap(boolean val) {
      synchronized(lock) {
         overlapMarkInfo.setOverlapTop(val);
      }
   }
   
   public void setBottomOverlap(boolean val) {
      synchronized(lock) {
         overlapMarkInfo.setOverlapBottom(val);
      }
   }
   
   public void setLeftOverlap(boolean val) {
      synchronized(lock) {
         overlapMarkInfo.setOverlapLeft(val);
      }
   }
   
   public void setRightOverlap(boolean val) {
      synchronized(lock) {
         overlapMarkInfo.setOverlapRight(val);
      }
   }
   
   public void setOverlapSize(double val) {
      synchronized(lock) {
         overlapMarkInfo.setOverlapSize(val);
      }
   }
   
   public double getOverlapSize() {
      synchronized(lock) {
         return overlapMarkInfo.getOverlapSize();
      }
   }
   
   public OverlapMarkInfo getOverlapMarkInfo() {
      synchronized(lock) {
         return overlapMarkInfo;
      }
   }
   
   public void refreshRequested()
   {
      getSource().refreshRequested();
   }
   
   public boolean isAbleToOverlap() {
      return ableToOverlap;
   }
   
   public int getNumSamples()
   {
      // Reports zero until a preview has been generated.
      if(preview != null)
         return preview.getNumSamples();
      return 0;
   }
   
   public RotateFlip getRotateFlip()
   {
      synchronized(lock)
      {
         // A missing value is replaced through setRotateFlip, which also queues generation and
         // notifies listeners. This is skipped while listeners is null.
         if(this.rotateAndFlip == null && listeners != null) {
            setRotateFlip(new RotateFlip());
         }
         return this.rotateAndFlip;
      }
   }
   
   /**
    * Set the Rotate & Flip info for the tile.
    * Calling this notifies all the listeners to force a redraw.
    */
   public void setRotateFlip(RotateFlip rot)
   {
      synchronized(lock)
      {
         if(rot == null)
            rot = new RotateFlip();
         
         this.rotateAndFlip = rot;
         
         // Queues generation only if the preview or stub is currently missing; the generator
         // decides which of the two to build.
         generatePreviewImages(false);
         
         // This needs to force a fresh render
         notifyListeners(true);
      }
   }
   
   /**
    * x and y are relative to the preview. They are shifted by the image's min corner, mapped to a
    * JAI tile index and read from that raster; the result is null when there is no preview or no
    * raster.
    */
   public int[] getPixel(int x, int y)
   {
      if(preview != null)
      {
         PlanarImage planarImage = preview.getPlanarImage();
         x+=planarImage.getMinX();
         y+=planarImage.getMinY();
         int twx = planarImage.XToTileX(x);
         int twy = planarImage.YToTileY(y);
         int[] comps = new int[planarImage.getSampleModel().getNumBands()];
         
         Raster raster = planarImage.getTile(twx, twy);
         if(raster != null)
         {
            raster.getPixel(x, y, comps);
            return comps;
         }
      }
      return null;
   }

   /**
    * Remove all listeners.
    */
   public void cleanup()
   {
      // Reverses the page-image and messenger registrations made in the constructor.
      this.sourcePageImage.removeSourcePageImageChangeListener(this);
      Messenger.unsubscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
   }

   public ISourceImage getPreviewSourceImage()
   {
      synchronized(lock)
      {
         // Returns the monitor-converted onscreen image, not the raw preview.
         return onscreen;
      }
   }
   
   @Override
   public ISourceImage getPrintSourceImage(Resolution res)
   {
      if(!this.sourcePageImage.hasPrintImage())
         return null;
      // Uses the print image, with no monitor conversion and print-sized marks.
      return getRendering(res, false);
   }
   
   @Override
   public Collection<CutShape> getCutPaths()
   {
      synchronized(lock)
      {
         return this.cutPaths;
      }
   }
   
   @Override
   public boolean hasWeedBorder()
   {
      synchronized(lock)
      {
         return hasWeedBorder;
      }
   }
   
   public boolean isScalable() {
      
      synchronized (lock) {
         return scalable;
      }
   }
   
   public void setScalable(boolean scalable) {
      
      synchronized (lock) {
         this.scalable = scalable;
      }
   }
   
   @Override
   public ISourceImage getStubSourceImage() {
      synchronized(lock)
      {
         return stub;
      }
   }
   
   private ISourceImage getRendering(Resolution res, boolean preview)
   {
      if(sourcePageImage == null)
         return null;
      
      Rectangle rect = new Rectangle(offset, size);
      
      // Get Unrotated Rotate/Flip
      ISourceImage baseImage;
      // The preview flag selects both the base image and, below, whether monitor conversion is
      // added.
      if(preview)
         baseImage = sourcePageImage.getPreviewImage(res, rect);
      else
         baseImage = sourcePageImage.getPrintImage(res, rect);
      
      if(baseImage == null)
         return null;
      
      // Wrap the source before applying the marks
      ISourceImage image = new RotateFlipSourceImage(baseImage, rotateAndFlip, yesCacheHint);
      // The order matters: rotate and flip first, then the border, then marks around the bordered
      // image.
      image = new BorderedSourceImage(image, getSource().getSourceBorder());
      image = applyMarks(image, preview);
      if(preview)
      {      
         IColorToMonitorConvert monitorConvert = pageManager.getMonitorConvert();
         image = new ColorToMonitorSourceImage(image, monitorConvert);
      }
      image = new CachingSourceImage(image);
      return image;
      
   }
   
   /**
    * Composes label and mark annotations around the image with the JAI "Annotator" operation, and
    * shifts the cut file by the same offset. The image is returned unchanged when there is nothing
    * to draw.
    */
   final ISourceImage applyMarks(ISourceImage image, boolean preview)
   {
      if(image == null)
         return null;
      
      ArrayList<Object> annotations = new ArrayList<Object>();
      ImageDimension imageDim = image.getSize();
      Resolution res = imageDim.getResolution();
      
      // Custom crop marks are given the image's resolution before any padding is computed from
      // them.
      for(ISourceMarkFactory markFactory : marks)
      {
         if(markFactory instanceof CustomCropMarkFactory)
            ((CustomCropMarkFactory)markFactory).setPrintResolution(res);
      }
      
      // Preview marks are sized for the screen at the placement zoom; print marks use the image's
      // own resolution.
      double viewZoom = getSource().getPlacementTarget().getZoom();
      Resolution markRes = res;
      if(preview)
         markRes = Resolution.getScreenResolution().getScaledInstance(viewZoom, viewZoom);
      
      Padding markPadding = ISourceMarkFactory.Factory.getPadding(marks, markRes, !preview);
      
      // Border padding counts only when the border is drawn over the marks; otherwise it stays
      // zero.
      Padding borderPad = new Padding(0, 0, 0, 0);
      if (getSource().getSourceBorder().getOverlapMarks()) {
         borderPad = getSource().getSourceBorder().getPadding();
      }
      
      Padding preMarkPad = this.getPreLabelPadding(markPadding, borderPad);
      
      // The label is sized against the image plus the mark padding that is not already covered by
      // the border.
      ImageDimension annotationDimension = new ImageDimension(res, imageDim.getWidthmm() + preMarkPad.getXPad(), imageDim.getHeightmm() + preMarkPad.getYPad());
      
      Padding labelPadding = new Padding(0, 0, 0, 0);
      
      if(label != null) {
         labelPadding = labelPadding.maxPadding(label.getPadding(annotationDimension, this));
         
         annotations.add(label.getAnnotation(annotationDimension, this, new Padding(0, 0, 0, 0)));
      }
      
      // From here on, labelPadding is label plus mark padding; its left and top give where the
      // image sits in the output.
      labelPadding = labelPadding.addPadding(preMarkPad);
      
      // Marks are placed on the image minus its border. For example, a 1000 px wide image whose
      // border X pad converts to 100 px gives a mark width of 900.
      ImageDimension markDimension = new ImageDimension(res, new Dimension(imageDim.getWidthPixels() - res.mm2PixelsX(borderPad.getXPad()), imageDim.getHeightPixels() - res.mm2PixelsY(borderPad.getYPad())));
      
      int dashLength = 0, spaceLength = 0;
      
      for(ISourceMarkFactory markFactory : marks)
      {
         // Dotted overlap marks are stretched for print output
         if(!preview && markFactory instanceof TileDottedOverlapMarkFactory) {
            dashLength = ((TileDottedOverlapMarkFactory)markFactory).getDashLength();
            spaceLength = ((TileDottedOverlapMarkFactory)markFactory).getSpaceLength();
            ((TileDottedOverlapMarkFactory)markFactory).setDashLength(dashLength*5);
            ((TileDottedOverlapMarkFactory)markFactory).setSpaceLength(spaceLength*5);
         }
         
         annotations.addAll(markFactory.getAnnotations(markDimension, getOverlapMarkInfo(), labelPadding.addPadding(borderPad), true, viewZoom));
         
         if(!preview && markFactory instanceof TileDottedOverlapMarkFactory) {
            ((TileDottedOverlapMarkFactory)markFactory).setDashLength(dashLength);
            ((TileDottedOverlapMarkFactory)markFactory).setSpaceLength(spaceLength);
         }
      }
      
      // With no label and no mark annotations, no Annotator stage is added.
      if(annotations.size() > 0)
      {
         ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
         pbj.setSource(image.getPlanarImage(), 0);
         pbj.setParameter("annotations", annotations);
         
         // A fill colour of 255 is set only for RGB images.
         if((Object) image.getPlanarImage().getColorModel().getColorSpace() instanceof RGBColorSpace)
            pbj.setParameter("fillcolor", new Number[] { 255 });
         // The source is placed at the left and top label padding in pixels. The output size is
         // the image's millimetre size plus the total label padding, converted to pixels.
         pbj.setParameter("sourcePlacements", new Point[] { new Point(res.mm2PixelsX(labelPadding.getLeftPad()), res.mm2PixelsY(labelPadding.getTopPad())) });
         pbj.setParameter("size", new Dimension(res.mm2PixelsX(labelPadding.getXPad() + imageDim.getWidthmm()), res.mm2PixelsY(labelPadding.getYPad() + imageDim.getHeightmm())));
         
         PlanarImage template2 = JAI.create("Annotator", pbj, CacheManager.getCacheHint("DEFAULT_CACHE"));
         
         CutFile cutFile = new CutFile();
         // The cut file is shifted by the same left and top padding, so the cut shapes stay
         // aligned with the moved image.
         cutFile.append(image.getCutFile(), labelPadding.getLeftPad(), labelPadding.getTopPad());
         
         // The output dimension is taken from the actual annotated image size.
         annotationDimension = new ImageDimension(res, new Dimension(template2.getWidth(), template2.getHeight()));
         image = new JAISourceImage(template2, annotationDimension, cutFile);
      }
      
      return image;
   }
   
   /**
    * When the border overlaps marks, each side shrinks by the border's pad, but never below zero.
    * For example, a mark top of 5 with a border top of 3 gives 2, and with a border top of 7 gives
    * 0.
    */
   private Padding getPreLabelPadding(Padding markPadding, Padding borderPadding) {
      
      Padding preMarkPad = markPadding;
      
      if(getSource().getSourceBorder().getOverlapMarks()) {
         int top = preMarkPad.getTopPad(), 
             bottom = preMarkPad.getBottomPad(), 
             left = preMarkPad.getLeftPad(), 
             right = preMarkPad.getRightPad();
         
         top = borderPadding.getTopPad() > top ? 0 : top - borderPadding.getTopPad();
         bottom = borderPadding.getBottomPad() > bottom ? 0 : bottom - borderPadding.getBottomPad();
         left = borderPadding.getLeftPad() > left ? 0 : left - borderPadding.getLeftPad();
         right = borderPadding.getRightPad() > right ? 0 : right - borderPadding.getRightPad();
         
         preMarkPad = new Padding(top, bottom, left, right);
      }
      return preMarkPad;
   }
   
   public Padding getPadding() {
      return padding;
   }
   
   /**
    * Computes the padding for layout at screen resolution and the placement zoom, always with
    * print set to false. Unlike applyMarks, the border padding is always added here.
    */
   public void updatePadding()
   {
      double viewZoom = getSource().getPlacementTarget().getZoom();
      Resolution res = Resolution.getScreenResolution().getScaledInstance(viewZoom, viewZoom);
      ImageDimension imageDim = new ImageDimension(res, this.size.width, this.size.height);
      
      doBorderOverMarks = getSource().getSourceBorder().getOverlapMarks();
      
      Padding markPadding = ISourceMarkFactory.Factory.getPadding(marks, res, false);
      Padding preMarkPad = new Padding(0, 0, 0, 0);
      Padding borderPadding = getSource().getSourceBorder().getPadding();
      
      preMarkPad = getPreLabelPadding(markPadding, borderPadding);
      
      ImageDimension annotationDimension = new ImageDimension(res, imageDim.getWidthmm() + preMarkPad.getXPad() + borderPadding.getXPad(), imageDim.getHeightmm() + preMarkPad.getYPad() + borderPadding.getYPad());
      
      Padding labelPadding = new Padding(0, 0, 0, 0);
      
      if(label != null)
         labelPadding = label.getPadding(annotationDimension, this);
      
      // For example, a 200x100 tile with total X pad 20 and Y pad 10 gets a padded size of
      // 220x110.
      this.padding = labelPadding.addPadding(preMarkPad).addPadding(borderPadding);
      this.paddedSize = new Dimension(this.size);
      if(this.padding.getXPad() > 0 || this.padding.getYPad() > 0)
      {
         this.paddedSize.width += this.padding.getXPad();
         this.paddedSize.height += this.padding.getYPad();
      }
   }
   
   final void setPreview(ISourceImage preview)
   {
      synchronized(lock)
      {
         this.preview = preview;
      }
   }
   
   final void setOnscreen(ISourceImage onscreen, boolean clearCache)
   {
      synchronized(lock)
      {
         this.onscreen = onscreen;
         // Emptying the tile cache drops drawn pieces of the old onscreen image.
         if(clearCache) {
            tileCache.clear();
         }
      }
   }
   
   final void setStub(ISourceImage stub)
   {
      synchronized(lock)
      {
         this.stub = stub;
      }
   }
   
   final void setCutPaths(Collection<CutShape> cutPaths,boolean hasWeedBorder)
   {
      synchronized(lock)
      {
         this.cutPaths = cutPaths;
         this.hasWeedBorder = hasWeedBorder;
      }
   }
   
   private void generatePreviewImages(boolean clearCache)
   {
      // Nothing is queued while both the preview and the stub exist.
      if (this.preview == null || this.stub == null)
      {
         final PreviewImageGenerator generator = new PreviewImageGenerator(this, clearCache);
         previewPool.submitRunnable(this, generator, true);
      }
   }
   
   public String toString()
   {
      // A tile without an index prints "null" for both coordinates.
      if(tileIndex == null)
         return "Pg " + sourcePageImage.getSourcePage().getPageNumber() + ":" + "null" + "," + "null";
      return "Pg " + sourcePageImage.getSourcePage().getPageNumber() + ":" + tileIndex.x + "," + tileIndex.y;
   }
   
   final void updateProxy(final Object source)
   {
      TileCanvas canvas;
      synchronized(lock)
      {
         canvas = proxy;
      }
      if (null != canvas)
      {
         // Unlike createProxy, this update is queued on the event thread and does not wait.
         SwingUtilities.invokeLater(new Tile$2(this, canvas, source));
      }
   }
   
   /**
    * Sends the "tile image changed" event to its registered listeners.
    * @param tileImageChanged whether the tile image itself has changed
    */
   final void notifyListeners(boolean tileImageChanged)
   {
      // Clone the list of listeners so they may self remove if they wish to
      SourceTileChangeListener[] clone;
      synchronized(lock)
      {
         // The listeners are copied under the lock and called outside it, on the caller's thread,
         // so a listener may remove itself during the callback.
         clone = listeners.toArray(new SourceTileChangeListener[0]);
      }
      for (SourceTileChangeListener listener : clone)
      {
         listener.sourceTileChanged(this, tileImageChanged);
      }
   }

   public void receiveMessage(Object source, Message message)
   {
      // Only the overlap permission is re-read; padding and images are left as they are.
      if (message.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED))
      {
         String s = OnyxApp.getProperty("allow_source_tile_overlap", "false");
         this.ableToOverlap = Boolean.parseBoolean(s);
         updateProxy(this);
         notifyListeners(false);
      }
   }

   static final SharedThreadPoolExecutor previewPool;
   static 
   {
      // The pool size comes from num_shared_threadpool_threads when set, with 2 passed to
      // parseIntDefault as the default. Otherwise it is 2 on one processor, or 1.5 times the
      // processor count truncated: 4 processors give 6, and 3 give 4.
      String numSharedPoolThreadsStr = OnyxApp.getProperty("num_shared_threadpool_threads");
      int numSharedPoolThreads = 2;
      if (numSharedPoolThreadsStr == null)
      {
         int procCnt = Runtime.getRuntime().availableProcessors();
         if (procCnt < 2) numSharedPoolThreads = 2;
         else numSharedPoolThreads = (int)(1.5 * procCnt);
      }
      else
      {
         numSharedPoolThreads = DefaultParser.parseIntDefault(numSharedPoolThreadsStr, numSharedPoolThreads);
      }
      previewPool = new SharedThreadPoolExecutor(numSharedPoolThreads, numSharedPoolThreads, 1, TimeUnit.SECONDS);      
   }
   
   /**
    * Points at the 128 MB "Tile" cache created in the first static block; it is used for the
    * rotate and flip wrappers.
    */
   static final RenderingHints yesCacheHint;
   static {
      yesCacheHint = CacheManager.getCacheHint("Tile");
   }
}
