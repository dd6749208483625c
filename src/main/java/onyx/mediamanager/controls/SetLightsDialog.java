package onyx.mediamanager.controls;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Minimal dialog asking the user for a value by which to adjust the lights.
 */
@LanguageResourceKey("mediamanager/steps")
public class SetLightsDialog extends BasicDialog implements DialogListener
{
	/** True if the ok button was pressed. */
	private boolean okPressed =false;
	
	/** Spinner for percentage */
	private PercentEdit spinner;
	
	/**
	 * Constructor
	 * 
	 * @param hostComponent the parent component
	 */
	public SetLightsDialog(Component hostComponent) 
	{
		super(hostComponent, true);
		
		setTitle(getString("set_lights"));
		setIconsOnButtons(false);
		
		// dialog buttons
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// Accept and cancel dispose the dialog themselves rather than relying on the base class.
		setDisposeOnAction(false);
		
		// dialog return value
		setListener(this);
				
		JPanel panel = new JPanel();
		panel.setLayout(new StackedBorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Starts at 0.8, limited to 0 to 1 in steps of 0.01, so 80% is the default and each click
		// moves one percent.
		spinner = new PercentEdit(0.8, 0d, 1d, .01d);
		// Pinning the maximum to the preferred size stops the box layout from stretching the
		// spinner, so the glue on either side centres it.
		spinner.setMaximumSize(spinner.getPreferredSize());
		
		panel.add(new JLabel(getString("set_lights_to_percent")), "North");
		
		JPanel centerPanel = new JPanel();
		centerPanel.setOpaque(false);
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.add(Box.createHorizontalGlue());
		centerPanel.add(spinner);
		centerPanel.add(Box.createHorizontalGlue());
				
		panel.add(centerPanel, "North");
			
		setView(panel);
	}
	
	/** Returns percent as a double, [0 1] */
	public double getPercent()
	{
		// Still returns the spinner value after cancel; callers should check okPressed first.
		return spinner.getPercentValue();
	}
	
	/**
	 * getter: returns true if ok pressed 
	 * @return true if ok pressed
	 */
	public boolean okPressed()
	{
		return okPressed;
	}	
	
	public void accept() 
	{
		// Only accept sets this; cancel and closing the window leave it false.
		okPressed = true;
		dispose();
	}
	
	public void cancel() {
		dispose();
	}
	
	/** Runs when the user clicks the help button. */
	public void help() {
	}
	
	/**
     * Convenience method to fetch a string from the language resources
     * 
     * @param key
     *            key within this class
     * @return value of string
     */
    private String getString(String key) 
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }
}
