/*
 * Gives a force setting a spinner editor: the spinner is bounded by the owner's value, minimum,
 * maximum and step, edits are written back through the owner's setValue, and updateProxy copies
 * the owner's value back in. It is disabled when the owner is not user configurable.
 */
package onyx.cutters.languages.mhgl2;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;

class MHGL2ForceSetting$ConfigurationProxy extends JSpinner implements ChangeListener, IVisualProxy {
   SpinnerNumberModel model;

   public MHGL2ForceSetting$ConfigurationProxy(MHGL2ForceSetting owner0) {
      super();
      owner = owner0;

      // SpinnerNumberModel throws IllegalArgumentException if the owner's value lies outside
      // minimum..maximum.
      model = new SpinnerNumberModel(owner.value, owner.minimum, owner.maximum, owner.step);
      setModel(model);
      addChangeListener(this);
      setEnabled(owner.userConfigurable);
   }

   @Override
   public JComponent getComponent() {
      return this;
   }

   @Override
   public void updateProxy(Object state) {
      // The model fires a change only when the value differs, so the echo through stateChanged
      // stops once both agree.
      model.setValue(owner.value);
   }

   @Override
   public void stateChanged(ChangeEvent e) {
      if (e.getSource() == this && owner.userConfigurable) {
         owner.setValue(((Integer) model.getValue()).intValue());
      }
   }

   final MHGL2ForceSetting owner;
}
