package onyx.preflight.job.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Published when the RIP reports that the licence has expired; the toolbar then disables printing.
 */
public class LicenseExpiredMessage extends Message
{
    /**
     * The type subscribers register for; it is named after this class's full name.
     */
    public static final MessageType MESSAGE_LICENSE_EXPIRED = new MessageType("onyx.preflight.job.messages.LicenseExpiredMessage");

    public LicenseExpiredMessage()
    {
        super(MESSAGE_LICENSE_EXPIRED);
    }
}
