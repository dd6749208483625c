/*
 * Driver that turns a cut job into an XML file rather than device output. Only open does work: it
 * makes sure the target folder exists, gives the cut file a generated barcode if it has none, and
 * writes the file as barcode.xml. The settings loaders, cut calls, close, rotation and roll server
 * calls do nothing or report no support.
 */
package onyx.core.cutter;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class XMLCutterDriver implements ICutterDriver
{
    private final File folder;

    public XMLCutterDriver(final File folder)
    {
        this.folder = folder;
    }

    @Override
    public void loadCutterSettings(final ICutterSetting settings)

    {
        // Don't do anything for now.
    }

    @Override
    public void loadJobSettings(final ICutterSetting settings)

    {
        // Don't do anything for now.
    }

    @Override
    public void loadLayerSettings(final ICutterSetting settings)

    {
        // Don't do anything for now.
    }

    @Override
    public void open(final CutFile cutFile)
    {
        // If the folder doesn't exist -- create it.
        if (!this.folder.exists())
        {
            // mkdirs also creates missing parent folders, so the whole cutter/ID path under the
            // home directory can be absent before the first job.
            this.folder.mkdirs();
        }
        // Initialize the cut file, barcode...
        String barcode = cutFile.getBarcode();
        // Only an empty barcode is replaced. The generated ID is derived from the job name and
        // stored back on the cut file, so the written file name and the cut file carry the same
        // ID.
        if ("".equals(barcode))
        {
            barcode = FileNameCreator.getUniqueID(new File(cutFile.jobName));
            cutFile.setBarcode(barcode);
        }
        File xmlFile = new File(this.folder, barcode + ".xml");
        CutFileXMLUtils.writeXML(cutFile, xmlFile, false);
        // Just write the cutfile. :)
    }

    @Override
    public void cut(final CutFile cutFile)

    {
    }

    @Override
    public void cut(final CutLayer layer)

    {
    }

    @Override
    public void cut(final CutPath path)

    {
    }

    @Override
    public void close()

    {

    }

    @Override
    public boolean enableRollServer()
    {
        return false;
    }

    @Override
    public RollJobInfo readRollServer()

    {
        return null;
    }

    @Override
    public boolean disableRollServer()
    {
        return false;
    }

    @Override
    public boolean hasUI()
    {
        return false;
    }

    @Override
    public boolean driverSupports(final ICutterDriver.SupportedFeature feature)
    {
        // CURVES is the only feature reported as supported; every other feature returns false.
        if (feature.equals(ICutterDriver.SupportedFeature.CURVES))
        {
            return true;
        }
        return false;
    }

    @Override
    public void setRotation(final ICutterDriver.Rotate rotate)
    {
    }

    @Override
    public JComponent createProxy(final UIProperty property, final UIType uiType)
    {
        return new JPanel();
    }

}
