/*
 * Holds a choice of one tool from a supported list, and writes it as "SET <command>=<tool
 * command>.". It writes an empty ByteString when the tool has no command. Its combo-box proxy
 * rebuilds its items from supportedTools on each updateProxy and selects currentTool. An updating
 * flag suppresses the item events that this rebuild fires. Only user selections of a DMPLTool
 * replace currentTool.
 */
package onyx.cutters.languages.dmpl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class DMPLToolSetting extends DMPLSetting {

    /**
     * Copied from the constructor's array in order. Later changes to that array do not affect this
     * list.
     */
    LinkedList<DMPLTool> supportedTools = new LinkedList<DMPLTool>();

    DMPLTool currentTool;

    private DMPLToolSetting() {
        super();
    }

    public DMPLToolSetting(DMPLSetting.ID settingID,
                           DMPLTool[] supportedTools, DMPLTool currentTool,
                           boolean userconfigurable) {

        super(settingID, userconfigurable);

        // A null supportedTools array throws NullPointerException here.
        for (DMPLTool tool : supportedTools) {
            this.supportedTools.add(tool);
        }

        this.currentTool = currentTool;
    }

    ByteString toByteString() {
        // currentTool must be non-null, or this throws NullPointerException.
        String toolCommand = currentTool.getToolCommand();
        if (toolCommand != null) {
            return new ByteString("SET " + getCommand() + '=' + toolCommand + '.');
        }
        // An empty ByteString adds no command, so the option is skipped when its tool has no
        // command word.
        return new ByteString("");

    }

    public JComponent createProxy(UIProperty context, UIType type) {
        if (context == CONFIGURATION_UI) {
            return proxyManager.addProxy(new ConfigurationProxy(this));
        }
        return new JPanel();
    }

    static class ConfigurationProxy extends JComboBox implements ItemListener,
        IVisualProxy {

        final DMPLToolSetting owner;
        boolean updating = false;        
        
        public ConfigurationProxy(DMPLToolSetting owner) {
            super();
            this.owner = owner;                        
            this.addItemListener(this);                        
        }

        public JComponent getComponent() {
            return this;
        }


        public void updateProxy(Object context) {
            updating = true;
            
            // Adding the first item into an empty combo box selects it and fires item events. The
            // updating flag stops those from overwriting currentTool with the first supported
            // tool.
            this.removeAllItems();
            for (DMPLTool toolType : owner.supportedTools) {
                this.addItem(toolType);
            }
            // Matching uses DMPLTool.equals, so any tool of the same type selects the listed
            // entry.
            this.setSelectedItem(owner.currentTool);


            this.setEnabled(owner.userConfigurable);
            updating = false;
        }

        public void itemStateChanged(ItemEvent e) {
            if (updating) {
                return;
            }
            if (e.getSource() == this && e.getStateChange() == ItemEvent.SELECTED) {
                Object selected = this.getSelectedItem();
                // Items are the DMPLTool objects added in updateProxy, so the instanceof test
                // passes for them. A null selection is ignored.
                if (selected != null && selected instanceof DMPLTool) {
                    owner.currentTool = (DMPLTool)selected;
                }
            }
        }
    }
}
