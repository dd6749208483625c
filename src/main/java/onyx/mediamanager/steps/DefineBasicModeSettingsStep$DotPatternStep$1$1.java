/*
 * Runs the dot pattern configure action on a SwingWorker. It saves the page first when needed,
 * opens the configuration dialog for a selected OEMDotPattern and refreshes the ink restriction
 * warning; done() then clears the busy state and enables the configure button again.
 */
package onyx.mediamanager.steps;

import javax.swing.SwingWorker;

import onyx.core.printer.OEMDotPattern;
import onyx.printer.IDotPattern;

@SuppressWarnings("serial")
class DefineBasicModeSettingsStep$DotPatternStep$1$1 extends SwingWorker<Boolean, Object> {
    private final DefineBasicModeSettingsStep$DotPatternStep step;

    DefineBasicModeSettingsStep$DotPatternStep$1$1(DefineBasicModeSettingsStep$DotPatternStep step) {
        this.step = step;
    }

    @Override
    public Boolean doInBackground() {
        step.setBusy(true);
        // Raised so that any saveChanges call made here skips the native mode-set validation, and
        // lowered again after the warning refresh.
        step.outer.skipValidation = true;
        if (!step.outer.needsSaving() || step.outer.saveChanges()) {
            IDotPattern dp = step.outer.patternCombo.getSelectedItem();
            if (dp instanceof OEMDotPattern) {
                step.launchCFGDialog((OEMDotPattern) dp);
            }
        }
        step.outer.updateInkRestrictionsWarning();
        step.outer.skipValidation = false;
        return Boolean.TRUE;
    }
    @Override
    protected void done() {
        step.setBusy(false);
        step.outer.patternCFGButton.setEnabled(true);
    }
}
