package onyx.core.source.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.template.IImageTemplate;
import onyx.core.util.ITool;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

/**
 * A tool for working with templates for source pages. This tool will show a preview of the current templates, allow
 * templates to be selected with a drop-down, and allow interactive changes to be made to the current templates and
 * also open a template manager.
 */
@LanguageResourceKey("core/sourcetool/template")
public class TemplateTool extends JPanel implements ActionListener, ISourcePageAccepter, SourcePageChangeListener, ITool {
  
  /**
   * Looks up a localized string keyed by this class, so lookups resolve against the
   * "core/sourcetool/template" resource key on the class.
   */
  private static String getString(String key) {
    ResourceProvider provider = ResourceProvider.Factory.getInstance();
    return provider.getString(TemplateTool.class, key);
  }
  
  /**
   * The combo's sentinel entry. It is always inserted at index 0, and several checks compare
   * against it by reference (==), so the same String instance must be reused everywhere.
   */
  private static final String NO_SELECTION = getString("no_template");
  
  private WrappingEditorPane templateDisabledLabel;
  private final ITemplateProvider templateProvider;
  private final JButton templateManagerButton;
  private final TemplatePreviewPanel templatePreviewPanel;
  private final JPanel previewPanel;
  private final TitledBorder previewBorder;
  private final JComboBox templateSelectionCombo;
  private final TristateCheckBox autoRotateImagesCheckBox;
  private final JRadioButton clipImageRadioButton;
  private final JRadioButton fitImageRadioButton;
  private final JRadioButton dummyRadioButton;
  /**
   * Colors for the preview border title, switched between normal and disabled in updateProxy
   * because a TitledBorder does not follow the panel's enabled state.
   */
  private Color fg = UIManager.getDefaults().getColor("Label.foreground");
  private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
  
  /**
   * Pages currently shown. This tool is registered as a change listener on every page in this list
   * and on no others.
   */
  private LinkedList<ISourcePage> sourcePages;
  
  /** Constructor */
  public TemplateTool() {
    
    //check if the template directory exists, creating it if necessary
    String homeDir = OnyxApp.getProperty("app_home_dir");
    // Templates live in a "templates" folder under the app home directory. mkdir's result is
    // ignored, so the provider is built even if creation fails.
    File templatedir = new File(homeDir,"templates");
    if (!templatedir.exists()){
        ErrorLog.getInstance().logInfo("TemplateTool creating the template folder at "+templatedir.getAbsolutePath());
        templatedir.mkdir();
    }
    String templatePath = templatedir.getAbsolutePath();
    
    //create the template provider
    templateProvider = new XMLFileTemplateProvider(templatePath);
    
    //set the pages to be blank (this list will accept them via setSourcePages())
    sourcePages = new LinkedList<ISourcePage>();
    
    //construct the layout components
    setLayout(new StackedBorderLayout(5,5));
    setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
    setOpaque(false);
    
    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new StackedBorderLayout(5,5));
    optionsPanel.setOpaque(false);
    optionsPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    
    templateDisabledLabel = ToolPanelUI.getWrappingEditorPane(getString("template_disabled"), this);
    templateDisabledLabel.setForeground(Color.RED);
    templateDisabledLabel.setVisible(false);
    templateManagerButton = new JButton(getString("template_manager") + "...");
    templateManagerButton.setFocusable(false);
    templateManagerButton.addActionListener(this);
    // "NorthCenter" and "NorthLeft" are constraints understood by StackedBorderLayout, which
    // stacks components added with the same constraint.
    add(templateManagerButton, "NorthCenter");
    
    templatePreviewPanel = new TemplatePreviewPanel();
    templateSelectionCombo = new WideComboBox();
    templateSelectionCombo.setFocusable(false);
    // NO_SELECTION goes first, so index 0 always means "no template" and template names start at
    // index 1.
    templateSelectionCombo.addItem(NO_SELECTION);
    for (String item : templateProvider.getTemplateNames()) {
      templateSelectionCombo.addItem(item);
    }
    // The listener is attached only after the items are filled, so populating the combo does not
    // fire selectTemplate.
    templateSelectionCombo.addActionListener(this);
    autoRotateImagesCheckBox = new TristateCheckBox(getString("auto_rotate_images"));
    autoRotateImagesCheckBox.setFocusable(false);
    autoRotateImagesCheckBox.addActionListener(this);
    clipImageRadioButton = new JRadioButton(IImageTemplate.Fit.getToolTipHint(IImageTemplate.Fit.TO_SHORT_SIDE));
    clipImageRadioButton.setFocusable(false);
    clipImageRadioButton.addActionListener(this);
    fitImageRadioButton = new JRadioButton(IImageTemplate.Fit.getToolTipHint(IImageTemplate.Fit.TO_LONG_SIDE));
    fitImageRadioButton.setFocusable(false);
    fitImageRadioButton.addActionListener(this);
    // Hidden, never-added member of the group. Selecting it is how the code shows "neither clip
    // nor fit", because a ButtonGroup cannot otherwise be cleared.
    dummyRadioButton = new JRadioButton();
    dummyRadioButton.setFocusable(false);
    
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(clipImageRadioButton);
    buttonGroup.add(fitImageRadioButton);
    buttonGroup.add(dummyRadioButton);
    
    optionsPanel.add(templateDisabledLabel, BorderLayout.NORTH);
    previewPanel = new JPanel(new java.awt.BorderLayout());
    previewBorder = BorderFactory.createTitledBorder(getString("preview"));
    Border emptyBorder = BorderFactory.createEmptyBorder(0,5,5,5);
    previewPanel.setBorder(BorderFactory.createCompoundBorder(previewBorder, emptyBorder));
    previewPanel.add(templatePreviewPanel, BorderLayout.CENTER);
    optionsPanel.add(previewPanel, BorderLayout.NORTH);
    optionsPanel.add(templateSelectionCombo, BorderLayout.NORTH);
    optionsPanel.add(autoRotateImagesCheckBox, "NorthLeft");
    optionsPanel.add(clipImageRadioButton, "NorthLeft");
    optionsPanel.add(fitImageRadioButton, "NorthLeft");
    
    add(optionsPanel);
    
    // Applies no template to the (still empty) page list and runs updateProxy, leaving every
    // control in its disabled state.
    selectTemplate(null);
    
  }
  
  /**
   * Get the name of the tool.
   *
   * @return The name of the tool
   */
  public String getToolName() {
    return getString("template_tool_name");
  }

  /**
   * Get the icon representing the tool.
   *
   * @return The icon representing the tool
   */
  public ImageIcon getToolIcon() {
    return ImageUtil.createImageIcon(this.getClass(), "images/template_icon_small.png");
  }

  /**
   * Get the main menu corresponding to this tool, or null if there is none.
   *
   * @return The main menu
   */
  public JMenu getToolMenu() {
    // no menu for the template tool
    return null;
  }

  /**
   * Get a component associated with this source accepter
   *
   * @return A component associated with this source accepter
   */
  public JComponent getComponent() {
    return this;
  }
  
  /**
   * Update the proxy to set enabled/visible statuses and colors and such from the current source pages.
   * 
   * @param caller The object causing the update.
   */
  public void updateProxy(Object caller) {
    
    // Pages that are manually tiled or auto-tiled block template editing. If any one page in the
    // selection is tiled, the whole tool is disabled and the warning label is shown.
    boolean manuallyTiled = false;
    for (ISourcePage page : sourcePages) {
      if (page.getTilingPolicy().isManuallyTiled() || page.isAutoTiled()) {
        manuallyTiled = true;
      }
    }
    
    templateDisabledLabel.setVisible(manuallyTiled);
    
    // Controls are enabled only when at least one page is selected and none of them are tiled.
    if (!sourcePages.isEmpty() && !manuallyTiled) {
      
      templatePreviewPanel.setEnabled(true);
      previewPanel.setEnabled(true);
      previewBorder.setTitleColor(fg);
      templateSelectionCombo.setEnabled(true);
      
      IImageTemplate[] templates = new IImageTemplate[sourcePages.size()];
      int count = 0;
      for (ISourcePage page: sourcePages) {
        templates[count++] = page.getImageTemplate();
      }
      
      updateTemplateCombo(templates);
      updateRotateCheckBox(templates);
      updateRadioButtons(templates);
      
      // An index of -1 means the pages disagree on their template, so no preview is shown.
      if (templateSelectionCombo.getSelectedIndex() == -1) {
        templatePreviewPanel.setTemplate(null);
      } else {
        Object selectedItem = templateSelectionCombo.getSelectedItem();
        if (NO_SELECTION.equals(selectedItem)) {
          templatePreviewPanel.setTemplate(null);
        } else {
          // The preview uses a freshly loaded copy by name, not the page's own template instance,
          // so it shows the stored fit and rotation.
          templatePreviewPanel.setTemplate(templateProvider.loadTemplate((String)selectedItem));
        }
      }
      
    } else {
      // The rotate checkbox and radio buttons are disabled here directly, because the update
      // helpers that would otherwise set them are skipped.
      templatePreviewPanel.setEnabled(false);
      previewPanel.setEnabled(false);
      previewBorder.setTitleColor(fgd);
      templateSelectionCombo.setEnabled(false);
      autoRotateImagesCheckBox.setEnabled(false);
      fitImageRadioButton.setEnabled(false);
      clipImageRadioButton.setEnabled(false);
    }
    
  }
  
  /**
   * {@inheritDoc}
   */
  public void setSourcePages(Collection<ISourcePage> pages) {
    // Detach from the old pages before replacing the list, so that pages no longer selected stop
    // triggering updates.
    for (ISourcePage page : sourcePages) {
      page.removeSourcePageChangeListener(this);
    }
    
    sourcePages.clear();
    // A null collection is treated the same as an empty selection.
    if (pages != null) {
      sourcePages.addAll(pages);
    }
    
    for (ISourcePage page : sourcePages) {
      page.addSourcePageChangeListener(this);
    }
    
    updateProxy(null);
  }
  
  /**
   * Updates the template combo box for the given templates. A null array or array with only null values will result
   * in a NONE selection. Otherwise, the selected item will be the name of the first template in the array if they are
   * all the same. If there are any null templates or if all the templates are not the same, the selection will be
   * blank.
   * 
   * @param templates The templates to show corresponding to the selected pages.
   */
  private void updateTemplateCombo(IImageTemplate[] templates) {
    
    boolean selected = false;
    boolean same = true;
    
    if (templates != null && templates.length > 0) {
      for (IImageTemplate template : templates) {
        if (template != null) {
          selected = true;
        } else {
          same = false;
        }
      }
    }
    
    // The listener is detached while the selection is set programmatically. Otherwise
    // actionPerformed would reapply the template to every page.
    templateSelectionCombo.removeActionListener(this);
    // Example: [null, null] gives NO_SELECTION. [A, null] gives blank (-1). [A, A] gives A. [A, B]
    // gives blank.
    if (!selected) {
      templateSelectionCombo.setSelectedItem(NO_SELECTION);
    } else if (!same) {
      templateSelectionCombo.setSelectedIndex(-1);
    } else {
      String name = null;
      boolean same1 = true;
      for (IImageTemplate template : templates) {
        if (name == null) {
          // All entries are non-null here, because a null entry would have set same to false.
          name = template.getName();
        } else if (!name.equals(template.getName())) {
          same1 = false;
        }
      }
      if (!same1) {
        templateSelectionCombo.setSelectedIndex(-1);
      } else {
        templateSelectionCombo.setSelectedItem(name);
      }
    }
    
    templateSelectionCombo.addActionListener(this);
    
  }
  
  /**
   * Update the template rotation check box based on the given templates. A null array or array with null values will
   * always result in an unselected, disabled check box. Otherwise, the check box will be enabled. If the rotation of
   * the given templates is always the same, the check box will be selected/unselected for this value. If the rotations
   * are not all the same, it will be displayed as a "don't care" state.
   * 
   * @param templates The templates to show rotation for.
   */
  private void updateRotateCheckBox(IImageTemplate[] templates) {
    
    boolean selected = false;
    boolean same = true;
    
    if (templates != null && templates.length > 0) {
      for (IImageTemplate template : templates) {
        if (template != null) {
          selected = true;
        } else {
          same = false;
        }
      }
    }
    
    // Mixed null and non-null templates disable the box rather than showing DONT_CARE.
    if (!selected || !same) {
      autoRotateImagesCheckBox.removeActionListener(this);
      autoRotateImagesCheckBox.setState(TristateCheckBox.NOT_SELECTED);
      autoRotateImagesCheckBox.setEnabled(false);
      autoRotateImagesCheckBox.addActionListener(this);
    } else {
      boolean same1 = true;
      IImageTemplate.Rotation rotation = null;
      for (IImageTemplate template : templates) {
        if (rotation == null) {
          rotation = template.getRotation();
        } else if (rotation != template.getRotation()) {
          same1 = false;
        }
      }
      
      autoRotateImagesCheckBox.removeActionListener(this);
      autoRotateImagesCheckBox.setEnabled(true);
      if (!same1) {
        autoRotateImagesCheckBox.setState(TristateCheckBox.DONT_CARE);
      } else {
        // Any single rotation other than ROTATE_AUTO, for example ROTATE_0, shows as unchecked.
        if (rotation == IImageTemplate.Rotation.ROTATE_AUTO) {
          autoRotateImagesCheckBox.setState(TristateCheckBox.SELECTED);
        } else {
          autoRotateImagesCheckBox.setState(TristateCheckBox.NOT_SELECTED);
        }
      }
      autoRotateImagesCheckBox.addActionListener(this);
    }
    
  }
  
  /**
   * Update the radio buttons based on the given templates. A null array or array with null values will always result in
   * no option selected and no option enabled. Otherwise, the one that is correct based on the templates will be
   * selected. If the templates have different fit behaviors, none of the buttons will be selected.
   * 
   * @param templates The templates to show fit behaviors for.
   */
  private void updateRadioButtons(IImageTemplate[] templates) {
    
    boolean selected = false;
    boolean same = true;
    
    if (templates != null && templates.length > 0) {
      for (IImageTemplate template : templates) {
        if (template != null) {
          selected = true;
        } else {
          same = false;
        }
      }
    }
    
    if (!selected || !same) {
      clipImageRadioButton.removeActionListener(this);
      fitImageRadioButton.removeActionListener(this);
      dummyRadioButton.removeActionListener(this);
      // The hidden button is selected so that neither visible option appears chosen.
      dummyRadioButton.setSelected(true);
      clipImageRadioButton.setEnabled(false);
      fitImageRadioButton.setEnabled(false);
      dummyRadioButton.setEnabled(false);
      clipImageRadioButton.addActionListener(this);
      fitImageRadioButton.addActionListener(this);
      dummyRadioButton.addActionListener(this);
    } else {
      boolean same1 = true;
      IImageTemplate.Fit fitting = null;
      for (IImageTemplate template : templates) {
        if (fitting == null) {
          fitting = template.getFit();
        } else if (fitting != template.getFit()) {
          same1 = false;
        }
      }
      
      clipImageRadioButton.removeActionListener(this);
      fitImageRadioButton.removeActionListener(this);
      dummyRadioButton.removeActionListener(this);
      if (!same1) {
        dummyRadioButton.setSelected(true);
      } else {
        if (fitting == IImageTemplate.Fit.TO_SHORT_SIDE) {
          clipImageRadioButton.setSelected(true);
        } else {
          // Any fit other than TO_SHORT_SIDE shows as "fit", including TO_LONG_SIDE.
          fitImageRadioButton.setSelected(true);
        }
      }
      clipImageRadioButton.setEnabled(true);
      fitImageRadioButton.setEnabled(true);
      // The hidden button stays disabled even while it is selected to show mixed fits.
      dummyRadioButton.setEnabled(false);
      clipImageRadioButton.addActionListener(this);
      fitImageRadioButton.addActionListener(this);
      dummyRadioButton.addActionListener(this);
    }
    
  }
  
  /** {@inheritDoc} */
  public void sourcePageChanged(ISourcePage page, boolean oldValue, boolean newValue) {
    // Events from pages outside the current selection are ignored.
    if (sourcePages.contains(page)) {
      updateProxy(null);
    }
  }
  
  /**
   * Selects the template, keeping its own fit/rotation. If the template is null or not found, no template is selected.
   * 
   * @param template The name of the template to select.
   */
  private void selectTemplate(String template) {
    selectTemplate(template, null, null);
  }
  
  /**
   * Selects the template and sets the fit/rotation behavior accordingly. If the given template is null, no template is
   * selected (and the fit/rotation are not affected). Provide a null fit or rotation value to indicate that that value
   * should not be set.
   * 
   * @param template The name of the template to select.
   * @param fit The fit behavior to set the template to use.
   * @param rotation The rotation behavior to set the template to use.
   */
  private void selectTemplate(String template, IImageTemplate.Fit fit, IImageTemplate.Rotation rotation) {
    
    IImageTemplate imageTemplate = null;
    if (template != null) {
      // loadTemplate is called once, and the same instance is assigned to every page below, so
      // later fit or rotation edits through one page affect all of them.
      imageTemplate = templateProvider.loadTemplate(template);
    }
    
    //if we have a template, set the fit and rotation (null means don't change)
    if (imageTemplate != null) {
      if (fit != null) {
        imageTemplate.setFit(fit);
      }
      if (rotation != null) {
        imageTemplate.setRotation(rotation);
      }
    }
    
    for (ISourcePage page : sourcePages) {
      // The listener is removed around setImageTemplate so the page's change event does not
      // re-enter updateProxy once per page. A single updateProxy runs at the end instead.
      page.removeSourcePageChangeListener(this);
      page.setImageTemplate(imageTemplate);
      page.addSourcePageChangeListener(this);
    }
    
    templatePreviewPanel.setTemplate(imageTemplate);
    updateProxy(null);
    
  }
  
  /**
   * {@inheritDoc}
   */
  public void actionPerformed(ActionEvent e) {
    
    if (e.getSource() == templateManagerButton) {
      Object selection = templateSelectionCombo.getSelectedItem();
      // The selection is captured before the dialog opens, because the manager may rename or
      // delete templates and the combo is rebuilt afterwards.
      int index = templateSelectionCombo.getSelectedIndex();
      TemplateManagerDialog dialog;
      // The reference comparison works because NO_SELECTION is the same instance that was added to
      // the combo.
      if (selection == NO_SELECTION) {
        dialog = new TemplateManagerDialog(null, templateProvider);
      } else {
        dialog = new TemplateManagerDialog((String)selection, templateProvider);
      }
      dialog.setPosition(BasicDialog.WindowPosition.CENTER);
      dialog.showDialog(true);
      templateSelectionCombo.removeActionListener(this);
      templateSelectionCombo.removeAllItems();
      templateSelectionCombo.addItem(NO_SELECTION);
      Collection<String> templateNames = templateProvider.getTemplateNames();
      for (String item : templateNames) {
        templateSelectionCombo.addItem(item);
      }
      if (index == -1) {
        templateSelectionCombo.setSelectedIndex(index);
        templateSelectionCombo.addActionListener(this);
      } else if (selection.equals(NO_SELECTION)) {
        templateSelectionCombo.setSelectedItem(NO_SELECTION);
        templateSelectionCombo.addActionListener(this);
      } else if (templateNames.contains(selection)) {
        templateSelectionCombo.setSelectedItem(selection);
        templateSelectionCombo.addActionListener(this);
      } else {
        // The listener is re-attached before selecting NO_SELECTION, so the deleted template is
        // also cleared from the pages through selectTemplate(null).
        templateSelectionCombo.addActionListener(this);
        templateSelectionCombo.setSelectedItem(NO_SELECTION);
      }
      updateProxy(null);
    }
    
    // This is an independent if, not else-if. It runs after the manager branch and is always false
    // there, because that event's source is the button.
    if (e.getSource() == templateSelectionCombo) {
      Object selection = templateSelectionCombo.getSelectedItem();
      if (selection == NO_SELECTION) {
        selectTemplate(null);
      } else {
        selectTemplate((String)selection);
      }
      
    } else if (e.getSource() == autoRotateImagesCheckBox || e.getSource() == clipImageRadioButton || e.getSource() == fitImageRadioButton) {
      for (ISourcePage page : sourcePages) {
        page.removeSourcePageChangeListener(this);
        IImageTemplate template = page.getImageTemplate();
        if (template != null) {
          boolean changed = false;
          // The current state of all three controls is applied to each page. For a DONT_CARE box,
          // isSelected decides: when it is false, ROTATE_AUTO is reset to ROTATE_0.
          if (autoRotateImagesCheckBox.isSelected() && template.getRotation() != IImageTemplate.Rotation.ROTATE_AUTO) {
            template.setRotation(IImageTemplate.Rotation.ROTATE_AUTO);
            changed = true;
          } else if (!autoRotateImagesCheckBox.isSelected() && template.getRotation() == IImageTemplate.Rotation.ROTATE_AUTO) {
            template.setRotation(IImageTemplate.Rotation.ROTATE_0);
            changed = true;
          }
          // Only TO_SHORT_SIDE and TO_LONG_SIDE are swapped. Any other fit value is left
          // unchanged.
          if (clipImageRadioButton.isSelected() && template.getFit() == IImageTemplate.Fit.TO_LONG_SIDE) {
            template.setFit(IImageTemplate.Fit.TO_SHORT_SIDE);
            changed = true;
          } else if (fitImageRadioButton.isSelected()  && template.getFit() == IImageTemplate.Fit.TO_SHORT_SIDE) {
            template.setFit(IImageTemplate.Fit.TO_LONG_SIDE);
            changed = true;
          }
          if (changed) {
            // The same template is set again only when something changed, so the page can register
            // the change.
            page.setImageTemplate(template);
          }
        }
        page.addSourcePageChangeListener(this);
      }
      
      updateProxy(null);
      
    }
    
  }
  
}
