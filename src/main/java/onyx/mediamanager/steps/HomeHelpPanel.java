/*
 * Draws the home page help link: a 32 by 32 clickable area painted with a "?" step badge in the
 * desktop colour, followed by an enlarged help label. Clicking the area opens help for the home
 * step through WizardUtils.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.mediamanager.wizard.WizardUtils;

class HomeHelpPanel extends JPanel {
	private Color color = Customizer.getInstance().getColor("desktop_color");

	final HomeStep homeStep;
	
    public HomeHelpPanel(HomeStep homeStep) {
    	super();
    	this.homeStep = homeStep;
    	
    	setOpaque(false);
		setLayout(new StackedBorderLayout(10, 5));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
        JPanel helpPanel = new JPanel();
        helpPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        helpPanel.setOpaque(false);
        helpPanel.setPreferredSize(new Dimension(32, 32));

		add(helpPanel, BorderLayout.WEST);

		JLabel helpLabel = new JLabel(StepUtils.getString("get_help"));
		Font nextFont = helpLabel.getFont();
		// Keeps the label's style and enlarges it by 8 points.
		helpLabel.setFont(nextFont.deriveFont(nextFont.getStyle(), nextFont.getSize() + 8));

		add(helpLabel, BorderLayout.WEST);
		
		helpPanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				WizardUtils.showHelp(homeStep.wizard, homeStep);	
			}
		});
    }
    
    /**
     * Adds 20 pixels of width beyond what the layout asks for.
     */
    @Override
    public Dimension getPreferredSize() {
    	Dimension preferredSize = super.getPreferredSize();
    	return new Dimension(preferredSize.width + 20, preferredSize.height);
    }
 
    @Override
    public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Paints the badge at the top-left 32 by 32 square, where the first WEST component, the
		// clickable area, sits.
		WizardUtils.paintStepNumber(g, 0, 0, 32, 32, "?", true, color, null);
    }
}
