/*
 * Presents one ISourcePage as an ISourcePageImage, rendering stub, preview and print images
 * straight from the page. When the page has an image template, each rendering is passed through
 * TemplateUtils.applyTemplate. The constructor registers this object as a listener on the page,
 * and sourcePageChanged passes only image changes on to this object's own listeners. Template
 * application draws page content through a TemplateImageProvider, which renders from the same page
 * without the template.
 */
package onyx.core.source;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.TemplateUtils;
import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateImageProvider;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class PassThroughSourcePageImage implements SourcePageChangeListener, ISourcePageImage
{
	/**
	 * Never null: the constructor rejects null and then subscribes to this page's change events.
	 */
	final ISourcePage sourcePage;
	
	/**
	 * Transient, so it may be null. Add recreates it when needed, while remove and notify skip a
	 * null collection.
	 */
	private transient Collection<SourcePageImageChangeListener> listeners;
	
	public PassThroughSourcePageImage(ISourcePage sourcePage)
	{
		if (sourcePage==null)
			throw new IllegalArgumentException("An ISourcePage must be provided!  It cannot be null.");
		
		this.sourcePage = sourcePage;
		
		this.listeners=new Vector<SourcePageImageChangeListener>();
		
		this.sourcePage.addSourcePageChangeListener(this);
	}
	
	public ISourcePage getSourcePage()
	{
		return sourcePage;
	}
	
	/**
	 * With a template, the size is the template's width and height at screen resolution; without
	 * one, it is the page's own size.
	 */
	public ImageDimension getSize()
	{
		IImageTemplate imageTemplate=sourcePage.getImageTemplate();
		
		if (imageTemplate!=null)
		{
			return new ImageDimension(Resolution.getScreenResolution(),imageTemplate.getSize().width,imageTemplate.getSize().height);
		}
		return sourcePage.getSize();
	}
	
	public boolean hasStubImage()
	{
		return sourcePage.hasStubImage();
	}

	public boolean hasPreviewImage()
	{
		return sourcePage.hasPreviewImage();		
	}
	
	public boolean hasPrintImage()
	{
		return sourcePage.hasPrintImage();	
	}
	
	/**
	 * Stub, preview and print follow one flow: render with the matching hint, then apply the
	 * page's template if it has one.
	 */
	public ISourceImage getStubImage(Resolution resolution, Rectangle area)
	{
		ISourceImage img = sourcePage.createRendering(SourceRenderHint.THUMBNAIL, resolution, area);
		IImageTemplate imageTemplate = sourcePage.getImageTemplate();
		
		if (imageTemplate != null)
		{
			// A null requested resolution falls back to the resolution the page rendering came
			// back with.
			if (resolution==null)
			{
				img = TemplateUtils.applyTemplate(img, new TemplateImageProvider(this), imageTemplate,img.getResolution(), true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
			else
			{
				img = TemplateUtils.applyTemplate(img, new TemplateImageProvider(this), imageTemplate,resolution, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		
		return img;
	}

	public ISourceImage getPreviewImage(Resolution resolution, Rectangle area)
	{
		ISourceImage img = sourcePage.createRendering(SourceRenderHint.PREVIEW, resolution, area);
		IImageTemplate imageTemplate=sourcePage.getImageTemplate();
		
		if (imageTemplate != null)
		{
			if (resolution==null)
			{
				img = TemplateUtils.applyTemplate(img, new TemplateImageProvider(this), imageTemplate,img.getResolution(), true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
			else
			{
				img = TemplateUtils.applyTemplate(img, new TemplateImageProvider(this), imageTemplate,resolution, true, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		
		return img;
	}
	
	/**
	 * Same flow as the stub and preview images, except that it passes false rather than true to
	 * applyTemplate.
	 */
	public ISourceImage getPrintImage(Resolution resolution, Rectangle area)
	{
		ISourceImage img = sourcePage.createRendering(SourceRenderHint.PRINT, resolution, area);
		IImageTemplate imageTemplate=sourcePage.getImageTemplate();
		
		if (imageTemplate != null)
		{
			if (resolution==null)
			{
				img = TemplateUtils.applyTemplate(img, new TemplateImageProvider(this), imageTemplate,img.getResolution(), false, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
			else
			{
				img = TemplateUtils.applyTemplate(img, new TemplateImageProvider(this), imageTemplate,resolution, false, CacheManager.getCacheHint("DEFAULT_CACHE"));
			}
		}
		
		return img;
	}
	
   /**
    * Null and already-registered listeners are ignored, so each listener is called at most once
    * per change.
    */
   public void addSourcePageImageChangeListener(SourcePageImageChangeListener listener)
   {
      if (listeners == null)
      {
         listeners = new Vector<SourcePageImageChangeListener>();
      }
      
      if ((listener != null) && (!listeners.contains(listener)))
      {
         listeners.add(listener);
      }
   }

   public void removeSourcePageImageChangeListener(SourcePageImageChangeListener listener)
   {
      if (listeners != null)
      {
         listeners.remove(listener);
      }
   }

   private void notifyListeners()
   {
      if (listeners == null)
      {
         return;
      }
      
	   // Iterating a snapshot lets a listener add or remove listeners inside its callback without
	   // disturbing the loop.
	   SourcePageImageChangeListener[] copy = listeners.toArray(new SourcePageImageChangeListener[0]);
      for (SourcePageImageChangeListener listener : copy)
      {
         listener.sourcePageImageChanged(this);
      }
   }

	/**
	 * Holds no ripable work of its own, so each call returns a new empty list.
	 */
	public Collection<IRipable> getAllRipables()
	{
		return new LinkedList<IRipable>();
	}

	public void sourcePageChanged(ISourcePage sourcePage, boolean sourcePageStructureChanged, boolean sourcePageImageChanged)
	{
		// Events are expected only from the wrapped page, since the constructor registers on that
		// page alone.
		assert(sourcePage==this.sourcePage);
		
		// Structure-only changes are not passed on; listeners hear only about image changes.
		if (sourcePageImageChanged)
		{
			notifyListeners();
		}
	}

	public Collection<ISourceTile> getTiles()
	{
		return null;
	}

	public void setTiles(Collection<ISourceTile> tiles)
	{
		// Do Nothing
	}
	
	/**
	 * Renders the wrapped page without its template, giving applyTemplate raw page content. Its
	 * getSize is the page size even when the outer getSize reports the template size.
	 */
	static class TemplateImageProvider implements ITemplateImageProvider
   {
      final PassThroughSourcePageImage owner;

      TemplateImageProvider(PassThroughSourcePageImage owner)
      {
         this.owner = owner;
      }

      public ImageDimension getSize()
      {
         return owner.sourcePage.getSize();
      }
      
      public ISourceImage createRendering(SourceRenderHint hint, Resolution resolution, Rectangle area)
      {
         return owner.sourcePage.createRendering(hint, resolution, area);
      }
   }

}
