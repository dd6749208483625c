/*
 * Shows a ConfigurePrinterCapabilitiesPanel, opened at the given tab, in a resizable dialog whose
 * title comes from the mediamanager/controls resources. Accept saves the printer that was passed
 * in, if there is one, and closes the dialog. Cancel closes it without saving.
 */
package onyx.mediamanager.controls;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.mediamanager.steps.ConfigurePrinterCapabilitiesPanel;
import onyx.mediamanager.steps.ConfigurePrinterCapabilitiesPanel.TAB;
import onyx.printer.IPrinter;

@LanguageResourceKey("mediamanager/controls")
public class PrinterCapabilitiesDialog extends BasicDialog implements DialogListener {

    private IPrinter printer;

    public PrinterCapabilitiesDialog(JComponent parent, IPrinter printer, TAB initialTabToDisplay) {
        super(parent, true);
        this.printer = printer;
        setTitle(getString("configure_printer_capabilities"));
        setIconsOnButtons(false);
        setAcceptVisible(true);
        setDefaultButton(0);
        // Dispose on action is turned off, so accept and cancel each call dispose themselves once
        // their own work is done.
        setDisposeOnAction(false);
        setListener(this);
        setResizable(true);

        ConfigurePrinterCapabilitiesPanel configureCapabilitiesPanel = new ConfigurePrinterCapabilitiesPanel(initialTabToDisplay);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.add(configureCapabilitiesPanel);
        setView(mainPanel);
    }

    @Override
    public void accept() {
        // A null printer is allowed. Accept then only closes the dialog, and nothing is saved.
        if (printer != null) {
            printer.save();
        }
        dispose();
    }

    @Override
    public void cancel() {
        // Nothing is saved on this path, so the printer's own save is reached only through accept.
        dispose();
    }

    @Override
    public void help() {
    }

    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(PrinterCapabilitiesDialog.class, key);
    }

}
