package onyx.core.cutpath.edgedetection;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.JAICreator;

/**
 * The <code>RobertsEdgeDetector</code> class is a concrete implementation
 * of the <code>IEdgeDetector</code> interface. The edge detector this class
 * represents, is the Roberts Cross operator.
 * 
 * @see IEdgeDetector
 */

@LanguageResourceKey("core/cutpath")
public class RobertsEdgeDetector implements IEdgeDetector {
	public static final int MAXIMUM_BLUR = 1000;
	public static final int MAXIMUM_BRIGHTNESS = 255;
	public static final int MAXIMUM_CONTRAST = 255;
	public static final int MAXIMUM_THRESHOLD = 255;

	/** the blur value */
	public int blur = 0;

	/** the brightness value */
	public int brightness = 1;

	/** the contrast value */
	public int contrast = 250;

	/** the threshold value */
	public int threshold = 64;

	/** the original image */
	protected PlanarImage original;

	/** the generated image */
	protected PlanarImage genImage;

	/** used to manage UI components created by this class */
	private final VisualProxyManager proxyManager = new VisualProxyManager();

	/** used to queue parameter changes through the active object */
	private final IActiveObjectDelegate activeDelegate = ActiveObjectDelegate
			.getActiveDelegate();

	@Override
	public void setImage(PlanarImage image) {
		this.original = image;
	}

	@Override
	public PlanarImage detectEdges() {
		generateEdges(null);

		return genImage;
	}

	protected void generateEdges(Worker worker) {
		// Brightness and contrast are applied to the grey levels only, so the colour image is
		// reduced to one band first.
		PlanarImage greyScaleImage = JAICreator.toGreyScale(original, null);
		
		// apply brightness and contrast adjustments
		LookupTableJAI lut = createLUT(brightness, contrast);
		RenderedOp temp = JAI.create("lookup", greyScaleImage, lut);
		
		// apply blur
		if (blur > 0) {
			// Blur comes after the lookup and before the gradient, so it smooths the
			// contrast-stretched image; zero skips it.
			temp = JAICreator.gaussianBlur(temp,blur, null);
		}

		genImage = JAICreator.gradientMagnitude_Roberts(temp, null);
	}

	private LookupTableJAI createLUT(int brightness, int contrast) {
		// Half the brightness is spread on each side of the contrast value, so contrast is the
		// centre of the ramp and brightness its width; with the defaults 250 and 1, 1 >> 1 is 0
		// and min = max = 250.
		int min = contrast - (brightness >> 1);
		int max = contrast + (brightness >> 1);

		if (min <= 0) {
			min = 0;
		}

		// Clamped to 256, not 255, because max is an exclusive loop bound, so index 255 can still
		// fall on the ramp.
		if (max > 256) {
			max = 256;
		}

		// create lookup table
		byte[] lut = new byte[256];

		// Slope of the ramp so that a span of brightness levels maps onto 0..255; brightness must
		// not be 0, which the spinner's minimum of 1 keeps from happening.
		double scale = 255d / (double) brightness;

		// lut entries all zero up until min
		for (int i = 0; i < min; i++) {
			lut[i] = (byte) 0;
		}

		// lut entries brighten up to max
		for (int i = min; i < max; i++) {
			// Values above 127 wrap to negative bytes in Java, but the table is read as unsigned
			// 8-bit data by the lookup.
			lut[i] = (byte) ((i - min) * scale);
		}

		// lut entries are all 255 after max
		for (int i = max; i < lut.length; i++) {
			lut[i] = (byte) 255;
		}

		return new LookupTableJAI(lut, 0);
	}

	@Override
	public PlanarImage getImage() {
		return genImage;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		// Any other property or type gives null, so callers must handle a missing proxy.
		if (property == UI_EDGE_DETECTOR_CONFIGURATION
				&& type == UIType.UI_NORMAL) {
			return proxyManager
					.addProxy(new RobertsEdgeDetectorAdvancedConfiguration(this));
		} else if (property == UI_EDGE_DETECTOR_CONFIGURATION
				&& type == UIType.UI_COMPACT) {
			return proxyManager
					.addProxy(new RobertsEdgeDetectorSimpleConfiguration(this));
		} else {
			return null;
		}
	}

	/**
	 * Sets the blur parameter
	 * 
	 * @param newBlur
	 *            the new blur parameter
	 */
	protected void setBlur(final int newBlur) {
		// When queueActiveMethod accepts the call, it runs again later through the message and
		// this call returns; the field is only written on the pass where it returns false.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setBlur(newBlur);
			}
		})) {
			return;
		}

		this.blur = newBlur;
		// Refreshes every open configuration panel, which pushes the new value back into their
		// spinners.
		proxyManager.updateProxies(null);
	}

	/**
	 * Sets the brightness parameter
	 * 
	 * @param newBrightness
	 *            the new brightness parameter
	 */
	protected void setBrightness(final int newBrightness) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setBrightness(newBrightness);
			}
		})) {
			return;
		}

		this.brightness = newBrightness;
		proxyManager.updateProxies(null);
	}

	/**
	 * Sets the contrast parameter
	 * 
	 * @param newContrast
	 *            the new contrast parameter
	 */
	protected void setContrast(final int newContrast) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setContrast(newContrast);
			}
		})) {
			return;
		}

		this.contrast = newContrast;
		proxyManager.updateProxies(null);
	}

	/**
	 * Sets the threshold parameter
	 * 
	 * @param newThreshold
	 *            the new threshold parameter
	 */
	protected void setThreshold(final int newThreshold) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setThreshold(newThreshold);
			}
		})) {
			return;
		}

		this.threshold = newThreshold;
		proxyManager.updateProxies(null);
	}

	protected void setParameters(int edgeStrength, int lineStrength,
			int numLines, int maxDiffColors) {

	}

	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	/**
	 * generates the edges, reporting a failed status to the worker on error
	 */
	public void performWork(Worker worker) {
		try {
			// Never true; it only makes the catch of EdgeDetectorException legal when
			// generateEdges declares no such exception.
			if (false) {
				throw (EdgeDetectorException) null;
			}
			generateEdges(worker);
		} catch (EdgeDetectorException | RuntimeException e) {
			worker.sendStatus(new EdgeDetectorStatusMessage(
					"Could not Generate Edges", EdgeDetectorStatusMessage.Status.FAILED));
		}
	}
}
