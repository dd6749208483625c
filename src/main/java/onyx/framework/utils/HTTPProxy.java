package onyx.framework.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;

import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Class that encapsulates HTTP proxy settings for internet access.
 */
@LanguageResourceKey("framework/utils")
public class HTTPProxy
{

    /**
     * Used as the host only if the proxy is enabled before a server is set; the no-argument
     * constructor leaves the JVM proxy properties untouched.
     */
    String server = "127.0.0.1";

    int port = DEFAULT_PORT;

    boolean usingProxy = false;
    
    /**
     * Default HTTP port.
     */
    public static final int DEFAULT_PORT = 80;

    /**
     * Proxy enabled key.
     */
    public static final String PROXY_ENABLED = "proxyEnabled";
    
    /**
     * Proxy server key.
     */
    public static final String PROXY_SERVER = "proxyServer";
    
    /**
     * Proxy port key.
     */
    public static final String PROXY_PORT = "proxyPort";
    
    /**
     * Initializes an instance of {@code HTTPProxy}.
     *
     */
    public HTTPProxy()
    {
        // does nothing
    }
    
    /**
     * Initializes an instance of {@code HTTPProxy}.
     *
     * @param server the HTTP proxy server IP or domain name.
     * @param port   the HTTP proxy port.
     * @param enabled the flag used to determine if proxy is enabled
     */
    public HTTPProxy(String server, int port, boolean enabled)
    {
        this.server = server;
        this.port = port;
        this.usingProxy = enabled;
        // Runs after the fields are assigned because enableProxy reads server and port. Creating
        // an instance with enabled true therefore changes the JVM-wide proxy settings at once.
        enableProxy(usingProxy);
    }

    /**
     * Gets the HTTP proxy server IP or domain name.
     *
     * @return the HTTP proxy server IP or domain name.
     */
    public String getServer()
    {
        return server;
    }

    /**
     * Sets the HTTP proxy server IP or domain name.
     * 
     * @param server Sets the HTTP proxy server IP or domain name.
     */
    public void setServer(String server)
    {
        this.server = server;
    }

    /**
     * Gets the HTTP proxy server port.
     *
     * @return the HTTP proxy server port.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Sets the HTTP proxy server port.
     *
     * @param port the HTTP proxy server port.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Checks whether this proxy is enabled.
     * 
     * @return True if the usage of proxy servers is enabled.
     */
    public boolean isUsingProxy()
    {
        return usingProxy;
    }

    /**
     * Sets whether this proxy is enabled.
     *
     * @param usingProxy True if this proxy is enabled
     */
    public void setUsingProxy(boolean usingProxy)
    {
        this.usingProxy = usingProxy;
        // setServer and setPort do not reapply the properties, so their changes take effect only
        // on the next call here.
        enableProxy(usingProxy);
    }
    
    /**
     * Applies proxy server settings to the system properties.
     * 
     * @param enable True to enable proxy servers.
     */
    final void enableProxy(boolean enable)
    {
        // These are the JVM-wide properties read by java.net, so the change affects every
        // connection in the process. The same host and port serve both HTTP and HTTPS.
        Properties systemProperties = System.getProperties();
        if(enable)
        {
            // The server must not be null here, because Properties rejects null values with a
            // NullPointerException.
            systemProperties.setProperty("http.proxyHost", server);
            systemProperties.setProperty("http.proxyPort", String.valueOf(port));
            systemProperties.setProperty("https.proxyHost", server);
            systemProperties.setProperty("https.proxyPort", String.valueOf(port));
        }
        else
        {
            // Removing the keys returns connections to direct access. Removing keys that are
            // absent has no effect.
            systemProperties.remove("http.proxyHost");
            systemProperties.remove("http.proxyPort");
            systemProperties.remove("https.proxyHost");            
            systemProperties.remove("https.proxyPort");
        }
    }
    
    /**
     * Gets the configuration dialog for {@code HTTPProxy} settings.
     * 
     * @param parent the parent component.
     * @return the configuration dialog for {@code HTTPProxy} settings.
     */
    public BasicDialog getConfigurationDialog(Component parent)
    {
        return new ConfigurationDialog(parent);
    }

    /**
     * A dialog used to set basic HTTP proxy settings.
     * 
     */
    class ConfigurationDialog extends BasicDialog implements DialogListener
    {

        private JLabel serverLabel;
        private JLabel portLabel;

        private JTextField serverField;
        private JTextField portField;

        JCheckBox useProxyCheck;

        /**
         * Constructor.
         * 
         * @param parent  the parent component.
         */
        ConfigurationDialog(final Component parent)
        {
            super(parent, true);
            setTitle(HTTPProxy.getString("proxy_settings"));
            // Create components
            useProxyCheck = new JCheckBox(HTTPProxy.getString("use_proxy"), usingProxy);
            useProxyCheck.setFocusPainted(false);
            useProxyCheck.addActionListener(new ActionListener()
            {
                /**
                 * Invoked when an action occurs.
                 */
                public void actionPerformed(ActionEvent e)
                {
                    enableComponents(useProxyCheck.isSelected());
                }
            });
            CompTitledPane cp = new CompTitledPane(useProxyCheck);
            JPanel panel = new TransPanel(new SpringLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            serverLabel = new JLabel(HTTPProxy.getString("http_proxy"));
            panel.add(serverLabel);
            serverField = new JTextField(15);
            // The server can be null when it was passed to the constructor; the field then stays
            // empty.
            if(server != null)
            {
                serverField.setText(server);
            }
            panel.add(serverField);

            portLabel = new JLabel(HTTPProxy.getString("port"));
            panel.add(portLabel);
            portField = new JTextField(15);
            portField.setText(String.valueOf(port));
            panel.add(portField);
            
            cp.getContentPane().add(panel);
            // Must run after both fields exist, since enableComponents touches them.
            enableComponents(usingProxy);
            // Two rows of label/field pairs, matching the four components in the order they were
            // added.
            SpringUtilities.makeCompactGrid(panel, 2, 2, 0, 0, 5, 5);

            setView(cp);
            setAcceptVisible(true);
            setCancelVisible(true);
            enableAcceptButton(true);
            enableCancelButton(true);
            setIconsOnButtons(false);
            setCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // The dialog is its own listener, so its accept, cancel and help methods receive the
            // button actions.
            setListener(this);
        }

        /**
         * Enables/disables the proxy setting components.
         * 
         * @param enable True to enable the components.
         */
        final void enableComponents(boolean enable)
        {
            serverLabel.setEnabled(enable);
            serverField.setEnabled(enable);
            portLabel.setEnabled(enable);
            portField.setEnabled(enable);            
        }

        /**
         * Invoked when the user accepts the dialog.
         *
         */
        public void accept()
        {
            // These locals shadow the outer fields, so writes must go through HTTPProxy.this.
            String server = serverField.getText().trim();
            String port = portField.getText().trim();
            
            // check server IP/domain
            if(server.length() == 0)
            {
                MessageDialog md = new MessageDialog
                    (HTTPProxy.getString("no_proxy_error"), "", 0, true, false);
                md.showDialog(true);
                return;
            }
            HTTPProxy.this.server = server;
            // parse port
            if(port.length() != 0)
            {
                HTTPProxy.this.port = DefaultParser.parseInt(port);
            }
            // Only negative values fall back to DEFAULT_PORT.
            if(HTTPProxy.this.port < 0)
            {
                HTTPProxy.this.port = DEFAULT_PORT;
            }
            // Comes last so that enableProxy sees the server and port just stored.
            setUsingProxy(useProxyCheck.isSelected());
            dispose();
        }

    
        /**
         * Invoked when the user cancels the dialog.
         *
         */
        public void cancel()
        {
            // Edits are discarded and the outer fields keep their values.
            dispose();
        }

        /**
         * Invoked when the user presses "Help" button.
         *
         */
        public  void help()
        {
            // does nothing
        }
    }


    /**
     * Returns a localized string associated with the specified key.
     *
     * @param key  the key used to identify a localized string.
     * @return     the localized string associated with the specified key.
     */
    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(HTTPProxy.class, key);
    }
    
    /**
     * Returns a String that represents the value of this {@code HTTPProxy}.
     *
     * @return a string representation of this object.
     */
    @Override
    public String toString()
    {
        // Ignores whether the proxy is enabled; a null server prints as "null:80".
        return server + ":" + port;
    }
}
