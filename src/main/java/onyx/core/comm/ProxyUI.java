package onyx.core.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.ParallelPort;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.LayoutUtil;

/**
 * The ProxyUI class is the UI implementation of the LPTPort Object in
 * the running document.
 */
class ProxyUI extends JPanel implements ActionListener,IVisualProxy {
	/**
	 * The combos read the owner's fields and write them back only through active object messages,
	 * never directly.
	 */
	final LPTPort owner;
	
	private JComboBox portCombo;
	private JComboBox modeCombo;
		
	/**
	 * Constructor for the proxy UI object.
	 * 
	 * @param obj The LPTPort that owns this proxy.
	 */
	public ProxyUI(LPTPort obj) {
		super();
		this.owner=obj;
		
		setOpaque(false);
		
		SpringLayout layout=new SpringLayout();
						
		setLayout(layout);
						
		// build our UI...
		add(new JLabel(LPTPort.getString("lpt_port_name")));
		
		portCombo=new JComboBox();
		portCombo.setOpaque(false);
		// Lists only the parallel ports that the comm library reports at construction time; ports
		// added later do not show up until a new proxy is built.
		Enumeration portIds=CommPortIdentifier.getPortIdentifiers();
		Vector lptPorts=new Vector();
		while (portIds.hasMoreElements()) {
			CommPortIdentifier id=(CommPortIdentifier)portIds.nextElement();
			if (id.getPortType()==CommPortIdentifier.PORT_PARALLEL)
				lptPorts.add(id.getName());
		}
		
		// sort the ports...
		Collections.sort(lptPorts);
		
		// put'em in the combo...
		for (Iterator portIter=lptPorts.iterator();portIter.hasNext();) {
			String name=(String)portIter.next();
			portCombo.addItem(name);
		}
		
		// set value and listen...
		portCombo.setSelectedItem(obj.portName);
		// The listener is attached only after the initial selection, so setting the first value
		// sends no change message.
		portCombo.addActionListener(this);
		
		add(portCombo);
		
		add(new JLabel(LPTPort.getString("lpt_mode_name")));
		modeCombo=new JComboBox();
		modeCombo.setOpaque(false);
		
		// add in the possible modes...
		modeCombo.addItem(LPTPort.getString("lpt_mode_any"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_ecp"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_epp"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_nibble"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_ps2"));
		modeCombo.addItem(LPTPort.getString("lpt_mode_spp"));
		
		// select the current mode and listen.
		selectCurrentMode();
		// Same ordering as the port combo: the initial selection must not trigger a
		// ModeChangeMessage.
		modeCombo.addActionListener(this);
		
		add(modeCombo);

   		// spiffy layout the UI...
   		LayoutUtil.makeCompactGrid(this, 2, 2, 5, 5, 3, 3);
	}

	/** @see onyx.framework.ui.IVisualProxy#getComponent() */
	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Refreshes the combos from the owning port.
	 */
	public void updateProxy(Object obj) {
		// stop listening temporarily...
		this.portCombo.removeActionListener(this);
		// Both listeners are detached so these programmatic selections do not send change messages
		// back, which would loop through updateProxies.
		this.modeCombo.removeActionListener(this);
		
		// set the values again...
		this.portCombo.setSelectedItem(owner.portName);
		selectCurrentMode();

		// start listening again...
		this.portCombo.addActionListener(this);
		this.modeCombo.addActionListener(this);
	}

	/**
	 * Selects the current mode of the parallel port in the mode combo.
	 *
	 */
	private void selectCurrentMode() {
		// select the current mode...
		if (this.owner.mode==ParallelPort.LPT_MODE_ANY) {
			// The checks are independent ifs on distinct constants, so at most one matches. An
			// unknown mode leaves the previous selection in place.
			this.modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_any"));
		}
		
		if (this.owner.mode==ParallelPort.LPT_MODE_ECP) {
			this.modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_ecp"));
		}
		
		if (this.owner.mode==ParallelPort.LPT_MODE_EPP) {
			this.modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_epp"));
		}
		
		if (this.owner.mode==ParallelPort.LPT_MODE_NIBBLE) {
			this.modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_nibble"));
		}
		
		if (this.owner.mode==ParallelPort.LPT_MODE_PS2) {
			this.modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_ps2"));
		}
		
		if (this.owner.mode==ParallelPort.LPT_MODE_SPP) {
			this.modeCombo.setSelectedItem(LPTPort.getString("lpt_mode_spp"));
		}
	}
	
	/**
	 * Returns the mode currently selected in the mode combo.
	 * 
	 * @return	An integer representing the port mode.  -1 if there was an
	 * 			error.
	 */
	private int getCurrentMode() {
		// Matches on localized display text, so every mode label must be distinct. A null
		// selection throws a NullPointerException at the cast-then-equals.
		if (((String)this.modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_any"))) {
			return ParallelPort.LPT_MODE_ANY;
		}
		
		if (((String)this.modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_ecp"))) {
			return ParallelPort.LPT_MODE_ECP;
		}
		
		if (((String)this.modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_epp"))) {
			return ParallelPort.LPT_MODE_EPP;
		}
		
		if (((String)this.modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_nibble"))) {
			return ParallelPort.LPT_MODE_NIBBLE;
		}
		
		if (((String)this.modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_ps2"))) {
			return ParallelPort.LPT_MODE_PS2;
		}
		
		if (((String)this.modeCombo.getSelectedItem()).equals(LPTPort.getString("lpt_mode_spp"))) {
			return ParallelPort.LPT_MODE_SPP;
		}
		
		// error in the system, should NEVER occur.
		return -1;
	}
	
	/**
	 * Handles an event in the UI.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// see which object caused the event...
		if (event.getSource()==this.portCombo) {
			// change the port in our LPTPort object thru active object system
			this.owner.parent.performAction(new PortChangeMessage(this.owner,(String)this.portCombo.getSelectedItem()));
		} else if (event.getSource()==this.modeCombo) {
			// change the mode in our LPTPort object through active object system
			this.owner.parent.performAction(new ModeChangeMessage(this.owner,getCurrentMode()));
		}
	}
}
