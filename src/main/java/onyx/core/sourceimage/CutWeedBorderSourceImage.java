package onyx.core.sourceimage;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.ImageDimension;

/**
 * Adds a weeding border (a rectangle around the whole image) to the wrapped image's cut file.
 */
public class CutWeedBorderSourceImage extends SourceImageDecorator {

    public CutWeedBorderSourceImage(ISourceImage sourceImage) {
        super(sourceImage);
    }

    @Override
    public CutFile getCutFile() {
        // Always returns a new file, with the border added even when the wrapped image has no cut
        // file. Existing paths keep their positions.
        CutFile cutFile = super.getCutFile();
        CutFile bordered = new CutFile();
        if (cutFile != null) {
            bordered.append(cutFile, 0, 0);
        }
        ImageDimension size = getSize();
        bordered.addWeedLayer(0, 0, size.getWidthmm(), size.getHeightmm());
        return bordered;
    }
}
