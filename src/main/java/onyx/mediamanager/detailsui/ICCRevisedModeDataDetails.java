package onyx.mediamanager.detailsui;

import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.printer.IPropertyDetail;
import onyx.printer.modedata.ICCRevisedModeData;

/**
 * The details of ICCRevised mode data (an ICC profile): when the profile was made and the colour
 * engine it is for.
 */
public class ICCRevisedModeDataDetails implements IPropertyDetail
{
	private ICCRevisedModeData modeData;

	public ICCRevisedModeDataDetails(ICCRevisedModeData modeData)
	{
		this.modeData = modeData;
	}

	public LinkedHashMap<String, JComponent> getPropertyDetails()
	{
		// A linked map keeps insertion order, so the date row shows before the CMM row.
		LinkedHashMap<String, JComponent> details = new LinkedHashMap<String, JComponent>();

		String created = modeData.getCreationDate();
		// A profile without a creation date gets no date row; the CMM row is always added.
		if (created != null)
			details.put(DetailsUtils.getString("creation_date"), new JLabel(created));
		details.put(DetailsUtils.getString("cmm"), new JLabel(String.valueOf(modeData.getCMM())));

		return details;
	}
}
