/*
 * Holds the cutter's configuration: a display name, an ordered queue of HPGL settings, and a flag
 * choosing manual or software registration-mark detection. The flag changes only through
 * setManualMarkDetect, which may hand the change to the active delegate, and then asks the proxy
 * manager to refresh its proxies. createProxy builds a panel listing the user-configurable HPGL
 * settings plus a manual-alignment checkbox, and the name field writes back into settingName as
 * the user types.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The settings for the Mimaki CF cutter.
 */
public class MimakiCFCutterSetting extends AbstractCutterSetting {
	
    /**
     * Starts true, so doSoftwareMarkDetect is false by default.
     */
    private boolean manualMarkDetect;
    /**
     * getSettings hands out this same list, not a copy, so callers see and can change its
     * contents.
     */
    private LinkedList<HPGLSetting> settings; //settings command queue.  

    /** Creates a new MimakiCFCutterSetting object with the default
     * name and default values. */
    public MimakiCFCutterSetting() {
	super();
	// Runs before settings is assigned, so the HPGL loop in initTransients is skipped here.
	initTransients();
	settings = new LinkedList<HPGLSetting>();
	settingName = MimakiCutter.getString("default");
	manualMarkDetect = true;
    }

    public MimakiCFCutterSetting(LinkedList<HPGLSetting> list) {
	this();
	// Appends after the defaults are in place; a null list throws at addAll.
	settings.addAll(list);
    }

    @Override
    public void initTransients() {
	super.initTransients();

	// Null during construction, when initTransients is reached before the list exists.
	if (settings != null) {
	    for (HPGLSetting setting : settings) {
		setting.initTransients();
	    }
	}
    }

    private void setManualMarkDetect(final boolean value) {
	// When queueActiveMethod returns true, the call is queued as a message that re-enters this
	// method later, and this call returns without touching the field.
	if (activeDelegate.queueActiveMethod(new IActiveMessage() {
		public void performAction() {
		    setManualMarkDetect(value);
		}})) return;
	manualMarkDetect = value;
	proxyManager.updateProxies();
    }
    
    public Collection<HPGLSetting> getSettings() {return settings;}
    
    public boolean doSoftwareMarkDetect() {return !manualMarkDetect;}

    @Override
	public JComponent createProxy(UIProperty roleIntent, UIType role) {
		// Only the configuration role gets a panel registered with the proxy manager; any other
		// role gets an empty, unregistered panel.
		if (roleIntent == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
		return new JPanel();
	}

    /** Configuration proxy for the Mimaki cutter settings panel. */
    private class ConfigurationProxy extends JPanel 
	implements ActionListener, FocusListener, IVisualProxy {

	/**
	 * constructed makes the layout get built once; updating masks checkbox events while the proxy
	 * is refreshing itself.
	 */
	boolean constructed = false;
	JTextField nameField;
	boolean firstTime = true;
	private boolean updating = false;
	private JCheckBox manualMarkDetectChk;
	
	public ConfigurationProxy() {
	    super();
	    updateProxy(new Object());
	}
	
	public JComponent getComponent() {return this;}
	
	public void updateProxy(Object hint) {
	    // While true, actionPerformed ignores events.
	    updating = true;

	    if (!constructed) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setAlignmentX(CENTER_ALIGNMENT);

		// The name
		JLabel label = new JLabel(MimakiCutter.getString("name"));
		nameField = new JTextField();
		nameField.getDocument().addDocumentListener(new LabelListener());
		nameField.addFocusListener(this);

		JPanel namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.add(label);
		namePanel.add(Box.createHorizontalStrut(5));
		namePanel.add(nameField);
		add(namePanel);
		add(Box.createVerticalStrut(10));

		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());

		int row = 0;
		for (HPGLSetting hpglSetting : settings) {
		    // Skipped settings add no row, so row counts only the label/editor pairs actually
		    // added, which makeCompactGrid needs to lay out the grid.
		    if (!hpglSetting.isUserConfigurable()) continue;
		    JLabel name = new JLabel();
		    JLabel dummyUnits = null;
	
		    name.setText(hpglSetting.getName());
						
		    JComponent a = hpglSetting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
		    if(a instanceof JComponent)
			a.setOpaque(false);
		    panel.add(name);
		    panel.add(a);
						
		    row++;
		}
		manualMarkDetectChk = new JCheckBox();
		manualMarkDetectChk.addActionListener(this);
		panel.add(new JLabel(MimakiCutter.getString("manual_alignment")));
		panel.add(manualMarkDetectChk);
		// Set only on the first build; later updateProxy calls refresh the name field but not this
		// checkbox.
		manualMarkDetectChk.setSelected(manualMarkDetect);
		row++;

		LayoutUtil.makeCompactGrid(panel, row, 2,
					   5, 5, 3, 3);

		panel.setOpaque(false);
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setOpaque(false);
		wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.X_AXIS));
		wrapperPanel.add(Box.createHorizontalGlue());
		wrapperPanel.add(panel);
		wrapperPanel.add(Box.createHorizontalGlue());

		// Set uniform widths
		int width = Math.max(panel.getPreferredSize().width, 
				     nameField.getPreferredSize().width);

		Dimension panelPrefSize = panel.getPreferredSize();
		panelPrefSize.width = width;
		panel.setSize(panelPrefSize);			
		panel.setMaximumSize(panelPrefSize);
		panel.setMinimumSize(panelPrefSize);			

		Dimension textPrefSize = nameField.getPreferredSize();
		textPrefSize.width = width;
		nameField.setSize(textPrefSize);
		nameField.setMaximumSize(textPrefSize);
		nameField.setMinimumSize(textPrefSize);			

		add(wrapperPanel);

		constructed = true;
	    }

	    // setText fires the document listener, which rewrites settingName from the field text.
	    nameField.setText(settingName);
	    updating = false;
	}

	public void actionPerformed(ActionEvent e) {
		if (updating) return;
		if (e.getSource() == manualMarkDetectChk) {
		    setManualMarkDetect(manualMarkDetectChk.isSelected());
		}
	}
		
	public void focusGained(FocusEvent e) {
		// Selects the name only on the first focus gain, so later clicks keep the caret.
		if (firstTime) {
			nameField.selectAll();
			firstTime = false;
		}
	}
	
	public void focusLost(FocusEvent e) {}
		
	private class LabelListener implements DocumentListener {
		/**
		 * Every edit copies the whole text into settingName, even while updating is true.
		 */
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
	}
}
