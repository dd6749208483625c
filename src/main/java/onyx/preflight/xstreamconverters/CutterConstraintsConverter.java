/*
 * Serializes CutterConstraints subclasses for XStream by walking from the object's class up to
 * Object and writing each non-static, non-transient, non-null field as a child node named after
 * the field, its value converted by XStream. Reading allocates the object without a constructor,
 * installs a fresh empty listener collection, fills each field whose name matches a node, then
 * lets the nearest readResolve produce the result. isSaved is the one rule both directions use, so
 * any field that gets written can also be found again when reading.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedList;

import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterConstraintsChangeListener;

/**
 * Reads and writes cutter constraints of the given type as one node per field. The change
 * listeners are not saved: a read object starts with none.
 */
public class CutterConstraintsConverter implements Converter {

    private static final String LISTENERS = "listeners";

    private final Class<? extends CutterConstraints> type;

    public CutterConstraintsConverter(Class<? extends CutterConstraints> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public boolean canConvert(Class c) {
        // Subclasses of the configured type also match, so one converter registered for a base
        // class covers them all.
        return c != null && type.isAssignableFrom(c);
    }

    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Fields are written subclass first; if a subclass field shadows a superclass field of the
        // same name, two nodes of that name appear, and findField maps both back to the subclass
        // field.
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isSaved(f)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(o);
                    // A null field writes no node, so after reading it keeps the default the
                    // constructorless instance starts with.
                    if (value != null) {
                        writer.startNode(f.getName());
                        context.convertAnother(value);
                        writer.endNode();
                    }
                } catch (IllegalAccessException e) {
                    throw new ConversionException(e);
                }
            }
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Class<?> actual = context.getRequiredType();
        // No constructor runs, so every field that no node names stays at its JVM default (null,
        // zero or false).
        Object o = new SunUnsafeReflectionProvider().newInstance(actual);
        try {
            Field listeners = CutterConstraints.class.getDeclaredField(LISTENERS);
            listeners.setAccessible(true);
            // Listeners are never written, so each read object gets its own empty synchronized
            // list before any field is set.
            listeners.set(o, Collections.synchronizedCollection(new LinkedList<CutterConstraintsChangeListener>()));
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                Field f = findField(actual, reader.getNodeName());
                // Nodes naming no field, or a static or transient one, are skipped but still
                // closed with moveUp so the reader stays in step.
                if (f != null) {
                    f.setAccessible(true);
                    f.set(o, context.convertAnother(o, f.getType()));
                }
                reader.moveUp();
            }
            // The readResolve of the class or its nearest superclass (a private one too) rebuilds
            // the transient fields.
            for (Class<?> c = actual; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Method resolve = c.getDeclaredMethod("readResolve");
                    resolve.setAccessible(true);
                    // The first readResolve found, private ones included, wins and its return
                    // value replaces o as the result; when none exists o is returned as filled.
                    return resolve.invoke(o);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new ConversionException(e);
        }
        return o;
    }

    private static boolean isSaved(Field f) {
        int m = f.getModifiers();
        return !Modifier.isStatic(m) && !Modifier.isTransient(m)
                && !(f.getDeclaringClass() == CutterConstraints.class && f.getName().equals(LISTENERS));
    }

    private static Field findField(Class<?> c, String name) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // A match that isSaved rejects returns null at once instead of searching further
                // up, so a transient subclass field hides a saved superclass field of the same
                // name.
                return isSaved(f) ? f : null;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
