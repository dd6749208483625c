/*
 * Keeps the ProCut job's trim choke and shows it as a labelled spinner. Each proxy from
 * createProxy writes spinner edits straight into trimChoke, and its updateProxy loads trimChoke
 * into the spinner.
 */
package onyx.cutters.procut;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Job setting for the ProCut cutter: the trim choke the driver writes into the ZCC file.
 */
public class ProCutCutJobSetting extends AbstractCutterSetting {

	/** Trim choke, 0.0 to 0.25 as in ProCutCutLayerSetting; 0 trims nothing. */
	public double trimChoke;

	public ProCutCutJobSetting() {
		super();
		initTransients();
		this.settingName = "Default";
		this.trimChoke = 0.00;
	}

	public void setName(String name) {
		settingName = name;
		proxyManager.updateProxies();
	}

	/**
	 * Every call builds and registers a new proxy; setName asks proxyManager to update the
	 * registered proxies.
	 */
	public JComponent createProxy(UIProperty p, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/** A spinner for the trim choke. */
	private class ConfigurationProxy extends JPanel implements ChangeListener, IVisualProxy {

		private final JSpinner chokeSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 0.25, .005));

		ConfigurationProxy() {
			setOpaque(false);
			add(new JLabel(ProCutCutter.getString("trim_choke")));
			add(chokeSpinner);
			// The value is loaded before the listener is added, so filling the spinner does not
			// write back into trimChoke.
			updateProxy(null);
			chokeSpinner.addChangeListener(this);
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object data) {
			chokeSpinner.setValue(trimChoke);
		}

		public void stateChanged(ChangeEvent e) {
			// Read through Number, so any numeric value the model holds is accepted.
			trimChoke = ((Number) chokeSpinner.getValue()).doubleValue();
		}
	}
}
