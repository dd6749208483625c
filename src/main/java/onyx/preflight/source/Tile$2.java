package onyx.preflight.source;

/**
 * Passes a change of a tile on to its canvas on the event thread.
 */
class Tile$2 implements Runnable {
    private final TileCanvas canvas;
    private final Object source;

    Tile$2(Tile tile, TileCanvas canvas, Object source) {
        this.canvas = canvas;
        this.source = source;
    }

    public void run() {
        // Hands on the object that changed rather than the tile.
        canvas.updateProxy(source);
    }
}
