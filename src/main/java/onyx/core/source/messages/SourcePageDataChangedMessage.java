package onyx.core.source.messages;

import onyx.core.source.ISourcePage;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Message that is broadcast when the data of a source page has changed
 */
public class SourcePageDataChangedMessage extends Message 
{
    /* Message types */
	public static final MessageType MESSAGE_SOURCE_PAGE_DATA_CHANGED = new MessageType(SourcePageDataChangedMessage.class.getName());
    
    /* variables */
    private final ISourcePage sourcePage;
    
    
    /**
     * Creates a message for the given changed source page
     *
     */
    public SourcePageDataChangedMessage(final ISourcePage sourcePage) 
    {
        // The page is stored as given and may be null.
        super(MESSAGE_SOURCE_PAGE_DATA_CHANGED);
        
        this.sourcePage = sourcePage;
    }
    
    public ISourcePage getSourcePage()
    {
        // Subscribers use this to find which page changed.
        return this.sourcePage;
    }

}
