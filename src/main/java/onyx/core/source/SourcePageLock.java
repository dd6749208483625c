package onyx.core.source;

/**
 * A lock for all data in the SourcePage class. This can be used in the 
 * command pattern if we create new command classes.
 * @see SourcePage#changeLock for sample usage.
 */
class SourcePageLock{
}
