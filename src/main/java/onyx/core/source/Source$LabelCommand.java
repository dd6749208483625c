package onyx.core.source;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.source.sourcelabel.LabelCommandType;
import onyx.framework.undomanager.ICommand;

/**
 * Command to encapsulate the action of setting the label of a Source
 * (labels are implemented at the Source level). 
 *
 */
class Source$LabelCommand implements ICommand
{
    /**
     * The old label is cloned at construction. The new label is stored and applied as the same
     * object the caller passed in.
     */
    private final ITextSourceLabel oldSourceLabel;
    private final ITextSourceLabel newSourceLabel;
    private final LabelCommandType type;
    final Source owner;

    /**
     * Constructs a new command encapsulating the action of 
     * setting the label of a Source.
     * @param owner The Source that owns this command
     * @param newSourceLabel A new label to apply to the source.
     * @param type The type of command (font, location, etc)
     */
    public Source$LabelCommand(Source owner, ITextSourceLabel newSourceLabel, LabelCommandType type)
    {
        this.owner = owner;
        // Record the type of command
        this.type = type;
        // Clone the old label so we can undo and redo the command later.
        oldSourceLabel = owner.sourceLabel == null ? null : owner.sourceLabel.clone();
        this.newSourceLabel = newSourceLabel;
    }

    /** Executes the command. Sets the label of the 
     * parent Source.
     * @see onyx.framework.undomanager.ICommand#execute()
     */
    public void execute()
    {
        synchronized (owner.changeLock)
        {
            owner.sourceLabel = this.newSourceLabel;
        }
        // Label changes always ask listeners to retile.
        owner.notifyListeners(false, true);
    }

    /** Undoes the command. Restores the parent source's
     * old label.
     * @see onyx.framework.undomanager.ICommand#unexecute()
     */
    public void unexecute()
    {
        synchronized (owner.changeLock)
        {
            owner.sourceLabel = oldSourceLabel;
        }
        owner.notifyListeners(false, true);
    }

	public String getCommandName()
	{
		if (this.type == LabelCommandType.FONT)
		{
			return Source.getString("set_label_font");
		}
		else if (this.type == LabelCommandType.LOCATION)
		{
			return Source.getString("set_label_location");
		}
		else if (this.type == LabelCommandType.DISTANCE)
		{
			return Source.getString("set_label_distance");
		}
		else if (this.type == LabelCommandType.COMMENT)
		{
			return Source.getString("set_label_comment");
		}
		else if (this.type == LabelCommandType.IMAGE_NAME)
		{
			return Source.getString("set_label_image_name");
		}
		else if (this.type == LabelCommandType.DATE_TIME)
		{
			return Source.getString("set_label_date_time");
		}
		else if (this.type == LabelCommandType.WIDTH_HEIGHT)
		{
			return Source.getString("set_label_width_height");
		}
		else if (this.type == LabelCommandType.ROW_COLUMN)
		{
			return Source.getString("set_label_row_column");
		}
		else if (this.type == LabelCommandType.COPY_COUNT)
		{
			return Source.getString("set_label_copy_count");
		}
		else if (this.type == LabelCommandType.PROFILES)
		{
			return Source.getString("set_label_profiles");
		}
		else if (this.type == LabelCommandType.PRINT_MODE)
		{
			return Source.getString("set_label_print_mode");
		}
		else 
		{
			return Source.getString("set_label");
		}
	}
}
