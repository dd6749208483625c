/*
 * Message announcing removed sources under the MESSAGE_SOURCES_REMOVED type, built from a single
 * source or a collection.
 */
package onyx.core.source.messages;

import java.util.Collection;
import java.util.Vector;

import onyx.core.source.ISource;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Message that is broadcast when sources are removed
 */
public class SourcesRemovedMessage extends Message 
{
    /* Message types */
	public static final MessageType MESSAGE_SOURCES_REMOVED = new MessageType(SourcesRemovedMessage.class.getName());
    
    /* Variables */
    private Collection<ISource> sources = null;
    
    
    public SourcesRemovedMessage(ISource source) 
    {
        super(MESSAGE_SOURCES_REMOVED);
        
        // A single source is wrapped in a new one-element Vector.
        sources = new Vector<ISource>();
        sources.add(source);
    }
    
    public SourcesRemovedMessage(Collection<ISource> sources) 
    {
        super(MESSAGE_SOURCES_REMOVED);
        
        // The collection is kept as given, not copied, so the caller's later changes show through
        // getSources.
        this.sources = sources;
    }
    
    public Collection<ISource> getSources()
    {
        return this.sources;
    }

}
