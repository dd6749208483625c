package onyx.core.cutservice;

import java.awt.Rectangle;
import java.io.File;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileNameCreator;

/**
 * Writes the cut file as XML for a cut server instead of driving a cutter.
 */
@LanguageResourceKey("core/cutservice")
public class XMLCutServicePlugin implements ICutServicePlugin
{
    private boolean showCutServerMessage;

    public XMLCutServicePlugin(boolean showCutServerMessage)
    {
        this.showCutServerMessage=showCutServerMessage;
    }

    /**
     * Cancelling is not supported by this plug-in.
     */
    @Override
    public void cancelCut()
    {
        throw new RuntimeException("XMLCutServicePlugin.cancelCut() is not yet implemented.");
    }

    /**
     * Writes the cut file as an XML file into the cutter's folder below the
     * Onyx home directory.
     *
     * @param request the cut request
     * @param listener receives progress updates; may be null.
     */
    @Override
    public boolean doCut(CutRequest request, ICutStatusListener listener)
    {
        if (listener != null)
        {
            // Progress steps are fixed at 10%, 50% and 100%. They mark stages and do not measure
            // the work done.
            listener.cutStatusUpdated(0.10f);
        }
        //Calculate the name and path of the .XML file
        CutFile cutFile = request.cutFile;
        String cutterName = request.cutter.getCutterType().getPShopID();

        //Tag some information in the file.
        cutFile.deviceName = cutterName;
        cutFile.applicationName = "Creekside";
        cutFile.jobName = request.cutJobName;

        final Rectangle boundingBox = cutFile.calculateBoundingBox(true);
        // Extent runs from the origin to the far edge of the bounding box, so any margin left of
        // or above the shapes counts toward the size.
        cutFile.width_mm = boundingBox.x + boundingBox.width;
        cutFile.height_mm = boundingBox.y + boundingBox.height;

        String barcode = cutFile.getBarcode();
        String xmlFileName;

        // A file with no barcode gets a unique ID generated from the job name, and that ID becomes
        // the file name.
        if (barcode.isEmpty())
        {
            File file = new File(cutFile.jobName);
            barcode = FileNameCreator.getUniqueID(file);
            xmlFileName = barcode + ".xml";
        }
        else
        {
            xmlFileName = barcode + ".xml";
        }

        // The folder is named after the cutter type's PShop ID under the onyx_home_dir property.
        final String cutterPath = OnyxApp.getProperty("onyx_home_dir") + File.separator + "cutter" + File.separator + cutterName;


        File cutterDir = new File(cutterPath);
        //If the folder does not exist then lets create it.
        if (!cutterDir.exists())
        {
            // The result is ignored. If the folder cannot be made, writeXML is expected to fail
            // and the method returns false.
            cutterDir.mkdirs();
        }

        String path = cutterPath + File.separator + xmlFileName;
        if (listener != null)
        {
            listener.cutStatusUpdated(0.50f);
        }
        boolean cutSucceeded = CutFileXMLUtils.writeXML(cutFile, path);
        if (listener != null)
        {
            listener.cutStatusUpdated(1.0f);
        }

        //Tell the user the file was handed to the cut server.
        if (cutSucceeded && showCutServerMessage)
        {
            MessageDialog m = new MessageDialog(getString("cutserver_cut"), getString("cutserver"), 1);
            m.showDialog(true);
        }
        return cutSucceeded;
    }

    private static String getString(String key)
    {
        return Factory.getInstance().getString(XMLCutServicePlugin.class, key);
    }
}
