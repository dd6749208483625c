package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Image;

/**
 * An <code>ITransition</code> that displays the new view by drawing it like a curtain.  It can
 * either open like a curtain from the left side or the right side.  Use either <code>CURTAIN_LEFT</code>
 * or <code>CURTAIN_RIGHT</code>.
 *
 */
public class CurtainTransition implements ITransition {
    public final static int CURTAIN_LEFT = 0;
    public final static int CURTAIN_RIGHT = 1;

    private int steps = 40;
    /**
     * initialize resets this to 0 before every run.
     */
    private int currentStep = 40;
    private int delay = 10;
    private int type;

    public CurtainTransition() {
        this(CURTAIN_LEFT, 40, 10);
    }

    /**
     * Constructor for this <code>ITransition</code>.
     *
     * @param type Either <code>CURTAIN_LEFT</code> or <code>CURTAIN_RIGHT</code>
     * @param steps The number of steps to take in the transition.
     * @param delay Delay between steps in milliseconds.
     */
    public CurtainTransition(int type, int steps, int delay) {
        this.type = type;
        this.steps = steps;
        this.delay = delay;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#getTransitionDelay()
     */
    public int getTransitionDelay() {
        return delay;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#initialize()
     */
    public void initialize() {
        currentStep = 0;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#performTransitionStep()
     */
    public void performTransitionStep() {
        currentStep++;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#isComplete
     */
    public boolean isComplete() {
        // With the defaults this becomes true after 40 steps of 10 ms, about 400 ms.
        return currentStep >= steps;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#paint
     */
    public void paint(Graphics g, int width, int height, Image image1, Image image2) {
        int x = 0;

        if(type == CURTAIN_LEFT) {
            // Slides in from the left: at step 0 x is -width, fully off screen, and at step steps
            // x is 0. For example, width 200 at step 10 of 40 gives x = -150.
            x = (int)(((double)currentStep/(double)steps) * width - width);
        } else if(type == CURTAIN_RIGHT) {
            // Slides in from the right: x goes from width down to 0. Any other type value leaves x
            // at 0, so the new view is drawn in place at once.
            x = (int)(width - ((double)currentStep/(double)steps) * width);
        }

        g.drawImage(image2, x, 0, null);
    }
}
