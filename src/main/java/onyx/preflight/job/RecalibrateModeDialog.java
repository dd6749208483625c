/*
 * Builds a dialog that takes a mode through recalibration in three sections: print a swatch, read
 * it back, then build a new linearization from the readings. The mode's linearization, calibration
 * and media model data are chosen before the UI is built, because building the UI checks the
 * calibration's swatch. Each section starts disabled and is turned on when the step before it
 * succeeds. Printing and reading run on Worker threads. Relinearizing runs in the action handler,
 * saves the calibration as the mode's default, and only then enables Accept.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IMessageOwner;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.impl.basic.BasicPrinterFactory;

/**
 * The dialog for the recalibrating of modes. It prints a swatch, reads the
 * swatch back and then builds a new linearization from the measured data.
 */
public class RecalibrateModeDialog extends BasicDialog implements
		ActionListener, DialogListener {
	/**
	 * The mode being recalibrated; each Profile is built from it together with one of the data
	 * objects below.
	 */
	IMode mode;
	/**
	 * Calibration data that holds the printed and measured swatch; this is the data saved as the
	 * mode's default.
	 */
	IModeData calibration;
	/**
	 * Existing linearization and media model; both must be present and valid to relinearize, and
	 * they stay null when the mode has none.
	 */
	private IModeData linearization;
	private IModeData mediaModel;
	
	JButton printButton;
	JButton readButton;
	JButton linearizationButton;
	JCheckBox noPrintCheckBox;
	
	JLabel readLabel;
	JPanel readPanel;
	TitledBorder readPanelBorder;
	JLabel linearizationLabel;
	JPanel linearizationPanel;
	TitledBorder linearizationPanelBorder;
	/**
	 * Title colors for the enabled (fg) and disabled (fgd) sections; the code switches
	 * TitledBorder title colors by hand alongside each setEnabled call.
	 */
	Color fg = UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
	
	/**
	 * Set once a swatch prints successfully; after that the no-print check box no longer changes
	 * the read section.
	 */
	boolean hasPrinted = false;
	
	public RecalibrateModeDialog(boolean modal, IMode mode) {
		super(OnyxApp.getOwningFrame(), modal);
		
		setTitle(getString("recalibrate_title"));
		this.mode = mode;
		
		// Must run before createUI, which dereferences calibration to check its swatch.
		initialize();

		JPanel up = createUI();
		setView(up);
		
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setAcceptVisible(true);
		// Accept stays disabled until a relinearization has been saved.
		enableAcceptButton(false);
		setCancelVisible(true);
		setDefaultButton(1);
		// Once the window opens, the layout is redone and the dialog is resized to fit its
		// content.
		setWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent event) {
				validate();
				pack();
			}
		});
		setListener(this);
		setPosition(WindowPosition.CENTERWINDOW);
		setMinimumSize(new Dimension(300, 300));		
	}

	/**
	 * Create the entire user interface for this dialog
	 * @return	the main panel of the dialog
	 */
	private JPanel createUI() {
		JPanel panel2 = new JPanel();
		panel2.setLayout(new StackedBorderLayout(5, 5));
		panel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK, 1), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panel2.setAlignmentX(0.5f);
		
		JLabel getLabel = new JLabel(getString("recalibrate_print_message"));
		getLabel.setAlignmentX(0.5f);
		readLabel = new JLabel(getString("recalibrate_read_message"));
		readLabel.setAlignmentX(0.5f);
		readLabel.setEnabled(false);
		linearizationLabel = new JLabel(getString("recalibrate_linearization_message"));
		linearizationLabel.setAlignmentX(0.5f);
		linearizationLabel.setEnabled(false);
		
		printButton = new JButton(getString("recalibrate_print"));
		printButton.setAlignmentX(0.5f);
		printButton.setFocusable(false);
		printButton.addActionListener(this);
		
		readButton = new JButton(getString("recalibrate_read"));
		readButton.setAlignmentX(0.5f);
		readButton.setFocusable(false);
		readButton.addActionListener(this);
		readButton.setEnabled(false);
		
		linearizationButton = new JButton(getString("recalibrate_linearization"));
		linearizationButton.setAlignmentX(0.5f);
		linearizationButton.setFocusable(false);
		linearizationButton.addActionListener(this);
		linearizationButton.setEnabled(false);
		
		noPrintCheckBox = new JCheckBox(getString("recalibrate_no_print"));
		noPrintCheckBox.setAlignmentX(0.5f);
		noPrintCheckBox.setFocusable(false);
		noPrintCheckBox.addActionListener(this);
		
		JPanel labels = new JPanel();
		labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		labels.add(getLabel);
		JPanel labels2 = new JPanel();
		labels2.setLayout(new BoxLayout(labels2, BoxLayout.Y_AXIS));
		labels2.setEnabled(false);
		labels2.add(readLabel);
		JPanel labels3 = new JPanel();
		labels3.setLayout(new BoxLayout(labels3, BoxLayout.Y_AXIS));
		labels3.setEnabled(false);
		labels3.add(linearizationLabel);
		
		JPanel printPanel = new JPanel();
		printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.Y_AXIS));
		printPanel.add(printButton);
		// The skip-print option is offered only when the calibration already holds a valid swatch,
		// so there is something to read back without printing.
		if (calibration.getSwatch().isValid())
			printPanel.add(noPrintCheckBox);

		JPanel readButtonPanel = new JPanel();
		readButtonPanel.setLayout(new BoxLayout(readButtonPanel, BoxLayout.Y_AXIS));
		readButtonPanel.add(readButton);
		
		JPanel linearizePanel = new JPanel();
		linearizePanel.setLayout(new BoxLayout(linearizePanel, BoxLayout.Y_AXIS));
		linearizePanel.add(linearizationButton);
		
		// three separator lines
		JPanel sep0 = new JPanel();
		sep0.setBackground(Color.GRAY.brighter());
		sep0.setPreferredSize(new Dimension(2, 2));
		JPanel sep1 = new JPanel();
		sep1.setBackground(Color.GRAY.brighter());
		sep1.setPreferredSize(new Dimension(2, 2));
		JPanel sep2 = new JPanel();
		sep2.setBackground(Color.GRAY.brighter());
		sep2.setPreferredSize(new Dimension(2, 2));
		
		JPanel printPanel2 = new JPanel();
		printPanel2.setLayout(new StackedBorderLayout(5, 5));
		printPanel2.setBorder(BorderFactory.createTitledBorder(getString("recalibrate_print_swatch")));
		printPanel2.add(labels, BorderLayout.NORTH);
		printPanel2.add(sep0, BorderLayout.NORTH);
		printPanel2.add(printPanel, BorderLayout.NORTH);
		
		// The read and linearization panels, borders and labels are kept in fields so the workers
		// and the check box can enable them later; they start disabled with grey titles.
		readPanel = new JPanel(new StackedBorderLayout(5,5));
		readPanelBorder = BorderFactory.createTitledBorder(getString("recalibrate_read_swatch"));
		readPanelBorder.setTitleColor(fgd);
		readPanel.setBorder(readPanelBorder);
		readPanel.setEnabled(false);
		readPanel.add(labels2, BorderLayout.NORTH);
		readPanel.add(sep1, BorderLayout.NORTH);
		readPanel.add(readButtonPanel, BorderLayout.NORTH);
		linearizationPanel = new JPanel(new StackedBorderLayout(5, 5));
		linearizationPanelBorder = BorderFactory.createTitledBorder(getString("recalibrate_build_linearization"));
		linearizationPanelBorder.setTitleColor(fgd);
		linearizationPanel.setBorder(linearizationPanelBorder);
		linearizationPanel.setEnabled(false);
		linearizationPanel.add(labels3, BorderLayout.NORTH);
		linearizationPanel.add(sep2, BorderLayout.NORTH);
		linearizationPanel.add(linearizePanel, BorderLayout.NORTH);
		
		panel2.add(printPanel2, BorderLayout.NORTH);
		panel2.add(readPanel, BorderLayout.NORTH);
		panel2.add(linearizationPanel, BorderLayout.NORTH);

		return panel2;		
	}

	/**
	 * Find the linearization, calibration, and media data for this mode.
	 */
	private void initialize() {

		linearization = getLinearization(mode);
		calibration = getCalibration(mode);
		mediaModel = getMediaModel(mode);
	}

	/**
	 * Save the calibration as the default calibration of the current mode
	 * 
	 * @return	true if the data is successfully saved
	 */
	public boolean saveChanges() {
		// Returns false without saving when there is no mode, no calibration, or the calibration
		// is invalid; otherwise the calibration becomes the mode's default data and the mode is
		// saved.
		boolean result = false;
		if (mode != null) {
			if (calibration == null)
				return result;
			
			if (calibration.isValid()) {
				mode.setDefaultModeData(calibration);
				mode.save();
				result = true;
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == printButton) {
			// spawn worker thread to print the swatch
			new Worker(new IWorkMessage() {
				public void performWork(Worker worker) {
					// Profile over the calibration data; it is disposed in finally whatever the
					// outcome, a cancel included.
					Profile prof = new Profile(calibration, mode, true);
					try {
						// Print controls are disabled during the run and re-enabled in finally, so
						// a swatch can be printed again after success or failure.
						printButton.setEnabled(false);
						noPrintCheckBox.setEnabled(false);
						Profiler.printSwatch(prof);
						readButton.setEnabled(true);
						readLabel.setEnabled(true);
						readPanel.setEnabled(true);
						readPanelBorder.setTitleColor(fg);
						hasPrinted = true;
					} catch (ColorProcessException e) {
						// A user cancel returns with no message; the finally block still runs.
						if (e.getType().equals(CMSStatus.CANCEL)) return;
						
						MessageDialog errorDialog = new MessageDialog(
								getString("recalibrate_failed_message"), 
								getString("recalibrate_failed_title"),
								MessageDialog.ERROR_MESSAGE);
						errorDialog.showDialog(true);
					} finally {					
						prof.dispose();
						printButton.setEnabled(true);
						noPrintCheckBox.setEnabled(true);
					}
				}
			}, new IMessageOwner() {	
				@Override
				public void workDone(Worker worker) {
				}				

				@Override
				public void dissociate() {
				}
			});			
		}
		else if (e.getSource() == readButton) {
			// spawn worker thread to read and process the swatch
			new Worker(new IWorkMessage() {
				public void performWork(Worker worker) {
					// Reads the swatch into the calibration; success opens the linearization
					// section, and failure leaves it disabled.
					Profile prof = new Profile(calibration, mode, true);
					try {
						Profiler.processTable(prof);
						linearizationButton.setEnabled(true);
						linearizationLabel.setEnabled(true);
						linearizationPanel.setEnabled(true);
						linearizationPanelBorder.setTitleColor(fg);
					} catch (ColorProcessException e) {
						if (e.getType().equals(CMSStatus.CANCEL)) return;
						
						MessageDialog errorDialog = new MessageDialog(
								getString("recalibrate_failed_message"), 
								getString("recalibrate_failed_title"),
								MessageDialog.ERROR_MESSAGE);
						errorDialog.showDialog(true);
					} finally {
						prof.dispose();
					}
				}
			}, new IMessageOwner() {	
				@Override
				public void workDone(Worker worker) {
				}				

				@Override
				public void dissociate() {
				}
			});			
		}
		else if (e.getSource() == linearizationButton) {
			// Both the existing linearization and the media model must be valid before
			// relinearizing. A missing one, when the mode has none, counts as invalid.
			if (mediaModel == null || linearization == null || !mediaModel.isValid() || !linearization.isValid()) {
				MessageDialog errorDialog = new MessageDialog(
						getString("recalibrate_invalid_message"), 
						getString("recalibrate_failed_title"),
						MessageDialog.ERROR_MESSAGE);
				errorDialog.showDialog(true);
				return;
			}
			// Three profiles: the current linearization, the media model and the measured
			// calibration; processRelinearization combines them, and then the calibration is
			// saved.
			Profile media = new Profile(linearization, mode, true);
			Profile model = new Profile(mediaModel, mode, true);
			Profile measure = new Profile(calibration, mode, true);
			try {
				Profiler.processRelinearization(media, model, measure);
				// Accept becomes available only when the save succeeds; a failed save disables it
				// again and reports the error.
				if (saveChanges())
					enableAcceptButton(true);
				else {
					enableAcceptButton(false);
					MessageDialog errorDialog = new MessageDialog(
							getString("recalibrate_failed_save"), 
							getString("recalibrate_failed_title"),
							MessageDialog.ERROR_MESSAGE);
					errorDialog.showDialog(true);
				}
			} catch (ColorProcessException e1) {
				// A cancel returns quietly; the three profiles are still disposed in finally.
				if (e1.getType().equals(CMSStatus.CANCEL)) return;
				MessageDialog errorDialog = new MessageDialog(
						getString("recalibrate_failed_message"), 
						getString("recalibrate_failed_title"),
						MessageDialog.ERROR_MESSAGE);
				errorDialog.showDialog(true);
			} finally {
				media.dispose();
				model.dispose();
				measure.dispose();
			}
		} else if (e.getSource() == noPrintCheckBox) {
			// Ticking the box unlocks reading without printing, and unticking locks it again; once
			// a print has succeeded, the read section stays enabled either way.
			boolean selected = noPrintCheckBox.isSelected();
			if (!hasPrinted) {
				readButton.setEnabled(selected);
				readLabel.setEnabled(selected);
				readPanel.setEnabled(selected);
				readPanelBorder.setTitleColor(selected ? fg : fgd);
			}
		} else {
			// Other sources fall through to BasicDialog's own handling.
			super.actionPerformed(e);
		}
	}

	/* (non-Javadoc)
	 * @see onyx.framework.ui.BasicDialog.DialogListener#accept()
	 */
	@Override
	public void accept() {
		// Accept and Cancel only close the dialog; saving already happened when the linearization
		// was built.
		dispose();
	}

	/* (non-Javadoc)
	 * @see onyx.framework.ui.BasicDialog.DialogListener#cancel()
	 */
	@Override
	public void cancel() {
		dispose();
	}

	/* (non-Javadoc)
	 * @see onyx.framework.ui.BasicDialog.DialogListener#help()
	 */
	@Override
	public void help() {
	}

	/**
	 * Get an internationalized version of a string.
	 * 
	 * @param key	the key of the string
	 * @return	the internationalized string
	 */
	static String getString(String key) {
		return JobUtil.getString(key);
	}

	/**
	 * Get the default linearization data, or the first linearization data
	 * @param mode the mode
	 * @return		the linearization data
	 */
	private static IModeData getLinearization(IMode mode) {
		// The first LINEAR entry is the fallback, and any default entry replaces it, the last
		// default winning. For example, [A, B default, C] gives B, [A, C] gives A, and an empty
		// collection gives null.
		IModeData result = null;
		Collection<IModeData> data = mode.getModeData(CMSType.LINEAR);
		for ( IModeData d : data ) {
			if (result == null) result = d;
			if (d.isDefault()) result = d;
		}
		return result;
	}

	/**
	 * Get the default calibration data, or the calibration named after the mode,
	 * creating one if neither exists
	 * @param mode the mode
	 * @return		the calibration data
	 */
	private static IModeData getCalibration(IMode mode) {
		// A default entry wins over a name match, because a name match is taken only while nothing
		// is chosen and a later default still replaces it. For example, [X named like the mode, Y
		// default] gives Y and [X] gives X; with no match, a new LNCALB entry named after the mode
		// is created.
		IModeData result = null;
		Collection<IModeData> data = mode.getModeData(CMSType.LNCALB);
		for ( IModeData d : data ) {
			if (d.isDefault()) result = d;
			if (result == null && d.getName().equals(mode.getName()))
				result = d;
		}
		if (result == null)
			result = mode.createModeData(CMSType.LNCALB, mode.getName());
		return result;
	}
	
	/**
	 * Get the default media model, or the first media model
	 * @param mode the mode
	 * @return		the media model
	 */
	private static IModeData getMediaModel(IMode mode) {
		// Same selection rule as getLinearization, applied to LNMODEL entries.
		IModeData result = null;
		Collection<IModeData> data = mode.getModeData(CMSType.LNMODEL);
		for ( IModeData d : data ) {
			if (result == null) result = d;
			if (d.isDefault()) result = d;
		}
		return result;
	}
	
	/**
	 * Determine if this mode can be recalibrated
	 * @param mode		the mode to check
	 * @return			true if this mode can be recalibrated 
	 */
	public static boolean canRecalibrate(IMode mode) {
		// A mode without SETTINGS support is replaced by a new mode for the same media built with
		// a BasicPrinterFactory, and that mode's data is checked instead.
		if(!mode.isSupported(IMode.SupportedOperation.SETTINGS)){
			IMode temp = mode.getRepository().createMode(new BasicPrinterFactory(), mode.getMedia());
			mode= temp;
		}
		IModeData mediaModel = getMediaModel(mode);
		IModeData linearization = getLinearization(mode);
		
		// True only when both a media model and a linearization exist and are valid, which is the
		// same check the linearization button makes before relinearizing.
		return mediaModel != null && linearization != null ? (mediaModel.isValid() && linearization.isValid()) : false;
	}
	
}
