/*
 * Check box that shows a closed lock image when selected and an open lock otherwise. Both icons
 * load once into static fields shared by every instance, and main opens a small window holding one
 * box.
 */
package onyx.framework.controls.checkboxes;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;

/**
 * Creates a 'lock' check box
 * 
 */
@SuppressWarnings("serial")
public class LockCheckBox extends JCheckBox
{
    private static final ImageIcon openIcon = ImageUtil.createImageIcon(LockCheckBox.class, "images/openLock.png");
    private static final ImageIcon closedIcon = ImageUtil.createImageIcon(LockCheckBox.class, "images/closedLock.png");
    
    public LockCheckBox()
    {
        super();
        
        // Only the images change; clicking still toggles selection as in any JCheckBox.
        setSelectedIcon(closedIcon);
        setIcon(openIcon);
    }
    
    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        
        JPanel panel = new JPanel();
        panel.add(new LockCheckBox());
        
        frame.add(panel);
        
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
