/*
 * Describes a printer page: its name, paper width and height, four ink boundaries that
 * getPrintableArea treats as margins, a page type and an access mode. Sizes come either as
 * integers or as text such as "12.5cm" or "36in", which parseSize converts while the text is kept
 * in the real fields. getPrintableArea takes the boundaries off the paper size, and an
 * INFINITE_ROLL page reports Integer.MAX_VALUE as its height. equals and hashCode cover the same
 * fields, while compareTo orders by name alone.
 */
package onyx.printer;

import java.awt.Dimension;
import java.awt.Rectangle;

import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.UnitConvert;

/**
 * This class maintains information about the page size. It holds the data necessary
 * to calculate the appropriate page size and also includes methods for manipulating
 * the page size.
 */
public class PageSize implements Cloneable, Comparable<PageSize>
{
    public PageSize()
    {
        // The name says 36 inch, and the width and height are set from 36.0 inches.
        name = "36 Inch Roll";
        paperWidth = UnitConvert.inches2mm(36.0);
        paperHeight = UnitConvert.inches2mm(36.0);
        type = PageType.ROLL;
        leftInkBoundary = 0;
        topInkBoundary = 0;
        bottomInkBoundary = 0;
        rightInkBoundary = 0;
        // DEFAULT_PAGE_HEIGHT is an instance field whose initializer runs before this body, so it
        // is already set; MAX_PAGE_HEIGHT is final and every constructor must assign it exactly
        // once.
        MAX_PAGE_HEIGHT = DEFAULT_PAGE_HEIGHT;
        access = PageAccess.CUSTOM;
        autoNumber = 0;
        realWidth = "";
        realHeight = "";
        realLeftInkBoundary = "";
        realTopInkBoundary = "";
        realRightInkBoundary = "";
        realBottomInkBoundary = "";
        adjustPageSize();
    }

    /**
     * Takes sizes already in internal units and leaves the real text fields unassigned, so they
     * stay null.
     */
    public PageSize(String name, int width, int height, int max, PageType type, PageAccess access, int autoNumber,
                    int leftInkBoundary, int topInkBoundary, int bottomInkBoundary, int rightInkBoundary)
    {
        this.name = name;
        paperWidth = width;
        paperHeight = height;
        this.type = type;
        this.access = access;
        this.autoNumber = autoNumber;
        this.leftInkBoundary = leftInkBoundary;
        this.topInkBoundary = topInkBoundary;
        this.bottomInkBoundary = bottomInkBoundary;
        this.rightInkBoundary = rightInkBoundary;
        this.MAX_PAGE_HEIGHT = max;
        adjustPageSize();
    }

    public PageSize(String name, String width, String height, int max, PageType type, PageAccess access, int autoNumber,
                    String leftInkBoundary, String topInkBoundary, String bottomInkBoundary, String rightInkBoundary)
    {
        this.name = name;
        // Parsing must come first because it sets paperHeight, which a negative max falls back to:
        // "50in" with max -1 gives a maximum equal to the parsed height.
        this.parsePageSize(width, height, leftInkBoundary, topInkBoundary, bottomInkBoundary, rightInkBoundary );
        this.type = type;
        this.access = access;
        this.autoNumber = autoNumber;
        this.MAX_PAGE_HEIGHT = max < 0 ? paperHeight : max;
        adjustPageSize();
    }
    /**
     * Copies every field, including the final MAX_PAGE_HEIGHT and the real text; clone builds its
     * copy through this.
     */
    protected PageSize(PageSize obj)
    {
    	this.name = obj.name;
    	this.paperWidth = obj.paperWidth;
        this.paperHeight = obj.paperHeight;
        this.type = obj.type;
        this.access = obj.access;
        this.autoNumber = obj.autoNumber;
        this.leftInkBoundary = obj.leftInkBoundary;
        this.topInkBoundary = obj.topInkBoundary;
        this.bottomInkBoundary = obj.bottomInkBoundary;
        this.rightInkBoundary = obj.rightInkBoundary;
        this.MAX_PAGE_HEIGHT = obj.MAX_PAGE_HEIGHT;
        this.realHeight = obj.realHeight;
        this.realWidth = obj.realWidth;
        this.realLeftInkBoundary = obj.realLeftInkBoundary;
        this.realTopInkBoundary = obj.realTopInkBoundary;
        this.realRightInkBoundary = obj.realRightInkBoundary;
        this.realBottomInkBoundary = obj.realBottomInkBoundary;        
    }

    private void parsePageSize(String width, String height,
    String leftInkBoundary, String topInkBoundary, String bottomInkBoundary, String rightInkBoundary)
    {
        // Null text becomes empty, which parseSize turns into 0, so a missing boundary means no
        // margin.
        realWidth = (width == null) ? "" : width;
        realHeight = (height == null) ? "" : height;
        realLeftInkBoundary = (leftInkBoundary == null) ? "" : leftInkBoundary;
        realTopInkBoundary = (topInkBoundary == null) ? "" : topInkBoundary;
        realRightInkBoundary = (rightInkBoundary == null) ? "" : rightInkBoundary;
        realBottomInkBoundary = (bottomInkBoundary == null) ? "" : bottomInkBoundary;

        paperWidth = parseSize(realWidth);
        paperHeight = parseSize(realHeight);
        this.leftInkBoundary = parseSize( realLeftInkBoundary );
        this.rightInkBoundary = parseSize( realRightInkBoundary );
        this.topInkBoundary = parseSize( realTopInkBoundary );
        this.bottomInkBoundary = parseSize( realBottomInkBoundary );
    }

    public static int parseSize(String sz)
    {
        if(sz == null || sz.trim().length() == 0)
            return 0;

        int value = 0;
        String units = getUnits(sz);
        double number = getNumber(sz);

        // Units match case-insensitively; a double quote means inches, a single quote feet, and
        // any unknown unit falls back to inches.
        if(units.equalsIgnoreCase("in") || units.equalsIgnoreCase("\""))
        {
            value = UnitConvert.inches2mm(number);
        }
        else if(units.equalsIgnoreCase("ft") || units.equalsIgnoreCase("'"))
        {
            // A foot value is twelve times the inch conversion of the number, so 3ft gives 12
            // times the result for 3 inches.
            value = 12*UnitConvert.inches2mm(number);
        }
        else if(units.equalsIgnoreCase("mm"))
        {
            // Metric units scale by powers of ten from one millimetre as 100: 12.5cm traces to
            // 12.5 × 1000 = 12500, and the cast drops any fraction.
            value = (int)(number*100.0);
        }
        else if(units.equalsIgnoreCase("cm"))
        {
            value = (int)(number*1000.0);
        }
        else if(units.equalsIgnoreCase("m"))
        {
            value = (int)(number*100000);
        }
        else //assume inches.
        {            
            value = UnitConvert.inches2mm(number);
        }

        return value;
    }

    private static double getNumber(String sz)
    {
        // Reads only the leading run of digits, dots and commas, so "12.5 cm" yields "12.5"; text
        // with no leading number leaves an empty string, passed on with 36.0 as the fallback.
        String number = "";
        for(int i=0; i<sz.length(); i++)
        {
            if(isDigit(sz.charAt(i)))
            {
                number += sz.charAt(i);
            }
            else
            {
                break;
            }
        }

        return DefaultParser.parseDoubleDefault(number, 36.0 );
    }
    private static boolean isDigit(char c)
    {
        return (c == '.') || (c == ',') || ( (c >= '0') && (c <= '9') );
    }
    private static String getUnits( String sz )
    {
        // Skips the same leading characters getNumber reads and returns the trimmed rest; a string
        // made only of number characters reports "in", so "24" is taken as 24 inches.
        int i=0;
        for(i=0; i<sz.length(); i++)
        {
            char c = sz.charAt(i);
            if(isDigit(c))
                continue;
            else
                break;
        }

        if(i == sz.length())
            return "in";
        else
            return sz.substring(i).trim();

    }

    private final int DEFAULT_PAGE_HEIGHT = UnitConvert.inches2mm(120.0);

    private void adjustPageSize() 
    {
    }

    public Dimension getPaperSize()
    {
        
        // An infinite roll reports the largest int as its height instead of the stored one.
        if (type == PageType.INFINITE_ROLL) {
            return new Dimension( paperWidth, Integer.MAX_VALUE );
        }
        return new Dimension( paperWidth, paperHeight );
    }

    public Dimension getMaxPaperSize()
    {
    	// Unlike getPaperSize, the height here is the fixed maximum, whatever the type.
    	return new Dimension( paperWidth, this.MAX_PAGE_HEIGHT);
    }

    public Rectangle getPrintableArea()
    {
        // With width 1000, left 50 and right 30, the printable width is 920, starting at x = 50.
        int printableWidth = paperWidth - (leftInkBoundary + rightInkBoundary);
        int printableHeight = paperHeight - (topInkBoundary + bottomInkBoundary);
        if (type == PageType.INFINITE_ROLL) {
            printableHeight = Integer.MAX_VALUE - (topInkBoundary + bottomInkBoundary);
        }


        return new Rectangle(leftInkBoundary, topInkBoundary, printableWidth, printableHeight);
    }

    public int getBottomInkBoundary()
    {
        return bottomInkBoundary;
    }

    public void setBottomInkBoundary(int i)
    {
        // Numeric setters clear the matching real text, since it would no longer describe the
        // value.
        bottomInkBoundary = i;
        realBottomInkBoundary = "";
    }

    public int getLeftInkBoundary()
    {
        return leftInkBoundary;
    }

    public void setLeftInkBoundary(int i)
    {
        leftInkBoundary = i;
        realLeftInkBoundary = "";
    }

    public int getRightInkBoundary()
    {
        return rightInkBoundary;
    }

    public void setRightInkBoundary(int i)
    {
        rightInkBoundary = i;
        realRightInkBoundary = "";
    }

    public int getTopInkBoundary()
    {
        return topInkBoundary;
    }

    public void setTopInkBoundary(int i)
    {
        topInkBoundary = i;
        realTopInkBoundary = "";
    }

    public PageAccess getAccess()
    {
    	return access;
    }

    public int getAutoNumber()
    {
    	return autoNumber;
    }

    public PageType getType()
    {
        return type;
    }

    public void setType(PageType type)
    {
        // Only a roll page can change type; a SHEET page stays SHEET whatever is passed.
        if (this.type.equals(PageType.ROLL) || this.type.equals(PageType.INFINITE_ROLL))
            this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    public int compareTo(PageSize ps)
    {
        // Orders by name only, so two pages that equals tells apart can still compare as 0.
        return this.getName().compareTo(ps.getName());
    }

    public PageSize clone()
    {
    	return new PageSize(this);
    }
    public boolean equals(Object obj)
    {
    	if(obj == this)
    		return true;
    	if(obj == null || !(obj instanceof PageSize)) 
    		return false;
    	PageSize ps = (PageSize)obj;
    	// Compares sizes, boundaries, autoNumber, access, type and name, with null equal only to
    	// null; MAX_PAGE_HEIGHT and the real text are left out, and hashCode mixes exactly these
    	// fields.
    	if(!(this.paperWidth == ps.paperWidth))
    		return false;
    	if(!(this.paperHeight == ps.paperHeight))
    		return false;
    	if(!(this.leftInkBoundary == ps.leftInkBoundary))
    		return false;
    	if(!(this.topInkBoundary == ps.topInkBoundary))
    		return false;
    	if(!(this.rightInkBoundary == ps.rightInkBoundary))
    		return false;
    	if(!(this.bottomInkBoundary == ps.bottomInkBoundary))
    		return false;
    	if(!(this.autoNumber == ps.autoNumber))
    		return false;
    	if((this.access != null) && (ps.access != null))
		{
			if(!(this.access.equals(ps.access)))
				return false;
		}
		else if((this.access != null) || (ps.access != null))
			return false;
    	if((this.type != null) && (ps.type != null))
		{
			if(!(this.type.equals(ps.type)))
				return false;
		}
		else if((this.type != null) || (ps.type != null))
			return false;
		if((this.name != null) && (ps.name != null))
		{
			if(!(this.name.equals(ps.name)))
				return false;
		}
		else if((this.name != null) || (ps.name != null))
			return false;
		return true;
    }
    public int hashCode()
    {
    	int code = 17;
    	code = 37*code + this.paperWidth;
		code = 37*code + this.paperHeight;
		code = 37*code + this.leftInkBoundary;
		code = 37*code + this.topInkBoundary;
		code = 37*code + this.rightInkBoundary;
		code = 37*code + this.bottomInkBoundary;
		code = 37*code + this.autoNumber;
		code = 37*code + ((this.access == null ) ? 0 : this.access.hashCode());
		code = 37*code + ((this.type == null ) ? 0 : this.type.hashCode());
		code = 37*code + ((this.name == null ) ? 0 : this.name.hashCode());
		return code;
    }

    public String getRealWidth()
    {
        // Holds the text given to the string constructor, or empty after a numeric setter or the
        // no-argument constructor.
        return realWidth;
    }

    public String getRealHeight()
    {
        return realHeight;
    }

    public String getRealLeftInkBoundary()
    {
        return realLeftInkBoundary;
    }
    public String getRealTopInkBoundary()
    {
        return realTopInkBoundary;
    }
    public String getRealRightInkBoundary()
    {
        return realRightInkBoundary;
    }
    public String getRealBottomInkBoundary()
    {
        return realBottomInkBoundary;
    }

    /**
     * This enumeration identifies the methods by which the printer's page attributes are provided:
     * FIXED, CUSTOM or AUTO.
     */
    public enum PageAccess
    {
    	FIXED("Fixed"),
    	CUSTOM("Custom"),
    	AUTO("Auto");

    	/**
    	 * The descriptor is what toString returns, so AUTO prints as Auto.
    	 */
    	PageAccess(String descriptor)
    	{
    		this.name = descriptor;
    	}
    	public String toString()
    	{
    		return name;
    	}
    	private String name;
    }

    private String name;
    private int paperWidth;
    private int paperHeight;
    private PageType type;
    private int leftInkBoundary;
    private int rightInkBoundary;
    private int topInkBoundary;
    private int bottomInkBoundary;
    /**
     * Height limit reported by getMaxPaperSize; being final, it is fixed at construction.
     */
    private final int MAX_PAGE_HEIGHT;
    /**
     * Size text as written, returned unchanged by the getReal methods alongside the parsed
     * integers.
     */
    private String realWidth;
    private String realHeight;
    private String realLeftInkBoundary;
    private String realTopInkBoundary;
    private String realRightInkBoundary;
    private String realBottomInkBoundary;
    private PageAccess access;
    private int autoNumber;
}
