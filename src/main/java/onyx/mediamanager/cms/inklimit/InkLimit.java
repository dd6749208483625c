package onyx.mediamanager.cms.inklimit;

/**
 * An ink limit setting of a mode, in one of its stored forms (legacy, basic, multi-channel,
 * advanced).
 */
public interface InkLimit {

  /**
   * @return the setting as it is written to the ink limit table file
   */
  String getRepresentation();

  /**
   * @return the text that shows the setting to the user
   */
  String getLabel();
}
