/*
 * Holds one named option and its value, both set by the constructor and only read afterward.
 */
package onyx.core.cutfile;

import java.io.Serializable;

/**
 * Class for holding a named option and its value.
 *
 */
public class CutOption implements Serializable {
    
    String OptionName = null;
    String OptionValue = null;
    
    /**
     * Either argument may be null; it is stored unchanged.
     */
    public CutOption(String name, String value) {
        OptionName = name;
        OptionValue = value;
    }
    
    public String getOptionName() {
        return OptionName;
    }
    
    public String getOptionValue() {
        return OptionValue;
    }
}
