/*
 * Gets a license key from the user and checks it. getSerial shows a key input dialog, which
 * pre-fills and saves the key in the application property "keynumber", and strips leading zeros
 * from the result. isValidSerial rejects null or non-hex keys and keys that parse to zero. It then
 * asks a verification URL over HTTP, treating a 200 response as valid. Results that came from a
 * server response are cached in a static map, so later checks of the same string skip the network.
 */
package onyx.mediadownloader.media.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.CharLimitTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.HTTPProxy;

@LanguageResourceKey("mediadownloader")
class KeyValidator
{

	public static final String INVALID_KEY = "00000000";

	private static final String VERIFICATION_SITE = "http://keys.example/Media";

	private static final Map<String, Boolean> lookupMap = new HashMap<String, Boolean>();

	public static String getSerial()
	{
		// The input dialog is shown and its returned key replaces the starting value.
		String serial = INVALID_KEY;
		if (serial.equals(INVALID_KEY))
		{
			KeyInputDialog inputDlg = new KeyInputDialog();
			inputDlg.setPosition(BasicDialog.WindowPosition.CENTER);
			inputDlg.showDialog(true);
			serial = inputDlg.getSerial();
		}

		// strip leading zeros
		Matcher modMatcher = Pattern.compile("0*(\\w+)").matcher(serial);
		// When the whole key matches, group 1 drops the leading zeros, e.g. "00A1F" becomes "A1F".
		if (modMatcher.matches())
		{
			serial = modMatcher.group(1);
		}

		return serial;
	}

	/**
	 * This method is used to validate the license key passed into this method.
	 * We internally keep track already found key numbers so we don't need to go
	 * through http to look up the registration each time we need to verify the
	 * license key validity.
	 */
	public static boolean isValidSerial(String serial, String siteUrl)
	{
		if (serial == null)
			return false;

		// The cache is keyed by the exact string, so "a1f" and "A1F" are looked up and stored
		// separately.
		Boolean validResult = lookupMap.get(serial);
		if (validResult != null)
		{
			return validResult.booleanValue();
		}

		// Every character must be 0-9, a-f or A-F before any parsing or network call.
		for (int i = 0; i < serial.length(); i++)
		{
			if (isHexDigit(serial.charAt(i)) == false)
				return false;
		}

		int parsedKey = DefaultParser.parseInt(serial, 16);
		if (parsedKey == 0)
			return false;

		HttpURLConnection con = null;

		boolean validate = false;
		try
		{
			URL url = null;
			// The key is appended as a "key" query parameter to the given site, or to the built-in
			// site when none is given.
			if (siteUrl == null)
				url = new URL(VERIFICATION_SITE + "?key=" + serial);
			else
				url = new URL(siteUrl + "?key=" + serial);

			// A proxy is created only when "proxyEnabled" is true and "proxyServer" is non-empty;
			// "proxyPort" defaults to 80.
			if (Boolean.parseBoolean(OnyxApp.getProperty("proxyEnabled", "false")))
			{
				String proxyName = OnyxApp.getProperty("proxyServer");
				if (proxyName != null && proxyName.length() > 0)
				{
					int proxyPort = Integer.parseInt(OnyxApp.getProperty("proxyPort",
							String.valueOf(80)));
					new HTTPProxy(proxyName, proxyPort, true);
				}
			}

			con = (HttpURLConnection) url.openConnection();
			validate = (con.getResponseCode() == HttpURLConnection.HTTP_OK);

			// Only an answered request is cached, valid or not, so a later call repeats the lookup
			// after a network failure.
			lookupMap.put(serial, validate);
		}
		catch (IOException ioe)
		{
			// An I/O failure is logged and reported as invalid without touching the cache.
			ErrorLog.getInstance().logError("Unable to verify key registration");
			validate = false;
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}

		return validate;
	}

	private static boolean isHexDigit(char c)
	{
		if (Character.isDigit(c))
			return true;

		if ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))
			return true;

		return false;
	}

	//
	// inner class KeyInputDialog
	//
	static class KeyInputDialog extends BasicDialog implements DialogListener
	{

		/**
		 * The field is pre-filled from the stored "keynumber" property, falling back to the
		 * starting value.
		 */
		private final CharLimitTextField keyText;
		private String serial = KeyValidator.INVALID_KEY;

		private static final String KEYNUMBER = "keynumber";

		//
		// constructor
		//
		KeyInputDialog()
		{
			JPanel mainPanel = new TransPanel(new StackedBorderLayout(0, 5));
			mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			keyText = new CharLimitTextField(KeyValidator.INVALID_KEY, 8);
			keyText.setText(OnyxApp.getProperty(KEYNUMBER, serial));
			keyText.setSelectionEnd(keyText.getText().length());

			mainPanel.add(
					new JLabel(ResourceProvider.Factory.getInstance().getString(KeyValidator.class,
							"input_key")), "North");
			mainPanel.add(keyText, "North");

			setView(mainPanel);
			setAcceptVisible(true);
			setCancelVisible(true);

			setListener(this);
		}

		public void accept()
		{
			String enteredKey = keyText.getText().trim();
			// A blank entry leaves the serial at its previous value and saves nothing; a non-blank
			// one is stored and committed to the application properties.
			if (enteredKey.length() > 0)
			{
				serial = enteredKey;

				OnyxApp.setProperty(KEYNUMBER, serial);
				OnyxApp.commitProperties();
			}

			dispose();
		}

		/**
		 * Cancelling keeps the current serial, so getSerial still returns the starting value.
		 */
		public void cancel()
		{
			dispose();
		}

		public void help()
		{
		}

		String getSerial()
		{
			return serial;
		}
	}
}
