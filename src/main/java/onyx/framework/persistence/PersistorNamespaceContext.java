/*
 * Resolves only the persistor's node alias prefix, to its node namespace; any other prefix maps to
 * an empty string, and both reverse lookups return null.
 */
package onyx.framework.persistence;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

final class PersistorNamespaceContext implements NamespaceContext
{
  final IDataPersistor persistor;

  PersistorNamespaceContext( final IDataPersistor persistorIn )
  {
    persistor = persistorIn;
  }

  public String getNamespaceURI( final String prefixIn )
  {
    if( prefixIn.equals( persistor.getNodeNSAlias() ) )
    {
      return persistor.getNodeNamespace();
    }

    return "";
  }

  public String getPrefix( final String namespaceUriIn )
  {
    return null;
  }

  public Iterator getPrefixes( final String namespaceUriIn )
  {
    return null;
  }
}
