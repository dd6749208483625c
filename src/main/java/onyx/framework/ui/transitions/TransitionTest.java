/*
 * Shows two coloured 200 by 200 panels in a TransitionPanel inside a frame: the button on the
 * first panel starts a centre shrink to the second panel, and the button on the second starts a
 * curtain back to the first.
 */
package onyx.framework.ui.transitions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;

public class TransitionTest extends JFrame {
    /**
     * Kept as a field so the button listeners can reach it; it is assigned before the frame
     * becomes visible, so no click can find it null.
     */
    TransitionPanel xPanel;

    public TransitionTest() {
        JPanel panel1 = new JPanel();
        panel1.setBackground(Color.RED);
        panel1.setPreferredSize(new Dimension(200, 200));
        panel1.setLayout(new StackedBorderLayout());

        JButton nextButton = new JButton("Go Forward");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                xPanel.beginForwardTransition();
            }
        });
        panel1.add(nextButton, "North");

        JPanel panel2 = new JPanel();
        panel2.setBackground(Color.BLUE);
        panel2.setPreferredSize(new Dimension(200, 200));
        panel2.setLayout(new StackedBorderLayout());

        JButton backButton = new JButton("Go Back");
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                xPanel.beginBackTransition();
            }
        });
        panel2.add(backButton, "North");

        xPanel = new TransitionPanel();
        xPanel.setForwardTransition(new ShrinkTransition(ShrinkTransition.SHRINK_TO_CENTER, 30, 10));
        xPanel.setBackTransition(new CurtainTransition());
        // Adding order sets the indexes, so forward moves from "c1" at 0 to "c2" at 1.
        xPanel.add(panel1, "c1");
        xPanel.add(panel2, "c2");

        add(xPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Packing sizes the panels before display; the transitions size their snapshot images from
        // each panel's current size.
        pack();
        setVisible(true);
    }

    public static void main(String args[]) {
        new TransitionTest();
    }
}
