package onyx.preflight.job.presets;

import javax.swing.JComponent;

/**
 * A named set of options that can be applied to the pages of a job. Presets are told apart by
 * name.
 */
public class Preset {

	private String name;
	private String description;
	private PresetOptions options;

	public Preset(String name, String description, PresetOptions options) {
		this.name = name;
		this.description = description;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	/**
	 * Renaming changes equals and hashCode, so a renamed preset is no longer found in a hash set
	 * or map holding it.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PresetOptions getPresetOptions() {
		return options;
	}

	/** @return a panel summing up the preset's options */
	public JComponent getSummaryUI() {
		return new PresetSummaryPanel(this);
	}

	@Override
	public boolean equals(Object o) {
		// Equal by name only. A preset with a null name equals nothing, not even itself.
		return o instanceof Preset && name != null && name.equals(((Preset) o).name);
	}

	@Override
	public int hashCode() {
		// Kept in step with equals; a null name hashes to 0.
		return name == null ? 0 : name.hashCode();
	}

	/** The tree shows a preset by its name. */
	@Override
	public String toString() {
		return name;
	}
}
