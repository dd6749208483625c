package onyx.framework.ui.transitions;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A panel that animates between each panel in it's layout.  Use the <code>TransitionPanel</code> like any panel in
 * which you add component with string IDs.  The ids of the components in the <code>TransitionPanel</code> are used
 * by the transition panel when moving forward or back through the panel.  The transitions are configurable
 * both for front and back using the <code>ITransition</code> interface.
 *
 */
public class TransitionPanel extends JPanel implements ActionListener {
    /**
     * Only assigned from setupTransition. paint reads it only while the timer runs, which happens
     * only after setupTransition.
     */
    private ITransition forwardTransition, backTransition, currentTransition = forwardTransition;
    private CardLayout cardLayout;
    private Timer timer;
    private int currentComponentIndex;
    private ArrayList<JComponent> componentList;
    private ArrayList<String> componentIDList;

    /**
     * image1 holds a snapshot of the view being left and image2 a snapshot of the view being
     * shown; both are retaken at the start of each transition.
     */
    private BufferedImage image1, image2;

    public TransitionPanel() {
        // Both directions default to a cross fade.
        this(new MorphTransition(), new MorphTransition());
    }

    /**
     * Constructor for this class.
     *
     *
     * @param forwardTransition The forward transition to use.
     * @param backTransition The back transition to use.
     */
    public TransitionPanel(ITransition forwardTransition, ITransition backTransition) {
        this.forwardTransition = forwardTransition;
        this.backTransition = backTransition;
        cardLayout = new CardLayout();
        setLayout(cardLayout);
        currentComponentIndex = 0;

        componentList = new ArrayList<JComponent>();
        componentIDList = new ArrayList<String>();
    }

    /**
     * Add a component to the transition panel.  When adding a component the id should be the name of the component.  This
     * is used by the card layout in the <code>TransitionPanel</code>.  Even if the ID used is numeric it should still be
     * provided as a string.
     *
     * @param comp The component to add.
     * @param id The ID used to display the component in the layout.
     */
    public void add(Component comp, Object id) {
        // The component is registered with the CardLayout first. The two lists keep the same
        // order, so an index into componentList matches its ID in componentIDList.
        super.add(comp, id);
        // Components must be JComponents and IDs must be Strings; anything else throws
        // ClassCastException here, after the component was already added to the panel.
        componentList.add((JComponent)comp);
        componentIDList.add((String)id);
    }

    /**
     * Set a new forward transition in use for future forward transitions.
     *
     * @param forwardTransition The forward transition to use.
     */
    public void setForwardTransition(ITransition forwardTransition) {
        this.forwardTransition = forwardTransition;
    }

    /**
     * Set a new back transition to use for future back transitions.
     *
     * @param backTransition The back transition to use.
     */
    public void setBackTransition(ITransition backTransition) {
        this.backTransition = backTransition;
    }

    /**
     * Begin a forward transition.  This will setup the transition and move the panel forward
     * to the next index component in the panel's component list.  This is used when components
     * are being displayed in the order that they were added to the panel.
     */
    public void beginForwardTransition() {
        // There is nothing to move to past the last component, and an empty panel also returns
        // here.
        if(currentComponentIndex >= componentList.size() - 1) { //check to see if we are already at the last component
            return;
        }

        //paint the current frame to the buffered image -----------------------------------------------
        Dimension d = componentList.get(currentComponentIndex).getSize();
        image1 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        componentList.get(currentComponentIndex).print(image1.getGraphics());

        //paint the next frame to the buffered image
        image2 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        componentList.get(currentComponentIndex + 1).print(image2.getGraphics());

        // This creates a new timer, so it must run before timer.start below.
        setupTransition(forwardTransition); //setup the transition

        // The index moves before the animation runs, so endTransition shows the target card.
        currentComponentIndex++; //increment the current component index
        // Each start creates and starts a new Timer. A transition begun while another runs
        // replaces the reference, and the earlier timer's events are then ignored by
        // actionPerformed's source check.
        timer.start(); //start the timer to perform the transition animation
    }

    /**
     * Begin a back transition.  This will setup a new back transition to display the previous component in the component
     * list.
     */
    public void beginBackTransition() {
        // The first component has no predecessor.
        if(currentComponentIndex == 0) { //check if we are already at the first component
            return;
        }

        //paint the current frame to the buffered image -----------------------------------------------
        Dimension d = componentList.get(currentComponentIndex).getSize();
        image1 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        componentList.get(currentComponentIndex).print(image1.getGraphics());

        //paint the next frame to the buffered image
        image2 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
        componentList.get(currentComponentIndex - 1).print(image2.getGraphics());

        // Uses the back transition, with image2 now holding the previous component.
        setupTransition(backTransition); //setup the transition

        currentComponentIndex--; //decrement the current component index
        timer.start(); //start the timer to perform the transition animation
    }

    /**
     * Finish the transition and set the panel to only display the next panel without the transition.
     */
    private void endTransition() {
        timer.stop(); //end the timer completing the transition

        //show the current component directly
        cardLayout.show(this, componentIDList.get(currentComponentIndex));
        // Refreshes the panel once the real component replaces the animated snapshot.
        updateUI();
    }

    /**
     * Setup a transition by adding a new timer.
     *
     * @param transition The transition to use in the panel.
     */
    private void setupTransition(ITransition transition) {
        currentTransition = transition;
        transition.initialize(); //initialize the transition
        // The delay, in milliseconds, sets the time between steps. The panel listens, so each tick
        // calls actionPerformed.
        timer = new Timer(transition.getTransitionDelay(), this); //create the timer with the delay provided by the transition
    }

    /**
     * @see javax.swing.JPanel#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        // Paints the card still shown by CardLayout, then draws the animation frame over it.
        super.paint(g);

        //if there is an active animation that was setup paint it
        if(timer != null && timer.isRunning()) {
            currentTransition.paint(g, getWidth(), getHeight(), image1, image2);
        }
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Ticks from a timer that has been replaced are ignored.
        if(e.getSource() == timer) {
            currentTransition.performTransitionStep();

            // Completion is checked after the step, so the final state reaches isComplete before
            // the timer stops.
            if(currentTransition.isComplete()) {
                endTransition();
            }

            // Repaints even after completion so the shown card is drawn without the overlay.
            repaint();
        }
    }
}
