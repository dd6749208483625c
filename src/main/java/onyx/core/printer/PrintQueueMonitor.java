/*
 * Debug panel that samples the service's empty and filled counters on a Swing timer and shows them
 * as two bars plus the running ratio of average filled to average empty. The consumer thread calls
 * startTimer when a job starts and stopTimer when it ends. Each tick reads the service fields
 * directly and clears the display once consumerComplete is set.
 */
package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Print Queue Monitor
 * 
 * Shows a bar each for the filled and empty scanlines
 */
class PrintQueueMonitor extends JPanel implements ActionListener {
    JProgressBar filledBar, emptyBar;
    JLabel          ratioLabel;
    Timer            timer;
    
    double totalEmpty, totalFilled;
    long emptyZeroCount = 0, filledZeroCount = 0;
    long sampleCount = 0;
    final JNIPrintService service;

    public PrintQueueMonitor(JNIPrintService service) {
        super();
        
        this.service = service;
        // Both bars span 0 to NUM_SCANLINES, the full pool size.
        filledBar = new JProgressBar(0,service.NUM_SCANLINES);
        filledBar.setString("Filled Scanlines");
        filledBar.setStringPainted(true);

        emptyBar = new JProgressBar(0,service.NUM_SCANLINES);   
        emptyBar.setString("Empty Scanlines");
        emptyBar.setStringPainted(true);
        
        ratioLabel = new JLabel("");    
        
        super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        this.add(emptyBar);
        this.add(filledBar);
        
        this.add(Box.createVerticalStrut(5));
        
        this.add(ratioLabel);
        this.add(Box.createVerticalGlue());

        // With a zero delay the timer fires again as soon as it can, repeating until stopTimer.
        timer = new Timer(0,this);
    }
    
    public void startTimer() {
        timer.start();
        // Totals restart with each job, so the averages cover only the current one.
        totalEmpty = totalFilled = 0;
        sampleCount = 0;
    }
    
    public void stopTimer() {
        timer.stop();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Catch anything from the timer
        if(e.getSource() == timer) {
            if(!service.consumerComplete) { //Make sure we aren't done
                emptyBar.setValue(service.emptyCount);
                filledBar.setValue(service.filledCount);
                
                totalEmpty += service.emptyCount;
                totalFilled += service.filledCount;
                sampleCount++;
                
                //Calculate a ratio of average filled to average empty
                double avgFilled = totalFilled / sampleCount;
                double avgEmpty = totalEmpty / sampleCount;
                // Example: samples (F2, E8) and (F4, E6) average 3 and 7, for a ratio of about
                // 0.43; an average empty count of zero shows 0.0 instead of dividing.
                double ratio = (avgEmpty > 0) ? avgFilled / avgEmpty : 0.0;
                
                ratioLabel.setText("[F: "+ service.filledCount + "] [E: "+ service.emptyCount + "] " + Double.toString(ratio));
                updateUI();
            }
            else {
                emptyBar.setValue(0);
                filledBar.setValue(0);
                ratioLabel.setText("");
            }
        }
    }
}
