/*
 * Scrollable panel stacking one list proxy for each cutter file list of its CutterFileListManager.
 * Each updateProxy call discards the previous scroll pane and rebuilds it from the manager's
 * current fileLists. A new list proxy is therefore created for every file list on each refresh.
 */
package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

/**
 * Scrollable panel stacking the list proxies of all cutter file lists of a CutterFileListManager.
 */
class CutterFileListManager$UIProxy extends JPanel implements IVisualProxy {
    private JScrollPane sp;
    /**
     * Never assigned here, so it stays null; a Swing component with a null background takes its
     * parent's background.
     */
    private Color backgroundColor;
	final CutterFileListManager fileListManager;
   
	public CutterFileListManager$UIProxy(CutterFileListManager fileListManager) {
        super();
		this.fileListManager = fileListManager;
		this.setBackground(backgroundColor);
        this.setLayout(new StackedBorderLayout());
    }
	
	public JComponent getComponent() {
		return this;
	}
	
    public void updateProxy(Object message) {
        // Null on the first update; later calls remove the old scroll pane so that only one sits
        // in the center.
        if (sp != null) {
            this.remove(sp);
        }

        JPanel p = new JPanel();
        p.setBackground(backgroundColor);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        
        // Uses the manager's fileLists in their current order, which buildFileLists sorts by
        // cutter description.
        for (CutterFileList fileList : fileListManager.fileLists) {
            p.add(fileList.createProxy(CutterFileList.UI_LISTPROXY, UIType.UI_NORMAL));
        }

        // add the panel to a scroll pane
        sp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
        		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp.setBorder(null);
        
        // add scroll pane
        this.add(sp, BorderLayout.CENTER);

        // The child components changed, so the panel is laid out again before repainting.
        this.validate();
        this.repaint();
    }
}
