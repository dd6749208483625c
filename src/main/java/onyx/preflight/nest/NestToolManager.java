package onyx.preflight.nest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import onyx.core.util.ITool;
import onyx.preflight.job.PageManager;
import onyx.preflight.nest.tools.INestTool;
import onyx.preflight.nest.tools.cuttermarks.CutterMarksTool;
import onyx.preflight.nest.tools.layout.LayoutTool;
import onyx.preflight.nest.tools.settings.SettingsTool;

/**
 * Creates the tools that edit a page (nest): its settings, its layout and its cutter marks, and
 * brings them up to date when the page changes.
 */
public class NestToolManager {

    private final PageManager pageManager;

    private final ArrayList<ITool> tools = new ArrayList<ITool>();

    public NestToolManager(PageManager pageManager) {
        this.pageManager = pageManager;
        // The order added here is the order getTools returns and updateTools refreshes in.
        tools.add(new SettingsTool(pageManager));
        tools.add(new LayoutTool(pageManager));
        tools.add(new CutterMarksTool(pageManager));
    }

    public Collection<ITool> getTools() {
        // Read-only view: callers cannot add or remove tools, but they get the tool objects
        // themselves.
        return Collections.unmodifiableList(tools);
    }

    /**
     * Lets every tool take over the page's current state.
     */
    public void updateTools() {
        for (ITool tool : tools) {
            // Nest tools first take over the page's settings, then every tool refreshes from the
            // page manager.
            if (tool instanceof INestTool) {
                ((INestTool) tool).updateTool();
            }
            tool.updateProxy(pageManager);
        }
    }
}
