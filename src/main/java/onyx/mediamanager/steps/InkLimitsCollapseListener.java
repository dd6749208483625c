package onyx.mediamanager.steps;

import onyx.mediamanager.controls.CollapseListener;

/**
 * Collapse listener of the ink limits step's advanced panel: tells hasCollapsed and lays the
 * step out again, since its height changed.
 */
abstract class InkLimitsCollapseListener extends CollapseListener {

    final InkLimitsSwatchStep step;

    InkLimitsCollapseListener(InkLimitsSwatchStep step) {
        this.step = step;
    }

    public abstract void hasCollapsed(boolean isCollapsed);

    @Override
    public void collapsedChanged(boolean collapsed) {
        // Called before the revalidate, so the new layout sees the panel's changed contents.
        hasCollapsed(collapsed);
        // With no UI yet, only hasCollapsed runs.
        if (step.getUI() != null) {
            step.getUI().revalidate();
        }
    }
}
