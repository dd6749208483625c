/*
 * Converts lengths between six units and an integer count of hundredths of a millimetre (2540 per
 * inch). convert turns hundredths of a millimetre into this unit, and toHundredthMM turns a length
 * in this unit back into hundredths. Each method picks its branch by comparing the unit's display
 * name.
 */
package onyx.framework.utils;

/**
 * Enum for length units.
 *
 */
public enum LengthUnit {
    MM("Millimeter"),
    CM("Centimeter"),
    M("Meter"),
    IN("Inch"),
    FT("Feet"),
    YD("Yard");
    
    private String name;
    
    LengthUnit(String unitName) {
        name = unitName;
    }
    
    public String toString() {
        return name;
    }
    /**
     * Divides by the number of hundredths per unit, for example 2540 hundredths gives 25.4 for MM,
     * 1.0 for IN and 1/12 for FT.
     */
    public double convert(double HundredthMM){
    	 if (name.equals("Millimeter"))
             return HundredthMM/100;
         else if (name.equals("Centimeter"))
             return (HundredthMM/100.0)/10.0;
         else if (name.equals("Meter"))
             return (HundredthMM/100.0)/1000.0;
         else if (name.equals("Inch"))
             return (HundredthMM/2540.0);
         else if (name.equals("Feet"))
             return (HundredthMM/2540.0)/12.0;
         else if (name.equals("Yard"))
             return (HundredthMM/2540)/12.0/3.0;
         
         return 0;
    }
    /**
     * Multiplies by the hundredths per unit and then casts to int, which drops any fraction toward
     * zero, for example 1.5 inches gives 3810 and 0.00001 mm gives 0.
     */
    public int toHundredthMM(double inputLength){
        if (name.equals("Millimeter"))
            return (int)(inputLength * 100);
        else if (name.equals("Centimeter"))
            return (int)(inputLength * 100 * 10);
        else if (name.equals("Meter"))
            return (int)(inputLength * 100 * 1000);
        else if (name.equals("Inch"))
            return (int)(inputLength * 2540);
        else if (name.equals("Feet"))
            return (int)(inputLength * 2540 * 12);
        else if (name.equals("Yard"))
            return (int)(inputLength * 2540 * 12 * 3);
        
        return 0;
    }
}
