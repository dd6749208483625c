package onyx.preflight.source;

/**
 * Lock object of a Tile: serializes changes to its placement, images and proxy.
 */
class Tile$TileChangeLock {
}
