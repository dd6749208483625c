/*
 * Cutter whose driver writes each cut file as XML into a folder under the Onyx home directory
 * instead of sending it to a device. The constructor fixes that folder, and createDriver hands it
 * to each new XMLCutterDriver. The setting factories and lookups return null or empty collections,
 * and no port types are offered. As a result, the cutter has nothing to configure beyond the label
 * shown by createProxy.
 */
package onyx.core.cutter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.comm.PortType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/icut")
public class XMLCutter extends AbstractCutter
{
    private final File outputFolder;

    public XMLCutter(final String description, final File store, final ICutterType cutterType)
    {
        this.description = description;
        this.store = store;
        this.cutterType = cutterType;
        // The output folder is the onyx_home_dir property, then cutter, then the cutter type's
        // PShopID. With a home of /opt/onyx and an ID of 7 on a system using /, this gives
        // /opt/onyx/cutter/7.
        StringBuilder xmlPath = new StringBuilder(OnyxApp.getProperty("onyx_home_dir"));
        xmlPath.append(File.separator).append("cutter").append(File.separator).append(this.cutterType.getPShopID());
        this.outputFolder = new File(xmlPath.toString());
    }

    @Override
    public ICutterSetting createCutterSetting()
    {
        return null;
    }

    @Override
    public ICutterSetting createCutJobSetting()
    {
        return null;
    }

    @Override
    public ICutterSetting createCutLayerSetting()
    {
        return null;
    }

    @Override
    public ICutterSetting getCutterSetting()
    {
        return this.cutterSettingManager.getCutterSettings();
    }

    @Override
    public Collection<ICutterSetting> getCutJobSettings()
    {
        return new LinkedList<ICutterSetting>();
    }

    @Override
    public Collection<ICutterSetting> getCutLayerSettings()
    {
        return new LinkedList<ICutterSetting>();
    }

    @Override
    public Collection<PortType> getSupportedPortTypes()
    {
        return new ArrayList<PortType>();
    }

    @Override
    public ICutterDriver createDriver()
    {
        // Each call builds a fresh driver, but every driver from this cutter writes to the same
        // folder fixed in the constructor.
        return new XMLCutterDriver(this.outputFolder);
    }

    @Override
    public ICutterSetting getCutterSetting(final String settingsName)
    {
        return null;
    }

    @Override
    public JComponent createProxy(final UIProperty property, final UIType uiType)
    {
        // UI properties are matched by identity against the ICutter constants, and anything else
        // gets a plain default panel.
        if (property == ICutter.CONFIGURATION_UI)
        {
            return new JLabel(XMLCutter.getString("no_configuration_options"));
        }
        else if (property == ICutter.PORT_SETUP_UI)
        {
            final JPanel panel = new JPanel();
            panel.setOpaque(false);
            return panel;
        }
        else
        {
            return new JPanel();
        }
    }

    protected static String getString(final String key)
    {
        return ResourceProvider.Factory.getInstance().getString(XMLCutter.class, key);
    }
}
