package onyx.framework.utils;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import onyx.framework.monitoring.DebugMonitor;

/**
 * Custom handler for error messages - displays formatted log messages in a section of
 * a 'debug' window.
 */
class DebugWindowHandler extends ConsoleHandler
{
    private JTextArea debugOutput;

    /**
     * Overrides default publish behaviour -- sends to the debug window text area instead of the console.
     *
     * @param record Log message.
     */
    @Override
	public void publish(LogRecord record)
    {
        // The text area exists only when debug monitoring was enabled at construction; otherwise
        // every record is dropped.
        if (debugOutput == null) // debug monitoring is disabled
            return;

        if (isLoggable(record))
        {
            String s;
                        
            Formatter fc = getFormatter();
            if (fc != null)
                s = fc.format(record);
            else // No formatter available, use default
                s = record.getMessage() + '\n';
                    
            // publish runs on the logging thread, not the Swing event thread.
            debugOutput.append(s);
        }
    }
    
    @Override
	public void close()
    {
        // NOP -- nothing to close
    }

    public DebugWindowHandler()
    {
        if (DebugMonitor.debugMonitoringEnabled())
        {
            debugOutput = new JTextArea(15, 30);
            DebugMonitor.addMonitor(new JScrollPane(debugOutput), "Error Log");
        }
    }

}
