package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.color.colorspace.OnxColor;

/**
 * 
 * Simple color panel with label; sets color with OnxColorChooser for any updates;
 * Returns appropriate OnxColor instance.
 */
public class BorderlessColorChooserButton extends JPanel 
{
    /**
     * Painted copy of the current color used only by ColorPanel; currColor holds the full OnxColor
     * that getColor returns.
     */
    Color color;
    private JLabel label;
    Collection<ActionListener> actionListeners;
    
    OnxColorChooser occ;
    OnxColor currColor;
    ColorPanel colorPanel;
    /**
     * Constructor to initialize color viewer with borders. Size is 20x20.
     *
     * @param text Display name for the label next to the color viewer
     * @param c Default color
     * @param alphaEnabled
     */
    public BorderlessColorChooserButton(String text, Color c, boolean alphaEnabled) 
    {
        this(text, c, 20, alphaEnabled);
    }

    /**
     * Constructor to initialize color viewer with borders. Size is specified by s.
     *
     * @param text Display name for the label next to the color viewer
     * @param c Default color
     * @param s Size of the viewer panel
     * @param alphaEnabled
     */
    public BorderlessColorChooserButton(String text, Color c, int s, boolean alphaEnabled) {
        this(text, c, s, true, null, false, alphaEnabled, null);
    }

    /**
     * Constructor to initialize color viewer with borders. Size is specified by s.
     *
     * @param text Display name for the label next to the color viewer
     * @param c Default color
     * @param s Size of the viewer panel
     * @param toolTipsShown if true, the title will be shown in the color buttons tooltip
     * @param space ColorSpace to use
     * @param spaceEnabled if true, user will be allowed to change the ColorSpace
     * @param alphaEnabled if true, user will be allowed to handle alpha
     * @param panels
     */
    public BorderlessColorChooserButton(String text, Color c, 
            int s, boolean toolTipsShown, ColorSpace space, boolean spaceEnabled, boolean alphaEnabled,
            Collection<OnxColorChooser.IOnxColorChooserPanel> panels) 
    {
        color = c;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder());

        // Create display label
        label = new JLabel(text);

        // Color viewer
        colorPanel = new ColorPanel(s);
        colorPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                // Must be enabled
                if (!colorPanel.isEnabled()) {
                    return;
                }
                // The chosen color is read only after showTheDialog returns. Listeners fire only
                // when the result is non-null and differs from the current color, so re-picking
                // the same color sends no event.
                occ.showTheDialog();
                
                OnxColor newColor = occ.getColor();
                if (newColor != null && ! newColor.equals(currColor)) {
                    currColor = newColor;
                    setColor(currColor);
                    // Loops over a snapshot array, so a listener may add or remove listeners
                    // during the callback without disturbing the iteration.
                    for (ActionListener al : actionListeners.toArray(new ActionListener[0])) {
                        // Every event uses id 0 and an empty command string, so listeners can tell
                        // buttons apart only by the source.
                        al.actionPerformed(new ActionEvent(BorderlessColorChooserButton.this, 0, ""));
                    }
                }
            }
        });
        add(colorPanel);
        add(Box.createHorizontalStrut(5));
        add(label);
        occ = new OnxColorChooser(this, 
                c, 
                "", 
                toolTipsShown,
                space,
                spaceEnabled,
                alphaEnabled,
                panels);
        // Starts from the chooser's color rather than c, so getColor returns an OnxColor from the
        // start.
        currColor = occ.getColor();
        setColor(currColor);
        // Create Listeners Collection
        actionListeners = Collections.synchronizedCollection(new LinkedList<ActionListener>());
    }

    
    public void setColor(Color c) {
        // Rebuilding from the packed RGB int gives an opaque sRGB color. The swatch never shows
        // alpha: (0,124,56,128) paints as opaque (0,124,56).
        color = new Color(c.getRGB());

        repaint();
    }

    
    public OnxColor getColor() {
        return currColor;
    }

    /**
     * Set the enabled status of the button.
     */
    public void setEnabled(boolean enabled) 
    {
        // The swatch's enabled state decides both whether clicks open the dialog and whether it
        // paints grey, so it must follow the panel.
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        colorPanel.setEnabled(enabled);
    }

    /**
     * Add an action listener to the button.
     * @param a Action listener to be added
     */
    public void addActionListener(ActionListener a) {
        if (a != null) {
            // Null and duplicate listeners are ignored, so each listener is notified at most once
            // per change.
            if (!actionListeners.contains(a)) {
                actionListeners.add(a);
            }
        }
    }

    /**
     * Remove an action listener from the button.
     * @param a Action listener to be removed
     */
    public void removeActionListener(ActionListener a) {
        if (a != null) {
            if (actionListeners.contains(a)) {
                actionListeners.remove(a);
            }
        }
    }

    /**
     * Demo frame with three buttons of different sizes.
     */
    static public void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel testPanel = new JPanel();
        testPanel.setLayout(new BoxLayout(testPanel, BoxLayout.Y_AXIS));

        BorderlessColorChooserButton cv1 = new BorderlessColorChooserButton("Font Color", Color.BLUE, true);
        testPanel.add(cv1);

        BorderlessColorChooserButton cv2 = new BorderlessColorChooserButton("Background",
                new Color(0, 124, 56, 128), 20, true);
        testPanel.add(cv2);

        BorderlessColorChooserButton cv3 = new BorderlessColorChooserButton("Test 3", Color.YELLOW, 10, true);
        testPanel.add(cv3);

        frame.setContentPane(testPanel);
        frame.pack();
        frame.setVisible(true);
    }

    // Simple color panel
    class ColorPanel extends JPanel 
    {

        public ColorPanel(int s) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setBorder(BorderFactory.createLoweredBevelBorder());

            // Preferred, minimum and maximum are all s by s, so BoxLayout keeps the swatch square
            // instead of stretching it.
            Dimension dim = new Dimension(s, s);
            setPreferredSize(dim);
            setMaximumSize(dim);
            setMinimumSize(dim);
        }

        public void paintComponent(Graphics g) {
            // A disabled swatch hides its color behind plain grey.
            g.setColor(isEnabled() ? color : Color.GRAY);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
