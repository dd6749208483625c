/*
 * Message published when a CutterRegistrationMark's images change, carrying the changed mark for
 * listeners.
 */
package onyx.core.cutter;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Indicates that a CutterRegistrationMark attribute has changed.
 *
 */
public class CutterRegistrationMarkChangedMessage extends Message
{
    public static final MessageType MESSAGE_CUTTER_REGISTRATION_MARK_CHANGED =
        new MessageType( "onyx.core.cutter.CutterRegistrationMarkChangedMessage" );

    /**
     * The changed mark itself.
     */
    public final CutterRegistrationMark mark;

    public CutterRegistrationMarkChangedMessage(
        CutterRegistrationMark changedMark )
    {
        super( MESSAGE_CUTTER_REGISTRATION_MARK_CHANGED );

        this.mark = changedMark;
    }
}
