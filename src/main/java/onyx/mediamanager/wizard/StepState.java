package onyx.mediamanager.wizard;

/**
 * The state of a wizard step, as the step lists and progress panels show it.
 */
public enum StepState
{
    INCOMPLETE,
    INVALID,
    ACTIVE,
    PROCESSING,
    WORKING,
    EDITED,
    LOCKED,
    COMPLETED,
    COMPLETED_HOME,
    COMPLETED_WITH_ERROR,
    FAILED
}
