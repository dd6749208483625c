/*
 * A USB device known by a name (what toString returns) and an id. Both compareTo methods return
 * true when the ids match ignoring case; they do not give an ordering.
 */
package onyx.core.comm;

import java.util.ArrayList;

public class UsbDevice {
    private String name = "UsbDevice.name";
    private String id = "UsbDevice.id";
    private boolean active = true;

    public UsbDevice() {
        super();
    }
    
    public UsbDevice(String name,String id)
    {
        this();
        
        this.name = name;
        this.id = id;
        this.active = true;
    }
    
    public boolean isActive() { return active; }

    public boolean compareTo(Object obj)
    {
        return obj instanceof UsbDevice && compareTo((UsbDevice)obj);
    }
    
    public boolean compareTo(UsbDevice other)
    {
        return this.id.equalsIgnoreCase(other.id);
    }
    
    public String toString()
    {
        return this.name;
    }
    
    public String toId() { return this.id; }

    public void checkActive(ArrayList<UsbDevice> list)
    {
        // The flag is reset first, so it reflects only this list. A device with no active entry of
        // the same id in the list ends inactive and is appended to the list.
        active = false;
        for (UsbDevice other : list)
            if (other.active && other.id.equalsIgnoreCase(this.id)) active = true;
        if (!active) list.add(this);
    }
}
