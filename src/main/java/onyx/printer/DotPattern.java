package onyx.printer;

import java.util.ArrayList;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * A dot pattern setting.
 *
 */
public class DotPattern implements Cloneable, IDotPattern
{
	/**
	 * The name for the Stochastic Dot Pattern.
	 */
	public static final String STOCHASTIC = "Stochastic";
	/**
	 * The name for the FDRP Enhanced Dot Pattern.
	 */
	public static final String FDRP_ENHANCED = "FDRP Enhanced";
	/**
	 * The name for the FDRP Diffusion Dot Pattern.
	 */
	public static final String FDRP_DIFFUSION = "FDRP Diffusion";
	/**
	 * The name for the FDRP_Line Dot Pattern.
	 */
	public static final String FDRP_LINE = "FDRP Line";
	/**
	 * The name for the FDRP_Plus Dot Pattern.
	 */
	public static final String FDRP_PLUS = "FDRP Plus";
	/**
	 * The name for the Ordered_Dither Dot Pattern.
	 */
	public static final String ORDERED_DITHER = "Ordered Dither";
	/**
	 * The name for the Screen Dot Pattern.
	 */
	public static final String SCREEN = "Screen";
	/**
	 * The name for the Halftone Pattern.
	 */
	public static final String HALFTONE = "Halftone";
	/**
	 * The name for the Contone Pattern.
	 */
	public static final String CONTONE = "Contone";
	/**
	 * The name for the Line_Screen Pattern.
	 */
	public static final String LINE_SCREEN = "Line Screen";
	/**
	 * The name for the Smooth_Screen Pattern.
	 */
	public static final String SMOOTH_SCREEN = "Smooth Screen";

	/**
	 * The master list is never handed out; getDotPatternList returns clones so callers cannot
	 * change the shared entries.
	 */
	private static ArrayList<DotPattern> dotPatternList = new ArrayList<DotPattern>();
	public String name;
	private boolean available = false;
	private boolean editable = false;
	
	static
	{
		dotPatternList.add(new DotPattern(STOCHASTIC));
		dotPatternList.add(new DotPattern(FDRP_ENHANCED));
		dotPatternList.add(new DotPattern(FDRP_DIFFUSION));
		dotPatternList.add(new DotPattern(FDRP_LINE));
		dotPatternList.add(new DotPattern(FDRP_PLUS));
		dotPatternList.add(new DotPattern(ORDERED_DITHER));
		dotPatternList.add(new DotPattern(SCREEN));
		dotPatternList.add(new DotPattern(HALFTONE));
		dotPatternList.add(new DotPattern(CONTONE));
		dotPatternList.add(new DotPattern(LINE_SCREEN));
		dotPatternList.add(new DotPattern(SMOOTH_SCREEN));
	}
	
	/**
	 * Creates a dot pattern with the specified name.
	 * @param name the pattern name
	 */
	public DotPattern(String name)
	{
		try
		{
			// Names may arrive URI-encoded, so percent escapes are decoded; if decoding fails the
			// raw text is kept.
			this.name = UriParser.decode(name);
		}
		catch(FileSystemException e)
		{
			this.name = name;
		}
	}
	
	/**
	 * Copy constructor.
	 * @param dotPattern the dot pattern to copy
	 */
	protected DotPattern(DotPattern dotPattern)
	{
		// The editable flag is not copied and so starts false in the copy.
		this.name = dotPattern.name;
		this.available = dotPattern.available;
	}

	/**
	 * Gets the dot pattern name.
	 * @return the dot pattern name
	 */
	public String getName()
	{ 
		return name;
	}
	
	/**
	 * Sets the name of the dotPattern.
	 * @param name the new dotPattern name
	 */
	public void setName(String name)
	{ 
		// Unlike the constructor, this stores the name as given without decoding.
		this.name = name;
	}
	
	/**
	 * Gets whether this dot pattern can be edited.
	 * @return whether the dot pattern value can be editing
	 */
	public boolean isEditable()
	{ 
		return editable;
	}

	/**
	 * Sets whether this dot pattern can be edited.
	 * @param edit whether the dot pattern value can be edited
	 */
	public void setEditable(boolean edit)
	{ 
		this.editable = edit;
	}

	/**
	 * Gets whether this dot pattern is available.
	 * @return whether the dot pattern value is available
	 */
	public boolean isAvailable()
	{ 
		return available;
	}

	/**
	 * Sets whether this dot pattern is available.
	 * @param available whether the dot pattern value is available
	 */
	public void setAvailable(boolean available)
	{ 
		this.available = available;
	}
	
	/**
	 * The name of the dot pattern.
	 */
	public String toString()
	{
		return getName();
	}
	
	/**
	 * Returns a list of dotPatterns.
	 * @return a list of dotPatterns
	 */
	public static ArrayList<DotPattern> getDotPatternList() 
	{
		ArrayList<DotPattern> dotPatternCopy = new ArrayList<DotPattern>();
		
		for(DotPattern dotPattern : dotPatternList)
		{
			// Each call yields independent objects, so setting available or editable on one does
			// not affect the list or other callers.
			dotPatternCopy.add(dotPattern.clone());
		}

		return dotPatternCopy;
	}


	public DotPattern clone()
	{
		try
		{
			DotPattern dotPattern = (DotPattern)super.clone();
			// The editable flag is already copied by super.clone(), so it survives cloning even
			// though the copy constructor drops it.
			dotPattern.name = name;
			dotPattern.available = available;
			return dotPattern;
		}
		catch(CloneNotSupportedException e)
		{
			// Allowed, do nothing
		}
		throw new InternalError();
	}
	
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (!(o instanceof DotPattern))
			return false;

		DotPattern that = (DotPattern) o;

		// Only the name counts for equality and hashing; available and editable are ignored.
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;

		return true;
	}

	public int hashCode()
	{
		return (name != null ? name.hashCode() : 0);
	}
}
