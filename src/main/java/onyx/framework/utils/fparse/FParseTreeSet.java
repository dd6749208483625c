/*
 * Child nodes live in the sorted set and are read back through children(), which walks the set
 * backwards. A node's own strings and numbers live in a separate vector that addToVector fills.
 * Each typed getter goes through find, which collects every matching node below this one into a
 * list and picks one by index. The getter then filters that node's values by type.
 */
package onyx.framework.utils.fparse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A named node of the FParse tree: a sorted set of child nodes plus a vector of values (strings and
 * doubles). With FParseComparator the set keeps duplicates and holds its children in reverse order
 * of insertion; lookups walk them in file order. A name looked up is searched among the children
 * first, then deeper (depth first); index picks the n-th node of that name.
 */
public class FParseTreeSet extends TreeSet<Object>
{
    private final String nodeName;
    private final Vector<Object> values = new Vector<Object>();

    public FParseTreeSet(String nodeName, Comparator<Object> comparator)
    {
        super(comparator);
        this.nodeName = nodeName;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void addToVector(Object value)
    {
        values.add(value);
    }

    private List<FParseTreeSet> children()
    {
        List<FParseTreeSet> list = new ArrayList<FParseTreeSet>();
        // Each element is cast to FParseTreeSet, so any other kind of element would make this cast
        // throw. Walking the set in descending order yields the nodes in the order they were
        // inserted.
        for (Iterator<Object> it = descendingIterator(); it.hasNext();)
            list.add((FParseTreeSet) it.next());
        return list;
    }

    private void collect(String name, List<FParseTreeSet> found)
    {
        // The list gets this node's direct children of that name first, then each child's matches
        // in turn. For children A (named x, with its own child x1) and B (named x), found becomes
        // [A, B, x1]. So index 1 picks B and index 2 picks x1.
        for (FParseTreeSet child : children())
            if (child.nodeName.equals(name))
                found.add(child);
        for (FParseTreeSet child : children())
            child.collect(name, found);
    }

    private FParseTreeSet find(String name, int index)
    {
        List<FParseTreeSet> found = new ArrayList<FParseTreeSet>();
        collect(name, found);
        // A negative or too-large index gives null rather than an exception.
        return index >= 0 && index < found.size() ? found.get(index) : null;
    }

    /** The direct child of that name, or null. */
    public FParseTreeSet findTreeByNodeName(String name)
    {
        for (FParseTreeSet child : children())
            if (child.nodeName.equals(name))
                return child;
        return null;
    }

    public Object[] getObjects(String name)
    {
        return getObjects(name, 0);
    }

    public Object[] getObjects(String name, int index)
    {
        FParseTreeSet node = find(name, index);
        return node == null ? null : node.values.toArray();
    }

    public double[] getValues(String name)
    {
        return getValues(name, 0);
    }

    public double[] getValues(String name, int index)
    {
        FParseTreeSet node = find(name, index);
        if (node == null)
            return null;
        // Only Double values are kept, in stored order. A found node that holds only strings gives
        // an empty array, not null.
        List<Double> nums = new ArrayList<Double>();
        for (Object v : node.values)
            if (v instanceof Double)
                nums.add((Double) v);
        double[] result = new double[nums.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = nums.get(i);
        return result;
    }

    public Double getValue(String name)
    {
        return getValue(name, 0);
    }

    public Double getValue(String name, int index)
    {
        double[] v = getValues(name, index);
        // Null covers both a missing node and a node without numbers.
        return v == null || v.length == 0 ? null : Double.valueOf(v[0]);
    }

    public String[] getStrings(String name)
    {
        return getStrings(name, 0);
    }

    public String[] getStrings(String name, int index)
    {
        FParseTreeSet node = find(name, index);
        if (node == null)
            return null;
        List<String> strings = new ArrayList<String>();
        // Non-String values are skipped, just as getValues skips non-numbers.
        for (Object v : node.values)
            if (v instanceof String)
                strings.add((String) v);
        return strings.toArray(new String[strings.size()]);
    }

    public String getString(String name)
    {
        return getString(name, 0);
    }

    public String getString(String name, int index)
    {
        String[] s = getStrings(name, index);
        return s == null || s.length == 0 ? null : s[0];
    }

    @Override
    public boolean equals(Object o)
    {
        // With the inherited set equality, two nodes with equal children would be equal whatever
        // their names or values. Here each node is equal only to itself.
        return this == o;
    }

    @Override
    public int hashCode()
    {
        // Kept consistent with the identity-based equals.
        return System.identityHashCode(this);
    }
}
