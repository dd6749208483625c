package onyx.framework.utils;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;

/**
 * Error logging class -- This should be used for any console 'out' messages, such as
 * debug messages, major warnings, export logs, or any information that we would like
 * to see a central collection of, either for real time monitoring of an application,
 * catching of bugs, or viewing a history of behaviour.
 *
 * This class maintains references to three handlers, which can manage the collection of
 * messages at different levels:
 *  - Log File Handler
 *  - Console Handler
 *  - Debug Window Handler
 *
 * @see java.util.logging.Level in docs for a list of log levels
 */
public class ErrorLog 
{
    /**
     * Relative path, so the log is written to the process working directory.
     */
    private static final String filename = "error.log";

    /**
     * Access to underlying logging class.
     */
	@GuardedBy (value="this")
    private Logger log;


    /**
     * Lazily creates the single shared instance.
     */
    private static class ErrorLogHolder
    {
        /**
         * The holder class is initialised only on the first getInstance call, and the JVM makes
         * that initialisation thread-safe without explicit locking.
         */
        static final ErrorLog instance = new ErrorLog();
    }


    /**
     * Accessor to retrieve the static instance contained in the Holder pattern.
     *
     * @return The shared ErrorLog instance.
     */
	public static ErrorLog getInstance() 
    {
		return ErrorLogHolder.instance;
	}


    /**
     * Not public; use getInstance() to obtain the shared instance.
     */
	ErrorLog() 
    {
        // Top level Onyx logger
		log = Logger.getLogger("onyx");
        // Without this each record would also reach the root logger's console handler and print
        // twice.
        log.setUseParentHandlers(false); // ensures this logger won't also be logged to the root namespace

        /////// Default handlers -- NOTE: Keep any specialized formatting details out of this constructor
        FileHandler    logHandler = null;

        try 
        {
        	// append is false, so every run truncates the previous log; if the file cannot be
        	// opened only console and debug window output remain.
        	logHandler		= new FileHandler(filename, false /* do NOT append to existing file */); // Opens the file/enables the logging

            // Set up the custom formatting
            logHandler.setEncoding("UTF-8");
            logHandler.setFormatter(new OnyxFormatter());
		} catch(IOException e) 
        {
            System.err.println("Error opening log file: " + e.getMessage());
		}

        // Output to the default console section
		ConsoleHandler  conHandler		= new ConsoleHandler();
        conHandler.setFormatter(new OnyxFormatter());

        // In program debug window
        DebugWindowHandler debugHandler = new DebugWindowHandler();
        debugHandler.setFormatter(new OnyxFormatter());

        // Attach the log file, if it could be opened
        if (logHandler != null)
		    log.addHandler(logHandler);
        // Attach the console handler
		log.addHandler(conHandler);
        // Attach the debug window handler
        log.addHandler(debugHandler);
    }


    /**
     * Internal method -- gets the line number and source file where the logging statement
     * was called.  Used in the formatted output.
     *
     * THIS MUST NOT BE REMOVED. Without this as an
     * intermediate stage, the source info will reference the actual logger method that
     * calls <code>log.severe(msg)</code> instead.
     * 
     * @return The line number and source file, in the form {filename:line_number}
     */
    private static String getSourceInfo()
    {
        // Index 3 holds only while every public log method calls getSourceInfo directly; any extra
        // wrapper layer shifts the reported location to the wrong frame.
        final int callOrigin = 3; // existing stack trace is {getStackTrace}->{getSourceInfo}->{exported_method}->{origin}
        StackTraceElement curStack = Thread.currentThread().getStackTrace()[callOrigin]; // The caller of the logging method

        String filename = curStack.getFileName();
        int lineNumber  = curStack.getLineNumber();

        // Frames without debug info give a null file or a negative line, and then the prefix is
        // left out.
        if (filename == null || lineNumber < 0)
            return "";

        return String.format("{%s:%d} ", filename, lineNumber);
    }


    /**
     * Sets the logging level threshold of the messages sent to this log.
     *
     * @param newLevel Change the threshold of which messages are logged, applied to
     *  the logger and all of its handlers.
     */
    public synchronized void setLevel(Level newLevel)
    {
        log.setLevel(newLevel);

        // Handlers filter on their own level too, so only setting the logger level would still
        // leave each handler's default threshold in force.
        for (Handler curHandler : log.getHandlers())
            curHandler.setLevel(newLevel);
    }


    /**
     * Logs an error message.  
     * 
     * @param message
     */
	public synchronized void logError(String message) 
    {
        log.severe(getSourceInfo() + message);
	}


    /**
     * Logs a warning message.
     * 
     * @param message
     */
	public synchronized void logWarning(String message) 
    {
        log.warning(getSourceInfo() + message);
	}

    
	/**
     * Logs informational messages (does not contain a warning or error).
     * 
     * @param message
     */
	public synchronized void logInfo(String message) 
    {
        log.info(getSourceInfo() + message);
	}

    /**
     * Logs informational messages relating to configuration changes.
     * @param message
     */
    public synchronized void logConfig(String message)
    {
        log.config(getSourceInfo() + message);
    }

    /**
     * Logs verbose messages which are relatively unimportant.
     * @param message
     */
    public synchronized void logVerbose(String message)
    {
        log.fine(getSourceInfo() + message);
    }


	/**
     * Logs debugging messages. Should be removed when not needed. 
     * 
     * @param message
     */
	public synchronized void logDebug(String message) 
    {
        // Finest records are hidden unless setLevel has lowered the threshold, because the logger
        // and console handler default to higher levels.
        log.finest(getSourceInfo() + message);
	}



}
