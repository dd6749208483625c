/*
 * Kinds of page, each printing its readable label through toString.
 */
package onyx.printer;

public enum PageType
{
	ROLL("Roll"), SHEET("Sheet"), INFINITE_ROLL("Infinite Roll");
	
	PageType(String name)
	{
		this.name = name;
	}
	public String toString()
	{
		return name;
	}
	private String name;

}
