package onyx.preflight.job;

/**
 * State and progress of a page's print/cut task, as shown to the user.
 */
public class PrintCutStatus {

    /** The stage the print/cut task is in, or the stage it failed in. */
    public enum State {
        IDLE,
        PROCESSING,
        PROCESSING_ERROR,
        PRINTING,
        PRINTING_ERROR,
        CUTTING,
        CUTTING_ERROR,
        ERROR_WITH_MSG
    }

    /**
     * Each *_ERROR value marks a failure in the stage named just before it.
     */
    public final State state;

    /** 0.0 on begin, 1.0 on end */
    public final float progress;

    public final String message;

    /** Nothing being printed or cut. */
    public PrintCutStatus() {
        this(State.IDLE);
    }

    public PrintCutStatus(State state) {
        // A status with no progress made yet and no message.
        this(state, 0.0f, "");
    }

    public PrintCutStatus(State state, float progress, String message) {
        this.state = state;
        this.progress = progress;
        this.message = message;
    }
}
