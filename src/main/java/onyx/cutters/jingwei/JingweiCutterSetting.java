/*
 * Holds the options for one cutter setting, chiefly whether output is rotated by 180 degrees, and
 * builds Swing panels that edit them. Each createProxy call makes a new ConfigurationProxy passed
 * through proxyManager. Its updateProxy builds the checkbox on the first call, and ticking the
 * checkbox writes straight into the outer rotate180 field. The two setter methods dispatch through
 * activeDelegate, so their bodies run only on the invocation that queueActiveMethod does not
 * queue.
 */
package onyx.cutters.jingwei;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class JingweiCutterSetting extends AbstractCutterSetting {
  public boolean rotate180;
  public boolean useRailFiducials;

  /**
   * The defaults are the name "Default" and no rotation; useRailFiducials keeps Java's false
   * default.
   */
  public JingweiCutterSetting() {
    initTransients();
    settingName = "Default";
    rotate180 = false;
  }



  // TODO: implement this
  public void setForceConstraints(final int minForce, final int maxForce, final int forceIncrement) {
    // When queueActiveMethod returns true, the call has been wrapped in a message that re-invokes
    // this method later with the same arguments, and this invocation returns at once; only the
    // un-queued invocation reaches updateProxies.
    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() {
        setForceConstraints(minForce, maxForce, forceIncrement);
      }
    }))
      return;

    proxyManager.updateProxies();
  }

  private void setAcceleration(final int accel) {
    // Same dispatch as setForceConstraints: a queued call returns here, and the message repeats it
    // with the same accel.
    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() {
        setAcceleration(accel);
      }
    }))
      return;

    proxyManager.updateProxies();
  }

  /**
   * Unlike the setters above, this writes and refreshes on the calling thread without going
   * through activeDelegate.
   */
  public void setName(String name) {
    this.settingName = name;
    proxyManager.updateProxies();
  }

  /**
   * property and type are ignored, so every call builds a separate ConfigurationProxy and several
   * panels can edit the same setting.
   */
  public JComponent createProxy(UIProperty property, UIType type) {
    return proxyManager.addProxy(new ConfigurationProxy());
  }

  private class ConfigurationProxy
    extends JPanel
    implements ActionListener, FocusListener, ChangeListener, IVisualProxy
  {
    private boolean constructed = false;
    private boolean updating = false;
    private boolean firstTime = true;

    private JLabel rotate180Label;
    private JCheckBox rotate180Check;

    public JComponent getComponent() {
      return this;
    }

    public void updateProxy(final Object modified) {
      // updating stays true while the components are built, so stateChanged ignores any events
      // raised meanwhile; constructed limits the build to the first call, and later calls leave
      // the existing checkbox as it is.
      updating = true;
      if (!constructed) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);

        JPanel ctrl_panel = new JPanel();
        ctrl_panel.setLayout(new SpringLayout());
        ctrl_panel.setOpaque(false);

        rotate180Label = new JLabel(JingweiCutter.getString("rotate_180"));
        rotate180Check = new JCheckBox();
        rotate180Check.addActionListener(this);

        ctrl_panel.add(rotate180Check);
        ctrl_panel.add(rotate180Label);

        // The checkbox starts from the current rotate180 value, which is read only at build time.
        rotate180Check.setSelected(JingweiCutterSetting.this.rotate180);

        LayoutUtil.makeCompactGrid(ctrl_panel,
                                   1, 2,
                                   5, 5,
                                   3, 3);

        add(Box.createVerticalStrut(5));
        add(ctrl_panel);
        add(Box.createVerticalStrut(5));

        constructed = true;
      }
      updating = false;
    }

    public void stateChanged(ChangeEvent changeEvent) {
      if (updating)
        return;
    }

    public void actionPerformed(ActionEvent actionEvent) {
      // Writes the checkbox state straight into the outer setting's rotate180 field, with no
      // queuing and no proxy refresh.
      if (actionEvent.getSource() == rotate180Check) {
        if (rotate180Check != null)
          rotate180 = rotate180Check.isSelected();
      }
    }

    public void focusGained(FocusEvent focusEvent) {
    }

    public void focusLost(FocusEvent focusEvent) {
    }

    private Border getTitledBorder(String title) {
      return BorderFactory.createCompoundBorder(
        new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
        BorderFactory.createEmptyBorder(5,5,5,5));
    }

    private class LabelListener implements DocumentListener {
      public void changedUpdate(DocumentEvent documentEvent) { }
      public void insertUpdate(DocumentEvent documentEvent) { }
      public void removeUpdate(DocumentEvent documentEvent) { }
    }
  }

}
