/*
 * Holds the per-job cutting options for this cutter family: a name, a speed, standard or quality
 * mode, and a trim-label flag. It builds a Swing panel that edits them, and the panel writes
 * changes straight back into this object's fields. The name field copies every keystroke into
 * settingName. updateProxy and actionPerformed both read the radio buttons to set mode, so mode
 * always ends up as 0, 1 or 2 once a panel is shown.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class ZCCCutJobSetting extends AbstractCutterSetting {

    /**
     * Built from the working directory, then its parent directory, then Settings, using the
     * platform's separator.
     */
    private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
    private static final String APP_DATA_STORE = "CutServerAppData";

    // 0 = speed, 1 = standard, 2 = quality
    public int mode;
    public boolean UseCutterDefault;
    public boolean trimLabel;

    /**
     * New settings start in standard mode with trimming off.
     */
    public ZCCCutJobSetting () {
        this.initTransients();
        this.settingName = "Default";
        this.mode = 1;
        this.UseCutterDefault = false;
        this.trimLabel = false;

    }

     /**
      * Refreshing proxies puts the new name into each panel's name field, and that field's
      * listener writes the same text back to settingName.
      */
     @Override
    public void setName(String settingName){
         this.settingName = settingName;

         proxyManager.updateProxies();
       }



     @Override
    public JComponent createProxy(UIProperty property, UIType type) {

         return proxyManager.addProxy(new ConfigurationProxy());

     }

    /**
     * A single panel is built lazily on its first update and then reused, with constructed marking
     * that it exists and updating muting change events while it refreshes.
     */
    private class ConfigurationProxy extends JPanel
            implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

        private boolean constructed = false;
        private boolean updating = false;

        private JTextField nameField;
        private boolean firstTime = true;
        private JLabel layerInstructions;

        private JRadioButton modeSpeed;
        private JRadioButton modeStandard;
        private JRadioButton modeQuality;
        private JLabel trimLabelLabel;
        private JCheckBox trimLabelCheck;
 
        public ConfigurationProxy() {

        }

        @Override
        public JComponent getComponent() {
            return this;
        }

        @Override
        public void updateProxy(Object newUIvalue) {
            updating = true;


          if(!constructed){

            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            this.setOpaque(false);

            
            nameField = new JTextField();
            // The listener copies the text into settingName on every edit, so there is no separate
            // commit step for the name.
            nameField.getDocument().addDocumentListener(new LabelListener());
            nameField.addFocusListener(this);

            JLabel nameLabel = new JLabel(ZCCCutter.getString("name"));

            JPanel nameHolder = new JPanel();

            nameHolder.setOpaque(false);
            nameHolder.setLayout(new BorderLayout());

            nameHolder.add(nameLabel, BorderLayout.WEST);
            nameHolder.add(nameField, BorderLayout.CENTER);

            this.add(nameHolder);

            JPanel settingsPanel = new JPanel();

            settingsPanel.setBorder(getTitledBorder(ZCCCutter.getString("settings")));
            settingsPanel.setLayout(new SpringLayout());
            settingsPanel.setOpaque(false);

            JPanel modePanel  = new JPanel();
            modePanel.setBorder(getTitledBorder(ZCCCutter.getString("mode")));
            modePanel.setLayout(new SpringLayout());
            modePanel.setOpaque(false);

            JPanel etchedPanel = new JPanel();
            etchedPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            etchedPanel.setLayout(new SpringLayout());
            etchedPanel.setOpaque(false);

            JPanel scalePanel = new JPanel();
            scalePanel.setBorder(getTitledBorder(ZCCCutter.getString("scale")));
            scalePanel.setLayout(new SpringLayout());
            scalePanel.setOpaque(false);

            JPanel useCutterDefaultPanel = new JPanel();
            useCutterDefaultPanel.setLayout(new SpringLayout());
            useCutterDefaultPanel.setOpaque(false);
 

            modeSpeed  = new JRadioButton(ZCCCutter.getString("setting_speed"));
            modeStandard = new JRadioButton(ZCCCutter.getString("setting_standard"));
            modeQuality = new JRadioButton (ZCCCutter.getString("setting_quality"));


            modePanel.add(modeSpeed);
            modePanel.add(modeStandard);
            modePanel.add(modeQuality);

            ButtonGroup modeGroup = new ButtonGroup();

            modeGroup.add(modeSpeed);
            modeGroup.add(modeStandard);
            modeGroup.add(modeQuality);

            modeSpeed.addActionListener(this);
            modeStandard.addActionListener(this);
            modeQuality.addActionListener(this);

            // Standard is selected first as the default, then replaced when mode is 0 or 2; any
            // other value leaves standard selected, so a mode of 5 shows standard and the next
            // update writes 1 back.
            modeStandard.setSelected(true);


            if(ZCCCutJobSetting .this.mode  == 0)
                modeSpeed.setSelected(true);
             else  if(ZCCCutJobSetting.this.mode == 2)
                modeQuality.setSelected(true);
             else modeStandard.setSelected(true);


             // Three rows by one column matches the three radio buttons.
             LayoutUtil.makeCompactGrid(modePanel, 3, 1, 5, 5, 3, 3);

            trimLabelLabel = new JLabel(ZCCCutter.getString("trim_label"));

            trimLabelCheck = new JCheckBox();
 

            // The checkbox is set from trimLabel only while the panel is being built.
            trimLabelCheck.setSelected(ZCCCutJobSetting.this.trimLabel);

            trimLabelCheck.addActionListener(this);

            useCutterDefaultPanel.add(trimLabelCheck);
            useCutterDefaultPanel.add(trimLabelLabel);

            LayoutUtil.makeCompactGrid(useCutterDefaultPanel, 1, 2, 5, 5, 3, 3);

                  
            settingsPanel.add(useCutterDefaultPanel);
            settingsPanel.add(modePanel);

            settingsPanel.add(Box.createVerticalStrut(10));

            // The three cells are the trim-label row, the mode panel and a 10-pixel strut, in that
            // order.
            LayoutUtil.makeCompactGrid(settingsPanel, 3, 1, 5, 5, 3, 3);

            add(Box.createVerticalStrut(5));



            

            add(settingsPanel);
            
            
            
            add(Box.createVerticalStrut(5));
            constructed = true;

          }
          // Runs on every update, so a name changed through setName reaches each panel.
          nameField.setText(ZCCCutJobSetting .this.settingName);
          // Mode is read back from the radio buttons, not pushed to them, so after the first build
          // the panel's selection wins over any later change to mode.
          if(modeSpeed.isSelected())
             ZCCCutJobSetting .this.mode  = 0;
          else if(modeQuality.isSelected())
             ZCCCutJobSetting .this.mode  = 2;
          else ZCCCutJobSetting .this.mode  = 1;


          updating = false;

        }

        @Override
        public void stateChanged(ChangeEvent e) {
            if(updating)
                return;



         

        }


        @Override
        public void actionPerformed(ActionEvent e) {

         // Any action event, from a radio button or the checkbox, recomputes mode from whichever
         // radio button is selected.
         if(modeSpeed.isSelected())
             ZCCCutJobSetting .this.mode  = 0;
         else if(modeQuality.isSelected())
             ZCCCutJobSetting .this.mode  = 2;
         else ZCCCutJobSetting .this.mode  = 1;

  
         // trimLabel changes only when the event comes from its own checkbox.
         if(e.getSource() == trimLabelCheck && trimLabelCheck != null){
             ZCCCutJobSetting.this.trimLabel = trimLabelCheck.isSelected();
         }


         

        }


        @Override
        public void focusGained(FocusEvent e) {

            // Selects all the text only on the name field's first focus, so later clicks can place
            // the caret normally.
            if(e.getSource() == nameField)
                if(firstTime){
                    nameField.selectAll();
                    firstTime = false;
                }

        }

        @Override
        public void focusLost(FocusEvent e) {


        }
        private Border getTitledBorder(String title){
               return BorderFactory.createCompoundBorder(
                        new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),title),
                                          BorderFactory.createEmptyBorder(5,5,5,5));

        }

         /**
          * All three callbacks copy the whole current text into settingName, whatever part of the
          * document changed.
          */
         private class LabelListener implements DocumentListener{


        @Override
        public void insertUpdate(DocumentEvent e) {

            ZCCCutJobSetting .this.settingName = nameField.getText();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {

             ZCCCutJobSetting .this.settingName = nameField.getText();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {

              ZCCCutJobSetting .this.settingName = nameField.getText();
        }

        }

        
    }


}
