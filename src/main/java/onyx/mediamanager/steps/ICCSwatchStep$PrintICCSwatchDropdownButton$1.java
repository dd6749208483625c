package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import onyx.core.colorprocess.IProfileStep;

/**
 * A click on the print button prints the swatch of the mode data the step works on.
 */
class ICCSwatchStep$PrintICCSwatchDropdownButton$1 implements ActionListener {
	final ICCSwatchStep$PrintICCSwatchDropdownButton button;
	final ICCSwatchStep swatchStep;
	final IProfileStep step;

	ICCSwatchStep$PrintICCSwatchDropdownButton$1(ICCSwatchStep$PrintICCSwatchDropdownButton button, ICCSwatchStep swatchStep, IProfileStep step) {
		this.button = button;
		this.swatchStep = swatchStep;
		this.step = step;
	}

	public void actionPerformed(ActionEvent e) {
		// The mode data is fetched from the step on each click, never cached.
		button.processSwatch(step.getModeData());
	}
}
