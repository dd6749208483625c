package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Image;

/**
 * An <code>ITransition</code> that performs a check box style reveal of the next view.  It is possible
 * to adjust the speed of the transition using the <code>delay</code> parameter in the constructor.  The number
 * of blocks can be adjusted with the x and y paramaters.  By default the x,y values are both set to 10.
 *
 */
public class CheckerboardTransition implements ITransition {
    private boolean[][] grid;
    private int gridWidth, gridHeight;
    private int gridTransition;
    private int delay;

    public CheckerboardTransition() {
        this(10, 10, 10);
    }

    /**
     * Constructor for this <code>ITransition</code>.
     *
     * @param x Number of horizontal blocks.
     * @param y Number of vertical blocks.
     * @param delay Speed of the transition in milliseconds.
     */
    public CheckerboardTransition(int x, int y, int delay) {
        gridWidth = x;
        gridHeight = y;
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
        // Rebuilt on every initialize so a reused instance starts with no blocks revealed; the
        // array is indexed [column][row].
        grid = new boolean[gridWidth][gridHeight];
        // Counts revealed blocks; isComplete compares it against gridWidth * gridHeight.
        gridTransition = 0;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#performTransitionStep()
     */
    public void performTransitionStep() {
        // Any nonzero value keeps the loop running; it is set to 0 once a block has been revealed.
        int counter = 1;

        //keep picking random blocks until one that is not yet revealed is found
        while(counter != 0) {
            // Math.random() is below 1.0, so the truncated index stays within 0..gridWidth-1.
            int x = (int)(gridWidth * Math.random());
            int y = (int)(gridHeight * Math.random());

            if(!grid[x][y]) {
                counter = 0;
                grid[x][y] = true;
                gridTransition++;
            }
        }
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#isComplete
     */
    public boolean isComplete() {
        return gridTransition >= gridWidth * gridHeight;
    }

    /**
     * @see onyx.framework.ui.transitions.ITransition#paint
     */
    public void paint(Graphics g, int width, int height, Image image1, Image image2) {
        // Block edges are computed in double and truncated at each edge. Neighbouring blocks then
        // share boundaries and leave no gaps, e.g. width 205 over 10 blocks gives edges 0, 20, 41,
        // 61.
        double xIncrement = (double)width/gridWidth;
        double yIncrement = (double)height/gridHeight;

        for(int x = 0; x < gridWidth; x++) {
            for(int y = 0; y < gridHeight; y++) {
                if(grid[x][y]) {
                    int x1 = (int)(x * xIncrement);
                    int x2 = (int)((x + 1) * xIncrement);
                    int y1 = (int)(y * yIncrement);
                    int y2 = (int)((y + 1) * yIncrement);
                    // Source and destination rectangles are the same, so each revealed block
                    // copies the matching region of the next view in place over the panel.
                    g.drawImage(image2, x1, y1, x2, y2, x1, y1, x2, y2, null);
                }
            }
        }
    }
}
