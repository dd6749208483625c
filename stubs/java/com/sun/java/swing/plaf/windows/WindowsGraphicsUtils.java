/* Stand-in for the JDK's Windows look-and-feel classes, which exist only in Windows builds of the JDK
 * and no registry serves: only the members the project calls, doing what the basic look and feel
 * does. */
package com.sun.java.swing.plaf.windows;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/** Text painting of the Windows look and feel. */
public class WindowsGraphicsUtils
{
    /**
     * Paint a button's text with its mnemonic underlined, shifted by the offset (pressed
     * buttons), in the disabled colour when the button is disabled.
     */
    public static void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text, int textShiftOffset)
    {
        FontMetrics fm = g.getFontMetrics(b.getFont());
        // Always underlines the mnemonic; the JDK's Windows class hides it while Windows hides
        // mnemonics.
        int mnemIndex = b.getDisplayedMnemonicIndex();
        ButtonModel model = b.getModel();
        if (model.isEnabled())
        {
            g.setColor(b.getForeground());
        }
        else
        {
            g.setColor(UIManager.getColor("Button.disabledForeground") != null
                ? UIManager.getColor("Button.disabledForeground") : b.getForeground().brighter());
        }
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, textRect.x + textShiftOffset,
            textRect.y + fm.getAscent() + textShiftOffset);
    }
}
