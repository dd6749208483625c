package onyx.framework.serviceprovider;

import java.awt.Component;

import javax.swing.JLabel;

import onyx.framework.activeobject.IResponse;
import onyx.framework.persistence.DataTree;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * A named request handed to a service; the response is triggered when the service is done.
 */
public class ServiceRequest implements IVisualProxyProvider
{
    /** The states of a request while a service handles it. */
    public enum Status
    {
        IDLE,
        PREPARING,
        PROCESSING,
        COMPLETED,
        FAILED,
        CANCELLED
    }

    /** The request as one line of a queue list: its name. */
    public static final UIProperty UI_LIST_ITEM = new UIProperty("onyx.framework.serviceprovider.ServiceRequest.UI_LIST_ITEM");

    private final String name;
    /**
     * Not final: setResponse can swap the response while the request waits.
     */
    private IResponse response;
    /**
     * Every request owns a fresh tree, and the reference never changes.
     */
    private final DataTree tree = new DataTree("ServiceRequest");

    public ServiceRequest(String name, IResponse response)
    {
        this.name = name;
        this.response = response;
    }

    public String getName()
    {
        return name;
    }

    /** The request's parameters (and the results the service writes back). */
    public DataTree getTree()
    {
        return tree;
    }

    public IResponse getResponse()
    {
        return response;
    }

    public void setResponse(IResponse response)
    {
        this.response = response;
    }

    @Override
    public Component createProxy(UIProperty property, UIType type)
    {
        // Only UI_LIST_ITEM has a proxy. Any other property gets null, and type is not consulted.
        if (UI_LIST_ITEM.equals(property))
        {
            // A new label on each call, showing the name fixed at construction.
            return new JLabel(name);
        }
        return null;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
