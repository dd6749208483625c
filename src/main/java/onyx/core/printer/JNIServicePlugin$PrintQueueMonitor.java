/*
 * A panel that shows how full the plugin's empty and filled scanline queues are while a print job
 * runs, sampled by a Swing timer. The consumer calls startTimer when the job starts and stopTimer
 * during cleanup. On each tick the panel reads the plugin's shared atomic counters and updates two
 * bars. It also keeps running averages so the label can show the long-run ratio of filled to empty
 * slots. Once the plugin's consumerComplete flag is set, the bars and the label are cleared.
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

/** Debug monitor showing the fill state of the print scanline queues */

class JNIServicePlugin$PrintQueueMonitor extends JPanel implements ActionListener {
	private JProgressBar filledBar, emptyBar;
	private JLabel ratioLabel;
	private Timer timer;
	/**
	 * Running sums of the sampled counts, reset by startTimer so each job's averages start fresh.
	 */
	private double totalFilled, totalEmpty;
	private long sampleCount = 0;
	final JNIServicePlugin plugin;

	/** Creates a new instance of PrintQueueMonitor */
	public JNIServicePlugin$PrintQueueMonitor(JNIServicePlugin parent) {
		super();
		plugin = parent;

		filledBar  = new JProgressBar(0, plugin.NUM_SCANLINES);
		filledBar.setString("Filled Scanlines");
		filledBar.setStringPainted(true);
		emptyBar   = new JProgressBar(0, plugin.NUM_SCANLINES);
		emptyBar.setString("Empty Scanlines");
		emptyBar.setStringPainted(true);
		ratioLabel = new JLabel("");

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(emptyBar);
		this.add(filledBar);
		this.add(Box.createVerticalStrut(5));
		this.add(ratioLabel);
		this.add(Box.createVerticalGlue());

		// A zero delay means ticks follow each other with no pause for as long as the timer runs.
		timer = new Timer(0, this);
	} //  JNIServicePlugin$PrintQueueMonitor( JNIServicePlugin parent )

	public void startTimer(){
		timer.start();
		totalEmpty = 0;
		totalFilled = 0;
		sampleCount = 0;
	}

	public void stopTimer(){
		timer.stop();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == timer) {
			if(!plugin.consumerComplete.get()){
				emptyBar.setValue(plugin.emptyCount.get());
				filledBar.setValue(plugin.filledCount.get());
				totalEmpty  += plugin.emptyCount.get();
				totalFilled += plugin.filledCount.get();
				sampleCount++;
				// Averages over all samples since startTimer. For example, filled counts 6 and 4
				// with empty counts 4 and 6 give averages of 5 and 5, so the ratio is 1.0.
				double emptyAverage  = totalEmpty  / sampleCount;
				double filledAverage = totalFilled / sampleCount;
				double ratio = 0;
				// A zero empty average leaves the ratio at 0 instead of dividing by zero.
				if(emptyAverage > 0){
					ratio = filledAverage / emptyAverage;
				}
				// The counters are read again here, so the label can differ from the bar values
				// set just above.
				ratioLabel.setText("[F: " + plugin.filledCount + "] [E: " + plugin.emptyCount + "] " + Double.toString(ratio));
				updateUI();
			}else{
				emptyBar.setValue(0);
				filledBar.setValue(0);
				ratioLabel.setText("");
			}
		}
	} //  actionPerformed( ActionEvent e ) { ... }

}
