package onyx.preflight.job.presets;

import java.util.ArrayList;

/**
 * A folder of the preset tree: holds presets and further folders.
 */
public class PresetContainer {

	private String name;
	private PresetContainer parentContainer;
	private ArrayList<PresetContainer> containers = new ArrayList<PresetContainer>();
	private ArrayList<Preset> presets = new ArrayList<Preset>();

	/**
	 * @param parent the folder holding this one, null for the root
	 */
	public PresetContainer(String name, PresetContainer parent) {
		this.name = name;
		this.parentContainer = parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PresetContainer getParentContainer() {
		return parentContainer;
	}

	public void setParentContainer(PresetContainer parentContainer) {
		this.parentContainer = parentContainer;
	}

	/**
	 * Returns the live list; changes made through it change this folder.
	 */
	public ArrayList<PresetContainer> getContainers() {
		return containers;
	}

	public ArrayList<Preset> getPresets() {
		return presets;
	}

	/**
	 * Does not set the child's parent; setParentContainer is a separate call. Duplicates are not
	 * checked.
	 */
	public void addContainer(PresetContainer container) {
		containers.add(container);
	}

	/**
	 * Removes by identity, since folders do not override equals.
	 */
	public void removeContainer(PresetContainer container) {
		containers.remove(container);
	}

	/**
	 * Duplicates are not checked, so the same preset can be added twice.
	 */
	public void addPreset(Preset preset) {
		presets.add(preset);
	}

	/**
	 * Removes the first preset with an equal name, which need not be the same object.
	 */
	public void removePreset(Preset preset) {
		presets.remove(preset);
	}

	/** The tree shows a folder by its name. */
	@Override
	public String toString() {
		return name;
	}
}
