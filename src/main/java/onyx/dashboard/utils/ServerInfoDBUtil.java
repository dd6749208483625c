/*
 * Reads one printer's port-data and web-interface columns from the ServerInfo database, matching
 * the printer name case-insensitively. It returns an empty map when the id is null or empty, no
 * connection is available, no row matches, or the query throws. Otherwise the values are stored
 * under the two integer key constants.
 */
package onyx.dashboard.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple helper to query tables on ServerInfo DB
 */
public class ServerInfoDBUtil {
	/**
	 * Map keys used by GetPrinterInfo's result.
	 */
	public static final int Printer_Port_Data_Site_Wide_Fmt = 1;
	public static final int Printer_Web_Interface = 2;

	public static Map<Integer, String> GetPrinterInfo(String hasp_id) {
		Map<Integer, String> info = new HashMap<Integer, String>();

		if (hasp_id == null || hasp_id.length() == 0)
			return info;

		Connection dbConn = RipQueueDB.GetServerInfoDBConnection();
		if (dbConn == null)
			return info;

		String selectStatement = "SELECT port_data_site_wide_fmt, web_interface FROM printers WHERE LOWER(printer)=LOWER(?)";
		PreparedStatement prepStmt = null;
		ResultSet rs;
		try {
			prepStmt = dbConn.prepareStatement(selectStatement);
			prepStmt.setString(1, hasp_id);
			rs = prepStmt.executeQuery();
			// Only the first matching row is read; any further matches are ignored.
			if (rs.next()) {
				String site_wide_fmt = rs
						.getString("port_data_site_wide_fmt");
				String web_interface = rs.getString("web_interface");
				info.put(Printer_Port_Data_Site_Wide_Fmt, site_wide_fmt);
				info.put(Printer_Web_Interface, web_interface);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed after the try/catch, so the statement and connection are also closed after a
		// caught exception.
		RipQueueDB.ClosePreparedStatement(prepStmt);
		RipQueueDB.Close(dbConn);

		return info;
	}
}
