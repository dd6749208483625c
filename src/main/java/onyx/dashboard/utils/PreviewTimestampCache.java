/*
 * Keeps a map from preview file name to last-modified time in milliseconds for the files in the
 * Preview directory one level above the working directory. A single eagerly built instance starts
 * a one-thread scheduler that rebuilds the map from disk at once and then 15 seconds after each
 * rebuild finishes. All map access is synchronized on the instance. CleanupThread removes the
 * entry for each preview it deletes, and lookups of unknown names yield 0.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PreviewTimestampCache
{
	/**
	 * Building the instance here starts the refresh thread as soon as the class is first used.
	 */
	private static PreviewTimestampCache instance = new PreviewTimestampCache();

	public static PreviewTimestampCache getInstance()
	{
		return instance;
	}

	private HashMap<String, Long> cache = new HashMap<String, Long>();
	private ScheduledExecutorService autoUpdateService = null;

	private PreviewTimestampCache()
	{
		this.startAutoUpdateTimestampService();
	}

	public void startAutoUpdateTimestampService()
	{
		// Returns early while a scheduler exists, so repeated calls do not add refresh threads.
		if ( this.autoUpdateService != null )
			return;
		this.autoUpdateService = Executors.newScheduledThreadPool( 1 );

		this.autoUpdateService.scheduleWithFixedDelay( new Runnable()
		{
			@Override public void run()
			{
				PreviewTimestampCache.this.loadFromDir( System.getProperty( "user.dir" ) + File.separator + ".." + File.separator + "Preview" );
			}
		}, 0, 15, TimeUnit.SECONDS );
	}

	public void stopAutoUpdateTimestampService()
	{
		if ( this.autoUpdateService == null )
			return;
		this.autoUpdateService.shutdownNow();
		// Clearing the field lets a later start create a fresh scheduler.
		this.autoUpdateService = null;
	}

	public synchronized void setPreviewTimestamp( String previewJobName, Long timestamp )
	{
		this.cache.put( previewJobName, timestamp );
	}

	public synchronized Long getPreviewTimestamp( String previewJobName )
	{
		Long timestamp = this.cache.get( previewJobName );

		if ( timestamp == null )
			return 0L; // non existent timestamps are 0!

		return timestamp;
	}

	public synchronized void removePreviewTimestamp( String previewJobName )
	{
		this.cache.remove( previewJobName );
	}

	public synchronized void clear()
	{
		this.cache.clear();
	}

	public synchronized void loadFromDir( String previewPath )
	{
		// Clearing first means a null, empty or unreadable path leaves the cache empty rather than
		// stale. The whole refresh holds the lock, so other threads never see a partly filled map.
		this.clear();

		if ( previewPath == null || previewPath.length() == 0 )
			return;

		File file_dir = new File( previewPath );

		File[] preview_files = file_dir.listFiles();

		if ( preview_files == null )
			return;

		for ( File preview : preview_files )
		{
			if ( preview.isFile() )
				this.setPreviewTimestamp( preview.getName(), preview.lastModified() );
		}
	}
}
