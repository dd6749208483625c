package onyx.printer;

/**
 * Describes a single print pass: its name, plane value and identity. It provides helper methods
 * for inspecting the plane flags of the pass.
 */
public class PassInfo implements Cloneable
{
   /**
    * Bits 0 through 15 each select one ink plane, so a value can name several planes at once.
    */
   public static final int PLANE_K = 0x0001;
   public static final int PLANE_C = 0x0002;
   public static final int PLANE_M = 0x0004;
   public static final int PLANE_Y = 0x0008;
   public static final int PLANE_5 = 0x0010;
   public static final int PLANE_6 = 0x0020;
   public static final int PLANE_7 = 0x0040;
   public static final int PLANE_8 = 0x0080;
   public static final int PLANE_9 = 0x0100;
   public static final int PLANE_10 = 0x0200;
   public static final int PLANE_11 = 0x0400;
   public static final int PLANE_12 = 0x0800;
   public static final int PLANE_13 = 0x1000;
   public static final int PLANE_14 = 0x2000;
   public static final int PLANE_15 = 0x4000;
   public static final int PLANE_16 = 0x8000;
   /**
    * All sixteen plane bits are set together, so this equals the OR of PLANE_K through PLANE_16.
    */
   public static final int PLANE_INTERLEAVE = 0xFFFF;

   /**
    * Control flags sit in bits 24 to 27, clear of the plane bits, so both kinds can share one int.
    */
   public static final int PLANE_FLIP = 0x01000000;
   public static final int PLANE_FILL = 0x02000000;
   public static final int PLANE_CLEAR = 0x04000000;
   /**
    * This flag is inverted: a set bit means no marks, and hasMarks reports true when it is clear.
    */
   public static final int PLANE_NO_MARKS = 0x08000000;

   /** The default name for a pass. */
   public static final String PASS_NAME = "Pass";

   /**
    * Name and id may be null; equals and hashCode both accept null for either.
    */
   private String name;
   private int value;
   private String id;

   /**
    * Create a PassInfo with the given name, plane value and identity.
    *
    * @param name The name of the pass
    * @param value The value of the pass
    * @param id The identity of the pass
    */
   public PassInfo(String name, int value, String id)
   {
      this.name = name;
      this.value = value;
      this.id = id;
   }

   /**
    * Get the name of this PassInfo
    *
    * @return The name of this passinfo
    */
   public String getName()
   {
      return name;
   }

   /**
    * Get the plane value of this PassInfo
    *
    * @return The value of this passinfo
    */
   public int getValue()
   {
      return value;
   }

   /**
    * Get a unique identity for this PassInfo
    *
    * @return The unique id
    */
   public String getID()
   {
      return id;
   }

   /**
    * Set the name of this PassInfo
    *
    * @param name The new name
    */
   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Set the plane value of this passinfo
    *
    * @param value The new value
    */
   public void setValue(int value)
   {
      this.value = value;
   }

   /**
    * Set the generic identity for this passinfo
    *
    * @param id The new id
    */
   public void setID(String id)
   {
      this.id = id;
   }

   /**
    * Check if this PassInfo is flipped
    *
    * @return True if flipped, false if not
    */
   public boolean isFlipped()
   {
      // Only the flip bit is tested, so any plane bits set alongside it do not affect the result.
      return ( (value & PLANE_FLIP) != 0);
   }

   /**
    * Check if this PassInfo is a filled band
    *
    * @return True if filled, false if not
    */
   public boolean isFilled()
   {
      return ( (value & PLANE_FILL) != 0);
   }

   /**
    * Check if this PassInfo is set to clear a band
    *
    * @return True if clearing, false if not
    */
   public boolean isCleared()
   {
      return ( (value & PLANE_CLEAR) != 0);
   }

   /**
    * Check if this PassInfo has imaged marks
    *
    * @return True if marks are kept
    */
   public boolean hasMarks()
   {
      // Zero here means marks are kept, so a value of 0 reports marks.
      return ( (value & PLANE_NO_MARKS) == 0);
   }

   /**
    * Get the string representation of the PassInfo
    *
    * @return String representation of the PassInfo
    */
   @Override
   public String toString()
   {
      return name + " " + value;
   }

   /**
    * Create a hard copy clone of this PassInfo object
    *
    * @return Cloned PassInfo
    */
   @Override
   public PassInfo clone()
   {
      try
      {
         // Object.clone already copies all three fields; the assignments below only repeat that
         // copy, and the strings stay shared.
         PassInfo copy = (PassInfo) super.clone();
         copy.name = name;
         copy.value = value;
         copy.id = id;

         return copy;
      }
      catch ( CloneNotSupportedException cnse )
      {
         // PassInfo implements Cloneable, so this path can only be reached if that interface is
         // removed.
         throw new InternalError();
      }
   }

   /**
    * Implement a hard equality operator for this PassInfo instance.
    * All members are checked for equality.
    *
    * @param object The object to compare to this
    *
    * @return True if the object is a PassInfo, and all members are the same.
    */
   @Override
   public boolean equals(Object object)
   {
      if (object == this)
         return true;

      if (! (object instanceof PassInfo) )
         return false;

      PassInfo that = (PassInfo) object;

      if (value != that.value)
         return false;

      // Two null names count as equal, while a null name never equals a non-null one.
      if (name != null && that.name != null)
      {
         if (! name.equals(that.name) )
            return false;
      }
      else if (name != null || that.name != null)
         return false;

      if (id != null && that.id != null)
      {
         if (! id.equals(that.id) )
            return false;
      }
      else if (id != null || that.id != null)
         return false;

      return true;
   }

   /**
    * All members are hashed and combined, starting from a seed of 17
    *
    * @return The hash value from all members
    */
   @Override
   public int hashCode()
   {
      int hash = 17;
      // Uses the same three fields as equals, so equal objects always hash the same.
      hash = 37 * hash + value;
      hash = 37 * hash + (name == null ? 0 : name.hashCode() );
      hash = 37 * hash + (id == null ? 0 : id.hashCode() );

      return hash;
   }
}
