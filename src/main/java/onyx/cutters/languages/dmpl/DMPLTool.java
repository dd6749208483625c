/*
 * Wraps one tool type and gives it a command word and a display name. Equality and hashing depend
 * only on the type, so separately built instances of the same type are interchangeable. That lets
 * combo boxes and lists match a stored tool against freshly created ones. getTools builds one
 * instance per requested type.
 */
package onyx.cutters.languages.dmpl;

public class DMPLTool {

    /**
     * Keeps input order, and an empty array yields an empty array. Duplicate types give equal but
     * separate objects.
     */
    public static DMPLTool[] getTools(DMPLTool.Type[] toolTypes) {
        DMPLTool[] result = new DMPLTool[toolTypes.length];
        for (int i = 0; i < toolTypes.length; i++) {
            result[i] = new DMPLTool(toolTypes[i]);
        }
        return result;
    }

    private Type toolType;

    private DMPLTool() {
        super();
    }

    public DMPLTool(DMPLTool.Type toolType) {
        this.toolType = toolType;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tools are equal when they wrap the same Type constant, including both null.
        // instanceof also rejects a null argument.
        if (obj instanceof DMPLTool &&
            this.toolType == ((DMPLTool)obj).toolType) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: 37 * 17 + h for type hash h, or 629 for a null type. It depends only on
        // toolType, matching equals.
        int hashCode = 17;
        hashCode = 37 * hashCode + (this.toolType == null ? 0 : this.toolType.
                                    hashCode());
        return hashCode;
    }

    /**
     * Returns the word written after "SET <command>=" by DMPLToolSetting. A null toolType throws
     * NullPointerException at the switch.
     */
    public String getToolCommand() {
        switch (toolType) { 
            case BALLPOINT:
                return "BALLPOINT";
            case PEN:
                return "PEN";
            case EXTRA_PEN:
                return "EXTRA_PEN";
            case DRAG_KNIFE:
                return "DRAG_KNIFE";
            case T_DRAG_KNIFE:
                return "T_DRAG_KNIFE";
            case TANGENTIAL_KNIFE:
                return "TANGENTIAL_KNIFE";
            case POUNCER:
                return "POUNCER";
            case FLEX_CUT:
                return "FLEX_CUT";
            default:
                // Reached only for a Type constant that has no case above; callers must handle
                // null.
                return null;
        }
    }

    /**
     * Gives the same text as getToolCommand for every current type.
     */
    public String getToolName() {
        switch (toolType) {
            case BALLPOINT:
                return "BALLPOINT";
            case PEN:
                return "PEN";
            case EXTRA_PEN:
                return "EXTRA_PEN";
            case DRAG_KNIFE:
                return "DRAG_KNIFE";
            case T_DRAG_KNIFE:
                return "T_DRAG_KNIFE";
            case TANGENTIAL_KNIFE:
                return "TANGENTIAL_KNIFE";
            case POUNCER:
                return "POUNCER";
            case FLEX_CUT:
                return "FLEX_CUT";
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        // JComboBox renders items with toString, so this is the text shown in DMPLToolSetting's
        // proxy.
        return this.getToolName();
    }


    public static enum Type {

        BALLPOINT, PEN, EXTRA_PEN, DRAG_KNIFE, T_DRAG_KNIFE, TANGENTIAL_KNIFE,
        POUNCER, FLEX_CUT
    }
}
