/*
 * Loads saved print job snapshots from the print history database and turns each one into a Job.
 * Each row's jobxml column is passed through PrintHistoryUtil.decrypt and parsed as XML, and its
 * first child is given, together with the row's printer, to Job.fromNode. Errors are printed
 * rather than thrown, so callers get whatever was read before the failure.
 */
package onyx.dashboard.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PrintHistoryJobSnapShot
{
	public static List<Job> GetJobSnapShots( Map<String, Set<String>> filter )
	{
		List<Job> ret = new ArrayList<Job>();

		Connection PrintHistory_Conn = RipQueueDB.GetPrintHistoryDBConnection();
		if ( PrintHistory_Conn == null ) {
			return ret;
		}

		String sql = "SELECT printer, jobname, jobxml FROM PrintJobSnapShot\r\n";
		PreparedStatement stmt = null;
		try {
			String printerJobName_whereclause = "";
			List<String> argList = new ArrayList<String>();
			// Each printer and job name pair adds one OR term and two arguments. For example, {p1:
			// [a, b]} gives the arguments p1, a, p1, b and two terms.
			if ( filter != null )
			{
				Set<String> jobnames;
				for ( String printer : filter.keySet() )
				{
					jobnames = filter.get( printer );
					for ( String jobname : jobnames )
					{
						argList.add( printer );
						argList.add( jobname );
						printerJobName_whereclause += "OR (LOWER(printer)=? AND LOWER(jobname)=?)\r\n";
					}
				}
			}

			if ( printerJobName_whereclause.length() > 3 && argList.size() > 0 )
			{
				// Drops the leading "OR " of the first term. With no pairs, the query has no WHERE
				// and returns every snapshot.
				printerJobName_whereclause = printerJobName_whereclause.substring( 3 );
				sql += "WHERE\r\n" + printerJobName_whereclause;
			}
			stmt = PrintHistory_Conn.prepareStatement( sql );

			for ( int i = 0; i < argList.size(); i++ ) {
				stmt.setString( i + 1, argList.get( i ) );
			}

			ResultSet rs = stmt.executeQuery();

			while ( rs.next() ) {
				String printer = rs.getString( "printer" );
				String job = rs.getString( "jobxml" );
				job = PrintHistoryUtil.decrypt( job );

				// Rows whose decrypted xml is empty are skipped, and a row that fails to parse is
				// skipped without ending the loop.
				if ( job.length() > 0 ) {
					try {
						Document doc = XMLUtil.loadXML( job );
						Node jobNode = doc.getFirstChild(); //get node <job ..>
						Job jobInst = Job.fromNode( printer, jobNode );
						ret.add( jobInst );
					} catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			RipQueueDB.ClosePreparedStatement( stmt );
		}
		RipQueueDB.Close( PrintHistory_Conn );
		return ret;
	}
}
