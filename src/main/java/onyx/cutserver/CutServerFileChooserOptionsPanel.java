/*
 * Supplies the file chooser's accessory panel, a titled combo listing every cutter instance
 * grouped by sorted cutter type. The constructor registers the panel as a component and property
 * listener on the chooser, fills the chooser's list model and the combo together, and selects the
 * first entry when one exists. The chooser reads the combo selection when the user approves.
 */
package onyx.cutserver;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import onyx.core.cutter.CutProvider;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterType;
import onyx.framework.controls.comboboxes.GenericComboBox;

@SuppressWarnings("unused")
class CutServerFileChooserOptionsPanel extends JPanel implements ComponentListener, PropertyChangeListener
{
   final CutServerFileChooser chooser;

   public CutServerFileChooserOptionsPanel(CutServerFileChooser fileChooser, JFileChooser m_fileChooser)
   {
      super();

      chooser = fileChooser;
      
      setLayout(new FlowLayout()); 
      
      TitledBorder previewTitleBorder = BorderFactory.createTitledBorder(CutServerFileChooser.getString("select_cutter"));
      Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);   
      Border previewBorder = BorderFactory.createCompoundBorder(emptyBorder, previewTitleBorder);
      setBorder(previewBorder);
 
      chooser.addComponentListener(this);
      m_fileChooser.addPropertyChangeListener(this);

      // The list model is created on the chooser itself, so each new panel replaces the chooser's
      // previous model.
      chooser.listModel = new DefaultListModel<CutServerFileChooserCutterListEntry>();
      chooser.listModel.clear();
      
     cutterCombo = new GenericComboBox<CutServerFileChooserCutterListEntry>();
     cutterCombo.setFocusable(false);
     cutterCombo.setEnabled(true);

     CutProvider cp = CutProvider.getInstance();
     // Copied into a list so it can be sorted; sorting relies on the cutter types' natural
     // ordering.
     List<ICutterType> allCutterTypes = new ArrayList(cp.getAllCutterTypes());
     Collections.sort(allCutterTypes);
     for (ICutterType ct : allCutterTypes)
     {
        for (ICutter cutter : ct.getCutterInstances())
        {
           // The list model and the combo each receive their own entry object for the same cutter
           // and type.
           chooser.listModel.addElement(new CutServerFileChooserCutterListEntry(chooser, cutter, ct));
           cutterCombo.addItem(new CutServerFileChooserCutterListEntry(chooser, cutter, ct));
        }
     }
     // Selects the first cutter only when cutter instances exist, since index 0 is invalid
     // for an empty combo.
     if (cutterCombo.getItemCount() > 0)
        cutterCombo.setSelectedIndex(0);
     
     add(cutterCombo);

    }

    GenericComboBox<CutServerFileChooserCutterListEntry> cutterCombo;

    /** 
     * Property changes of the file chooser need no handling here.
     * @see PropertyChangeListener
     */
    public void propertyChange(PropertyChangeEvent ev) 
    {
    }

    private BufferedImage bi = null;

    public Dimension getPreferredSize() 
    {
        // Width is the combo's preferred width plus 14, with a floor of 150; height is fixed at
        // 150. Example: a 120 wide combo gives 134, raised to 150, while a 200 wide combo gives
        // 214.
        Dimension d = new Dimension(cutterCombo.getPreferredSize().width, 150);
        d.width += 14;
        return (d.width < 150 ? new Dimension(150, d.height) : d);
    }
 
    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    public void componentResized(ComponentEvent e) { }
    public void componentShown(ComponentEvent e) { }
}
