/*
 * Presents one variable-data record of a source page, chosen by vdIndex, as a page image, building
 * stub, preview and print renderings by stacking decorators on the page's own rendering. Each
 * getter asks the page for a rendering, wraps it in a VDSourceImage for the record and then a
 * CachingSourceImage. It then applies the page's image template through TemplateImageProvider or,
 * with no template and watermarking on, overlays proof text. Listeners hear of changes from the
 * page's image changes and from the image-column ripables gathered at construction.
 */
package onyx.core.source;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import onyx.core.process.IRipable;
import onyx.core.source.variabledata.IVariableDataFactory;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.source.variabledata.ImageAnnotationRipable;
import onyx.core.source.variabledata.ImageVariableDataFactory;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.ProofSourceImage;
import onyx.core.sourceimage.SourceImageDecorator;
import onyx.core.sourceimage.TemplateUtils;
import onyx.core.sourceimage.VDSourceImage;
import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateImageProvider;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class VDSourcePageImage implements SourcePageChangeListener, ISourcePageImage
{
	/**
	 * Runs once when the class is first initialized, so it happens before any instance is built or
	 * renders.
	 */
	static
	{
		AnnotatorDescriptor.initialize();
	}

	final ISourcePage sourcePage;
	/**
	 * Synchronized because ripable responders may call notifyListeners while listeners are added
	 * or removed; duplicates are kept out by addSourcePageImageChangeListener.
	 */
	private Collection<SourcePageImageChangeListener> listeners;
	final int vdIndex;
	/**
	 * Filled only by setImageFactoryListeners, one entry per image column whose factory returned a
	 * ripable for this record.
	 */
	private Collection<IRipable> ripables;

	public VDSourcePageImage(final ISourcePage sourcePage, final int vdIndex)
	{
		this.sourcePage = sourcePage;
		this.listeners = Collections.synchronizedCollection(new LinkedList<SourcePageImageChangeListener>());
		this.vdIndex = vdIndex;
		this.ripables = new LinkedList<IRipable>();

		// Must follow the vdIndex assignment, because each image column's ripable is looked up by
		// that index.
		setImageFactoryListeners();

		// Registered last, after the listener collection and ripables exist, so a page change
		// forwarded through sourcePageChanged finds them ready.
		this.sourcePage.addSourcePageChangeListener(this);
	}

	public ISourcePage getSourcePage()
	{
		return this.sourcePage;
	}

	/**
	 * With a template the size is the template's width and height at screen resolution; without
	 * one it is the page's own size.
	 */
	public ImageDimension getSize()
	{
		final IImageTemplate t = this.sourcePage.getImageTemplate();

		if (t != null)
		{
			return new ImageDimension(Resolution.getScreenResolution(), t.getSize().width, t.getSize().height);

		}
		else
		{
			return this.sourcePage.getSize();
		}
	}

	public void setTiles(final Collection<ISourceTile> tiles)
	{
	}

	public Collection<ISourceTile> getTiles()
	{
		return null;
	}

	/**
	 * Walks every variable-data column; for each image-typed one it fetches this record's ripable,
	 * hooks it so its results trigger notifyListeners, and keeps it in ripables. Each call adds
	 * new responders and list entries.
	 */
	public void setImageFactoryListeners()
	{
		ImageVariableDataFactory imgFac;
		ImageAnnotationRipable ripable;
		final IVariableDataSet varData = this.sourcePage.getVariableData();
		for (int i = 0; i < varData.getColumnCount(); ++i)
		{
			if (varData.getType(i) == IVariableDataFactory.Type.image)
			{
				// Assumes every image-typed column's factory is an ImageVariableDataFactory; any
				// other factory would throw ClassCastException here.
				imgFac = (ImageVariableDataFactory)varData.getFactory(i);
				ripable = imgFac.getVariableDataRipable(this.vdIndex);
				if (ripable != null)
				{
					// Whenever the ripable has results, we should notify the
					// listeners that there is rendering change.
					ripable.addImageChangedListener(new IResponse()
					{
						public void respond()
						{
							VDSourcePageImage.this.notifyListeners();
						}
					});

					this.ripables.add(ripable);
				}
			}
		}

	}

	public void addSourcePageImageChangeListener(final SourcePageImageChangeListener listener)
	{
		// Null and already registered listeners are ignored, so a listener is told of each change
		// at most once.
		if (listener != null && !this.listeners.contains(listener))
		{
			this.listeners.add(listener);
		}
	}

	public void removeSourcePageImageChangeListener(final SourcePageImageChangeListener listener)
	{
		this.listeners.remove(listener);
	}

	final void notifyListeners()
	{
		// Iterates over an array copy, so a listener that removes itself or another during its
		// callback does not disturb the loop.
		SourcePageImageChangeListener[] lstrs = this.listeners.toArray(new SourcePageImageChangeListener[0]);

		for (int i = 0; i < lstrs.length; ++i)
		{
			lstrs[i].sourcePageImageChanged(this);
		}
	}

	/**
	 * Returns the internal list itself, not a copy, so changes by callers affect this object.
	 */
	public Collection<IRipable> getAllRipables()
	{
		return this.ripables;
	}

	public boolean hasStubImage()
	{
		return this.sourcePage.hasStubImage();
	}

	public boolean hasPreviewImage()
	{
		return this.sourcePage.hasPreviewImage();
	}

	public boolean hasPrintImage()
	{
		return this.sourcePage.hasPrintImage();
	}

	/**
	 * Layers, inner to outer: thumbnail rendering, VDSourceImage for record vdIndex,
	 * CachingSourceImage, then either the template or, if enabled, the proof watermark.
	 */
	public ISourceImage getStubImage(final Resolution res, final Rectangle canvasArea)
	{
		ISourceImage ret = this.sourcePage.createRendering(SourceRenderHint.THUMBNAIL, res, canvasArea);
		// Wrap the image with VD source image.
		final VDSourceImage vdImg = new VDSourceImage(ret,
													  this.sourcePage.getVariableData(),
													  this.vdIndex,
													  true,
													  CacheManager.getCacheHint("DEFAULT_CACHE"));
		// Template and watermark layers wrap the cached composite rather than the raw rendering.
		ret = new CachingSourceImage(vdImg);

		final IImageTemplate t = this.sourcePage.getImageTemplate();

		if (t != null)
		{
			// With no requested resolution the template is applied at the cached image's own
			// resolution.
			if (res == null)
			{

				ret = TemplateUtils.applyTemplate(ret,
												  new TemplateImageProvider(this),
												  t,
												  ret.getResolution(),
												  true,
												  CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
			else
			{
				ret = TemplateUtils.applyTemplate(ret,
												  new TemplateImageProvider(this),
												  t,
												  res,
												  true,
												  CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		else if (OnyxApp.getInstance().isWatermarkEnabled())
		{
			//
			// Watermark the image.
			//
			final String text = Source.getString("demo");
			ret = new ProofSourceImage(ret, text);
		}

		return ret;
	}

	/**
	 * Same layering as getStubImage, but the page is rendered with the PREVIEW hint.
	 */
	public ISourceImage getPreviewImage(final Resolution res, final Rectangle canvasArea)
	{
		ISourceImage ret = this.sourcePage.createRendering(SourceRenderHint.PREVIEW, res, canvasArea);

		// Wrap the image with VD source image.
		final VDSourceImage vdImg = new VDSourceImage(ret,
													  this.sourcePage.getVariableData(),
													  this.vdIndex,
													  true,
													  CacheManager.getCacheHint("DEFAULT_CACHE"));

		ret = new CachingSourceImage(vdImg);

		final IImageTemplate t = this.sourcePage.getImageTemplate();

		if (t != null)
		{
			if (res == null)
			{

				ret = TemplateUtils.applyTemplate(ret,
												  new TemplateImageProvider(this),
												  t,
												  ret.getResolution(),
												  true,
												  CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
			else
			{
				ret = TemplateUtils.applyTemplate(ret,
												  new TemplateImageProvider(this),
												  t,
												  res,
												  true,
												  CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		else if (OnyxApp.getInstance().isWatermarkEnabled())
		{
			//
			// Watermark the image.
			//
			final String text = Source.getString("demo");
			ret = new ProofSourceImage(ret, text);
		}

		return ret;
	}

	/**
	 * Same layering as getStubImage with the PRINT hint, except that applyTemplate receives false
	 * as its fifth argument where stub and preview pass true.
	 */
	public ISourceImage getPrintImage(final Resolution res, final Rectangle canvasArea)
	{
		ISourceImage ret = this.sourcePage.createRendering(SourceRenderHint.PRINT, res, canvasArea);
		// Wrap the image with VD source image.
		final VDSourceImage vdImg = new VDSourceImage(ret,
													  this.sourcePage.getVariableData(),
													  this.vdIndex,
													  true,
													  CacheManager.getCacheHint("DEFAULT_CACHE"));
		ret = new CachingSourceImage(vdImg);

		final IImageTemplate t = this.sourcePage.getImageTemplate();

		if (t != null)
		{
			if (res == null)
			{

				ret = TemplateUtils.applyTemplate(ret,
												  new TemplateImageProvider(this),
												  t,
												  ret.getResolution(),
												  false,
												  CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
			else
			{
				ret = TemplateUtils.applyTemplate(ret,
												  new TemplateImageProvider(this),
												  t,
												  res,
												  false,
												  CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		else if (OnyxApp.getInstance().isWatermarkEnabled())
		{
			//
			// Watermark the image.
			//
			final String text = Source.getString("demo");
			ret = new ProofSourceImage(ret, text);
		}

		return ret;
	}

	/**
	 * Layout-only changes are not forwarded; the assert checks the page only when assertions are
	 * enabled.
	 */
	public void sourcePageChanged(final ISourcePage page, final boolean layoutChanged, final boolean imageChanged)
	{
		assert page == this.sourcePage;

		// We only need to listen for change of image.
		if (imageChanged)
		{
			this.notifyListeners();
		}
	}

	// Renders the page with its variable data for use inside an image template.
	static class TemplateImageProvider implements ITemplateImageProvider
	{
		/**
		 * Gives access to the page and record index that every rendering is built from.
		 */
		final VDSourcePageImage owner;

		TemplateImageProvider(final VDSourcePageImage owner)
		{
			this.owner = owner;
		}

		/**
		 * Builds its own chain: page rendering with the given hint, VDSourceImage whose flag is
		 * true only for PREVIEW, optional proof watermark, and caching outermost, unlike the
		 * getters where caching sits inside the watermark.
		 */
		public ISourceImage createRendering(final SourceRenderHint hint, final Resolution res, final Rectangle canvasArea)
		{
			final ISourceImage ret = owner.sourcePage.createRendering(hint, res, canvasArea);

			// Wrap the image with VD source image.
			final SourceImageDecorator vdImg = new VDSourceImage(ret,
																 this.owner.sourcePage.getVariableData(),
																 this.owner.vdIndex,
																 hint == SourceRenderHint.PREVIEW);

			SourceImageDecorator ssImg = vdImg;

			if (OnyxApp.getInstance().isWatermarkEnabled())
			{
				//
				// Watermark the image.
				//
				final String text = Source.getString("demo");
				ssImg = new ProofSourceImage(ssImg, text);
			}

			return new CachingSourceImage(ssImg);
		}

		/**
		 * Reports the page's own size, not the template size that VDSourcePageImage.getSize
		 * returns.
		 */
		public ImageDimension getSize()
		{
			return owner.sourcePage.getSize();
		}
	}
}
