/*
 * Carries one int to the subscribers of its type. The value is stored as given and never checked
 * against the three zoom codes.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Asks the preview to zoom: 0 = in, 1 = out, 2 = fit to window.
 */
public class ZoomMessage extends Message
{
    public static final MessageType MESSAGE_ZOOM = new MessageType("onyx.framework.messages.ZoomMessage");

    private final int zoomType;

    public ZoomMessage(int zoomType)
    {
        super(MESSAGE_ZOOM);
        this.zoomType = zoomType;
    }

    public int getZoomType()
    {
        return zoomType;
    }
}
