/*
 * Shows the fallback registration details when online registration fails. These are the error
 * code, a registration URL and support phone number, the product serial grouped into six blocks of
 * four, and the license key serial. init reads the key serial from the security provider and
 * builds the view; if that read throws a SecurityException, showDialog is later passed false
 * instead of the caller's modal flag. The printable button fills an HTML registration template
 * from the records directory with both serials, writes it as a temporary file and opens it in the
 * browser.
 */
package onyx.security.registration;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;
import onyx.security.provider.ProviderFactory;

/**
 * Displays registration information.
 * 
 * 
 */
@SuppressWarnings("serial")
public class RegOfflineDialog extends BasicDialog implements ActionListener {

	/**
	 * Fixed part of the template file name, placed between the customer prefix and the
	 * three-letter language code.
	 */
	private static final String REG_FILE_BASE_NAME = "registration";

	private ButtonPanel buttons;
	private JButton printableRegButton;

	private String serialNumber;
	private String keySerial;
	/**
	 * Cleared when reading the key serial throws a SecurityException; showDialog combines it with
	 * the modal flag.
	 */
	private boolean shouldShow = true;

	public RegOfflineDialog( Component parent, String serialNumber, int errorCode ) {
		super( parent, true );
		init( serialNumber, errorCode );
	}

	public RegOfflineDialog( JDialog parent, String serialNumber, int errorCode ) {
		super( parent, true );
		init( serialNumber, errorCode );
	}
	
	private void init(String serialNumber, int errorCode) {
		this.serialNumber = serialNumber;
		
		try {
			// On SecurityException keySerial stays null, so its field shows no text; a
			// NullPointerException during the lookup shows a question mark instead.
			this.keySerial = ProviderFactory.getProvider().getLicenseSerial();
		} catch (onyx.framework.jni.exceptions.SecurityException se) {
			shouldShow = false;
		} catch (NullPointerException ex) {
			keySerial = "?";
		}

		JPanel panel = new JPanel();
		panel.setLayout( new StackedBorderLayout( 0, 10 ) );
		panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		String text = String.format( getString( "online_failed" ), errorCode );
		JTextArea jta = new JTextArea( text );
		jta.setWrapStyleWord( true );
		jta.setLineWrap( true );
		jta.setOpaque( false );
		jta.setBorder( null );
		jta.setEditable( false );
		panel.add( jta, "North" );


		// Customizer settings override the built-in registration URL and phone; an empty string is
		// substituted if no URL could be built.
		URL url = Customizer.getInstance().getURL( "registration_url" );
		if (url == null) {
			try {
				url = new URL( "http://www.vendor.example/register" );
			}
			catch (MalformedURLException ex) {
			}
		}
		
		String phone = Customizer.getInstance().getString( "tech_support_phone" );
		
		if (phone == null)
			phone = "(800) 555-0100";
		
		text = String.format( getString( "offline_msg" ), 
				url == null ? "" : url.toString(), phone );

		jta = new JTextArea( text );
		jta.setWrapStyleWord( true );
		jta.setLineWrap( true );
		jta.setOpaque( false );
		jta.setBorder( null );
		jta.setEditable( false );
		panel.add( jta, "North" );

		JPanel serialsPanel = new JPanel();
		serialsPanel.setLayout( new SpringLayout() );
		serialsPanel.setBorder( BorderFactory.createEmptyBorder( 10, 0, 10, 0 ) );
				
		serialsPanel.add( new JLabel( getString( "serial_name" ) ) );
		String serial = "";
		// A non-empty serial must have at least 24 characters. It is shown as six dash-separated
		// groups, so ABCDEFGHIJKLMNOPQRSTUVWX becomes ABCD-EFGH-IJKL-MNOP-QRST-UVWX, and
		// characters past 24 are dropped.
		if (serialNumber.length() == 0) {
			serial = getString( "serial_unavailable" );
		}
		else {
			for (int i = 0; i < 6; i++) {
				serial += serialNumber.substring( i * 4, i * 4 + 4 );
				if (i < 5)
					serial += '-';
			}
		}
		JTextField jtf = new JTextField( serial );
		jtf.setOpaque( false );
		jtf.setBorder( null );
		jtf.setEditable( false );
		serialsPanel.add( jtf );
		// Empty label fills the third column, so each row holds a label, a value and a filler.
		serialsPanel.add( new JLabel() );

		serialsPanel.add( new JLabel( getString( "key_name" ) ) );
		jtf = new JTextField( keySerial );
		jtf.setOpaque( false );
		jtf.setBorder( null );
		jtf.setEditable( false );
		serialsPanel.add( jtf );
		serialsPanel.add( new JLabel() );

		// Lays out the six components as a grid of 2 rows by 3 columns; adding or removing a
		// component in either row breaks this count.
		SpringUtilities.makeCompactGrid( serialsPanel, 2, 3, 0, 0, 2, 2 );
		panel.add( serialsPanel, "North" );


		printableRegButton = new JButton( getString( "printable_reg" ) );

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout( new BoxLayout( buttonsPanel, BoxLayout.Y_AXIS ) );
		buttons = new ButtonPanel( this, 1, 10, 5 );
		buttons.addStandardButtons( true, false, false );
		buttons.addButton( printableRegButton );
		buttonsPanel.add( buttons );
		panel.add( buttonsPanel, "South" );

		setView( panel );
		this.setSize( new Dimension( 480, 220 ) );
		this.setResizable( true );
		this.setTitle( getString( "registrationAppName" ) );
	}

	private String getString( String key ) {
		return RegistrationApp.getString( key );
	}

	public void actionPerformed( ActionEvent evt ) {
		Object source = evt.getSource();
		if (source == buttons)
		{
			// The ButtonPanel reports the button index as the event ID; both handled indexes just
			// dispose the dialog.
			switch (evt.getID()) {
			case 0:
				dispose();
				break;
			case 1:
				dispose();
				break;
			}
		}
		else if (source == printableRegButton) {
			showPrintableRegistration();
		}
	}
	
	public void showDialog(boolean modal) {
		super.showDialog(shouldShow && modal);
	}
	
	/*
	 * Show the html version of the regitstration form in the browser
	 */
	public void showPrintableRegistration() {
		OnyxApp.getProperty("onyx_home_dir");

		String onyxHome = "";

		String language3Letter = getOnyxLanguage3Letter();

		// The onyx_home_dir property wins; otherwise the ONYX_HOME environment variable is used,
		// and a SecurityException while reading it gives an empty base. A null base makes records
		// resolve relative to the working directory.
		String onyxHomeProperty = OnyxApp.getProperty("onyx_home_dir");
		File onyxHomeDir;
		if (onyxHomeProperty != null) {
			onyxHomeDir = new File(onyxHomeProperty, "records");
		} else {
			try {
				onyxHomeProperty = System.getenv("ONYX_HOME");
			}
			catch (SecurityException ex) {
				onyxHomeProperty = "";
			}
		}

		onyxHomeDir = new File(onyxHomeProperty, "records");
		// Without a records directory nothing is shown and no message is given.
		if (!onyxHomeDir.exists()) {
			return;
		}

		String customerName0 = "";
		String customerName = "";
		try {
			customerName0 = Customizer.getInstance().getString("oem_safe_harbor");
			if (customerName0 == null)
				customerName0 = "";
		}
		catch (Exception e1) {
			customerName0 = "";
		}

		// Template name is prefix + registration + language code, so an empty prefix and DEU give
		// registrationDEU.html. The search then falls back to the prefixed ENU file and finally to
		// registrationENU.html before reporting the template missing.
		customerName = customerName0;

		customerName += REG_FILE_BASE_NAME;
		customerName += language3Letter;

		File htmlFile = new File(onyxHomeDir.getAbsolutePath(), customerName + ".html");
		if (!htmlFile.exists()) {
			htmlFile = new File(onyxHomeDir.getAbsolutePath(), customerName0 + REG_FILE_BASE_NAME + "ENU" + ".html");
			if (!htmlFile.exists()) {
				htmlFile = new File(onyxHomeDir.getAbsolutePath(), 
						"registrationENU.html");
				if (!htmlFile.exists()) {
					new MessageDialog(getString("printable_missing"), "", 0 ).showDialog(true);
					return;
				}
			}
		}

		String line;
		File generatedHtmlFile = null;
		BufferedReader br = null;
		BufferedWriter outputFile = null;
		try {
			// Filled copy is written next to the template with ~tmp before .html, overwriting any
			// earlier copy.
			generatedHtmlFile = new File(onyxHomeDir.getAbsolutePath(), customerName + "~tmp" + ".html");
			br = new BufferedReader(new FileReader(htmlFile.getAbsolutePath()));
			outputFile = new BufferedWriter(new FileWriter(generatedHtmlFile.getAbsolutePath()));

			line = br.readLine();
			while (line != null) {
				// A marker line of the form <!--/@name@/ names a field; the marker itself is not
				// written, only the processed line that follows it.
				if (line.startsWith("<!--/@")) {
					// Get the name
					int pos = line.indexOf("@/");
					String name = line.substring("<!--/@".length(), pos);

					// The value to fill in is on the next line
					String serialNumberLine = br.readLine();
					String outputLine = null;

					pos = serialNumberLine.indexOf("value=\"");
					if (pos == -1)
						outputLine = serialNumberLine;
					else {
						// Output keeps everything up to and including the first value=" on the
						// line.
						outputLine = serialNumberLine.substring(0, pos + "value=\"".length());

						if (name.equals("keynumber")) {
							outputLine += keySerial;
							outputLine += serialNumberLine.substring(pos + "value=\"".length());
						}
						else if (name.equals("regcode")) {
							// Fill the six 4-character groups of the serial into consecutive value attributes
							for (int i = 0; i < 6; i++) {
								// Each pass inserts the next four serial characters after the
								// current value=" and then copies the text up to and including the
								// next value=". A line with six value attributes therefore
								// receives all six groups, and the last pass copies the rest of
								// the line.
								int start = i * 4;
								outputLine += serialNumber.substring(start, start + 4);

								int pos2 = serialNumberLine.indexOf("value=\"", pos + 1);
								if (pos2 != -1)
									outputLine += serialNumberLine.substring(pos + "value=\"".length(), pos2 + "value=\"".length());
								else
									outputLine += serialNumberLine.substring(pos + "value=\"".length());
								pos = pos2;
							}
						}
						else {
							// Any other marker name leaves the line unchanged.
							outputLine = serialNumberLine;
						}
					}

					line = outputLine;
				}
				outputFile.write(line);
				outputFile.newLine();

				line = br.readLine();
			}
			br.close();
			outputFile.close();
		}
		catch (IOException e) {
			// If we can't create the temp file, we'll just show the original file
			generatedHtmlFile = htmlFile;
		}

		// Opens the filled copy, or the unmodified template when reading or writing failed.
		BrowserControl.displayFile(generatedHtmlFile);
	}

	
	/**
	 * Maps the default locale to one of 17 three-letter codes using two parallel arrays, so both
	 * must keep the same order and length.
	 */
	private String getOnyxLanguage3Letter() {
		final String[] onyxLocalesLetter3 = { "ENU", "DEU", "FRA", "ITA", "ESP", "NLD", "PLK", "CSY", "JPN", "CHT", "ZHS", "KOR", "PTG", "ELL", "HUN", "RUS", "TRK"};
		final Locale onyxLocales[] = {Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH, Locale.ITALIAN, new Locale("es"), new Locale("nl"), new Locale("pl"), new Locale("cs"),
				Locale.JAPANESE, Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE,
				Locale.KOREAN, new Locale("pt"), new Locale("el"), new Locale("hu"),
				new Locale("ru"), new Locale("tr")};
		
		Locale l = Locale.getDefault();

		int pos = -1;
		try {
			String lang = l.getLanguage();
			String country = l.getCountry();
			
			// Hong Kong is treated as China, so zh_HK yields ZHS rather than CHT.
			if (country.equals("HK"))
				country = Locale.SIMPLIFIED_CHINESE.getCountry();
			
			pos = 0; // Set it to English (the default) until we find a match
			// Language must match, and the country is checked only for table entries that have
			// one, the two Chinese locales. For example, de_AT returns DEU, zh_TW returns CHT, and
			// zh_SG matches neither Chinese entry and stays ENU.
			for (int i = 0; i < onyxLocales.length; i++) {
				// Find a match for the language first
				if (lang.equals(onyxLocales[i].getLanguage())) {
					// If the country of a lang/country is not empty,
					// make sure they're equal also
					if (!onyxLocales[i].getCountry().equals("") && !country.equals(onyxLocales[i].getCountry()))
						continue;
					else {
						pos = i;
						break;
					}
				}
			}
		}
		catch (MissingResourceException e) {
			pos = 0; // defaults to English.
		}
		
		return onyxLocalesLetter3[pos];
	}
}
