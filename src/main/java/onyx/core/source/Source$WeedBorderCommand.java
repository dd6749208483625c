package onyx.core.source;

import onyx.framework.undomanager.ICommand;

// Undoable command that enables or disables cutting the image border.
class Source$WeedBorderCommand implements ICommand
{
    private final boolean oldEnabled;
    private final boolean newEnabled;
    private final ISourcePage sourcePage;
    final Source owner;

    public Source$WeedBorderCommand(Source owner, ISourcePage sourcePage, boolean enabled)
    {
        this.owner = owner;
        // Save the state so we can undo and redo the command later.
        this.sourcePage = sourcePage;
        // The prior value is read without changeLock when the command is constructed.
        this.oldEnabled = owner.cutImageBorder;
        this.newEnabled = enabled;
    }

    @Override
    public void execute()
    {
        synchronized (owner.changeLock)
        {
            owner.cutImageBorder = this.newEnabled;
        }
        sourcePage.updateImageBorder();
    }

    @Override
    public void unexecute()
    {
        synchronized (owner.changeLock)
        {
            owner.cutImageBorder = this.oldEnabled;
        }
        sourcePage.updateImageBorder();
    }

    @Override
    public String getCommandName()
    {
        return Source.getString("set_weed_border");
    }
}
