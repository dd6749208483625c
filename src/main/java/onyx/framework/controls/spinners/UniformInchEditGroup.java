package onyx.framework.controls.spinners;

import java.util.ArrayList;

import javax.swing.AbstractButton;

/**
 * InchEdits that are kept at one value while a lock button is selected: when one of them
 * changes, the others take its value; when the lock is turned on, all take the first one's.
 */
public class UniformInchEditGroup
{
	private final AbstractButton lock;
	private final ArrayList<InchEdit> edits = new ArrayList<InchEdit>();

	public UniformInchEditGroup(AbstractButton lock)
	{
		this.lock = lock;
	}

	public void add(InchEdit edit)
	{
		edits.add(edit);
	}

	/**
	 * Brings the group in line after a change of source (one of the edits, or the lock button).
	 */
	public void update(Object source)
	{
		if (!lock.isSelected() || edits.isEmpty())
			return;
		InchEdit master = edits.contains(source) ? (InchEdit) source : edits.get(0);
		double value = master.getInchValue();
		for (InchEdit edit : edits)
		{
			if (edit != master && edit.getInchValue() != value)
				edit.setValue(value);
		}
	}
}
