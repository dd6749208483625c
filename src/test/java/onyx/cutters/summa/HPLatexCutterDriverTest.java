/*
 * Builds a driver over a folder port with one layer setting, which is both placed in the driver's
 * list and loaded into it. It runs open, cut and close on a four-mark job whose file name is empty
 * and whose barcode is set. It then checks that both output files exist, each named by its prefix
 * digit, the barcode and a plt extension.
 */
package onyx.cutters.summa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.ICutterSetting;

/**
 * For folder output the driver writes the job turned 180 degrees to a "9" file and the job as
 * given to a "6" file; without a file name both are named from the job's barcode.
 */
class HPLatexCutterDriverTest
{
    @TempDir
    Path folder;

    @Test
    void bothFolderFilesAreNamedFromTheBarcodeWhenTheFileNameIsEmpty() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());

        // The same layer setting instance is given to the constructor list and to
        // loadLayerSettings below.
        HPLatexCutLayerSetting layerSetting = new HPLatexCutLayerSetting();
        HPLatexCutterDriver driver = new HPLatexCutterDriver(port, new HPLatexCutterSetting(),
                new LinkedList<ICutterSetting>(), Arrays.<ICutterSetting>asList(layerSetting), false);
        driver.loadJobSettings(new HPLatexCutJobSetting());
        driver.loadLayerSettings(layerSetting);

        CutFile file = new CutFile();
        // The empty file name is the case under test, so both names must come from the barcode
        // "B42", giving "9B42.plt" and "6B42.plt".
        file.fileName = "";
        file.setBarcode("B42");
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(9000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(1000, 9000, "onyx"));
        file.addRegistrationMark(new CutRegMark(9000, 9000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(3000, 3000, 2000, 2000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        // On failure the folder listing is shown, so the names that were written instead can be
        // seen.
        assertTrue(folder.resolve("9B42.plt").toFile().isFile(), Arrays.toString(folder.toFile().list()));
        assertTrue(folder.resolve("6B42.plt").toFile().isFile(), Arrays.toString(folder.toFile().list()));
    }
}
