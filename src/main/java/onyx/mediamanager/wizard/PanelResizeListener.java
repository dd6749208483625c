package onyx.mediamanager.wizard;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

import onyx.framework.ui.OnyxApp;

/**
 * Remembers the size of the wizard's main panel, for later wizards and in the settings
 * (wizard_size_width / wizard_size_height).
 */
class PanelResizeListener extends ComponentAdapter
{
    private final BasicWizardManager manager;
    private final JPanel panel;

    PanelResizeListener(BasicWizardManager manager, JPanel panel)
    {
        this.manager = manager;
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        BasicWizardManager.wizardWidth = panel.getWidth();
        BasicWizardManager.wizardHeight = panel.getHeight();
        OnyxApp.setProperty("wizard_size_width", String.valueOf(BasicWizardManager.wizardWidth));
        OnyxApp.setProperty("wizard_size_height", String.valueOf(BasicWizardManager.wizardHeight));
        manager.validate();
    }
}
