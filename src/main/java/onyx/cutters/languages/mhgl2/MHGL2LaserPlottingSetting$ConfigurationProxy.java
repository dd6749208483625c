/*
 * Shows a laser plotting setting as a checkbox; ticks are written back through the owner's
 * setValue, updateProxy resyncs from the owner's flag, and the box is disabled when the owner is
 * not user configurable.
 */
package onyx.cutters.languages.mhgl2;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;

class MHGL2LaserPlottingSetting$ConfigurationProxy extends JCheckBox implements ChangeListener, IVisualProxy {
   public MHGL2LaserPlottingSetting$ConfigurationProxy(MHGL2LaserPlottingSetting owner0) {
      super();
      owner = owner0;

      addChangeListener(this);
      setEnabled(owner.userConfigurable);
   }

   @Override
   public JComponent getComponent() {
      return this;
   }

   @Override
   public void updateProxy(Object state) {
      setSelected(owner.value);
   }

   @Override
   public void stateChanged(ChangeEvent e) {
      // Checkbox change events also fire for rollover and press, so this may resend an unchanged
      // selection.
      if (e.getSource() == this && owner.userConfigurable) {
         owner.setValue(this.isSelected());
      }
   }

   final MHGL2LaserPlottingSetting owner;
}
