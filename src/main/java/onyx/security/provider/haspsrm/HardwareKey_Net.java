/*
 * Manages feature sessions on a HASP-HL key reached over the network, where each running module
 * holds its own logged-in Hasp handle. initialize looks up the network key's serial and builds a
 * scope that pins every later login to that key. getFeatureHandle opens a handle per
 * single-instance feature, or pushes one onto a per-feature stack for rip, profile generator and
 * the printer groups. releaseFeatureHandle pops or clears those handles. hasFeature answers from
 * the stored handles before asking the key. When a check fails with error 9 or 39, reLoadLicenses
 * logs every stored handle out and back in, and the check is repeated.
 */
package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

public class HardwareKey_Net extends HardwareKey {

	// Maximum # of handles to obtain for any one module on the network
	private static final int maxRipHandles = 128;
	/**
	 * Caps each printer-group array; once a group holds this many handles, getFeatureHandle
	 * returns null for it.
	 */
	private static final int maxPrintHandles = 50;

	/**
	 * Each count is the top of its stack: handles sit at indexes 0 to count-1, the next one goes
	 * at count, and the newest is at count-1.
	 */
	private int numRipHandles = 0;
	private int numProfGenHandles = 0;
	private int numGroupAPrinters = 0;
	private int numGroupBPrinters = 0;
	private int numGroupCPrinters = 0;

	// Key is going to support the following features
	private Hasp ripHandles[] = new Hasp[maxRipHandles];
	/**
	 * Profile generator handles share the rip cap of 128.
	 */
	private Hasp profileGenerator[] = new Hasp[maxRipHandles];
	private Hasp printerGroupAHandles[] = new Hasp[maxPrintHandles];
	private Hasp printerGroupBHandles[] = new Hasp[maxPrintHandles];
	private Hasp printerGroupCHandles[] = new Hasp[maxPrintHandles];
	/**
	 * Single-instance features hold at most one handle each; null means no session is open for
	 * that feature.
	 */
	private Hasp serverHasp = null;
	private Hasp layoutHasp = null;
	private Hasp mediamanagerHasp = null;
	private Hasp preflightHasp = null;
	private Hasp stepandrepeatHasp = null;
	private Hasp cadprintHasp = null;
	private Hasp cadprintXTHasp = null;
	private Hasp webuiHasp = null;
	private Hasp dashboardHasp = null;

	public HardwareKey_Net(String name) {
		super(name);
		// New Java arrays already hold null, so these loops only make the empty starting state
		// explicit.
		for (int i = 0; i < maxRipHandles; ++i) {
			ripHandles[i] = null;
			profileGenerator[i] = null;
		}
		for (int i = 0; i < maxPrintHandles; ++i) {
			printerGroupAHandles[i] = null;
			printerGroupBHandles[i] = null;
			printerGroupCHandles[i] = null;
		}
	}

	@Override
	public boolean initialize() {
		try {
			hasp = new Hasp(FeatureDefinition.LICENSE.getId());
		} catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logInfo(e.getMessage());
			return false;
		}

		// Serial number of the network key
		String keySerial = GetNetKeySerialNum();
		// An empty serial means no network key was found, and initialization fails before any
		// login is attempted.
		if (keySerial.isEmpty()) {
			return false;
		}

		// Setting loginScopeIn before logging in makes login use this key-specific scope instead
		// of the generic HASP-HL query, and login leaves a non-empty scope untouched.
		loginScopeIn =
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
						+ "<haspscope>"
						+ "  <hasp type=\"HASP-HL\" >"
						+ "  <hasp id=\"" + keySerial + "\" />"
						+ "    </hasp>"
						+ "</haspscope>";

		synchronized(lock) {
			loggedIn = login(hasp);
			if (loggedIn) {
				keyType = getKeytype();
				// A wrong key type or a missing serial drops the session and clears the scope, so
				// the next login falls back to the generic query.
				if (!keyType.equals("HASP-HL") || serialNumber.isEmpty() || keyType.isEmpty()) {
					logout(hasp);
					loggedIn = false;
					loginScopeIn = "";
				} else {
					initializeMaps();
				}
			} else {
				// On error code 41, the key type is read through a feature-0 session, and then the
				// license login is retried on a fresh handle.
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

		String hasp_query;
		// An empty scope, for example after a rejected key, searches any HASP-HL key; the first
		// successful login then pins the scope to the serial it found.
		if (loginScopeIn.isEmpty()) {
			hasp_query = 
					"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
							+ "<haspscope>"
							+ "   <hasp type=\"HASP-HL\" >"
							+ "   </hasp>"
							+ "</haspscope>";
		} else {
			hasp_query = loginScopeIn;
		}

		boolean result = hasp.loginScope(hasp_query, vendorCode);

		// The error is captured right after loginScope so it describes that call, and on failure
		// it is stored through setLastError for callers such as initialize.
		int lastError = hasp.getLastError();
		if (result || quiet) {
			loggedIn = true;
			GetSessionInfo(getKeyInfo());
			// Unlike the local key classes, there is no network-type test here; only a missing
			// serial rejects the session.
			if (serialNumber.isEmpty()) {
				logout(hasp);
				loginScopeIn = "";
				result = false;
			} else if (loginScopeIn.isEmpty()) {
				loginScopeIn = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
						+ "<haspscope>"
						+ "  <hasp id=\"" + serialNumber + "\" />"
						+ "</haspscope>";
			}
		} else {
			ErrorLog.getInstance().logDebug("Failed to log in to hasp SRM network key: " + lastError);
			setLastError(lastError);
		}

		return result;
	}

	private boolean login(Hasp hasp) {
		return login(hasp, false);
	}

	/**
	 * Logs each stored handle out and back in with loginScope. Each single-instance relogin
	 * reassigns result, so the value entering the stack loops is the outcome of the last non-null
	 * handle among them.
	 */
	private boolean reLoadLicenses() {
		boolean result = true;
		boolean restoreDefaultHandle = false;

		if (serverHasp != null) {
			// When the default parentHasp is this handle, it is assigned back to the same handle
			// after the relogin.
			if (parentHasp == serverHasp) {
				restoreDefaultHandle = true;
			}

			serverHasp.logout();
			result = loginScope(serverHasp);

			if (restoreDefaultHandle) {
				parentHasp = serverHasp;
				restoreDefaultHandle = false;
			}
		}

		if (preflightHasp != null) {
			if (parentHasp == preflightHasp) {
				restoreDefaultHandle = true;
			}

			preflightHasp.logout();
			result = loginScope(preflightHasp);

			if (restoreDefaultHandle) {
				parentHasp = preflightHasp;
				restoreDefaultHandle = false;
			}
		}

		if (layoutHasp != null) {
			if (parentHasp == layoutHasp) {
				restoreDefaultHandle = true;
			}

			layoutHasp.logout();
			result = loginScope(layoutHasp);

			if (restoreDefaultHandle) {
				parentHasp = layoutHasp;
				restoreDefaultHandle = false;
			}
		}

		if (mediamanagerHasp != null) {
			if (parentHasp == mediamanagerHasp) {
				restoreDefaultHandle = true;
			}

			mediamanagerHasp.logout();
			result = loginScope(mediamanagerHasp);

			if (restoreDefaultHandle) {
				parentHasp = mediamanagerHasp;
				restoreDefaultHandle = false;
			}
		}

		if (stepandrepeatHasp != null) {
			if (parentHasp == stepandrepeatHasp) {
				restoreDefaultHandle = true;
			}

			stepandrepeatHasp.logout();
			result = loginScope(stepandrepeatHasp);

			if (restoreDefaultHandle) {
				parentHasp = stepandrepeatHasp;
				restoreDefaultHandle = false;
			}
		}

		if (cadprintHasp != null) {
			if (parentHasp == cadprintHasp) {
				restoreDefaultHandle = true;
			}

			cadprintHasp.logout();
			result = loginScope(cadprintHasp);

			if (restoreDefaultHandle) {
				parentHasp = cadprintHasp;
				restoreDefaultHandle = false;
			}
		}

		if (cadprintXTHasp != null) {
			if (parentHasp == cadprintXTHasp) {
				restoreDefaultHandle = true;
			}

			cadprintXTHasp.logout();
			result = loginScope(cadprintXTHasp);

			if (restoreDefaultHandle) {
				parentHasp = cadprintXTHasp;
				restoreDefaultHandle = false;
			}
		}

		if (webuiHasp != null) {
			if (parentHasp == webuiHasp) {
				restoreDefaultHandle = true;
			}

			webuiHasp.logout();
			result = loginScope(webuiHasp);

			if (restoreDefaultHandle) {
				parentHasp = webuiHasp;
				restoreDefaultHandle = false;
			}
		}

		if (dashboardHasp != null) {
			if (parentHasp == dashboardHasp) {
				restoreDefaultHandle = true;
			}

			dashboardHasp.logout();
			result = loginScope(dashboardHasp);

			if (restoreDefaultHandle) {
				parentHasp = dashboardHasp;
				restoreDefaultHandle = false;
			}
		}


		// Reload profile generator handles
		if (numProfGenHandles <= 0) {
			for (int i = 0; i < maxRipHandles; ++i) {
				profileGenerator[i] = null;
			}
		} else {
			int i = 0;
			while (i < numProfGenHandles && result) {
				if (profileGenerator[i] != null) {
					profileGenerator[i].logout();
					result = loginScope(profileGenerator[i]);
				}
				i++;
			}
		}

		// Reload rip handles
		if (numRipHandles <= 0) {
			for (int i = 0; i < maxRipHandles; ++i) {
				ripHandles[i] = null;
			}
		} else {
			int i = 0;
			while (i < numRipHandles && result) {
				if (ripHandles[i] != null) {
					ripHandles[i].logout();
					result = loginScope(ripHandles[i]);
				}
				i++;
			}
		}

		// Reload printer handles
		if (numGroupAPrinters <= 0) {
			for (int i = 0; i < maxPrintHandles; ++i) {
				printerGroupAHandles[i] = null;
			}
		} else {
			int i = 0;
			while (i < numGroupAPrinters && result) {
				if (printerGroupAHandles[i] != null) {
					printerGroupAHandles[i].logout();
					result = loginScope(printerGroupAHandles[i]);
				}
				i++;
			}
		}

		if (numGroupBPrinters <= 0) {
			for (int i = 0; i < maxPrintHandles; ++i) {
				printerGroupBHandles[i] = null;
			}
		} else {
			int i = 0;
			while (i < numGroupBPrinters && result) {
				if (printerGroupBHandles[i] != null) {
					printerGroupBHandles[i].logout();
					result = loginScope(printerGroupBHandles[i]);
				}
				i++;
			}
		}

		if (numGroupCPrinters <= 0) {
			for (int i = 0; i < maxPrintHandles; ++i) {
				printerGroupCHandles[i] = null;
			}
		} else {
			int i = 0;
			while (i < numGroupCPrinters && result) {
				if (printerGroupCHandles[i] != null) {
					printerGroupCHandles[i].logout();
					result = loginScope(printerGroupCHandles[i]);
				}
				i++;
			}
		}

		return result;
	}

	@Override
	public boolean hasFeature(FeatureDefinition feature) {
		boolean result = false;
		Hasp h = null;
		int lastError = 0;

		// The following call items have special handling
		switch (feature) {
		// For stacked features, the newest handle answers; for example, numRipHandles 3 checks
		// ripHandles[2].
		case POSTSCRIPTRIP:
			if (numRipHandles > 0) {
				h = ripHandles[numRipHandles - 1];
			}
			break;
		case PROFILE_GENERATOR:
			if (numProfGenHandles > 0) {
				h = profileGenerator[numProfGenHandles - 1];
			}
			break;
		case PRINTER_GROUPA:
			if (numGroupAPrinters > 0) {
				h = printerGroupAHandles[numGroupAPrinters - 1];
			}
			break;
		case PRINTER_GROUPB:
			if (numGroupBPrinters > 0) {
				h = printerGroupBHandles[numGroupBPrinters - 1];
			}
			break;
		case PRINTER_GROUPC:
			if (numGroupCPrinters > 0) {
				h = printerGroupCHandles[numGroupCPrinters - 1];
			}
			break;
		case SERVER:
			h = serverHasp;
			break;
		case PREFLIGHT:
			h = preflightHasp;
			break;
		case LAYOUT:
			h = layoutHasp;
			break;
		case MEDIAMANAGER:
			h = mediamanagerHasp;
			break;
		case STEPREPEAT:
			h = stepandrepeatHasp;
			break;
		case CADPRINT:
			h = cadprintHasp;
			break;
		case CADPRINTXT:
			h = cadprintXTHasp;
			break;
		case WEBUI:
			h = webuiHasp;
			break;
		case DASHBOARD:
			h = dashboardHasp;
			break;
		}

		// Without a stored handle, four features are checked on the key itself. Every other
		// feature is looked up in roFeatureMap, and a miss is recorded as error 31.
		if (h == null) {
			if (feature == FeatureDefinition.LICENSE ||
					feature == FeatureDefinition.APPE || 
					feature == FeatureDefinition.POSTSCRIPTRIP ||
					feature == FeatureDefinition.GLOBAL_JAWS) {
				if (parentHasp == null) {
					// Without parentHasp, a temporary handle is logged in and straight out just to
					// test the feature. Error 38 still counts as present for APPE, POSTSCRIPTRIP
					// and GLOBAL_JAWS, but not for LICENSE.
					h = new Hasp(feature.getId());
					result = loginScope(h);
					if (result) {
						logout(h);
					} else {
						lastError = h.getLastError();
						if (lastError == 38 && (feature == FeatureDefinition.APPE || 
								feature == FeatureDefinition.POSTSCRIPTRIP ||
								feature == FeatureDefinition.GLOBAL_JAWS)) {
							result = true;
						}
					}
					h = null;
				} else {
					result = parentHasp.getSize(65525) > 0;		// Use the parent handle and attempt to get any address within the memory block 
					if (!result) {
						lastError = parentHasp.getLastError();
					}
				}
			} else {
				result = roFeatureMap.get(feature.getId()) != null;
				if (!result) {
					lastError = 31;
				}
			}
		} else {
			// An open stored handle counts as the feature being available, without contacting the
			// key.
			result = true;
		}

		// On errors 9 or 39, wait, reload all handles and check again
		if (!result) {
			// After a 4-second pause, every handle is reloaded, and only if that succeeds is the
			// same feature checked again by a recursive call.
			if (lastError == 9 || lastError == 39) {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				result = reLoadLicenses();
				if (result) {
					result = hasFeature(feature);
				}
			}
		}

		setLastError(lastError);
		return result;
	}

	@Override
	public Hasp getFeatureHandle(FeatureDefinition feature) {
		Hasp h = null;

		int lastError = 0;
		// For stacked features, this switch only enforces the cap, so they always get a fresh
		// handle. Single-instance features pick up their open handle, if any.
		switch (feature) {
		case POSTSCRIPTRIP:
			if (numRipHandles >= maxRipHandles)
				return null;
			break;
		case PROFILE_GENERATOR:
			if (numProfGenHandles >= maxRipHandles)
				return null;
			break;
		case PRINTER_GROUPA:
			if (numGroupAPrinters >= maxPrintHandles)
				return null;
			break;
		case PRINTER_GROUPB:
			if (numGroupBPrinters >= maxPrintHandles)
				return null;
			break;
		case PRINTER_GROUPC:
			if (numGroupCPrinters >= maxPrintHandles)
				return null;
			break;
		case SERVER:
			h = serverHasp;
			break;
		case PREFLIGHT:
			h = preflightHasp;
			break;
		case LAYOUT:
			h = layoutHasp;
			break;
		case MEDIAMANAGER:
			h = mediamanagerHasp;
			break;
		case STEPREPEAT:
			h = stepandrepeatHasp;
			break;
		case CADPRINT:
			h = cadprintHasp;
			break;
		case CADPRINTXT:
			h = cadprintXTHasp;
			break;
		case WEBUI:
			h = webuiHasp;
			break;
		case DASHBOARD:
			h = dashboardHasp;
			break;
		}

		if (h == null) {
			// A new handle that fails loginScope has its error saved, is logged out, and null is
			// returned. On success it is stored; for example, with numGroupAPrinters 2 it goes to
			// index 2 and the count becomes 3.
			h = new Hasp(feature.getId());
			if (h != null) {
				boolean result = loginScope(h);
				if (!result) {
					lastError = h.getLastError();
					h.logout();
					h = null;
				} else {
					switch (feature) {
					case POSTSCRIPTRIP:
						ripHandles[numRipHandles++] = h;
						break;
					case PROFILE_GENERATOR:
						profileGenerator[numProfGenHandles++] = h;
						break;
					case PRINTER_GROUPA:
						printerGroupAHandles[numGroupAPrinters++] = h;
						break;
					case PRINTER_GROUPB:
						printerGroupBHandles[numGroupBPrinters++] = h;
						break;
					case PRINTER_GROUPC:
						printerGroupCHandles[numGroupCPrinters++] = h;
						break;
					case SERVER:
						serverHasp = h;
						break;
					case PREFLIGHT:
						preflightHasp = h;
						break;
					case LAYOUT:
						layoutHasp = h;
						break;
					case MEDIAMANAGER:
						mediamanagerHasp = h;
						break;
					case STEPREPEAT:
						stepandrepeatHasp = h;
						break;
					case CADPRINT:
						cadprintHasp = h;
						break;
					case CADPRINTXT:
						cadprintXTHasp = h;
						break;
					case WEBUI:
						webuiHasp = h;
						break;
					case DASHBOARD:
						dashboardHasp = h;
						break;
					}
				}
			}
		}

		// lastError stays 0 when an open handle is reused or a new login succeeds.
		setLastError(lastError);

		return h;
	}

	@Override
	public boolean releaseFeatureHandle(FeatureDefinition feature) {
		boolean result = false;
		Hasp h = null;

		// Stacked features pop their newest handle, and the count is decremented even when that
		// slot is already null. Single-instance cases call logout directly on the field, so a
		// handle must be open for that feature.
		switch (feature) {
		case POSTSCRIPTRIP:
			if (numRipHandles > 0) {
				if (ripHandles[--numRipHandles] != null) {
					h = ripHandles[numRipHandles];
					ripHandles[numRipHandles] = null;
					result = h.logout();
				}
			}
			break;
		case PROFILE_GENERATOR:
			if (numProfGenHandles > 0) {
				if (profileGenerator[--numProfGenHandles] != null) {
					h = profileGenerator[numProfGenHandles];
					profileGenerator[numProfGenHandles] = null;
					result = h.logout();
				}
			}
			break;
		case PRINTER_GROUPA:
			if (numGroupAPrinters > 0) {
				if (printerGroupAHandles[--numGroupAPrinters] != null) {
					h = printerGroupAHandles[numGroupAPrinters];
					printerGroupAHandles[numGroupAPrinters] = null;
					result = h.logout();
				}
			}
			break;
		case PRINTER_GROUPB:
			if (numGroupBPrinters > 0) {
				if (printerGroupBHandles[--numGroupBPrinters] != null) {
					h = printerGroupBHandles[numGroupBPrinters];
					printerGroupBHandles[numGroupBPrinters] = null;
					result = h.logout();
				}
			}
			break;
		case PRINTER_GROUPC:
			if (numGroupCPrinters > 0) {
				if (printerGroupCHandles[--numGroupCPrinters] != null) {
					h = printerGroupCHandles[numGroupCPrinters];
					printerGroupCHandles[numGroupCPrinters] = null;
					result = h.logout();
				}
			}
			break;
		case SERVER:
			result = serverHasp.logout();
			serverHasp = null;
			break;
		case PREFLIGHT:
			result = preflightHasp.logout();
			preflightHasp = null;
			break;
		case LAYOUT:
			result = layoutHasp.logout();
			layoutHasp = null;
			break;
		case MEDIAMANAGER:
			result = mediamanagerHasp.logout();
			mediamanagerHasp = null;
			break;
		case STEPREPEAT:
			result = stepandrepeatHasp.logout();
			stepandrepeatHasp = null;
			break;
		case CADPRINT:
			result = cadprintHasp.logout();
			cadprintHasp = null;
			break;
		case CADPRINTXT:
			result = cadprintXTHasp.logout();
			cadprintXTHasp = null;
			break;
		case WEBUI:
			result = webuiHasp.logout();
			webuiHasp = null;
			break;
		case DASHBOARD:
			result = dashboardHasp.logout();
			dashboardHasp = null;
			break;
		}

		// The result is the logout outcome; it is false when a stack was empty or the feature has
		// no case here.
		return result;
	}

}
