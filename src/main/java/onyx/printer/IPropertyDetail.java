package onyx.printer;

import java.util.LinkedHashMap;

import javax.swing.JComponent;

/**
 * Gives the details of an item of the media library (media, mode, mode data) as labelled
 * components, in display order.
 */
public interface IPropertyDetail
{
	/** @return the details, keyed by their label, in display order */
	public LinkedHashMap<String, JComponent> getPropertyDetails();
}
