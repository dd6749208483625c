package onyx.mediamanager.controls;

/**
 * The text a StepProgressPanel shows for one of its states.
 */
public class StepProgressData {

    /**
     * Not final, unlike html: the text may change, its format not.
     */
    String description;
    final boolean html;

    public StepProgressData(String description, boolean html) {
        this.description = description;
        this.html = html;
    }
}
