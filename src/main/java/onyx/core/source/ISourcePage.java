/*
 * Describes a source page as the source tools and the renderer work with it: each editable setting
 * has a setter and a getter, and the has and is methods answer questions about that state. Objects
 * that watch a page register through the add and remove listener methods and receive
 * SourcePageChangeListener.sourcePageChanged, whose flags tell whether the layout, the image or
 * both changed. The stub, preview and print renderings are handed over through the matching load
 * methods and queried through hasStubImage, hasPreviewImage and hasPrintImage.
 */
package onyx.core.source;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Vector;

import onyx.core.cutfile.CutFile;
import onyx.core.process.IRipable;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.template.IImageTemplate;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * One page of a source: its size, crop, magnification, rotation, tiling, colour correction,
 * variable data and template, and the renderings made from them.
 */
public interface ISourcePage {

    void loadDefaultSettings();

    void cleanup();

    /**
     * The flag chooses whether the current renderings are deleted as well as marked out of date.
     */
    void invalidateImages(boolean deleteImages);

    void addSourcePageChangeListener(SourcePageChangeListener listener);

    void removeSourcePageChangeListener(SourcePageChangeListener listener);

    ISource getSource();

    /**
     * One page can yield several page images, and getAllRipables returns the items that go to the
     * RIP.
     */
    Collection<ISourcePageImage> getSourcePageImages();

    Collection<IRipable> getAllRipables();

    boolean isToBePrinted();

    int getPageNumber();

    int getNumCopies();

    void setNumCopies(int numCopies);

    void setVariableData(IVariableDataSet data);

    IVariableDataSet getVariableData();

    void setVariableDataEnabled(boolean enabled);

    boolean isVariableDataEnabled();

    void setImageTemplate(IImageTemplate template);

    IImageTemplate getImageTemplate();

    boolean hasImageTemplate();

    boolean hasStubImage();

    boolean hasPreviewImage();

    boolean hasPrintImage();

    boolean hasColorCorrection();

    void setAutoTiled(boolean isAutoTiled);

    boolean isAutoTiled();

    ImageDimension getSize();

    ImageDimension getOriginalSize();

    Point2D.Double getMagnification();

    /**
     * Tells whether the x and y magnifications may differ; toggleDisproportionateScaling flips
     * this setting.
     */
    boolean getAllowDisproScaling();

    DoubleRect getCrop();

    TilingPolicy getTilingPolicy();

    void setTilingOverlapSize(double amount);

    double getTilingOverlapSize();

    void setMarkColor(Color color);

    Color getMarkColor();

    void setTilingPolicy(TilingPolicy policy);

    void setTilingPolicyValid(boolean set);

    boolean isTilingPolicyValid();

    void setPrintPolicy(boolean isToBePrinted);

    ICData getColorCorrectionData();

    /**
     * The hint picks the kind of rendering, and the result is made at targetRes for the given
     * region of the page.
     */
    ISourceImage createRendering(SourceRenderHint hint, Resolution targetRes, Rectangle region);

    void refreshRenderings();

    void loadStubImage(ISourceImage image);

    void loadPreviewImage(ISourceImage image);

    void loadPrintImage(ISourceImage image);

    /**
     * Returns the page's image for the given hint without a rendering step, unlike
     * createRendering.
     */
    ISourceImage getUnRenderedSourceImage(SourceRenderHint hint);

    int getCutFileExpandAmount();

    RotateFlip getRotateFlip();

    void setRotateFlip(RotateFlip newRotateFlip);

    void updateImageBorder();

    /**
     * Each of these three rotations works through the RotateFlip value that getRotateFlip returns.
     */
    void rotatePage90Degrees();

    void rotatePage180Degrees();

    void rotatePage270Degrees();

    void setMagnification(double magx, double magy);

    void toggleDisproportionateScaling();

    void setCrop(DoubleRect rect);

    /**
     * Sets the crop and both magnifications in one call instead of separate setCrop and
     * setMagnification calls.
     */
    void setFitNCrop(DoubleRect rect, double magx, double magy);

    void setColorCorrectData(ICData data);

    /**
     * The recolor flag is passed with the new replacement list and getColorReplacementData returns
     * that list.
     */
    void setColorReplacementData(Vector<ColorReplacement> newReplacements, boolean recolor);

    Vector<ColorReplacement> getColorReplacementData();

    void setCutFileExpandAmount(int amount);

    void setGeneratedCutFile(CutFile cutFile);

    void setWatermark(Watermark aWatermark);

    boolean isRotated();

    boolean hasGeneratedCutFile();

    CutFile getGeneratedCutFile();
}
