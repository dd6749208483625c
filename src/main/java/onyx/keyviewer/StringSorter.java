package onyx.keyviewer;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts display names in the order of the current locale.
 */
public class StringSorter implements Comparator<String> {

    /**
     * The collator takes the default locale when this sorter is made. Later locale changes do not
     * reach it.
     */
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(String a, String b) {
        return collator.compare(a, b);
    }
}
