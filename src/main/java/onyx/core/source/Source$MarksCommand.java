package onyx.core.source;

import java.util.ArrayList;
import java.util.Collection;

import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.framework.undomanager.ICommand;

/**
 * Command to encapsulate the action of setting the sourceMarks of a Source
 * (sourceMarks are implemented at the source level). 
 *
 */
class Source$MarksCommand implements ICommand
{
    private final Collection<ISourceMarkFactory> oldSourceMarks;
    private final Collection<ISourceMarkFactory> newSourceMarks;
    private final MarkCommandType type;
    final Source owner;

    /**
     * Constructs a new command encapsulating the action of 
     * setting the marks of a Source.
     * @param owner The Source that owns this command
     * @param sourceMarks A new collection of mark factories.
     * @param commandType The type of command (crop marks, registration marks, etc)
     */
    @SuppressWarnings("unchecked")
    public Source$MarksCommand(Source owner, Collection sourceMarks, MarkCommandType commandType)
    {
        this.owner = owner;
        // Save the old marks and the new marks
        // so we can undo and redo the command later.
        oldSourceMarks = new ArrayList<ISourceMarkFactory>();
        // Same rule as getSourceMarks: custom crop mark factories keep their identity for message
        // matching, and all other factories are cloned so later edits do not leak into undo or
        // redo.
        for (ISourceMarkFactory factory : owner.getSourceMarks())
        {
            if (factory instanceof CustomCropMarkFactory)
                oldSourceMarks.add(factory);
            else
                oldSourceMarks.add(factory.clone());
        }
        
        newSourceMarks = new ArrayList<ISourceMarkFactory>();
        // A null collection becomes an empty list, so executing the command clears all marks.
        if (sourceMarks != null)
        {
            for (ISourceMarkFactory factory : (Collection<ISourceMarkFactory>)sourceMarks)
            {
                if (factory instanceof CustomCropMarkFactory)
                    newSourceMarks.add(factory);
                else
                    newSourceMarks.add(factory.clone());
            }
        }
        
        // also record the type of command
        this.type = commandType;
    }

    /** Executes the command. Sets the marks of the 
     * parent Source.
     * @see onyx.framework.undomanager.ICommand#execute()
     */
    public void execute()
    {
        synchronized (owner.changeLock)
        {
            // The owner's list is changed in place rather than replaced, so the same list object
            // stays in use.
            owner.sourceMarks.clear();
            owner.sourceMarks.addAll(this.newSourceMarks);
        }
        owner.notifyListeners(false, true);
    }

    /** Undoes the command. Restores the parent source's
     * old marks.
     * @see onyx.framework.undomanager.ICommand#unexecute()
     */
    public void unexecute()
    {
        synchronized (owner.changeLock)
        {
            owner.sourceMarks.clear();
            owner.sourceMarks.addAll(this.oldSourceMarks);
        }
        owner.notifyListeners(false, true);
    }

	public String getCommandName()
	{
		if (this.type == MarkCommandType.REGISTRATION)
		{
			return Source.getString("set_marks_registration");
		}
		else if (this.type == MarkCommandType.CROP)
		{
			return Source.getString("set_marks_crop");
		}
		else if (this.type == MarkCommandType.OUTLINE)
		{
			return Source.getString("set_marks_outline");
		}
		else if (this.type == MarkCommandType.CUSTOM)
		{
			return Source.getString("set_marks_custom");
		}
		else if (this.type == MarkCommandType.OVERLAP)
		{
			return Source.getString("set_marks_overlap");
		}
		else if (this.type == MarkCommandType.ZERO_LINE)
		{
			return Source.getString("set_marks_zero_line");
		}
		else if (this.type == MarkCommandType.DOTTED_OVERLAP)
		{
			return Source.getString("set_marks_dotted_overlap");
		}
		else if (this.type == MarkCommandType.DOTTED_TOP)
		{
			return Source.getString("set_marks_dotted_top");
		}
		else if (this.type == MarkCommandType.DOTTED_LEFT)
		{
			return Source.getString("set_marks_dotted_left");
		}
		else if (this.type == MarkCommandType.DOTTED_BOTTOM)
		{
			return Source.getString("set_marks_dotted_bottom");
		}
		else if (this.type == MarkCommandType.DOTTED_RIGHT)
		{
			return Source.getString("set_marks_dotted_right");
		}
		else 
		{
			return Source.getString("set_marks");
		}
	}
}
