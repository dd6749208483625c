package onyx.cutserver;

import javax.swing.JDialog;

/**
 * The dialog that the cut service shows while a cut runs; the service hides and disposes it
 * when the worker is done.
 */
class CutProgressDialog extends JDialog
{
    /**
     * Only fixes the serialization version; the class adds nothing else to JDialog.
     */
    private static final long serialVersionUID = 1L;
}
