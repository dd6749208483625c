package onyx.preflight.nest.tools;

import javax.swing.JComponent;

import onyx.core.util.ITool;

/**
 * A page (nest) tool that keeps a copy of the page's settings and refreshes it on request.
 */
public interface INestTool extends ITool {

    /** @return the tool's panel */
    JComponent getToolUI();

    /** Takes over the page's current settings. */
    void updateTool();
}
