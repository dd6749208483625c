package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

/**
 * Runs when the button's work has ended; the work reports its outcome to the step itself.
 */
class ICCSwatchStep$PrintICCSwatchDropdownButton$3 implements IResponse {
	final ICCSwatchStep$PrintICCSwatchDropdownButton button;

	ICCSwatchStep$PrintICCSwatchDropdownButton$3(ICCSwatchStep$PrintICCSwatchDropdownButton button) {
		this.button = button;
	}

	/**
	 * Nothing to do; the step's profile callbacks report the outcome.
	 */
	public void respond() {
	}
}
