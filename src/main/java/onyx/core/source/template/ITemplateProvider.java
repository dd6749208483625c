package onyx.core.source.template;

import java.util.Collection;

import onyx.core.template.IImageTemplate;

/**
 * Keeps the image templates the user can choose from, by name.
 */
public interface ITemplateProvider {

	/**
	 * Names of all stored templates. The list is empty when there are none.
	 */
	Collection<String> getTemplateNames();

	/** The template of that name, or null. */
	IImageTemplate loadTemplate(String name);

	/** Stores the template; returns its name, or null when it could not be stored. */
	String saveTemplate(IImageTemplate template);

	/** Whether the template differs from the stored one (or is not stored). */
	boolean needsSaving(IImageTemplate template);

	/** Creates and stores a new template; returns its name. */
	String createNewTemplate();

	/** Stores a copy of the template under a new name; returns that name. */
	String copyTemplate(IImageTemplate template);

	/** Lets the user pick template files to add; returns the name of the first one added, or null. */
	String importTemplate();

	/** Lets the user write the template to a file. */
	void exportTemplate(IImageTemplate template);

	/**
	 * True when the template was removed.
	 */
	boolean deleteTemplate(String name);
}
