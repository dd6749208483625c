/*
 * Undoable command that swaps a source's color profile data for new data, and puts the previous
 * data back on undo.
 */
package onyx.core.source.colormanagement;

import onyx.core.source.ISource;
import onyx.framework.undomanager.ICommand;

class CCXDataCommand implements ICommand
{
    private CCXData newData;
    private CCXData oldData;
    private ISource src;
    final ColorManagementTool tool;

    public CCXDataCommand(ColorManagementTool tool, ISource src, CCXData newData)
    {
        this.tool = tool;
        this.src = src;
        // The old data is read when the command is built, so it must be built before the source
        // changes; undo restores exactly this value.
        this.oldData = src.getCCXData();
        this.newData = newData;
    }

    @Override
    public void execute()
    {
        src.setCCXData(newData);
    }

    @Override
    public void unexecute()
    {
        src.setCCXData(oldData);
    }

    @Override
    public String getCommandName()
    {
        return tool.getString("set_ccx_data");
    }

}
