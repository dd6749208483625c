/*
 * Records each download as a row in the Download table, using a JDBC statement obtained once at
 * construction, and ignores info messages. If no statement could be obtained, downloads are
 * skipped without notice.
 */
package onyx.web.media.logging;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import onyx.web.media.db.DBUtils;

public class DatabaseLogger implements DownloadLogger {
    
    private Statement stmt;
    
    public DatabaseLogger() {
        stmt = DBUtils.createStatement();
    }
    
    @Override
    public void logDownload(String clientAddress, String printer, String media, String versionNum) {
        if(stmt != null) {
            try {
                // A new prepared statement is built on each call from the shared statement's
                // connection and is closed in the finally block. The client address goes into the
                // keyserial column, and versionNum is not stored.
                PreparedStatement insert = stmt.getConnection().prepareStatement("INSERT INTO Download (keyserial, printer, media, downloadtime) VALUES (?, ?, ?, ?);");
                
                try {
                    insert.setString(1, clientAddress);
                    insert.setString(2, printer);
                    insert.setString(3, media);
                    insert.setString(4, DBUtils.epochToTimeString(new Date().getTime()));
                    insert.executeUpdate();
                } finally {
                    insert.close();
                }
            } catch (SQLException e) {
                // A failed insert is printed and dropped, so the download itself goes on.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logInfo(String info) {
        return;
    }
}
