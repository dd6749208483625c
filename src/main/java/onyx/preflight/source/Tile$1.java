package onyx.preflight.source;

import onyx.framework.ui.IVisualProxy;

/**
 * Updates a tile's canvas from the tile on the event thread.
 */
class Tile$1 implements Runnable {
    private final Tile tile;
    private final IVisualProxy component;

    Tile$1(Tile tile, IVisualProxy component) {
        this.tile = tile;
        this.component = component;
    }

    public void run() {
        // Passes the tile itself, so the canvas reads its state when this runs, not when it was
        // queued.
        component.updateProxy(tile);
    }
}
