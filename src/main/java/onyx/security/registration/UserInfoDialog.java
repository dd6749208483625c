/*
 * Collects a user's registration details in a dialog, checks the required entries and moves them
 * between the form, a UserInfo record and an XML properties file. The inner UserInfoDialogUI lays
 * out a three-column grid of label, field and marker, plus optional notify, privacy and OEM
 * sections. verifyInfo walks the panel's requiredFields list, updateData copies the form into a
 * record, and loadData copies a record back into the form. FormField and FormFieldValidator decide
 * what counts as valid input, and UserInfo saves and restores itself through toXML and fromXML. A
 * static initializer runs the native registration once per class, and subclasses supply
 * getUserInfo.
 */
package onyx.security.registration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import onyx.framework.controls.HyperlinkPane;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public abstract class UserInfoDialog extends BasicDialog
                                     implements BasicDialog.DialogListener {

    
       /**
        * Form panel whose requiredFields verifyInfo reads; nothing in this class assigns it, so it
        * must be set before verifyInfo is called or that call fails on null.
        */
       protected UserInfoDialogUI uiPanel;

       /**
        * Record that the OEM share checkbox listener writes into directly and that loadData keeps
        * in step; the panel's updateData and loadData take a UserInfo argument, which need not be
        * this one.
        */
       protected UserInfo userInfo = new UserInfo();
       
       /**
        * Set by the form panel's constructor, and true only for the one safe-harbor value that
        * builds the OEM checkboxes; while it is false, updateData and loadData skip all OEM
        * handling and so never touch those unbuilt checkboxes.
        */
       boolean hasOemPanel = false;
       /**
        * Returned by shouldShow; it starts true and is protected so subclasses can change it.
        */
       protected boolean isOnlineOK = true;
       /**
        * Read once per dialog instance from the customizer; null or empty means no OEM section is
        * added to the form at all.
        */
       String oemSafeHarbor =
              Customizer.getInstance().getString("oem_safe_harbor");
       
       
       /** Native library providing the registration calls below. */
       protected static final String NATIVE_LIBRARY = "OnxHttpDll";
       /**
        * Records whether DllLoader reported success; the native registration call is attempted
        * only when it did.
        */
       private static boolean loaded = false;

       static {
              // Runs once when the class is initialized, before any dialog exists. If the native
              // call throws UnsatisfiedLinkError, the error is logged and class initialization
              // still completes, so dialogs can still be constructed.
              loaded = DllLoader.load(NATIVE_LIBRARY);
              if (loaded) {
                  try {
                         RegisterNativesOnxHttp();
                     } catch (UnsatisfiedLinkError e) {
                             ErrorLog.getInstance().
                             logError("Error loading "+NATIVE_LIBRARY);
                     }
               }
       }
       
    /**
     * Invoked only from the static initializer, and only after the library load reported success.
     */
    protected static native void RegisterNativesOnxHttp();
    /**
     * Native calls that receive a UserInfo record; what they read from it or write into it is
     * decided on the native side.
     */
    protected static native void retrieveUserInfo(UserInfo info);
    protected static native void sendRequestRegister(UserInfo info,
                                                     boolean updateOnly);

    /**
     * Cancelling disposes the dialog without copying any form data into userInfo.
     */
    public void cancel() {dispose();}
    
    public void help() {}
    
    public boolean shouldShow() {return isOnlineOK;}
    
    /**
     * Left to subclasses, which decide how and when userInfo is filled.
     */
    public abstract void getUserInfo();
    
    /**
     * Returns true only if every required field passes, and true for an empty list. The loop does
     * not stop at the first failure, because validateInput also recolors each field's asterisk, so
     * all invalid fields among the six required ones turn red in a single pass.
     */
    protected boolean verifyInfo()
    {
           boolean valid = true;

           for (Iterator iterator = uiPanel.requiredFields.iterator();
                              iterator.hasNext();) {
                                        FormField f = (FormField)iterator.next();
                                        if (!f.validateInput())
                                               valid = false;
                        }

           return valid;
    }
    

    /**
     * Looks up a display string by key through RegistrationApp; the form uses it for every label
     * and message it shows.
     */
    protected static String getString(String key) {
    return RegistrationApp.getString(key);
    }
    
    /**
     * Builds no form itself; uiPanel stays null here until it is assigned elsewhere.
     */
    protected UserInfoDialog(Component owner)
    {
               super(owner, true);

               setResizable(true);

               setListener(this);

               setAcceptVisible(true);

               setCancelVisible(true);

               setDisposeOnAction(false);
   }    
    
    
    /**
     * Form panel that builds the labeled fields, the notify and privacy elements, an optional OEM
     * section and a hidden status line, and moves data between its fields and a UserInfo record.
     * As an inner class it also reads the enclosing dialog's oemSafeHarbor and writes its userInfo
     * directly.
     */
    public class UserInfoDialogUI extends JPanel {
        
           /**
            * Dialog whose hasOemPanel flag this panel sets and whose userInfo loadData updates; it
            * is passed in separately from the enclosing instance.
            */
           private UserInfoDialog owner; 
    
           /**
            * Fields built as required, in form order; addFormElement appends each one and
            * verifyInfo walks the list.
            */
           LinkedList<FormField> requiredFields;
           
           private FormField emailAddress;
           private FormField firstName;
           private FormField lastName;
           private FormField companyName;
           private FormField phoneNumber;
           private FormField streetAddress;
           private FormField streetAddress2;
           private FormField city;
           private FormField stateProvinceRegion;
           private FormField country;
           private FormField zipPostal;
           private FormField placeOfPurchase;
           private JCheckBox notifyMe;
           /**
            * These three exist only when the OEM section was built and stay null otherwise, which
            * is why each use is guarded by hasOemPanel or sits inside the listener that exists
            * only alongside them.
            */
           JCheckBox shareInfoOem;
           private JCheckBox notifyFromOem;
           JTextArea oemRequestText;
                               
           /**
            * Red label, hidden at first; showStatus controls its text and visibility.
            */
           private JLabel statusLabel;
        
           private Font font = (new JLabel()).getFont();
    
    
          /**
           * allowNotifyMe decides whether the notifyMe checkbox exists; when it is false, notifyMe
           * stays null and updateData and loadData leave reqProductInfo untouched.
           */
          protected UserInfoDialogUI(UserInfoDialog owner,
                                     String introText,
                                     boolean allowNotifyMe)
        
          {
                         super();
        
                         this.owner = owner;
                         requiredFields = new LinkedList<FormField>();
        
                         setLayout(new StackedBorderLayout());
                         setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
            
                         JPanel pform = new JPanel();
                         pform.setLayout(new SpringLayout());
        
                         // The intro text is optional; null or empty adds nothing above the form.
                         if (introText != null && introText.length() != 0) {
                         JTextArea introTa = new JTextArea(introText);
                         // Borrows a JLabel's font so the text area matches the surrounding labels
                         // instead of using its own default font.
                         introTa.setFont(
                                         (new JLabel()).getFont());
                         setWrappedText(introTa);
                          
                         add(introTa, BorderLayout.NORTH);
                         }
        
                         add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        
                         // count tracks grid rows and must equal the number of addFormElement
                         // calls before makeCompactGrid, here 12; adding a field without
                         // incrementing it leaves the grid with the wrong row count.
                         int count = 0;
        
                         count++;
                         emailAddress = new FormField(true, ".+@.+\\.[a-z]+");
                         addFormElement(pform, getString("emailAddress"), emailAddress);
        
                         count++;
                         // An empty pattern makes the field required without a pattern, so any
                         // non-empty text passes.
                         firstName = new FormField(true, "");
                         addFormElement(pform, getString("firstName"), firstName);
            
                         count++;
                         lastName = new FormField(true, "");
                         addFormElement(pform, getString("lastName"), lastName);
        
                         count++;
                         companyName = new FormField(true, "");
                         addFormElement(pform, getString("companyName"), companyName);
        
                         count++;
                         // Optional fields get an empty marker label and no validator, so
                         // validateInput always accepts them.
                         phoneNumber = new FormField();
                         addFormElement(pform, getString("phoneNumber"), phoneNumber);
            
                         count++;
                         streetAddress = new FormField();
                         streetAddress2 = new FormField();
                         // The second street line has an empty label but still fills a full row of
                         // three cells, hence its own increment.
                         addFormElement(pform, getString("streetAddress"), streetAddress);
                         count++;
                         addFormElement(pform, "", streetAddress2);
            
                         count++;
                         city = new FormField();
                         addFormElement(pform, getString("city"), city);
                         count++;
                         stateProvinceRegion = new FormField();
                         addFormElement(pform, getString("stateProvinceRegion"), stateProvinceRegion);
        
                         count++;
                         country = new FormField(true, "");
                         addFormElement(pform, getString("country"), country);
        
                         count++;
                         zipPostal = new FormField();
                         addFormElement(pform, getString("zipPostal"), zipPostal);
    
                         count++;
                         placeOfPurchase = new FormField(true, "");
                         addFormElement(pform, getString("placeOfPurchase"), placeOfPurchase);
    
                         // 12 rows of label, field and marker cells, 36 components in all,
                         // arranged as a compact grid with 10 pixels between columns and 3 between
                         // rows.
                         SpringUtilities.makeCompactGrid(pform, count, 3, //rows, cols
                                                                             0, 0, //initX, initY
                                                                             10, 3); //xPad, yPad
    
                         add(pform, BorderLayout.NORTH);
            
                         // Right-aligned note looked up under the required key, added after the
                         // grid.
                         String str = getString("required");
                         JLabel tip = new JLabel(str, SwingConstants.RIGHT);
                         tip.setHorizontalTextPosition(SwingConstants.RIGHT);
                         add(tip, BorderLayout.NORTH);
        
                         if (allowNotifyMe) {
                                str = getString("notifyMe");
                                notifyMe = new NoPaddingCheckBox(str);
                                notifyMe.setAlignmentX(0.f);
                                add(notifyMe, BorderLayout.NORTH);
                           }
        
                         // If the privacy link cannot be built, HyperlinkPane's IOException is
                         // logged as a warning and the link is left out, while the rest of the
                         // form is still built.
                         try {
    
                                  str = getString("onyx_privacy");
                                  URL url = Customizer.getInstance().getURL("onyx_privacy_url");
                                  JEditorPane jep = new HyperlinkPane(url, str);
                                  jep.setAlignmentX(0.f);
                                  add(jep, BorderLayout.NORTH);
                           } catch (IOException ioe) {
            
                               ErrorLog.getInstance().logWarning(ioe.getMessage());
                           }
    
                         add(Box.createVerticalStrut(5), BorderLayout.NORTH);
        
                         // Only the one safe-harbor value tested below marks the owner as having
                         // the OEM panel, which switches on the OEM handling in updateData and loadData.
                         // The checkboxes and request text are created only for the one value
                         // tested below.
                         if (oemSafeHarbor != null
                             && oemSafeHarbor.length() != 0) {
        
                                        // Set from the exact safe-harbor value, so any other
                                        // non-empty value adds only an empty panel and leaves OEM
                                        // handling switched off.
                                        this.owner.hasOemPanel = oemSafeHarbor.equals("HP");
        
                                        JPanel jp = new JPanel();
                                        jp.setLayout(new StackedBorderLayout(5, 5));
                
                                        if (oemSafeHarbor.equals("HP")) {
                
                                               JPanel vertPanel = new JPanel();
                                               vertPanel.setLayout(new BoxLayout(vertPanel, BoxLayout.Y_AXIS));
                
                                               // The share checkbox carries no text of its own; its
                                               // wording sits in a separate wrapped text area
                                               // beside it, so long text wraps instead of widening
                                               // the dialog.
                                               shareInfoOem = new NoPaddingCheckBox("");
                                               shareInfoOem.addActionListener(new ActionListener() {
                                                      public void actionPerformed(ActionEvent e)
                                                      {
                                                         // the OEM product request follows the share choice
                                                         boolean selected = shareInfoOem.isSelected();
                                                         // Writes into the enclosing dialog's userInfo
                                                         // immediately, without waiting for updateData.
                                                         userInfo.shareInfoOem = selected;
                                                         // Checking share enables and checks the product
                                                         // request; unchecking disables and clears it.
                                                         updateOemCheckState(selected);
                                                      }
                                               });
                                               vertPanel.add(shareInfoOem);
                                               vertPanel.add(Box.createVerticalGlue());
                
                                               jp.add(vertPanel, BorderLayout.WEST);
                
                                               str = getString("share_info_oem_hp");
                                               JTextArea shareInfoText = new JTextArea(str);
                                               setWrappedText(shareInfoText);
        
                                               jp.add(shareInfoText, BorderLayout.CENTER);
                
                                               try {
                                                       // OEM privacy link, indented 22 pixels from the
                                                       // left; on IOException it is omitted and a warning
                                                       // is logged.
                                                       JEditorPane jp3 = new HyperlinkPane(Customizer.getInstance().getURL("oem_privacy_url"), "");
                                                       jp3.setAlignmentX(0.f);
                                                       jp3.setBorder(BorderFactory.createEmptyBorder(0, 22, 0, 0));
                                                       jp.add(jp3, BorderLayout.SOUTH);
                                                } catch (IOException ioe) {
                            
                                                      ErrorLog.getInstance().logWarning(ioe.getMessage());
                                                }
                
                                               // Nested panel for the product-request checkbox and
                                               // its text, indented 15 pixels from the share row.
                                               JPanel ched = new JPanel();
                                               ched.setLayout(new StackedBorderLayout());
                
                                               vertPanel = new JPanel();
                                               vertPanel.setLayout(new BoxLayout(vertPanel, BoxLayout.Y_AXIS));
                                               ched.setBorder(BorderFactory.createEmptyBorder(5, 15, 10, 0));
                                               notifyFromOem = new NoPaddingCheckBox("");
                                               vertPanel.add(notifyFromOem);
                                               vertPanel.add(Box.createVerticalGlue());
                
                                               ched.add(vertPanel, BorderLayout.WEST);
                
                                               str = getString("product_info_oem_hp");
                                               oemRequestText = new JTextArea(str);
                                               setWrappedText(oemRequestText);
            
                                               ched.add(oemRequestText, BorderLayout.CENTER);
                
                                               jp.add(ched, BorderLayout.SOUTH);
                                                            
                                               str =
                                               getString("info_oem_hp_designjet");
                                               JTextArea oemFilesText = new JTextArea(str);
                                               setWrappedText(oemFilesText);
                
                                               jp.add(oemFilesText, BorderLayout.SOUTH);
                
                                               try {
                                                       JEditorPane jp2 = new HyperlinkPane(Customizer.getInstance().getURL("oem_product_url"), "");
                                                       jp2.setAlignmentX(0.f);
                                                       jp.add(jp2, BorderLayout.SOUTH);
                                                } catch (IOException ioe) {
                                     
                                                      ErrorLog.getInstance().logWarning(ioe.getMessage());
                                               }
                                        }
                
                                        add(jp, BorderLayout.NORTH);
                                        // Starts with the product request disabled and unchecked,
                                        // matching the share box, which starts unchecked.
                                        if (this.owner.hasOemPanel)
                                               updateOemCheckState(false);
    
                              }
        
                         JPanel tempPanel = new JPanel();
                         tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
                         statusLabel = new JLabel();
                         statusLabel.setForeground(Color.RED);
                         statusLabel.setVisible(false);
            
                         tempPanel.add(statusLabel);
                         add(tempPanel, BorderLayout.NORTH);
            
                         add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        
          }
    
          /**
           * Copies every field's text into the given record, then the checkbox states. Text is
           * copied as typed; this method does no validation itself.
           */
          protected void updateData(UserInfo userInfo)
          {
                  userInfo.emailAddress = emailAddress.getText();
                  userInfo.firstName = firstName.getText();
                  userInfo.lastName = lastName.getText();
                  userInfo.companyName = companyName.getText();
                  userInfo.phoneNumber = phoneNumber.getText();
                  userInfo.streetAddress = streetAddress.getText();
                  userInfo.streetAddress2 = streetAddress2.getText();
                  userInfo.city = city.getText();
                  userInfo.stateProvinceRegion = stateProvinceRegion.getText();
                  userInfo.country = country.getText();
                  userInfo.zipPostal = zipPostal.getText();
                  userInfo.placeOfPurchase = placeOfPurchase.getText();
        
                  // notifyMe is null when the panel was built without it, so the record's
                  // reqProductInfo keeps whatever value it had.
                  if (notifyMe != null) {
                          userInfo.reqProductInfo = notifyMe.isSelected();
                   }
                 
                  // Example: share unchecked with the request box checked gives setSelected(false
                  // && true), so reqProductInfoOem is false; share checked with the request box
                  // unchecked restores false after updateOemCheckState had checked it.
                  if (owner.hasOemPanel) {
                          boolean enabled = shareInfoOem.isSelected();
                          userInfo.shareInfoOem = enabled;
                          // updateOemCheckState also sets notifyFromOem's selection, so the
                          // user's choice is read before that call and restored after it.
                          boolean requested = notifyFromOem.isSelected();
                          updateOemCheckState(enabled);
                          notifyFromOem.setSelected(enabled && requested);
                          userInfo.reqProductInfoOem = notifyFromOem.isSelected();
                   }

                  updateUI();
    
          }
    
          /**
           * Fills the form from the given record, the reverse of updateData; string values, null
           * included, are passed to setText as they are.
           */
          protected void loadData(UserInfo userInfo)
          {
                  emailAddress.setText(userInfo.emailAddress);
                  firstName.setText(userInfo.firstName);
                  lastName.setText(userInfo.lastName);
                  companyName.setText(userInfo.companyName);
                  phoneNumber.setText(userInfo.phoneNumber);
                  streetAddress.setText(userInfo.streetAddress);
                  streetAddress2.setText(userInfo.streetAddress2);
                  city.setText(userInfo.city);
                  stateProvinceRegion.setText(userInfo.stateProvinceRegion);
                  country.setText(userInfo.country);
                  zipPostal.setText(userInfo.zipPostal);
                  placeOfPurchase.setText(userInfo.placeOfPurchase);
        
                  if (notifyMe != null) {
                           notifyMe.setSelected(userInfo.reqProductInfo);
                  }
        
                  // When the record says share is false, updateOemCheckState(false) leaves the
                  // request box clear and disabled, so the stored reqProductInfoOem is not shown;
                  // shareInfoOem false with reqProductInfoOem true loads as unchecked.
                  if (owner.hasOemPanel) {
                           shareInfoOem.setSelected(userInfo.shareInfoOem);
                           // Keeps the enclosing dialog's record in step with the share checkbox,
                           // since setSelected does not fire the checkbox's ActionListener.
                           owner.userInfo.shareInfoOem = userInfo.shareInfoOem;
                           updateOemCheckState(userInfo.shareInfoOem);
                           
                           if (userInfo.shareInfoOem) {
                               notifyFromOem.setSelected(userInfo.reqProductInfoOem);
                          }
                  }

                  updateUI();
           }
    
           /**
            * Ties the product-request checkbox and its text to the share choice, where enabled
            * also means checked. Callable only when the OEM section was built, because
            * notifyFromOem and oemRequestText are null otherwise.
            */
           final void updateOemCheckState(boolean enabled)
           {
                  notifyFromOem.setEnabled(enabled);
                  notifyFromOem.setSelected(enabled);
                  oemRequestText.setEnabled(enabled);
           }
    
           /**
            * Adds one grid row as three cells, label, field and marker, in that order;
            * makeCompactGrid relies on every row having exactly three. Required fields are also
            * queued for verifyInfo.
            */
           private void addFormElement(JPanel pform, String labelText, FormField field)
           {
                 pform.add(new JLabel(labelText));
                 pform.add(field);
                 pform.add(field.getRequiredLabel());
        
                 if (field.isRequired) {
                        requiredFields.add(field);
                 }    
            }
    
           /**
            * Makes a text area read like a wrapped, borderless label: word wrapping on,
            * transparent and not editable.
            */
           private void setWrappedText(JTextArea jta)
           {
                 jta.setWrapStyleWord(true);
                 jta.setLineWrap(true);
                 jta.setOpaque(false);
                 jta.setBorder(null);
                 jta.setEditable(false);
           }
    
    
           /**
            * null hides the status label; any other string, even an empty one, shows it.
            */
           protected void showStatus(String s)
           {
                 if (s == null) {
                          statusLabel.setVisible(false);
                  } else
                  {
                          statusLabel.setText(s);
                          statusLabel.setVisible(true);
                  }
           }
}


/**
 * Text field that knows whether it is required and supplies a marker label for the grid's third
 * column.
 */
static class FormField extends JTextField
  {
   /**
    * Public so addFormElement can read it to decide whether the field joins requiredFields.
    */
   public boolean isRequired;   
   private JLabel requiredLabel;
   private FormFieldValidator errorHandler;
    
   public FormField()
    {
     this(false, null);
    }
        
   /**
    * A required field gets a * marker and a validator: with a null or empty pattern any non-empty
    * text passes, otherwise the whole text must match. An optional field ignores validRegExp, gets
    * an empty marker to fill its grid cell, and has no validator.
    */
   public FormField(boolean isRequired, String validRegExp)
    {
     this.isRequired = isRequired;
        
     if (isRequired)
       {      
        requiredLabel = new JLabel("*");
            
        if (validRegExp == null)
        validRegExp = "";
        if (validRegExp.length() == 0)
          errorHandler = new FormFieldValidator(this);
        else
          errorHandler = new FormFieldValidator(this, validRegExp);       
       }
     else
       {
       requiredLabel = new JLabel();
       errorHandler = null;
       }
        
     // Only the width is fixed at 250 pixels; the height stays at the default preferred height.
     Dimension d = getPreferredSize();
     d.width = 250; 
     setPreferredSize(d);
    }
    
    
   public JLabel getRequiredLabel()
    {
     return requiredLabel;    
    }
   
    
   /**
    * Returns true for optional fields. For required ones it asks the validator and paints the
    * marker red on failure and black on success, so a corrected field loses its red mark on the
    * next check.
    */
   public boolean validateInput()
    {
     boolean r = true;
        
     if (isRequired && errorHandler != null)
       { 
        r = errorHandler.isOK();
            
        if (r == false)
         requiredLabel.setForeground(Color.RED);
        else
         requiredLabel.setForeground(Color.BLACK);
       }
        
     return r;
    }    
  }


/**
 * Keeps a reference to the text field rather than a copy of its text, so isOK always sees the
 * latest edits.
 */
static class FormFieldValidator
  {
   private JTextField textField;
   private Pattern validPattern;

    
   public FormFieldValidator(JTextField tf)
    {
     this.textField = tf;    
     validPattern = null;
    }
    
   public FormFieldValidator(JTextField tf, String regExp)
    {
     this.textField = tf;   
     // Compiled once here; an invalid pattern throws PatternSyntaxException from this constructor.
     validPattern = Pattern.compile(regExp);
    }
        
   // without a pattern any non-empty text is accepted
   public boolean isOK()
    {
     if (validPattern == null)
        return textField.getText().length() > 0;
    
     // matches requires the whole text to match, not just some part of it.
     return validPattern.matcher(textField.getText()).matches(); 
    }
  }


 /**
  * Check box with no left margin, so its box lines up with the left edge of its panel and no focus
  * rectangle is painted.
  */
 static class NoPaddingCheckBox extends JCheckBox
  {
   public NoPaddingCheckBox(String text)
    {
     super(text);
        
     Insets pad = this.getInsets();
     // Keeps top, bottom and right from the current insets and zeroes only the left.
     setMargin(new Insets(pad.top, 0, pad.bottom, pad.right));
     setFocusPainted(false);
    }
  }


//User Info container
public static class UserInfo
    {
           /**
            * Not touched by updateData, loadData, toXML or fromXML.
            */
           public String serialNumber;

           public String emailAddress;
           public String firstName;
           public String lastName;
           public String companyName;
           public String phoneNumber;
           public String streetAddress;
           public String streetAddress2;
           public String city;
           public String stateProvinceRegion;
           public String country;
           public String zipPostal;
           public String placeOfPurchase;
           public boolean reqProductInfo;
        
           public boolean shareInfoOem;
           public boolean reqProductInfoOem;
           
           /**
            * Property keys shared by toXML and fromXML; renaming one makes existing saved files
            * load that field as null or false.
            */
           public static final String USERINFO = "user_info";
           public static final String EMAIL = "email";
           public static final String FIRST = "first_name";
           public static final String LAST = "last_name";
           public static final String COMPANY = "company";
           public static final String PHONE = "phone";
           public static final String STREET1 = "address_1";
           public static final String STREET2 = "address_2";
           public static final String CITY = "city";
           public static final String STATE = "state";
           public static final String COUNTRY = "country";
           public static final String ZIP = "zip";
           public static final String POP = "place_of_purchase";
           public static final String REQINFO = "request_product_info";
           public static final String SHAREINFO = "share_info_oem";
           public static final String REQOEMINFO = "request_oem_info";
                       
           
           /**
            * Saves the record as an XML properties file in UTF-8, with booleans written as true or
            * false text. An IOException is logged as a warning with the file path rather than
            * thrown, and the stream is closed in finally with close errors ignored.
            */
           public void toXML(File userFile) {
	   
		   Properties userInfo = new Properties();
		   userInfo.setProperty(EMAIL, emailAddress);
		   userInfo.setProperty(FIRST, firstName);
		   userInfo.setProperty(LAST, lastName);
		   userInfo.setProperty(COMPANY, companyName);
		   userInfo.setProperty(PHONE, phoneNumber);
		   userInfo.setProperty(STREET1, streetAddress);
		   userInfo.setProperty(STREET2, streetAddress2);
		   userInfo.setProperty(CITY, city);
		   userInfo.setProperty(STATE, stateProvinceRegion);
		   userInfo.setProperty(COUNTRY, country);
		   userInfo.setProperty(ZIP, zipPostal);
		   userInfo.setProperty(POP, placeOfPurchase);
		   userInfo.setProperty(REQINFO, String.valueOf(reqProductInfo));
		   userInfo.setProperty(SHAREINFO, String.valueOf(shareInfoOem));
		   userInfo.setProperty(REQOEMINFO, String.valueOf(reqProductInfoOem));
		   FileOutputStream fos = null;
	   
		   try { 
		   		fos = new FileOutputStream(userFile);
		   		userInfo.storeToXML(fos, null, "UTF-8");
		   } catch (IOException ioe) {
				ErrorLog.getInstance().
				logWarning("unable to save user information to "+userFile.getAbsolutePath());
		   } finally {
			   try {
				   if(fos != null)
					   fos.close();
			   } catch(IOException ioe) {}
		   }
	   }
           
         /**
          * Populates the user info from an XML properties file.
          */
         public void fromXML(File userFile)
         {
        	
          // If the file is missing or unreadable, the properties stay empty and no error is
          // reported to the caller.
          Properties userInfo = new Properties();
          FileInputStream fis = null;
          try {
		 	fis = new FileInputStream(userFile);
		 	userInfo.loadFromXML(fis);
          } catch (IOException ioe) {
          } finally {
        	  if(fis != null)
        		  try{
        			  fis.close();
        		  } catch(IOException ioe) {}
          }
          
          // Every field is overwritten: a missing key gives null for the strings, and parseBoolean
          // gives false for null or any text other than true in any letter case, so TRUE reads as
          // true and yes as false.
          emailAddress = userInfo.getProperty(EMAIL);
          firstName = userInfo.getProperty(FIRST);
          lastName = userInfo.getProperty(LAST);
          companyName = userInfo.getProperty(COMPANY);
          phoneNumber = userInfo.getProperty(PHONE);
          streetAddress = userInfo.getProperty(STREET1);
          streetAddress2 = userInfo.getProperty(STREET2);
          city = userInfo.getProperty(CITY);
          stateProvinceRegion = userInfo.getProperty(STATE);
          country = userInfo.getProperty(COUNTRY);
          zipPostal= userInfo.getProperty(ZIP);
          placeOfPurchase = userInfo.getProperty(POP);
          reqProductInfo = Boolean.parseBoolean(userInfo.getProperty(REQINFO));
          shareInfoOem = Boolean.parseBoolean(userInfo.getProperty(SHAREINFO));
          reqProductInfoOem = Boolean.parseBoolean(userInfo.getProperty(REQOEMINFO));
        }
         
}
  
}
