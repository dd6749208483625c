/*
 * Describes one corner registration mark: the corner chooses both the mark image file and the
 * position of the mark returned by getCutData. Positions lie inside a square whose side is half an
 * inch converted by UnitConvert.inches2mm, inset from the chosen corner's two edges by a small
 * offset.
 */
package onyx.cutters.datagraph;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * This class supports the features of the Allen Datagraph
 * that are related to registration marks, including design
 * and placement.
 *
 * 
 */
public class DatagraphRegistrationMark extends CutterRegistrationMark {

    public enum DatagraphMarkCorner {

        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
    private DatagraphMarkCorner corner;

    public DatagraphRegistrationMark(DatagraphMarkCorner corner) {
        // getMarkFilename must be static because it runs inside the super call, before corner is
        // assigned.
        super(getMarkFilename(corner),
                new ImageDimension(
                new Resolution(2880.0, 2880.0),
                new Dimension(1440, 1440)),
                false);

        this.corner = corner;
    }
    /**
     * Determine which reg mark image is needed based on the intended
     * corner.
     *
     * @param corner
     * @return registration mark image file name
     */
    private static String getMarkFilename(DatagraphMarkCorner corner) {
        String filename = "resources/datagraph_";
        // Each corner appends its own code, so TOP_RIGHT gives resources/datagraph_TR.tiff.
        switch (corner) {
            case TOP_LEFT:
                filename += "TL.tiff";
                break;
            case TOP_RIGHT:
                filename += "TR.tiff";
                break;
            case BOTTOM_LEFT:
                filename += "BL.tiff";
                break;
            case BOTTOM_RIGHT:
                filename += "BR.tiff";
                break;
        }

        return filename;
    }

    public CutFile getCutData() {
        CutFile cutData = new CutFile();
        int x = 0;
        int y = 0;
        int offset = UnitConvert.inches2mm(.031);
        int maxCoord = UnitConvert.inches2mm(0.5);

        // Left corners use x = offset and right corners x = maxCoord - offset. Top corners use y =
        // offset and bottom corners y = maxCoord - offset, so all four sit the same distance
        // inside the square.
        switch (this.corner) {
            case TOP_LEFT:
                x = offset;
                y = offset;
                break;
            case TOP_RIGHT:
                x = maxCoord - offset;
                y = offset;
                break;
            case BOTTOM_LEFT:
                x = offset;
                y = maxCoord - offset;
                break;
            case BOTTOM_RIGHT:
                x = maxCoord - offset;
                y = maxCoord - offset;
                break;
        }

        // Adds this single mark to a freshly created CutFile.
        CutRegMark mark = new CutRegMark(x, y, "Onyx");
        cutData.addRegistrationMark(mark);
        return cutData;
    }
}
