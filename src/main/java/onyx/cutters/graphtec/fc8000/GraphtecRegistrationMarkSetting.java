/*
 * Holds how many registration marks the cutter should detect, either 3 or 4 with 4 as the default,
 * and edits it through a combo box whose selected index plus 3 gives the count; it adds no bytes
 * to the HPGL output.
 */
package onyx.cutters.graphtec.fc8000;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Cutter setting for registration marks to detect.
 */
public class GraphtecRegistrationMarkSetting extends HPGLSetting {

	//display name of the setting
	private String name;
	
	//The number of registration marks to use.
	private int numRegMarks = 4;

	public GraphtecRegistrationMarkSetting() {
		super();

		initTransients();

		this.name = GraphtecFC8000Cutter.getString("number_of_marks_title");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		// The property and type arguments are ignored; each call builds a new selector and
		// registers it with proxyManager.
		return proxyManager.addProxy(new RegMarkSelector());
	}

	@Override
	public ByteString toByteString() {
		return new ByteString("");  //no command
	}
	
	public int getNumRegMarksToDetect(){
		return numRegMarks;
	}
	
	private class RegMarkSelector extends JComboBox implements ActionListener, IVisualProxy{

		public RegMarkSelector(){
			super();			
			Vector<String> options = new Vector<String>();
			options.add(GraphtecFC8000Cutter.getString("use_three_marks_option"));
			options.add(GraphtecFC8000Cutter.getString("use_four_marks_option"));
			setModel(new DefaultComboBoxModel<String>(options));
			// A count of 4 selects index 1, the four-marks option, so the options must stay in
			// three-then-four order.
			setSelectedIndex(numRegMarks - 3);
			// Added after the initial selection, so setting the starting index does not trigger
			// updateProxies.
			addActionListener(this);
		}
		
		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object newValue) {
			// newValue is ignored; the count comes from this selector's own index, so index 0
			// stores 3.
			numRegMarks = getSelectedIndex() + 3;			
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == this)
				proxyManager.updateProxies();			
		}
	}
}
