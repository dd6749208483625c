/*
 * Declares what a placed input file offers. This covers its input file and page list, its colour
 * data and colour-table switch, its preview, print and overall states, and the border, text label
 * and mark factories laid around its tiles. Change listeners are added and removed in pairs, and
 * three request methods ask it to refresh, reload or retile.
 */
package onyx.core.source;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.placement.IPlacementTarget;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.sourcebleed.BleedCommandType;
import onyx.core.source.sourcelabel.LabelCommandType;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.framework.utils.ImageDimension;

/**
 * An input file placed in a job: its pages, colour data, state, and the bleed, label and marks
 * laid around its tiles.
 */
public interface ISource {

    void revertToOriginalSettings();

    void addSourceChangeListener(SourceChangeListener sourceChangeListener);

    void removeSourceChangeListener(SourceChangeListener sourceChangeListener);

    File getInputFile();

    boolean isVector();

    boolean isLabImage();

    boolean usesColorTable();

    void useColorTable(boolean useIt);

    boolean isToBePrinted();

    IPlacementTarget getPlacementTarget();

    CCXData getCCXData();

    void setCCXData(CCXData newCCX);

    /**
     * The overall state has its own getter and setter, while preview and print progress each have
     * a separate setter taking a ProcessState.
     */
    SourceState getSourceState();

    void setPreviewState(ProcessState state);

    void setPrintState(ProcessState state);

    void refreshRequested();

    void reloadRequested();

    void retileRequested();

    void setSourceState(SourceState newState);

    ArrayList<ImageDimension> getSize();

    ArrayList<ISourcePage> getSourcePageList();

    Collection<IRipable> getAllRipables();

    boolean isPickingColor();

    void setPickingColor(boolean pickingColor);

    SourceBorder getSourceBorder();

    ITextSourceLabel getSourceLabel();

    ArrayList<ISourceMarkFactory> getSourceMarks();

    /**
     * Each setter for border, label and marks takes a command type along with the new value. The
     * marks setter accepts any collection, while the getter returns an ArrayList.
     */
    void setSourceBorder(SourceBorder sourceBorder, BleedCommandType type);

    void setSourceLabel(ITextSourceLabel sourceLabel, LabelCommandType type);

    void setSourceMarks(Collection<ISourceMarkFactory> sourceMarks, MarkCommandType type);

    void setCutImageBorder(boolean enabled);

    boolean hasCutImageBorder();
}
