/*
 * Holds one USB device's display name, id and active flag. Identity is the id alone, compared
 * ignoring case, so two entries with different names but the same id count as the same device.
 */
package onyx.core.comm;

import java.util.ArrayList;

public class GCCUsbDevice {
    private String name = "GCCUsbDevice.name";
    private String id = "GCCUsbDevice.id";
    private boolean active = true;

    public GCCUsbDevice() {
        super();
    }
    
    public GCCUsbDevice(String name,String id)
    {
        this();
        
        this.name = name;
        this.id = id;
        this.active = true;
    }
    
    public boolean isActive() { return active; }

    /**
     * Matches only GCCUsbDevice instances; any other object, including null, gives false.
     */
    public boolean compareTo(Object obj)
    {
        return obj instanceof GCCUsbDevice && compareTo((GCCUsbDevice)obj);
    }
    
    public boolean compareTo(GCCUsbDevice gcc)
    {
        return this.id.equalsIgnoreCase(gcc.id);
    }
    
    public String toString()
    {
        return this.name;
    }
    
    public String toId() { return this.id; }

    /**
     * Marks this device active only if the list holds an active entry with the same id; otherwise
     * it appends itself to the list, so a disconnected device remains listed.
     */
    public void checkActive(ArrayList<GCCUsbDevice> list)
    {
        active = false;
        for (GCCUsbDevice gcc : list)
            if (gcc.active && gcc.id.equalsIgnoreCase(this.id)) active = true;
        if (!active) list.add(this);
    }
}
