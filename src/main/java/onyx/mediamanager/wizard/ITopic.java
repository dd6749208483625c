package onyx.mediamanager.wizard;

/**
 * A help topic shown beside a step: a heading and its (HTML) text.
 */
public interface ITopic
{
    /**
     * @return the heading, or null/empty for none
     */
    String getName();

    /**
     * @return the help text
     */
    String getTopic();
}
