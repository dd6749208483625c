package onyx.core.cutfile.svg;

import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;

/**
 * Reads the path data of an SVG file as cut paths, and its size into the job info
 * (through CutFileSVGParser and CutFileInfoSVGParser).
 */
public class SVGParser
{
    /**
     * @return the paths of all layers of the SVG file, in file order; empty when the file cannot
     *         be read. The job size is set in jobInfo when the file gives one.
     */
    public LinkedList<CutPath> parse(String filename, CutFileInfo jobInfo)
    {
        LinkedList<CutPath> paths = new LinkedList<CutPath>();

        // The file is read twice, once for its size and once for its paths.
        CutFileInfo info = new CutFileInfoSVGParser(null).parse(filename);
        // jobInfo keeps its size when the file gives none.
        if (info != null && info.jobSize != null && jobInfo != null)
            jobInfo.jobSize = info.jobSize;

        CutFile file = new CutFileSVGParser(null).parse(filename);
        if (file != null)
        {
            // Layer names are lost; the paths of all layers go into one list.
            for (CutLayer layer : file.getLayers())
                paths.addAll(layer.getPaths());
        }
        return paths;
    }
}
