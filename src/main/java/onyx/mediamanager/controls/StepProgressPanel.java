/*
 * Shows one wizard step as a rounded row. paintComponent draws the background, a badge with a step
 * number or optional symbol, and an ok or fail image, while a wrapping text area shows the
 * description picked by the current State. Each setter that changes state or text ends in
 * updatePanel, which takes the text from one of four StepProgressData records or from the busy
 * status text. Components given to add go into an inner panel that stays hidden while empty, and
 * addTop puts extra components into the description's panel. When the row is made collapsible, the
 * description moves to a bar with a CollapseButton that hides and shows the other two panels.
 */
package onyx.mediamanager.controls;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;

@LanguageResourceKey("framework/controls")
public class StepProgressPanel extends JPanel {

    /** What the row shows: its instruction, its success or failure text, a custom text, or work in progress. */
    public enum State {
        INCOMPLETE, COMPLETE, FAILURE, CUSTOM, BUSY
    }

    /** Told with the new collapsed flag each time the collapse bar is clicked. */
    public interface ICollapseListener extends ActionListener {
        void stackChange(boolean collapsed);

        @Override
        default void actionPerformed(ActionEvent e) {
            // The cast holds only for events fired by a CollapseButton; because it flips the panel
            // before notifying, isCollapsed already gives the new value.
            stackChange(((CollapseButton) e.getSource()).panel.isCollapsed());
        }
    }

    /**
     * Set only when entering BUSY from another state, so repeated setBusy(true) calls keep the
     * first saved state.
     */
    private State stateBeforeBusy;
    private String statusText = "";

    /**
     * Side of the square badge box; half of it, 14, is the left inset where the row background
     * starts, so the badge straddles the row's left edge.
     */
    private static int STEP_NUMBER_SIZE = 28;
    private JPanel topPanel;
    private JPanel mainPanel;
    private JPanel collapsePanel;
    JTextArea stepDescriptionLabel;
    private State state;
    private int stepNumber;
    private StepProgressData incompleteData;
    private StepProgressData completeData;
    private StepProgressData failureData;
    private StepProgressData customData;
    /**
     * Loaded once for all rows; either image stays null when its icon can't be created, and every
     * use checks for that.
     */
    private static Image okImage;
    private static Image failImage;
    private boolean optional = false;
    private OptionalSymbol optionalSymbol = OptionalSymbol.NONE;
    private CollapseButton collapseButton;
    private boolean collapsible = false;
    /**
     * Package-visible so CollapseButton can read it when choosing its symbol and when toggling.
     */
    boolean collapsed = false;

    static {
        ImageIcon ico = ImageUtil.createImageIcon(StepProgressPanel.class, "images/ok_20.png");
        if (ico != null) {
            okImage = ico.getImage();
        }
        ImageIcon ico2 = ImageUtil.createImageIcon(StepProgressPanel.class, "images/close_20.png");
        if (ico2 != null) {
            failImage = ico2.getImage();
        }
    }

    /**
     * state must be set before createUI, because updatePanel switches on it and a null state would
     * throw there; customData starts with empty text.
     */
    public StepProgressPanel(int stepNumber, String incompleteDescription, String completeDescription, String failureDescription, State state) {
        super();
        setOpaque(false);
        this.stepNumber = stepNumber;
        this.incompleteData = new StepProgressData(incompleteDescription, false);
        this.completeData = new StepProgressData(completeDescription, false);
        this.failureData = new StepProgressData(failureDescription, false);
        this.customData = new StepProgressData("", false);
        this.state = state;
        createUI();
    }

    public StepProgressPanel(int stepNumber, String incompleteDescription, String completeDescription, String failureDescription) {
        this(stepNumber, incompleteDescription, completeDescription, failureDescription, State.INCOMPLETE);
    }

    /**
     * One text serves the incomplete, complete and failure states.
     */
    public StepProgressPanel(int stepNumber, String description) {
        this(stepNumber, description, description, description, State.INCOMPLETE);
    }

    /**
     * A step number of -1 is still painted as text unless the row is made optional.
     */
    public StepProgressPanel(String incompleteDescription, String completeDescription, String failureDescription) {
        this(-1, incompleteDescription, completeDescription, failureDescription);
    }

    /**
     * Takes effect on the next paint; a null symbol becomes NONE, so paintComponent never calls
     * equals on null.
     */
    public void setOptional(boolean optional, OptionalSymbol symbol) {
        this.optional = optional;
        if (symbol == null) {
            symbol = OptionalSymbol.NONE;
        }
        this.optionalSymbol = symbol;
    }

    /**
     * A component has only one parent, so adding the description to one panel takes it out of the
     * other. The collapsed state is applied only when collapsing is turned on.
     */
    public void setCollapsible(boolean collapsible, boolean startCollapsed) {
        this.collapsible = collapsible;
        collapsePanel.setVisible(collapsible);

        if (collapsible) {
            collapsePanel.add(stepDescriptionLabel);
            collapsePanel.validate();
            collapsePanel.repaint();

            setPanelCollapsed(startCollapsed);
        } else {
            topPanel.add(stepDescriptionLabel);
            topPanel.validate();
            topPanel.repaint();
        }
    }

    /**
     * Only stores the flag unless the row is collapsible. The parent is validated too, because the
     * row's height changes.
     */
    final void setPanelCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (collapsible) {
            if (this.collapsed) {
                topPanel.setVisible(false);
                mainPanel.setVisible(false);
                validate();
                repaint();
                if (getParent() != null) {
                    getParent().validate();
                    getParent().repaint();
                }
            } else {
                // With the description moved to the collapse bar, topPanel still holds the strut
                // when okImage loaded, so it is shown only if something was added beside it: the
                // strut plus one addTop component gives 2.
                if (topPanel.getComponentCount() > 1) {
                    topPanel.setVisible(true);
                }
                if (mainPanel.getComponentCount() > 0) {
                    mainPanel.setVisible(true);
                }
                validate();
                repaint();
                if (getParent() != null) {
                    getParent().validate();
                    getParent().repaint();
                }
            }
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * collapseButton is made in createUI, so listeners can be added right after construction; they
     * run after the collapsed flag has flipped.
     */
    public void addCollapseListener(ActionListener listener) {
        collapseButton.addCollapseListener(listener);
    }

    public void removeCollapseListener(ActionListener listener) {
        collapseButton.removeCollapseListener(listener);
    }

    private void createUI() {
        // super.setLayout and super.add reach the outer panel directly, since the overrides below
        // send layouts and components to mainPanel.
        super.setLayout(new StackedBorderLayout(5, 5));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(10, STEP_NUMBER_SIZE / 2, 5, 5));

        stepDescriptionLabel = new JTextArea() {
            @Override
            public Point getToolTipLocation(MouseEvent event) {
                // The area's location is in its parent's coordinates, and converting it into the
                // area's own coordinates gives its origin. For example, a location of (30, 5) in
                // the parent becomes (0, 0), so the tip appears at the area's top-left.
                Point loc = stepDescriptionLabel.getLocation();
                return SwingUtilities.convertPoint(stepDescriptionLabel.getParent(), loc, stepDescriptionLabel);
            }

            @Override
            public String getToolTipText() {
                // Returns no tooltip while the area is at least as wide as its preferred width, so
                // the full text pops up only when the area is squeezed.
                if (stepDescriptionLabel.getSize().width >= stepDescriptionLabel.getPreferredSize().width) {
                    return null;
                }
                return stepDescriptionLabel.getText();
            }
        };

        // Registers the text area with the tooltip manager; the shown text
        // comes from getToolTipText().
        stepDescriptionLabel.setToolTipText("a");
        stepDescriptionLabel.setOpaque(false);
        stepDescriptionLabel.setWrapStyleWord(true);
        stepDescriptionLabel.setLineWrap(true);
        stepDescriptionLabel.setEditable(false);
        // Copying a JLabel's font makes the read-only text area look like a label.
        JLabel dummyLabel = new JLabel();
        stepDescriptionLabel.setFont(dummyLabel.getFont());


        collapseButton = new CollapseButton(this);

        collapsePanel = new TransPanel();
        collapsePanel.setBorder(BorderFactory.createEmptyBorder(5, STEP_NUMBER_SIZE / 2, 0, 5));
        collapsePanel.setLayout(new StackedBorderLayout(5, 2));
        collapsePanel.add(collapseButton, BorderLayout.EAST);
        // The strut, as wide as okImage, leaves room beside the badge for the ok or fail image
        // that paintComponent draws.
        if (okImage != null) {
            collapsePanel.add(Box.createHorizontalStrut(okImage.getWidth(null)), BorderLayout.WEST);
        }
        // Hidden until setCollapsible(true).
        collapsePanel.setVisible(false);

        topPanel = new TransPanel();
        topPanel.setOpaque(false);
        topPanel.setBorder(BorderFactory.createEmptyBorder(5, STEP_NUMBER_SIZE / 2, 0, 5));
        topPanel.setLayout(new StackedBorderLayout(5, 2));
        if (okImage != null) {
            topPanel.add(Box.createHorizontalStrut(okImage.getWidth(null)), BorderLayout.WEST);
        }
        topPanel.add(stepDescriptionLabel, BorderLayout.CENTER);

        mainPanel = new JPanel();
        mainPanel.setOpaque(false);
        mainPanel.setLayout(new StackedBorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
        // Hidden until add gives it a child, so an empty panel takes no space.
        mainPanel.setVisible(false);

        super.add(collapsePanel, BorderLayout.NORTH);
        super.add(topPanel, BorderLayout.NORTH);
        super.add(mainPanel, BorderLayout.CENTER);
        updatePanel();
    }

    /**
     * A null record leaves the text empty. In BUSY a non-empty status text wins, otherwise the
     * instruction text is shown. state must not be null, or the switch throws.
     */
    private void updatePanel() {
        String desc = "";
        switch (state) {
            case INCOMPLETE:
                if (incompleteData == null) {
                    break;
                }
                desc = incompleteData.description;
                break;
            case COMPLETE:
                if (completeData == null) {
                    break;
                }
                desc = completeData.description;
                break;
            case FAILURE:
                if (failureData == null) {
                    break;
                }
                desc = failureData.description;
                break;
            case CUSTOM:
                if (customData == null) {
                    break;
                }
                desc = customData.description;
                break;
            case BUSY:
                if (statusText != null && statusText.length() > 0) {
                    desc = statusText;
                } else if (incompleteData != null) {
                    desc = incompleteData.description;
                }
                break;
            default:
        }

        stepDescriptionLabel.setText(desc);
        stepDescriptionLabel.setToolTipText(desc);
        mainPanel.validate();
        mainPanel.repaint();
    }

    public void setState(State state) {
        this.state = state;
        updatePanel();
    }

    /**
     * INVALID shows as INCOMPLETE; any other value leaves the state unchanged.
     */
    public void setState(StepState stepState) {
        switch (stepState) {
            case COMPLETED:
                setState(State.COMPLETE);
                break;
            case FAILED:
                setState(State.FAILURE);
                break;
            case INCOMPLETE:
                setState(State.INCOMPLETE);
                break;
            case INVALID:
                setState(State.INCOMPLETE);
                break;
            default:
                // Do nothing.
        }
    }

    public State getState() {
        return state;
    }

    /**
     * The background, border and badge colours depend on isEnabled, hence the repaint.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        stepDescriptionLabel.setEnabled(enabled);
        collapseButton.setEnabled(enabled);
        repaint();
    }

    /**
     * CUSTOM and BUSY both store into customData. A null record is allowed and shows as empty
     * text.
     */
    public void setData(State state, StepProgressData progData) {
        if (state == State.INCOMPLETE) {
            this.incompleteData = progData;
        } else if (state == State.COMPLETE) {
            this.completeData = progData;
        } else if (state == State.FAILURE) {
            this.failureData = progData;
        } else {
            this.customData = progData;
        }
        updatePanel();
    }

    /**
     * Edits the held record in place, so the record for that state must not be null; CUSTOM and
     * BUSY both edit customData.
     */
    public void setDescription(State state, String desc) {
        if (state == State.INCOMPLETE) {
            this.incompleteData.description = desc;
        } else if (state == State.COMPLETE) {
            this.completeData.description = desc;
        } else if (state == State.FAILURE) {
            this.failureData.description = desc;
        } else {
            this.customData.description = desc;
        }
        updatePanel();
    }

    /**
     * The number is only painted, so a repaint is enough and the text stays as it is.
     */
    public void setStepNumber(int stepNo) {
        this.stepNumber = stepNo;
        repaint();
    }

    /**
     * customData must not be null here.
     */
    public void setCustomState(String description) {
        this.customData.description = description;
        setState(State.CUSTOM);
    }

    /**
     * A null component is ignored; others are placed with the "EastCenter" constraint of
     * topPanel's StackedBorderLayout.
     */
    public void addTop(Component comp) {
        if (comp == null) {
            return;
        }
        topPanel.add(comp, "EastCenter");
        topPanel.validate();
        topPanel.repaint();
    }

    @Override
    public Component add(Component comp) {
        // A null component is returned as is, without touching mainPanel; after an add, mainPanel
        // is shown as soon as it has a child.
        if (comp == null) {
            return comp;
        }
        Component componentAdded = mainPanel.add(comp);
        mainPanel.setVisible(mainPanel.getComponentCount() > 0);
        return componentAdded;
    }

    @Override
    public void add(Component comp, Object constraints) {
        mainPanel.add(comp, constraints);
        mainPanel.setVisible(mainPanel.getComponentCount() > 0);
    }

    /**
     * JPanel's own constructor calls setLayout before mainPanel exists; the null check lets that
     * call pass with no effect.
     */
    @Override
    public void setLayout(LayoutManager manager) {
        // The outer layout is fixed in createUI(); the layout given here
        // applies to the panel that receives added components.
        if (mainPanel != null) {
            mainPanel.setLayout(manager);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        // Hints and stroke are saved here and restored at the end, so the antialiasing hint and
        // border stroke set below do not outlast this call.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        RenderingHints hints = g2.getRenderingHints();
        Stroke stroke = g2.getStroke();
        int x = 0;
        int y = 0;
        int w = getWidth();
        int h = getHeight();
        Color backgroundColor = null;
        Color borderColor = null;
        // An enabled optional row gets a left-to-right gradient, darker on the left, and
        // backgroundColor stays null so the fill below uses that gradient; a black diamond starts
        // from the darker difficult colour. Every other row fills with the standard colour, faded
        // by getDisabledColor when disabled.
        if (optional && isEnabled()) {
            Color left = getOptionalColor();
            Color right = getStandardColor();
            if (optionalSymbol.equals(OptionalSymbol.BLACK_DIAMOND) && isEnabled()) {
                left = getDifficultColor();
                right = getStandardColor();
            }
            // The gradient spans the filled area: for w = 300 it runs from x = 14 to x = 285.
            g2.setPaint(new GradientPaint(STEP_NUMBER_SIZE / 2, 0, left, w - (STEP_NUMBER_SIZE / 2) - 1, 0, right));
        } else {
            backgroundColor = getStandardColor();
        }
        if (!isEnabled()) {
            backgroundColor = WizardUtils.getDisabledColor(backgroundColor, getBackground());
        }
        int borderWidth = 1;
        int arcSize = 8;
        borderColor = new Color(160, 160, 160);
        if (!isEnabled()) {
            borderColor = WizardUtils.getDisabledColor(borderColor, getBackground());
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        if (backgroundColor != null) {
            g2.setColor(backgroundColor);
        }
        // The shape starts at half the badge size: for a 300 by 60 panel it covers x 14 to 299 and
        // y 0 to 59, the -1 keeping the right and bottom border inside the component.
        g2.fillRoundRect(
                x + STEP_NUMBER_SIZE / 2,
                y,
                w - (STEP_NUMBER_SIZE / 2) - 1,
                h - 1,
                arcSize,
                arcSize);
        if (borderColor != null && borderWidth > 0) {
            g2.setColor(borderColor);
            g2.setStroke(new BasicStroke(borderWidth));
            g2.drawRoundRect(
                    x + STEP_NUMBER_SIZE / 2,
                    y,
                    w - (STEP_NUMBER_SIZE / 2) - 1,
                    h - 1,
                    arcSize,
                    arcSize);
        }
        // The 28-pixel badge box spans x 0 to 28, so the row's left edge at 14 runs through its
        // middle; the box starts 8 pixels down.
        int numberLocX = 0;
        int numberLocY = 8;
        String numStr = null;
        if (!optional) {
            numStr = Integer.toString(stepNumber);
            Color shadowColor = null;
            if (state == State.COMPLETE) {
                shadowColor = new Color(0, 128, 0);
            } else if (state == State.FAILURE) {
                shadowColor = new Color(128, 0, 0);
            }
            if (!isEnabled()) {
                shadowColor = backgroundColor;
            }
            // Plain rows show their number; optional rows show their symbol instead.
            WizardUtils.paintStepNumber(g, numberLocX, numberLocY, STEP_NUMBER_SIZE, STEP_NUMBER_SIZE, numStr, isEnabled(), getBackground(), null);
        } else {
            WizardUtils.paintStepNumber(g, numberLocX, numberLocY, STEP_NUMBER_SIZE, STEP_NUMBER_SIZE, optionalSymbol, isEnabled(), getBackground());
        }

        Image img = null;
        // The status image is drawn only while enabled. It sits right of the badge at x = 30,
        // centred on the badge's middle: an image 20 pixels high goes at y = 8 + 14 - 10 = 12.
        if (state == State.COMPLETE && okImage != null && isEnabled()) {
            img = okImage;
        } else if (state == State.FAILURE && failImage != null && isEnabled()) {
            img = failImage;
        }

        if (img != null) {
            g.drawImage(img, STEP_NUMBER_SIZE + 2, numberLocY + (STEP_NUMBER_SIZE / 2) - (img.getHeight(null) / 2), null);
        }

        g2.setStroke(stroke);
        g2.setRenderingHints(hints);
    }

    /** The failure text shown once the row is in the FAILURE state. */
    public void setFailureMessage(String message) {
        // The record's flag is true only for text starting with "<html>"; a null message gives a
        // null description and a false flag.
        this.failureData = new StepProgressData(message, message != null && message.startsWith("<html>"));
        updatePanel();
    }

    /** A short error text, shown as the failure description. */
    public void setErrorSummary(String summary) {
        setFailureMessage(summary);
    }

    /** Text shown while the row is busy; an empty text shows the instruction again. */
    public void setStatusText(String text) {
        this.statusText = text;
        updatePanel();
    }

    /** Busy shows the status text; leaving busy returns to the state held before. */
    public void setBusy(boolean busy) {
        // Turning busy off while not busy does nothing; with no saved state, the row returns to
        // INCOMPLETE.
        if (busy) {
            if (state != State.BUSY) {
                stateBeforeBusy = state;
            }
            setState(State.BUSY);
        } else if (state == State.BUSY) {
            setState(stateBeforeBusy != null ? stateBeforeBusy : State.INCOMPLETE);
        }
    }

    public void profileStarted() {
        setBusy(true);
    }

    public void profileSucceeded() {
        // Goes to COMPLETE straight from BUSY; stateBeforeBusy and statusText are left as they
        // are.
        setState(State.COMPLETE);
    }

    public void profileCanceled() {
        // Returns to INCOMPLETE whatever state was saved when the row went busy.
        setState(State.INCOMPLETE);
    }

    /**
     * Each channel is raised by 10 and capped at 255: a background of (238, 238, 238) gives (248,
     * 248, 248), and 250 gives 255. The result is opaque.
     */
    public Color getStandardColor() {
        Color bgColor = getBackground();
        int r = Math.min(bgColor.getRed() + 10, 255);
        int g = Math.min(bgColor.getGreen() + 10, 255);
        int b = Math.min(bgColor.getBlue() + 10, 255);
        return new Color(r, g, b);
    }

    /**
     * Each channel is lowered by 16 and floored at 0: 238 gives 222, and 10 gives 0.
     */
    public Color getOptionalColor() {
        Color bgColor = getBackground();
        int r = Math.max(bgColor.getRed() - 16, 0);
        int g = Math.max(bgColor.getGreen() - 16, 0);
        int b = Math.max(bgColor.getBlue() - 16, 0);
        return new Color(r, g, b);
    }

    /**
     * Lowers each channel by 48 without clamping here, so 238 gives 190, and channels under 48
     * reach createValidColor as negative numbers.
     */
    public Color getDifficultColor() {
        Color bgColor = getBackground();
        return ColorUtils.createValidColor(bgColor.getRed() - 48, bgColor.getGreen() - 48, bgColor.getBlue() - 48);
    }
}
