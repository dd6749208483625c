package onyx.framework.ui.transitions;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * An implementation of the <code>ITransition</code> interface that mophs from one view into the next.
 * This is the simplest way to transition.  The morph transition can be customized using the delay
 * parameter in the constructor.
 *
 */
public class MorphTransition implements ITransition {
    private int steps = 40;
    private int currentStep = 0;
    private int delay = 10;

    public MorphTransition() {
        this(40, 10);
    }

    /**
     * Constructor for this <code>ITransition</code>.
     *
     * @param steps The number of steps to take for the transition.
     * @param delay Number of milliseconds between steps.
     */
    public MorphTransition(int steps, int delay) {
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
        return currentStep >= steps;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#paint
     */
    public void paint(Graphics g, int width, int height, Image image1, Image image2) {
        // Alpha grows linearly from 0 at step 0 to 1 at the final step, for example 0.25 at step
        // 10 of 40. AlphaComposite.getInstance rejects alpha outside 0..1, so currentStep must not
        // pass steps.
        AlphaComposite activeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)currentStep/(float)steps);
        Graphics2D g2d = (Graphics2D)g;
        // The composite is set on the Graphics passed in by the panel, so it also applies to
        // anything later drawn with that Graphics.
        g2d.setComposite(activeComposite);
        g2d.drawImage(image2, 0, 0, null);
    }
}
