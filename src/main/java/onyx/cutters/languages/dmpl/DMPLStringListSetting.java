/*
 * Holds an option whose value is chosen from a fixed array of strings, and writes it as "SET
 * <command>=<currentString>.". Its combo-box proxy lists validStrings. updateProxy selects
 * currentString and sets the enabled state, with an updating flag raised so its own item events
 * are ignored. A user's selection is copied back into currentString.
 */
package onyx.cutters.languages.dmpl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class DMPLStringListSetting extends DMPLSetting{

    /**
     * The empty-array default is replaced by the public constructor's argument.
     */
    String[] validStrings = new String[0];
    String currentString;

    private DMPLStringListSetting(){
        super();
    }


    public DMPLStringListSetting(DMPLSetting.ID settingID, String[] validStrings,
                                 String currentString, boolean userconfigurable){

        super(settingID,userconfigurable);
        this.validStrings=validStrings;
        // currentString is not checked against validStrings; toByteString writes it as given.
        this.currentString=currentString;

    }

    ByteString toByteString(){
        // Example: settingID EMULATION with currentString "X" yields "SET EMULATION=X."
        return new ByteString("SET "+getCommand()+'='+currentString+'.');
    }

    public JComponent createProxy(UIProperty context, UIType type){
        if(context==CONFIGURATION_UI){
            return proxyManager.addProxy(new ConfigurationProxy(this));
        }
        return new JPanel();
    }

    static class ConfigurationProxy extends JComboBox implements ItemListener,
    IVisualProxy {

        final DMPLStringListSetting owner;
        /**
         * Raised only inside updateProxy, so that selection changes made by code are not taken as
         * user choices.
         */
        private boolean updating=false;
        DefaultComboBoxModel model;

        public ConfigurationProxy(DMPLStringListSetting owner){
            super();
            this.owner=owner;

            // The model is built once from the array at construction. The proxy's list is fixed
            // from then on.
            model=new DefaultComboBoxModel(owner.validStrings);
            this.setModel(model);
            this.addItemListener(this);

        }

        public JComponent getComponent(){
            return this;
        }
        public void updateProxy(Object context) {            
            updating = true;            

            // The enabled state is applied only here, not in the constructor. Until the first
            // updateProxy, the combo box is enabled whatever userConfigurable is.
            this.setEnabled(owner.userConfigurable);
            // Selecting an item fires item events, which itemStateChanged discards while updating
            // is true.
            model.setSelectedItem(owner.currentString);
               
            updating = false;
        }


        public void itemStateChanged(ItemEvent e) {
            if (updating) {
                return;
            }
            // A selection change fires DESELECTED for the old item and SELECTED for the new one.
            // Only the SELECTED event updates the setting.
            if (e.getSource() == this && e.getStateChange() == ItemEvent.SELECTED) {
                Object selected = this.getSelectedItem();
                if (selected != null && selected instanceof String) {
                    owner.currentString = (String)selected;
                }
            }
        }
    }
}
