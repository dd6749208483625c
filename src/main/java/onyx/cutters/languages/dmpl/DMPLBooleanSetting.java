/*
 * Holds an on/off cutter option and writes it as a DMPL command ending in "=ON." or "=OFF.", with
 * a check box as its configuration view. createProxy registers a ConfigurationProxy with the
 * inherited proxy manager. updateProxy copies the enabled field into the box, and stateChanged
 * copies the box back into that field only while the option is user configurable, so the setting
 * and its boxes share that one field.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class DMPLBooleanSetting extends DMPLSetting{

    /**
     * Current on/off value. It is set by the constructor and setEnabled, and read by toByteString
     * and the proxy.
     */
    boolean enabled;

    private DMPLBooleanSetting(){
        super();
    }

    public DMPLBooleanSetting(DMPLSetting.ID settingID,
                              boolean enabled, boolean userconfigurable){

        super(settingID,userconfigurable);
        this.enabled=enabled;
    }
    
    public ByteString toByteString(){
        // Example: enabled true with settingID SMOOTHING yields "SET SMOOTHING=ON."
        ByteString temp=new ByteString("SET "+getCommand()+'=');
        if(enabled){
            return temp.add("ON.");
        }else{
            return temp.add("OFF.");
        }
    }

    final void setEnabled(boolean enabled){
        this.enabled=enabled;
    }


    public JComponent createProxy(UIProperty context, UIType type){
        // The context is compared by reference with the shared constant. Any other context gets a
        // fresh empty panel that is not registered with the proxy manager.
        if(context==CONFIGURATION_UI){
            return proxyManager.addProxy(new ConfigurationProxy(this));
        }        
        return new JPanel();
    }

    static class ConfigurationProxy extends JCheckBox implements ChangeListener,
    IVisualProxy {

        final DMPLBooleanSetting owner;

        public ConfigurationProxy(DMPLBooleanSetting owner){
            super();
            this.owner=owner;
            addChangeListener(this);
            // This is the check box's own setEnabled, not the setting's. It greys the box out when
            // the option is not user configurable.
            setEnabled(owner.userConfigurable);
        }

        public JComponent getComponent(){
            return this;
        }
        
        public void updateProxy(Object context){
            setSelected(owner.enabled);
        }

   
         /**
          * A JCheckBox also fires ChangeEvents on rollover and press, so the value may be
          * rewritten several times. It changes only when the selection does.
          */
         public void stateChanged(ChangeEvent e) {        
            // make sure this is actually the source of the event...
            if (e.getSource() == this) {
                // if settings are userConfigurable, then update the setting to reflect proxy settings
                if (owner.userConfigurable) {
                    owner.setEnabled(this.isSelected());
                }
            }
        }       
    }
}
