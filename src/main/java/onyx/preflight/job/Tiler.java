package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.core.placement.IPlacement;
import onyx.core.placement.PlacementLocation;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourceBorder;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;
import onyx.preflight.source.Tile;
import onyx.preflight.source.TileCopy;

/**
 * Splits a source page image into tiles according to its tiling policy.
 */
class Tiler
{
	final PageLayoutManager pageLayoutManager;

	Tiler(PageLayoutManager pageLayoutManager)
	{
		this.pageLayoutManager = pageLayoutManager;
	}

	/**
	 * Replaces the contents of sourceTiles with the newly generated tiles. Old tiles at matching
	 * indices pass their placements on and are cleaned up. When recursiveTiling is false, the
	 * placement and rotation of the first existing tile are reused.
	 */
	final void generateTiles(ArrayList<ISourceTile> sourceTiles, ISourcePageImage sourcePageImage, final TilingPolicy policy, boolean recursiveTiling)
	{
		ArrayList<Integer> horizontalTiles = new ArrayList<Integer>();
		ArrayList<Integer> verticalTiles = new ArrayList<Integer>();
		int tileWidth, tileHeight;
		SourceBorder sourceBorder;
		Collection marks;
		ITextSourceLabel sourceLabel;
		boolean isAutoTiled = false;
		int overlap = (int) sourcePageImage.getSourcePage().getTilingOverlapSize();
		ImageDimension size = sourcePageImage.getSize();

		//Get the label, mark and border information of the source
		sourceLabel = sourcePageImage.getSourcePage().getSource().getSourceLabel();
		marks = sourcePageImage.getSourcePage().getSource().getSourceMarks();
		sourceBorder = sourcePageImage.getSourcePage().getSource().getSourceBorder();

		//calculate tile width and height based on the space available on the plate taking into account any border that woule be required
		Dimension b = pageLayoutManager.pageManager.getTileArea().getSize();
		tileWidth =  b.width;
		tileHeight = b.height;

		//if there is a border and no marks the border overlaps the imageable area so take padding away
		if((sourceBorder.getType() != SourceBorder.BorderType.BORDER_NONE) && (marks == null || marks.size() == 0))
		{
			Padding borderPadding = sourceBorder.getPadding();
			tileWidth = b.width - borderPadding.getXPad();
			tileHeight = b.height - borderPadding.getYPad();
		}

		//overlay marks on other marks of on a border
		if (marks != null && marks.size() != 0)
		{
			double zoom = sourcePageImage.getSourcePage().getSource().getPlacementTarget().getZoom();
			Padding markPadding = ISourceMarkFactory.Factory.getPadding(marks, Resolution.getScreenResolution().getScaledInstance(zoom, zoom), false);
			//adjust this padding if there is a border
			if (sourceBorder.getType() != SourceBorder.BorderType.BORDER_NONE)
			{
				Padding borderPadding = sourceBorder.getPadding();
				Padding overlayPadding;
				// With overlapping marks the larger of the two paddings wins on each axis.
				// Otherwise the two paddings are added together.
				if (sourceBorder.getOverlapMarks()) 
					overlayPadding = markPadding.maxPadding(borderPadding);
				else
					overlayPadding = markPadding.addPadding(borderPadding);

				tileWidth = b.width - overlayPadding.getXPad();
				tileHeight = b.height - overlayPadding.getYPad();
			}
			else
			//there are marks but not border so subtract this padding from tile space
			{
				tileWidth = b.width - markPadding.getXPad();
				tileHeight = b.height - markPadding.getYPad();
			}
		}

		//we have 4 possible types of tile layout :- manual, evenly distributed with overlap, evenly distributed without overlap
		//and automatic tiling. The tiling policy here does not strictly match the controls on the UI for the sake of simplicity
		//we want to generate a set of tiles that best fit the desired layout and are within the acceptable tile area.
		if(policy.mode.toString().startsWith("MANUAL") ||
				policy.mode.toString().startsWith("EVEN") || policy.mode.toString().startsWith("EQUAL"))
		{
			//set up defualt colum and row lists for basic tiling
			if(policy.columnList == null || policy.columnList.size() < 2)
			{
				policy.columnList = new ArrayList<Double>();
				policy.columnList.add(0.0);
				policy.columnList.add(1.0);
			}
			if(policy.rowList == null || policy.rowList.size() < 2)
			{
				policy.rowList = new ArrayList<Double>();
				policy.rowList.add(0.0);
				policy.rowList.add(1.0);
			}

			//set column and row lists for basic tiling
			ArrayList<Double> vCopy = new ArrayList<Double>(policy.columnList);
			ArrayList<Double> hCopy = new ArrayList<Double>(policy.rowList);

			// The copies are adjusted for the page's rotation and flip so the policy's own lists
			// keep their unrotated values.
			sourcePageImage.getSourcePage().getRotateFlip().adjustColRow(vCopy, hCopy);

			//if the page uses one of the overlapping variants then work out where verticals (x axis tiles) and horizontals (y axis tiles) should be taking into account overlaps
			if (policy.mode != TilingPolicy.TilingMode.MANUAL && policy.mode != TilingPolicy.TilingMode.EVEN &&
					policy.mode != TilingPolicy.TilingMode.EQUAL && overlap != 0)
			{

				//add the inner lines taking overlap size into account
				verticalTiles.add(0 );
				// Each inner line is split into two lines half an overlap either side. For
				// example, line 100 with overlap 10 gives 105 then 95. The smaller value opens the
				// next tile, so the tiles share a 10 mm strip.
				for(int xAxis = 1; xAxis < vCopy.size()-1; xAxis++)
				{
					int line = (int) (vCopy.get(xAxis) * size.getWidthmm());
					verticalTiles.add(line + (overlap / 2));
					verticalTiles.add(line - (overlap / 2));
				}
				verticalTiles.add(size.getWidthmm());

				horizontalTiles.add(0);
				for(int yAxis = 1; yAxis < hCopy.size()-1; yAxis++)
				{
					int line = (int) (hCopy.get(yAxis) * size.getHeightmm());
					horizontalTiles.add(line + (overlap / 2));
					horizontalTiles.add(line - (overlap / 2));
				}
				horizontalTiles.add(size.getHeightmm());
			}

			else if(policy.mode != TilingPolicy.TilingMode.EVEN && policy.mode != TilingPolicy.TilingMode.EQUAL)
			{
				//no overlap so we can work out vertical and horizontal tile layout directly from the lines list
				//which is in percents of the image for these cases
				for (Double x : vCopy)
				{
					verticalTiles.add((int)(x * size.getWidthmm()));
				}

				for (Double y : hCopy)
				{
					horizontalTiles.add((int)(y * size.getHeightmm()));
				}

			}
			else
			{
				//evenly distributed or equal tiling - lay out the tile sizes from largest to smallest starting at the page edge
				ArrayList<Integer> tileSizes = new ArrayList<Integer>();
				// Tile sizes are taken as differences of truncated positions, then placed largest
				// first starting from the edge. For example, fractions 0, 0.3, 1 over 100 mm give
				// sizes 30 and 70, which produces lines 0, 70, 100.
				for(int xAxis = 1; xAxis < vCopy.size(); xAxis++)
				{
					tileSizes.add((int) (vCopy.get(xAxis) * size.getWidthmm()) - (int) (vCopy.get(xAxis - 1) * size.getWidthmm()));
				}
				Collections.sort(tileSizes);
				Collections.reverse(tileSizes);
				verticalTiles.add(0);
				int line = 0;
				for (Integer tileSize : tileSizes)
				{
					line += tileSize;
					verticalTiles.add(line);
				}

				tileSizes.clear();
				for(int yAxis = 1; yAxis < hCopy.size(); yAxis++)
				{
					tileSizes.add((int) (hCopy.get(yAxis) * size.getHeightmm()) - (int) (hCopy.get(yAxis - 1) * size.getHeightmm()));
				}
				Collections.sort(tileSizes);
				Collections.reverse(tileSizes);
				horizontalTiles.add(0);
				line = 0;
				for (Integer tileSize : tileSizes)
				{
					line += tileSize;
					horizontalTiles.add(line);
				}
			}

		}

		//automatic evenly distributed layout
		else if(policy.mode.toString().contains("AUTO_EVEN"))
		{
			int v_tiles = 1, h_tiles = 1;
			// Here the tile count comes from the whole tile area b and not from the padded
			// tileWidth. The later size check can still send the result to auto tiling.
			if(policy.mode == TilingPolicy.TilingMode.AUTO_EVEN || overlap == 0)
			{
				//work out how many tiles there should be in each direction using image size and usable area size
				if(size.getWidthmm() > b.width)
				{
					v_tiles =(int) Math.ceil(size.getWidthmm() / b.getWidth());
				}

				if(size.getHeightmm() > b.height)
				{
					h_tiles =(int) Math.ceil(size.getHeightmm() / b.getHeight());
				}

				for (int x = 0; x < v_tiles; x++)
				{
					verticalTiles.add((int)((x / (double)v_tiles) * size.getWidthmm()));
				}
				verticalTiles.add(size.getWidthmm());

				for (int y = 0; y < h_tiles; y++)
				{
					horizontalTiles.add((int)((y / (double)h_tiles) * size.getHeightmm()));
				}
				horizontalTiles.add(size.getHeightmm());
			}
			else if(policy.mode == TilingPolicy.TilingMode.AUTO_EVEN_OVERLAP)
			{
				//work out how many tiles there should be in each direction using image size, usable area size, overlap
				if(size.getWidthmm() > b.width)
				{
					v_tiles =(int) Math.ceil(size.getWidthmm() / b.getWidth());
					// The count is recomputed with the extra width that the overlaps need. For
					// example, 500 mm in a 200 mm area gives 3 tiles, then (500+2*20)/200 gives 3
					// again.
					v_tiles =(int) Math.ceil((size.getWidthmm() +(overlap * (v_tiles - 1)))/ b.getWidth());
				}

				if(size.getHeightmm() > b.height)
				{
					h_tiles =(int) Math.ceil(size.getHeightmm() / b.getHeight());
					h_tiles =(int) Math.ceil((size.getHeightmm() + (overlap * (h_tiles - 1)) )/ b.getHeight());
				}

				//we need to work out the vertical and horizontal tile lines taking into account the overlap and the number of tiles
				int tiledImageWidthmm = size.getWidthmm() + ((v_tiles - 1) * overlap);
				int tiledImageHeightmm = size.getHeightmm() + ((h_tiles - 1) * overlap);

				int tile_width = tiledImageWidthmm / v_tiles;
				int tile_height = tiledImageHeightmm / h_tiles;

				int last = 0;
				// Odd steps add the start of a tile (earlier by overlap after the first one). Even
				// steps add its end. The loop stops once the next tile would reach the widened
				// image width.
				for(int i = 1; i < (v_tiles * 2); i++)
				{
					if((i % 2) == 0)
					{
						verticalTiles.add(last);
						if(last + (tile_width - overlap) >= tiledImageWidthmm)
						{
							break;
						}
					}
					else
					{
						if(i != 1)
						{
							verticalTiles.add(last - overlap);
							last += tile_width - overlap;
						}
						else
						{
							verticalTiles.add(0);
							last += tile_width;
						}
					}
				}
				verticalTiles.add(size.getWidthmm());

				last = 0;
				for(int i = 1; i < (h_tiles * 2); i++)
				{
					if((i % 2) == 0)
					{
						horizontalTiles.add(last);
						if(last + (tile_height - overlap) >= tiledImageHeightmm)
						{
							break;
						}
					}
					else
					{
						if(i != 1)
						{
							horizontalTiles.add(last - overlap);
							last += tile_height - overlap;
						}
						else
						{
							horizontalTiles.add(0);
							last += tile_height;
						}
					}
				}
				horizontalTiles.add(size.getHeightmm());
			}
		}

		//check that the vertical and horizontal tile lines are within acceptable tile limits
		int test_min, test_max;
		boolean moreTilingRequired = false;
		ArrayList<Integer> temp_tiles;

		//if there is overlap then don't test every other tile sizes since we have inner and outer lines in these cases
		test_max = tileWidth;
		test_min = IPlacement.MIN_PLACEMENT_AREA.width;

		temp_tiles = verticalTiles;
		for(Integer tile : temp_tiles)
		{
			// Lists are checked by value using indexOf, so a repeated line value is always
			// measured from its first occurrence. For overlap modes the even positions are starts,
			// so they are not measured.
			if(verticalTiles.indexOf(tile) == 0 || (policy.mode.toString().contains("OVERLAP") && verticalTiles.indexOf(tile)%2 == 0))
				continue;

			// A single span wider than the padded tile area or narrower than MIN_PLACEMENT_AREA is
			// enough to force auto tiling.
			if(tile - temp_tiles.get(verticalTiles.indexOf(tile)-1) > test_max || tile - temp_tiles.get(verticalTiles.indexOf(tile)-1) < test_min)
			{
				moreTilingRequired = true;
				break;
			}
		}

		//if there is overlap then don't test every other tile sizes since we have inner and outer lines in these cases
		test_max = tileHeight;
		test_min = IPlacement.MIN_PLACEMENT_AREA.height;

		temp_tiles = horizontalTiles;
		for(Integer tile : temp_tiles)
		{
			if(horizontalTiles.indexOf(tile) == 0 || (policy.mode.toString().contains("OVERLAP") && horizontalTiles.indexOf(tile)%2 == 0))
				continue;

			if(tile - temp_tiles.get(horizontalTiles.indexOf(tile)-1) > test_max || tile - temp_tiles.get(horizontalTiles.indexOf(tile)-1) < test_min)
			{
				moreTilingRequired = true;
				break;
			}
		}

		//set the validity flag depending on whether we have to use auto tiling instead
		sourcePageImage.getSourcePage().setTilingPolicyValid(!moreTilingRequired);

		//we need to auto tile the page now if it's policy is set to always or if it has manual tiling with overlap and is too big
		if((moreTilingRequired && overlap != 0) || policy.mode == TilingPolicy.TilingMode.AUTO_OVERLAP && overlap != 0)
		{
			//clear the vertical and horizontal tile lines and recalculate them allowing for overlaps
			verticalTiles.clear();
			horizontalTiles.clear();

			//x layout
			if(tileWidth < size.getWidthmm())
			{
				isAutoTiled = true;
				int i = 0, tileNum = 1;
				while(i < size.getWidthmm())
				{
					// This follows the same start/end pairing as above. The tail appends i -
					// overlap and the image edge, which closes the last overlapping tile.
					if((tileNum % 2) == 0)//need to add gap to first and last tiles for overlap
					{
						verticalTiles.add(i);
						if(i + (tileWidth - overlap) >= size.getWidthmm())
							break;
					}
					else if(tileNum != 1)
					{
						verticalTiles.add(i - overlap);
						i += tileWidth - overlap;
					}
					else
					{
						verticalTiles.add(i);
						i += tileWidth;
					}
					tileNum++;
				}
				verticalTiles.add(i - overlap);
				verticalTiles.add(size.getWidthmm());
			}
			else
			{
				//image fits in the tile area just add page edges
				verticalTiles.add(0);
				verticalTiles.add(size.getWidthmm());
			}

			//y layout		
			if(tileHeight < size.getHeightmm())
			{
				isAutoTiled = true;
				int i = 0, tileNum = 1;
				while(i < size.getHeightmm())
				{
					if((tileNum % 2) == 0)//need to add gap to first and last tiles for overlap
					{
						horizontalTiles.add(i);
						if(i + (tileHeight - overlap) >= size.getHeightmm())
							break;
					}
					else if(tileNum != 1)
					{
						horizontalTiles.add(i - overlap);
						i += tileHeight - overlap;
					}
					else
					{
						horizontalTiles.add(i);
						i += tileHeight;
					}
					tileNum++;
				}
				horizontalTiles.add(i - overlap);
				horizontalTiles.add(size.getHeightmm());
			}
			else
			{
				//image fits in the tile area just add page edges
				horizontalTiles.add(0);
				horizontalTiles.add(size.getHeightmm());
			}

			sourcePageImage.getSourcePage().setAutoTiled(isAutoTiled);
			//the tiles have been regenerated so existing tiles are not reused below
			isAutoTiled = true;
		}

		//we need to autotile the page now if the page has too large a tile and we are set to automatically adjust it
		//or the page has always auto tile mode set
		else if(moreTilingRequired == true || policy.mode == TilingPolicy.TilingMode.AUTO || 
				policy.mode == TilingPolicy.TilingMode.AUTO_OVERLAP && overlap == 0)
		{
			//clear the vertical and horizontal tile lines and recalculate them
			verticalTiles.clear();
			horizontalTiles.clear();

			//x layout
			if(tileWidth >= size.getWidthmm())
			{
				verticalTiles.add(0);
				verticalTiles.add(size.getWidthmm());
			}
			else
			{
				isAutoTiled = true;
				// Without overlap, the tiles are fixed steps of tileWidth with a shorter last
				// tile. For example, 500 mm at 200 gives 0, 200, 400, 500.
				for(int i = 0; i < size.getWidthmm(); i += tileWidth)
				{
					verticalTiles.add(i);
				}
				verticalTiles.add(size.getWidthmm());
			}

			//y layout
			if(tileHeight >= size.getHeightmm())
			{
				horizontalTiles.add(0);
				horizontalTiles.add(size.getHeightmm());
			}
			else
			{
				isAutoTiled = true;
				for(int i = 0; i < size.getHeightmm(); i += tileHeight)
				{
					horizontalTiles.add(i);
				}
				horizontalTiles.add(size.getHeightmm());
			}

			sourcePageImage.getSourcePage().setAutoTiled(isAutoTiled);
		}

		//now we've got the tile layout we can generate the tiles

		//so we can see if we need to pre-select the tiles
		boolean selected = false;
		for (IPageTile tile : sourceTiles) 
		{
			if (tile.isSelected())
			{
				selected = true;
				break;
			}
		}
		boolean layoutTilesMoveable = pageLayoutManager.pageManager.getLayoutSettings().areTilesMoveable();
		int border_x = 0, border_y = 0, right_x, bottom_y, width, height;
		int indexX = 0;
		int indexY = 0;
		// Tile creation and the swap of the sourceTiles contents happen under the manager's
		// tilerLock.
		synchronized (pageLayoutManager.tilerLock) 
		{
			ArrayList<ISourceTile> newSourceTiles = new ArrayList<ISourceTile>();
			//loop round the horizontal tile lines
			for (int y : horizontalTiles)
			{
				if(horizontalTiles.indexOf(y) == 0)//skip the first line it's just the page top edge
					continue;

				// A line lower than the current edge only moves the edge back for an overlapping
				// tile. It still advances the index, so indices count lines and not tiles.
				if(y - border_y < 0)
				{
					//if this line is above the last one it is the start of an overlapping tile,
					//so just move the top edge back
					border_y = y;
					indexY++;
					continue;
				}

				//work out the bottom co-ordinate for this row of tiles and its height
				bottom_y = y;
				height = bottom_y - border_y;
				border_x = 0;
				indexY++;

				//loop round the vertical tile lines
				for(int x : verticalTiles)
				{
					if(verticalTiles.indexOf(x) == 0)//skip the first line it's just the page edge
						continue;

					if(x - border_x < 0)
					{
						//if this line is to the left of the last one it is the start of an overlapping tile,
						//so just move the left edge back
						border_x = x;
						indexX++;
						continue;
					}

					right_x = x;
					width = right_x - border_x;
					indexX++;

					//generate a tile for each page copy now

					//Cache these valuiables for creating any more copies per sub area

					ISourceTile sourceTile = null;
					PlacementLocation tileLocation = null;
					Point tileIndex = null;
					RotateFlip rotateFlip =  new RotateFlip();;
					// The first old tile supplies the placement, index and rotation for this cell.
					// Only tileIndex is used to look up the matching old tile, and that tile is
					// removed from the list.
					if ((sourceTiles.size() > 0) && (isAutoTiled == false) && (recursiveTiling == false))
					{
						ISourceTile sourceTile1 =  sourceTiles.get(0);
						tileLocation = sourceTile1.getPlacement();
						tileIndex = sourceTile1.getIndex();
						rotateFlip = sourceTile1.getRotateFlip();
						//Clean up and get a tile ready to place data back here
						sourceTile1.cleanup();
					}

					//Loop thru copies of pages and setup original and copies
					for(int i = 0; i < sourcePageImage.getSourcePage().getNumCopies(); i++)
					{
						// Only the first copy builds a Tile. Later copies wrap it as TileCopy and
						// take over the placement of any old tile with the same index.
						if (sourceTile==null)
						{

							PlacementLocation placementLocation1 =null;

							Point location = new Point(border_x, border_y);
							Dimension size1 = new Dimension(width, height);
							// The index is stored as (row, column), with y first.
							Point index = new Point(indexY, indexX);

							sourceTile = new Tile(pageLayoutManager.pageManager, sourcePageImage, location, size1, index, marks, sourceLabel, rotateFlip);

							sourceTile.setMoveable(layoutTilesMoveable);


							if (sourceTiles.size() > 0)
							{

								ISourceTile tile =  getTileAtIndex(sourceTiles, tileIndex);
								if(tile != null)
								{
									placementLocation1 = tile.getPlacement();
									tile.cleanup();
								}
							}
							if (placementLocation1 != null)
							{
								sourceTile.setPlacement(placementLocation1);					
							}
							else
							{
								if (tileLocation != null)
									sourceTile.setPlacement(new PlacementLocation(-1, new Point(0, 0)));//not placed
							}

							sourceTile.setCopy(i+1);
							//set the tiles left, right, top and bottom overlap states so it knows where it should be drawing the overlap guides around it
							if(verticalTiles.size() > 2 && policy.mode.toString().contains("OVERLAP"))
							{
								if(verticalTiles.indexOf(x) > 1)//overlap on left edge
									sourceTile.setLeftOverlap(true);
								if(verticalTiles.indexOf(x) < verticalTiles.size() - 1)//overlap on right edge
									sourceTile.setRightOverlap(true);
							}
							if(horizontalTiles.size() > 2 && policy.mode.toString().contains("OVERLAP"))
							{
								if(horizontalTiles.indexOf(y) > 1)//overlap on top edge
									sourceTile.setTopOverlap(true);
								if(horizontalTiles.indexOf(y) < horizontalTiles.size() - 1)//overlap on bottom edge
									sourceTile.setBottomOverlap(true);
							}

							//add the new tile to our list
							sourceTile.setSelected(selected);//so we can see if we need to pre-select the tiles

							// Pages not to be printed keep page -2. A printable page that was
							// skipped becomes -1 so that layout can place it again.
							int pageNum = -2;//skipped page
							if (sourcePageImage.getSourcePage().isToBePrinted())
							{
								// This relies on every tile having a placement by now, because
								// getPlacement() is dereferenced without a null check.
								pageNum = sourceTile.getPlacement().getPage();
								if (pageNum == -2)//a skipped page becomes not placed
									pageNum = -1;
							}
							sourceTile.setPlacement(new PlacementLocation(pageNum, sourceTile.getPlacement().getLocation()));

							newSourceTiles.add(sourceTile);
						} 
						else
						{

							ISourceTile tile =  getTileAtIndex(sourceTiles, tileIndex);
							if(tile != null)
							{
								TileCopy tileCopy = new TileCopy((Tile)sourceTile , i+1);
								PlacementLocation placementLocationClone = tile.getPlacement();

								tileCopy.setPlacement(placementLocationClone);
								newSourceTiles.add(tileCopy);
								tile.cleanup();
							}
							else
							{//make a copy
								TileCopy tileCopy = new TileCopy((Tile)sourceTile , i+1);
								newSourceTiles.add(tileCopy);
							}
						}
					}

					border_x = x;
					//now move onto next vertical in list - need to delete any source tiles for this index
					while(sourceTiles.size() > 0  && sourceTiles.get(0).getIndex().equals(tileIndex))
					{
						ISourceTile sourceTile1 =  sourceTiles.remove(0);
						sourceTile1.cleanup();
					}
					
					
				}
				indexX = 0;
				border_y = y;
			}
			// The caller's list is refilled only after all new tiles are built. Old tiles that
			// were not matched are discarded without cleanup.
			sourceTiles.clear();
			sourceTiles.addAll(newSourceTiles);
			

		}
	}
	/**
	 * Removes and returns the first tile with the given index, or null if there is none.
	 */
	private ISourceTile getTileAtIndex(ArrayList<ISourceTile> sourceTiles,
			Point tileIndex) {
		for(ISourceTile sourceTile : sourceTiles)
		{
			Point point =  sourceTile.getIndex();
 			// Removing during the for-each is safe only because the method returns right after the
 			// removal. A null tileIndex never matches.
 			if (point.equals(tileIndex))
			{
				sourceTiles.remove(sourceTile);
				return sourceTile;
			}
		}
		return null;
	
	}
}
