package onyx.framework.media.jai.opimage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OpImage;

import onyx.framework.media.jai.annotations.Annotation;

/**
 * The page of the Annotator operation: each tile is filled with the fill color, gets the sources
 * copied in at their placements (in order, later ones on top) and then the annotations painted
 * over them (in order). The page starts at 0,0; its size is the given page size, or else reaches
 * to the far edges of the placed sources and annotations.
 */
public class AnnotatorOpImage extends OpImage
{
	/**
	 * One value per band; null leaves new tile samples at their initial zero.
	 */
	private final Number[] fillColor;
	private final Point[] placements;
	private final List<Annotation> annotations = new ArrayList<Annotation>();
	private final RenderingHints hints;

	public AnnotatorOpImage(Vector sources, ImageLayout layout, Number[] fillColor, Dimension pageSize,
			Integer tileSize, Point[] sourcePlacements, Collection placeables, RenderingHints hints)
	{
		super(sources, pageLayout(sources, layout, pageSize, tileSize, sourcePlacements, placeables), hints, true);
		this.fillColor = fillColor;
		this.hints = hints;
		// Resolved once, so computeTile and both rect mappings use the same points.
		this.placements = new Point[sources.size()];
		for (int i = 0; i < placements.length; i++)
			placements[i] = placement(sourcePlacements, i);
		for (Object o : placeables)
			annotations.add((Annotation) o);
	}

	/** A single placement, or none, puts every source at that point (0,0 when none). */
	private static Point placement(Point[] sourcePlacements, int i)
	{
		if (sourcePlacements == null || sourcePlacements.length == 0)
			return new Point(0, 0);
		// With two or more placements there must be one per source, else indexing fails.
		return sourcePlacements.length == 1 ? sourcePlacements[0] : sourcePlacements[i];
	}

	private static ImageLayout pageLayout(Vector sources, ImageLayout layout, Dimension pageSize, Integer tileSize,
			Point[] sourcePlacements, Collection placeables)
	{
		// Starts at 0,0, so the origin is always on the page; content at negative positions never
		// widens it.
		Rectangle page = new Rectangle(0, 0, 0, 0);
		if (pageSize != null)
		{
			page.setSize(pageSize);
		}
		else
		{
			for (int i = 0; i < sources.size(); i++)
			{
				RenderedImage s = (RenderedImage) sources.get(i);
				Point p = placement(sourcePlacements, i);
				page.add(new Rectangle(p.x, p.y, s.getWidth(), s.getHeight()));
			}
			for (Object o : placeables)
				page.add(((Annotation) o).getPlacement());
		}
		ImageLayout l = (ImageLayout) layout.clone();
		l.setMinX(0);
		l.setMinY(0);
		// The far edge, not the union's width. Example: a 100x50 source at (20, 10) gives a 120x60
		// page; an empty page is kept at 1x1.
		l.setWidth(Math.max(1, page.x + page.width));
		l.setHeight(Math.max(1, page.y + page.height));
		l.setTileGridXOffset(0);
		l.setTileGridYOffset(0);
		// tileSize is unboxed, so it must not be null; tiles are square.
		l.setTileWidth(tileSize);
		l.setTileHeight(tileSize);
		// The layout must carry a sample model; it is resized to one tile.
		l.setSampleModel(layout.getSampleModel(null).createCompatibleSampleModel(tileSize, tileSize));
		return l;
	}

	/** Where a destination area lies in a source. */
	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex)
	{
		Rectangle r = new Rectangle(destRect);
		// Example: placement (20, 10) and source min (5, 5) map page point (30, 30) to source
		// point (15, 25).
		r.translate(-placements[sourceIndex].x, -placements[sourceIndex].y);
		RenderedImage s = getSourceImage(sourceIndex);
		r.translate(s.getMinX(), s.getMinY());
		return r;
	}

	/** Where a source area lies on the page. */
	public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex)
	{
		Rectangle r = new Rectangle(sourceRect);
		RenderedImage s = getSourceImage(sourceIndex);
		r.translate(placements[sourceIndex].x - s.getMinX(), placements[sourceIndex].y - s.getMinY());
		return r;
	}

	public Raster computeTile(int tileX, int tileY)
	{
		Point org = new Point(tileXToX(tileX), tileYToY(tileY));
		// The raster lies at the tile's page position, so tileRect is in page coordinates.
		WritableRaster tile = Raster.createWritableRaster(getSampleModel(), org);
		Rectangle tileRect = tile.getBounds();

		if (fillColor != null)
		{
			double[] fill = new double[tile.getNumBands()];
			for (int b = 0; b < fill.length; b++)
				fill[b] = fillColor[b].doubleValue();
			for (int y = tileRect.y; y < tileRect.y + tileRect.height; y++)
				for (int x = tileRect.x; x < tileRect.x + tileRect.width; x++)
					tile.setPixel(x, y, fill);
		}

		// The BufferedImage needs a raster at 0,0; the translated child shares the tile's samples,
		// and the graphics are shifted back to page coordinates.
		BufferedImage bi = new BufferedImage(getColorModel(), tile.createWritableTranslatedChild(0, 0), false, null);
		Graphics2D g2d = bi.createGraphics();
		g2d.translate(-org.x, -org.y);
		if (hints != null)
			g2d.addRenderingHints(hints);

		// Sources go first, in index order, so later sources cover earlier ones and annotations
		// cover every source.
		for (int i = 0; i < getNumSources(); i++)
		{
			RenderedImage s = getSourceImage(i);
			Rectangle onPage = mapSourceRect(new Rectangle(s.getMinX(), s.getMinY(), s.getWidth(), s.getHeight()), i)
					.intersection(tileRect);
			if (onPage.isEmpty())
				continue;
			if (s.getSampleModel().getNumBands() == tile.getNumBands())
			{
				// Same bands: the samples are copied as they are, with no colour conversion.
				Raster data = s.getData(mapDestRect(onPage, i));
				// The child sits at the page position, so setRect writes the samples where they
				// belong in the tile.
				tile.setRect(data.createTranslatedChild(onPage.x, onPage.y));
			}
			else
			{
				// Different band counts go through Java2D, which converts between the colour
				// models.
				g2d.drawRenderedImage(s, AffineTransform.getTranslateInstance(
						placements[i].x - s.getMinX(), placements[i].y - s.getMinY()));
			}
		}

		for (Annotation a : annotations)
		{
			// Each annotation gets its own copy, so hints, transforms and paints it sets do not
			// reach the next one.
			Graphics2D g = (Graphics2D) g2d.create();
			a.render(g);
			g.dispose();
		}
		g2d.dispose();
		return tile;
	}
}
