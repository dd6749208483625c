package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Panel used to monitor the print queue while printing is in the process
 */
class PrintQueueMonitor extends JPanel implements ActionListener
{
    /** Progressbar for showing the filled blocks in queue */
    private JProgressBar filledBar;
    private Timer timer;
    /**
     * Running sum of sampled queue sizes; with sampleCount it gives an average fill.
     */
    private double totalFilled;
    private long sampleCount = 0;	
    final RasterServicePlugin plugin;
	
    /**
     * Constructor
     */
    public PrintQueueMonitor(RasterServicePlugin plugin)
    {
        super();
        this.plugin = plugin;
        filledBar = new JProgressBar(0, plugin.num_queued_blocks);
        filledBar.setString("Filled Blocks");
        filledBar.setStringPainted(true);	
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(filledBar);
        add(Box.createVerticalStrut(5));
        add(Box.createVerticalGlue());
		
        // A zero delay fires as often as the Swing event queue allows.
        timer = new Timer(0, this);
    }
	
    /**
     * Turn on the timer
     */
    public void startTimer()
    {
        timer.start();
        // Totals are reset on every start so each job is sampled separately.
        totalFilled = 0;
        sampleCount = 0;
    }
	
    /**
     * Stop the timer
     */
    public void stopTimer()
    {
        timer.stop();
    }
	
    /**
     * Listens to the timer and updates the progressbars
     * @param e The timer event
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == timer) 
        {
            // Once the consumer has stopped the bar is pinned to zero instead of showing stale
            // leftovers.
            if( !plugin.consumerStopped.get() )
            {
                filledBar.setValue(plugin.filledDataQueue.size());
                totalFilled += plugin.filledDataQueue.size();		
                sampleCount++;
                updateUI();
            }
            else
            {
                filledBar.setValue(0);
            }
        }
    }
}
