package onyx.mediamanager.wizard;

/**
 * This class is used to expresss the dependency between a
 * some steps and other steps. It maintains an optional flag
 * which can indicate whether a certain dependency is required
 * or advisory. Required dependencies must be completed for
 * a step to be considered to meet the step's prerequisites.
 */
public class StepDependency
{
    private IStep step = null;
    private boolean required = false;
    
    /**
     * creates this class with a particular step and a flag    
     * indicating whether this step's dependency is required
     * 
     * @param step a step that this step depends on
     * @param required determines whether the dependency is
     *          required or not. Required dependencies must
     *          be completed for a step to be able to 
     *          report that it meets its pre-requisites.
     */
    public StepDependency( IStep step, boolean required )
    {
        this.step = step;
        this.required = required;
    }
    
    /**
     * returns the step that this object's container depends on.
     * 
     * @return the step that this object's container depends on.
     */
    public IStep getStep()
    {
        return step;
    }
    
    /**
     * returns whether this dependency is flagged as being required
     * for a step to meet its pre-requisites. Required dependencies
     * must be completed for a step to be able to report that
     * it meets its pre-requisites.
     * 
     * @return indicates whether or not the dependency is required
     */
    public boolean isRequired()
    {
        return required;
    }
    
    // overridden hashCode
    public int hashCode()
    {
        // The hash uses only the step, to match equals. A null step makes this throw.
        return step.hashCode();
    }
    
    // overridden equals
    public boolean equals( Object that )
    {
        if( that == this )
            return true;
        
        // Equality is by step identity alone. The required flag is ignored, so two dependencies on
        // the same step are equal whatever their flags.
        if( that instanceof StepDependency )
            return this.step == ((StepDependency)that).step;
        else
            return false;
    }
    
    // overridden toString()
    public String toString()
    {
        if( step != null )
        {
            return step.getID() + " (" + String.valueOf( required ) + ")";
        }
        else
            return super.toString();
    }
}
