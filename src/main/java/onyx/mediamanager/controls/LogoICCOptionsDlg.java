/*
 * Edits a working copy of LogoICCOptions, the settings for building an ICC profile, in a dialog
 * with black-generation spinners and combos, CMY ink limits and other build options. Each
 * black-generation or ink-limit edit is written straight into the Profile with saveToProfile. The
 * graph is then redrawn from the Black, Cyan, Magenta and Yellow curves that the profile's swatch
 * XML reports. Accept checks or asks for a name, copies the remaining widgets into the copy, saves
 * it and closes. Callers then read okPressed() and getOptions().
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.LogoICCOptions;
import onyx.mediamanager.utils.SortablePoint;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Listens to its own spinners, name field and dialog buttons. The combos also register it with
 * addActionListener, so the ActionListener role comes through BasicDialog, whose actionPerformed
 * receives every source not handled here.
 */
@LanguageResourceKey("mediamanager/controls")
public class LogoICCOptionsDlg extends BasicDialog implements ChangeListener,DocumentListener,DialogListener
{
  /**
   * Target of every saveToProfile call, and the source of the XML curves that updateGraph draws.
   */
  private Profile profile;
  /**
   * Clone of the caller's options. The listeners change it in place as widgets change, accept
   * completes it, and getOptions returns it.
   */
  private LogoICCOptions options;
  private JLabel nameLabel;
  private FileNameTextField nameField;
  private IntegerEdit startBlackSpinner;  /** unsigned integer spinner */
  private IntegerEdit blackInkLimitSpinner; /** unsigned integer spinner */
  private IntegerEdit blackWidthSpinner; /** unsigned integer spinner */
  private JComboBox blackTypeCombo;
  private JComboBox grayBalanceCombo;
  private JLabel totalInkLimitLabel;
  private JLabel inkLimitLabel;
  private IntegerEdit cyanSpinner; /** unsigned integer spinner */
  private IntegerEdit magentaSpinner; /** unsigned integer spinner */
  private IntegerEdit yellowSpinner; /** unsigned integer spinner */
  /**
   * These labels keep a fixed width so the layout does not shift as the displayed position
   * changes.
   */
  private StaticLabel xLabel;
  private StaticLabel yLabel;
  private LogoICCOptionsGraph graph;
  private JComboBox tableSizeCombo;
  private JComboBox profileVersionCombo;
  private JComboBox gamutCombo;
  private JComboBox lightSourceCombo;
  private JCheckBox profileSizeCB;
  private JCheckBox balanceCB;
  private JCheckBox correctCB;
  /**
   * Set only by accept, after a successful final save. A cancel or a blocked accept leaves it
   * false.
   */
  private boolean okPressed = false;

  /**
   * Instantiate the dialog
   * @param parent dialog's parent
   * @param logoICCOptions a reference to the options associated with this dialog
   */
  public LogoICCOptionsDlg(Component parent, Profile profile, LogoICCOptions logoICCOptions, boolean enableNameField)
  {
    super(parent, true);
    this.profile = profile;

    // Dialog
    setTitle(getString("build_options"));
    setIconsOnButtons(false);
    setAcceptVisible(true);
    // Stays disabled until validateName, run at the end of setOptions and on every name edit, sees
    // a non-empty name.
    enableAcceptButton(false);
    setCancelVisible(true);
    setDefaultButton(0);
    // accept and cancel call dispose themselves. This lets accept return and keep the dialog open
    // when the name is a duplicate or the name prompt is cancelled.
    setDisposeOnAction(false);
    setListener(this);
    setResizable(true);

    // Name: field
    nameLabel = new JLabel(getString("name_colon"));
    nameField = new FileNameTextField(25, 0);
    // Each insert, remove or attribute change re-runs validateName, so Accept tracks whether the
    // field is empty.
    nameField.getDocument().addDocumentListener(this);

    // Black Start spinner
    startBlackSpinner = new IntegerEdit(0, 0, 100, 1);
    startBlackSpinner.addChangeListener(this);

    // Primary Black Ink Limit spinner
    blackInkLimitSpinner = new IntegerEdit(0, 0, 100, 1);
    blackInkLimitSpinner.addChangeListener(this);

    // Black Width spinner
    blackWidthSpinner = new IntegerEdit(0, 0, 100, 1);
    blackWidthSpinner.addChangeListener(this);

    // Black Type combo-box
    blackTypeCombo = new JComboBox();
    // The selected index, not the text, is stored in options.blackType. Reordering or inserting
    // items changes the meaning of stored values.
    blackTypeCombo.addItem("UCR"); // protected from translation
    blackTypeCombo.addItem("GCR 1");
    blackTypeCombo.addItem("GCR 2");
    blackTypeCombo.addItem("GCR 3");
    blackTypeCombo.addItem("GCR 4");
    blackTypeCombo.addItem(getString("max_k"));
    blackTypeCombo.addItem(getString("no_k"));
    // A changed selection writes blackType to the profile and redraws the graph; see
    // actionPerformed.
    blackTypeCombo.addActionListener(this);

    // Gray Balance combo-box
    grayBalanceCombo = new JComboBox();
    grayBalanceCombo.addItem(getString("paper_gray"));
    grayBalanceCombo.addItem(getString("preserve_gray"));
    // Like the black type, the gray balance index is stored in options.greyBalance and triggers a
    // save and redraw.
    grayBalanceCombo.addActionListener(this);

    // Labels
    totalInkLimitLabel = new JLabel();
    inkLimitLabel = new JLabel();

    // CMYK Ink Limit spinners
    cyanSpinner = new IntegerEdit(0, 0, 100, 1);
    cyanSpinner.setColumns(4);
    cyanSpinner.addChangeListener(this);
    magentaSpinner = new IntegerEdit(0, 0, 100, 1);
    magentaSpinner.setColumns(4);
    magentaSpinner.addChangeListener(this);
    yellowSpinner = new IntegerEdit(0, 0, 100, 1);
    yellowSpinner.setColumns(4);
    yellowSpinner.addChangeListener(this);

    // Mouse Position labels
    xLabel = new StaticLabel();
    yLabel = new StaticLabel();

    // Graph
    graph = new LogoICCOptionsGraph(this);

    // Options combos
    tableSizeCombo = new JComboBox();
    // These option combos have no listener. Their indices are read only when accept runs.
    tableSizeCombo.addItem(getString("33_grid_points"));
    tableSizeCombo.addItem(getString("41_grid_points"));
    profileVersionCombo = new JComboBox();
    profileVersionCombo.addItem(getString("version2x"));
    profileVersionCombo.addItem(getString("version4x"));
    gamutCombo = new JComboBox();
    gamutCombo.addItem(getString("classic"));
    gamutCombo.addItem(getString("chroma_plus"));
    lightSourceCombo = new JComboBox();
    // The position in this list is what accept stores in viewLightSource. For example, D50 is
    // index 2.
    lightSourceCombo.addItem("A"); // protected from translation
    lightSourceCombo.addItem("C"); // protected from translation
    lightSourceCombo.addItem("D50"); // protected from translation
    lightSourceCombo.addItem("D65"); // protected from translation
    lightSourceCombo.addItem("D93"); // protected from translation
    lightSourceCombo.addItem("F1"); // protected from translation
    lightSourceCombo.addItem("F2"); // protected from translation
    lightSourceCombo.addItem("F3"); // protected from translation
    lightSourceCombo.addItem("F4"); // protected from translation
    lightSourceCombo.addItem("F5"); // protected from translation
    lightSourceCombo.addItem("F6"); // protected from translation
    lightSourceCombo.addItem("F7"); // protected from translation
    lightSourceCombo.addItem("F8"); // protected from translation
    lightSourceCombo.addItem("F9"); // protected from translation
    lightSourceCombo.addItem("F10"); // protected from translation
    lightSourceCombo.addItem("F11"); // protected from translation
    lightSourceCombo.addItem("F12"); // protected from translation
    profileSizeCB = new JCheckBox(getString("use_large_input"));
    balanceCB = new JCheckBox(getString("balance_black_point"));
    correctCB = new JCheckBox(getString("optical_brightener"));

    // Dialog content
    JPanel view = new JPanel();
    view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Several components are added below to the same NORTH region of each StackedBorderLayout
    // panel. They are handed to the layout in the order of these add calls.
    view.setLayout(new StackedBorderLayout(5, 5));
    setView(view);

    // construct the low level component panel
    JPanel namePanel = new JPanel();
    namePanel.setLayout(new StackedBorderLayout(10, 10));

    JPanel blackPanel = new JPanel();
    blackPanel.setLayout(new StackedBorderLayout());
    blackPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));

    JPanel graphPanel = new JPanel();
    graphPanel.setLayout(new StackedBorderLayout());

    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new StackedBorderLayout());
    optionsPanel.setBorder
            (
            BorderFactory.createCompoundBorder
                    (BorderFactory.createTitledBorder(getString("other_options")),
                     BorderFactory.createEmptyBorder(5, 5, 5, 5))
            );

    // name panel
    namePanel.add(nameLabel, BorderLayout.WEST);
    namePanel.add(nameField, BorderLayout.WEST);

    // black panel
    JPanel startBlackPanel = new JPanel();
    startBlackPanel.setLayout(new StackedBorderLayout());
    startBlackPanel.add(new JLabel(getString("start_black")), BorderLayout.NORTH);
    startBlackPanel.add(startBlackSpinner, "NorthLeft");
    JPanel inkLimitPanel = new JPanel();
    inkLimitPanel.setLayout(new StackedBorderLayout());
    inkLimitPanel.add(new JLabel(getString("primary_black_limit")), BorderLayout.NORTH);
    inkLimitPanel.add(blackInkLimitSpinner, "NorthLeft");
    JPanel blackSpinnersPanel = new JPanel();
    blackSpinnersPanel.setLayout(new StackedBorderLayout(10, 10));
    blackSpinnersPanel.add(startBlackPanel, BorderLayout.WEST);
    blackSpinnersPanel.add(inkLimitPanel, BorderLayout.WEST);

    JPanel cyanPanel = new JPanel();
    cyanPanel.setLayout(new StackedBorderLayout());
    cyanPanel.add(new JLabel("C"), BorderLayout.NORTH); // protected from translation
    cyanPanel.add(cyanSpinner, "NorthLeft");
    JPanel magentaPanel = new JPanel();
    magentaPanel.setLayout(new StackedBorderLayout());
    magentaPanel.add(new JLabel("M"), BorderLayout.NORTH); // protected from translation
    magentaPanel.add(magentaSpinner, "NorthLeft");
    JPanel yellowPanel = new JPanel();
    yellowPanel.setLayout(new StackedBorderLayout());
    yellowPanel.add(new JLabel("Y"), BorderLayout.NORTH); // protected from translation
    yellowPanel.add(yellowSpinner, "NorthLeft");
    JPanel cmyPanel = new JPanel();
    cmyPanel.setLayout(new StackedBorderLayout(10, 10));
    cmyPanel.add(cyanPanel, BorderLayout.WEST);
    cmyPanel.add(magentaPanel, BorderLayout.WEST);
    cmyPanel.add(yellowPanel, BorderLayout.WEST);

    blackPanel.add(blackSpinnersPanel, BorderLayout.NORTH);
    blackPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    blackPanel.add(new JLabel(getString("black_width")), BorderLayout.NORTH);
    blackPanel.add(blackWidthSpinner, "NorthLeft");
    blackPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    blackPanel.add(new JLabel(getString("black_generation")), BorderLayout.NORTH);
    blackPanel.add(blackTypeCombo, BorderLayout.NORTH);
    blackPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    blackPanel.add(new JLabel(getString("gray_balance")), BorderLayout.NORTH);
    blackPanel.add(grayBalanceCombo, BorderLayout.NORTH);
    blackPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    blackPanel.add(totalInkLimitLabel, BorderLayout.NORTH);
    blackPanel.add(inkLimitLabel, "NorthRight");
    blackPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    blackPanel.add(cmyPanel, BorderLayout.NORTH);

    // graph panel
    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(2, 2, 10, 0));
    labelsPanel.add(new JLabel(getString("x_pos")));
    labelsPanel.add(new JLabel(getString("y_pos")));
    labelsPanel.add(xLabel);
    labelsPanel.add(yLabel);
    graphPanel.add(labelsPanel, "NorthCenter");
    graphPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
    graphPanel.add(graph);

    // options panel
    optionsPanel.add(new JLabel(getString("table_size")), BorderLayout.NORTH);
    optionsPanel.add(tableSizeCombo, BorderLayout.NORTH);
    optionsPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    optionsPanel.add(new JLabel(getString("icc_profile_version")), BorderLayout.NORTH);
    optionsPanel.add(profileVersionCombo, BorderLayout.NORTH);
    optionsPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    optionsPanel.add(new JLabel(getString("gamut_mapping")), BorderLayout.NORTH);
    optionsPanel.add(gamutCombo, BorderLayout.NORTH);
    optionsPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    optionsPanel.add(new JLabel(getString("viewing_light_source")), BorderLayout.NORTH);
    optionsPanel.add(lightSourceCombo, BorderLayout.NORTH);
    optionsPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    optionsPanel.add(profileSizeCB, BorderLayout.NORTH); // Large Input Profile Size check-box
    optionsPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    optionsPanel.add(balanceCB, BorderLayout.NORTH); // Balance Black point check-box
    optionsPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    optionsPanel.add(correctCB, BorderLayout.NORTH); // Optical Brightener check-box

    JPanel blackGenerationPanel = new JPanel();
    blackGenerationPanel.setBorder(BorderFactory.createTitledBorder(getString("black_generation")));
    blackGenerationPanel.setLayout(new StackedBorderLayout(5, 5));
    blackGenerationPanel.add(blackPanel, BorderLayout.WEST);
    blackGenerationPanel.add(graphPanel, BorderLayout.CENTER);

    // construct dialog view
    if (enableNameField)
    {
      view.add(namePanel, BorderLayout.NORTH);
      view.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    }
    view.add(blackGenerationPanel, BorderLayout.CENTER);
    view.add(optionsPanel, BorderLayout.EAST);

    // Fills every widget from a clone of the given options and saves that state to the profile
    // before the graph is first drawn.
    setOptions(logoICCOptions);

    updateGraph();
  }

  /**
   * Show the options to the user
   */
  private void setOptions(LogoICCOptions options)
  {
    // The clone must be stored before any widget is set. Setting a combo or spinner value can fire
    // actionPerformed or stateChanged, which compare against this.options. Because the values
    // match, they skip a redundant save.
    this.options = options.clone();

    // The parameter shadows the field, so these reads in setOptions use the caller's object, not
    // the clone.
    nameLabel.setEnabled(! options.readOnly);
    nameField.setEnabled(! options.readOnly);
    // A null name leaves the field empty, so validateName keeps Accept disabled until the user
    // types one.
    if (options.name != null)
      nameField.setText(options.name);

    startBlackSpinner.setValue(options.startBlack);
    blackInkLimitSpinner.setValue(options.blackInkLimit);
    blackWidthSpinner.setValue(options.blackWidth);
    // The last argument is only a tag for the warning that setCombo logs when the stored index is
    // out of range.
    setCombo(blackTypeCombo, options.blackType, "BlackType");
    setCombo(grayBalanceCombo, options.greyBalance, "GrayBalance");
    cyanSpinner.setValue(options.cyanInkLimit);
    magentaSpinner.setValue(options.magInkLimit);
    yellowSpinner.setValue(options.yellowInkLimit);

    setCombo(tableSizeCombo, options.tableSize, "TableSize");
    setCombo(profileVersionCombo, options.iccProfileVersion, "ProfileVersion");
    setCombo(gamutCombo, options.gamutMapping, "GamutCombo");
    setCombo(lightSourceCombo, options.viewLightSource, "LightSource");
    profileSizeCB.setSelected(options.inputProfileSize);
    balanceCB.setSelected(options.blackBalance);
    correctCB.setSelected(options.brightenerCorrection);

    // The total ink label is not set in the constructor, so it is first filled here.
    updateTotalInkLabel();

    // The profile must hold these settings before updateGraph reads its swatch XML, or the curves
    // would reflect older values.
    options.saveToProfile(profile);

    updateGraph();

    validateName();
  }

  /**
   * Selects selIndex when it lies in 0..itemCount-1. Otherwise it logs a warning and falls back to
   * item 0. For example, index 2 on the two-item table size combo selects the 33-grid-point entry.
   */
  private void setCombo(JComboBox combo, int selIndex, String name)
  {
    if ((combo.getItemCount() > selIndex) && (selIndex >= 0))
    {
      combo.setSelectedIndex(selIndex);
    }
    else
    {
      ErrorLog.getInstance().logWarning("cannot find index specified for combo " + name);
      combo.setSelectedIndex(0);
    }
  }

  /**
   * Get the options set in the dialog
   * @return the options
   */
  public LogoICCOptions getOptions()
  {
    return options;
  }

  /**
   * Move percent values of mouse display
   * @param xPercent percent along x-axis in whole numbers
   * @param yPercent percent along y-axis in whole numbers
   */
  public void setMousePos(long xPercent, long yPercent)
  {
    // Whole-number percentages are shown with a percent sign; 25 and 70 appear as "25%" and "70%".
    xLabel.setText(xPercent + "%");
    yLabel.setText(yPercent + "%");
  }

  /**
   * Clear the mouse position values
   */
  public void clearMousePos()
  {
    xLabel.setText("");
    yLabel.setText("");
  }

  /**
   * @return what button was pressed
   */
  public boolean okPressed()
  {
    return okPressed;
  }

  // from DialogListener
  public void accept()
  {
    // There are three paths. Read-only options with a visible name field prompt for a new name. An
    // editable visible name is checked against files on disk. A hidden name field skips naming
    // altogether.
    if (options.readOnly && nameField.isShowing())
    {
      // show the name dialog
      NewICCNameDialog nameDlg = new NewICCNameDialog(getDialog());
      nameDlg.setVisible(true);

      // A cancelled prompt returns with the dialog still open and okPressed still false.
      if (nameDlg.okPressed())
        options.name = nameDlg.getICCName();
      else
      {
        // user cancelled name editor
        return;
      }
    }
    else
    if (nameField.isShowing())
    {
      options.name = nameField.getText();
      // The file name that would hold these options. A typed "Logo" is checked as "Logo.xml".
      String s = nameField.getText() + ".xml";

      // check if the name already exists
      File[] files;
      File dir = new File(ICCOptions.path);
      boolean nameExists = false;
      // If the directory is missing or cannot be listed, no duplicate is found and the name is
      // accepted.
      if (dir.exists())
      {
        files = dir.listFiles();
        if (files != null)
        {
          for (int i = 0; i < files.length; i++)
          {
            // The comparison ignores case, so "Logo.xml" also matches an existing "logo.XML".
            if (s.compareToIgnoreCase(files[i].getName()) == 0)
            {
              // bring up existing name dialog and ask the user for another name
              new MessageDialog(getDialog(), getString("icc_name_duplicate"), "", 0).setVisible(true);
              // Selects the whole name and focuses the field, so the user can type a replacement
              // straight away.
              nameField.setSelectionStart(0);
              nameField.setSelectionEnd(nameField.getText().length());
              nameField.requestFocus();

              nameExists = true;
              break;
            }
          }
        }
      }

      if (nameExists)
        return;
    }

    // Black-generation values and ink limits were already copied by the listeners. Only the option
    // widgets that have no listener are read here.
    options.readOnly = false;
    options.tableSize = tableSizeCombo.getSelectedIndex();
    options.iccProfileVersion = profileVersionCombo.getSelectedIndex();
    options.gamutMapping = gamutCombo.getSelectedIndex();
    options.viewLightSource = lightSourceCombo.getSelectedIndex();
    options.inputProfileSize = profileSizeCB.isSelected();
    options.blackBalance = balanceCB.isSelected();
    options.brightenerCorrection = correctCB.isSelected();
    // Computed from the four spinners, not from the options fields, so it matches the label shown
    // to the user.
    options.totalInkLimit = getTotalInkLimit();

    // Final write of the complete options. okPressed is set only after it.
    options.saveToProfile(profile);

    okPressed = true;
    dispose();
  }

  /**
   * Writes nothing back and leaves okPressed false. Writes already made to the profile by the
   * listeners during editing are not undone here.
   */
  public void cancel()
  {
    dispose();
  }

  public void help()
  {
  }

  /**
   * Applies whether or not the name row is shown, so an empty name always keeps Accept disabled.
   */
  private void validateName()
  {
    enableAcceptButton(nameField.getText().length() > 0);
  }

  private void updateGraph()
  {
    try
    {
      // Only the special info of swatch 0 is read. Its XML carries the curves that result from the
      // options last saved to the profile.
      String profileInfo = profile.getSwatchSpecialInfo(0);

      // Curves are appended in Black, Cyan, Magenta, Yellow order. A missing curve is skipped
      // rather than left as a gap, so with no Cyan curve the Magenta list is at index 1.
      ArrayList<ArrayList<SortablePoint>> graphPoints = new ArrayList<ArrayList<SortablePoint>>();

      // With null or empty info the graph receives an empty list.
      if (profileInfo != null && profileInfo.length() > 0)
      {
        Document doc = XMLUtil.loadXML(profileInfo);
        NodeList nl = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Black");
        // Only the first matching element is drawn; any later elements with the same path are
        // ignored.
        if (nl.getLength() > 0)
        {
          Node node = nl.item(0);
          if (node != null)
          {
            // build and sort a list of the points on this line
            ArrayList<SortablePoint> list = getPoints(node);
            // Points are put in SortablePoint's natural order before drawing, whatever their order
            // in the XML.
            Collections.sort(list);
            graphPoints.add(list);
          }
        }
        nl = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Cyan");
        if (nl.getLength() > 0)
        {
          Node node = nl.item(0);
          if (node != null)
          {
            // build and sort a list of the points on this line
            ArrayList<SortablePoint> list = getPoints(node);
            Collections.sort(list);
            graphPoints.add(list);
          }
        }
        nl = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Magenta");
        if (nl.getLength() > 0)
        {
          Node node = nl.item(0);
          if (node != null)
          {
            // build and sort a list of the points on this line
            ArrayList<SortablePoint> list = getPoints(node);
            Collections.sort(list);
            graphPoints.add(list);
          }
        }
        nl = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Yellow");
        if (nl.getLength() > 0)
        {
          Node node = nl.item(0);
          if (node != null)
          {
            // build and sort a list of the points on this line
            ArrayList<SortablePoint> list = getPoints(node);
            Collections.sort(list);
            graphPoints.add(list);
          }
        }
      }

      // Reached only if parsing succeeded. After an exception the graph keeps its previous curves.
      graph.updateGraph(graphPoints);
    }
    catch (ColorProcessException cpe)
    {
      // A profile error is only printed; the dialog stays usable.
      cpe.printStackTrace();
    }
    catch (XMLUtil.XMLParsingException cpe)
    {
      ErrorLog.getInstance().logError("Could not parse the ICC options");
      cpe.printStackTrace();
    }
  }

  /**
   * Turns each child element whose name starts with "R" into a point built from its x and y
   * attributes. Text nodes and other elements are skipped.
   */
  private ArrayList<SortablePoint> getPoints(Node node)
  {
    ArrayList<SortablePoint> list = new ArrayList<SortablePoint>();
    NodeList nl = node.getChildNodes();
    for (int i = 0; i < nl.getLength(); ++i)
    {
      Node point = nl.item(i);
      // Whitespace text between elements is excluded by the element-type check.
      if (point.getNodeType() == Node.ELEMENT_NODE && point.getNodeName().startsWith("R"))
      {
        // A missing attribute leaves its coordinate at 0.
        double pX = 0, pY = 0;
        NamedNodeMap pNodeMap = point.getAttributes();
        Node ptSymbol = pNodeMap.getNamedItem("x");
        if (ptSymbol != null)
        {
          String tmpText = ptSymbol.getNodeValue();
          if (tmpText != null)
          {
            // Decimal commas are turned into points before parsing, so x="12,5" becomes 12.5.
            String tmp = tmpText.replaceAll(",", ".");
            try
            {
              pX = Double.valueOf(tmp).doubleValue();
            }
            catch (NumberFormatException nfe)
            {
              ErrorLog.getInstance().logError(nfe.getMessage());
              // Unparsable text is logged and read as 0, so the point is still added rather than
              // dropped.
              pX = 0;
            }
          }
        }
        ptSymbol = pNodeMap.getNamedItem("y");
        if (ptSymbol != null)
        {
          String tmpText = ptSymbol.getNodeValue();
          if (tmpText != null)
          {
            String tmp = tmpText.replaceAll(",", ".");
            try
            {
              pY = Double.valueOf(tmp).doubleValue();
            }
            catch (NumberFormatException nfe)
            {
              ErrorLog.getInstance().logError(nfe.getMessage());
              pY = 0;
            }
          }
        }
        // One point per matching element. Child order is kept until updateGraph sorts the list.
        SortablePoint pt = new SortablePoint(pX, pY);
        list.add(pt);
      }
    }
    return list;
  }

  /**
   * Calculate the total ink limit percentage
   * @return total percentage of ink which is limited
   */
  private int getTotalInkLimit()
  {
    // Adds the black, cyan, magenta and yellow limits, each 0..100, so the result is 0..400. For
    // example, 90 + 80 + 80 + 70 gives 320.
    return blackInkLimitSpinner.getValue().intValue() +
            cyanSpinner.getValue().intValue() +
            magentaSpinner.getValue().intValue() +
            yellowSpinner.getValue().intValue();
  }

  /**
   * Generate the total ink limit label
   */
  private void updateTotalInkLabel()
  {
    int percent = getTotalInkLimit();
    // Built from the localized prefix, a space and the total. With the example above the label
    // ends in "320%".
    String label = getString("total_ink_limit_colon") + " " + percent + "%";
    totalInkLimitLabel.setText(label);
  }

  // from ActionListener
  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    // Only the two black-generation combos are handled here. The option combos register no
    // listener.
    if (src.equals(blackTypeCombo))
    {
      // The guard skips the save and redraw when the selection already matches, as it does while
      // setOptions fills the widgets.
      if (blackTypeCombo.getSelectedIndex() != options.blackType)
      {
        options.blackType = blackTypeCombo.getSelectedIndex();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
    else
    if (src.equals(grayBalanceCombo))
    {
      if (grayBalanceCombo.getSelectedIndex() != options.greyBalance)
      {
        options.greyBalance = grayBalanceCombo.getSelectedIndex();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
    else
    {
      // Button and other events go to BasicDialog's own handling.
      super.actionPerformed(e);
    }
  }

  // from ChangeListener
  public void stateChanged(ChangeEvent e)
  {
    // Every spinner follows the same pattern. When its value differs from the working copy, it
    // copies the value, saves to the profile and redraws.
    Object src = e.getSource();
    if (src.equals(startBlackSpinner))
    {
      if (startBlackSpinner.getValue().intValue() != options.startBlack)
      {
        options.startBlack = startBlackSpinner.getValue().intValue();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
    else
    if (src.equals(blackInkLimitSpinner))
    {
      if (blackInkLimitSpinner.getValue().intValue() != options.blackInkLimit)
      {
        options.blackInkLimit = blackInkLimitSpinner.getValue().intValue();
        // Only the four ink-limit spinners change the total label. Start black and black width do
        // not.
        updateTotalInkLabel();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
    else
    if (src.equals(blackWidthSpinner))
    {
      if (blackWidthSpinner.getValue().intValue() != options.blackWidth)
      {
        options.blackWidth = blackWidthSpinner.getValue().intValue();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
    else
    if (src.equals(cyanSpinner))
    {
      if (cyanSpinner.getValue().intValue() != options.cyanInkLimit)
      {
        options.cyanInkLimit = cyanSpinner.getValue().intValue();
        updateTotalInkLabel();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
    else
    if (src.equals(magentaSpinner))
    {
      if (magentaSpinner.getValue().intValue() != options.magInkLimit)
      {
        options.magInkLimit = magentaSpinner.getValue().intValue();
        updateTotalInkLabel();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
    else
    if (src.equals(yellowSpinner))
    {
      if (yellowSpinner.getValue().intValue() != options.yellowInkLimit)
      {
        options.yellowInkLimit = yellowSpinner.getValue().intValue();
        updateTotalInkLabel();
        options.saveToProfile(profile);
        updateGraph();
      }
    }
  }

  // from DocumentListener
  public void changedUpdate(DocumentEvent e)
  {
    // All three document callbacks only re-check whether the name is empty.
    validateName();
  }

  public void insertUpdate(DocumentEvent e)
  {
    validateName();
  }

  public void removeUpdate(DocumentEvent e)
  {
    validateName();
  }

  public static String getString(String key)
  {
    // Keys are resolved against this class's resource bundle, the one named by the
    // LanguageResourceKey annotation.
    return ResourceProvider.Factory.getInstance().getString(onyx.mediamanager.controls.LogoICCOptionsDlg.class, key);
  }

  /**
   * <p>Description: This is a static label where the preferred size is fixed</p>
   */
  class StaticLabel extends JLabel
  {
    /**
     * Preferred size measured once from the widest expected text. It never follows the current
     * text.
     */
    private Dimension pSize;

    public StaticLabel()
    {
      // "100.00%" is set only so that super.getPreferredSize() measures its width. The text is
      // cleared right after measuring.
      super("100.00%");
      pSize = super.getPreferredSize();
      setText("");
    }

    public Dimension getPreferredSize()
    {
      return pSize;
    }

  }

}
