/*
 * One breadcrumb entry holding the step's name and optional small icon between 6-pixel gaps, with
 * a mouse listener built from itself and the manager. Its JLabel is registered in the manager's
 * labelList on construction, so it must be built after setCurrentStep clears that list. When its
 * step is the manager's current step, it draws a translucent rounded highlight.
 */
package onyx.mediamanager.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

// the tab display in the hierarchical wizard
class StepLabel extends JPanel {

    final IStep step;
    JLabel label;
    final BasicAppWizardManager manager;

    public StepLabel(BasicAppWizardManager manager, IStep step ) {
        super();
        this.manager = manager;
        this.step = step;
        // Transparent so the NavigationPanel gradient shows through behind the label.
        this.setOpaque(false);
        setLayout(new BoxLayout( this, BoxLayout.X_AXIS ));
        label = new JLabel(step.getName());
        manager.labelList.add(label);
        if ( step.getSmallIcon() != null ) {
            label.setIcon(step.getSmallIcon());
        }
        add(Box.createHorizontalStrut(6));
        add(label);
        add(Box.createHorizontalStrut(6));

        // make it a bit taller
        Dimension d = this.getPreferredSize();
        d.height += 4;
        this.setPreferredSize( d );

        this.addMouseListener( new StepLabelMouseListener(this, manager) );
    }

    @Override
    public void paintComponent( Graphics g ) {
        super.paintComponent(g);
        // Compared with equals, so any equal step instance is highlighted; white at alpha 64 of
        // 255 lightens the gradient by about a quarter, with 10-pixel corner arcs.
        if ( step.equals(manager.currentStep)) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(255, 255, 255, 64));
            g2.fillRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 1, 10, 10);
        }
    }
}
