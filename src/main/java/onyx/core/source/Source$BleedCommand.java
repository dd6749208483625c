package onyx.core.source;

import onyx.core.source.sourcebleed.BleedCommandType;
import onyx.framework.undomanager.ICommand;

/**
 * Command to encapsulate the action of setting the bleed of a Source
 * (bleed is implemented at the Source level).
 *
 */
class Source$BleedCommand implements ICommand
{
    /**
     * The old border is captured when the command is built, so undo restores the border that was
     * current at that time.
     */
    private final SourceBorder oldBorder;
    private final SourceBorder newBorder;
    private BleedCommandType type;
    final Source owner;

    /**
     * Constructs a new command encapsulating the action of 
     * setting the border of a Source.
     * @param owner The Source that owns this command
     * @param border A SourceBorder representing the new 
     * foreground border color, background border color, 
     * and border type.
     * @param type The type of command (type, color, size, placement)
     */
    public Source$BleedCommand(Source owner, SourceBorder border, BleedCommandType type)
    {
        this.owner = owner;
        // Save the old border and the new border so we
        // can undo and redo the command later.
        oldBorder = owner.getSourceBorder();
        newBorder = border;
        this.type = type;
    }

    /** Executes the command. Sets the border of the 
     * parent source.
     * @see onyx.framework.undomanager.ICommand#execute()
     */
    public void execute()
    {
        // Listeners retile only when either border has padding. A change between two borders
        // without padding only notifies without retiling.
        if (!newBorder.getPadding().hasPadding() && !oldBorder.getPadding().hasPadding()) 
        {
            setBorder(newBorder, false);        	
        }
        else
        {
            setBorder(newBorder, true);
        }
    }

    /**
     * Undoes the command. Restores the original border 
     * of the parent source.
     * @see onyx.framework.undomanager.ICommand#unexecute()
     */
    public void unexecute()
    {
        if (!newBorder.getPadding().hasPadding() && !oldBorder.getPadding().hasPadding())
        {
            setBorder(oldBorder, false);
        }
        else
        {
            setBorder(oldBorder, true);        	
        }
    }
    
    /**
     * This is a helper method to set the SourceBorder of the parent Source.
     * @param border The SourceBorder to set
     * @param retile Whether listeners should retile
     */
    private void setBorder(SourceBorder border, boolean retile)
    {
        // Set the new source border with a defensive copy
        synchronized (owner.changeLock)
        {
            // The border is stored as a copy, so later changes to the command's border object do
            // not reach the source.
            owner.sourceBorder = new SourceBorder(border);
        }
        
        if (retile)
        {
            owner.notifyListeners(false, true);
        }
        else
        {
            owner.notifyListeners(false, false);
        }
    }

	public String getCommandName()
	{
		if (this.type == BleedCommandType.TYPE)
		{
			return Source.getString("set_image_bleed_type");
		}
		else if (this.type == BleedCommandType.COLOR)
		{
			return Source.getString("set_image_bleed_color");
		}
		else if (this.type == BleedCommandType.SIZE)
		{
			return Source.getString("set_image_bleed_size");
		}
		else if (this.type == BleedCommandType.PLACEMENT)
		{
			return Source.getString("set_image_bleed_placement");
		}
		else 
		{
			return Source.getString("set_image_bleed");
		}
	}
}
