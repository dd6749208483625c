/*
 * Builds a fixed set of twelve source editing tools once and keeps them for the life of the
 * manager. getSourceTools exposes them, and setActiveEntities passes the current selection on to
 * them. Each tool gets only the kinds of selection it declares through the ISourceAccepter,
 * ISourcePageAccepter and ISourceTileAccepter interfaces. Tools that need the printer or the
 * monitor colour conversion share the single ISourceToolUtilities given to the constructor.
 */
package onyx.core.source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import onyx.core.source.colormanagement.ColorManagementTool;
import onyx.core.source.copies.CopiesTool;
import onyx.core.source.cutting.CutPathTool;
import onyx.core.source.postscript.PostscriptTool;
import onyx.core.source.sizecrop.SizeCropTool;
import onyx.core.source.sourcebleed.SourceBleedTool;
import onyx.core.source.sourcelabel.SourceLabelTool;
import onyx.core.source.sourcemark.SourceMarkTool;
import onyx.core.source.template.TemplateTool;
import onyx.core.source.tiling.TilingTool;
import onyx.core.source.undomanager.UndoTool;
import onyx.core.source.variabledata.VariableDataTool;
import onyx.core.util.ITool;

/**
 * Creates the tools that edit sources (size and crop, tiling, copies, bleed, label, marks, colour,
 * cut path, template, variable data, PostScript, undo) and hands each the selection it accepts.
 */
public class SourceToolManager
{
    /**
     * The order tools are added in the constructor is the order getSourceTools returns and the
     * order setActiveEntities visits them.
     */
    private final ArrayList<ITool> tools = new ArrayList<ITool>();

    public SourceToolManager(ISourceToolUtilities toolUtilities)
    {
        tools.add(new SizeCropTool(toolUtilities));
        tools.add(new TilingTool(toolUtilities));
        tools.add(new CopiesTool());
        tools.add(new SourceBleedTool());
        tools.add(new SourceLabelTool(toolUtilities));
        tools.add(new SourceMarkTool());
        tools.add(new ColorManagementTool(toolUtilities));
        tools.add(new CutPathTool());
        tools.add(new TemplateTool());
        tools.add(new VariableDataTool(toolUtilities));
        tools.add(new PostscriptTool());
        tools.add(new UndoTool());
    }

    public Collection<ITool> getSourceTools()
    {
        // This is a read-only view of the live list; the list itself is only filled in the
        // constructor.
        return Collections.unmodifiableList(tools);
    }

    /**
     * Gives every tool the part of the selection it works on: sources, source pages and/or
     * source tiles (page tiles that are source tiles).
     */
    public void setActiveEntities(Collection<ISource> sources, Collection<ISourcePage> sourcePages,
            Collection<? extends Object> tiles)
    {
        // A new list is built on each call, so a null tiles argument still gives tile accepters an
        // empty list, while sources and sourcePages are passed on exactly as given, null included.
        ArrayList<ISourceTile> sourceTiles = new ArrayList<ISourceTile>();
        if (tiles != null)
        {
            for (Object tile : tiles)
            {
                // Tiles of any other type are dropped, so a selection of three tiles with one
                // source tile hands tile accepters a list of one.
                if (tile instanceof ISourceTile)
                {
                    sourceTiles.add((ISourceTile) tile);
                }
            }
        }
        for (ITool tool : tools)
        {
            // These three checks are separate ifs, so a tool that implements several accepter
            // interfaces receives each matching part of the selection.
            if (tool instanceof ISourceAccepter)
            {
                ((ISourceAccepter) tool).setSources(sources);
            }
            if (tool instanceof ISourcePageAccepter)
            {
                ((ISourcePageAccepter) tool).setSourcePages(sourcePages);
            }
            if (tool instanceof ISourceTileAccepter)
            {
                ((ISourceTileAccepter) tool).setSourceTiles(sourceTiles);
            }
        }
    }
}
