/*
 * Supplies the one shared comparator that FParse passes to every FParseTreeSet it creates.
 */
package onyx.dashboard.utils;

import java.io.Serializable;
import java.util.Comparator;

class FParseComparator implements Serializable, Comparator<Object>
{
    private static final FParseComparator comp = new FParseComparator();

    private FParseComparator()
    {
    }

    public final static FParseComparator getInstance()
    {
        return comp;
    }

    /**
     * Returns -1 for every pair, ignoring both arguments.
     */
    public int compare(Object obj1, Object obj2)
    {
        return -1;
    }
}
