package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * An <code>ITransition</code> that shrinks from the previous view to the current view.  By
 * default the shrink will collapse inward toward the center of the panel.  There is also the option of setting
 * the shrink to collapse toward the top left corner.
 *
 */
public class ShrinkTransition implements ITransition {
    public final static int SHRINK_TO_CENTER = 0;
    public final static int SHRINK_TO_TOP_LEFT = 1;

    private int steps;
    private int currentStep = 0;
    private int delay;
    private int type;

    public ShrinkTransition() {
        this(SHRINK_TO_CENTER, 40, 10);
    }

    /**
     * Constructor for this <code>ITransition</code>.
     *
     * @param type The type of shrink to use, either <code>SHRINK_TO_CENTER</code> or <code>SHRINK_TO_TOP_LEFT</code>.
     * @param steps The number of steps to use for the shrink.
     * @param delay The delay between steps in the shrink.
     */
    public ShrinkTransition(int type, int steps, int delay) {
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
        return currentStep >= steps;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#paint
     */
    public void paint(Graphics g, int width, int height, Image image1, Image image2) {
        Graphics2D g2d = (Graphics2D)g;

        // The next view is drawn first at full size so the shrinking old view is painted on top of
        // it.
        g2d.drawImage(image2, 0, 0, null);
        AffineTransform tx = new AffineTransform();

        // The scale factor falls from 1 at step 0 to 0 at the final step, for example 0.75 at step
        // 10 of 40.
        double percentage = ((double)(steps - currentStep)/(double)steps);

        if(type == SHRINK_TO_CENTER) {
            // Shifts the scaled image so it stays centred horizontally: width 200 at scale 0.75
            // gives an offset of 25. The same offset is used for the vertical axis.
            double offset = image2.getWidth(null) * (1 - percentage)/2d;
            tx.translate(offset, offset);
        } else if(type == SHRINK_TO_TOP_LEFT) {

        }

        tx.scale(percentage, percentage);
        // The scale is combined with the existing Graphics transform, which the draw leaves as it
        // was.
        g2d.drawImage(image1, tx, null);
    }
}
