package onyx.framework.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.media.jai.PlanarImage;
import javax.swing.JComponent;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;

/**
 * Draws an image scaled to the component's size, as its rendering policy says: nothing, the
 * stub (a small stand-in image), a wireframe, or the full image. Renderings of the full image
 * are kept in a tile cache keyed by the size drawn, which canvases showing the same image may
 * share.
 */
public class ImageRenderingCanvas extends JComponent
{
	private static final long serialVersionUID = 1L;

	private final String description;
	private final Map<TileKey, Future<BufferedImage>> tileCache;
	/** True when the cache is this canvas's own; a shared cache is cleared by its owner. */
	private boolean ownCache;
	private ImageRenderingPolicy policy = ImageRenderingPolicy.HIGHRES_POLICY;
	private PlanarImage image;
	private BufferedImage stubImage;
	private ImageDimension stubSize;

	/**
	 * @param description shown while there is nothing to draw
	 */
	public ImageRenderingCanvas(String description)
	{
		this(new HashMap<TileKey, Future<BufferedImage>>(), description);
		// This is set after the shared constructor, so only this constructor's canvas owns and
		// clears its cache.
		ownCache = true;
	}

	/**
	 * @param tileCache cache of renderings, shared with other canvases of the same image
	 * @param description shown while there is nothing to draw
	 */
	public ImageRenderingCanvas(Map<TileKey, Future<BufferedImage>> tileCache, String description)
	{
		this.tileCache = tileCache;
		this.description = description;
		setOpaque(false);
	}

	public void setRenderPolicy(ImageRenderingPolicy policy)
	{
		this.policy = policy;
		repaint();
	}

	public ImageRenderingPolicy getRenderPolicy()
	{
		return policy;
	}

	/** Set the full image (null: none). */
	public void setImage(PlanarImage image)
	{
		// Only an owned cache is cleared, and only when the image really changes; setting the same
		// image keeps the renderings.
		if (ownCache && this.image != null && image != this.image)
		{
			tileCache.clear();
		}
		this.image = image;
		// The image size becomes the preferred size only while no preferred size of nonzero width
		// was set.
		if (image != null && getPreferredSize().width == 0)
		{
			setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		}
		repaint();
	}

	public boolean hasImage()
	{
		return image != null;
	}

	/** Set the stub image and the size of the image it stands for. */
	public void setStubImage(BufferedImage stub, ImageDimension size)
	{
		this.stubImage = stub;
		this.stubSize = size;
		repaint();
	}

	public ImageDimension getStubSize()
	{
		return stubSize;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		// With no area there is nothing to draw, and a zero-sized BufferedImage would be rejected.
		if (w <= 0 || h <= 0)
		{
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		switch (policy)
		{
			case EMPTY_POLICY:
				break;
			case WIREFRAME_POLICY:
				g2.setColor(Color.GRAY);
				g2.drawRect(0, 0, w - 1, h - 1);
				g2.drawLine(0, 0, w - 1, h - 1);
				g2.drawLine(0, h - 1, w - 1, 0);
				break;
			case STUB_POLICY:
				if (!drawStub(g2, w, h))
				{
					drawDescription(g2, w, h);
				}
				break;
			case HIGHRES_POLICY:
			// When no rendering is available, the stub is drawn instead, or the description when
			// there is no stub either.
			default:
				BufferedImage rendering = getRendering(w, h);
				if (rendering != null)
				{
					g2.drawImage(rendering, 0, 0, null);
				}
				else if (!drawStub(g2, w, h))
				{
					drawDescription(g2, w, h);
				}
				break;
		}
	}

	private boolean drawStub(Graphics2D g2, int w, int h)
	{
		if (stubImage == null)
		{
			return false;
		}
		g2.drawImage(stubImage, 0, 0, w, h, null);
		return true;
	}

	private void drawDescription(Graphics2D g2, int w, int h)
	{
		if (description == null)
		{
			return;
		}
		g2.setColor(getForeground() == null ? Color.BLACK : getForeground());
		FontMetrics fm = g2.getFontMetrics();
		// The text is centred horizontally, or starts at the left edge when wider than the canvas.
		// The baseline is placed so the ascent is centred vertically.
		g2.drawString(description, Math.max(0, (w - fm.stringWidth(description)) / 2), (h + fm.getAscent()) / 2);
	}

	/** The full image scaled to w x h, from the cache or made now; null without an image. */
	private BufferedImage getRendering(int w, int h)
	{
		PlanarImage source = image;
		if (source == null)
		{
			return null;
		}
		// The origin is always 0,0, so there is one tile per size. Resizing to 300x200 and back
		// reuses the first 300x200 rendering.
		TileKey key = new TileKey(new Dimension(w, h), new Point(0, 0));
		Future<BufferedImage> tile = tileCache.get(key);
		try
		{
			if (tile == null)
			{
				BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D sg = scaled.createGraphics();
				sg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// The image is rendered now on the painting thread. The cache stores futures, so
				// the finished image is wrapped in a completed one.
				sg.drawImage(source.getAsBufferedImage(), 0, 0, w, h, null);
				sg.dispose();
				tile = CompletableFuture.completedFuture(scaled);
				tileCache.put(key, tile);
			}
			return tile.get();
		}
		catch (Exception e)
		{
			// Any failure is logged and returns null, so the stub or description is drawn instead.
			ErrorLog.getInstance().logError("Unable to render image " + description + ": " + e);
			return null;
		}
	}
}
