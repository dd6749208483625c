/*
 * Message announcing added sources, built from one source or from a collection, under the
 * MESSAGE_SOURCES_ADDED type.
 */
package onyx.core.source.messages;

import java.util.Collection;
import java.util.LinkedList;

import onyx.core.source.ISource;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * Message that is broadcast when sources are added
 */
public class SourcesAddedMessage extends Message {
	public static final MessageType MESSAGE_SOURCES_ADDED = new MessageType(
			SourcesAddedMessage.class.getName());

	private final LinkedList<ISource> sources;

	public SourcesAddedMessage(ISource source) {
		super(MESSAGE_SOURCES_ADDED);

		sources = new LinkedList<ISource>();
		sources.add(source);
	}

	public SourcesAddedMessage(Collection<ISource> sources) {
		super(MESSAGE_SOURCES_ADDED);

		// The collection is copied, so later changes by the caller do not alter the message.
		this.sources = new LinkedList<ISource>(sources);
	}

	/**
	 * Returns the internal list itself, so receivers share it.
	 */
	public Collection<ISource> getSources() {
		return sources;
	}
}
