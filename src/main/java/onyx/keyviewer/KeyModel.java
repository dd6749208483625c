package onyx.keyviewer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JTree;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.utils.ImageUtil;
import onyx.security.provider.haspEx.HaspProvider;

/**
 * This class is a model of the product keys.
 */
@LanguageResourceKey("keyviewer")
public class KeyModel implements Printable {
	/**
	 * Root node whose direct children are the top-level entries shown and printed; its own label
	 * is never drawn.
	 */
	private KeyItem keyRoot;
	/**
	 * Set by updateKeys, and by getAllAvailableKeys for opened key files; updateLicense and
	 * generateC2VFile dereference it and so require one of them to have run first.
	 */
	private HaspProvider provider;
	private ImageIcon checkedImage;
	private ImageIcon uncheckedImage;
	private ImageIcon printCheckedImage;
	private ImageIcon printUncheckedImage;
	/**
	 * True only when a key was loaded and its item tree was built.
	 */
	private boolean valid = false;
	private String displayName;
	private BasicKeyInfo keyInfo;

	/**
	 * Creates a new instance of {@code KeyModel}.
	 */
	public KeyModel() {
		keyRoot = new KeyItem("root", false);
		displayName = "";
		checkedImage = ImageUtil.createImageIcon(getClass(),
				"images/checked.png");
		uncheckedImage = ImageUtil.createImageIcon(getClass(),
				"images/unchecked.png");
		printCheckedImage = ImageUtil.createImageIcon(getClass(),
				"images/checked.png", new Dimension(10, 10));
		printUncheckedImage = ImageUtil.createImageIcon(getClass(),
				"images/unchecked.png", new Dimension(10, 10));
		keyInfo = new BasicKeyInfo();
	}

	/**
	 * Sets the valid of this {@code Key} object.
	 * 
	 * @param valid
	 *            The new value for valid.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Returns the valid of this {@code Key} object.
	 * 
	 * @return The valid.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Adds a {@code KeyItem} object to this {@code KeyModel}.
	 * 
	 * @param key
	 *            Add the key.
	 */
	public void addKey(KeyItem key) {
		keyRoot.getKeyItems().add(key);
	}

	/**
	 * Sets the keyRoot of this {@code KeyModel}
	 * 
	 * @param key
	 *            The new root key.
	 */
	public void setKey(KeyItem key) {
		keyRoot = key;
	}

	/**
	 * Clears out all the keys for this {@code KeyModel} object.
	 */
	public void clearKeys() {
		keyRoot.getKeyItems().clear();
	}

	/**
	 * Gets the root key for this {@code KeyModel}
	 * 
	 * @return The root key node.
	 */
	public KeyItem getKeyRoot() {
		return keyRoot;
	}

	/**
	 * Returns true if this key is able to blink.
	 * 
	 * @return True:can blink, False cannot blink
	 */
	public boolean isAbleToBlink() {
		return keyInfo.isAbleToBlink();
	}

	/**
	 * Returns true if this key is on blinking.
	 * 
	 * @return True:is blinking, False not blinking
	 */
	public boolean isOnBlinking() {
		return keyInfo.isOnBlinking();
	}

	/**
	 * Get the serial number of the basic key information in decimal number.
	 * 
	 * @return the serial in Dec number
	 */
	public String getSerialIdInDec() {
		return keyInfo.getSerialInDec();
	}

	/**
	 * Get the key type from the basic key information.
	 * 
	 * @return key type
	 */
	public LicenseProvider getKeyType() {
		return keyInfo.getKeyType();
	}

	/**
	 * Get the key type in string format. The strings are not localized.
	 * 
	 * @return key type in string
	 */
	public String getKeyTypeInStr() {
		// Assumes the key type is never null; reset and all setters in this class only assign
		// non-null constants.
		LicenseProvider keyType = keyInfo.getKeyType();

		switch (keyType) {
		case LICENSEPROVIDER_HASP4:
			return "Hasp4 Key";
		case LICENSEPROVIDER_SRM_HW:
			return "HaspSrm Hardware Key";
		case LICENSEPROVIDER_SRM_SW:
			return "HaspSrm Software Key";
		case LICENSEPROVIDER_SRM_NET:
			return "HaspSrm Network Key";
		default:
			return "Unknown or Invalid Key";
		}
	}

	/**
	 * Updates all keys for this {@code KeyModel}.
	 */
	public void updateKeys() {
		// Stays null when no key is loaded or building fails, and is then not added to the root.
		KeyItem defaultKey = null;

		// Reset object data
		keyInfo.reset();

		// Each call advances the provider to its next key, so repeated calls on separate models
		// walk through the attached keys in turn.
		provider = HaspProvider.getInstance();
		if (provider.loadNextKey()) {
			setValid(true);
			try {
				// Both exceptions and errors from the provider are caught so one unreadable key
				// marks this model invalid instead of ending the scan.
				defaultKey = getProviderKey(provider);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				// Prints the array reference, not the stack frames.
				System.out.println(e.getStackTrace());
			} catch (java.lang.Error e) {
				System.out.println(e.getMessage());
				System.out.println(e.getStackTrace());
			}
			if (defaultKey == null) {
				setValid(false);
			}
		} else {
			setValid(false);
		}

		// Replaces the previous children so the root holds at most one entry after each update.
		clearKeys();
		if (defaultKey != null) {
			addKey(defaultKey);
		}
	}

	/**
	 * Update the license file to key file.
	 * 
	 * @param inputfile
	 *            the v2c file contains the updated license info.
	 * @return the result of the update.
	 */
	public LicenseError updateLicense(File inputfile) {
		return provider.updateLicense(inputfile.getAbsolutePath());
	}

	/**
	 * Generate the C2V file from the key.
	 * 
	 * @param file
	 *            The file to generate
	 * @return the result of the generation
	 */
	public LicenseError generateC2VFile(File file) {
		return provider.generateLicenseFile(file.getAbsolutePath(),
				keyInfo.getSerialInDec());
	}

	/**
	 * Perform the blinking behavior for the key
	 * 
	 * @param isReset
	 *            True: always switch the blinking off
	 * @return True: the blinking response succeed, False: blink failed
	 */
	public boolean doBlink(boolean isReset) throws IOException {
		// Check if the key allows to blink
		if (!keyInfo.isAbleToBlink() || keyInfo.getSerialInDec().isEmpty()) {
			return false;
		}
		
		URL blinkurl;
		// Toggles the current state, except that isReset forces the off request regardless of the
		// tracked state.
		if (!keyInfo.isOnBlinking() && !isReset) {
			// Sends the request to the key manager's local web interface on port 1947, identified
			// by the decimal serial.
			blinkurl = new URL("http://127.0.0.1:1947/action.html?blinkon="
					+ keyInfo.getSerialInDec());
		} else {
			blinkurl = new URL("http://127.0.0.1:1947/action.html?blinkoff="
					+ keyInfo.getSerialInDec());
		}

		URLConnection connection = blinkurl.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));

		String inputLine;
		while ((inputLine = in.readLine()) != null) {
			// Check if the respond is "OK" (action succeed!)
			if (inputLine.toLowerCase().indexOf("ok") != -1) {
				keyInfo.setIsBlinking(!keyInfo.isOnBlinking());
				return true;
			}
		}
		// The reader and connection are not closed on any path.
		return false;
	}

	/**
	 * This method will return a {@code KeyItem} representing the key from
	 * {@code HaspProvider}.
	 * 
	 * @param provider
	 *            the {@code HaspProvider} to get the key from
	 * @return the key item, or null if the provider has no product type
	 */
	private KeyItem getProviderKey(HaspProvider provider) {
		String displayText = null;
		LicenseProvider product = provider.getProductType();

		if (product == null) {
			return null;
		}

		switch (product) {
		case LICENSEPROVIDER_HASP4:
			displayText = "hasp4_hardware";
			displayName = getString(displayText);
			// Sets displayName as a side effect, so getDisplayName will not re-resolve it later.
			keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_HASP4);

			// Validate the key and update the serial and ableToBlink status
			// Get the key serial in hex format
			String serialInHex = provider.getLicenseSerial();
			// transfer the hex format serial into decimal format
			BigInteger bigInt = new BigInteger(serialInHex, 16);
			keyInfo.setSerialInDec(bigInt.toString());

			keyInfo.setAbleToBlink(true);
			keyInfo.setValid(true);
			break;
		case LICENSEPROVIDER_SRM_HW:
			displayText = "haspsrm_hardware";
			displayName = getString(displayText);
			keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_SRM_HW);

			// Validate the key and update the serial and ableToBlink status
			keyInfo.setSerialInDec(provider.getLicenseSerial());
			keyInfo.setAbleToBlink(true);
			keyInfo.setValid(true);
			break;
		case LICENSEPROVIDER_SRM_SW:
			displayText = "haspsrm_software";
			displayName = getString(displayText);
			keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_SRM_SW);

			// Validate the key and update the serial and ableToBlink status
			keyInfo.setSerialInDec(provider.getLicenseSerial());

			// Software keys are never marked able to blink.
			keyInfo.setValid(true);
			break;
		case LICENSEPROVIDER_SRM_NET:
			displayText = "haspsrm_network";
			displayName = getString(displayText);
			keyInfo.setValid(true);

			// Validate the key and update the serial and ableToBlink status
			keyInfo.setSerialInDec(provider.getLicenseSerial());
			keyInfo.setKeyType(LicenseProvider.LICENSEPROVIDER_SRM_NET);

			try {
				// Network keys may blink only when one host name contains the other, compared
				// case-insensitively, so "pc1" matches "pc1.local". Any failure to resolve either
				// name leaves blinking disabled.
				String localHost = InetAddress.getLocalHost().getHostName()
						.toLowerCase();
				String licenseHost = provider.getLicenseLocation()
						.toLowerCase();
				// Check if the host name in dongle matches with current one
				if (localHost.indexOf(licenseHost) != -1
						|| licenseHost.indexOf(localHost) != -1) {
					// Only a key on this host is allowed to blink
					keyInfo.setAbleToBlink(true);
				}
			} catch (Exception e) {
			}
			break;
		// Unknown product types still yield an item tree, labelled as no key found.
		default:
			displayText = "unknown";
			displayName = getString("no_key_found");
			break;
		}

		// Each product family item is added only when the provider returns one, in this fixed
		// order, which is the order shown and printed.
		KeyItem baseKey = new KeyItem(displayText, true);

		// collect keys
		baseKey.getKeyItems().addAll(
				KeyViewerUtil.getBaseKeyOptions(provider));
		KeyItem productFamilyKey = KeyViewerUtil.getRipQueueOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getJobTypes(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getPreflightOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getMediaManagerOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getLayoutOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getCutterOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getFrontEnds(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getPrepEdgeOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getGeneralOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getPrereleaseOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getProfileOptimizerOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getAccuBoostPermissions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getPrintDataPlatformOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getOnyxHubPermissions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getColorCheckOptions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getVeronaPermissions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getSwitchConnectPermissions(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}
		productFamilyKey = KeyViewerUtil.getSupportedPrinters(provider);
		if (productFamilyKey != null) {
			baseKey.getKeyItems().add(productFamilyKey);
		}

		return baseKey;
	}

	/**
	 * Returns the display name of the key, resolving it from the product type
	 * when it has not been set yet.
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		// An empty name means not yet resolved; any other value is cached and returned unchanged.
		if (!displayName.equals("")) {
			return displayName;
		}

		if (!valid || provider == null) {
			displayName = getString("no_key_found");

			return displayName;
		}

		LicenseProvider product = provider.getProductType();

		if (product == null) {
			// Returns empty without caching, so the next call tries again.
			return "";
		}

		switch (product) {
		case LICENSEPROVIDER_HASP4:
			displayName = getString("hasp4_hardware");
			break;
		case LICENSEPROVIDER_SRM_HW:
			displayName = getString("haspsrm_hardware");
			break;
		case LICENSEPROVIDER_SRM_SW:
			displayName = getString("haspsrm_software");
			break;
		case LICENSEPROVIDER_SRM_NET:
			displayName = getString("haspsrm_network");
			break;
		default:
			displayName = getString("no_key_found");
			break;
		}

		return displayName;
	}

	/**
	 * Sets the displayName of this {@code KeyModel} object.
	 * 
	 * @param name
	 *            the new display name
	 */
	public void setDisplayName(String name) {
		// Both branches store the given text; a null name throws NullPointerException.
		if (!name.equals("")) {
			displayName = name;
		} else {
			displayName = "";
		}
	}

	/* @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int) */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		int MARGINSPACING = 0;
		// Indent per tree level
		int SPACING = 15;
		// Overwritten below once the print font is chosen.
		int imageDimension = graphics.getFont().getSize();
		int x = 0;
		int y = 0;
		int page = 0;
		boolean pagePrinted = false;
		Graphics2D g2d = (Graphics2D) graphics;
		AffineTransform originalTransform = g2d.getTransform();

		// Uses a throwaway tree's default font family and style at 10 points so printed output
		// resembles the on-screen tree.
		JTree temp = new JTree();
		Font defaultFont = temp.getFont();
		Font newFont = new Font(defaultFont.getName(), defaultFont.getStyle(),
				10);
		g2d.setFont(newFont);
		imageDimension = newFont.getSize();
		x = x + MARGINSPACING;
		// Starts one line down because text is drawn on its baseline at y = 0 of the translated
		// origin.
		y = y + MARGINSPACING + imageDimension;
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY()
				+ y);
		// Every call walks the whole tree from the start, counting page breaks, and draws only
		// rows that fall on pageIndex.
		Iterator keyItems = keyRoot.getKeyItems().iterator();

		while (keyItems.hasNext()) {
			KeyItem productFamilyKey = (KeyItem) keyItems.next();

			// Print first level
			if (page == pageIndex) {
				pagePrinted = true;

				if (productFamilyKey.getValue() instanceof Boolean) {
					if (productFamilyKey.getValue().equals(Boolean.TRUE)) {
						g2d.drawImage(printCheckedImage.getImage(), x,
								-imageDimension, null);
					} else {
						g2d.drawImage(printUncheckedImage.getImage(), x,
								-imageDimension, null);
					}

					g2d.drawString(productFamilyKey.toString(), x
							+ printCheckedImage.getIconWidth() + 3, 0);
				} else {
					g2d.drawString(productFamilyKey.toString(), x, 0);
				}
			}

			// Advances one row of size plus a third; at 10 points each row is 10 + 3 = 13 points.
			g2d.translate(0, +imageDimension + imageDimension / 3);
			y = y + imageDimension + imageDimension / 3;

			// Check for page break
			if (y >= pageFormat.getImageableHeight()
					- imageDimension) {
				y = imageDimension;
				page++;
				g2d.setTransform(originalTransform);
				g2d.translate(pageFormat.getImageableX(),
						pageFormat.getImageableY() + y);
			}

			Iterator keys = productFamilyKey.getKeyItems().iterator();

			while (keys.hasNext()) {
				KeyItem base = (KeyItem) keys.next();

				// Print second level
				if (page == pageIndex) {
					pagePrinted = true;

					if (base.getValue() instanceof Boolean) {
						if (base.getValue().equals(Boolean.TRUE)) {
							g2d.drawImage(printCheckedImage.getImage(), x
									+ SPACING, -imageDimension, null);
						} else {
							g2d.drawImage(printUncheckedImage.getImage(), x
									+ SPACING, -imageDimension, null);
						}

						g2d.drawString(base.toString(), x + SPACING
								+ printCheckedImage.getIconWidth() + 3, 0);
					} else {
						g2d.drawString(base.toString(), x + SPACING, 0);
					}
				}

				g2d.translate(0, +imageDimension + imageDimension / 3);
				y = y + imageDimension + imageDimension / 3;

				// Check for page break
				if (y >= pageFormat.getImageableHeight()
						- imageDimension) {
					y = imageDimension;
					page++;
					g2d.setTransform(originalTransform);
					g2d.translate(pageFormat.getImageableX(),
							pageFormat.getImageableY() + y);
				}

				Iterator properties = base.getKeyItems().iterator();

				while (properties.hasNext()) {
					KeyItem action = (KeyItem) properties.next();

					// Print third level
					if (page == pageIndex) {
						pagePrinted = true;

						if (action.getValue() instanceof Boolean) {
							if (action.getValue().equals(Boolean.TRUE)) {
								g2d.drawImage(printCheckedImage.getImage(), x
										+ 2 * SPACING, -imageDimension, null);
							} else {
								g2d
										.drawImage(printUncheckedImage
												.getImage(), x + 2 * SPACING,
												-imageDimension, null);
							}

							g2d.drawString(action.toString(), x + 2 * SPACING
									+ printCheckedImage.getIconWidth() + 3, 0);
						} else {
							g2d.drawString(action.toString(), x + 2 * SPACING, 0);
						}
					}

					g2d.translate(0, +imageDimension + imageDimension / 3);
					y = y + imageDimension + imageDimension / 3;

					// Check for page break
					if (y >= pageFormat.getImageableHeight()
							- imageDimension) {
						y = imageDimension;
						page++;
						g2d.setTransform(originalTransform);
						g2d.translate(pageFormat.getImageableX(),
								pageFormat.getImageableY() + y);
					}
				}
			}
		}

		// Reports NO_SUCH_PAGE once pageIndex is beyond the last page that received a row, which
		// ends the print job.
		if (pagePrinted) {
			return PAGE_EXISTS;
		} else {
			return NO_SUCH_PAGE;
		}
	}

	/**
	 * Return a localized string from the onyx.framework.localization package
	 * 
	 * @param key
	 *            the string name to retrieve from the resource file
	 * @return the string value assigned to the key
	 */
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	/**
	 * Get all available keys that attached on the computers
	 * 
	 * @param maxcount
	 *            The max key count
	 * @return the found keys; unused slots are null
	 */
	public static KeyModel[] getAllAvailableKeys(int maxcount) {
		// Slots after the last valid key stay null; callers must stop at the first null.
		KeyModel[] listKeys = new KeyModel[maxcount];
		KeyModel tmpKey;
		int keyCount = 0;

		// Resets the provider so updateKeys starts again from the first attached key.
		HaspProvider.getInstance().resetSecurityExProvider();

		for (int i = 0; i < maxcount; i++) {
			// Always true inside this loop, since keyCount never exceeds i.
			if (keyCount <= maxcount) {
				tmpKey = new KeyModel();
				tmpKey.updateKeys();
				if (tmpKey.isValid()) {
					listKeys[keyCount] = tmpKey;
					keyCount++;
				} else {
					// The scan stops at the first key that fails to load, so later keys are not
					// examined.
					break;
				}
			} else {
				break;
			}
		}
		// Key-info files opened in this session follow the attached keys.
		for (KeyItem opened : KeyReader.getOpenedKeys()) {
			if (keyCount >= maxcount)
				break;
			tmpKey = new KeyModel();
			tmpKey.provider = HaspProvider.getInstance();
			tmpKey.setKey(opened);
			tmpKey.setValid(true);
			listKeys[keyCount++] = tmpKey;
		}
		return listKeys;
	}

	/**
	 * Defines a structure to hold the basic key info
	 * 
	 */
	class BasicKeyInfo {
		private boolean validKey;
		private boolean ableToBlink;
		private boolean isBlinking;
		private String serialInDec;
		private onyx.framework.security.Definitions.LicenseProvider keyType;

		/**
		 * Ctor: basic key initial
		 */
		public BasicKeyInfo() {
			reset();
		}

		/**
		 * Reset the basic key parameter.
		 */
		public void reset() {
			validKey = false;
			ableToBlink = false;
			isBlinking = false;
			// An empty serial marks a key that cannot be blinked or used for C2V generation.
			serialInDec = "";
			keyType = LicenseProvider.LICENSEPROVIDER_INVALID;
		}

		/**
		 * Set the basic key serial ID in decimal number.
		 * 
		 * @param serialInDec
		 *            Serial ID in decimal
		 */
		public void setSerialInDec(String serialInDec) {
			this.serialInDec = serialInDec;
		}

		/**
		 * Set the basic key product type.
		 * 
		 * @param keyType
		 *            Product type
		 */
		public void setKeyType(LicenseProvider keyType) {
			this.keyType = keyType;
		}

		/**
		 * Set the basic key valid status.
		 * 
		 * @param validKey
		 *            Valid status
		 */
		public void setValid(boolean validKey) {
			this.validKey = validKey;
		}

		/**
		 * Set the basic key ableToBlink status.
		 * 
		 * @param ableToBlink
		 *            ableToBlink status
		 */
		public void setAbleToBlink(boolean ableToBlink) {
			this.ableToBlink = ableToBlink;
		}

		/**
		 * Set the basic key isBlinking status.
		 * 
		 * @param isBlinking
		 *            True: blinking, False: blinking off
		 */
		public void setIsBlinking(boolean isBlinking) {
			this.isBlinking = isBlinking;
		}

		/**
		 * Get the basic key serial value.
		 * 
		 * @return Serial in Dec value
		 */
		public String getSerialInDec() {
			return serialInDec;
		}

		/**
		 * Get the basic key type.
		 * 
		 * @return Key type
		 */
		public LicenseProvider getKeyType() {
			return keyType;
		}

		/**
		 * Get the basic key info valid status
		 * 
		 * @return Valid: True or false
		 */
		public boolean isValidKeyInfo() {
			return validKey;
		}

		/**
		 * Get the basic key ableToBLink status
		 * 
		 * @return ableToBlink: True or false
		 */
		public boolean isAbleToBlink() {
			return ableToBlink;
		}

		/**
		 * Get the basic key isBlinking status
		 * 
		 * @return isBlinking: True or false
		 */
		public boolean isOnBlinking() {
			return isBlinking;
		}
	}
}
