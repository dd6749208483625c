package onyx.repository;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Transition;

public abstract class TransitionParser
{
	
	private static void addTransition(Vector<Transition> transitions, int position, Transition transition)
	{
		if(transitions == null || transition == null)
			return;

		// don't reuse the same channel
		if (!transitions.contains(transition))
		{           
			// When the position is past the end, the vector is padded with nulls so set() can
			// write there; the padding stops at that position, so no trailing null slots
			// remain.
			if(position >= transitions.size())
			{
				if(position >= transitions.capacity())
  					transitions.ensureCapacity(position+1);
				transitions.setSize(position+1);
			}
			transitions.set(position, transition);
		}
	}

	
	public static Vector<Transition> load(NamedNode node)
	{
		Vector<Transition> transitions = new Vector<Transition>();

		if (node == null) {
			return transitions;
		}

		int position;
		NamedNode childNode;
		Collection<NamedNode> childNodes = node.getChildren();
		for (NamedNode tempNode: childNodes) {
			childNode = tempNode;
			String value;
			position = -1;

			// get position - if not found then append to the end
			value = childNode.getAttribute("position");
			if (value != null && value.length() > 0) {
				position = DefaultParser.parseInt(value);
			}

			// get value
			value = childNode.getAttribute("value");
			// Children without a value attribute are skipped.
			if (value != null && value.length() > 0) {
				Transition transition = new Transition(childNode.getName(), DefaultParser.parseInt(value));
				if(position >= 0)
				{
  					addTransition(transitions, position, transition);
				}
				else
				{
					transitions.add(transition);
				}
			}
		}
		return transitions;
	}

}
