/*
 * Holder for one cutter entry read from a cutter list, printed as its device name.
 */
package onyx.core.cutter.xml;

public class CutterInstance
{  
    public String deviceName = "";
      
    public String deviceInstance = "";
      
    public String deviceDLL = "";
      
    public boolean enabled = false;
   
     public String toString()
    {
        return this.deviceName;
    }
  
}
