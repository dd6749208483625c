/*
 * A tool panel that shows the proxy component of the page manager's cutter constraints, or a "no
 * cutter" label when there are none. The constraints are cached at construction. updateProxy
 * fetches them again, swaps them in only when they differ, then rebuilds the panel's content from
 * scratch.
 */
package onyx.preflight.nest.tools.cuttermarks;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

import onyx.core.cutter.CutterConstraints;
import onyx.core.util.ITool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.PageManager;

@LanguageResourceKey("preflight/cuttermarks")
public class CutterMarksTool extends JPanel implements ITool {

    VisualProxyManager proxyManager = new VisualProxyManager();
    PageManager pageManager;
    CutterConstraints cutterConstraints;

    public CutterMarksTool(PageManager pm) {
        pageManager = pm;
        cutterConstraints = pageManager.getCutterConstraints();
        initializeUI();
    }

    @Override
    public String getToolName() {
        return getString("cutter_marks_tool_name");
    }

    @Override
    public ImageIcon getToolIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/cut_small.png");
    }

    @Override
    public JMenu getToolMenu() {
        // This tool has no menu.
        return null;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void updateProxy(Object proxy) {
        CutterConstraints updTool = pageManager.getCutterConstraints();

        // An equal but distinct instance does not replace the cached one, so its already created
        // proxy keeps being used; a null from the page manager compares unequal and clears the
        // cache.
        if (cutterConstraints != null) {
            if (!cutterConstraints.equals(updTool)) {
                cutterConstraints = updTool;
            }
        } else {
            if (updTool != null)
                cutterConstraints = updTool;
        }

        // Clearing first stops repeated updates from stacking components.
        removeAll();

        if (cutterConstraints != null) {
            JComponent proxyPanel;

            // The proxy is created only on first use and reused afterwards.
            if (cutterConstraints.getProxy() == null) {
                proxyPanel = cutterConstraints.createProxy(null, null);
            } else {
                proxyPanel = cutterConstraints.getProxy();
            }

            if (proxyPanel != null) {
                add(proxyPanel, BorderLayout.CENTER);
            }
        } else {
            // With no constraint given, BorderLayout places the label in CENTER.
            add(new JLabel(getString("no_cutter")));
        }
        // Needed because the children of an already displayed container have changed.
        revalidate();
        repaint();
    }

    private void initializeUI() {
        this.setLayout(new BorderLayout());
        this.setOpaque(false);
    }

    private String getString(String key) {
        return Factory.getInstance().getString(CutterMarksTool.class, key);
    }
}
