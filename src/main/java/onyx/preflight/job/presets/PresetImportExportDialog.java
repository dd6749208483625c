package onyx.preflight.job.presets;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

/**
 * File chooser for importing and exporting presets as XML files; starts in the browse folder.
 */
@LanguageResourceKey("preflight/presets")
public class PresetImportExportDialog extends JFileChooser {

	public PresetImportExportDialog() {
		// Opens in the folder named by the browse_dir property.
		super(OnyxApp.getProperty("browse_dir"));
		// Only .xml files are offered; the filter's label comes from the preset_files resource.
		setFileFilter(new FileNameExtensionFilter(ResourceProvider.Factory.getInstance().getString(
				PresetImportExportDialog.class, "preset_files"), "xml"));
	}
}
