/*
 * Draws a flat, borderless 23-by-23 button that shows an expand symbol while its StepProgressPanel
 * is collapsed and a collapse symbol otherwise, and toggles that panel when clicked. The button
 * listens to its own clicks. Each click first flips the panel, then passes the same event to every
 * registered collapse listener.
 */
package onyx.mediamanager.controls;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;

import onyx.mediamanager.wizard.WizardUtils;

class CollapseButton extends JButton implements ActionListener {

    private ArrayList<ActionListener> collapseListeners = new ArrayList<>();
    /**
     * Serves both as the preferred size and as the box the symbol is painted into, so changing it
     * resizes both.
     */
    private Dimension preferredDim = new Dimension(23, 23);
    final StepProgressPanel panel;
    public CollapseButton(StepProgressPanel panel) {
        super();
        this.panel = panel;
        this.addActionListener(this);
        setOpaque(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setMargin(new Insets(0, 0, 0, 0));
        setFocusPainted(false);
        setPreferredSize(preferredDim);
    }

    public void addCollapseListener(ActionListener listener) {
        collapseListeners.add(listener);
    }

    public void removeCollapseListener(ActionListener listener) {
        collapseListeners.remove(listener);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (panel.collapsed) {
            WizardUtils.paintStepNumber(g, 0, 0,
                    preferredDim.width, preferredDim.height,
                    WizardUtils.OptionalSymbol.EXPAND, panel.isEnabled(), panel.getOptionalColor());
        } else {
            WizardUtils.paintStepNumber(g, 0, 0,
                    preferredDim.width, preferredDim.height,
                    WizardUtils.OptionalSymbol.COLLAPSE, panel.isEnabled(), panel.getOptionalColor());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Flipping before notifying means listeners that read the panel, such as
        // ICollapseListener, already see the new collapsed flag.
        panel.setPanelCollapsed(!panel.collapsed);
        for (ActionListener listener : collapseListeners) {
            listener.actionPerformed(e);
        }
    }
}
