package onyx.mediamanager.screenpattern;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IPrinter;

/**
 * Implements a simple dialog box for OEMDotPattern
 * @see OEMDotPattern
 */
public class OemDotPatternDlg extends BasicDialog implements BasicDialog.DialogListener
{
    private JPanel         mainPanel;
    private IPrinter       printer;
    private OEMDotPattern  oemDotPattern;
    private JComboBox      dpList = null;
    private boolean        okPressed = false;

    /**
     * Creates a simple dialog box to choose an OEM Dot pattern for a color mode
     * @param parent      Parent component of dialog box
     */
    public OemDotPatternDlg(Component parent)
    {
        super(parent, true);
        initialize();
    }


    public OEMDotPattern getSelectedDotPattern()
    {

        return (oemDotPattern);


    }





    /**
     * Initializes the parent class and local members in the UI
     */
    private void initialize()
    {
        printer = MediaManagerApp.getActivePrinter();

        // The pattern object is bound to the printer that is active when the dialog is built; a
        // later change of active printer is not picked up.
        oemDotPattern = new OEMDotPattern(printer);


        setAcceptVisible(true);
        setCancelVisible(true);
        setHelpVisible(false);

        setIconsOnButtons( false );

        setListener( this );

        // The dialog stays alive after accept or cancel so the caller can still read okPressed()
        // and getSelectedDotPattern(); accept() and cancel() dispose it themselves.
        setDisposeOnAction(false);

        // Create the main panel
        mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));

        setView(mainPanel);

        // Create the OEM Panel & add it to the main panel
        JPanel oempanel = createOemPanel();
        mainPanel.add(oempanel, "CenterNonStretched");


        String dialogTitle =
                Factory.getInstance().getString( ScreenPatternDlg.class,
                                                 "oem_dot_pattern_selection" );
        this.setTitle(dialogTitle);

        // Measures the title in the dialog's own font so the width below can fit it.
        Graphics g = getDialog().getGraphics();
        Rectangle2D bounds = g.getFontMetrics().getStringBounds(dialogTitle,g);

        // make the dialog wide enough for the panel and the title
        Dimension size = this.getDialog().getSize();
        size.width = Math.max(size.width, oempanel.getPreferredSize().width);
        // The extra 50 pixels leave room for the title bar decorations beside the text, so a
        // 180-pixel title gives at least 230.
        size.width = Math.max(size.width, (int)bounds.getWidth() + 50);

        // Never narrower than 200 pixels, even for a short title and an empty list.
        getDialog().setSize(new Dimension(Math.max(200,size.width), size.height));

    }

    /**
     * Creates a panel to show OEM dot pattern options for the active printer
     * @return   The OEM panel
     */
    private JPanel createOemPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new StackedBorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        ArrayList list = new ArrayList();
        IPrinter printer = MediaManagerApp.getActivePrinter();
        list.addAll(oemDotPattern.getDotPatternNames(printer));

        dpList = new JComboBox(list.toArray());
        Dimension prefSize = dpList.getPreferredSize();
        // The extra 20 pixels keep the longest pattern name from being clipped next to the
        // drop-down arrow.
        prefSize.width += 20;
        dpList.setPreferredSize(prefSize);

        // With nothing to choose, Accept is disabled so accept() is never reached with an empty
        // list.
        if(!oemDotPattern.hasDotPatterns(printer) || list.size() == 0)
        {

            // no dot patterns available, so nothing can be accepted
            super.enableAcceptButton(false);

            oemDotPattern.finalize();

        }

        panel.add(dpList);

        return panel;
    }

    /**
     *
     * @return true if OK was pressed, otherwise false
     */
    public boolean okPressed()
    {
        return okPressed;
    }


    public void accept()
    {

        // With an empty list the name and option strings are left unset, but okPressed still
        // becomes true.
        if(dpList != null && dpList.getItemCount() > 0)
        {
            int selItem = dpList.getSelectedIndex();
            oemDotPattern.setOemNameString( dpList.getSelectedItem().toString() );
            // The option is looked up by list position, so the list order must match the order
            // getDotPatternNames returned.
            String patternName = oemDotPattern.getOption(MediaManagerApp.getActivePrinter(),
                                                       selItem);
            oemDotPattern.setOemOptionString( patternName );

        }

        okPressed = true;
        this.dispose();

        // now call the cleaner
        oemDotPattern.clean();

    }


    public void cancel()
    {
        okPressed = false;
        this.dispose();

        // now call the cleaner
        oemDotPattern.clean();
    }


    /**
     * Help is hidden, so this only runs if invoked directly; it behaves like cancel.
     */
    public void help()
    {
        cancel();
    }

}
