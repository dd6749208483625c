/*
 * Represents one level of an ink channel as four spinners, for start, max density, end and
 * transition. Each user edit becomes a swatch XML fragment sent to the step, after which the
 * editor redraws its graph. The four flags given at construction decide which spinners can ever be
 * enabled, and setEnabled and setLimitedEnabled narrow that further. setValues loads values
 * without triggering updates and can record them as the initial set, which resetSwatchOptions
 * later resends in one fragment. getSeparationXML reports the current values for ChannelItem to
 * embed.
 */
package onyx.mediamanager.utils;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.mediamanager.controls.InkRestrictionsEditor;
import onyx.mediamanager.steps.NewInkRestrictionsStep;

/**
 * One separation level of an ink channel, with spinners for its start, max
 * density, end and transition values.
 */
public class ChannelSeparation implements ChangeListener {
    /**
     * Attribute names written into the swatch XML for each spinner.
     */
    private final static String TRANSITION_PROPERTY = "transition";
    private final static String END_PROPERTY = "end";
    private final static String START_PROPERTY = "start";
    private final static String MAXDEN_PROPERTY = "maxDen";

    private String name;
    /**
     * channel names the enclosing element and level names the inner element in every fragment this
     * class builds.
     */
    private String channel;
    private String level;
    private OnyxSpinner maxSpinner;
    private OnyxSpinner startSpinner;
    private OnyxSpinner endSpinner;
    private OnyxSpinner transitionSpinner;

    /**
     * Per-spinner permission flags fixed at construction; a spinner is enabled only when both its
     * flag and the caller's request are true.
     */
    private boolean start;
    private boolean max;
    private boolean end;
    private boolean transition;
    /**
     * Values recorded by setValues when asked to save them; they stay 0.0 until then, and
     * resetSwatchOptions would send them as they are.
     */
    private double initialStart;
    private double initialMax;
    private double initialEnd;
    private double initialTransition;

    private InkRestrictionsEditor editor;
    private NewInkRestrictionsStep step;

    public ChannelSeparation(InkRestrictionsEditor editor, NewInkRestrictionsStep step, String name, String channel,
            String level, boolean start, boolean max, boolean end, boolean transition) {
        this.step = step;
        this.editor = editor;
        this.name = name;
        this.channel = channel;
        this.level = level;
        this.start = start;
        this.max = max;
        this.end = end;
        this.transition = transition;
        // This spinner is only measured: its preferred size, widened to at least 53 pixels, is
        // applied to all four spinners.
        OnyxSpinner spinner = new OnyxSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        Dimension dim = spinner.getPreferredSize();
        dim.width = Math.max(53, dim.width);
        // Start ranges from 0 to 1 and shows two decimals; max density also ranges from 0 to 1 but
        // shows three; end allows up to 2; transition runs from 0.1 to 10 in steps of 0.1 with the
        // default editor.
        startSpinner = createSpinner(dim, 0.00, 1.0, 0.01);
        startSpinner.setEditor(new JSpinner.NumberEditor(startSpinner, "0.00"));
        startSpinner.setEnabled(start);

        maxSpinner = createSpinner(dim, 0.00, 1.0, 0.01);
        maxSpinner.setEditor(new JSpinner.NumberEditor(maxSpinner, "0.000"));
        maxSpinner.setEnabled(max);
        maxSpinner.setNullDisplay(!max);

        endSpinner = createSpinner(dim, 0.00, 2.0, 0.01);
        endSpinner.setEditor(new JSpinner.NumberEditor(endSpinner, "0.00"));
        endSpinner.setEnabled(end);
        endSpinner.setNullDisplay(!end);

        transitionSpinner = createSpinner(dim, 0.10, 10.0, 0.1);
        transitionSpinner.setEnabled(transition);
        transitionSpinner.setNullDisplay(!transition);
    }

    // The minimum is also used as the initial value.
    private OnyxSpinner createSpinner(Dimension dim, double min, double max, double stepSize) {
        // ClipModel holds its values as Double, which stateChanged and getSeparationXML rely on
        // when they cast getValue().
        OnyxSpinner spinner = new OnyxSpinner(new ClipModel(min, min, max, stepSize));
        spinner.setSize(dim);
        spinner.setMinimumSize(dim);
        spinner.setMaximumSize(dim);
        spinner.setPreferredSize(dim);
        spinner.addChangeListener(this);
        return spinner;
    }

    public void setEnabled(boolean isEnabled) {
        this.startSpinner.setEnabled(isEnabled && start);
        this.maxSpinner.setEnabled(isEnabled && max);
        this.endSpinner.setEnabled(isEnabled && end);
        this.transitionSpinner.setEnabled(isEnabled && transition);
    }
    
    public void setLimitedEnabled(boolean isEnabled) {
        this.startSpinner.setEnabled(false);
        // In this mode only the max density spinner of the level named Level0 can stay enabled;
        // every other spinner is disabled.
        this.maxSpinner.setEnabled(isEnabled && max && this.level.equals("Level0"));
        this.endSpinner.setEnabled(false);
        this.transitionSpinner.setEnabled(false);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public JSpinner getStartSpinner() {
        return this.startSpinner;
    }

    public JSpinner getMaxSpinner() {
        return this.maxSpinner;
    }

    public JSpinner getEndSpinner() {
        return this.endSpinner;
    }

    public JSpinner getTransitionSpinner() {
        return this.transitionSpinner;
    }

    public void setValues(boolean saveInitialValues, double maxValue, double startValue, double endValue, double transitionValue) {
        if (saveInitialValues) {
            this.initialMax = maxValue;
            this.initialStart = startValue;
            this.initialEnd = endValue;
            this.initialTransition = transitionValue;
        }
        // Each listener is removed around setValue so that loading values neither marks the editor
        // dirty nor sends swatch options; adding it back keeps exactly one registration per
        // spinner.
        this.maxSpinner.removeChangeListener(this);
        this.maxSpinner.setValue(maxValue);
        this.maxSpinner.addChangeListener(this);
        this.startSpinner.removeChangeListener(this);
        this.startSpinner.setValue(startValue);
        this.startSpinner.addChangeListener(this);
        this.endSpinner.removeChangeListener(this);
        this.endSpinner.setValue(endValue);
        this.endSpinner.addChangeListener(this);     
        this.transitionSpinner.removeChangeListener(this);
        this.transitionSpinner.setValue(transitionValue);
        this.transitionSpinner.addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if(event.getSource() instanceof OnyxSpinner) {
            // Only events from a spinner whose isChanging is false go on to send a fragment.
            if (((OnyxSpinner)event.getSource()).isChanging()) {
                return;
            }
        }
        
        // The source decides which single attribute is sent; events from any other component fall
        // through with no effect.
        if (event.getSource().equals(startSpinner)) {
            setSwatchOption(START_PROPERTY, (Double) this.startSpinner.getValue(), "");
        } else if (event.getSource().equals(maxSpinner)) {
            setSwatchOption(MAXDEN_PROPERTY, (Double) this.maxSpinner.getValue(), "");
        } else if (event.getSource().equals(endSpinner)) {
            setSwatchOption(END_PROPERTY, (Double) this.endSpinner.getValue(), "");
        } else if (event.getSource().equals(transitionSpinner)) {
            setSwatchOption(TRANSITION_PROPERTY, (Double) this.transitionSpinner.getValue(), "");
        }
    }

    public void setChannelAttribute(String channelAttached) {
        // Resends the current max density with extra text placed in the channel's opening tag.
        setSwatchOption(MAXDEN_PROPERTY, (Double) this.maxSpinner.getValue(), channelAttached);
    }

    private void setSwatchOption(String name, double value, String channelAttached) {
        // Every send marks the editor dirty, including sends that repeat an unchanged value.
        this.editor.setDirty(true);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<Swatch>\n");
        sb.append(" <Data>\n");
        sb.append("  <Channels>\n");
        // channelAttached follows the channel name directly, but the closing tag omits it, so it
        // must be empty or start with whitespace for the tags to match.
        sb.append("   <" + channel + channelAttached + ">\n");
        // The double is written with Double.toString; for example, level L, name maxDen and value
        // 0.25 give <L maxDen="0.25"/>.
        sb.append("    <" + this.level + " " + name + "=" + "\"" + value + "\"" + "/>\n");
        sb.append("   </" + channel + ">\n");

        sb.append("  </Channels>\n");
        sb.append("  <UseTargetDensity value=\"0\"/>\n");
        sb.append(" </Data>\n");
        sb.append("</Swatch>");
        this.step.setSwatchOptions(sb.toString());
        this.editor.updateGraph();
    }

    /**
     * Send the saved initial values as swatch options.
     */
    public void resetSwatchOptions() {
        this.editor.setDirty(true);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<Swatch>\n");
        sb.append(" <Data>\n");
        sb.append("  <Channels>\n");
        sb.append("   <" + this.channel + ">\n");
        // All four initial values go into one element, whereas setSwatchOption sends one attribute
        // per fragment.
        sb.append("    <" + this.level + " " + MAXDEN_PROPERTY + "=" + "\"" + this.initialMax + "\"" 
        + " " + START_PROPERTY + "=" + "\"" + this.initialStart + "\""
        + " " + END_PROPERTY + "=" + "\"" + this.initialEnd + "\""
        + " " + TRANSITION_PROPERTY + "=" + "\"" + this.initialTransition + "\"/>\n");
        sb.append("   </" + this.channel + ">\n");
        sb.append("  </Channels>\n");
        sb.append("  <UseTargetDensity value=\"0\"/>\n");
        sb.append(" </Data>\n");
        sb.append("</Swatch>");
        this.step.setSwatchOptions(sb.toString());
        this.editor.updateGraph();
    }

    /**
     * Return the current xml for this separation.
     */
    public String getSeparationXML() {
        StringBuilder sb = new StringBuilder();
        // Values come from the spinners, not from the saved initial fields, and attributes are
        // written in the order maxDen, start, end, transition.
        sb.append("<" + this.level + " maxDen=\"" + (Double) this.maxSpinner.getValue() + "\""
                + " start=\"" + (Double) this.startSpinner.getValue() + "\"" + " end=\"" + (Double) this.endSpinner.getValue() + "\"" + " transition=\"" + (Double) this.transitionSpinner.getValue()
                + "\"" + "/>\n");
        return sb.toString();
    }

    /**
     * Number model whose next and previous values are clipped to its bounds.
     */
    public class ClipModel extends SpinnerNumberModel {

        /**
         * Bounds are kept as doubles for clamping, separate from the superclass's Comparable
         * bounds.
         */
        private double max;
        private double min;

        public ClipModel(double current, double min, double max2, double step) {
            super(current, min, max2, step);
            this.min = min;
            this.max = max2;
        }

        @Override
        public Object getNextValue() {
            // SpinnerNumberModel returns null past its bound, but here the next value is clamped:
            // end at 1.995 with step 0.01 gives 2.005, which is returned as 2.0.
            double current = this.getNumber().doubleValue();
            double value = current + this.getStepSize().doubleValue();
            if(value > max){
                value = max;
            }
            return new Double(value);
        }

        @Override
        public Object getPreviousValue() {
            // Stepping down clamps in the same way; for example, transition at 0.15 minus 0.1
            // gives about 0.05, which is returned as its minimum 0.1.
            double current = this.getNumber().doubleValue();
            double value = current - this.getStepSize().doubleValue();
            if(value < min){
                value = min;
            }
            return new Double(value);
        }
    }
}
