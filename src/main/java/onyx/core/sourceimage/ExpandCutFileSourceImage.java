/*
 * Rebuilds the wrapped cut file, passing every path through PathNormalizer.normalizeCutPath with
 * the amount. It keeps the job and layer settings, cut options, registration marks, and each
 * layer's name and setting name.
 */
package onyx.core.sourceimage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutpath.PathNormalizer;

/**
 * Moves every closed path of the wrapped image's cut file outwards (positive amount) or inwards
 * (negative amount) by the amount, in cut file units.
 */
public class ExpandCutFileSourceImage extends SourceImageDecorator {

    private final int amount;

    public ExpandCutFileSourceImage(ISourceImage sourceImage, int amount) {
        super(sourceImage);
        this.amount = amount;
    }

    @Override
    public CutFile getCutFile() {
        CutFile cutFile = super.getCutFile();
        // With no cut file or a zero amount, the wrapped result is returned as is, without
        // building a copy.
        if (cutFile == null || amount == 0) {
            return cutFile;
        }
        CutFile expanded = new CutFile();
        expanded.defaultJobSetting = cutFile.defaultJobSetting;
        expanded.defaultLayerSetting = cutFile.defaultLayerSetting;
        expanded.addCutOptions(cutFile.getCutOptions());
        expanded.addRegistrationMarks(cutFile.getRegistrationMarks());
        // Layers keep their order, and each layer's paths are rebuilt in their original order.
        for (CutLayer layer : cutFile.getLayers()) {
            CutLayer newLayer = new CutLayer(layer.getName());
            newLayer.setCutLayerSettingName(layer.getCutLayerSettingName());
            for (CutPath path : layer.getPaths()) {
                newLayer.addPath(PathNormalizer.normalizeCutPath(amount, path));
            }
            expanded.addLayer(newLayer);
        }
        return expanded;
    }
}
