package onyx.core.cutservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Rectangle;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;

/**
 * The plugin cuts layer by layer for a driver that takes whole layers, loading the settings the
 * request and the layers name.
 */
class DriverCutServicePluginTest
{
    @Test
    void layerDriverWithoutMultiLayerSettingsGetsTheLayersSetting() throws Exception
    {
        final ICutterSetting cut = (ICutterSetting) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ICutterSetting.class }, (proxy, method, args) -> null);
        final List<Object> loadedLayerSettings = new ArrayList<Object>();
        final ICutterDriver driver = (ICutterDriver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ICutterDriver.class }, (proxy, method, args) -> {
                    if (method.getName().equals("loadLayerSettings"))
                        loadedLayerSettings.add(args[0]);
                    // a driver that cuts whole layers but has one setting for all of them
                    return method.getName().equals("driverSupports")
                            ? args[0] == ICutterDriver.SupportedFeature.CUTLAYER : null;
                });
        ICutter cutter = (ICutter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ICutter.class },
                (proxy, method, args) -> method.getName().equals("createDriver") ? driver
                        : method.getName().equals("getCutLayerSetting") && "cut".equals(args[0]) ? cut : null);
        ICutStatusListener listener = (ICutStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ICutStatusListener.class }, (proxy, method, args) -> null);

        CutFile file = new CutFile();
        CutLayer layer = new CutLayer("outline");
        layer.setCutLayerSettingName("cut");
        layer.addPath(new Rectangle(2000, 2000, 1000, 1000));
        file.addLayer(layer);

        new DriverCutServicePlugin().doCut(new CutRequest("job", file, cutter, null, null, null,
                ICutterDriver.Rotate.ROTATE_0), listener);

        // the request names no layer setting, so the one of the layer is loaded before the cut
        assertEquals(1, loadedLayerSettings.size());
        assertSame(cut, loadedLayerSettings.get(0));
    }
}
