package onyx.mediamanager.steps;

import java.awt.Component;

import onyx.printer.CMSType;
import onyx.printer.IMode;

/**
 * Mode data editor for the ICC profiles of a mode.
 */
class ICCModeDataDialog extends CCProfileModeDataDialog
{
    ICCModeDataDialog(Component owner, IMode mode)
    {
        // The parent's editor, fixed to ICC profiles.
        super(owner, mode, CMSType.ICC);
    }
}
