/*
 * A wizard step in which the user picks one of the printer's page sizes from a table and edits its
 * four ink boundaries with spinners. One shared instance is built lazily, and its constructor
 * subscribes to admin-settings messages, which reload the metric and precision settings. Spinner
 * changes go to stateChanged, which writes the value in millimetres straight into the selected
 * PageSize. saveChanges then saves the media held by the step.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.controls.table.OnyxTable.ShadePolicy;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.helptopics.PageMarginsTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.PageSize;

public class EditPageSizeMarginsStep extends BasicStep implements ChangeListener, ISubscriber
{
	OnyxTable table;
	/**
	 * Both are read from OnyxApp properties by setSettings; the table model reads them for every
	 * cell, and createInchEdit reads them when a spinner is built.
	 */
	boolean metric = false;
	int precision = 1;

	InchEdit leftSpinner;
	InchEdit rightSpinner;
	InchEdit topSpinner;
	InchEdit bottomSpinner;

	ArrayList<PageSize> pageSizes;
	/**
	 * stateChanged writes to a page size only when the selected one is this very object.
	 */
	PageSize currentPageSize;
	
	private IMedia media;
	
	@GuardedBy("EditPageSizeMarginsStep.class")
	private static EditPageSizeMarginsStep	instance = null;

	/**
	 * The media is captured only on the first call; later calls replace the wizard and keep the
	 * original media.
	 */
	public static synchronized EditPageSizeMarginsStep getInstance(IWizard wizard, IMedia media)
	{
		if(instance == null)
		{
			instance = new EditPageSizeMarginsStep(wizard, media);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	private EditPageSizeMarginsStep(IWizard wizard, IMedia media)
	{
		super(wizard, null);
		
		this.media = media;

		// Together with receiveMessage, this keeps metric and precision in line with the admin
		// settings.
		Messenger.subscribe (this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED );
	}

	private void initUI()
	{
		topics.clear();
		focusableComponents.clear();
		
		// Must run before the spinners are created, because createInchEdit reads metric and
		// precision.
		setSettings();

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));

		table = new OnyxTable(new EditPageSizeMarginsStep$MarginsTableModel(this));
		table.setIntercellSpacing(new Dimension(4, 2));
		table.setPreferredScrollableViewportSize(new Dimension(400, 200));
		table.getTableHeader().getColumnModel().getColumn(0).setMinWidth(200);
		table.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
		table.setRowHeight(table.getRowHeight() + 4);

		table.addMouseListener(new EditPageSizeMarginsStep$1(this));

		DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
		// Single selection, so getSelectedRow names the one page size the spinners edit.
		selectionModel.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(selectionModel);
		
		stepUI.add(new JScrollPane(table), BorderLayout.NORTH);

		// Two rows of four cells filled row by row: left label, left spinner, right label and
		// right spinner, then the same for top and bottom.
		TransPanel marginPanel = new TransPanel(new GridLayout(2, 4, 10, 10));
		marginPanel.add(new JLabel(StepUtils.getString("left_margin")));
		leftSpinner = createInchEdit();
		marginPanel.add(leftSpinner);
		marginPanel.add(new JLabel(StepUtils.getString("right_margin")));
		rightSpinner = createInchEdit();
		marginPanel.add(rightSpinner);
		marginPanel.add(new JLabel(StepUtils.getString("top_margin")));
		topSpinner = createInchEdit();
		marginPanel.add(topSpinner);
		marginPanel.add(new JLabel(StepUtils.getString("bottom_margin")));
		bottomSpinner = createInchEdit();
		marginPanel.add(bottomSpinner);

		// Make sure that the width of the margin spinner panel is the same as that of the page sizes table
		marginPanel.setPreferredSize(new Dimension(table.getPreferredSize().width, marginPanel.getPreferredSize().height));
		stepUI.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		stepUI.add(marginPanel, BorderLayout.NORTH);
		stepUI.add(Box.createVerticalStrut(40), BorderLayout.NORTH);
		
		focusableComponents.add(leftSpinner);
		focusableComponents.add(rightSpinner);
		focusableComponents.add(topSpinner);
		focusableComponents.add(bottomSpinner);

		// disable the spinners initially
		updateSpinners(false);

		topics.add(new PageMarginsTopic());
	}
	
	private InchEdit createInchEdit()
	{
		InchEdit inchEdit = new InchEdit();
		// Unit and precision are fixed when the spinner is built; setSettings does not change them
		// on existing spinners.
		inchEdit.setDisplay(metric ? InchEdit.DISPLAY_TYPE.CENTIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
		inchEdit.setPrecision(precision);
		inchEdit.addChangeListener(this);
		
		return inchEdit;
	}
	
	final void updateSpinners(boolean enabled)
	{
		leftSpinner.setEnabled(enabled);
		topSpinner.setEnabled(enabled);
		rightSpinner.setEnabled(enabled);
		bottomSpinner.setEnabled(enabled);
	}
	
	private void setSettings()
	{
		// A non-numeric precision property makes Integer.parseInt throw NumberFormatException;
		// metric is on only for the exact text "true".
		precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
		metric = OnyxApp.getProperty("metric", "false").equals("true");

		if (stepUI != null)
			stepUI.validate();
	}

    public String getHeadline()
	{
    	return StepUtils.getString("edit_page_size_margins_step_headline");
	}
    
    public String getName()
    {
    	return StepUtils.getString("edit_page_size_margins_step_title");
    }

	public StepState getState()
	{
		// Reports completed whatever has or has not been edited.
		return StepState.COMPLETED;
	}
	
	public void receiveMessage (Object sender, Message message)
	{
	    if (message instanceof AdminSettingsChangedMessage)
	        setSettings ();
	}

	public void stateChanged(ChangeEvent e)
	{
		PageSize pageSize = null;
		// With no selection the row is -1, pageSize stays null and the event is dropped.
		int row = table.getSelectedRow();
		if(row >= 0)
		{
			pageSize = pageSizes.get(row);
		}

		if(pageSize != null && pageSize == currentPageSize)
		{
			if(e.getSource() == leftSpinner)
			{
				// The cast truncates, so 12.7 mm is stored as 12.
				pageSize.setLeftInkBoundary((int) leftSpinner.getmmValue());
			}
			else if(e.getSource() == rightSpinner)
			{
				pageSize.setRightInkBoundary((int) rightSpinner.getmmValue());
			}
			else if(e.getSource() == topSpinner)
			{
				pageSize.setTopInkBoundary((int) topSpinner.getmmValue());
			}
			else if(e.getSource() == bottomSpinner)
			{
				pageSize.setBottomInkBoundary((int) bottomSpinner.getmmValue());
			}
		}
	}
	
	@Override
	public boolean saveChanges()
	{
		// With no media there is nothing to save, and false is returned.
		if(media == null)
		{
			return false;
		}

		// Margin edits already sit in the PageSize objects; this method only calls media.save().
		media.save();
		
		return true;
	}
}
