/*
 * Holds one cutter setting (a name, a default cut method code, a 180-degree rotation flag, a mode
 * and a use-cutter-default flag) and builds a Swing panel for editing it. createProxy registers a
 * new ConfigurationProxy with the inherited proxy manager. The proxy builds its widgets on its
 * first updateProxy call, seeding them from the outer fields. After that, its listeners write the
 * user's choices straight back into those fields, and several proxies may share them.
 */
package onyx.cutters.icut;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

public class ZCCCutterSetting extends AbstractCutterSetting
	{
	// Static Data
	// Settings directory, one level above the working directory.
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator 
																						+ ".." + File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";

	// Loadable data members
	public boolean UseCutterDefault;
	/**
	 * Stored as the code of the selected radio button; any value other than 0 or 2 is shown as
	 * thru cut and then written back as 1.
	 */
	public int defaultCutMethod;
	public int mode;
	/**
	 * Seeds the checkbox when a proxy is built and is rewritten on each checkbox action.
	 */
	public boolean rotate180;

	public ZCCCutterSetting() {
		// This will cause all of the transient objects to be 
		// initialized to the correct settings for each application
		initTransients();

		settingName = "Default";
		// 0 = none, 1 = thru cut, 2 = kiss cut
		defaultCutMethod = 1;
		rotate180=false;
		mode=1;
		UseCutterDefault = false;

		}

	/**
	 * Unlike the LabelListener path, this also asks the proxy manager to refresh its registered
	 * proxies after storing the name.
	 */
	public void setName(String nName)
		{
		settingName = nName;
		proxyManager.updateProxies();
		}
	
	/**
	 *  Create the appropriate proxy when we are using the simplified property classes.
	 */
	public JComponent createProxy(
			UIProperty property,
			UIType type) {
		
		// Each call makes a new, empty panel; its widgets exist only after updateProxy has run on
		// it.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * A panel that edits the outer instance's fields directly, with no copy of its own, so edits
	 * take effect at once.
	 */
	private class ConfigurationProxy extends JPanel
			implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		private boolean constructed = false;
		private boolean updating = false;
		private JTextField nameField;
		private boolean firstTime = true;
		private JLabel layerInstructions;
		private JLabel defaultThruCutLabel;
		private JRadioButton defaultMethodNone;
		private JRadioButton defaultMethodThrucut;
		private JRadioButton defaultMethodKisscut;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;
		private JButton mediaMatchButton;

        public JComponent getComponent() {
            return this;
        }

		/**
		 *  Update the proxy content from the model.
		 */
		public void updateProxy(
				Object value) {
				
			// Held true for the whole update so stateChanged returns early while widgets are being
			// built or synced.
			updating = true;
			// Widgets are built on the first call only; later calls skip straight to the
			// radio-to-code sync below.
			if (!constructed) {
				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				JPanel bothpanels = new JPanel();
				bothpanels.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				bothpanels.setLayout(new SpringLayout());
				bothpanels.setOpaque(false);
				
				JPanel mediapanel = new JPanel();
				mediapanel.setBorder(getTitledBorder(ZCCCutter.getString("scale")));
				mediapanel.setLayout(new SpringLayout());
				mediapanel.setOpaque(false);
				
				JPanel leftpanels = new JPanel();
				leftpanels.setLayout(new SpringLayout());
				leftpanels.setOpaque(false);
				
				JPanel nestpanel = new JPanel();
				nestpanel.setLayout(new SpringLayout());
				nestpanel.setOpaque(false);
				
				JPanel layerpanel = new JPanel();
				layerpanel.setBorder(getTitledBorder(ZCCCutter.getString("default_method")));
				layerpanel.setLayout(new SpringLayout());
				layerpanel.setOpaque(false);
				
				mediaMatchButton = new JButton(ZCCCutter.getString("media_match"));
				mediaMatchButton.addActionListener(this);
				mediaMatchButton.setAlignmentX(Component.CENTER_ALIGNMENT);

				layerInstructions = new JLabel(ZCCCutter.getString("layer_override_instructions"));
				layerInstructions.setAlignmentX(Component.CENTER_ALIGNMENT);
				
				rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				
				nestpanel.add(rotate180Check);
				nestpanel.add(rotate180Label);
				// setSelected does not fire action events, so seeding from rotate180 does not loop
				// back through actionPerformed.
				rotate180Check.setSelected(rotate180);
				LayoutUtil.makeCompactGrid(nestpanel, 1, 2, 5, 5, 3, 3);
				
				defaultMethodNone = new JRadioButton(ZCCCutter.getString("none"));
				defaultMethodThrucut = new JRadioButton(ZCCCutter.getString("thrucut"));
				defaultMethodKisscut = new JRadioButton(ZCCCutter.getString("kisscut"));
				layerpanel.add(defaultMethodNone);
				layerpanel.add(defaultMethodThrucut);
				layerpanel.add(defaultMethodKisscut);
				// Grouping makes the three buttons exclusive, so exactly one stays selected after
				// the seeding below.
				ButtonGroup bg = new ButtonGroup();
				bg.add(defaultMethodNone);
				bg.add(defaultMethodThrucut);
				bg.add(defaultMethodKisscut);
				defaultMethodNone.addActionListener(this);
				defaultMethodThrucut.addActionListener(this);
				defaultMethodKisscut.addActionListener(this);
				// Preselects thru cut as the fallback, which the chain below then overrides for
				// codes 0 and 2.
				defaultMethodThrucut.setSelected(true);
				if (defaultCutMethod == 0) {
					defaultMethodNone.setSelected(true);
				} else if (defaultCutMethod == 2) {
					defaultMethodKisscut.setSelected(true);
				} else {
					defaultMethodThrucut.setSelected(true);
				}
				LayoutUtil.makeCompactGrid(layerpanel,3, 1, 5, 5, 3, 3);

				leftpanels.add(nestpanel);
				leftpanels.add(layerpanel);
				LayoutUtil.makeCompactGrid(leftpanels, 2, 1, 5, 5, 3, 3);

				add(leftpanels);
				
				add(Box.createVerticalStrut(10));
				add(mediaMatchButton);
				
				constructed = true;
			} // if not constructed
			// Runs on every call and normalizes the stored code: if defaultCutMethod was 7, thru
			// cut was selected above, so 7 becomes 1 here.
			if (defaultMethodNone.isSelected()) {
				defaultCutMethod = 0;
			} else if (defaultMethodKisscut.isSelected()) {
				defaultCutMethod = 2;
			} else {
				defaultCutMethod = 1;
			}
			updating = false;
		} //proxy update

        /**
         * Handle change events; ignored while the proxy is updating.
         */
        public void stateChanged(
            ChangeEvent e) {
            
            if (updating) {
                return;
            }
        }
        
		public void actionPerformed(ActionEvent e)
			{
			// The media match button opens its dialog and returns before the radio sync, leaving
			// defaultCutMethod untouched.
			if (e.getSource() == mediaMatchButton) {
				ErrorLog.getInstance().logDebug("Creating ZCCMediaMatchDialog");
				ZCCMediaMatchDialog dlg = null;
				ErrorLog.getInstance().logDebug("Entering Try block");
				try {
					ErrorLog.getInstance().logDebug("setCursor");
					// The wait cursor covers only dialog construction; finally restores it even if
					// construction throws, and the exception then skips setVisible.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					ErrorLog.getInstance().logDebug("dlg = new ZCCMediaMatchDialog");
					dlg = new ZCCMediaMatchDialog(this, true, ZCCCutterSetting.this);
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
				// Shown outside the try so the normal cursor is back before the dialog appears.
				dlg.setVisible(true);
				return;
			}
			// Every other action, whether from a radio button or the checkbox, re-derives the code
			// from the radios.
			if (defaultMethodNone.isSelected()) {
				defaultCutMethod = 0;
			} else if (defaultMethodKisscut.isSelected()) {
				defaultCutMethod = 2;
			} else {
				defaultCutMethod = 1;
			}
			// Only the checkbox changes rotate180; radio actions leave it as it was.
			if ((e.getSource() == rotate180Check) && (rotate180Check!=null))
				{
				rotate180=rotate180Check.isSelected();
				}
			}

		public void focusGained(FocusEvent e)
			{
			// Selects the whole name on the first focus gain only, so typing then replaces it;
			// later focus gains keep the caret.
			if ((e.getSource() == nameField) && (firstTime))
				{
				nameField.selectAll();
				firstTime = false;
				}

			}

		public void focusLost(FocusEvent e)
			{
			}
		/**
		 * Wraps the titled etched border around a 5-pixel empty inset so contents sit clear of the
		 * title line.
		 */
		private Border getTitledBorder(
				String titlestring) {
			
			return BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
							titlestring),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Copies the entire field text into settingName on each insert, remove or attribute
		 * change, without refreshing other proxies.
		 */
		private class LabelListener implements DocumentListener
			{

			public void insertUpdate(DocumentEvent e)
				{
				settingName = nameField.getText();
				}

			public void removeUpdate(DocumentEvent e)
				{
				settingName = nameField.getText();
				}

			public void changedUpdate(DocumentEvent e)
				{
				settingName = nameField.getText();
				}

			}

		} //ConfigurationProxy
	}
