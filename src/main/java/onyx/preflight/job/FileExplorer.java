package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import onyx.framework.ui.OnyxApp;

/**
 * A "File System" tab: browses the folders from the browse folder on, and adds the files that are
 * opened (double click or Enter) to the page as images.
 */
public class FileExplorer extends JPanel implements ActionListener {

    private final PageManager pageManager;
    private final JFileChooser chooser;

    public FileExplorer(PageManager pageManager) {
        this.pageManager = pageManager;
        setLayout(new BorderLayout());
        chooser = new JFileChooser(OnyxApp.getProperty("browse_dir"));
        chooser.setControlButtonsAreShown(false);
        chooser.setMultiSelectionEnabled(true);
        chooser.addActionListener(this);
        add(chooser, BorderLayout.CENTER);
    }

    public void actionPerformed(ActionEvent e) {
        if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
            File[] files = chooser.getSelectedFiles();
            if (files.length == 0 && chooser.getSelectedFile() != null) {
                files = new File[] { chooser.getSelectedFile() };
            }
            pageManager.createNewSources(files);
        }
    }
}
