/*
 * Wraps a picked color as an int array in a messenger message of type MESSAGE_COLOR_PICKED; the
 * array reference is stored and returned as given, without copying.
 */
package onyx.core.page.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ColorPickedMessage extends Message
{
    public static final MessageType MESSAGE_COLOR_PICKED = new MessageType("onyx.core.page.messages.ColorPickedMessage");

    int[] colorArray;
    
    public ColorPickedMessage(int[] colorArray)
    {
        super(MESSAGE_COLOR_PICKED);
        this.colorArray = colorArray;
    }
    
    public int[] getColor()
    {
        return (colorArray);
    }

    
}
