/*
 * Declares an empty package-private class with no fields or methods.
 */
package onyx.cutserver;

class CutLayersTool$1 { }
