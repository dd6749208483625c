/*
 * Holds a free-text option and writes it as "SET <command>=<value>.". Its proxy is a text field:
 * updateProxy copies value into the field and sets the enabled state. focusLost copies the text
 * back when the option is user configurable, so edits reach the setting only once the field loses
 * focus.
 */
package onyx.cutters.languages.dmpl;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class DMPLStringSetting extends DMPLSetting{

    /**
     * Free text with no validation. toByteString writes it exactly as stored.
     */
    String value;

    private DMPLStringSetting(){
        super();
    }

    public DMPLStringSetting(DMPLSetting.ID settingID,
                             String value, boolean userconfigurable){

        super(settingID,userconfigurable);
        this.value=value;
    }

    public ByteString toByteString(){
        // Example: value "ABC" with settingID TOOL yields "SET TOOL=ABC."
        return new ByteString("SET "+getCommand()+'='+value+'.');
    }

    public JComponent createProxy(UIProperty context, UIType type){
        if(context==CONFIGURATION_UI){
            return proxyManager.addProxy(new ConfigurationProxy(this));
        }
        return new JPanel();
    }

    public static class ConfigurationProxy extends JTextField implements FocusListener,
    IVisualProxy {

        final DMPLStringSetting owner;

        public ConfigurationProxy(DMPLStringSetting owner){
            super();
            this.owner=owner;
            // The field listens to its own focus events. Typing or pressing Enter does not update
            // the setting; only losing focus does.
            this.addFocusListener(this);
        }

        public JComponent getComponent(){
            return this;
        }
        public void updateProxy(Object context) {                        
           this.setEnabled(owner.userConfigurable);
           // setText fires document events but no focus events, so refreshing the field does not
           // write back to the owner.
           this.setText(owner.value);
        }
        public void focusGained(FocusEvent e) {
            
        }

        /**
         * Text still being edited when toByteString runs is not included until the field loses
         * focus.
         */
        public void focusLost(FocusEvent e) {
            if (owner.userConfigurable) {
                owner.value = this.getText();
            }            
        }

    }

}
