/*
 * Writes download records and timestamped info lines, each appended to its own file in a
 * configurable directory. A static getInstance keeps one shared logger per directory and replaces
 * it when a different directory is asked for. The two file locations are static, so every instance
 * follows the latest directory.
 */
package onyx.web.media.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * Appends download and info entries to log files in a log directory. A failure to open a log
 * file is ignored and the entry is dropped.
 */
public class FileLogger implements DownloadLogger {
    private static FileLogger logger;
    private static final String DOWNLOAD_LOG_NAME = "download.log";
    private static final String INFO_LOG_NAME = "info.log";
    private static File downloadLogFile;
    private static File infoLogFile;
    private static String logDirectory;

    public static synchronized FileLogger getInstance(String logPath) {
        // Directories are compared without case, so logs and LOGS reuse the same instance. The
        // first call's path may be null, which puts both files in the working directory.
        if (logger == null || !logPath.equalsIgnoreCase(logDirectory)) {
            logDirectory = logPath;
            logger = new FileLogger(logPath);
        }

        return logger;
    }

    private FileLogger(String logPath) {
        downloadLogFile = new File(logPath, DOWNLOAD_LOG_NAME);
        infoLogFile = new File(logPath, INFO_LOG_NAME);
    }

    public synchronized void logDownload(String clientAddress, String printer, String media, String version) {
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(downloadLogFile, true);

            PrintWriter writer = new PrintWriter(os);

            // Columns are tab-separated and end in CRLF, in the order date, client address,
            // version, printer, media, which differs from the parameter order. The date has no
            // time of day and uses the default locale.
            writer.append(String.format("%s\t%s\t%s\t%s\t%s\r\n", DateFormat
                    .getDateInstance().format(new Date()), clientAddress, version,
                    printer, media));

            writer.close();
        } catch (FileNotFoundException e) {

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    public void logInfo(String info) {
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(infoLogFile, true);

            PrintWriter writer = new PrintWriter(os);

            writer.append(String.format("[%s] %s\r\n", DateFormat
                    .getDateTimeInstance().format(new Date()), info));

            writer.close();
        } catch (FileNotFoundException e) {

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
