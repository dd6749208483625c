package onyx.cutters.procut;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * Device-wide settings for the ProCut cutter. The driver only reads rotate180 from here.
 */
public class ProCutCutterSetting 
extends AbstractCutterSetting 
{


	/// Static Class Members /////////////////////////////

	// data storage directory = <working dir>/../Settings
	private static final String ROOT_DATA_STORE = (System
			.getProperty("user.dir"))
			+ File.separator + ".." + File.separator + "Settings";

	private static final String APP_DATA_STORE = "CutServerAppData";

	// settings data ////////////////////////////////////

	/** cutting mode (Speed/Standard/Quality) */
	public int mode;

	/** use the cutter default settings */
	public boolean UseCutterDefault;

	/** the important machine settings */

	public int defaultCutMethod;
	public boolean rotate180;


	/**
	 * The defaults are cut method 1, no rotation and Standard mode.
	 */
	public ProCutCutterSetting() {
		super();
		initTransients();
		this.settingName = "Default";

		defaultCutMethod = 1;
		this.rotate180= false;
		this.mode = 1;
		this.UseCutterDefault = false;


	}

	/**
	 * Setting the name also refreshes every open proxy.
	 */
	public void setName(String name) {
		settingName = name;
		proxyManager.updateProxies();
	}

	@Override
	public JComponent createProxy(UIProperty p, UIType type) {
		// Each call builds a new panel and registers it with the proxy manager.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel
	implements ActionListener, FocusListener, ChangeListener,IVisualProxy {
		private boolean constructed = false; // has the constructor been called?
		private boolean updating = false; // is this class updating?

		/** Setting Name Field */
		private JTextField nameField;
		/**
		 * Only the first focus on the name field selects its text.
		 */
		private boolean firstTime = true;

		// UI components of the cutter settings page
		private JLabel layerInstructions;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		public JComponent getComponent(){
			return this;
		}

		/**
		 * The panel is built once, on the first call. Later calls change nothing visible, so
		 * rotate180Check is not refreshed from the field.
		 */
		public void updateProxy(Object key) {
			// set that this class is updating
			updating = true;

			// build the swing components on first use
			if (!constructed) {

				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				JPanel settings= new JPanel();
				settings.setBorder(BorderFactory.createEtchedBorder( EtchedBorder.LOWERED));
				settings.setLayout(new SpringLayout());
				settings.setOpaque(false);


				JPanel scaleArea= new JPanel();
				scaleArea.setBorder(getTitledBorder(ProCutCutter.getString("scale")));
				scaleArea.setLayout(new SpringLayout());
				scaleArea.setOpaque(false);

				// outer panel holding the check options
				JPanel optionsPanel= new JPanel();
				optionsPanel.setLayout(new SpringLayout());
				optionsPanel.setOpaque(false);

				JPanel rotatePanel= new JPanel();
				rotatePanel.setLayout(new SpringLayout());
				rotatePanel.setOpaque(false);

				//Default Cutting Method RadioButtons
				
				JPanel defaultCuttingArea = new JPanel();
				defaultCuttingArea.setBorder(getTitledBorder(ProCutCutter.getString("default_method")));
				defaultCuttingArea.setLayout(new SpringLayout());
				defaultCuttingArea.setOpaque(false);


				// layer instructions label, centered

				layerInstructions = new JLabel(ProCutCutter.getString("layer_override_instructions"));
				layerInstructions.setAlignmentX(Component.CENTER_ALIGNMENT);

				rotate180Label = new JLabel(ProCutCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener (this);
				rotatePanel.add(rotate180Check);
				rotatePanel.add(rotate180Label);
				rotate180Check.setSelected(rotate180);
				// The grid is 1 row by 2 columns: the checkbox, then its label.
				LayoutUtil.makeCompactGrid(rotatePanel, 1, 2, 5, 5, 3, 3);

				//rotatePanel goes over to optionsPanel
				optionsPanel.add(rotatePanel);
				// The grid is a single cell holding rotatePanel.
				LayoutUtil.makeCompactGrid(optionsPanel, 1, 1, 5, 5, 3, 3);

				//end of drawing the swing tabs box.  Add a strut below the viewable area

				add(optionsPanel);
				add(Box.createVerticalStrut(10));

				constructed = true;
			}




			updating = false;

		}

		// no spinners on this page; nothing to update
		public void stateChanged(ChangeEvent e) {
			if(updating)
				return;
		}

		/**
		 * Update model on button presses
		 */
		
		public void actionPerformed(ActionEvent e) {
			// Only the rotate checkbox is wired to this listener, so only rotate180 is updated
			// here.
			if (e.getSource() == rotate180Check)
			{
				if(rotate180Check != null)
					rotate180 = rotate180Check.isSelected();
			}
		}






		////
		//// Focus Listener Methods
		////



		public void focusLost(FocusEvent objLost) {
		}


		/**
		 * nameField is never assigned in this class, so this comparison only matches a null
		 * source.
		 */
		public void focusGained(FocusEvent objGained) {

			if (objGained.getSource() == nameField) {
				if (firstTime){
					nameField.selectAll();
					firstTime = false;
				}
			}

		}

		//Used for creating borders in swings
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
					new TitledBorder(
							BorderFactory.createEtchedBorder(
									EtchedBorder.LOWERED), title),
									BorderFactory.createEmptyBorder(5,5,5,5));
		}

		/**
		 * Listener for the setting Name field
		 */
		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}
		
	}           // private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener 
}               // public class ProCutCutterSetting extends AbstractCutterSetting
