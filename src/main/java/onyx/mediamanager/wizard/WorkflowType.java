/*
 * Names the wizard workflows and gives each a short string id, which toString returns and
 * fromString maps back to the constant.
 */
package onyx.mediamanager.wizard;

import java.util.HashMap;

public enum WorkflowType
{
    BASIC("basic"),
    ADVANCED("advanced"),
    BASIC_AND_ADVANCED("both");

    private String id;
    private static HashMap<String, WorkflowType> map = new HashMap<String, WorkflowType>();

    static {
        map.put(BASIC.id, BASIC);
        map.put(ADVANCED.id, ADVANCED);
        map.put(BASIC_AND_ADVANCED.id, BASIC_AND_ADVANCED);
    }

    WorkflowType(String id)
    {
        this.id = id;
    }
    
    @Override
    public String toString()
    {
        return this.id;
    }
    

    /**
     * The match is exact and case-sensitive; an unknown or null id returns null.
     */
    public static WorkflowType fromString(String s)
    {
        return map.get(s);
    }

}
