/*
 * Pairs an HPGL setting with a flag saying whether it is used, and shows both in one Swing panel.
 * The panel has a check box for the flag above the wrapped setting's own configuration panel. The
 * check box writes isUsed directly, and each update copies isUsed back into it.
 */
package onyx.cutters.generichpgl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

public class GenericHPGLSetting implements IVisualProxyProvider {
    
    /**
     * Transient and rebuilt by initTransients, since Java serialization does not keep it.
     */
    private transient VisualProxyManager proxyManager;    
    
    public HPGLSetting setting;
    public boolean isUsed;
    
    /**
     * Every construction runs initTransients, so the proxy manager exists before any panel is
     * requested.
     */
    private GenericHPGLSetting() {
        initTransients();
    }
    
    public GenericHPGLSetting(HPGLSetting setting, boolean isUsed) {
        this();
        this.setting = setting;
        this.isUsed = isUsed;
    }
    
    public void initTransients() {
        proxyManager = new VisualProxyManager();    
    } 
    
    /**
     * Ignores both arguments: every call registers and returns a new configuration panel.
     */
    public JComponent createProxy(UIProperty property, UIType uiType) {
        return proxyManager.addProxy(new ConfigurationProxy());                               
    }
    
    private class ConfigurationProxy extends JPanel implements ActionListener, IVisualProxy {       

        public JComponent getComponent() { return this; }

        private boolean constructed = false;
        
        private JCheckBox usedCheckBox;
        
        public void updateProxy(Object state) {
            if (!constructed) {
                usedCheckBox = new JCheckBox(GenericHPGLCutter.getString("enabled"));
                usedCheckBox.addActionListener(this);
                Border border = BorderFactory.createEmptyBorder(5,5,5,5);
                CompoundBorder border2 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), border);
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setBorder(border2);
                add(Box.createVerticalGlue());
                add(usedCheckBox);
                add(Box.createVerticalStrut(5));                                
                // The wrapped setting is asked for its configuration panel once, when this panel
                // is first built, so setting must be non-null by then.
                add(setting.createProxy(HPGLSetting.CONFIGURATION_UI, UIType.UI_NORMAL));                 
                add(Box.createVerticalGlue());
                constructed = true;
            }
            
            // Runs on every update, so a change to the public isUsed field shows after the next
            // refresh.
            usedCheckBox.setSelected(isUsed);
        }
        
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == usedCheckBox) {
                isUsed = usedCheckBox.isSelected();
            }
        }
    }
}
