package onyx.cutters.languages.zcc;

/**
 * One cutting method of a ZCC media (route, thru-cut, crease...), as an entry of a singly linked
 * list.
 */
public class MethodInfo
{
	public String methodName;
	/** RGB colour of the method's layer as six hex digits, e.g. "0000ff". */
	public String methodColor;
	public boolean used;
	/**
	 * Next method, or null at the end of the list.
	 */
	public MethodInfo next;
}
