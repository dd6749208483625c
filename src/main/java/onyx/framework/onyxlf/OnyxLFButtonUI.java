/*
 * Paints buttons as a rounded top-to-bottom gradient over a flat background, with colours and
 * focus-rectangle gaps read from the Button keys of UIDefaults. One instance serves every button.
 * paint fills the normal gradient before Basic's painting, and when a button is pressed and armed
 * Basic's paint calls paintButtonPressed, which refills it with the pressed gradient. Text drawing
 * and the button listener come from the Windows look-and-feel classes.
 */
package onyx.framework.onyxlf;

import com.sun.java.swing.plaf.windows.WindowsButtonListener;
import com.sun.java.swing.plaf.windows.WindowsGraphicsUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class OnyxLFButtonUI extends BasicButtonUI 
{
    /**
     * createUI returns this instance for every button, so the fields below hold one set of values
     * shared by all buttons.
     */
    private static final OnyxLFButtonUI windowsButtonUI = new OnyxLFButtonUI();

    protected int dashedRectGapX;
    protected int dashedRectGapY;
    protected int dashedRectGapWidth;
    protected int dashedRectGapHeight;

    protected int roundness = 6;

    protected Color focusColor;
    protected Color gradientTopNormal;
    protected Color gradientBottomNormal;
    protected Color gradientTopPressed;
    protected Color gradientBottomPressed;
    protected Color backgroundColor;
    protected Color toolBarBackground;
    protected Color defaultButtonBorder;

    protected Color topColor;
    protected Color bottomColor;
    
    /**
     * Lets installDefaults read UIManager only once for the shared instance; uninstallDefaults
     * clears it so the next install reads the current defaults again.
     */
    private boolean defaults_initialized = false;

    public static ComponentUI createUI(JComponent b) 
    {
        return windowsButtonUI;
    }

    protected BasicButtonListener createButtonListener(AbstractButton b) 
    {
        return new WindowsButtonListener(b);
    }

    protected void installDefaults(AbstractButton b)
    {
        super.installDefaults(b);
        if (!defaults_initialized)
        {
            // BasicButtonUI's prefix is "Button.", so these read keys such as Button.focus and
            // Button.gradientTopNormal set by OnyxLF.
            String pp = getPropertyPrefix(); 
            dashedRectGapX = UIManager.getInt(pp + "dashedRectGapX");
            dashedRectGapY = UIManager.getInt(pp + "dashedRectGapY");
            dashedRectGapWidth = UIManager.getInt(pp + "dashedRectGapWidth");
            dashedRectGapHeight = UIManager.getInt(pp + "dashedRectGapHeight");
            focusColor = UIManager.getColor(pp + "focus");
            gradientTopNormal = UIManager.getColor(pp + "gradientTopNormal");
            gradientBottomNormal = UIManager.getColor(pp + "gradientBottomNormal");
            gradientTopPressed = UIManager.getColor(pp + "gradientTopPressed");
            gradientBottomPressed = UIManager.getColor(pp + "gradientBottomPressed");
            backgroundColor = UIManager.getColor(pp + "background");
            toolBarBackground = UIManager.getColor(pp + "toolBarBackground");
            defaultButtonBorder = UIManager.getColor(pp + "defaultButtonBorder");
            defaults_initialized = true;
            topColor = gradientTopNormal;
            bottomColor = gradientBottomNormal;
        }
    }


    protected void uninstallDefaults(AbstractButton b) 
    {
        super.uninstallDefaults(b);
        defaults_initialized = false;
    }

    public void paint(Graphics g, JComponent c)
    {
        // The gradient goes down first so Basic's paint draws the icon, text and focus on top of
        // it.
        fillContentArea(g, (AbstractButton)c, gradientTopNormal, gradientBottomNormal);
        super.paint(g, c);
    }

    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) 
    {
        WindowsGraphicsUtils.paintText(g, b, textRect, text, getTextShiftOffset());
    }

    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
    {
        // No dashed focus outline for buttons inside toolbars, scroll bars or spinners.
        if(b.getParent() instanceof JToolBar || b.getParent() instanceof JScrollBar || b.getParent() instanceof JSpinner)
            return;

        final int w = b.getWidth();
        final int h = b.getHeight();

        g.setColor(focusColor);
        // With the OnyxLF gaps 5, 4, 10 and 8 on an 81 by 31 button, the dashed rectangle starts
        // at (5,4) and is 71 by 23.
        BasicGraphicsUtils.drawDashedRect(g, dashedRectGapX, dashedRectGapY, w - dashedRectGapWidth, h - dashedRectGapHeight);
    }

    protected void paintButtonPressed(Graphics g,AbstractButton b)
    {
        // Makes paintText shift the label by the Button.textShiftOffset default, 1 pixel under
        // OnyxLF, while pressed.
        setTextShiftOffset();
        fillContentArea(g, b, gradientTopPressed, gradientBottomPressed);
    }
    
    protected void fillContentArea(Graphics g, AbstractButton b, Color topColor, Color bottomColor) 
    {
        int x = 0, y = 0;
        ButtonModel model = b.getModel();
        boolean pressed = model.isPressed() && model.isArmed();
        boolean isDefaultButton = (((JButton)b).isDefaultCapable() && ((JButton)b).isDefaultButton());

        if (b.isContentAreaFilled()) 
        {
            Dimension size = b.getSize();
            Graphics2D g2 = (Graphics2D)g;

            if (b.getParent() instanceof JToolBar)
            {
                g2.setColor(toolBarBackground);
            }
            else
            {
                g2.setColor(backgroundColor);
            }

            // The square fill in the toolbar or normal background covers the corners that the
            // rounded rectangle below leaves open.
            g2.fillRect(0, 0, size.width, size.height);  //erase the previous border

            // Gradient button
            if (model.isEnabled())
            {
                // fill the button with a top-to-bottom gradient
                g2.setPaint(new GradientPaint(0, 0, topColor, 0, size.height, bottomColor));
                // Only enabled buttons get the gradient; disabled ones keep the flat fill.
                // roundness sets both the arc width and height of the corners.
                g2.fillRoundRect(x, y, size.width, size.height, roundness, roundness);
            }
        }
    }
    
    public Dimension getPreferredSize(JComponent c)
    {
        Dimension d = super.getPreferredSize(c);
        
        boolean paint_focus = ((AbstractButton)c).isFocusPainted();
        // When focus is painted, an even width or height is made odd; e.g. a preferred 80 by 30
        // becomes 81 by 31, while 75 by 25 stays.
        if (paint_focus)
        {
            if (d.width % 2 == 0) ++d.width;
            if (d.height % 2 == 0) ++d.height;
        }
        
        return d;
    }
}
