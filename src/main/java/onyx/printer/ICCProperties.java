/*
 * Reads an ICC colour profile from a print mode's table file and decodes its header fields into
 * display strings. The constructor does all the I/O: it scans the mode's swatch file for a marker,
 * then parses the table file with the commons-imaging ICC parser and keeps the raw profile bytes.
 * The getters then only slice fixed header offsets or tag ranges out of those bytes. If any step
 * fails, the bytes stay null and every header getter returns "" or a default instead of throwing.
 */
package onyx.printer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import onyx.framework.color.icc.MultiLocalizedProfileTag;
import onyx.framework.color.icc.ProfileTag;
import onyx.framework.color.icc.TextDescriptionTag;
import onyx.framework.color.icc.TextTag;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.NumberUtils;
import onyx.printer.modedata.ICCModeData;
import onyx.printer.modedata.ICCRevisedModeData;

import org.apache.commons.imaging.icc.IccProfileInfo;
import org.apache.commons.imaging.icc.IccProfileParser;
import org.apache.commons.imaging.icc.IccTag;
import org.apache.commons.io.IOUtils;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

@LanguageResourceKey("repository/printer")
public class ICCProperties {

	/**
	 * Indices 0 to 15 name the header fields; getTagName turns some of them into localized labels.
	 */
	public static final int SIZE_TAG = 0;

	public static final int PREFERRED_CMM_TAG = 1;

	public static final int VERSION_TAG = 2;

	public static final int CLASS_TAG = 3;

	public static final int COLOR_SPACE_TAG = 4;

	public static final int CONNECTION_SPACE_TAG = 5;

	public static final int DATE_TIME_TAG = 6;

	public static final int PLATFORM_TAG = 7;

	public static final int CMM_OPTIONS_TAG = 8;

	public static final int DEVICE_MANUFACTURER_TAG = 9;

	public static final int DEVICE_MODEL_TAG = 10;

	public static final int DEVICE_ATTRIBUTES_TAG = 11;

	public static final int RENDERING_INTENT_TAG = 12;

	public static final int XYZ_VALUES_TAG = 13;

	public static final int CREATOR_TAG = 14;

	public static final int ID_TAG = 15;

	/**
	 * Private tag signatures, compared in getTagName against the same int values as the header
	 * indices.
	 */
	public static final int icSigOnxIccBuildOptionsTag = 0x4F4E5842;

	public static final int icSigOnxColorDataTag = 0x4F4E5843;

	public static final int icSigOnxDeviceDataTag = 0x4F4E5844;

	public static final int icSigOnxRevisedSettingsTag = 0x4F4E5852;

	/**
	 * Raw profile bytes, set only when parsing succeeds; a null value makes each header getter
	 * return its empty result.
	 */
	private byte[] data = null;
	private String copyright = null;
	private boolean revised = false;
	private IccProfileInfo profile = null;
	private boolean swatchFileFound = false;

	/**
	 * Any mode data other than the two ICC types leaves every field at its default, so the object
	 * reports an empty profile.
	 */
	public ICCProperties(IModeData data) {

		if (data == null) {
			return;
		}

		if (!(data instanceof ICCModeData) && !(data instanceof ICCRevisedModeData)) {
			return;
		}

		InputStream inputStream = null;
		SwatchFile swatchFile = data.getSwatch();

		// Both FileSystemException and IOException are swallowed here, leaving revised false.
		try {
			FileObject fileToIdentify = swatchFile.getFile();

			if (fileToIdentify != null && fileToIdentify.exists()) {
				swatchFileFound = true;
				inputStream = fileToIdentify.getContent().getInputStream();
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];

				try {
					// Reads the whole swatch file as UTF-8 text so it can be searched for a plain
					// string.
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} catch (UnsupportedEncodingException e) {
				}

				inputStream.close();
				// A swatch that contains the literal "ONYXIcc2Step" anywhere marks the mode as
				// revised.
				this.revised = writer.toString().indexOf("ONYXIcc2Step") != -1;
			}
		} catch (FileSystemException e) {} catch (IOException e) {}

		TableFile tableFile = data.getTable();
		inputStream = null;

		try {
			FileObject fileToIdentify = tableFile.getFile();
			if (fileToIdentify != null) {
				FileContent content = fileToIdentify.getContent();
				if (content != null) {
					inputStream = content.getInputStream();
				}
			}
		} catch (FileSystemException e) {}

		if (inputStream != null) {
			try {
				IccProfileParser parser = new IccProfileParser();
				// OutOfMemoryError is caught with the parse errors, so a huge or corrupt table
				// leaves profile null rather than ending the thread.
				this.profile = parser.getIccProfileInfo(IOUtils.toByteArray(inputStream));
			} catch (OutOfMemoryError | IOException | IllegalArgumentException e) {
			}
			if (this.profile != null) {
				this.data = this.profile.getData();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isRevised() {
		return this.revised;
	}

	/**
	 * Header indices without a label, such as PREFERRED_CMM_TAG or CONNECTION_SPACE_TAG, fall
	 * through to "".
	 */
	public String getTagName(int tag) {
		if (tag == SIZE_TAG)
			return getString("size_colon"); //$NON-NLS-1$
		else if (tag == PREFERRED_CMM_TAG)
			return getString("preferred_cmm_colon"); //$NON-NLS-1$
		else if (tag == VERSION_TAG)
			return getString("specification_version_colon"); //$NON-NLS-1$
		else if (tag == CLASS_TAG)
			return getString("class_colon"); //$NON-NLS-1$
		else if (tag == COLOR_SPACE_TAG)
			return getString("color_space_colon"); //$NON-NLS-1$
		else if (tag == DATE_TIME_TAG)
			return getString("created_colon"); //$NON-NLS-1$
		else if (tag == RENDERING_INTENT_TAG)
			return getString("rendering_intent_colon"); //$NON-NLS-1$
		else if (tag == CREATOR_TAG)
			return getString("creator_colon"); //$NON-NLS-1$
		else if (tag == DEVICE_MODEL_TAG)
			return getString("device_model_colon"); //$NON-NLS-1$
		else if (tag == icSigOnxIccBuildOptionsTag)
			return getString("onyx_icc_build_options"); //$NON-NLS-1$
		else if (tag == icSigOnxColorDataTag)
			return getString("onyx_color_data"); //$NON-NLS-1$
		else if (tag == icSigOnxDeviceDataTag)
			return getString("onyx_device_data"); //$NON-NLS-1$
		else if (tag == icSigOnxRevisedSettingsTag)
			return getString("onyx_revised_settings"); //$NON-NLS-1$
		else
			return ""; // $NON-NLS-1$
	}

	/**
	 * Widens a byte without sign extension: byte -1 becomes 255, not -1.
	 */
	private int getInt(byte b) {
		int unsigned = b & 0xFF;
		return unsigned;
	}

	public int getProfileSize() {
		if (this.data == null)
			return 0;
		else {
			// The size occupies the first four header bytes, which NumberUtils.bytesToInt combines
			// into an int.
			byte[] array = new byte[] { this.data[0], this.data[1], this.data[2], this.data[3] };
			return NumberUtils.bytesToInt(array);
		}
	}

	public String getPreferredCMM() {
		if (this.data == null)
			return "";
		else
			return "";
	}

	public String getVersion() {
		if (this.data == null)
			return "";
		else {
			int major = getInt(this.data[8]);
			int minor = getInt(this.data[9]) >> 4;
			int bugfix = getInt(this.data[9]) & 0x0F;

			return new String("" + major + "." + minor + "." + bugfix + ".0");
		}
	}

	public String getDeviceClass() {
		if (this.data == null)
			return "";
		else {
			// Bytes 12 to 15 hold the four-character class signature, decoded with the platform
			// default charset.
			String deviceClass = new String(this.data, 12, 4);

			if (deviceClass.compareTo("scnr") == 0)
				return "Input Device profile";
			else if (deviceClass.compareTo("mntr") == 0)
				return "Display Device profile";
			else if (deviceClass.compareTo("prtr") == 0)
				return "Output Device profile";
			else if (deviceClass.compareTo("link") == 0)
				return "DeviceLink profile";
			else if (deviceClass.compareTo("spac") == 0)
				return "ColorSpace Conversion profile";
			else if (deviceClass.compareTo("abst") == 0)
				return "Abstract profile";
			else if (deviceClass.compareTo("nmcl") == 0)
				return "Name Color profile";
			else
				return "";
		}
	}

	public CMMType getCMMType() {
		if (this.data == null)
			return CMMType.UNKNOWN;
		else {

			CMMType type = CMMType.getType(new String(data, 80, 4));
			if (type != null && type != CMMType.OTHER) {
				return type;
			}

			String copyright = getCopyright();
			if (copyright != null) {
				if (copyright.indexOf("Copyright by Logo & Onyx Graphics") >= 0) {
					return CMMType.LOGO;
				}
				if (copyright.indexOf("Copyright by Onyx Graphics") >= 0) {
					return CMMType.ONYX;
				}
			}

			return CMMType.OTHER;
		}
	}

	public String getColorSpace() {
		if (this.data == null)
			return "";
		else {
			// Signatures shorter than four characters are padded with trailing spaces, so "Lab "
			// must match exactly. Counts from 10 to 15 use hex digits, for example "ACLR" becomes
			// "10 Color".
			String colorSpace = new String(this.data, 16, 4);

			if (colorSpace.compareTo("XYZ ") == 0)
				return "XYZ";
			else if (colorSpace.compareTo("Lab ") == 0)
				return "LAB";
			else if (colorSpace.compareTo("Luv ") == 0)
				return "LUV";
			else if (colorSpace.compareTo("YCbr") == 0)
				return "YCbCr";
			else if (colorSpace.compareTo("Yxy ") == 0)
				return "Yxy";
			else if (colorSpace.compareTo("RGB ") == 0)
				return "RGB";
			else if (colorSpace.compareTo("GRAY") == 0)
				return "GRAY";
			else if (colorSpace.compareTo("HSV ") == 0)
				return "HSV";
			else if (colorSpace.compareTo("HLS ") == 0)
				return "HLS";
			else if (colorSpace.compareTo("CMYK") == 0)
				return "CMYK";
			else if (colorSpace.compareTo("CMY ") == 0)
				return "CMY";
			else if (colorSpace.compareTo("2CLR") == 0)
				return "2 Color";
			else if (colorSpace.compareTo("3CLR") == 0)
				return "3 Color";
			else if (colorSpace.compareTo("4CLR") == 0)
				return "4 Color";
			else if (colorSpace.compareTo("5CLR") == 0)
				return "5 Color";
			else if (colorSpace.compareTo("6CLR") == 0)
				return "6 Color";
			else if (colorSpace.compareTo("7CLR") == 0)
				return "7 Color";
			else if (colorSpace.compareTo("8CLR") == 0)
				return "8 Color";
			else if (colorSpace.compareTo("9CLR") == 0)
				return "9 Color";
			else if (colorSpace.compareTo("ACLR") == 0)
				return "10 Color";
			else if (colorSpace.compareTo("BCLR") == 0)
				return "11 Color";
			else if (colorSpace.compareTo("CCLR") == 0)
				return "12 Color";
			else if (colorSpace.compareTo("DCLR") == 0)
				return "13 Color";
			else if (colorSpace.compareTo("ECLR") == 0)
				return "14 Color";
			else if (colorSpace.compareTo("FCLR") == 0)
				return "15 Color";
			else
				return "";
		}
	}

	public String getDataTime() {
		if (this.data == null)
			return "";
		else {
			int nMonth, nDay, nYear, nHour, nMins, nSecs;

			// Six two-byte fields from offset 24 hold year, month, day, hour, minute and second.
			nYear = NumberUtils.bytesToInt(new byte[] { this.data[24], this.data[25] });
			// One is subtracted because Calendar months are zero-based: a stored month of 1
			// becomes January.
			nMonth = NumberUtils.bytesToInt(new byte[] { this.data[26], this.data[27] }) - 1;
			nDay = NumberUtils.bytesToInt(new byte[] { this.data[28], this.data[29] });
			nHour = NumberUtils.bytesToInt(new byte[] { this.data[30], this.data[31] });
			nMins = NumberUtils.bytesToInt(new byte[] { this.data[32], this.data[33] });
			nSecs = NumberUtils.bytesToInt(new byte[] { this.data[34], this.data[35] });

			Calendar calendar = Calendar.getInstance();
			calendar.set(nYear, nMonth, nDay, nHour, nMins, nSecs);
			TimeZone timeZone = TimeZone.getDefault();
			// The stored time is shifted by the zone's raw offset and then by its daylight saving
			// amount, converting it into local time. For example, 10:00 stored in a UTC+1 zone
			// during summer time shows as 12:00.
			int offset = timeZone.getRawOffset() / 1000;
			calendar.add(Calendar.SECOND, offset);
			// The daylight check uses the already shifted time, so it tests the local instant
			// rather than the stored one.
			boolean inDaytime = timeZone.inDaylightTime(calendar.getTime());
			if (inDaytime) {
				calendar.add(Calendar.SECOND, timeZone.getDSTSavings() / 1000);
			}
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
			return dateFormat.format(calendar.getTime());
		}
	}

	public String getRenderingIntent() {
		if (this.data == null)
			return "";
		else {
			// Only the last of the four intent bytes at 64 to 67 is read, so values 0 to 3 map to
			// the four named intents and anything else gives "".
			byte renderingIntent = this.data[67];

			if (renderingIntent == 0)
				return "Perceptual";
			else if (renderingIntent == 1)
				return "Media-Relative Colorimetric";
			else if (renderingIntent == 2)
				return "Saturation";
			else if (renderingIntent == 3)
				return "ICC_Absolute Colorimetric";
			else
				return "";
		}
	}

	public String getCopyright() {
		if (this.copyright == null) {

			// 'cprt' tag signature
			byte[] data = getTag(0x63707274);
			if (data != null) {
				// ProfileTag.getTag picks a subclass from the tag bytes; a tag of any other type
				// caches "" so the lookup is not repeated.
				ProfileTag tag = ProfileTag.getTag(data);
				if (tag instanceof MultiLocalizedProfileTag) {
					MultiLocalizedProfileTag multiTag = (MultiLocalizedProfileTag) tag;
					copyright = multiTag.getContent();
				} else if (tag instanceof TextDescriptionTag) {
					copyright = ((TextDescriptionTag) tag).getContent();
				} else if (tag instanceof TextTag) {
					copyright = ((TextTag) tag).getContent();
				} else {
					copyright = "";
				}
			} else {
				this.copyright = null;
			}
		}
		return copyright;
	}

	public String getCreator() {
		if (this.data == null) {
			return "";
		} else {
			// The creator is the four characters at offset 80, the same bytes getCMMType reads.
			String creatorField = new String(this.data, 80, 4);

			String creator = creatorField;
			if (creator == null && creatorField != null) {
				creator = "'" + creatorField + "'";
			}

			return creator;
		}
	}

	/**
	 * Uses the mode's CMM description only when getCreator returns null.
	 */
	public String getCreator(IModeData modeData) {
		String creator = getCreator();
		if (creator == null) {
			creator = modeData.getCMM().getDescription();
		}
		return creator;
	}

	public String getDevice() {
		if (this.data == null)
			return "";
		else {
			// The device model is the four characters at offset 52.
			String device = new String(this.data, 52, 4);

			if (device != null && device.length() > 0) {
				String deviceName = device;
				if (deviceName == null)
					deviceName = "";

				return deviceName;
			} else
				return "";
		}
	}

	/**
	 * Returns the first tag whose signature matches, or null when no profile was parsed.
	 */
	private byte[] getTag(int tagSignature) {
		// The profile is null whenever parsing failed, and this check also keeps getData from
		// reading a null byte array.
		if (this.profile == null) {
			return null;
		}
		for (IccTag tag : this.profile.getTags()) {
			if (tag.signature == tagSignature) {
				return getData(tag);
			}
		}
		return null;
	}

	private byte[] getData(IccTag tag) {
		// A tag whose range runs past the end of the profile bytes is treated as absent rather
		// than throwing. For example, offset 100 with length 50 in a 120-byte profile gives null.
		if (tag.offset + tag.length > this.data.length) {
			return null;
		}
		byte[] data = new byte[tag.length];
		// Copies only the tag's own bytes, so callers can parse them from index 0.
		data = Arrays.copyOfRange(this.data, tag.offset, tag.offset + tag.length);
		return data;
	}

	private static String getString(String key) {
		// Looks the key up through the ResourceProvider factory with this class as context.
		return ResourceProvider.Factory.getInstance().getString(ICCProperties.class, key);
	}
}
