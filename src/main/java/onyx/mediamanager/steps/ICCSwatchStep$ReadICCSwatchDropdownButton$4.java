package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

/**
 * Runs when the button's work has ended; the work reports its outcome to the step itself.
 */
class ICCSwatchStep$ReadICCSwatchDropdownButton$4 implements IResponse {
	/**
	 * The button whose work has ended; respond() reads nothing from it.
	 */
	final ICCSwatchStep$ReadICCSwatchDropdownButton button;

	ICCSwatchStep$ReadICCSwatchDropdownButton$4(ICCSwatchStep$ReadICCSwatchDropdownButton button) {
		this.button = button;
	}

	/**
	 * Does nothing: the step learns the outcome through its own profile callbacks, not here.
	 */
	public void respond() {
	}
}
