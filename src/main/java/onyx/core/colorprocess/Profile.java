/*
 * Binds one CMS mode's data, and the printer, media group, media and mode it belongs to, onto a
 * ProfileEntry, then drives measuring and table or swatch work through that entry. Construction
 * walks mode to media to media group to printer, fills the entry's profSet and swatchSet, resolves
 * the measuring device and pushes the settings with setProfileEntryData. Most operations make one
 * ProfileEntry call and turn a non-OK CMSStatus into a ColorProcessException. CANCEL gets its own
 * exception, and other failures carry the status message and getDetailString. The no-argument
 * constructor leaves every field null, so any method using profileEntry then throws
 * NullPointerException.
 */
package onyx.core.colorprocess;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.PrintMethod;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

public class Profile {
	public enum Type {
		SWATCH, TABLE
	};

	CMSType type;
	String name;
	ProfileEntry profileEntry;
	IModeData modeData;
	IPrinter printer;
	IMediaGroup mediaGroup;
	IMedia media;
	IMode mode;
	private ICmmStatusListener statusListener = null;

	/**
	 * Runs the prompting initialize, then overrides the CMM name and records the ICC file.
	 * setProfileEntryData is called again so these later values reach the entry; initialize
	 * already pushed the earlier ones. Failures are only printed.
	 */
	public Profile(IModeData cmsModeData, IMode cmsMode, boolean recalibration, String iccFile){
		initialize(cmsModeData, cmsMode);
		profileEntry.swatchSet.isRecalibration = recalibration;
		profileEntry.swatchSet.ICCFileName = iccFile;
		profileEntry.profSet.cmm =  "ONYXIcc2Step";
		try{
			profileEntry.setProfileEntryData();
		} catch (ColorProcessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * promptForDevice decides whether an empty device list opens the device manager during
	 * initialize.
	 */
	public Profile(IModeData cmsModeData, IMode cmsMode, boolean recalibration, boolean promptForDevice){
		initialize(cmsModeData, cmsMode, promptForDevice);
		profileEntry.swatchSet.isRecalibration = recalibration;
		try {
			profileEntry.setProfileEntryData();
		} catch (ColorProcessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Defaults to prompting for a device.
	 */
	public Profile(IModeData cmsModeData, IMode cmsMode, boolean recalibration) {
		this(cmsModeData, cmsMode, recalibration, true);
	}
	
	public Profile() {
	}
	
	private void initialize(IModeData cmsModeData, IMode cmsMode) {
		initialize(cmsModeData, cmsMode, true);
	}

	private void initialize(IModeData cmsModeData, IMode cmsMode, boolean prompt) {
		modeData = cmsModeData;
		type = cmsModeData.getType();
		name = cmsModeData.getName();
		mode = cmsMode;
		media = mode.getMedia();
		mediaGroup = media.getMediaGroup();
		printer = mediaGroup.getPrinter();

		// This local forwarder shadows the field and reads Profile.this.statusListener on every
		// callback. A listener set later through setListener is therefore still reached, even
		// though the ProfileEntry was built with the forwarder. With no listener set, it returns
		// 0.
		ICmmStatusListener statusListener = new ICmmStatusListener() {
			@Override
			public long status(String message, int type, double progress) {
				if(Profile.this.statusListener != null) {
					return Profile.this.statusListener.status(message, type, progress);
				}
				return 0;
			}
		};
		
		try {
			profileEntry = new ProfileEntry(statusListener);
		} catch (ColorProcessException e2) {

			e2.printStackTrace();
		}
		// type starts at 0 here and is replaced further down by the CMS type's value; cmm "ONYX"
		// can later be changed by setCMM or the ICC constructor.
		profileEntry.profSet.type = 0L;
		profileEntry.profSet.media = media.getNameWithMediaGroup();
		profileEntry.profSet.mode = mode.getName();
		profileEntry.profSet.cmm = "ONYX";
		profileEntry.profSet.flags = 0L;
		profileEntry.profSet.readings = "";
		// A saved active-device property takes precedence. Only when it is absent is the installed
		// list consulted, and the first long-name entry is then saved as the new active device.
		String app_devStr = OnyxApp.getProperty(ColorDeviceManager.ACTIVE_COLOR_DEVICE);
	 
		if(app_devStr == null ){
			try {
				String[] deviceList = ColorDeviceManager.getInstance().getDevices();
				// The device manager opens only when prompting is allowed and the list is null or
				// empty, and the list is re-read only if manageDevices reports true. Example: no
				// devices, the user installs one, manageDevices returns true, and the re-read list
				// has one name, which becomes the device and is saved.
				if((deviceList == null || deviceList.length == 0) && prompt){
					if(ColorDeviceManager.getInstance().manageDevices()){
						deviceList = ColorDeviceManager.getInstance().getDevices();
					}
				}
				if(deviceList != null && deviceList.length != 0 ) {
					app_devStr = deviceList[0];
					OnyxApp.setProperty(ColorDeviceManager.ACTIVE_COLOR_DEVICE, app_devStr);
				} else {
					// "none" covers both an unloaded library (getDevices returns null) and an
					// empty list.
					app_devStr = "none";
				}
			} catch (ColorProcessException e1) {
				// getDevices and manageDevices reach cleanupError on native failure, which has
				// already shown and logged the error; here the device just falls back to "none".
				app_devStr = "none";
			}
		}
		profileEntry.swatchSet.device = app_devStr;
	
		// True only when the application print method is PRINT_DIRECT.
		profileEntry.swatchSet.printDirect =(PrintMethod.getAppPrintMethod()== PrintMethod.PRINT_DIRECT);
		profileEntry.profSet.type = type.getType();
		profileEntry.profSet.profile = name;
		try {
			profileEntry.setProfileEntryData();
		} catch (ColorProcessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call at any time, since the forwarder built in initialize reads this field on each
	 * status callback.
	 */
	public void setListener(ICmmStatusListener listener) {
		statusListener = listener;
	}

	public CMSType getType() {
		return type;
	}
	
	public ProfileEntry getProfileEntry() {
		return profileEntry;
	}
	
	//======================================================================
	public void setSwatchSettings(Profile associatedSwatchSettings, Profile associatedPatchSet) throws ColorProcessException {
		// Reapplies the entry's own current swatch settings first, then attaches each non-null
		// associated profile's entry, the first as an extra swatch source and the second as an
		// extra table source.
		profileEntry.setSwatchSettings(profileEntry.swatchSet);
		if (associatedSwatchSettings != null)
			profileEntry.setExtraSwatch(associatedSwatchSettings.getProfileEntry()); 
		if (associatedPatchSet != null)
			profileEntry.setExtraTable(associatedPatchSet.getProfileEntry());
	}
	//======================================================================
	public String getSwatchOptions() throws ColorProcessException {
		return profileEntry.getSwatchOptions();
	}
	//======================================================================
	public void setSwatchOptions(String option) throws ColorProcessException {
		profileEntry.setSwatchOptions(option);
	}
	//======================================================================
	public String getSwatchSpecialInfo(int infoType) throws ColorProcessException {
		return profileEntry.getSwatchSpecialInfo(infoType);
	}
	//======================================================================
	public CMSStatus doMeasure() throws ColorProcessException {
		// Both OK and OKPRINT count as success and are returned so the caller can tell them apart.
		// importMeasure, viewMeasure, constructTable, buildTable and adjustTable use this same
		// status handling.
		CMSStatus status = profileEntry.doMeasure();

		if ( !( status == CMSStatus.OK || status == CMSStatus.OKPRINT ) ) {
			if ( status == CMSStatus.CANCEL ) {
				throw new ColorProcessException(CMSStatus.CANCEL);
			}
			else {
				String s = modeData.getTable().toString();
				throw new ColorProcessException(status.getMessage() + ": '" + s + "' -- " + getDetailString());			}
		}
		return status;
	}
	//======================================================================
	public CMSStatus importMeasure(String csvImportFile) throws ColorProcessException {
		CMSStatus status = profileEntry.importMeasure(csvImportFile);
		if ( !( status == CMSStatus.OK || status == CMSStatus.OKPRINT ) ) {
			if ( status == CMSStatus.CANCEL ) {
				throw new ColorProcessException(CMSStatus.CANCEL);
			}
			else {
				String s = modeData.getTable().toString();
				throw new ColorProcessException(status.getMessage() + ": '" + s + "' -- " + getDetailString());			}
		}
		return status;
	}
	//======================================================================
	public CMSStatus viewMeasure() throws ColorProcessException {
		CMSStatus status = profileEntry.viewMeasure();
		if ( !( status == CMSStatus.OK || status == CMSStatus.OKPRINT ) ) {
			if ( status == CMSStatus.CANCEL ) {
				throw new ColorProcessException(CMSStatus.CANCEL);
			}
			else {
				String s = modeData.getTable().toString();
				throw new ColorProcessException(status.getMessage() + ": '" + s + "' -- " + getDetailString());			}
		}
		return status;
	}
	//======================================================================
	public CMSStatus constructTable() throws ColorProcessException {
		CMSStatus status = profileEntry.constructTable();
		if ( !( status == CMSStatus.OK || status == CMSStatus.OKPRINT ) ) {
			if ( status == CMSStatus.CANCEL ) {
				throw new ColorProcessException(CMSStatus.CANCEL);
			}
			else {
				String s = modeData.getTable().toString();
				throw new ColorProcessException(status.getMessage() + ": '" + s + "' -- " + getDetailString());			}
		}
		return status;
	}
	//======================================================================
	public CMSStatus buildTable() throws ColorProcessException {
		CMSStatus status = profileEntry.buildTable();
		if ( !( status == CMSStatus.OK || status == CMSStatus.OKPRINT ) ) {
			if ( status == CMSStatus.CANCEL ) {
				throw new ColorProcessException(CMSStatus.CANCEL);
			}
			else {
				String s = modeData.getTable().toString();
				throw new ColorProcessException(status.getMessage() + ": '" + s + "' -- " + getDetailString());			}
		}
		return status;
	}
	//======================================================================
	public CMSStatus adjustTable() throws ColorProcessException {
		// adjustTable is backed by the entry's tweakTable.
		CMSStatus status = profileEntry.tweakTable();
		if ( !( status == CMSStatus.OK || status == CMSStatus.OKPRINT ) ) {
			if ( status == CMSStatus.CANCEL ) {
				throw new ColorProcessException(CMSStatus.CANCEL);
			}
			else {
				String s = modeData.getTable().toString();
				throw new ColorProcessException(status.getMessage() + ": '" + s + "' -- " + getDetailString());			}
		}
		return status;
	}
	//======================================================================
	public void saveTable() throws ColorProcessException {
		CMSStatus status;

		TableFile tf = modeData.getTable();
		// Returns quietly when the mode has no table file or its text is null. Only OK counts as
		// success here, so OKPRINT would throw.
		if (tf == null) return;

		String s = tf.toString();
		if (s == null) return;

		status = profileEntry.saveTable(s);

		if ( !( status == CMSStatus.OK ) ) {
			throw new ColorProcessException(status.getMessage() + ": '" + s + "' -- " + getDetailString());
		}
	}
	//======================================================================
	public void saveTable(String tableFileName) throws ColorProcessException {
		CMSStatus status;
		status = profileEntry.saveTable(tableFileName);
		if ( !( status == CMSStatus.OK ) ) {
			throw new ColorProcessException(status.getMessage() + ": '" + tableFileName + "' -- " + getDetailString());
		}
	}
 	public void createTable() throws ColorProcessException {
		CMSStatus status;

		// The table is created under the printer's name. Any non-OK status throws, with no
		// separate CANCEL case.
		status = profileEntry.createTable(printer.getName());

		if ( !( status == CMSStatus.OK ) ) {
			throw new ColorProcessException(status.getMessage() + ": '" + getDetailString());
		}
	}
	//======================================================================
	public void loadTable() throws ColorProcessException {
		CMSStatus status;

		// loadTable first creates a table for the printer, and a failure there throws. It then
		// loads the mode's stored table only if one exists and isValid; a failed load is just
		// logged as info.
		status = profileEntry.createTable(printer.getName());

		if ( !( status == CMSStatus.OK ) ) {
			throw new ColorProcessException(status.getMessage() + ": '" + getDetailString());
		}
		if (modeData != null && modeData.getTable() != null && modeData.getTable().isValid()) {
			String s = modeData.getTable().toString();
			status = profileEntry.loadTable(s);
			if ( !( status == CMSStatus.OK ) ) {
				ErrorLog.getInstance().logInfo(status.getMessage() + ": '" + s + "' -- " + getDetailString());
			}
		}
	}
	//======================================================================
	public void makeSwatchJob() throws ColorProcessException {
		CMSStatus status;
		String s = modeData.getSwatch().toString();
		status = profileEntry.makeSwatchJob(s);
		if ( !( status == CMSStatus.OK ) ) {
			// As in the measure methods, CANCEL gets its own exception instead of the detailed
			// message.
			if ( status == CMSStatus.CANCEL ) {
				throw new ColorProcessException(CMSStatus.CANCEL);
			}
			else {
				throw new ColorProcessException(status.getMessage() + ": '" + getDetailString());
			}
		}
	}
	//======================================================================
	public void loadSwatch() throws ColorProcessException {
		CMSStatus status;

		// Same create-then-load sequence as loadTable, except that a failed load is logged as a
		// warning.
		status = profileEntry.createSwatch(printer.getName());

		if ( !( status == CMSStatus.OK ) ) {
			throw new ColorProcessException(status.getMessage() + ": '" + getDetailString());
		}
		if (modeData != null && modeData.getSwatch() != null && modeData.getSwatch().isValid()) {
			String s = modeData.getSwatch().toString();
			status = profileEntry.loadSwatch(s);
			if ( !( status == CMSStatus.OK ) ) {
				ErrorLog.getInstance().logWarning(status.getMessage() + ": '" + s + "' -- " + getDetailString());
			}
		}
	}
	//======================================================================
	public void loadSwatch(Profile profile, boolean useThisProfile) throws ColorProcessException {
		CMSStatus status;

		// Swatch selection order: the other profile's valid swatch when useThisProfile is true,
		// otherwise this mode's valid swatch, otherwise the other's valid swatch. Example:
		// useThisProfile false, this swatch invalid and the other valid gives the third branch. If
		// none is valid, nothing is loaded after the create, and load failures are only logged.
		status = profileEntry.createSwatch(printer.getName());

		if ( !( status == CMSStatus.OK ) ) {
			throw new ColorProcessException(status.getMessage() + ": '" + getDetailString());
		}
		SwatchFile otherSwatch = null;
		if (profile != null && profile.modeData != null)
			otherSwatch = profile.modeData.getSwatch();

		if (useThisProfile && otherSwatch != null && otherSwatch.isValid()) {
			// prefer other over this
			String s = otherSwatch.toString();
			status = profileEntry.loadSwatch(s);
			if ( !( status == CMSStatus.OK ) ) {
				ErrorLog.getInstance().logInfo(status.getMessage() + ": '" + s + "' -- " + getDetailString());
			}
		}
		else if (modeData != null && modeData.getSwatch() != null && modeData.getSwatch().isValid()) {
			// prefer this over other
			String s = modeData.getSwatch().toString();
			status = profileEntry.loadSwatch(s);
			if ( !( status == CMSStatus.OK ) ) {
				ErrorLog.getInstance().logInfo(status.getMessage() + ": '" + s + "' -- " + getDetailString());
			}
		}
		else if (otherSwatch != null && otherSwatch.isValid()) {
			// this swatch was bad (or didn't exist)...so try other swatch
			String s = otherSwatch.toString();
			status = profileEntry.loadSwatch(s);
			if ( !( status == CMSStatus.OK ) ) {
				ErrorLog.getInstance().logInfo(status.getMessage() + ": '" + s + "' -- " + getDetailString());
			}
		}
	}
	//======================================================================
	public void saveSwatch() throws ColorProcessException {
		CMSStatus status;

		SwatchFile sf = modeData.getSwatch();
		// Returns quietly when the mode has no swatch file or its text is null; only OK counts as
		// success.
		if (sf == null) return;

		String s = sf.toString();
		if (s == null) return;

		status = profileEntry.saveSwatch(s);

		if ( !( status == CMSStatus.OK ) ) {
			throw new ColorProcessException(status.getMessage() + ": '" + getDetailString());
		}
	}
	//======================================================================
	public String getDetailString() {
		// Appended to every error message built here. For example, printer P, media M and mode X
		// give "Printer: 'P', Media: 'M', Mode: 'X'.".
		return "Printer: '" + printer.getName() + "', " +
				"Media: '" + media.getName() + "', " +
				"Mode: '" + mode.getName() + "'.";
	}
	//======================================================================
	public void setCMM(CMMType cmmType) throws ColorProcessException {
		// Any CMMType other than ONYX maps to LOGO. The new name is pushed only when profSet is
		// non-null.
		if ( profileEntry.profSet != null ) {
			if ( cmmType.equals(CMMType.ONYX))
				profileEntry.profSet.cmm = "ONYXIcc";
			else
				profileEntry.profSet.cmm = "LOGO";

			profileEntry.setProfileEntryData();
		}
	}
	//======================================================================
	public void setBasicDensity(boolean basicDensity) {
		profileEntry.swatchSet.useBasicDensity = basicDensity;
	}
	//======================================================================
	public void dispose() {
		profileEntry.clean();
	}
	//======================================================================
	public void updateSwatch() {
		modeData.getSwatch().update();
	}
	//======================================================================
	public void updateTable() {
		modeData.getTable().update();
	}
	//======================================================================
}
