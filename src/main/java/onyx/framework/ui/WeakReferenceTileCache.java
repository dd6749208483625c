/*
 * Keeps tiles under TileKeys in an access-ordered map of weak references. The map drops the least
 * recently used entry once it passes capacity, and it also loses any tile the garbage collector
 * has cleared. Every method that touches the map is synchronized on the cache. Cleared entries are
 * pruned lazily, when get meets them or entrySet walks them. Inherited AbstractMap methods such as
 * size and containsKey go through entrySet, so they count only tiles still held.
 */
package onyx.framework.ui;

import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * A cache of rendered image tiles that holds at most a given number of tiles (the least
 * recently used go first) and lets the garbage collector take any tile that no canvas uses.
 */
public class WeakReferenceTileCache extends AbstractMap<TileKey, Future<BufferedImage>>
{
	private final LinkedHashMap<TileKey, WeakReference<Future<BufferedImage>>> map;

	public WeakReferenceTileCache(final int capacity)
	{
		// The true flag orders entries by access, so get moves an entry to the end. After each put
		// the eldest entry is dropped once size exceeds capacity. With capacity 2, the steps put
		// A, put B, get A, put C evict B.
		map = new LinkedHashMap<TileKey, WeakReference<Future<BufferedImage>>>(16, 0.75f, true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<TileKey, WeakReference<Future<BufferedImage>>> eldest)
			{
				return size() > capacity;
			}
		};
	}

	@Override
	public synchronized Future<BufferedImage> get(Object key)
	{
		WeakReference<Future<BufferedImage>> ref = map.get(key);
		Future<BufferedImage> tile = ref == null ? null : ref.get();
		// A reference whose tile was collected is removed, so null means the tile is absent in
		// either case.
		if (ref != null && tile == null)
		{
			map.remove(key);
		}
		return tile;
	}

	@Override
	public synchronized Future<BufferedImage> put(TileKey key, Future<BufferedImage> tile)
	{
		WeakReference<Future<BufferedImage>> old = map.put(key, new WeakReference<Future<BufferedImage>>(tile));
		// The previous tile is returned only if it was still reachable.
		return old == null ? null : old.get();
	}

	@Override
	public synchronized Future<BufferedImage> remove(Object key)
	{
		WeakReference<Future<BufferedImage>> old = map.remove(key);
		return old == null ? null : old.get();
	}

	@Override
	public synchronized void clear()
	{
		map.clear();
	}

	/** A snapshot of the tiles still held. */
	@Override
	public synchronized Set<Map.Entry<TileKey, Future<BufferedImage>>> entrySet()
	{
		// The entries are copied into a new set, so changes to that set do not reach the cache.
		Set<Map.Entry<TileKey, Future<BufferedImage>>> entries = new HashSet<Map.Entry<TileKey, Future<BufferedImage>>>();
		Iterator<Map.Entry<TileKey, WeakReference<Future<BufferedImage>>>> it = map.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<TileKey, WeakReference<Future<BufferedImage>>> e = it.next();
			Future<BufferedImage> tile = e.getValue().get();
			if (tile == null)
			{
				it.remove();
			}
			else
			{
				entries.add(new AbstractMap.SimpleImmutableEntry<TileKey, Future<BufferedImage>>(e.getKey(), tile));
			}
		}
		return entries;
	}
}
