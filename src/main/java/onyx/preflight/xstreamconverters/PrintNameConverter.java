/*
 * Writes a PrintName for XStream as a type node holding the enum constant name plus a customName
 * node when one is set, and reads them back into a new PrintName bound to the PageManager given at
 * construction. Reading accepts the nodes in any order and ignores other node names.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import onyx.preflight.job.PageManager;
import onyx.preflight.job.PrintName;

/**
 * Reads and writes a job's print name (its type and custom name); a read print name belongs to
 * the given page manager.
 */
public class PrintNameConverter implements Converter {

    private static final String TAG_TYPE = "type";
    private static final String TAG_CUSTOM_NAME = "customName";

    private final PageManager pageManager;

    public PrintNameConverter(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    @SuppressWarnings("unchecked")
    public boolean canConvert(Class c) {
        // Only PrintName itself matches; subclasses are left to other converters.
        return c != null && c.equals(PrintName.class);
    }

    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        PrintName printName = (PrintName) o;
        writer.startNode(TAG_TYPE);
        writer.setValue(printName.type.name());
        writer.endNode();
        // A null custom name writes no node, so a read PrintName keeps whatever custom name its
        // constructor gives it.
        if (printName.getCustomName() != null) {
            writer.startNode(TAG_CUSTOM_NAME);
            writer.setValue(printName.getCustomName());
            writer.endNode();
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        PrintName printName = new PrintName(pageManager);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if (reader.getNodeName().equals(TAG_TYPE)) {
                // valueOf throws IllegalArgumentException for a name matching no constant, so
                // saved files depend on the PrintNameType constant names staying as they are.
                printName.type = PrintName.PrintNameType.valueOf(reader.getValue());
            } else if (reader.getNodeName().equals(TAG_CUSTOM_NAME)) {
                printName.setCustomName(reader.getValue());
            }
            reader.moveUp();
        }
        return printName;
    }
}
