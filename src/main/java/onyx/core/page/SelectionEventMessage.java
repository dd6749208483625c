/*
 * Wraps a collection of selected sources in a message typed with the selection identifier, keeping
 * the collection's reference rather than a copy.
 */
package onyx.core.page;

import java.util.Collection;

import onyx.core.source.ISource;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * broadcast of source selections.
 */
public class SelectionEventMessage extends Message 
{
  
    /** identifier for the selection message*/
    public static final MessageType MESSAGE_SELECTION_EVENT = new MessageType(SelectionEventMessage.class.getName());

    private Collection<ISource> sources = null;

    public SelectionEventMessage(Collection<ISource> sources)
    {
        super(MESSAGE_SELECTION_EVENT);        
        this.sources = sources;
    }
    
    /** @return the selected sources */
    public Collection<ISource> getSelectedSources() 
    {
        // Returns the very collection passed to the constructor, so null stays null and later
        // changes to that collection show here.
        return this.sources;
    }
    
}
