/*
 * Halftones each band of an image on its own with JAI error diffusion, then merges the results
 * into one image. setSource splits the source into single-band images and diffuses each one
 * against a small lookup-table color map, using the kernel given at construction, then reformats
 * it. A ComponentColorModel on the source color space, with 2-bit samples per band, is imposed on
 * the BandMerge output that getSink returns.
 */
package onyx.framework.pipeline.operations;

import com.sun.media.imageioimpl.common.PackedBandedSampleModel;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.SampleModel;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class ErrorDiffusionOperation implements IRenderedOperation {

	private RenderedOp op;
	private final KernelJAI errorKernel;
	private PlanarImage[] bands;

	public ErrorDiffusionOperation(KernelJAI errorKernel) {
		this.errorKernel = errorKernel;
	}

	@Override
	public void setSource(PlanarImage source) {
		int bandsNum = source.getNumBands();
		bands = new PlanarImage[bandsNum];

		for (int i = 0; i < bandsNum; i++) {
			// Each entry starts as the full source, and BandSelect then narrows it to band i
			// alone.
			bands[i] = source;

			ParameterBlockJAI pb;

			pb = new ParameterBlockJAI("BandSelect");
			int bandIndices[] = new int[] { i };
			pb.setSource(bands[i], 0);
			pb.setParameter("bandIndices", bandIndices);
			bands[i] = JAI.create("BandSelect", pb);

			// The same three entries serve as the diffusion color map and as the red, green and
			// blue tables of a 2-bit IndexColorModel.
			byte colorMap[] = new byte[] { (byte) 0x00, (byte) -128,
					(byte) 0xFF, };
			LookupTableJAI colorTable = new LookupTableJAI(colorMap);

			// The tile size follows the selected band so that the layout hint matches its tiling.
			int tileWidth = bands[i].getTileWidth();
			int tileHeight = bands[i].getTileHeight();
			ImageLayout il = new ImageLayout();
			IndexColorModel indexCM = new IndexColorModel(2, colorMap.length,
					colorMap, colorMap, colorMap);
			PackedBandedSampleModel psm = new PackedBandedSampleModel(
					tileWidth, tileHeight, 2, 0, new int[] { 0 });

			il.setColorModel(indexCM);
			il.setSampleModel(psm);

			RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);

			pb = new ParameterBlockJAI("ErrorDiffusion");
			pb.setSource(bands[i], 0);
			pb.setParameter("colorMap", colorTable);
			pb.setParameter("errorKernel", errorKernel);
			bands[i] = JAI.create("ErrorDiffusion", pb, rh);

			// format
			pb = new ParameterBlockJAI("format");
			// Format keeps the data type but reapplies the layout hint, fixing the index color
			// model and the packed sample model on the band.
			pb.addSource(bands[i]);
			pb.setParameter("datatype", bands[i].getSampleModel().getDataType());
			bands[i] = JAI.create("format", pb, rh);
		}

		ColorSpace cs = source.getColorModel().getColorSpace();
		// Each output band gets 2 bits, so a 3-band source yields sample sizes {2, 2, 2}.
		int[] sampleSize = new int[bands.length];
		for (int i = 0; i < bands.length; i++)
			sampleSize[i] = 2;
		// The transfer type is taken from band 0 only, and the color model is marked premultiplied
		// and opaque.
		ColorModel cm = new ComponentColorModel(cs, sampleSize, false, true,
				Transparency.OPAQUE, bands[0].getSampleModel().getTransferType());
		// Merged tiles are 64 by 64, whatever the source's tiling.
		SampleModel sm = cm.createCompatibleSampleModel(64, 64);

		ImageLayout il = new ImageLayout();
		il.setColorModel(cm);
		il.setSampleModel(sm);

		RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);

		ParameterBlockJAI pb = new ParameterBlockJAI("BandMerge");

		// Band i of the merged image is diffused band i, which keeps the source band order.
		for (int i = 0; i < bands.length; i++) {
			pb.setSource(bands[i], i);
		}

		op = JAI.create("BandMerge", pb, rh);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
