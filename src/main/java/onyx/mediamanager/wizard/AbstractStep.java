package onyx.mediamanager.wizard;

/**
 * Base of the wizard steps: the step's short name and whether it prints a test image.
 */
public abstract class AbstractStep implements IStep
{
    private boolean printPerformed = false;
    private boolean editing = false;

    /**
     * @return the short name of the step; by default the class name without its package (also
     *         for anonymous steps)
     */
    public String getShortName()
    {
        String name = getClass().getName();
        // For example, "onyx.mediamanager.steps.StatusDialog" gives "StatusDialog" and
        // "ICCSwatchStep$ReadSwatchStep" keeps its "$". Renaming or nesting a step class changes
        // this name, and with it the key its saved status is found under.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * @return the step's name, as the step tree of the wizard dialog shows it
     */
    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * @see IStep#setPrintPerformed(boolean)
     */
    public void setPrintPerformed(boolean performed)
    {
        printPerformed = performed;
    }

    /**
     * @return true if the step prints a test image
     */
    protected boolean isPrintPerformed()
    {
        return printPerformed;
    }

    /**
     * @return true once the user has started editing this step's fields
     */
    protected boolean isEditing()
    {
        return editing;
    }

    /**
     * Puts the step into editing mode (the first edit of one of its fields).
     */
    protected void fireEditingEvent()
    {
        // Never set back to false in this class: once editing, a step stays so.
        editing = true;
    }
}
