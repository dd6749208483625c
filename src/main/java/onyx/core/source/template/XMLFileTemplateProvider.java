/*
 * Maps each template name to a file name.xml in one folder and reads and writes templates through
 * XMLTemplateUtils; the folder listing is the only record of which names exist. New, copied and
 * imported templates get a name no listed template uses, while saveTemplate writes over any file
 * of the same name.
 */
package onyx.core.source.template;

import java.awt.Dimension;
import java.io.File;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JFileChooser;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ImageTemplate;
import onyx.core.template.XMLTemplateUtils;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

/**
 * Keeps each template as an XML file (name.xml) in one folder.
 */
public class XMLFileTemplateProvider implements ITemplateProvider {

	private static final String SUFFIX = ".xml";

	private final File folder;

	public XMLFileTemplateProvider(String folder) {
		this.folder = new File(folder);
	}

	private File fileOf(String name) {
		return new File(folder, name + SUFFIX);
	}

	@Override
	public Collection<String> getTemplateNames() {
		TreeSet<String> names = new TreeSet<String>();
		// listFiles gives null when the folder is missing or unreadable, which yields an empty
		// set.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				String n = f.getName();
				if (f.isFile() && n.toLowerCase().endsWith(SUFFIX)) {
					names.add(n.substring(0, n.length() - SUFFIX.length()));
				}
			}
		}
		return names;
	}

	@Override
	public IImageTemplate loadTemplate(String name) {
		File file = fileOf(name);
		if (!file.isFile()) {
			return null;
		}
		IImageTemplate template = XMLTemplateUtils.loadXMLTemplate(file);
		if (template != null) {
			// The stored name is taken from the file name, whatever name the XML held.
			template.setName(name);
		}
		return template;
	}

	@Override
	public String saveTemplate(IImageTemplate template) {
		if (XMLTemplateUtils.saveXMLTemplate(template, fileOf(template.getName()))) {
			return template.getName();
		}
		return null;
	}

	@Override
	public boolean needsSaving(IImageTemplate template) {
		IImageTemplate stored = loadTemplate(template.getName());
		// Reads the file again on each call and relies on the template's equals for the
		// comparison.
		return stored == null || !stored.equals(template);
	}

	/** The first "base", "base 1", "base 2", ... that no stored template uses. */
	private String freeName(String base) {
		Collection<String> names = getTemplateNames();
		String name = base;
		// With "Template" and "Template 1" stored, the loop tries Template, then Template 1, and
		// returns Template 2.
		for (int i = 1; names.contains(name); i++) {
			name = base + " " + i;
		}
		return name;
	}

	@Override
	public String createNewTemplate() {
		// A new template is 5 by 5 inches, converted to mm.
		return saveTemplate(new ImageTemplate(freeName("Template"),
				new Dimension(UnitConvert.inches2mm(5.0), UnitConvert.inches2mm(5.0))));
	}

	@Override
	public String copyTemplate(IImageTemplate template) {
		IImageTemplate copy = template.clone();
		copy.setName(freeName(template.getName()));
		return saveTemplate(copy);
	}

	@Override
	public String importTemplate() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(OnyxApp.getOwningFrame()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		String result = null;
		for (File file : chooser.getSelectedFiles()) {
			IImageTemplate template = XMLTemplateUtils.loadXMLTemplate(file);
			if (template != null) {
				// A template without a name takes its file name, less a lower-case .xml suffix.
				if (template.getName() == null) {
					String n = file.getName();
					template.setName(n.endsWith(SUFFIX) ? n.substring(0, n.length() - SUFFIX.length()) : n);
				}
				// An imported template gets a new name rather than replacing a stored one of the
				// same name.
				template.setName(freeName(template.getName()));
				String name = saveTemplate(template);
				if (name != null && result == null) {
					result = name;
				}
			}
		}
		return result;
	}

	@Override
	public void exportTemplate(IImageTemplate template) {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
			XMLTemplateUtils.saveXMLTemplate(template, chooser.getSelectedFile());
		}
	}

	@Override
	public boolean deleteTemplate(String name) {
		return fileOf(name).delete();
	}
}
