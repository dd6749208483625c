package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

/**
 * Runs when the button's work has ended; the work reports its outcome to the step itself.
 */
class ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$4 implements IResponse {
	final ICCRevisedSwatchStep$ReadICCSwatchDropdownButton button;

	ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$4(ICCRevisedSwatchStep$ReadICCSwatchDropdownButton button) {
		this.button = button;
	}

	/**
	 * Empty; the outcome reaches the step through its profile callbacks.
	 */
	public void respond() {
	}
}
