/*
 * Wraps a native library object, identified by a long handle, that lists a printer's named-color
 * engines and builds a named color table file for a chosen engine, resolution data and mode. The
 * static block loads the library and registers its natives once. If either step fails, loaded
 * stays false: the handle stays zero, the printer is null, and the query and build methods return
 * false or an empty list. The handle is created from the printer name on demand and freed by
 * clean(); a later call then creates a new one. makeNamedColorTable matches the caller's engine
 * name against the native list, with underscores turned into spaces, to get the index it passes to
 * native code.
 */
package onyx.core.printer;

import java.io.File;
import java.util.ArrayList;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.jnit.NativeException;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ResData;

public class OEMNamedColorManager implements Cloneable
{
	/**
	 * Status codes returned by makeNamedColorTableFile; processReturnCode treats only CNTStat_Ok
	 * as success.
	 */
	public static final int CNTStat_Error = -1;
	public static final int CNTStat_Ok = 0;
	public static final int CNTStat_BadPrinter = 1;
	public static final int CNTStat_InvalidConfig = 2;
	public static final int CNTStat_Unsupported = 3;
	public static final int CNTStat_Cancel = 4;

	/**
	 * Set once for the class by the static block.
	 */
	private static boolean loaded = false;
	private static final String NATIVE_LIBRARY = "joemnamedcolortable";
	private static final String OEM_SCET_PREFIX = "OEMCNT";

	private IPrinter printer;
	/**
	 * 0 means no native object; a nonzero handle is released only by clean().
	 */
	private long objectPtr = 0;
	/**
	 * Index of the engine chosen by the last makeNamedColorTable call, -1 when the name was not
	 * found. logError includes it in its output.
	 */
	private int selectedIndex = -1;

	private boolean hasEngines = false;
	private ArrayList<String> oemNamedColorEngines = new ArrayList<String>();
	private String oemNameString = null;
	/**
	 * Name of the last status from makeNamedColorTable, or a message with the raw code when it is
	 * outside the known values.
	 */
	private String lastStatus = null;

	static
	{
		loaded = DllLoader.load(NATIVE_LIBRARY);
		if (loaded)
		{
			try
			{
				// RegisterNatives is itself native, so catching Throwable also covers link errors.
				OEMNamedColorManager.RegisterNatives();
			}
			catch (Throwable e)
			{
				// If registration fails, then set the loaded flag to false.
				loaded = false;
			}
		}
	}

	public OEMNamedColorManager(IPrinter printer)
	{
		if (loaded)
		{
			if (this.objectPtr == 0)
				this.objectPtr = OEMNamedColorManager.createOemCntObj(printer.getName());
			this.printer = printer;
		}
		else
		{
			objectPtr = 0;
			this.printer = null;
		}
	}

	/**
	 * Recreates the handle after clean(); does nothing when the library is not loaded or the
	 * printer is null.
	 */
	private void getObjectPointer()
	{
		if (!loaded || printer == null)
			return;

		if (this.objectPtr == 0)
			this.objectPtr = OEMNamedColorManager.createOemCntObj(printer.getName());
	}

	public boolean hasNamedColorEngines()
	{
		getObjectPointer();
		// A true answer is cached and native code is not asked again; a false answer is checked
		// again on each call.
		if (!hasEngines && objectPtr != 0)
			hasEngines = OEMNamedColorManager.hasNamedColorEngines(objectPtr);
		return hasEngines;
	}

	public ArrayList<String> getNamedColorEngines()
	{
		getObjectPointer();
		getOEMNamedColorEngines();
		// Returns the internal list itself, so a later refresh clears and refills the list the
		// caller holds.
		return oemNamedColorEngines;
	}

	private void getOEMNamedColorEngines()
	{
		if (objectPtr == 0)
			return;

		// The list is cleared and the flag reset before the native call, so on NativeException
		// both stay empty and false.
		oemNamedColorEngines.clear();
		hasEngines = false;
		String[] engineList;
		try
		{
			engineList = OEMNamedColorManager.getOEMNamedColorEngines(objectPtr);
		}
		catch (NativeException e)
		{
			ErrorLog.getInstance().logError("OEMNamedColorManager (" + objectPtr + ") threw NativeException " + e.getMessage());
			return;
		}

		if (engineList != null)
		{
			for (String name : engineList)
			{
				// Underscores become spaces, e.g. "Spot_Colors" becomes "Spot Colors";
				// makeNamedColorTable matches against these converted names.
				name = name.replace('_', ' ');
				oemNamedColorEngines.add(name);
			}
			hasEngines = oemNamedColorEngines.size() > 0;
		}
	}

	public boolean makeNamedColorTable(String oemName, String resDataName, String modeName)
	{
		if (!loaded || printer == null || resDataName == null || modeName == null)
			return false;

		// On Windows each '/' becomes one backslash (the four-character literal is an escaped
		// regex replacement), then every run of three backslashes is deleted: "a/b" becomes "a\b",
		// and "a///b" becomes "ab".
		char fs = java.io.File.separatorChar;
		if (fs != '/')
		{
			String withDoubler;
			if (fs == '\\')
			{
				withDoubler = "\\\\";
			}
			else
			{
				withDoubler = Character.toString(fs);
			}
			String WD3 = withDoubler + withDoubler + withDoubler;
			modeName = modeName.replaceAll("/", withDoubler).replaceAll(WD3, "");
			resDataName = resDataName.replaceAll("/", withDoubler).replaceAll(WD3, "");
		}

		// A handle created here is released before returning; a handle that already existed is
		// kept.
		boolean cleanIt = false;

		if (objectPtr == 0)
		{
			this.objectPtr = OEMNamedColorManager.createOemCntObj(printer.getName());
			cleanIt = true;
		}

		int rc = -1;
		// Engine names are fetched only when none are cached, and a NativeException ends the call
		// with false.
		if (oemNamedColorEngines.isEmpty())
		{
			try
			{
				String[] engineList = OEMNamedColorManager.getOEMNamedColorEngines(objectPtr);
				if (engineList != null)
				{
					for (String name : engineList)
						oemNamedColorEngines.add(name.replace('_', ' '));
				}
			}
			catch (NativeException e)
			{
				ErrorLog.getInstance().logError(e.getMessage());
				return false;
			}
		}
		// Exact, case-sensitive match against the space-converted names; a name that is not found
		// gives -1, which is passed on to native code.
		selectedIndex = oemNamedColorEngines.indexOf(oemName);

		try
		{
			rc = OEMNamedColorManager.makeNamedColorTableFile(objectPtr, selectedIndex, resDataName, modeName);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
		}
		// If the native call threw, rc is still -1, which maps to CNTStat_Error and returns false.
		boolean retval = processReturnCode(rc);

		if (cleanIt)
			clean();

		return retval;
	}

	private boolean processReturnCode(int rc)
	{
		boolean retval = false;
		switch (rc)
		{
		case CNTStat_Error:
			lastStatus = "CNTStat_Error";
			break;
		case CNTStat_Ok:
			lastStatus = "CNTStat_Ok";
			retval = true;
			break;
		case CNTStat_BadPrinter:
			lastStatus = "CNTStat_BadPrinter";
			break;
		case CNTStat_InvalidConfig:
			lastStatus = "CNTStat_InvalidConfig";
			break;
		case CNTStat_Unsupported:
			lastStatus = "CNTStat_Unsupported";
			break;
		case CNTStat_Cancel:
			lastStatus = "CNTStat_Cancel";
			break;
		default:
			lastStatus = "default? That's not valid: " + rc;
			break;
		}
		return retval;
	}

	/**
	 * Empties the engine list and zeroes the handle even when destroy throws; a second call finds
	 * the handle at 0 and skips the native destroy.
	 */
	public void clean()
	{
		if (loaded)
		{
			oemNamedColorEngines.clear();
			if (objectPtr != 0)
				try
				{
					destroyOemCntObj(objectPtr);
				}
				catch (NativeException e)
				{
					logError(e.getLocalizedMessage(), "clean", "", null, null, null);
				}
			objectPtr = 0;
		}
	}

	/**
	 * Missing media, mode or resolution data are printed as "null"; the printer name comes from
	 * the media's group, not from this object's printer.
	 */
	public void logError(String messageString, String methodNameString, String pathNamesString, IMedia media, IMode mode, ResData resData)
	{
		String mediaGroupName = "null";
		String mediaName = "null";
		String modeName = "null";
		String resDataName = "null";
		String printerName = "null";
		if (media != null)
		{
			mediaGroupName = media.getMediaGroup().getName();
			printerName = media.getMediaGroup().getPrinter().getName();
			mediaName = media.getName();
		}
		if (mode != null)
		{
			modeName = mode.getName();
		}
		if (resData != null)
		{
			resDataName = resData.getName() + " with (" + resData.getResolution().getResX() + " x " + resData.getResolution().getResY() + ")";
		}

		ErrorLog.getInstance().logError(messageString + "\t\tin OEMNamedColorManager." + methodNameString + "\n\tobjectPtr=" + objectPtr + ",selectedIndex=" + selectedIndex + "\n\tpathString=" + pathNamesString + "\n\tprinter: " + printerName + "\n\tmedia group: " + mediaGroupName + "\n\tmedia: " + mediaName + "\n\tmode: " + modeName + "\n\tresolutionData: " + resDataName);
	}

	/*
	 * JNI calls into the DLL
	 */
	private static native void RegisterNatives();

	private static native long createOemCntObj(String printerName);

	private static native void destroyOemCntObj(long thisObj);

	private static native boolean hasNamedColorEngines(long thisObj);

	private static native String[] getOEMNamedColorEngines(long thisObj);

	private static native int makeNamedColorTableFile(long thisObj, int engine, String resDataName, String modeName);
	
	/**
	 * The copy gets its own engine list and no handle; it creates its own handle when first used,
	 * so clean() on either one leaves the other's handle alive.
	 */
	@Override
	public OEMNamedColorManager clone()
	{
		try
		{
			OEMNamedColorManager clonedObject = (OEMNamedColorManager) super.clone();
			clonedObject.objectPtr = 0;
			
			clonedObject.oemNamedColorEngines = new ArrayList<String>();
			for(String name : this.oemNamedColorEngines)
				clonedObject.oemNamedColorEngines.add(name);
			
			return clonedObject;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}
	
	/**
	 * Only the printer is compared; the handle, engine list and selection are ignored, which keeps
	 * it consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		OEMNamedColorManager that = (OEMNamedColorManager) o;

		if (printer != null ? !printer.equals(that.printer) : that.printer != null)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return (printer != null ? printer.hashCode() : 0);
	}
}
