/*
 * When the response fires, respond passes the stored cut file to the dialog's updateCutFile, so
 * the preview shows the newly processed result.
 */
package onyx.core.source.cutting;

import onyx.core.cutfile.CutFile;
import onyx.framework.activeobject.IResponse;

class CutPathGenerator$CutPathGeneratorDisplayCutDialog$2
        implements IResponse
{

    CutPathGenerator$CutPathGeneratorDisplayCutDialog$2(CutPathGenerator$CutPathGeneratorDisplayCutDialog jdialog, CutFile cutfile)
    {
        super();
        dialog = jdialog;
        cutFile = cutfile;
    }

    public void respond()
    {
        dialog.updateCutFile(cutFile);
    }

    final CutPathGenerator$CutPathGeneratorDisplayCutDialog dialog;
    final CutFile cutFile;
}
