package onyx.framework.persistence;

/**
 * Names the XML namespace under which a persistor writes its nodes.
 */
public interface IDataPersistor
{
  /** The prefix used for the node namespace in XPath expressions. */
  String getNodeNSAlias();

  /** The node namespace URI. */
  String getNodeNamespace();
}
