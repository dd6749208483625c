/*
 * Lists the kinds of communication port, supplies two lists of the kinds a user may pick, and maps
 * each kind to a display name looked up through PortManager.getString.
 */
package onyx.core.comm;

import java.util.Collection;
import java.util.LinkedList;

/**
 * The list of possible port types.
 */
public enum PortType {
    /**
     * Declaration order fixes ordinal() and values(); the selection methods below set their own
     * order instead.
     */
    FILE,
    LPT,
    TCPIP,
    RS232,
    USB,
    ROLANDUSB,
    GCCUSB,
    MIMAKIUSB,
    SUMMAUSB,
    MUTOHUSB,
    REMOTE_RS232,
    REMOTE_LPT,
    REMOTE_USB,
    MEMORY,
    Folder;

    /**
     * Gets a list of the selectable port types.
     *
     * @return an array of the selectable port types
     */
    public static PortType[] getAllTypes() {
    	
    	// Holds 14 entries, every constant except MEMORY, in a fixed order that differs from
    	// declaration order; a new array is built on each call.
    	PortType[] tmp = new PortType[14];
    	
        tmp[0] = FILE;
        tmp[1] = LPT;
        tmp[2] = TCPIP;
        tmp[3] = RS232;
        tmp[4] = USB;
        tmp[5] = REMOTE_RS232;
        tmp[6] = REMOTE_LPT;
        tmp[7] = REMOTE_USB;
        tmp[8] = Folder;
        tmp[9] = ROLANDUSB;
        tmp[10] = GCCUSB;
        tmp[11] = SUMMAUSB;
        tmp[12] = MIMAKIUSB;
        tmp[13] = MUTOHUSB;

        return tmp;
    }
    
    public static Collection<PortType> getAllCurrentTypes() {
        // Holds the same kinds as getAllTypes minus the three REMOTE_ ones, as a new modifiable
        // LinkedList on each call.
        Collection<PortType> tmp = new LinkedList<PortType>();         
        
        tmp.add(FILE);
        tmp.add(LPT);        
        tmp.add(TCPIP);
        tmp.add(RS232);
        tmp.add(USB);
        tmp.add(Folder);
        
        tmp.add(ROLANDUSB);
        tmp.add(GCCUSB);
        tmp.add(MIMAKIUSB);
        tmp.add(SUMMAUSB);
        tmp.add(MUTOHUSB);

        return tmp;
    }

    /**
     * This is used by the UI to display the fancy names, looked up
     * through the PortManager.
     * @return The fancy string associated.
     */
    public String toFancyString() {
        // Chooses a resource key by comparing against each constant in turn; MEMORY matches none
        // and so yields an empty string, while every other constant gets the string PortManager
        // returns for its key.
        if (this.equals(FILE)) {
            return getString("fancy_file");
        } else if (this.equals(TCPIP)) {
            return getString("fancy_tcpip");
        } else if (this.equals(LPT)) {
            return getString("fancy_lpt");
        } else if (this.equals(RS232)) {
            return getString("fancy_rs232");
        } else if (this.equals(USB)) {
            return getString("fancy_usb");
        } else if (this.equals(REMOTE_LPT)) {
            return getString("fancy_remote_lpt");
        } else if (this.equals(REMOTE_RS232)) {
            return getString("fancy_remote_rs232");
        } else if (this.equals(REMOTE_USB)) {
            return getString("fancy_remote_usb");
        }
        else if (this.equals(Folder)) {
            return getString("fancy_folder");
        }
        else if (this.equals(ROLANDUSB)) {
            return getString("fancy_roland_usb");
        }
        else if (this.equals(GCCUSB)) {
            return getString("fancy_mutoh_usb");
        }
        else if (this.equals(MIMAKIUSB)) {
            return getString("fancy_mimaki_usb");
        }
        else if (this.equals(SUMMAUSB)) {
            return getString("fancy_USBSumma");
        }
        else if (this.equals(MUTOHUSB)) {
            return getString("fancy_mutoh_usb");
        }
        else
            return "";
    }

    /**
     * Resolves keys through PortManager's string table, the same lookup the remote ports use for
     * their labels.
     */
    private static String getString(String num) {
        return PortManager.getString(num);
    }
}
