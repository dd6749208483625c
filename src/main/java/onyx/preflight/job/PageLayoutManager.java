package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import onyx.core.page.IPageTile;
import onyx.core.placement.AutoPlacementStrategy;
import onyx.core.placement.BasicPlacement;
import onyx.core.placement.BestFitPlacementStrategy;
import onyx.core.placement.CenterHorizontalPlacementStrategy;
import onyx.core.placement.CenterVerticalPlacementStrategy;
import onyx.core.placement.IPlacement;
import onyx.core.placement.IPlacementStrategy;
import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.core.placement.IPlacementTile;
import onyx.core.placement.PlacementLocation;
import onyx.core.placement.PointPlacementStrategy;
import onyx.core.source.ISourceTile;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.preflight.job.messages.AutoArrangeDisabledMessage;

/**
 * Chooses the placement strategy for the pages of one PageManager and re-runs layout when that
 * strategy or the admin settings change. It also owns the Tiler and the lock that tile generation
 * runs under.
 */
public class PageLayoutManager implements ISubscriber
{
	PageManager pageManager;
	private PagePlacementHandler handler = new PagePlacementHandler(this);
	IPlacement placement = new BasicPlacement();
	IPlacementStrategy strategy;
	Tiler tiler = new Tiler(this);
	final Object tilerLock = new Object();
	
	/**
	 * Every public constructor chains here, so each instance reads the minimum image size and
	 * subscribes to admin setting changes before a strategy is chosen.
	 */
	private PageLayoutManager()
	{
		setSmallestImageSize();
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}
	
	public PageLayoutManager(PageManager pageManager)
	{
		this();
		this.pageManager = pageManager;
		if (this.pageManager.getLayoutSettings().autoArrange())
		{
			PlacementStrategy strategy = this.pageManager.getLayoutSettings().getStrategy();
			
			// When auto arrange is on and the setting is CENTER_VERTICALLY or any value not listed
			// here, strategy stays null and performLayout would throw. setAutoArrange does handle
			// CENTER_VERTICALLY.
			if (strategy.equals(PlacementStrategy.AUTO_LEFT) || strategy.equals(PlacementStrategy.AUTO_RIGHT))
			{
				this.strategy = new AutoPlacementStrategy(strategy);
			}
			else if (strategy.equals(PlacementStrategy.AUTO_CENTER))
			{
				this.strategy = new CenterHorizontalPlacementStrategy();
			}
			else if (strategy.equals(PlacementStrategy.BEST_FIT))
			{
				this.strategy = new BestFitPlacementStrategy();
			}
		}
		else //otherwise we use a point placement strategy
		{
			this.strategy = new PointPlacementStrategy();
		}		
	}
	
	/**
	 * Runs the current strategy over every tile the handler exposes. In debug mode the elapsed
	 * time is logged as seconds plus the remaining milliseconds.
	 */
	public void performLayout()
	{
		if (OnyxApp.debugMode())
		{ 
			long start = System.currentTimeMillis();
			strategy.placeAll(handler);
			long end = System.currentTimeMillis();
			
			long sec = (end - start) / 1000;
			// The remainder is not zero padded, so 1050 ms is logged as "1.50" rather than
			// "1.050".
			long msec = (end - start) % 1000;
			ErrorLog.getInstance().logInfo("Layout took " + sec + "." + msec + " seconds.");
		}
		else 
		{
			strategy.placeAll(handler);
		}
	}
	
	/**
	 * Returns a fresh list built from the page's current tiles and then re-tiled. The Tiler may
	 * clean up or reuse those existing tiles while it builds the new ones.
	 */
	public ArrayList<ISourceTile> tileSourcePage(ISourcePageImage sourcePageImage)
	{
		Collection<? extends ISourceTile> existingTiles = pageManager.getTiles(sourcePageImage);
		
		ArrayList<ISourceTile> sourceTiles = new ArrayList<ISourceTile>(existingTiles);
		
		TilingPolicy policy = sourcePageImage.getSourcePage().getTilingPolicy();
		tiler.generateTiles(sourceTiles, sourcePageImage, policy, sourcePageImage.getSourcePage().isAutoTiled());		
		
		return sourceTiles;
	}
	
	/**
	 * if the autoarrange strategy changes, we need to get the layout manager to redo the layout.
	 * The strategy param should be one of the PlacementStrategy enum values when autoArrange is true.
	 * @param autoArrange
	 * @param placementStrategy
	 * @param forceLayout
	 */
	public void setAutoArrange(boolean autoArrange, PlacementStrategy placementStrategy, boolean forceLayout)
	{
		// Layout only runs when the strategy object actually changes or the caller forces it.
		// Choosing the same strategy again leaves the current placements alone.
		boolean layoutRequired = false;
		
		if (autoArrange)
		{
			if (placementStrategy.equals(PlacementStrategy.AUTO_LEFT) || placementStrategy.equals(PlacementStrategy.AUTO_RIGHT))
			{
				//special case, an existing AutoPlacementStrategy is only replaced when its direction changes.
				if (strategy instanceof AutoPlacementStrategy)
				{
					PlacementStrategy oldStrategy = ((AutoPlacementStrategy)strategy).getStrategy();
					// The "AUTO" check always passes here, because this branch is only reached for
					// AUTO_LEFT or AUTO_RIGHT.
					if (placementStrategy.toString().contains("AUTO") && oldStrategy != placementStrategy)
					{
						strategy = new AutoPlacementStrategy(placementStrategy); //Recreate strategy
						layoutRequired = true;
					}					
				}
				else {//switching from a non auto strategy, we replace strategy with new AutoPlacementStrategy
					strategy = new AutoPlacementStrategy(placementStrategy);
					layoutRequired = true;
				}
			}
			else if (placementStrategy == PlacementStrategy.AUTO_CENTER)
			{
				if (!(strategy instanceof CenterHorizontalPlacementStrategy))
				{
					strategy = new CenterHorizontalPlacementStrategy();
					layoutRequired = true;
				}
			}
			else if (placementStrategy == PlacementStrategy.BEST_FIT)
			{
				if (!(strategy instanceof BestFitPlacementStrategy))
				{
					strategy = new BestFitPlacementStrategy();
					layoutRequired = true;
				}
			}
			else if (placementStrategy == PlacementStrategy.CENTER_VERTICALLY)
			{
				if (!(strategy instanceof CenterVerticalPlacementStrategy))
				{
					strategy = new CenterVerticalPlacementStrategy();
					layoutRequired = true;
				}
			}
		}
		else 
		{ //auto arrange is false
			if (!(strategy instanceof PointPlacementStrategy))
			{
				//let listeners know auto arrange has been turned off
				Messenger.publish(pageManager, new AutoArrangeDisabledMessage());
				strategy = new PointPlacementStrategy();
				layoutRequired = true;
			}
		}
		
		if (layoutRequired || forceLayout)
		{
			//perform the layout
			performLayout();
		}
	}
	
	/**
	 * Only the AUTO_LEFT and AUTO_RIGHT strategies count. Center, best fit and center-vertical
	 * strategies report false.
	 */
	public boolean isAutoArrange()
	{
		return strategy instanceof AutoPlacementStrategy;
	}
	
	/**
	 * Get the Drop rectangle for a specific tile - this is different from other methods as it
	 * is not used to place a tile, but to provide some rectangle for where the tile would go,
	 * if it were to be placed.
	 * @param tile
	 * @param location
	 * @param columns
	 */
	public Rectangle getDropRectangle(IPlacementTile tile, PlacementLocation location, int columns)
	{
		// Only the point strategy takes a column count. Every other strategy falls back to the
		// shared BasicPlacement and ignores columns.
		if (strategy instanceof PointPlacementStrategy)
		{
			return ((PointPlacementStrategy)strategy).getRectangle(handler, location.getPage(), tile, location.getLocation(), columns);		
		}
		else
		{
			return placement.getRectangle(handler, location.getPage(), tile, location.getLocation());
		}
	}
	
	/**
	 * Gets the dropping position of a group of tiles.
	 * Only supported by the point placement strategy, otherwise null is returned.
	 * @param location
	 * @param size
	 * @param mask
	 */
	public Rectangle getDropRectangle(PlacementLocation location, Dimension size, HashMap<IPageTile, PlacementLocation> mask)
	{
		if (strategy instanceof PointPlacementStrategy)
		{
			return ((PointPlacementStrategy)strategy).getRectangle(handler, location, size, mask);
		}
		else
		{
			return null;
		}
	}
	
	public void receiveMessage(Object publisher, Message message)
	{
		if (message instanceof AdminSettingsChangedMessage)
		{
			setSmallestImageSize();
			performLayout();
		}
	}
	
	/**
	 * Reads the property as a double and truncates it, so "1270.9" gives 1270. A non-numeric value
	 * throws NumberFormatException. The same size is written into both width and height of the
	 * shared static MIN_PLACEMENT_AREA, so it applies everywhere that area is read.
	 */
	private void setSmallestImageSize()
	{
		String minImageSize = OnyxApp.getProperty("smallest_image_size", "1270");
										//mm
		Integer imageSizeInt = new Double(minImageSize).intValue();
		IPlacement.MIN_PLACEMENT_AREA.width = imageSizeInt;
		IPlacement.MIN_PLACEMENT_AREA.height = imageSizeInt;		
	}
}
