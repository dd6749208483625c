package onyx.preflight.job.presets;

/**
 * Told when the preset tree has changed.
 */
public interface PresetUpdateListener {

	/**
	 * Called after a change to the preset tree; it carries no detail of the change.
	 */
	void presetsUpdated();
}
