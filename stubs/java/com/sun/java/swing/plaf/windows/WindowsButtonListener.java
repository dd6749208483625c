/* Stand-in for the JDK's Windows look-and-feel classes, which exist only in Windows builds of the JDK
 * and no registry serves: only the members the project calls, doing what the basic look and feel
 * does. */
package com.sun.java.swing.plaf.windows;

import javax.swing.AbstractButton;
import javax.swing.plaf.basic.BasicButtonListener;

/** The button listener of the Windows look and feel: here the basic one. */
public class WindowsButtonListener extends BasicButtonListener
{
    public WindowsButtonListener(AbstractButton b)
    {
        super(b);
    }
}
