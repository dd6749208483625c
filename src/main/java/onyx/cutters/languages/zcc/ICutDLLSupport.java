/*
 * Wraps a native library of scripting and registration-mark calls behind a lazily created
 * singleton, and each public method forwards to one static native function. The static initialiser
 * loads the library and registers the natives once. If either step fails, loaded stays false,
 * getInstance returns null and every wrapper returns ERROR without touching native code.
 * Output-file and mark-generation sessions share the single static nativePtr: openOutputFile or
 * startGeneration stores the handle the native side returns, and each later call passes that
 * handle back. Native integer results are folded into the three-valued ICutReturnValue by
 * processReturnValue.
 */
package onyx.cutters.languages.zcc;

import net.jcip.annotations.GuardedBy;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;

public class ICutDLLSupport
{
	/**
	 * Three-way outcome of a native call. Wrappers also report ERROR when the library is not
	 * loaded, so ERROR alone does not tell a failed native call from a missing library.
	 */
	public static enum ICutReturnValue
	{
		OK,
		INCOMPLETE,
		ERROR
	}

	private static final String NATIVE_LIBRARY = "OnxICutSupport";
	/**
	 * Assigned only in the static initialiser, so it never changes afterwards; it is true only
	 * when both the library load and RegisterNatives succeeded.
	 */
	private static boolean loaded = false;
	@GuardedBy("ICutMarkGenerator.class")
	private static ICutDLLSupport instance;
	/**
	 * Static, so it is shared by every caller; it is 0 until openOutputFile or startGeneration
	 * runs, and each of those overwrites it. After startGeneration, calls such as closeOutputFile
	 * therefore pass the generation handle, not the file handle.
	 */
	private static long nativePtr = 0;

	static
	{
		// DllLoader.load reports success as a boolean, and natives are registered only after it
		// returns true.
		loaded = DllLoader.load(NATIVE_LIBRARY);
		if (loaded)
		{
			try
			{
				// Runs once, before any wrapper can reach a native method, because getInstance
				// refuses to build an instance until this has succeeded.
				RegisterNatives();
			}
			catch (Exception | UnsatisfiedLinkError e)
			{
				// Catching the error here keeps class initialisation from failing; callers then
				// get a null instance instead of an exception.
				loaded = false;
			}
		}
	}

	/** Singleton */
	protected ICutDLLSupport()
	{
	}

	/**
	 * Processes an integer to return an ICutReturnValue.
	 * 0 means success, positive values mean incomplete, negative values mean error.
	 */
	private ICutReturnValue processReturnValue(int value)
	{
		if (value == 0)
		{
			return ICutReturnValue.OK;
		}

		if (value > 0)
		{
			return ICutReturnValue.INCOMPLETE;
		}

		return ICutReturnValue.ERROR;
	}

	/**
	 * Synchronized on the class so two threads cannot both see instance as null and create two
	 * objects. Returns null when the library failed to load, so callers must check the result
	 * before use. Once created, the same instance is returned on every later call.
	 */
	public static synchronized ICutDLLSupport getInstance()
	{
		if (loaded)
		{
			if (instance == null)
			{
				instance = new ICutDLLSupport();
			}
			return instance;
		}

		return null;
	}

	/**
	 * Reads the class-wide flag, so it gives the same answer for every instance; an instance
	 * obtained from getInstance always reports true.
	 */
	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Stores the native handle for the output file in the shared nativePtr. It returns nothing, so
	 * a failed open can only show up through later calls. When the library is not loaded nothing
	 * happens and nativePtr keeps its previous value.
	 */
	public void openOutputFile(String filename, boolean generateNCFile)
	{
		if (loaded)
		{
			if (OnyxApp.useDebugDLLs())
			{
				nativePtr = ISCRIPT_OpenOutputFile(filename, generateNCFile);
			}
			else
			{
				/* The release DLL ignores the caller's choice and always passes true. */
				nativePtr = ISCRIPT_OpenOutputFile(filename, true);
			}
		}
	}

	/**
	 * Closes whatever session nativePtr currently holds. The field is not cleared afterwards, so
	 * it keeps the old handle until the next open or start.
	 */
	public ICutReturnValue closeOutputFile()
	{
		// ERROR is the default so that an unloaded library yields ERROR; every wrapper below
		// follows the same pattern.
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CloseFile(nativePtr));
		}

		return retValue;
	}

	/**
	 * Replaces nativePtr with a new mark-session handle. getRegMark, getCornerRegMark and
	 * endGeneration all pass the current nativePtr, so this call has to come first.
	 */
	public void startGeneration()
	{
		if (loaded)
		{
			nativePtr = REGMARK_Start();
		}
	}

	/**
	 * calibPoint and the boxed color are handed to native code as they are, with no null check on
	 * the Java side; the five size and spacing values follow in the same order as the native
	 * signature.
	 */
	public ICutReturnValue getRegMark(double[] calibPoint, Integer color,
					  double regmarkWidth, double regmarkHeight, double regmarkSpace, double positionOffset, double regmarkSize)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(REGMARK_GetRegmark(nativePtr, calibPoint, color,
										     regmarkWidth, regmarkHeight, regmarkSpace, positionOffset, regmarkSize));
		}

		return retValue;
	}

	public ICutReturnValue getCornerRegMark(double[] calibPoint, double regmarkSize)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(REGMARK_GetCornerRegmark(nativePtr, calibPoint, regmarkSize));
		}

		return retValue;
	}

	/**
	 * Ends the mark session using the current nativePtr and leaves the field unchanged.
	 */
	public ICutReturnValue endGeneration()
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(REGMARK_End(nativePtr));
		}
		return retValue;
	}

	/**
	 * Metric sends "mm Local" and imperial sends "Inch Local"; setSystemImportUnits sends the same
	 * units without the " Local" suffix.
	 */
	public ICutReturnValue setSystemUnits(boolean metric)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_SystemUnits(nativePtr, metric ? "mm Local" : "Inch Local"));
		}
		return retValue;
	}

	public ICutReturnValue setSystemImportUnits(boolean metric)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_SystemImportUnits(nativePtr, metric ? "mm" : "Inch"));
		}
		return retValue;
	}

	/**
	 * Unlike the two unit setters above, the text is not built here, so the caller supplies the
	 * exact string the native call receives.
	 */
	public ICutReturnValue setSystemSpeedUnits(String units)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_SystemSpeedUnits(nativePtr, units));
		}
		return retValue;
	}

	/**
	 * clearAll is forwarded as is; what is cleared in each case is decided by the native call.
	 */
	public ICutReturnValue clearLayers(boolean clearAll)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Clear(nativePtr, clearAll));
		}
		return retValue;
	}

	public ICutReturnValue open(String filename)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Open(nativePtr, filename));
		}
		return retValue;
	}

	public ICutReturnValue merge(String filename)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Merge(nativePtr, filename));
		}
		return retValue;
	}

	public ICutReturnValue mergeOffset(double xOffset, double yOffset, double xSpacing, double ySpacing, String filename)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_MergeOffset(nativePtr, xOffset, yOffset, xSpacing, ySpacing, filename));
		}
		return retValue;
	}

	public ICutReturnValue importDxf(String filename)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_ImportDxf(nativePtr, filename));
		}
		return retValue;
	}

	public ICutReturnValue importAI(String filename)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_ImportAI(nativePtr, filename));
		}
		return retValue;
	}

	public ICutReturnValue openCuttingKeyFor(String cuttingKey)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_OpenCuttingKeyFor(nativePtr, cuttingKey));
		}
		return retValue;
	}

	public ICutReturnValue curveStart(double xPosition, double yPosition,
					  boolean penDown, String name)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CurveStart(nativePtr, xPosition, yPosition, penDown, name));
		}
		return retValue;
	}

	public ICutReturnValue curveCorner(double xPosition, double yPosition)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CurveCorner(nativePtr, xPosition, yPosition));
		}
		return retValue;
	}

	public ICutReturnValue curveArc(double xPosition, double yPosition)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CurveArc(nativePtr, xPosition, yPosition));
		}
		return retValue;
	}

	public ICutReturnValue curveBezier(double xPosition, double yPosition)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CurveBezier(nativePtr, xPosition, yPosition));
		}
		return retValue;
	}

	public ICutReturnValue curveTrueType(double xPosition, double yPosition)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CurveTrueType(nativePtr, xPosition, yPosition));
		}
		return retValue;
	}

	/**
	 * Unlike the other curve calls, this one takes a radius and an angle instead of a point.
	 */
	public ICutReturnValue curveBow(double radius, double angle)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CurveBow(nativePtr, radius, angle));
		}
		return retValue;
	}

	public ICutReturnValue curveTangent(double xPosition, double yPosition)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CurveTangent(nativePtr, xPosition, yPosition));
		}
		return retValue;
	}

	public ICutReturnValue mirror(boolean horizontal, boolean vertical)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Mirror(nativePtr, horizontal, vertical));
		}
		return retValue;
	}

	public ICutReturnValue move(double xOffset, double yOffset)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Move(nativePtr, xOffset, yOffset));
		}
		return retValue;
	}

	/**
	 * The angle is passed unconverted together with the degree flag, so any degree or radian
	 * handling happens in native code.
	 */
	public ICutReturnValue rotate(double angle, boolean degree)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Rotate(nativePtr, angle, degree));
		}
		return retValue;
	}

	public ICutReturnValue createRegmarkLayer(String name)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_CreateRegmarkLayer(nativePtr, name));
		}
		return retValue;
	}

	public ICutReturnValue selectLayer(String name)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_SelectLayer(nativePtr, name));
		}
		return retValue;
	}

	public ICutReturnValue regMark(double xPosition, double yPosition, String name)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_RegMark(nativePtr, xPosition, yPosition, name));
		}
		return retValue;
	}

	/**
	 * shapeType is a raw int code passed unchanged, with no enum or range check on the Java side.
	 */
	public ICutReturnValue shape(double xPosition, double yPosition, double xSize, double ySize, int shapeType, String name)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Shape(nativePtr, xPosition, yPosition, xSize, ySize, shapeType, name));
		}
		return retValue;
	}

	public ICutReturnValue useWorkArea(boolean outer)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_UseWorkArea(nativePtr, outer));
		}
		return retValue;
	}

	/**
	 * Counts and order are plain ints forwarded unchanged, with no range check here.
	 */
	public ICutReturnValue step(int xCount, int yCount, int order)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Step(nativePtr, xCount, yCount, order));
		}
		return retValue;
	}

	public ICutReturnValue stepSize(double xSize, double ySize)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_StepSize(nativePtr, xSize, ySize));
		}
		return retValue;
	}

	public ICutReturnValue stepDist(double xDist, double yDist)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_StepDist(nativePtr, xDist, yDist));
		}
		return retValue;
	}

	public ICutReturnValue scale(double scale)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Scale(nativePtr, scale));
		}
		return retValue;
	}

	public ICutReturnValue width(double xSize)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Width(nativePtr, xSize));
		}
		return retValue;
	}

	public ICutReturnValue height(double ySize)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Height(nativePtr, ySize));
		}
		return retValue;
	}

	public ICutReturnValue offset(double xOffset, double yOffset)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Offset(nativePtr, xOffset, yOffset));
		}
		return retValue;
	}

	public ICutReturnValue glue(double distance)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Glue(nativePtr, distance));
		}
		return retValue;
	}

	public ICutReturnValue feed(double length)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Feed(nativePtr, length));
		}
		return retValue;
	}

	/**
	 * Sends a free-form command string unchanged, outside the typed wrappers above.
	 */
	public ICutReturnValue direct(String command)
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Direct(nativePtr, command));
		}
		return retValue;
	}

	public ICutReturnValue run()
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Run(nativePtr));
		}
		return retValue;
	}

	/**
	 * Passes only the current handle, like run; nativePtr is left as it was afterwards.
	 */
	public ICutReturnValue quit()
	{
		ICutReturnValue retValue = ICutReturnValue.ERROR;
		if (loaded)
		{
			retValue = processReturnValue(ISCRIPT_Quit(nativePtr));
		}
		return retValue;
	}

	/**
	 * RegisterNatives is called only from the static initialiser; every other native here is
	 * reached only through a wrapper that first checks loaded.
	 */
	private static native void RegisterNatives();
	/**
	 * ISCRIPT_OpenOutputFile and REGMARK_Start return long handles that are stored in nativePtr.
	 * The remaining calls return an int status that goes through processReturnValue.
	 */
	private static native long ISCRIPT_OpenOutputFile(String filename, boolean generateNCFile);
	private static native int ISCRIPT_CloseFile(long nativePtr);
	private static native long REGMARK_Start();
	private static native int REGMARK_GetRegmark(long nativePtr, double[] calibPoint, Integer color, double regmarkWidth, double regmarkHeight, double regmarkSpace, double positionOffset, double regmarkSize);
	private static native int REGMARK_GetCornerRegmark(long nativePtr, double[] calibPoint, double regmarkSize);
	private static native int REGMARK_End(long nativePtr);
	private static native int ISCRIPT_SystemUnits(long nativePtr, String units);
	private static native int ISCRIPT_SystemImportUnits(long nativePtr, String units);
	private static native int ISCRIPT_SystemSpeedUnits(long nativePtr, String units);
	private static native int ISCRIPT_Clear(long nativePtr, boolean clearAll);
	private static native int ISCRIPT_Open(long nativePtr, String filename);
	private static native int ISCRIPT_Merge(long nativePtr, String filename);
	private static native int ISCRIPT_MergeOffset(long nativePtr, double xOffset, double yOffset, double xSpacing, double ySpacing, String filename);
	private static native int ISCRIPT_ImportDxf(long nativePtr, String filename);
	private static native int ISCRIPT_ImportAI(long nativePtr, String filename);
	private static native int ISCRIPT_OpenCuttingKeyFor(long nativePtr, String cuttingKey);
	private static native int ISCRIPT_CurveStart(long nativePtr, double xPosition, double yPosition, boolean penDown, String name);
	private static native int ISCRIPT_CurveCorner(long nativePtr, double xPosition, double yPosition);
	private static native int ISCRIPT_CurveArc(long nativePtr, double xPosition, double yPosition);
	private static native int ISCRIPT_CurveBezier(long nativePtr, double xPosition, double yPosition);
	private static native int ISCRIPT_CurveTrueType(long nativePtr, double xPosition, double yPosition);
	private static native int ISCRIPT_CurveBow(long nativePtr, double radius, double angle);
	private static native int ISCRIPT_CurveTangent(long nativePtr, double xPosition, double yPosition);
	private static native int ISCRIPT_Mirror(long nativePtr, boolean horizontal, boolean vertical);
	private static native int ISCRIPT_Move(long nativePtr, double xOffset, double yOffset);
	private static native int ISCRIPT_Rotate(long nativePtr, double angle, boolean degree);
	private static native int ISCRIPT_CreateRegmarkLayer(long nativePtr, String name);
	private static native int ISCRIPT_SelectLayer(long nativePtr, String name);
	private static native int ISCRIPT_RegMark(long nativePtr, double xPosition, double yPosition, String name);
	private static native int ISCRIPT_Shape(long nativePtr, double xPosition, double yPosition, double xSize, double ySize, int shapeType, String name);
	private static native int ISCRIPT_UseWorkArea(long nativePtr, boolean outer);
	private static native int ISCRIPT_Step(long nativePtr, int xCount, int yCount, int order);
	private static native int ISCRIPT_StepSize(long nativePtr, double xSize, double ySize);
	private static native int ISCRIPT_StepDist(long nativePtr, double xDist, double yDist);
	private static native int ISCRIPT_Scale(long nativePtr, double scale);
	private static native int ISCRIPT_Width(long nativePtr, double xSize);
	private static native int ISCRIPT_Height(long nativePtr, double ySize);
	private static native int ISCRIPT_Offset(long nativePtr, double xOffset, double yOffset);
	private static native int ISCRIPT_Glue(long nativePtr, double distance);
	private static native int ISCRIPT_Feed(long nativePtr, double length);
	private static native int ISCRIPT_Direct(long nativePtr, String command);
	private static native int ISCRIPT_Run(long nativePtr);
	private static native int ISCRIPT_Quit(long nativePtr);
}
