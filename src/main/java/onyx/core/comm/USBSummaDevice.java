/*
 * Holds a device's display name and the id used to open it. Two devices match when their ids are
 * equal, ignoring case.
 */
package onyx.core.comm;

import java.util.ArrayList;

/**
 * Represents a USB Device - containing enough information to open communication
 * with it.
 */
public class USBSummaDevice
{
    private String name;
    private String id;
    private boolean active;

    public USBSummaDevice()
    {
        name = "USBSummaDevice.name";
        id = "USBSummaDevice.id";
        active = true;
    }

    public USBSummaDevice(String _name, String _id)
    {
		this();
        name = _name;
        id = _id;
        active = true;
    }

    public boolean isActive() { return active; }

    public boolean compareTo(Object other)
    { 
        return other instanceof USBSummaDevice && compareTo((USBSummaDevice)other); 
    }

    public boolean compareTo(USBSummaDevice cd)
    {
        return id.equalsIgnoreCase(cd.id);
    }

    public String toString() 
    {
        return name;     
    }
    public String toId() 
    {
        return id;     
    }
	/**
	 * Marks this device active only if devList holds an active entry with the same id; an inactive
	 * match does not count. When it is left inactive, this object is appended to the caller's
	 * list, so it keeps appearing after the device is gone.
	 */
	public void checkActive(ArrayList<USBSummaDevice> devList)
	{
		active = false;
		for (USBSummaDevice dev: devList)
		{
			if (dev.active && dev.id.equalsIgnoreCase(id)) active = true;
		}
		if (!active) 
		{
			// if false, no longer in the devList, so add it
			devList.add(this);
		}
	}
}
