/*
 * Holds the per-layer options for the Elitron cutter: a setting name and the index of the chosen
 * tool. Its panel is built lazily on the first updateProxy call. It lists tool names parsed from
 * ElitronTools.xml, found in a Settings/CutServerAppData folder beside the working directory, and
 * writes the chosen index into toolSelected, while name edits go into settingName.
 * ElitronCutterDriver.open uses toolSelected as an index into the same tool list and, plus one, as
 * the tool number it writes for each layer.
 */
package onyx.cutters.elitron;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
import onyx.cutters.languages.zcc.MediaMatchZCCParserNew;
import onyx.cutters.languages.zcc.ZCCMediaMatch;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class ElitronCutLayerSetting extends AbstractCutterSetting {
    public int toolSelected;     // index of the selected tool in ElitronTools.xml
    /**
     * Resolves to the working directory's parent plus Settings; with user.dir set to /opt/app/bin
     * the result is /opt/app/bin/../Settings.
     */
    private final static String ROOT_DATA_STORE = System.getProperty("user.dir")+File.separator+".."+File.separator+"Settings";
    /**
     * Subfolder of ROOT_DATA_STORE that holds the tool list file and the ZCC match file.
     */
    private static final String APP_DATA_STORE = "CutServerAppData";

    public ElitronCutLayerSetting() {
        initTransients();
        settingName = "Default";
    }

    /**
     * Edits typed in the panel change settingName without a refresh, whereas setName also asks
     * proxyManager to update its panels.
     */
    public void setName(String name) {
        settingName = name;
        proxyManager.updateProxies();
    }

    /**
     * As with the job panel, each instance reads and writes the outer setting's fields directly,
     * so several panels share toolSelected and settingName.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener,
        FocusListener, ChangeListener, IVisualProxy {

       private boolean constructed = false;
       private boolean updating = false;
       private JTextField nameField;
       private boolean firstTime = true;
       private JComboBox toolCombo;
       /**
        * Filled from the parser during the first build. It may be null, in which case the loop
        * below adds nothing and the combo box stays empty.
        */
       private String[] ToolList;

       ConfigurationProxy() {
       }

       public JComponent getComponent() {
           return this;
       }

       /**
        * Builds the widgets once, then refreshes only the name field on each call. The tool file
        * is read only during that first build, so later changes to the file are not shown in an
        * existing panel.
        */
       public void updateProxy(Object data) {
           updating = true;
           if (!constructed) {
               setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
               setOpaque(false);
               nameField = new JTextField();
               nameField.getDocument().addDocumentListener(new LabelListener());
               nameField.addFocusListener(this);
               JLabel nameLabel = new JLabel(ElitronCutter.getString("name"));
               JPanel namePanel = new JPanel();
               namePanel.setOpaque(false);
               namePanel.setLayout(new BorderLayout());
               namePanel.add(nameLabel,BorderLayout.WEST);
               namePanel.add(nameField,BorderLayout.CENTER);
               add(namePanel);

               JPanel toolPanel = new JPanel();
               toolPanel.setLayout(new SpringLayout());
               toolPanel.setOpaque(false);

               // collect a list of tools from the ElitronTools.xml
               ToolFileElitronXMLParser ToolParser = new ToolFileElitronXMLParser(null);

               // The file path is joined with File.separator, like ROOT_DATA_STORE, so it names the
               // file the tool dialog saves.
               ToolList = ToolParser.parse(new String(ROOT_DATA_STORE+File.separator+APP_DATA_STORE+File.separator+"ElitronTools.xml"));
               JLabel toolLabel = new JLabel("Tool");
               toolCombo = new JComboBox();
               toolCombo.setEditable(false);
               // Adds at most the first 11 entries of ToolList; a missing or shorter list adds
               // fewer.
               for(int k=0;ToolList!=null && k<ToolList.length && k<11;k++)
               {
                   toolCombo.addItem(ToolList[k]);
               }
               // toolSelected is applied only when it lies within the range the combo box was
               // just filled with.
               if (toolSelected < toolCombo.getItemCount()) {
                   toolCombo.setSelectedIndex(toolSelected);
               }
               // The listener is attached after filling and selecting, so those steps cannot
               // overwrite toolSelected. For example, with 11 tools and toolSelected 15, the box
               // shows its first item but toolSelected stays 15 until the user picks a tool.
               toolCombo.addActionListener(this);

               JPanel toolNamePanel = new JPanel();

               toolNamePanel.setLayout(new BoxLayout(toolNamePanel, BoxLayout.X_AXIS));
               toolNamePanel.add(toolLabel);
               toolNamePanel.add(Box.createHorizontalStrut(5));
               toolNamePanel.add(toolCombo);
               toolNamePanel.add(Box.createHorizontalGlue());

               add(Box.createVerticalStrut(5));
               add(toolNamePanel);
               add(Box.createVerticalStrut(5));

               // Once this is set, later calls skip the block above, so the tool file is not
               // parsed again and no widgets are added twice.
               constructed = true;
           }
           nameField.setText(settingName);
           updating = false;
       }

       public void stateChanged(ChangeEvent evt) {
           if (updating) {
               return;
           }

       }

       /**
        * Stores the combo box's selected index, which is -1 when nothing is selected.
        */
       public void actionPerformed(ActionEvent evt) {
           if (evt.getSource() == toolCombo ) {
                toolSelected = toolCombo.getSelectedIndex();
               return;
           }

       }

       /**
        * Selects the whole name only on the first focus gain, so typing replaces a default such as
        * "Default" once, while later focus keeps the caret.
        */
       public void focusGained(FocusEvent e) {
           if (e.getSource() == nameField && firstTime) {
               nameField.selectAll();
               firstTime = false;
           }
       }

       public void focusLost(FocusEvent e) {
       }

       private class LabelListener implements DocumentListener {
           public void insertUpdate(DocumentEvent e) {
               settingName = nameField.getText();
           }

           public void removeUpdate(DocumentEvent e) {
               settingName = nameField.getText();
           }

           public void changedUpdate(DocumentEvent e) {
               settingName = nameField.getText();
           }
       }

       /**
        * Builds a lowered etched border titled with name, wrapped around an empty inset of 5
        * pixels on every side.
        */
       private Border getTitledBorder(String name) {
           return BorderFactory.createCompoundBorder(
                   new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), name),
                   BorderFactory.createEmptyBorder(5, 5, 5, 5));
       }

       /**
        * Parses ZCCmatch.xml from the same folder as the tool file and returns whatever the parser
        * yields; the setting's fields are left untouched.
        */
       public ZCCMediaMatch readMediaMatch() {
           String zccFileName = new String(ROOT_DATA_STORE+File.separator+APP_DATA_STORE+File.separator+"ZCCmatch.xml");
           MediaMatchZCCParserNew mediaMatchZCCFileParser = new MediaMatchZCCParserNew(null);
           ZCCMediaMatch mediaMatch=null;

           mediaMatch = mediaMatchZCCFileParser.parse(zccFileName);
           return mediaMatch;
       }
    }

    /**
     * Each call makes a new panel and returns what proxyManager.addProxy gives back; property and
     * type are not consulted.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

}
