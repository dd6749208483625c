// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

/** Settings handed to an ImageDecoder. */
public interface ImageDecodeParam extends java.io.Serializable, Cloneable
{
}
