package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

/**
 * Runs when the button's work has ended; the work reports its outcome to the step itself.
 */
class ICCRevisedSwatchStep$PrintICCSwatchDropdownButton$3 implements IResponse {
	final ICCRevisedSwatchStep$PrintICCSwatchDropdownButton button;

	ICCRevisedSwatchStep$PrintICCSwatchDropdownButton$3(ICCRevisedSwatchStep$PrintICCSwatchDropdownButton button) {
		this.button = button;
	}

	/**
	 * Nothing to do; the step's profile callbacks report the outcome.
	 */
	public void respond() {
	}
}
