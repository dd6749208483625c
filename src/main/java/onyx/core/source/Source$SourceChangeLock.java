package onyx.core.source;

/**
 * Lock object used to synchronize changes to the Source.
 *
 */
class Source$SourceChangeLock
{
}
