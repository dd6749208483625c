/*
 * Opens SQLite connections to the print-history and server-info database files, and closes
 * connections and statements, printing errors rather than throwing them.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

public class RipQueueDB
{
	/**
	 * These paths are resolved from the process working directory.
	 */
	private static final String DbPath_PrintHistory = System.getProperty("user.dir") + "/../../records/PrintHistory.db";
	private static final String DbPath_ServerInfo = System.getProperty("user.dir") + "/../../records/ServerInfo.db";
	public static final int TimeStampLength = 19;

	public static Connection GetPrintHistoryDBConnection()
	{
		return Get(DbPath_PrintHistory);
	}
	
	public static Connection GetServerInfoDBConnection()
	{
		return Get(DbPath_ServerInfo);
	}

	public static Connection Get(String dbPath)
	{
		Connection conn = null;

		// Returns null when the path is not an existing regular file, or when loading the driver
		// or connecting fails, so callers must check for null.
		if (new File(dbPath).exists() && new File(dbPath).isFile())
		{
			try
			{
				// Try to get read access.
				Properties conProps = new Properties();
				conProps.setProperty("open_mode", "1");
				Class.forName("org.sqlite.JDBC");
				conn = DriverManager.getConnection("jdbc:sqlite:" + dbPath, conProps);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return conn;
	}

	public static void Close(Connection connection)
	{
		try
		{
			// A null connection raises NullPointerException here, which is caught and printed like
			// any other close failure.
			connection.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void ClosePreparedStatement(PreparedStatement pstmnt)
	{
		if (pstmnt == null)
		{
			return;
		}

		try
		{
			pstmnt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
