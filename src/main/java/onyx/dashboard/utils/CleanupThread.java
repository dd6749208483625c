package onyx.dashboard.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runnable that deletes preview images in the Preview directory next to the working directory that
 * match no queued job and no print job snapshot.
 */
public class CleanupThread implements Runnable
{
	final PreviewCleanup previewCleanup;

	public CleanupThread(PreviewCleanup previewCleanup)
	{
		this.previewCleanup = previewCleanup;
	}

	@Override public void run()
	{
		this.cleanupPreviews();
	}

	/**
	 * Removes preview images (small jpg images) from the Preview directory
	 * that no longer belong to any queued job or print job snapshot.
	 */
	public void cleanupPreviews()
	{
		String previewDirectory = System.getProperty("user.dir") + File.separator + "..";
		previewDirectory += File.separator + "Preview";
		List<String> jobs = new ArrayList<String>();
		jobs.addAll( this.getJobPreviewNamesFromAllPrinters() );
		jobs.addAll( this.getJobPreviewNamesFromPrintSnapShot() );
		
		// The filter accepts names containing none of the expected names, so listFiles returns
		// only orphans. An empty job list makes the filter accept nothing, so nothing is deleted.
		// listFiles returns null if the directory is missing.
		File [] f = new File( previewDirectory ).listFiles( PreviewDeleteFileFilter.getInstance( jobs.toArray( new String [ jobs.size()] ) ) );
		
		// delete all previews which are no longer in the print queues!
		if ( f != null )
			for ( int i = 0; i < f.length; i++ )
			{
				// Drop the cache entry first so the timestamp cache does not keep a preview whose
				// file is gone.
				PreviewTimestampCache.getInstance().removePreviewTimestamp( f[i].getName() );
				f[i].delete();
			}
	}

	public List<String> getJobPreviewNamesFromAllPrinters()
	{
		List<String> ret = new ArrayList<String>();
		Node qinfoNodes = null;
		Node jobsNode = null;
		File qxmlFile = null;
		
		for ( Printer p : AutoServ.getPrinters() )
		{
			// Each printer keeps its queue in <inputFolder>/Info/QueueXML.info. Printers without
			// that file add no names.
			qxmlFile = new File( p.inputFolder + "/Info/QueueXML.info" );
			if ( qxmlFile.exists() )
			{
				try
				{
					qinfoNodes = XMLUtil.loadXML( qxmlFile );
					jobsNode = XMLUtil.getNodes( qinfoNodes, "queue_info/jobs" ).item( 0 );
					NodeList jobList = XMLUtil.getNodes( jobsNode, "job" );
					String previewName;
					
					for ( int i = 0, len = jobList.getLength(); i < len; i++ )
					{
						// Preview names are built as "<printer>_<job_name>.jpg" from the printer
						// name and the job_name attribute of the job's first id child, as given.
						previewName = XMLUtil.getAttributeValue( XMLUtil.getNodes( jobList.item( i ), "id" ).item( 0 ), "@job_name" );
						previewName = new String(
								p.name +
								"_" + previewName +
								".jpg" );
						ret.add( previewName );
					}
				}
				catch ( XMLParsingException e )
				{
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public List<String> getJobPreviewNamesFromPrintSnapShot()
	{
		List<String> ret = new ArrayList<String>();

		// A null filter asks for every snapshot in the print history.
		List<Job> jobs = PrintHistoryJobSnapShot.GetJobSnapShots( null );
		for ( Job job : jobs )
		{
			String printer = job.printer;
			String jobName = job.name;
			String pool = job.print_pooling_device;

			// An empty pool leaves the printer name untouched. Example: printer "P1(Pool)" with
			// pool "Pool" becomes "P1", while printer "(Pool)" is kept as is.
			if ( pool.length() > 0 )
			{
				pool = "(" + pool + ")";
				// Strip a trailing "(<pool>)" from the printer name, but only if
				// something is left in front of it; otherwise keep the printer name.
				if ( printer.length() > pool.length() && printer.endsWith( pool ) )
				{
					printer = printer.substring( 0, printer.length() - pool.length() );
				}
			}
			ret.add( new String( printer + "_" + jobName + ".jpg" ) );
		}
		return ret;
	}
}
