/*
 * Breadcrumb bar that paints a two-part vertical gradient from the manager's colors behind its
 * children, framed by a gray line with 2-pixel vertical and 10-pixel horizontal padding.
 */
package onyx.mediamanager.wizard;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

class NavigationPanel extends JPanel {

    final BasicAppWizardManager manager;

    public NavigationPanel(BasicAppWizardManager manager) {
        super();
        this.manager = manager;

        Border b1 = BorderFactory.createEmptyBorder(2, 10, 2, 10);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), b1));
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        // Leaves one pixel at the top and bottom for the line border: for height 30, gradientEnd
        // is 28, rows 1..14 fade from normal to light, and rows 15..28 fade from light to dark.
        int gradientStart = 1;
        int gradientEnd = getHeight() - 1 - gradientStart;

        GradientPaint gp = new GradientPaint(0, gradientStart, manager.normalColor, 0, gradientStart + gradientEnd / 2, manager.lightColor);
        g2d.setPaint(gp);
        g2d.fillRect(0, gradientStart, getWidth(), gradientEnd / 2);

        gp = new GradientPaint(0, gradientStart + gradientEnd / 2, manager.lightColor, 0, gradientStart + gradientEnd - 1, manager.darkColor);
        g2d.setPaint(gp);
        g2d.fillRect(0, gradientStart + gradientEnd / 2, getWidth(), gradientEnd - gradientEnd / 2);
    }
}
