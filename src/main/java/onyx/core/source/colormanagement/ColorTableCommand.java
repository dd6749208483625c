/*
 * Undoable command that sets a source's color-table use to the value the color management panel's
 * checkbox holds when the command is built.
 */
package onyx.core.source.colormanagement;

import onyx.core.source.ISource;
import onyx.framework.undomanager.ICommand;

class ColorTableCommand implements ICommand
{
    private ISource src;
    private boolean use;
    final ColorManagementTool tool;

    public ColorTableCommand(ColorManagementTool tool, ISource src)
    {
        this.tool = tool;
        this.src = src;
        use = tool.cmPanel.getUseColorTable();
    }

    @Override
    public void execute()
    {
        src.useColorTable(use);
    }

    @Override
    public void unexecute()
    {
        // Undo applies the opposite of the captured value, not a stored earlier state of the
        // source.
        src.useColorTable(!use);
    }

    @Override
    public String getCommandName()
    {
        return tool.getString("set_use_color_table");
    }

}
