package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Resolution;
import onyx.printer.IPrinter;
import onyx.printer.ResData;

/**
 * Strings from getString are looked up under this resource key.
 */
@LanguageResourceKey("mediamanager/controls")
public class AddResolutionDialog extends BasicDialog
                                 implements BasicDialog.DialogListener
{

    //-----------------------------------------------------------------------------
    // Member Data.
	//-----------------------------------------------------------------------------

    private IPrinter printer;
    private JSpinner processSpinner;
    private JComboBox resolutionCombo;

    private ResData resData = null;

	//-----------------------------------------------------------------------------
    // Construction.
	//-----------------------------------------------------------------------------

    /**
     * Builds a dialog used to specify a custom device resolution.
     * @param parent -- the parent component.
     * @param printer -- the printer object to associate the resolution to.
     */
    public AddResolutionDialog(Component parent, IPrinter printer)
	{
    	super(parent, true);
        this.printer = printer;

        setTitle(getString("add_resolution"));
        initUI();
	}

    /**
     * Builds a dialog used to edit an existing custom resolution.
     * @param parent -- the parent component.
     * @param printer -- the printer object containing the resolution.
     * @param rData -- the resolution data to edit.
     */
    public AddResolutionDialog(Component parent, IPrinter printer, ResData rData)
	{
    	super(parent, true);
        this.printer = printer;

    	this.resData = rData;

        setTitle(getString("edit_resolution"));

        initUI();
    }

	//-----------------------------------------------------------------------------
    // Private Methods.
	//-----------------------------------------------------------------------------

    /**
     * Builds the dialog.
     */
    private void initUI()
    {
        setIconsOnButtons(false);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setDisposeOnAction(false);

        setListener(this);

        //
        // Setup the form.
        //

        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
        view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel label = new JLabel(getString("process_resolution_colon"));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Only a placeholder model: selecting index 0 below fires the combo listener, which
        // replaces it with a range bounded by the chosen print resolution.
        processSpinner = new JSpinner(new SpinnerNumberModel(1.0, 1.0, 100.0, 1.0));
        processSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
        ((JSpinner.DefaultEditor)processSpinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);

        JLabel resolutionLabel = new JLabel(getString("print_resolution_colon"));
        resolutionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Populate the combo box with the printer's resolutions.
        Collection resDataList = printer.getAllResData();

        resolutionCombo = new JComboBox();
        resolutionCombo.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Update the spinner range whenever a print resolution is selected.
        resolutionCombo.addActionListener(this);

        // add an entry to the combo box for each non-custom resolution
        for (Object obj : resDataList)
        {
        	ResData curResData = (ResData) obj;
            String resName = curResData.getResolution().toString();

            // Names containing # or @ are custom resolutions and cannot serve as a print base.
            // accept builds custom names with #, so a custom resolution is never offered.
            if (!(resName.contains("#") || resName.contains("@")))
            {
            	resolutionCombo.addItem(curResData.getResolution());
            }
        }

        // check that there is at least one valid resolution available
        if(0 == resolutionCombo.getItemCount())
        {
            MessageDialog dialog = new MessageDialog(getString("custom_res_error"), "", JOptionPane.INFORMATION_MESSAGE);
            dialog.setVisible(true);
            dispose();
        }
        else
        {
            // Must run after addActionListener so the spinner model gets the selected resolution's
            // range.
            resolutionCombo.setSelectedIndex(0);

			//
			// Plug in the data.
			//
            if (resData != null)
            {
            	Resolution r = resData.getResolution();
            	// Select the print resolution the edited one was based on, then restore the
            	// process value.
            	String name = r.getName();
            	int hash = name.indexOf('#');
            	if (hash >= 0)
            	{
            		String baseName = name.substring(hash + 1);
            		for (int i = 0; i < resolutionCombo.getItemCount(); i++)
            		{
            			if (baseName.equals(((Resolution)resolutionCombo.getItemAt(i)).getName()))
            			{
            				resolutionCombo.setSelectedIndex(i);
            				break;
            			}
            		}
            	}
            	processSpinner.setValue(r.getProcessResX());
            }

			//
			// Uniformize the size.
			//
			Dimension size = resolutionCombo.getPreferredSize();
			// Width is capped at 200 pixels; for example a preferred width of 120 becomes 160
			// after the 40-pixel margin.
			int newWidth = Math.min(200, resolutionCombo.getPreferredSize().width + 40);
			size.width = newWidth;

			resolutionCombo.setSize(size);
			resolutionCombo.setMaximumSize(size);
			resolutionCombo.setMinimumSize(size);

			processSpinner.setSize(size);
			processSpinner.setPreferredSize(size);
			processSpinner.setMaximumSize(size);
			processSpinner.setMinimumSize(size);
			processSpinner.setFont(resolutionCombo.getFont());

            view.add(label);
            view.add(processSpinner);

            view.add(Box.createVerticalStrut(10));

            view.add(resolutionLabel);
            view.add(resolutionCombo);

            setView(view);
    	}
    }

	//-----------------------------------------------------------------------------
    // Public methods. (implements BasicDialog.DialogListener)
	//-----------------------------------------------------------------------------

    public void accept()
	{
    	boolean parseFailed = false;
    	String resolutionString;

		try
		{
			// Commits any typed text first. If parsing fails, getValue returns the last valid
			// value, and the flag alone leads to rejection.
			processSpinner.commitEdit();
		}
		catch (ParseException e)
		{
			parseFailed = true;
		}
    	// The spinner model is built from double values, so the value is a Double.
    	double resValue = ((Double)processSpinner.getValue()).doubleValue();

		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(0);
		// Format uses the default locale with no minimum decimals, so 300.0 gives "300"; grouping
		// separators may appear in large values.
		String result = formatter.format(resValue);

		Resolution obj = (Resolution)resolutionCombo.getSelectedItem();
		// the process resolution must be less than the selected print resolution
    	if( parseFailed || (resValue >= obj.getResX()))

    	{
    		MessageDialog dialog = new MessageDialog(getString("invalid_resolution"), "", JOptionPane.ERROR_MESSAGE);
    		dialog.setVisible(true);
    	}
    	else
    	{
	   	    // A custom resolution name is the process value, then #, then the base print
	   	    // resolution name.
	   	    resolutionString = new String(result + "#" + obj.getName());

	   	    if (resData != null)
			{
	   	    	// edit the existing custom resolution.
				resData.setResolution(new Resolution(resolutionString));
				// Editing replaces the resolution inside the existing entry; no new entry is added
				// to the printer.
				printer.save();
			}
	   	    else
	   	    {

				// build the resolution data object.
				Resolution res = new Resolution(resolutionString);
				ResData rData = new ResData(res);
				rData.setVisible(true);
				rData.setCustom(true);

		    	// add the customized resolution to the printer object.
		        printer.addResData(rData);
		    	printer.save();
			}

	        this.dispose();
    	}
	}

    public void cancel()
	{
		dispose();
	}

    public void help()
	{
	}

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == resolutionCombo)
        {
            Resolution selected = (Resolution)resolutionCombo.getSelectedItem();
            // Rebuilding the model resets the value to the print resolution, which accept rejects
            // until the user lowers it.
            processSpinner.setModel(new SpinnerNumberModel(selected.getResX(), 1.0, selected.getResX(), 1.0));
        }
        else
        {
			super.actionPerformed(event);
        }
    }

    //-----------------------------------------------------------------------------
    // Private methods.
	//-----------------------------------------------------------------------------

    private String getString(String resource)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), resource);
    }

};
