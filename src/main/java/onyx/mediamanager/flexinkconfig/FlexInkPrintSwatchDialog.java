package onyx.mediamanager.flexinkconfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

import onyx.core.printer.PrintMethod;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;

/**
 * Dialog for printing an ink channel swatch.
 *
 */
@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkPrintSwatchDialog extends BasicDialog implements DialogListener {

    private IPrinter printer;                                   //Stores the associated printer
    private ArrayList<InkConfig> inkConfigList;
    private GenericComboBox<IMediaGroup> mediaGroupCombo;       //Stores the reference to the media group combo box
    private GenericComboBox<IMedia> mediaCombo;                 //Stores the reference to the media combo box
    private GenericComboBox<IMode> modeCombo;                   //Stores the reference to the mode combo box
    private GenericComboBox<PageSize> pageSizeCombo;            //Stores the reference to the page size combo box
    private JSpinner copiesSpinner;                             //Stores the reference to the copies spinner
    private JRadioButton portraitButton;                        //Stores the reference to the portrait button
    private JRadioButton landscapeButton;                       //Stores the reference to the landscape button
    private JCheckBox printReflectedCB;                         //Stores the reference to the print reflected check box
    private JCheckBox printLabelCB;                             //Stores the reference to the print label check box
    private boolean okPressed = false;

    /**
     * Constructor initializes the dialog.
     *
     * @param parentFrame The reference to the parent frame for the dialog.
     * @param printer The printer to associate with the dialog.
     * @param inkConfigList The ink configurations the swatch is printed for.
     */
    public FlexInkPrintSwatchDialog(Component parentFrame, IPrinter printer, ArrayList<InkConfig> inkConfigList) {

        // Modal, so the caller blocks until the dialog is closed and can then read okPressed().
        super(parentFrame, true);

        this.printer = printer;
        this.inkConfigList = inkConfigList;
        
        //Configure the dialog
        setTitle(getString("print_ink_channel_swatch"));
        setIconsOnButtons(false);
        setResizable(false);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        //This setting keeps the dialog from being disposed automatically after an action is performed in the dialog
        setDisposeOnAction(false);

        // The dialog listens to itself, so accept() and cancel() below receive the button actions.
        this.setListener(this);

        //The media group will always be an ink setup media group
        mediaGroupCombo = new GenericComboBox<IMediaGroup>();
        // Only groups named "{Ink Setup}", compared ignoring case, are offered; if none match, the
        // combo stays empty and updateMedias() leaves media and mode empty.
        for (IMediaGroup curGroup : printer.getMediaGroups())
            if (curGroup.getName().compareToIgnoreCase("{Ink Setup}") == 0)
                mediaGroupCombo.addItem(curGroup);
        if (mediaGroupCombo.getItemCount() > 0)
            mediaGroupCombo.setSelectedIndex(0);

        //Create the media combo box and the mode combo box
        mediaCombo = new GenericComboBox<IMedia>();
        modeCombo = new GenericComboBox<IMode>();

        //Create the page size combo and add the items to it
        pageSizeCombo = new GenericComboBox<PageSize>();
        // Every page size the printer reports is offered, in the order returned; none is
        // preselected here.
        for (PageSize curSize : printer.getAllPageSizes()) {
            pageSizeCombo.addItem(curSize);
        }

        //Create the copies spinner
        SpinnerModel myModel =
            new SpinnerNumberModel(1, 1, 99, 1);
        // Copies are limited to 1..99 in steps of 1, starting at 1, so accept() can cast the value
        // to Integer.
        copiesSpinner = new JSpinner(myModel);

        //Create the orientation buttons
        portraitButton = new JRadioButton(getString("portrait"));
        landscapeButton = new JRadioButton(getString("landscape"));

        //Add the orientation buttons to a button group
        ButtonGroup orientationGroup = new ButtonGroup();
        orientationGroup.add(portraitButton);
        orientationGroup.add(landscapeButton);

        // Landscape is the default; the button group keeps exactly one orientation selected from
        // here on.
        landscapeButton.setSelected(true);

        printReflectedCB = new JCheckBox(getString("print_reflected"));
        printLabelCB = new JCheckBox(getString("print_label"));

        //Register the action listeners on the various buttons and combos
        mediaCombo.addActionListener(this);
        // These listeners are added before updateMedias() runs at the end of the constructor, so
        // filling the combos there also fires actionPerformed.
        mediaGroupCombo.addActionListener(this);

        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new SpringLayout());
        settingsPanel.add(new JLabel(getString("media_group_colon")));
        settingsPanel.add(mediaGroupCombo);
        settingsPanel.add(new JLabel(getString("media_colon")));
        settingsPanel.add(mediaCombo);
        settingsPanel.add(new JLabel(getString("mode_colon")));
        settingsPanel.add(modeCombo);
        // The two struts fill both cells of one grid row, giving a spacer row; that is why
        // makeCompactGrid below is told 6 rows by 2 columns for 12 children.
        settingsPanel.add(Box.createVerticalStrut(5));
        settingsPanel.add(Box.createVerticalStrut(5));
        settingsPanel.add(new JLabel(getString("page_size_colon")));
        settingsPanel.add(pageSizeCombo);
        settingsPanel.add(new JLabel(getString("copies_colon")));
        settingsPanel.add(copiesSpinner);

        //Arrange the spring layout panel as a compact grid
        SpringUtilities.makeCompactGrid(settingsPanel,
                                        6, 2,
                                        0, 0,
                                        5, 5);

        //Setup the orientation panel
        JPanel orientationPanel = new JPanel();
        orientationPanel.setBorder(BorderFactory.createCompoundBorder(
                                   BorderFactory.createTitledBorder(getString("orientation")),
                                   BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        // Both buttons go to "North" and are stacked top to bottom with a 5 pixel gap.
        orientationPanel.setLayout(new StackedBorderLayout(5, 0));
        orientationPanel.add(portraitButton, "North");
        orientationPanel.add(landscapeButton, "North");

        JLabel instructionsLabel = new JLabel(getString("print_flex_swatch_instructions"));

        //Create the main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout(5, 0));
        mainPanel.add(instructionsLabel, "North");
        mainPanel.add(Box.createVerticalStrut(20), "North");
        mainPanel.add(settingsPanel, "North");
        mainPanel.add(Box.createVerticalStrut(10), "North");
        mainPanel.add(orientationPanel, "North");
        mainPanel.add(Box.createVerticalStrut(10), "North");
        mainPanel.add(printReflectedCB, "North");
        mainPanel.add(printLabelCB, "North");

        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //Add the main panel to the view
        setView(mainPanel);

        //Fill the media and mode combos
        updateMedias();

    }

    /**
     * Updates the media list to match the selected medias current media group
     */
    private void updateMedias() {

        //Clear the current medias and modes
        mediaCombo.removeAllItems();
        // Modes are cleared here too, so an empty group or media list never leaves modes from an
        // earlier media.
        modeCombo.removeAllItems();

        //Grab tha current media group
        IMediaGroup curMediaGroup = mediaGroupCombo.getSelectedItem();
        // With no ink setup group, both combos stay empty.
        if (curMediaGroup == null)
            return;

        //Add the medias back in
        Collection<IMedia> validMedias = curMediaGroup.getValidMedias();
        // An empty ink config list also stops here, so get(0) below is never called on an empty
        // list.
        if (validMedias.size() <= 0 || inkConfigList.size() <= 0)
            return;

        //Determine the number of color channels for those medias (assume they are all the same)
        int numColorChannels = inkConfigList.get(0).getColorOrder().size();
        // Only medias whose ink config has the same channel count as the first entry of
        // inkConfigList are listed; only that first entry is checked.
        for (IMedia curMedia : validMedias)
            if (curMedia.getInkConfig().getColorOrder().size() == numColorChannels)
                mediaCombo.addItem(curMedia);

        if (mediaCombo.getItemCount() > 0)
            mediaCombo.setSelectedIndex(0);

        // Called directly as well as through the media combo listener, so modes are loaded even
        // when nothing was selected.
        updateModes();

    }

    /**
     * Loads the mode combo with modes from the currently selected media.
     */
    private void updateModes() {

        //Grab the current selected media
        IMedia currentMedia = mediaCombo.getSelectedItem();
        // With no media selected the mode combo is left as it is; updateMedias() has already
        // emptied it.
        if (currentMedia == null)
            return;

        //Grab the modes for the medias
        Collection<IMode> validModes = currentMedia.getValidModes();

        //Remove all from combo
        modeCombo.removeAllItems();

        //Add back in
        if (validModes.size() <= 0)
            return;

        // Modes are listed in the order the media returns them, and the first is selected.
        for (IMode curMode : validModes)
            modeCombo.addItem(curMode);

        if (modeCombo.getItemCount() > 0)
            modeCombo.setSelectedIndex(0);

    }

    /**
     * True once accept() has run, whether or not the submit succeeded.
     */
    public boolean okPressed() {
        return okPressed;
    }

    private String getString(String aString) {
        // Strings come from the resource bundle named by this class's LanguageResourceKey.
        return Factory.getInstance().getString(getClass(), aString);
    }

    /**
     * Handles action events generated from various buttons and combos in the dialog
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        //The user has picked a different media group so update the media combo
        if (ae.getSource().equals(mediaGroupCombo))
            updateMedias();

        else if (ae.getSource().equals(mediaCombo))
            updateModes();

        else
            super.actionPerformed(ae);

    }

    /**
     * Runs only from the accept button; auto-dispose is off, so this method closes the dialog
     * itself.
     */
    @Override
    public void accept() {

        // Set before submitting, so okPressed() is true even when submitting fails.
        okPressed = true;

        String printerPath = SPPrinter.getInputFolder(printer.getName()).getAbsolutePath();
        // Null when no media or mode could be listed; the calls below then throw before anything
        // is submitted.
        IMedia selectedMedia = mediaCombo.getSelectedItem();
        IMode selectedMode = modeCombo.getSelectedItem();
        boolean isPortrait1 = false;
        // The orientation flag is followed by the print reflected and print label choices.
        boolean printReflected = printReflectedCB.isSelected();
        boolean printLabel = printLabelCB.isSelected();
        String resolution = selectedMode.getResolution().getName();
        int copies = (Integer)copiesSpinner.getValue();

        // Check orientation
        if (portraitButton.isSelected()) {
            isPortrait1 = true;
        }
        else {
            isPortrait1 = false;
        }

        Dimension temp = pageSizeCombo.getSelectedItem().getMaxPaperSize();
        // Page size is divided by 2540 to get inches; a 21590 by 27940 size gives 8.5 by 11.
        double inkChannelSubmitWidth = temp.getWidth() / 2540.0;
        double inkChannelSubmitLength = temp.getHeight() / 2540.0;

        String appHome = OnyxApp.getProperty("app_home_dir");

        // Stays 0 when no ink configurations were given.
        int numColorChannels = 0;
        if (inkConfigList.size() > 0)
            numColorChannels = inkConfigList.get(0).getNumColors();

        boolean directPrintMode = false;
        if (PrintMethod.getAppPrintMethod() == PrintMethod.PRINT_DIRECT)
            directPrintMode = true;

        boolean result = FlexInkConfigUtils.SubmitInkChannelSwatch(appHome,
                printerPath,
                printer.getName(),
                selectedMedia.getNameWithMediaGroup(),
                selectedMode.getName(),
                inkChannelSubmitWidth,
                inkChannelSubmitLength,
                copies,
                isPortrait1,
                printReflected,
                printLabel,
                numColorChannels,
                directPrintMode,
                resolution);

        // The last argument gives the message kind: 0 on failure, 1 on success.
        if (!result)
            (new MessageDialog(getString("print_swatch_failed"), getString("print_ink_channel_swatch"), 0)).setVisible(true);
        else
            (new MessageDialog(getString("print_swatch_success"), getString("print_ink_channel_swatch"), 1)).setVisible(true);

        // Closes after either result, so a failed submit cannot be retried from this dialog.
        dispose();

    }

    @Override
    public void cancel() {
        // Leaves okPressed false.
        dispose();
    }

    /**
     * Does nothing, so the help action has no effect.
     */
    @Override
    public void help() {
    }


}
