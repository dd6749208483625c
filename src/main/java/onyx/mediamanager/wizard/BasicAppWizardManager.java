/*
 * Shows a wizard as a breadcrumb bar above a content area. Each call to setCurrentStep rebuilds
 * the bar from the step's parent chain and swaps the step's UI into the main panel. The colors are
 * derived once from the customizer's contrast color and read by NavigationPanel to paint its
 * gradient. Each StepLabel adds its text label to labelList so that setEnabled can reach it. An
 * optional logo, at most 20 pixels high, goes at the end of the bar and opens a configured URL
 * when clicked.
 */
package onyx.mediamanager.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;

public class BasicAppWizardManager extends JPanel implements IWizardManager {


    private NavigationPanel navigationPanel;
    private JPanel mainPanel;
    /**
     * Step shown now; setCurrentStep uses it to skip redisplaying the same step, and StepLabel
     * compares against it to draw its highlight.
     */
    IStep currentStep = null;
    Color normalColor;
    Color lightColor;
    Color darkColor;
    private boolean useLogo;
    private JLabel logoButton;

    /**
     * Text labels of the breadcrumb built last; cleared on each step change and refilled by the
     * StepLabel constructors.
     */
    Collection<JLabel> labelList = new ArrayList<JLabel>();

    public BasicAppWizardManager() {

        normalColor = Customizer.getInstance().getColor("contrast_color");
        int red = normalColor.getRed();
        int green = normalColor.getGreen();
        int blue = normalColor.getBlue();
        // Light is 10 brighter and dark 20 darker per channel, clamped to 0..255; for example
        // (100,150,250) gives light (110,160,255) and dark (80,130,230).
        lightColor = new Color(Math.min(red + 10, 255), Math.min(green + 10, 255), Math.min(blue + 10, 255));
        darkColor = new Color(Math.max(red - 20, 0), Math.max(green - 20, 0), Math.max(blue - 20, 0));

        setLayout(new StackedBorderLayout());

        navigationPanel = new NavigationPanel(this);
        navigationPanel.setLayout(new BoxLayout(navigationPanel, BoxLayout.X_AXIS));
        mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        add(mainPanel, BorderLayout.CENTER);

        useLogo = false;
        // A missing setting leaves the logo off; Boolean.valueOf yields true only for the text
        // "true", ignoring case.
        String logoSetting = Customizer.getInstance().getString("use_tool_logo");
        if ( logoSetting != null ) {
            useLogo = Boolean.valueOf(logoSetting);
        }

        if ( useLogo ) {
            ImageIcon image = Customizer.getInstance().getImage("MediaManager_tool_logo");
            if ( image != null ) {
                // Only taller icons are shrunk, keeping the aspect ratio: a 120x40 icon gets scale
                // 0.5 and becomes 60x20; shorter icons keep their size.
                if ( image.getIconHeight() > 20 ) {
                    double scale = 20.0 / image.getIconHeight();
                    image = new ImageIcon(image.getImage().getScaledInstance(
                            (int) ( image.getIconWidth() * scale ),
                            20,
                            Image.SCALE_SMOOTH   //scale it smoothly
                    ));
                }

                logoButton = new JLabel(image);

                logoButton.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // The URL is opened only while the manager reports enabled and a
                        // tool_logo_url is configured.
                        if (BasicAppWizardManager.this.isEnabled()) {
                            URL url = Customizer.getInstance().getURL("tool_logo_url");
                            if (url != null) {
                                BrowserControl.displayURL(url);
                            }
                        }
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        // The hand cursor is set on the whole manager rather than the label, and
                        // mouseExited restores the default.
                        BasicAppWizardManager.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        BasicAppWizardManager.this.setCursor(Cursor.getDefaultCursor());
                    }
                });

                logoButton.setFocusable(false);
                logoButton.setBorder(null);
            }
        }
    }

    @Override
    public void setCurrentStep(IStep step) {
        setCurrentStep(step, false);
    }

    @Override
    public void setCurrentStep(IStep step, boolean unconditional ) {
        // Reselecting the current step is ignored unless unconditional is true, which forces a
        // full rebuild; step must be non-null because equals is called on it.
        if ( step.equals(currentStep) && ! unconditional ) {
            return; //noop
        }

        // Must run before the StepLabels below are made, since each constructor appends to this
        // list; otherwise setEnabled would keep toggling labels of earlier breadcrumbs.
        labelList.clear();

        // remember this for later (global context)
        currentStep = step;
        step.prepareForDisplay();

        navigationPanel.removeAll();

        // walk up the parent chain, inserting each step's label at the front
        IStep step2 = currentStep;
        while ( step2 != null ) {
            StepLabel l = new StepLabel(this, step2 );
            StepLabel label = l;
            // Inserting at index 0 while walking up reverses the chain: for C with parent B and
            // grandparent A, the bar reads A > B > C.
            navigationPanel.add(label, 0);
            step2 = step2.getParentStep();

            // Separators go only between steps, so none appears before the root.
            if ( step2 != null ) {
                navigationPanel.add( Box.createHorizontalStrut(6), 0);
                navigationPanel.add( new JLabel( ">" ), 0);
                navigationPanel.add( Box.createHorizontalStrut(6), 0);
            }
        }

        // push the label to the left by sucking up any open space
        navigationPanel.add(Box.createHorizontalGlue());

        if ( useLogo && logoButton != null ) {
            navigationPanel.add(logoButton);
        }

        // updateUI reinstalls the UI delegate, which revalidates and repaints the bar with its new
        // children.
        navigationPanel.updateUI();

        JComponent ui = step.getUI();
        // A step without a UI leaves the previous content in place, even though the breadcrumb has
        // changed.
        if ( ui != null ) {
            mainPanel.removeAll();
            mainPanel.add( ui, BorderLayout.CENTER);
            // The content changed after display, so layout and painting are redone explicitly.
            mainPanel.validate();
            mainPanel.repaint();
        }

    }

    @Override
    public IStep getCurrentStep() {
        return currentStep;
    }

    @Override
    public void updateManagerUI() {
    }

    @Override
    public void updateWorkflow() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Toggles only the text labels of the current breadcrumb; these are replaced on the next
        // step change.
        if (labelList != null) {
            for (JLabel pc : labelList) {
                pc.setEnabled(enabled);
            }
        }
    }

}
