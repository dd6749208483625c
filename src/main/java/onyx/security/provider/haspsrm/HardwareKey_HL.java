/*
 * Opens a session on a local HASP-HL hardware key through the Hasp API. It keeps the key only when
 * the type reads "HASP-HL", the serial number is known and the network type is empty or "0".
 * initialize creates the license-feature handle and logs in while holding the shared lock. On
 * success, login pins loginScopeIn to the key's serial so later scope logins reach that same key.
 * getFeatureHandle gives every feature the one parentHasp that is created on the first request.
 */
package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

public class HardwareKey_HL extends HardwareKey {

	public HardwareKey_HL(String name) {
		super(name);
	}

	@Override
	public boolean initialize() {
		// If the native Hasp library cannot be linked, the error is logged at info level and
		// initialization reports false instead of propagating the error.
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
				// Any other key type, or a missing serial, closes the session and clears
				// loginScopeIn, so no later scope login is bound to the rejected key.
				if (!keyType.equals("HASP-HL") || serialNumber.isEmpty() || keyType.isEmpty()) {
					logout(hasp);
					loggedIn = false;
					loginScopeIn = "";
				} else {
					initializeMaps();
				}
			} else {
				// On error code 41, the key type is read through a feature-0 session, and then the
				// license login is tried once more on a fresh handle.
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
	public Hasp getFeatureHandle(FeatureDefinition feature) {
		Hasp h = null;

		// The first request creates the shared handle, later requests reuse it
		if (parentHasp == null) {
			parentHasp = new Hasp(feature.getId());
			if (parentHasp != null) {
				loginScope(parentHasp);
			}
		}

		return parentHasp;
	}

	@Override
	protected boolean login(Hasp hasp, boolean quiet) {
		if (hasp == null) {
			return false;
		}

		synchronized (lock) {
			// A second call for the main handle that is already logged in returns at once, without
			// another scope login.
			if (hasp == this.hasp && loggedIn)
				return true;
		}

		String hasp_query = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
						"<haspscope>" +
						"   <hasp type=\"HASP-HL\" >" +
						"     <license_manager hostname=\"localhost\" />" +
						"   </hasp>" +
						"</haspscope>";
		boolean result = hasp.loginScope(hasp_query, vendorCode);
		// With quiet set, a failed scope login is still treated as logged in, so the session info
		// and serial checks below run anyway.
		if (result || quiet) {
			loggedIn = true;
			GetSessionInfo(getKeyInfo());
			// A key reporting any network type other than empty or "0" is logged out here, so this
			// class only accepts a locally attached key.
			if (serialNumber.isEmpty() || !(netType.isEmpty() || netType.equals("0"))) {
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
			ErrorLog.getInstance().logDebug("Failed to log in to hasp SRM hardware key: " + hasp.getLastError());
		}

		return result;
	}

	private boolean login(Hasp hasp) {
		return login(hasp, false);
	}


}
