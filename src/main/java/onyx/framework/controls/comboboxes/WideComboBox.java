/*
 * While the wide flag is set, the combo box reports a size at least as wide as its preferred width
 * to code that reads getSize outside its own layout, capped at the screen width. A popup sized
 * from getSize can then fit the longest item. doLayout marks its span, so layout still works on
 * the real bounds. main is a small demo that puts an ordinary box and a wide box one above the
 * other in a narrow window.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * WideComboBox is a JComboBox that automatically grows to the size of the longest item in list
 * when visible.
 * 
 */
public class WideComboBox extends JComboBox
{
    private boolean layingOut = false;
    private boolean wide = true;

    public WideComboBox()
    {
        super();
    }

    public WideComboBox(Object[] items)
    {
        super(items);
    }

    public WideComboBox(Vector items)
    {
        super(items);
    }

    public WideComboBox(ComboBoxModel m)
    {
        super(m);
    }

    public boolean isWide()
    {
        return wide;
    }
    
    public void setWide(boolean wide)
    {
        this.wide = wide;
    }
    
    @Override
    public void doLayout()
    {
        try
        {
            // The finally block clears the flag even if layout throws; otherwise getSize would
            // stop widening for good.
            layingOut = true;
            super.doLayout();
        }
        finally
        {
            layingOut = false;
        }
    }

    @Override
    public Dimension getSize()
    {
        Dimension size = super.getSize();
        if (!layingOut && isWide())
        {
            // E.g. bounds of 50 px and a preferred width of 180 give 180; a preferred width above
            // a 1920 px screen would be cut to 1920.
            size.width = Math.max(size.width, getPreferredSize().width);
            size.width = Math.min(size.width, Toolkit.getDefaultToolkit().getScreenSize().width);
        }
        return size;
    }

    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        Vector<String> list = new Vector<String>();
        list.add("This is the first string");
        list.add("This is the second string");
        list.add("This is the third string");

        JComboBox box = new JComboBox(list);
        box.setAlignmentX(Component.LEFT_ALIGNMENT);

        WideComboBox box2 = new WideComboBox(list);
        box2.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel label = new JLabel("Normal");
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        panel.add(Box.createVerticalGlue());
        panel.add(label);
        panel.add(box);
        panel.add(Box.createVerticalStrut(5));
        label = new JLabel("Wide");
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(label);
        panel.add(box2);
        panel.add(Box.createVerticalGlue());

        
        frame.add(panel);
        // The 50 px frame squeezes both boxes, so opening each popup shows the difference in
        // width.
        frame.setSize(50, 200);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
