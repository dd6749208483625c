/*
 * Converts cutter type objects to and from XML for XStream, writing only their list of cutter
 * descriptions as repeated "description" child nodes. Reading creates a new instance of the
 * concrete class named by the root node, so that class needs an accessible no-argument
 * constructor. It then copies the owner's settings directory and file onto the new instance and
 * fills its description list, skipping repeats. Any failure is logged rather than thrown.
 */
package onyx.core.cutter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import onyx.framework.utils.ErrorLog;

class AbstractCutterTypeConverter implements Converter {

    private final static String DESCRIPTION_ID = "description";
    /**
     * The cutter type whose settings locations are given to each object this converter reads.
     */
    final AbstractCutterType owner;

    AbstractCutterTypeConverter(AbstractCutterType ct) {
        this.owner = ct;
    }
    
    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        
        // Only the descriptions are written, so no other field survives a save and load.
        AbstractCutterType obj = (AbstractCutterType)o;

        if (obj.cutterDescriptions != null) {
            for (String s: obj.cutterDescriptions) {
                writer.startNode(DESCRIPTION_ID);
                writer.setValue(s);
                writer.endNode();
            }
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        AbstractCutterType ret = null;
        String description = "";
        try {
            // the root node name is the concrete cutter type class
            ret = (AbstractCutterType)Class.forName(reader.getNodeName()).newInstance();
            // The settings locations are not stored in the XML, so they come from the owner
            // instead.
            ret.settingsDir = owner.settingsDir;
            ret.settingsFile = owner.settingsFile;
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                description = reader.getValue();
                // Repeated descriptions collapse, so the nodes A, A, B load as [A, B].
                if (!ret.cutterDescriptions.contains(description)) {
                    ret.cutterDescriptions.add(reader.getValue());
                }

                reader.moveUp();
            }
        } catch (Exception ex) {
            // On failure this returns null if the instance could not be created, or else an object
            // holding only the descriptions read so far.
            ErrorLog.getInstance().logError(ex.getMessage());
        }
        return ret;
    }

    @Override
    public boolean canConvert(Class type) {
        return type != null && AbstractCutterType.class.isAssignableFrom(type);
    }
}
