/* Stand-in for the Alloy look-and-feel library (com.incors.plaf.alloy), which no registry serves:
 * only the types and members the project uses, built on Swing's basic and metal look and feel. */
package com.incors.plaf.alloy;

import javax.swing.plaf.FontUIResource;

/** The fonts of an Alloy theme. */
public interface AlloyFontTheme
{
    FontUIResource getControlTextFont();

    FontUIResource getSystemTextFont();

    FontUIResource getUserTextFont();

    FontUIResource getMenuTextFont();

    FontUIResource getWindowTitleFont();

    FontUIResource getSubTextFont();
}
