/*
 * Vertical tile flip for the undo manager: execute records the tile's current RotateFlip as a new
 * object and applies a flipped one, while unexecute reapplies a new object built from that record.
 */
package onyx.preflight.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;
import onyx.framework.utils.RotateFlip;

/**
 * Undoable flip of a tile along its vertical axis; undo puts back the orientation it had.
 */
class Tile$FlipVerticalCommand implements ICommand {
    private final Tile tile;
    private RotateFlip before;

    Tile$FlipVerticalCommand(Tile tile) {
        this.tile = tile;
    }

    public void execute() {
        // The record is only made here, so unexecute needs a preceding execute; redo calls execute
        // again and records afresh, so the undo always returns to the state seen just before it.
        before = new RotateFlip(tile.getRotateFlip());
        RotateFlip after = new RotateFlip(before);
        after.flipVertical();
        tile.setRotateFlip(after);
    }

    public void unexecute() {
        tile.setRotateFlip(new RotateFlip(before));
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(Tile.class, "flip_vertical");
    }
}
