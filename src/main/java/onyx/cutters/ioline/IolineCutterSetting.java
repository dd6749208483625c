package onyx.cutters.ioline;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/*
    Ioline cutter settings.  Contains a list of bounded range setting
    objects, describing all of the settings supported by this cutter.
*/
public class IolineCutterSetting extends AbstractCutterSetting
{
  // the list of bounded range settings
  private LinkedList<IolineBoundedRangeSetting> settings;

  /* Constructor */
  public IolineCutterSetting()
  {
    // initTransients runs while settings is still null, so only the superclass state is set up
    // here.
    super();
    initTransients();
    settings = new LinkedList<>();
    settingName = IolineCutter.getString("default");
  }

  public IolineCutterSetting( LinkedList<IolineBoundedRangeSetting> settings )
  {
    this();
    // The entries are added to this object's own list rather than using the caller's list, so
    // changes the caller later makes to that list are not seen here.
    this.settings.addAll(settings);
  }

  /*
    Initialize the transient state of the setting objects.
  */
  @Override public void initTransients()
  {
    super.initTransients();
    if( settings != null )
    {
      Iterator<IolineBoundedRangeSetting> iter = settings.iterator();
      while( iter.hasNext() )
      {
        iter.next().initTransients();
      }
    }
  }

  /*
    Return a list of the bounded range settings
  */
  public Collection<IolineBoundedRangeSetting> getSettings()
  {
    // Returns the live list, so callers can modify this setting's contents.
    return settings;
  }

  /*
    Create a UI component for this setting
  */
  public JComponent createProxy(UIProperty property, UIType uiType)
  {
    // Compared by reference, so only that exact constant selects the configuration UI.
    if (property == ICutterSetting.CONFIGURATION_UI)
    {
      return(proxyManager.addProxy(new ConfigurationProxy()));
    }
    return new JPanel();
  }

  private class ConfigurationProxy extends JPanel implements FocusListener, IVisualProxy
  {
    /**
     * The widgets are built only on the first update; later calls only refresh the name field.
     */
    boolean constructed = false;
    JTextField nameField;
    boolean firstTime = true;

    public ConfigurationProxy()
    {
      super();
      // This runs the build step right away, so the widgets exist once the constructor returns.
      updateProxy(new Object());
    }

    public JComponent getComponent()
    {
      return this;
    }

    public void updateProxy(Object obj)
    {
      if( !constructed )
      {
        // set the layout
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        setAlignmentX(.5f);

        // create the name widgets
        JLabel nameLabel = new JLabel(IolineCutter.getString("name"));
        nameField = new JTextField();
        nameField.getDocument().addDocumentListener(new LabelListener());
        nameField.addFocusListener(this);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel,BoxLayout.X_AXIS));
        titlePanel.add(nameLabel);
        titlePanel.add(Box.createHorizontalStrut(5));
        titlePanel.add(nameField);

        // add the title panel to the main panel
        add(titlePanel);

        // add spacing below the name widgets
        add(Box.createVerticalStrut(10));

        // create a panel to hold all of the bounded range settings
        JPanel main = new JPanel();
        main.setLayout(new SpringLayout());
        int numRows = 0;
        Iterator<IolineBoundedRangeSetting> iter = settings.iterator();
        while( iter.hasNext() )
        {
          // create the label
          IolineBoundedRangeSetting setting = iter.next();
          JLabel label = new JLabel();
          JComponent comp = null;

          label.setText(setting.getName());
          comp = setting.createProxy(IolineBoundedRangeSetting.CONFIGURATION_UI,null);
          if( comp instanceof JComponent )
          {
            comp.setOpaque(false);
          }

          main.add(label);
          main.add(comp);
          numRows++;
        }
        // Two columns, one label and one control per row; numRows has to equal the number of rows
        // added above.
        LayoutUtil.makeCompactGrid(main,numRows,2,5,5,3,3);
        main.setOpaque(false);

        // create a panel to center the setting panel and its border
        JPanel secondaryPane = new JPanel();
        secondaryPane.setOpaque(false);
        secondaryPane.setLayout(new BoxLayout(secondaryPane,BoxLayout.X_AXIS));
        secondaryPane.add(Box.createHorizontalGlue());
        secondaryPane.add(main);
        secondaryPane.add(Box.createHorizontalGlue());

        // set dimensions of the main panel
        int prefWidth = Math.max(main.getPreferredSize().width, nameField.getPreferredSize().width);

        // calculate the main panel height based on the content
        Dimension dim = main.getPreferredSize();

        // set the panel width to the max width
        dim.width = prefWidth;

        // set the bounds
        main.setSize(dim);
        main.setMaximumSize(dim);
        main.setMinimumSize(dim);

        dim = nameField.getPreferredSize();
        dim.width = prefWidth;
        nameField.setSize(dim);
        nameField.setMaximumSize(dim);
        nameField.setMinimumSize(dim);

        // add the main to the properties panel
        add(secondaryPane);

        constructed = true;
      }

      // Setting the text fires the document listener, which writes the same name back to
      // settingName.
      nameField.setText(settingName);
    }

    public void focusGained(FocusEvent e)
    {
      // The name is selected only the first time the field gets focus, so later edits are not
      // overwritten by a select-all.
      if( firstTime )
      {
        nameField.selectAll();
        firstTime = false;
      }
    }
    public void focusLost(FocusEvent e) {}

    private class LabelListener implements DocumentListener
    {
      public void insertUpdate(DocumentEvent e){
        // Every edit is written to settingName at once, with no commit step.
        settingName = nameField.getText();
      }
      public void removeUpdate(DocumentEvent e){
        settingName = nameField.getText();
      }
      public void changedUpdate( DocumentEvent e){
        settingName = nameField.getText();
      }
    }
  }
}
