package onyx.framework.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the components that a test reaches for inside a window or panel.
 */
public class ComponentFinder
{
    /** The components of a type under a container, in the order a depth-first walk meets them. */
    public static <T> List<T> all(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }
}
