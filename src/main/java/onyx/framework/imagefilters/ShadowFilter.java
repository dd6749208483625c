package onyx.framework.imagefilters;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Adds a drop shadow under the opaque parts of an image: the image's alpha, blurred over the
 * given radius, is laid down in black with the given opacity, moved by (dx, dy), and the image
 * is drawn on top of it. The result has the size of the source.
 */
public class ShadowFilter extends AbstractBufferedImageOp {
	private int radius;
	private int dx;
	private int dy;
	private float opacity;

	/**
	 * @param radius blur radius of the shadow in pixels
	 * @param dx horizontal offset of the shadow
	 * @param dy vertical offset of the shadow
	 * @param opacity opacity of the shadow, 0..1
	 */
	public ShadowFilter(int radius, int dx, int dy, float opacity) {
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
		this.opacity = opacity;
	}

	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (dst == null)
			dst = createCompatibleDestImage(src, null);

		int[] pixels = getRGB(src, 0, 0, w, h, null);
		int[] alpha = new int[w * h];
		for (int i = 0; i < alpha.length; i++)
			alpha[i] = pixels[i] >>> 24;
		if (radius > 0) {
			// two box blurs approach a gaussian
			for (int pass = 0; pass < 2; pass++) {
				// Each pass blurs the result of the one before, horizontal and then vertical.
				alpha = boxBlur(alpha, w, h, radius, true);
				alpha = boxBlur(alpha, w, h, radius, false);
			}
		}

		int[] shadow = new int[w * h];
		for (int y = 0; y < h; y++) {
			// Shadow pixel (x, y) takes the blurred alpha at (x - dx, y - dy), so positive dx and
			// dy move it right and down. Sources outside the image give no shadow.
			int sy = y - dy;
			for (int x = 0; x < w; x++) {
				int sx = x - dx;
				int a = 0;
				if (sx >= 0 && sx < w && sy >= 0 && sy < h)
					a = Math.round(alpha[sy * w + sx] * opacity);
				// The clamp keeps an opacity above 1 out of the other bits; RGB stays 0, so the
				// shadow is black.
				shadow[y * w + x] = Math.max(0, Math.min(255, a)) << 24;
			}
		}

		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		setRGB(result, 0, 0, w, h, shadow);
		Graphics2D g = result.createGraphics();
		g.setComposite(AlphaComposite.SrcOver);
		g.drawImage(src, 0, 0, null);
		g.dispose();

		Graphics2D gd = dst.createGraphics();
		// Src replaces the pixels of dst instead of blending over what dst already held.
		gd.setComposite(AlphaComposite.Src);
		gd.drawImage(result, 0, 0, null);
		gd.dispose();
		return dst;
	}

	private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
		int[] out = new int[in.length];
		// Window of 2r + 1 samples; r = 2 averages 5.
		int size = 2 * r + 1;
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			int sum = 0;
			// Samples past either end repeat the edge value, so borders do not fade toward zero.
			for (int i = -r; i <= r; i++)
				sum += at(in, w, line, Math.max(0, Math.min(length - 1, i)), horizontal);
			for (int i = 0; i < length; i++) {
				int idx = horizontal ? line * w + i : i * w + line;
				// Integer division truncates, so a blurred value only ever rounds down.
				out[idx] = sum / size;
				// Slide the window: add the sample entering at i + r + 1 and drop the one leaving
				// at i - r, both clamped like the first sum.
				int add = Math.min(length - 1, i + r + 1);
				int sub = Math.max(0, i - r);
				sum += at(in, w, line, add, horizontal) - at(in, w, line, sub, horizontal);
			}
		}
		return out;
	}

	private static int at(int[] a, int w, int line, int i, boolean horizontal) {
		return horizontal ? a[line * w + i] : a[i * w + line];
	}
}
