package onyx.printer;

/**
 * Contains summary information about the DeltaE results for a given category.
 */
public class DeltaE implements Cloneable
{
	/**
	 * The possible categories for a DeltaE summary.
	 */
	public enum Category
	{
		/**
		 * Display names are looked up when the enum class loads, while the XML names stay fixed
		 * and do not depend on locale.
		 */
		TOTAL(PrintUtils.getString("total"), "Total"),
		SHADOWS(PrintUtils.getString("shadows"), "Shadows"),
		MIDTONES(PrintUtils.getString("midtones"), "Midtones"),
		HIGHLIGHTS(PrintUtils.getString("highlights"), "Highlights"),
		COATED(PrintUtils.getString("coated"), "Coated"),
		UNCOATED(PrintUtils.getString("uncoated"), "Uncoated"),
		PROCESS_COATED(PrintUtils.getString("process_coated"), "Process Coated"),
		OTHER(PrintUtils.getString("other"), "Other");
		
		private String name, xmlName;
		Category(String name, String xmlName)
		{
			this.name = name;
			this.xmlName = xmlName;
		}
		
		public String toString()
		{
			return name;
		}
		/**
		 * This is the stable tag for stored files; toString returns the localized text and should
		 * not be written out.
		 */
		public String getXmlName()
		{
			return xmlName;
		}
	}
	
	private Category category;
	private int count;
	private double average;
	private double lessThan2;
	private double lessThan5;
	private double lessThan10;

	/**
	 * Creates a new DeltaE summary.  
	 * @param category the category for the summary
	 * @param count the number of patches or items measured in the category
	 * @param average the average of all the DeltaE values
	 * @param lessThan2 the percentage of the patches that were less than 2
	 * @param lessThan5 the percentage of the patches that were less than 5
	 * @param lessThan10 the percentage of the patches that were less than 10
	 */
	public DeltaE(Category category, int count, double average, double lessThan2, double lessThan5, double lessThan10) 
	{
		this.category = category;
		this.count = count;
		this.average = average;
		this.lessThan2 = lessThan2;
		this.lessThan5 = lessThan5;
		this.lessThan10 = lessThan10;
	}

	/**
	 * Copy constructor.
	 * @param deltaE the DeltaE to copy
	 */
	protected DeltaE(DeltaE deltaE)
	{
		// No null check follows, so a null argument leaves every field at its default and the
		// category null.
		copyFrom(deltaE);
	}
	
	/**
	 * Sets the patch count.
	 * @param count the new patch count
	 */
	public void setCount(int count)
	{ 
		this.count = count;
	}
	
	/**
	 * Gets the patch count.
	 * @return the patch count
	 */
	public int getCount()
	{ 
		return count;
	}

	/**
	 * Sets the average DeltaE.
	 * @param average average DeltaE value
	 */
	public void setAverage(double average)
	{ 
		this.average = average;
	}
	
	/**
	 * Gets the average DeltaE.
	 * @return the average deltaE value
	 */
	public double getAverage()
	{ 
		return average;
	}

	/**
	 * Sets the percentage less than 2.
	 * @param lessThan2 the new percentage for the number of deltas under 2
	 */
	public void setLessThan2(double lessThan2)
	{ 
		this.lessThan2 = lessThan2;
	}
	
	/**
	 * Gets the percentage less than 2.
	 * @return percentage of deltaEs less than 2
	 */
	public double getLessThan2()
	{ 
		return lessThan2;
	}

	/**
	 * Sets the percentage less than 5.
	 * @param lessThan5 the new percentage for the number of deltas under 5
	 */
	public void setLessThan5(double lessThan5)
	{ 
		this.lessThan5 = lessThan5;
	}
	
	/**
	 * Get the percentage less than 5.
	 * @return percentage of deltaEs less than 5
	 */
	public double getLessThan5()
	{ 
		return lessThan5;
	}

	/**
	 * Sets the percentage less than 10.
	 * @param lessThan10 the new percentage for the number of deltas under 10
	 */
	public void setLessThan10(double lessThan10)
	{ 
		this.lessThan10 = lessThan10;
	}
	
	/**
	 * Get the percentage less than 10.
	 * @return percentage of deltaEs less than 10
	 */
	public double getLessThan10()
	{ 
		return lessThan10;
	}

	/**
	 * Copies the values from the specified DeltaE into this DeltaE.
	 * @param deltaE the DeltaE to copy
	 */
	protected void copyFrom(DeltaE deltaE)
	{
		if(deltaE == null) return;
		
		// Category is an enum constant, so sharing the reference is enough for a full copy.
		category = deltaE.category;
		
		count = deltaE.count;
		average = deltaE.average;
		lessThan2 = deltaE.lessThan2;
		lessThan5 = deltaE.lessThan5;
		lessThan10 = deltaE.lessThan10;
	}
	
	/**
	 * Creates a deep copy of this object.
	 * @return the object copy
	 */
	public DeltaE clone()
	{
		try
		{
			DeltaE deltaE = (DeltaE)super.clone();
			// All fields are primitives or enum constants, so this repeats what super.clone()
			// already copied.
			deltaE.copyFrom(this);
			return deltaE;
		}
		catch(CloneNotSupportedException e) { /* Allowed */ }
		throw new InternalError();
	}
	
	/**
	 * Compares the contents of this object to another object. 
	 * The two are considered equivalent if:<ul>
	 * <li> They are both deltaE objects.</li>
	 * <li> They both have the same category, count, average, and all values less than (2, 5, and 10).</li>
	 * </ul>
	 * @param o the object to compare
	 * @return whether they are equals
	 */
	public boolean equals(Object o)
	{
		if(o == this) return true;
		if(o instanceof DeltaE)
		{
			DeltaE deltaE = (DeltaE)o;
			// Doubles are compared with ==, so NaN values never match, and a null category throws
			// NullPointerException when the other object differs only there.
			return ((count == deltaE.count) &&
					(average == deltaE.average) &&
					(lessThan2 == deltaE.lessThan2) &&
					(lessThan5 == deltaE.lessThan5) &&
					(lessThan10 == deltaE.lessThan10) &&
					category.equals(deltaE.category));
		}
		return false;
	}
	
	/**
	 * Generates a hashcode representing this object. 
	 * @return the hashcode for this object
	 */
	public int hashCode()
	{
		int c = 17;
		
		// Each double is folded the same way Double.hashCode does, keeping equal objects hashing
		// alike; category must not be null here.
		c = 37 * c + (int)(Double.doubleToLongBits(lessThan2) ^ (Double.doubleToLongBits(lessThan2) >>> 32));
		c = 37 * c + (int)(Double.doubleToLongBits(lessThan5) ^ (Double.doubleToLongBits(lessThan5) >>> 32));
		c = 37 * c + (int)(Double.doubleToLongBits(lessThan10) ^ (Double.doubleToLongBits(lessThan10) >>> 32));
		c = 37 * c + category.hashCode();
		c = 37 * c + (int) (Double.doubleToLongBits(average) ^ (Double.doubleToLongBits(average) >>> 32));
		c = 37 * c + count;
		
		return c;
	}
	
	/**
	 * Gets a description of this DeltaE.
	 * @return the description of this DeltaE
	 */
	public String toString()
	{
		// A summary built with a null category or copied from null prints this placeholder.
		return category == null? "<Unknown DeltaE>": category.toString();
	}
}
