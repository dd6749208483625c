/*
 * Holds X and Y offset values for a Roland CJ/SC cutter and provides a Swing panel to edit them.
 * Both offsets start at 0 within the range -10000..10000. Each proxy from createProxy is
 * registered with proxyManager; on updateProxy it builds its spinners once and then copies the
 * current offsets into them. Spinner edits flow back into the public offset fields through
 * stateChanged. The updating flag keeps the values that updateProxy pushes into the models from
 * being written back.
 */
package onyx.cutters.roland.cjsj;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Settings for the Roland CJ/SC cutters: X and Y offsets.
 */
@LanguageResourceKey("cutters/roland")
public class RolandCJSJCutterSetting  extends AbstractCutterSetting  {	

	/**
	 * These bounds are set only by the constructor and serve only as the spinner model limits.
	 */
	private int xOffsetMin, xOffsetMax;	
	public int xOffsetValue;

	private int yOffsetMin, yOffsetMax;
	public int yOffsetValue;
	
	public RolandCJSJCutterSetting(){
		initTransients();
		
		// The default name comes from the localized resources, looked up through getString with
		// the key default.
		settingName = getString("default");
		
		xOffsetMin = -10000;
		xOffsetMax = 10000;
		xOffsetValue = 0;
		
		yOffsetMin = -10000;
		yOffsetMax = 10000;
		yOffsetValue = 0;
	}
	
	public void setName(final String name){
		// When queueActiveMethod reports that it has queued the message, this call returns and
		// leaves the work to performAction, which calls setName again. Only a call for which it
		// returns false assigns the name and asks proxyManager to refresh its proxies.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setName(name);
			}
		}))
			return;
		
		settingName = name;
		proxyManager.updateProxies();
	}
	
	/**
	 * The property and type arguments are ignored. Each call builds a new ConfigurationProxy, so
	 * several panels can show this setting, and all of them are registered with the same
	 * proxyManager that setName refreshes.
	 */
	public JComponent createProxy(UIProperty property, UIType type){
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	/**
	 * Resolves localized text for this object's runtime class.
	 */
	private String getString(String key){
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
	
	private class ConfigurationProxy extends JPanel 
		implements 	FocusListener,
					ChangeListener,
					IVisualProxy{
		
		/**
		 * Set once the components exist, so updateProxy builds them only on its first call.
		 */
		boolean constructed = false;		

		JSpinner xOffsetSpinner;
		SpinnerNumberModel xOffsetModel;
		
		
		JSpinner yOffsetSpinner;
		SpinnerNumberModel yOffsetModel;

		private boolean firstTime = true;

		/**
		 * True while updateProxy writes into the models, so stateChanged ignores the change events
		 * those writes fire.
		 */
		private boolean updating;
		
		@Override
		public JComponent getComponent() {
			return this;
		}
		
		public void updateProxy(Object object) {
			updating = true;
			if (!constructed){
				setLayout(new BorderLayout());		
				setOpaque(false);
				
				JLabel xLabel = new JLabel("X Offset");
				// SpinnerNumberModel throws IllegalArgumentException if the current offset lies
				// outside its bounds, so the value fields must be within min..max when the first
				// update runs.
				xOffsetModel = new SpinnerNumberModel(xOffsetValue, xOffsetMin,xOffsetMax,1);
				xOffsetSpinner = new JSpinner(xOffsetModel);
				xOffsetSpinner.addChangeListener(this);

				JLabel yLabel = new JLabel("Y Offset");
				yOffsetModel = new SpinnerNumberModel(yOffsetValue, yOffsetMin,yOffsetMax,1);
				yOffsetSpinner = new JSpinner(yOffsetModel);
				yOffsetSpinner.addChangeListener(this);
				

				//fix prefered sizes
				Dimension d = xLabel.getPreferredSize();
				d.width = Math.max(d.width, xLabel.getPreferredSize().width);
				xLabel.setPreferredSize(d);
				xLabel.setMinimumSize(d);
				xLabel.setMaximumSize(d);
				xLabel.setSize(d);

				yLabel.setPreferredSize(d);
				yLabel.setMinimumSize(d);
				yLabel.setMaximumSize(d);
				yLabel.setSize(d);
				
				
				JPanel offsetXPanel = new JPanel();
				offsetXPanel.setLayout(new BoxLayout(offsetXPanel, BoxLayout.X_AXIS));
				
				offsetXPanel.add(xLabel);
				offsetXPanel.add(Box.createHorizontalStrut(5));
				offsetXPanel.add(xOffsetSpinner);
				offsetXPanel.add(Box.createHorizontalGlue());
				
				JPanel offsetYPanel = new JPanel();
				offsetYPanel.setLayout(new BoxLayout(offsetYPanel, BoxLayout.X_AXIS));
				offsetYPanel.add(yLabel);
				offsetYPanel.add(Box.createHorizontalStrut(5));
				offsetYPanel.add(yOffsetSpinner);
				offsetYPanel.add(Box.createHorizontalGlue());
				
				JPanel mainPanel = new JPanel();
				mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
				Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
				mainPanel.setBorder(BorderFactory.createCompoundBorder(
											BorderFactory.createTitledBorder(getString("settings")),
											emptyBorder));
		
				mainPanel.add(Box.createVerticalGlue());
				mainPanel.add(offsetXPanel);
				mainPanel.add(Box.createVerticalGlue());
				mainPanel.add(offsetYPanel);
				mainPanel.add(Box.createVerticalStrut(5));
				
				this.add(mainPanel, BorderLayout.CENTER);
				
				constructed = true;
			}
			// This runs on every update, so values changed elsewhere reach a panel that is already
			// built. For example, if xOffsetValue is set to 250, the panel shows 250 after the
			// next updateProxy.
			xOffsetModel.setValue(xOffsetValue);
			yOffsetModel.setValue(yOffsetValue);
			
			updating = false;
		}
		
		public void focusGained(FocusEvent e) {
		}
		
		public void focusLost(FocusEvent e) {
		}
		
		public void actionPerformed(ActionEvent e) {	
		}
		
		public void stateChanged(ChangeEvent e) {
			if (updating)
				return;
			
			if (e.getSource() == xOffsetSpinner){
				// The model was built from int values, so getValue returns an Integer, which the
				// cast unboxes into the outer setting's field.
				RolandCJSJCutterSetting.this.xOffsetValue = (Integer)xOffsetModel.getValue();
			}else if (e.getSource() == yOffsetSpinner){
				RolandCJSJCutterSetting.this.yOffsetValue = (Integer)yOffsetModel.getValue();
			}
			
		}
		
		private Border getTitledBorder(String heading){
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) , heading),
					BorderFactory.createEmptyBorder(5,5,5,5));
		}
	}
}
