package onyx.core.source.template;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;

/**
 * A confirmation dialog with three buttons, corresponding to three possible options.
 */
@LanguageResourceKey("core/sourcetool/template")
public class TemplateUnsavedDialog extends BasicDialog implements BasicDialog.DialogListener {
  
  private static String getString(String key) {
    ResourceProvider provider = ResourceProvider.Factory.getInstance();
    return provider.getString(TemplateUnsavedDialog.class, key);
  }
  
  /**
   * Defaults to CANCEL, so closing the window without pressing a button reads as cancel.
   */
  private Pressed buttonPressed = Pressed.CANCEL;
  
  /**
   * Enumeration of the three possible button settings. This is what the dialog returns to the user.
   */
  public enum Pressed {
    /** Yes */
    YES,
    /** No */
    NO,
    /** Cancel */
    CANCEL
  }
  
  /**
   * Constructor
   * 
   * @param parent The parent component for this dialog.
   */
  public TemplateUnsavedDialog(Component parent) {
    // Modal, so showDialog blocks and buttonPressed() is meaningful once it returns.
    super(parent, true);
    
    setTitle(getString("unsaved_dialog_title"));
    
    JPanel base = new JPanel();
    base.setLayout(new BoxLayout(base, BoxLayout.Y_AXIS));
    base.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                                                      BorderFactory.createEmptyBorder(5,5,5,5)));
    base.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    
    JLabel iconTextLabel = new JLabel(getString("unsaved_dialog_message"), UIManager.getIcon("OptionPane.questionIcon"), JLabel.LEFT);
    iconTextLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    
    base.add(iconTextLabel);
    base.add(Box.createVerticalStrut(10));
    
    setView(base);
    
    //the overrides in this class ignore these calls, so use the superclass versions
    super.setAcceptVisible(true);
    super.setCancelVisible(true);
    super.setHelpVisible(true);
    
    // Index 0 is taken to be the accept ("yes") button, which the base dialog presumably maps to
    // that index.
    setDefaultButton(0);
    // The base dialog's buttons are relabelled: accept becomes Yes, cancel becomes No, and help
    // becomes Cancel. accept(), cancel() and help() below follow this mapping.
    setAcceptText(getString("yes"));
    setCancelText(getString("no"));
    setHelpText(getString("cancel"));
    setIconsOnButtons(false);
    setListener(this);
    
    pack();
    
  }
  
  /**
   * Get the button that was pressed.
   * 
   * @return The button that was pressed. If the dialog is still opened, this will return the cancel button, although
   *         even a cancel button press will cause the user to exit this dialog.
   */
  public Pressed buttonPressed() {
    return buttonPressed;
  }
  
  /** {@inheritDoc} */
  public void accept() {
    buttonPressed = Pressed.YES;
    dispose();
  }
  
  /** {@inheritDoc} */
  public void cancel() {
    buttonPressed = Pressed.NO;
    dispose();
  }
  
  /** {@inheritDoc} */
  public void help() {
    // The help button acts as Cancel, so it records CANCEL and closes without any help action.
    buttonPressed = Pressed.CANCEL;
    dispose();
  }
  
  /**
   * This is overridden so others cannot change the contents of the dialog.
   * 
   * @param accept This parameter is ignored.
   */
  public void setAcceptVisible(boolean accept) {
    //do nothing
  }
  
  /**
   * This is overridden so others cannot change the contents of the dialog.
   * 
   * @param cancel This parameter is ignored.
   */
  public void setCancelVisible(boolean cancel) {
    //do nothing
  }
  
  /**
   * This is overridden so others cannot change the contents of the dialog.
   * 
   * @param help This parameter is ignored.
   */
  public void setHelpVisible(boolean help) {
    //do nothing
  }
}
