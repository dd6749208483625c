/*
 * Holds the MultiVision cutter's device options, chiefly rotate180, which the driver reads to
 * decide whether to turn the job before export. It also builds a Swing panel for editing that
 * option. Panels made by createProxy are registered with proxyManager, and setName and the queued
 * setters call updateProxies so each registered panel refreshes. The panel's checkbox writes
 * straight into this object's field.
 */
package onyx.cutters.icut;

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

public class MultiVisionCutterSetting extends AbstractCutterSetting {

    public boolean rotate180 = false;
    public boolean useRailFiducials;

    public MultiVisionCutterSetting () {
        this.initTransients();
        this.settingName = "Default";
        this.rotate180 = false;

    }


     /**
      * When queueActiveMethod returns true, the call is handed off as a message whose action calls
      * this same method again, and the method returns at once. Only when it returns false does the
      * body run, refreshing the proxies; min, max and step are not stored.
      */
     public void setForceConstraints(final int min, final int max, final int step){

         if(activeDelegate.queueActiveMethod(new IActiveMessage(){


            public void performAction() {

                setForceConstraints(min,max,step);
            }

         }))
        return;



           proxyManager.updateProxies();
       }

      /**
       * Follows the same queue-or-run pattern as setForceConstraints, and the value is not stored.
       */
      private void setAcceleration(final int value){

         if(activeDelegate.queueActiveMethod(new IActiveMessage(){


            public void performAction() {

                setAcceleration(value);
            }

         }))
        return;



           proxyManager.updateProxies();
       }
        /**
         * Unlike the setters above, this runs directly on the caller's thread with no queueing.
         */
        public void setName(String name){
         this.settingName = name;

         proxyManager.updateProxies();
       }



     public JComponent createProxy(UIProperty property, UIType type) {
         
         // Each call builds and registers a new panel whatever the property or type, so several
         // panels can edit the same setting at once.
         return proxyManager.addProxy(new ConfigurationProxy());

     }

    private class ConfigurationProxy extends JPanel
            implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

        private boolean constructed = false;
        private boolean updating = false;
        private boolean firstTime = true;

  
        private JLabel rotate180Label;
        private JCheckBox rotate180Check;
 
        public ConfigurationProxy() {

        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * The panel is built on the first call only, guarded by constructed; later calls do
         * nothing but toggle updating.
         */
        public void updateProxy(Object newUIvalue) {
            updating = true;


          if(!constructed){

            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            this.setOpaque(false);



            JPanel forcePanel = new JPanel();

            forcePanel.setLayout(new SpringLayout());
            
            forcePanel.setOpaque(false);

            rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));

            rotate180Check = new JCheckBox();


            
 

            rotate180Check.addActionListener(this);
            
            forcePanel.add(rotate180Check);
            forcePanel.add(rotate180Label);


            // The checkbox takes rotate180 only when the panel is first built, so later changes to
            // the field are not reflected in a panel that already exists.
            rotate180Check.setSelected(MultiVisionCutterSetting.this.rotate180);

            // One row by two columns matches the checkbox and label just added; the grid needs
            // exactly rows times columns children.
            LayoutUtil.makeCompactGrid(forcePanel, 1, 2, 5, 5, 3, 3);




            add(Box.createVerticalStrut(5));



 

            add(forcePanel);
            


            add(Box.createVerticalStrut(5));
            constructed = true;

          }
          updating = false;

        }
       public void stateChanged(ChangeEvent e) {
            // updating is true only while updateProxy runs, so changes caused by building the
            // panel are ignored here.
            if(updating)
                return;



         

        }


        public void actionPerformed(ActionEvent e) {

         // The source check means only the rotate checkbox changes rotate180.
         if(e.getSource() == rotate180Check && rotate180Check != null){
            MultiVisionCutterSetting.this.rotate180 = rotate180Check.isSelected();
         }


         

        }


        public void focusGained(FocusEvent e) {

            

        }

        public void focusLost(FocusEvent e) {


        }
        /**
         * Wraps a lowered etched titled border around a 5-pixel empty inset.
         */
        private Border getTitledBorder(String title){
               return BorderFactory.createCompoundBorder(
                        new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),title),
                                          BorderFactory.createEmptyBorder(5,5,5,5));

        }

         private class LabelListener implements DocumentListener{


        public void insertUpdate(DocumentEvent e) {

            
        }

        public void removeUpdate(DocumentEvent e) {


        }

        public void changedUpdate(DocumentEvent e) {
            
        }

        }

        
       

    }
}
