package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Image;

/**
 * An animated change from one image (the old view) to another (the new one), drawn step by
 * step by a TransitionPanel.
 */
public interface ITransition {

    /** Milliseconds between steps. */
    int getTransitionDelay();

    /** Reset to the first step. */
    void initialize();

    /** Advance one step. */
    void performTransitionStep();

    /**
     * Whether the last step has been reached; initialize starts over from the first step.
     */
    boolean isComplete();

    /** Draw the current step from image1 (old) and image2 (new). */
    void paint(Graphics g, int width, int height, Image image1, Image image2);
}
