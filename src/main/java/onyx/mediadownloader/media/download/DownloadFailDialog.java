/*
 * Builds a dialog that lists media items that failed to download, under a localized heading. The
 * heading label and a vertically scrolling list are stacked in a padded panel that becomes the
 * dialog's view, and only the accept button is shown.
 */
package onyx.mediadownloader.media.download;

import java.awt.Component;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;

@LanguageResourceKey("mediadownloader")
public class DownloadFailDialog extends BasicDialog
{
	public DownloadFailDialog(Component owner, Collection<MediaInfo> notDownloaded)
	{ //download fail dialog

		super(owner, true);

		JPanel mainPanel = new JPanel(new StackedBorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(
				new JLabel(ResourceProvider.Factory.getInstance().getString(getClass(), "not_downloaded")),
				"North");

		// add the list of content in a scroll pane
		MediaInfo[] arrInfo = notDownloaded.toArray(new MediaInfo[0]);
		// The array is sized from the collection and filled by index from the toArray copy, so
		// both arrays keep the collection's iteration order.
		String[] arrStrings = new String[notDownloaded.size()];
		for (int i = 0; i < arrStrings.length; i++)
		{
			// Each entry is the media name, with the config name in brackets when a config exists,
			// e.g. name "Clip" with config "HD" gives "Clip [HD]".
			arrStrings[i] = arrInfo[i].getName();
			MediaConfigInfo config = arrInfo[i].getConfig();
			if (config != null)
				arrStrings[i] += " [" + config.getName() + "]";
		}

		JList failList = new JList(arrStrings);
		mainPanel.add(
				new JScrollPane(failList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
				"North");

		setView(mainPanel);
		setAcceptVisible(true);
		setIconsOnButtons(false);
	}
}
