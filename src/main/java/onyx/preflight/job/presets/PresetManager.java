/*
 * Keeps a single process-wide tree of user presets rooted in one PresetContainer and persists it
 * as presets.xml in a presets folder under the application home directory. The instance is created
 * on first use. Its constructor sets up an XStream that denies every type by default, then allows
 * primitives, arrays, collections, maps, strings, colors and onyx types, and then loads the tree.
 * Each mutating method changes the tree in memory and then calls savePresets, which rewrites the
 * whole file and notifies registered listeners. Import merges another file's top-level presets and
 * asks the user how to resolve clashes; export writes chosen presets to a standalone file.
 */
package onyx.preflight.job.presets;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.YesNoCancelDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.preflight.job.JobManager;
import onyx.preflight.xstreamconverters.CCXDataConverter;
import onyx.preflight.xstreamconverters.ColorConverter;

/**
 * This class manages the user presets. Handles the file i/o and wraps xstream functionality. It
 * also provides listener ability for ui updates to changes in the xml.
 * 
 */
@LanguageResourceKey("preflight/presets")
public class PresetManager {

	private static PresetManager instance;
	private PresetContainer rootContainer;
	/**
	 * Static, but assigned in the constructor, so these are set only once getInstance has run.
	 */
	private static File fileRoot;
	private static XStream xstream;
	private ArrayList<PresetUpdateListener> listeners;

	/**
	 * The first call also creates the presets folder if needed and loads the file.
	 */
	public static PresetManager getInstance() {
		if (instance == null) {
			instance = new PresetManager();
		}
		return instance;
	}

	private PresetManager() {
		// mkdir creates only the final folder, so the directory named by app_home_dir must already
		// exist for later saves to succeed.
		fileRoot = new File(OnyxApp.getProperty("app_home_dir") + "/" + "presets" + "/");
		if (!fileRoot.exists()) {
			fileRoot.mkdir();
		}
		listeners = new ArrayList<PresetUpdateListener>();
		xstream = new XStream();
		// NONE clears all permissions first, so only the types allowed on the following lines can
		// be deserialized; any other type raises an XStreamException, which both loadPresets and
		// importPresets catch.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class, Color.class });
		xstream.allowTypesByWildcard(new String[] { "onyx.**" });
		// Aliases and converters must be registered before loadPresets runs, because the stored
		// file is parsed with this configured instance.
		JobManager.buildAliasList(xstream);
		xstream.registerConverter(new CCXDataConverter());
		xstream.registerConverter(new ColorConverter());
		loadPresets();
	}

	public PresetContainer getRootContainer() {
		return rootContainer;
	}

	public void addContainer(String name, PresetContainer parent) {
		parent.addContainer(new PresetContainer(name, parent));
		savePresets();
	}

	/**
	 * Removal goes through the container's own parent link, so the container must still be
	 * attached to a parent; its whole subtree is dropped with it.
	 */
	public void removeContainer(PresetContainer container) {
		if (container == rootContainer) {
			// Can't delete root
			return;
		}
		container.getParentContainer().getContainers().remove(container);
		savePresets();
	}

	public void moveContainer(PresetContainer container, PresetContainer oldParent, PresetContainer newParent) {
		oldParent.removeContainer(container);
		newParent.addContainer(container);
		// The parent link is updated after the move so that a later removeContainer detaches the
		// container from its new parent, not the old one.
		container.setParentContainer(newParent);
		savePresets();
	}

	public void addPreset(Preset preset, PresetContainer parent) {
		parent.addPreset(preset);
		savePresets();
	}
	
	/**
	 * Searches only the direct presets of parent and returns -1 when the preset is not there.
	 */
	public int getIndexOfPreset(Preset preset, PresetContainer parent) {
		return parent.getPresets().indexOf(preset);
	}
	
	/**
	 * Non-recursive mode touches only parent's own list and saves even when nothing was removed.
	 * Recursive mode removes the preset from parent if it is there and does not search below;
	 * otherwise it searches each child container, which saves and notifies once per removal.
	 */
	public void removePreset(Preset preset, PresetContainer parent, boolean recursive) {
		if (!recursive) {
			parent.getPresets().remove(preset);
			savePresets();
		} else {
			if (parent.getPresets().contains(preset)) {
				parent.getPresets().remove(preset);
				savePresets();
			} else {
				for (PresetContainer pc : parent.getContainers()) {
					removePreset(preset, pc, true);
				}
			}
		}
	}

	public void movePreset(Preset preset, PresetContainer oldParent, PresetContainer newParent) {
		oldParent.removePreset(preset);
		newParent.addPreset(preset);
		savePresets();
	}
	
	public void movePreset(Preset preset, PresetContainer oldParent, PresetContainer newParent, int indexPosition) {
		// Removal happens before insertion, so in a move within one container the index applies to
		// the shortened list: with [A,B,C], moving A to index 2 gives [B,C,A]. An index past the
		// end, such as 5, falls back to addPreset.
		oldParent.getPresets().remove(preset);
		try {
			newParent.getPresets().add(indexPosition, preset);
		} catch (IndexOutOfBoundsException e) {
			newParent.addPreset(preset);
		}
		savePresets();
	}

	public void savePresets() {
		File presetFile = new File(fileRoot + "/" + "presets.xml");
		try {
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(presetFile), "UTF-8");
			// The XML declaration is written by hand, and the writer uses UTF-8 to match it.
			// Listeners are notified after the attempt even when writing failed, since the
			// exceptions are only printed.
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
			xstream.toXML(rootContainer, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		notifyListeners();
	}

	public void loadPresets() {
		File presetFile = new File(fileRoot + "/" + "presets.xml");
		if (presetFile.exists()) {
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(presetFile), "UTF-8")) {
				// If the file is missing, unreadable, unparsable or has a different root type,
				// rootContainer keeps its previous value (null on the first load), and the check
				// below falls back to an empty root.
				rootContainer = (PresetContainer) xstream.fromXML(in);
			} catch (FileNotFoundException e) {
				ErrorLog.getInstance().logError("Error during preset loading.");
			} catch (IOException e) {
				ErrorLog.getInstance().logError("Error during preset loading.");
			} catch (XStreamException | ClassCastException e) {
				ErrorLog.getInstance().logError("Error during preset loading.");
			}
		}
		if (rootContainer == null) {
			rootContainer = new PresetContainer("Presets", null);
		}
	}

	/**
	 * A null or missing file is ignored without a message, and a null destination means the root.
	 * Parse or type errors show a dialog and leave importedPresets null, so nothing is merged or
	 * saved. Only the imported container's direct presets are merged; containers nested inside the
	 * file are not read.
	 */
	public void importPresets(File importFile, PresetContainer importDestination) {
		if (importFile == null) {
			return;
		}
		if (!importFile.exists()) {
			return;
		}
		if (importDestination == null) {
			importDestination = rootContainer;
		}
		PresetContainer importedPresets = null;
		try {
			FileInputStream in = new FileInputStream(importFile);
			importedPresets = (PresetContainer) xstream.fromXML(in);
			in.close();
		} catch (XStreamException e) {
			// File failed to parse
			MessageDialog dialog = new MessageDialog(getString("import_error"), getString("import_error_title"), MessageDialog.ERROR_MESSAGE);
			dialog.showDialog(true);
		} catch (ClassCastException e1) {
			MessageDialog dialog = new MessageDialog(getString("import_error"), getString("import_error_title"), MessageDialog.ERROR_MESSAGE);
			dialog.showDialog(true);
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError("Error during preset import.");
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Error during preset import.");
		}
		ArrayList<Preset> presetList = new ArrayList<Preset>();
		// A flat snapshot of every existing preset, taken once before merging; clashes are
		// detected with Preset.equals through List.contains.
		getPresetList(rootContainer, presetList);
		if (importedPresets != null) {
			for (Preset p : importedPresets.getPresets()) {
				if (presetList.contains(p)) {
					// If we have that preset name, show overwrite dialog
					String overwriteMsg = String.format(getString("overwrite_confirm"), p.getName());
					YesNoCancelDialog dialog = new YesNoCancelDialog(true, getString("overwrite_title"), overwriteMsg);
					dialog.setAcceptText(getString("overwrite"));
					dialog.setCancelText(getString("rename"));
					dialog.setHelpText(getString("skip"));
					dialog.setVisible(true);
					// Yes overwrites, cancelPressed skips this preset, and any other outcome
					// renames it. On overwrite, the recursive removal deletes the matching preset
					// wherever it sits in the tree, and the imported one is then added to the
					// import destination.
					if (dialog.yesPressed()) {
						// If the user chose overwrite, we need to find out where the old
						// preset is located, delete it, and add the new preset in its place
						removePreset(p, rootContainer, true);
						importDestination.addPreset(p);
					} else if (dialog.cancelPressed()) {
						// We don't do anything in this case
						continue;
					} else {
						// Otherwise rename
						renamePreset(p, presetList);
						importDestination.addPreset(p);
					}
				} else {
					importDestination.addPreset(p);
				}
			}
			// One save after the merge loop, even if every preset was skipped.
			savePresets();
		}
	}

	// This method finds a name for the preset that isn't being used
	private void renamePreset(Preset p, ArrayList<Preset> presetList) {
		// Appends "~" and a counter until no existing preset matches a probe that carries only the
		// name; for example, if "Gloss" and "Gloss~1" are taken, the result is "Gloss~2".
		int count = 1;
		String base = p.getName();
		String newName = base;
		while (presetList.contains(new Preset(newName, "", null))) {
			newName = base + "~" + count++;
		}
		p.setName(newName);
	}

	/**
	 * Depth-first: a container's own presets come before those of its child containers.
	 */
	private void getPresetList(PresetContainer container, ArrayList<Preset> presetList) {
		presetList.addAll(container.getPresets());
		for (PresetContainer pc : container.getContainers()) {
			getPresetList(pc, presetList);
		}
	}

	/**
	 * A null or empty collection or a null file returns silently. Any existing file is deleted
	 * first, and the presets are wrapped in a new parentless container, so the export has the same
	 * root type that importPresets expects.
	 */
	public void exportPresets(Collection<Preset> presetList, File exportFile) {
		if (presetList == null) {
			return;
		} else if (presetList.size() == 0) {
			return;
		} else if (exportFile == null) {
			return;
		}
		if (exportFile.exists()) {
			exportFile.delete();
		}
		PresetContainer container = new PresetContainer("ExportedPresets", null);
		for (Preset p : presetList) {
			container.addPreset(p);
		}
		// Serialized to a string before the file is opened, so a serialization failure leaves no
		// partial file. The export is written as UTF-8 bytes without the XML declaration that
		// savePresets adds.
		String xml = xstream.toXML(container);
		try {
			FileOutputStream out = new FileOutputStream(exportFile);
			out.write(xml.getBytes("UTF-8"));
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(PresetManager.class, key);
	}

	/**
	 * Duplicate registrations are ignored, so each listener receives one presetsUpdated per
	 * notification.
	 */
	public void addListener(PresetUpdateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PresetUpdateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Callbacks run on whichever thread called savePresets.
	 */
	private synchronized void notifyListeners() {
		for (PresetUpdateListener l : listeners) {
			l.presetsUpdated();
		}
	}

}
