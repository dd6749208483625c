/*
 * Opens a session on a HASP-SL software key through the license manager on localhost, accepting
 * only that key type and requiring a serial number, with no network-type test. initialize creates
 * the license handle, logs in while holding the shared lock, and on acceptance builds the feature
 * maps. login pins loginScopeIn to the found serial. getLicenseExpirationDate reads the LICENSE
 * feature's timing through KeyFeature.
 */
package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

public class HardwareKey_SW extends HardwareKey {

	public HardwareKey_SW(String name) {
		super(name);
	}

	/**
	 * For trial or perpetual licenses this returns the start time plus the total time, cast to
	 * int; for example, start 1000 and total 500 give 1500. All other licenses return 0.
	 */
	public int getLicenseExpirationDate() {
		KeyFeature kf = new KeyFeature(this, FeatureDefinition.LICENSE);
		if (kf != null && (kf.isTrial() || kf.isPerpetual())) {
			return (int) (kf.getStartTime() + kf.getTotalTime());
		}
		return 0;
	}

	@Override
	public boolean initialize() {
		try {
			hasp = new Hasp(FeatureDefinition.LICENSE.getId());
		} catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logInfo(e.getMessage());
			return false;
		}

		synchronized (lock) {
			loggedIn = login(hasp);
			if (loggedIn) {
				keyType = getKeytype();
				// A key that is not HASP-SL, or that lacks a serial, is logged out and its scope
				// cleared.
				if (!keyType.equals("HASP-SL") || serialNumber.isEmpty() || keyType.isEmpty()) {
					logout(hasp);
					loggedIn = false;
					loginScopeIn = "";
				} else {
					initializeMaps();
				}
			} else {
				// On error code 41, the key type is read through a feature-0 session, and then the
				// license login is retried.
				if (getLastError() == 41) {
					// Log in with feature 0 to read the key type, then retry with the license feature
					hasp = new Hasp(0);
					loggedIn = login(hasp);
					if (loggedIn) {
						keyType = getKeytype();
						logout(hasp);
					}
					hasp = new Hasp(FeatureDefinition.LICENSE.getId());
					loggedIn = false;
					loggedIn = login(hasp);
					if (loggedIn) {
						logout(hasp);
					}
				}
			}
			return loggedIn;
		}
	}

	@Override
	protected boolean login(Hasp hasp, boolean quiet) {
		if (hasp == null) {
			return false;
		}

		synchronized (lock) {
			if (hasp == this.hasp && loggedIn)
				return true;
		}

		String hasp_query = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
						"<haspscope>" +
						"   <hasp type=\"HASP-SL\" >" +
						"     <license_manager hostname=\"localhost\" />" +
						"   </hasp>" +
						"</haspscope>";

		boolean result = hasp.loginScope(hasp_query, vendorCode);
		// With quiet set, a failed scope login still counts as logged in, so the session info is
		// read.
		if (result || quiet) {
			loggedIn = true;
			GetSessionInfo(getKeyInfo());
			// A missing serial is the only reason to reject a session at this point.
			if (serialNumber.isEmpty()) {
				logout(hasp);
				loginScopeIn = "";
				result = false;
			} else {
				loginScopeIn = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
						+ "<haspscope>"
						+ "  <hasp id=\"" + serialNumber + "\" />"
						+ "</haspscope>";
			}
		} else {
			ErrorLog.getInstance().logInfo("Failed to log in to hasp SRM Software key: " + hasp.getLastError());
		}

		return result;
	}

	private boolean login(Hasp hasp) {
		return login(hasp, false);
	}


}
