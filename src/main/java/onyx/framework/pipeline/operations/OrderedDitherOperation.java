/*
 * Applies ordered dithering to each color band of an image separately and recombines them.
 * setSource splits the source into one image per color-model component, then dithers each
 * non-alpha band to two levels with JAI's 4x4 dither mask, under a gray layout whose bit depth is
 * numBits, and reformats it. The alpha band, if any, is carried through as selected. The bands are
 * then merged, or used directly when there is only one, and a final Format applies a color model
 * built on the source color space; getSink returns the result.
 */
package onyx.framework.pipeline.operations;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;

import javax.media.jai.ColorCube;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class OrderedDitherOperation implements IRenderedOperation {

	private RenderedOp op;
	/**
	 * JAI's predefined 4x4 single-band dither mask, passed as "ditherMask" for every band.
	 */
	private final KernelJAI[] errorKernel = KernelJAI.DITHER_MASK_441;
	private RenderedOp[] bands;
	private final int numBits;

	public OrderedDitherOperation(int numBits) {
		this.numBits = numBits;
	}

	@Override
	public void setSource(PlanarImage source) {
		ColorModel sourceColorModel = source.getColorModel();

		// The band count is the number of color-model components, alpha included, and BandSelect
		// uses the same index i to pick each band.
		int numberOfBands = sourceColorModel.getNumComponents();

		bands = new RenderedOp[numberOfBands];

		for (int i = 0; i < numberOfBands; i++) {

			ParameterBlockJAI pb = new ParameterBlockJAI("BandSelect");
			int bandIndices[] = new int[] { i };
			pb.setSource(source, 0);
			pb.setParameter("bandIndices", bandIndices);
			// Every band, alpha included, is first selected into its own image; the alpha band
			// goes no further than this.
			bands[i] = JAI.create("BandSelect", pb);

			// Skip the alpha band.
			if (sourceColorModel.hasAlpha()
					&& i == sourceColorModel.getNumColorComponents())
				continue;

			// numBits sets the significant bit count of the per-band gray color model; the color
			// cube below stays at two levels.
			int cubeDim = numBits;

			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			int csSigBitsGray[] = { cubeDim };

			ColorModel destColorModel = new ComponentColorModel(cs,
					csSigBitsGray, false, false, Transparency.OPAQUE,
					DataBuffer.TYPE_BYTE);
			// Each dithered band gets 64x64 tiles.
			SampleModel sm = destColorModel.createCompatibleSampleModel(64, 64);

			ImageLayout il = new ImageLayout();
			il.setColorModel(destColorModel);
			il.setSampleModel(sm);

			RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);

			// Two levels per band.
			ColorCube colorTable = ColorCube.createColorCube(DataBuffer.TYPE_BYTE, new int[] { 2 });

			// The band is dithered with the two-level cube and the mask, and the result is laid
			// out with the gray numBits model.
			pb = new ParameterBlockJAI("OrderedDither");
			pb.setSource(bands[i], 0);
			pb.setParameter("colorMap", colorTable);
			pb.setParameter("ditherMask", errorKernel);
			bands[i] = JAI.create("OrderedDither", pb, rh);

			// format
			pb = new ParameterBlockJAI("format");
			// Format keeps the data type and reapplies the layout hint to the dithered band.
			pb.addSource(bands[i]);
			pb.setParameter("datatype",
					bands[i].getSampleModel().getDataType());
			bands[i] = JAI.create("format", pb, rh);
		}

		ColorSpace cs = source.getColorModel().getColorSpace();

		// sample sizes of data which will be stored depend on the number
		// of bits in each destination band.
		int sampleSize[] = new int[bands.length];
		int bandOffset[] = new int[bands.length];
		int bandIndices[] = new int[bands.length];
		for (int i = 0; i < bands.length; i++) {
			// Only the first entry of each band's sample sizes is read; the alpha band keeps the
			// size from its BandSelect result.
			sampleSize[i] = bands[i].getSampleModel().getSampleSize()[0];
			bandIndices[i] = i;
			bandOffset[i] = 0;
		}

		// Alpha presence and transparency mirror the source color model, while the transfer type
		// comes from band 0.
		ColorModel destColorModel = new ComponentColorModel(cs, sampleSize,
				sourceColorModel.hasAlpha(), false,
				sourceColorModel.hasAlpha() ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
				bands[0].getSampleModel().getTransferType());
		SampleModel sm = destColorModel.createCompatibleSampleModel(64, 64);

		ImageLayout il = new ImageLayout();
		il.setColorModel(destColorModel);
		il.setSampleModel(sm);

		RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);

		// BandMerge is used only for two or more bands; a single band is passed on directly.
		if(bands.length>1){
			ParameterBlockJAI pb = new ParameterBlockJAI ("BandMerge");
			
			for(int i=0;i<bands.length;i++){
				pb.setSource(bands[i], i);
			}
						
			op = JAI.create("BandMerge",pb,rh);
		}else{
			op = bands[0];
		}
		
		// This Format leaves the data type unchanged and applies the combined layout hint to the
		// result, the single-band case included.
		ParameterBlockJAI pb = new ParameterBlockJAI ("Format");
		pb.addSource(op);
		pb.setParameter("datatype", op.getSampleModel().getDataType());
		op = JAI.create("Format",pb,rh);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
