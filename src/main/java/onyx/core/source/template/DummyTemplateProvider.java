/*
 * Keeps image templates in an in-memory list, finding them by name for loading and deleting and by
 * list membership for saving. The constructor seeds the list through createNewTemplate, which
 * builds named templates from a running counter. Copying, importing and creating all end in
 * saveTemplate, which is the only place templates are added. Import and export use a modal Swing
 * file chooser and XMLTemplateUtils, so the list itself lives only as long as this instance.
 */
package onyx.core.source.template;

import java.awt.Dimension;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JFileChooser;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ImageTemplate;
import onyx.core.template.XMLTemplateUtils;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

public class DummyTemplateProvider implements ITemplateProvider {

	/**
	 * Insertion-ordered; two different templates with the same name can both be held, since
	 * saveTemplate checks list membership rather than names.
	 */
	private final LinkedList<IImageTemplate> templates;
	/**
	 * Suffix for generated names; post-incremented, so the template made by the constructor is
	 * "Template 0", which main relies on.
	 */
	private int currentCount = 0;

	public DummyTemplateProvider() {
		templates = new LinkedList<IImageTemplate>();
		createNewTemplate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.core.source.template.ITemplateProvider#getTemplateNames()
	 */
	@Override
	public Collection<String> getTemplateNames() {
		LinkedList<String> result = new LinkedList<String>();
		for (IImageTemplate template : templates) {
			result.add(template.getName());
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.core.source.template.ITemplateProvider#loadTemplate(java.lang.String
	 * )
	 */
	@Override
	public IImageTemplate loadTemplate(String name) {
		// Linear scan returning the first template whose name matches, or null when none does.
		for (IImageTemplate template : templates) {
			if (template.getName().equals(name)) {
				return template;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.core.source.template.ITemplateProvider#saveTemplate(onyx.core.template
	 * .IImageTemplate)
	 */
	@Override
	public String saveTemplate(IImageTemplate template) {
		// contains compares with equals, and the name is returned either way, so callers can't
		// tell whether the template was newly added.
		if (templates.contains(template)) {
			// Already Managed
			return template.getName();
		} else {
			// New Template, Save
			templates.add(template);
			return template.getName();
		}
	}

	@Override
	public boolean needsSaving(IImageTemplate template) {
		// Mirrors saveTemplate's membership check: true exactly when saving would add the
		// template.
		return !templates.contains(template);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.core.source.template.ITemplateProvider#createNewTemplate()
	 */
	@Override
	public String createNewTemplate() {
		// The counter goes up even if saving fails to add, so names are never reused: first call
		// gives "Template 0", the next "Template 1". Default size is 5 by 5 inches, stored in
		// millimetres.
		return saveTemplate(new ImageTemplate("Template " + currentCount++, new Dimension(
				UnitConvert.inches2mm(5.0), UnitConvert.inches2mm(5.0))));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.core.source.template.ITemplateProvider#copyTemplate(onyx.core.
	 * template.IImageTemplate)
	 */
	@Override
	public String copyTemplate(IImageTemplate template) {
		// Passes the given instance straight to saveTemplate, so this behaves exactly like saving
		// it.
		return saveTemplate(template);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.core.source.template.ITemplateProvider#importTemplate()
	 */
	@Override
	public String importTemplate() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);

		if (chooser.showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
			File[] selected = chooser.getSelectedFiles();
			String result = null;

			// Files that don't load (null template) are skipped; result keeps only the first name
			// saved, so importing three files returns the first one that loaded, or null if none
			// did.
			for (File file : selected) {
				IImageTemplate template = XMLTemplateUtils.loadXMLTemplate(file);

				if (template != null) {
					String name = saveTemplate(template);
					if (name != null && result == null) {
						result = name;
					}
				}
			}

			return result;
		}

		// Dialog was not approved
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.core.source.template.ITemplateProvider#exportTemplate(onyx.core.
	 * template.IImageTemplate)
	 */
	@Override
	public void exportTemplate(IImageTemplate template) {
		JFileChooser chooser = new JFileChooser();

		// Cancelling the dialog writes nothing.
		if (chooser.showSaveDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
			XMLTemplateUtils.saveXMLTemplate(template, chooser.getSelectedFile());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.core.source.template.ITemplateProvider#deleteTemplate(java.lang.String
	 * )
	 */
	@Override
	public boolean deleteTemplate(String name) {
		// Loops over an array snapshot so removing from the list inside the loop can't disturb the
		// iteration; only the first name match is removed.
		for (IImageTemplate template : templates.toArray(new IImageTemplate[0])) {
			if (template.getName().equals(name)) {
				return templates.remove(template);
			}
		}

		return false;
	}

	public static void main(String[] args) {
		ITemplateProvider provider = new DummyTemplateProvider();
		String name = provider.importTemplate();
		System.out.println(name != null ? name : "No Template Imported");
		System.out.println("");
		System.out.println("Currently Managed Templates:");

		for (String managedName : provider.getTemplateNames()) {
			System.out.println(managedName);
		}

		// "Template 0" exists here because the constructor created it.
		provider.exportTemplate(provider.loadTemplate("Template 0"));
	}
}
