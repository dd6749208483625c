/*
 * A Swing combo box whose items are ComboEntry wrappers around PrintMethod values, so the list
 * shows localized text while callers work with enum constants. lookupMap ties each method to its
 * single entry. That lets additions skip duplicates, lets removal find the wrapper to take out,
 * and lets setSelectedItem accept a bare PrintMethod. The no-argument constructor fills the box
 * from the supported methods.
 */
package onyx.core.printer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

import onyx.printer.PrintUtils;

/**
 * <p>
 * A print method combo box provides a global way to get the print method text
 * and keeps print method selection similar between all tools that use a combo
 * box for print types.
 */
public class PrintMethodComboBox extends JComboBox {

    /**
     * Holds at most one entry per method. The map and the combo items must be changed together, or
     * lookups and selection fall out of step.
     */
    private Map<PrintMethod, ComboEntry> lookupMap = Collections.synchronizedMap(new HashMap<PrintMethod, ComboEntry>());

    public PrintMethodComboBox() {
        super();
        Collection<PrintMethod> methods = PrintMethod.getSupportedPrintMethods();
        for (PrintMethod method : methods) {
            addPrintMethod(method);
        }
        // For example, with no licensed features and no allow properties, the supported list is
        // empty, so the box shows only NONE.
        if (methods.size() == 0) {
            addPrintMethod(PrintMethod.NONE);
        }
    }

    /**
     * This constructor adds no NONE fallback, so an empty collection gives an empty box.
     */
    public PrintMethodComboBox(Collection<PrintMethod> methods) {
        super();
        for (PrintMethod method : methods) {
            addPrintMethod(method);
        }
    }

    public void addPrintMethod(PrintMethod method) {
        if (lookupMap.containsKey(method) == false) {
            ComboEntry entry = new ComboEntry(method);
            lookupMap.put(method, entry);
            addItem(entry);
        }
    }

    public void removePrintMethod(PrintMethod method) {
        if (lookupMap.containsKey(method)) {
            this.removeItem(lookupMap.get(method));
            lookupMap.remove(method);
        }
    }

    @Override
    public void setSelectedItem(Object anObject) {
        // A PrintMethod with an entry is swapped for its wrapper. Anything else, such as a
        // ComboEntry, passes straight to the superclass.
        if (anObject instanceof PrintMethod) {
            PrintMethod method = (PrintMethod)anObject;
            if (lookupMap.containsKey(method)) {
                super.setSelectedItem(lookupMap.get(method));
                return;
            }
        }
        super.setSelectedItem(anObject);
    }

    public PrintMethod getSelectedMethod() {
        Object selected = getSelectedItem();
        if (selected != null) {
            // The cast relies on items being ComboEntry objects, as addPrintMethod adds them. It
            // returns null when nothing is selected.
            return ((ComboEntry)selected).getMethod();
        }
        return null;
    }

    /**
     * Combo box item that shows the localized name of a print method.
     */
    static class ComboEntry {
        private final PrintMethod method;
        public ComboEntry(PrintMethod method) {
            this.method = method;
        }

        @Override
        public String toString() {
            // Each case maps a method to a resource key. A constant not listed here falls back to
            // its enum name.
            switch(method) {
            case PRINT_DIRECT:
                return getString("print_method_direct");
            case RIP_QUEUE:
                return getString("print_method_ripqueue");
            case IMAGE_WRITER:
                return getString("print_method_imagewriter");
            case SYSTEM_DRIVER:
                return getString("print_method_systemdriver");
            case SCREEN_PRINTER:
                return getString("print_method_screenprinter");
            case NONE:
                return getString("print_method_none");
            }
            return method.toString();
        }

        public PrintMethod getMethod() {
            return method;
        }

        private String getString(String key) {
            return PrintUtils.getString(key);
        }
    }
}
