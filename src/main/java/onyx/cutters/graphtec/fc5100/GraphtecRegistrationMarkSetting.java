/*
 * Holds how many registration marks to detect, three or four with four as default, and edits it
 * through a combo box. It contributes no command bytes;
 * GraphtecRegistrationMarkSetting.getNumRegMarksToDetect is how callers read the count. The inner
 * selector's action events ask proxyManager to update proxies, and updateProxy copies the selected
 * index back into the count.
 */
package onyx.cutters.graphtec.fc5100;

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

public class GraphtecRegistrationMarkSetting extends HPGLSetting {
	private String name;
	private int numRegMarks = 4;

	public GraphtecRegistrationMarkSetting() {
		initTransients();
		name = GraphtecFC5100Cutter.getString("number_of_marks_title");
	}

	public String getName() {
		return name;
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return proxyManager.addProxy(new RegMarkSelector());
	}

	public ByteString toByteString() {
		// Empty, so this setting adds nothing to the command stream.
		return new ByteString("");
	}
	
	public int getNumRegMarksToDetect() {
		return numRegMarks;
	}

	private class RegMarkSelector extends JComboBox implements ActionListener, IVisualProxy {

		public RegMarkSelector() {
			Vector<String> listValues = new Vector<String>();
			listValues.add(GraphtecFC5100Cutter.getString("use_three_marks_option"));
			listValues.add(GraphtecFC5100Cutter.getString("use_four_marks_option"));

			setModel(new DefaultComboBoxModel<String>(listValues));
			// Index is the mark count minus three: four marks selects index 1, the four-mark
			// option.
			setSelectedIndex(numRegMarks - 3);
			addActionListener(this);
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object proxy) {
			// Maps index 0 to 3 marks and index 1 to 4.
			numRegMarks = getSelectedIndex() + 3;
		}

		public void actionPerformed(ActionEvent evt) {
			// Reacts only to events from this combo box.
			if (evt.getSource() == this) {
				proxyManager.updateProxies();
			}
		}
	}
}
