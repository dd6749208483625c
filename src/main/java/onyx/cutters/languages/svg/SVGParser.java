package onyx.cutters.languages.svg;

import java.awt.Dimension;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.svg.CutFileInfo;

/**
 * Reads the paths of an SVG file, with no layers, through CutFileSVGParser; the file's size goes
 * into the info.
 */
public class SVGParser {

	/**
	 * @return every path of every layer in file order; empty when the file cannot be read, in
	 *         which case info.jobSize is 0 by 0
	 */
	public LinkedList<CutPath> parse(String path, CutFileInfo info) {
		LinkedList<CutPath> paths = new LinkedList<CutPath>();
		CutFile file = new CutFileSVGParser(null).parse(path);
		if (file == null) {
			info.jobSize = new Dimension();
			return paths;
		}
		for (CutLayer layer : file.getLayers())
			paths.addAll(layer.getPaths());
		// A negative width or height from the file is clamped to 0, so jobSize never holds a
		// negative dimension.
		info.jobSize = new Dimension(Math.max(file.width_mm, 0), Math.max(file.height_mm, 0));
		return paths;
	}
}
