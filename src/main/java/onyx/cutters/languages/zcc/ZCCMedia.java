package onyx.cutters.languages.zcc;

/**
 * The media block of a ZCC file: its identity and the list of cutting methods.
 */
public class ZCCMedia
{
	/**
	 * Identity fields are all strings; Thickness and Version are not parsed into numbers.
	 */
	public String GUID;
	public String Description;
	public String Name;
	public String Thickness;
	public String Type;
	public String Version;
	/** Head of the method list. */
	public MethodInfo methodInfo;
	/** The method being read or written. */
	public MethodInfo currentMethod;
}
