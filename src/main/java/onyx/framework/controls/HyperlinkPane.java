package onyx.framework.controls;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A clickable link: shows the text (or the address when there is no text) as an HTML link and
 * opens the address in the system browser when clicked.
 */
@SuppressWarnings("serial")
public class HyperlinkPane extends JEditorPane implements HyperlinkListener
{
	/**
	 * @throws IOException if url is not a valid address
	 */
	public HyperlinkPane(String url, String text) throws IOException
	{
		// A malformed address throws MalformedURLException, which is an IOException.
		this(new URL(url), text);
	}

	/**
	 * @throws IOException if url is null
	 */
	public HyperlinkPane(URL url, String text) throws IOException
	{
		super("text/html", "");
		if (url == null)
			throw new IOException("no address for the link");
		String shown = (text == null || text.isEmpty()) ? url.toString() : text;
		// Escaping makes text like "a<b" show literally instead of being read as markup.
		setText("<html><a href=\"" + url + "\">" + escape(shown) + "</a></html>");
		setEditable(false);
		setOpaque(false);
		// The pane uses its own font and foreground rather than the HTML defaults.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		addHyperlinkListener(this);
	}

	private static String escape(String s)
	{
		// The & is replaced first so the entities added for < and > are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Only a click opens the link; hover enter and exit events are ignored.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)
			return;
		try
		{
			// Without desktop support a click does nothing; failures are logged as warnings, not
			// thrown.
			if (Desktop.isDesktopSupported())
				Desktop.getDesktop().browse(e.getURL().toURI());
		}
		catch (Exception ex)
		{
			onyx.framework.utils.ErrorLog.getInstance().logWarning("Could not open " + e.getURL() + ": " + ex.getMessage());
		}
	}
}
