package onyx.core.source.cutting;

import onyx.core.cutfile.CutFile;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * Shows the generated cut file with the smoothing and size settings; a settings change rebuilds
 * the cut file from the traced paths, accept keeps the shown cut file for the page.
 */
class CutPathGenerator$CutPathGeneratorDisplayCutDialog extends BasicDialog
{
    final CutPathGenerator generator;
    CutFile cutFile;
    final CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutPreviewPanel panel;

    CutPathGenerator$CutPathGeneratorDisplayCutDialog(CutPathGenerator generator, CutFile cutFile)
    {
        super(OnyxApp.getOwningFrame(), false);
        this.generator = generator;
        this.cutFile = cutFile;

        panel = new CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutPreviewPanel(this, cutFile);
        setView(panel);

        setTitle(generator.getString("generate_display_tab_title"));
        setAcceptVisible(true);
        setAcceptText(generator.getString("accept"));
        setCancelVisible(true);
        setCancelText(generator.getString("cancel"));
        setPosition(WindowPosition.CENTERWINDOW);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));

        setListener(new CutPathGenerator$CutPathGeneratorDisplayCutDialog$1(this, generator));
    }

    /**
     * Stores the shown cut file on both the generator and the source page, so the page gets
     * exactly what the preview shows.
     */
    void acceptCutFile()
    {
        generator.acceptedCutFile = cutFile;
        generator.sourcePage.setGeneratedCutFile(cutFile);
    }

    /** Rebuilds the cut file from the traced paths with the generator's current settings. */
    void reprocessCutFile()
    {
        // Starts from an empty file and the traced paths each time, so a settings change never
        // builds on an earlier result.
        CutFile file = new CutFile();
        CutPathGenerator$ProcessCutFileWorkerMessage message = new CutPathGenerator$ProcessCutFileWorkerMessage(generator, file, generator.paths, generator.removeInnerPaths);
        generator.worker = new Worker(message, new CutPathGenerator$CutPathGeneratorDisplayCutDialog$2(this, file));
    }

    /**
     * Keeps the field and the panel in step, because accept stores this field.
     */
    void updateCutFile(CutFile file)
    {
        cutFile = file;
        panel.setCutFile(file);
    }
}
