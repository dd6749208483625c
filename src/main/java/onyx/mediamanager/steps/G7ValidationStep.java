/*
 * One instance serves every wizard, set up on first use and kept for the life of the class; it
 * learns the mode to check from mode update events. Each button runs the profiler on a worker
 * thread, and the result is passed back to the Swing thread, where the row's state is set and the
 * buttons are enabled again. The rows and buttons are usable only while the current mode has a
 * default G7 entry.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.PrintG7ValidationSwatchTopic;
import onyx.mediamanager.helptopics.ReadG7ValidationSwatchTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * Checks an existing G7 calibration: prints the G7 swatch through the mode's default G7 entry
 * and reads it back. The step is complete once the swatch has been read.
 */
public class G7ValidationStep extends BasicStep implements IModeUpdateListener
{
	/**
	 * Read and written only inside the class-locked getInstance.
	 */
	@GuardedBy("G7ValidationStep.class") private static G7ValidationStep instance;

	IMode mode;
	private StepProgressPanel printPanel;
	private StepProgressPanel readPanel;
	private JButton printButton;
	private JButton readButton;

	/**
	 * The first call builds the step and its UI; later calls only rebind the wizard, keeping the
	 * mode and the row states.
	 */
	public static synchronized G7ValidationStep getInstance(IWizard wizard)
	{
		if (instance == null)
		{
			instance = new G7ValidationStep(wizard);
			// UI is built once, right after construction, so later calls never rebuild it.
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}
		return instance;
	}

	private G7ValidationStep(IWizard wizard)
	{
		super(wizard, null);
		// Registered once, since the constructor only runs for the single instance.
		ModeUpdateManager.addListener(this);
	}

	private void initUI()
	{
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		// Cleared so the step holds only the two topics and two buttons added below.
		topics.clear();
		focusableComponents.clear();

		printPanel = new StepProgressPanel(1, StepUtils.getString("g7_validation_print_instructions"),
				StepUtils.getString("g7_validation_printed"), StepUtils.getString("g7_validation_print_failed"));
		printButton = new JButton(StepUtils.getString("print_swatch"));
		printButton.setOpaque(false);
		printButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runProfiler(true);
			}
		});
		printPanel.addTop(printButton);

		readPanel = new StepProgressPanel(2, StepUtils.getString("g7_validation_read_instructions"),
				StepUtils.getString("g7_validation_read"), StepUtils.getString("g7_validation_read_failed"));
		readButton = new JButton(StepUtils.getString("read_swatch"));
		readButton.setOpaque(false);
		readButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runProfiler(false);
			}
		});
		readPanel.addTop(readButton);

		stepUI.add(printPanel, BorderLayout.NORTH);
		stepUI.add(readPanel, BorderLayout.NORTH);
		focusableComponents.add(printButton);
		focusableComponents.add(readButton);
		topics.add(new PrintG7ValidationSwatchTopic());
		topics.add(new ReadG7ValidationSwatchTopic());
		// Starts disabled; processModeChange enables it when a mode arrives.
		enableComponents(false);
	}

	/**
	 * The mode's default G7 entry, the calibration being checked; null when the mode has none.
	 */
	final IModeData g7ModeData()
	{
		if (mode == null)
		{
			return null;
		}
		Collection<IModeData> list = mode.getModeData(CMSType.G7);
		if (list != null)
		{
			// The first entry that reports isDefault is taken; others are ignored.
			for (IModeData data : list)
			{
				if (data.isDefault())
				{
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Prints or reads the swatch on a worker; the outcome is shown on the matching row.
	 */
	final void runProfiler(final boolean print)
	{
		final IModeData data = g7ModeData();
		if (data == null)
		{
			// Without a G7 entry the click does nothing and no row changes.
			return;
		}
		final StepProgressPanel panel = print ? printPanel : readPanel;
		panel.profileStarted();
		// Both buttons are disabled while the worker runs, so no second print or read can start
		// until showResult enables them.
		enableComponents(false);
		new Worker(new IWorkMessage()
		{
			public void performWork(Worker worker)
			{
				StepProgressPanel.State result;
				String message = null;
				Profile profile = new Profile(data, mode, false);
				try
				{
					if (print)
					{
						Profiler.printSwatch(profile);
					}
					else
					{
						Profiler.doMeasure(profile);
					}
					result = StepProgressPanel.State.COMPLETE;
				}
				catch (ColorProcessException e)
				{
					// A cancel in the profiler leaves the row as it was before.
					result = e.getType().equals(CMSStatus.CANCEL) ? StepProgressPanel.State.INCOMPLETE
							: StepProgressPanel.State.FAILURE;
					message = e.getMessage();
				}
				finally
				{
					// The profile is disposed whether the work succeeded or threw a
					// ColorProcessException.
					profile.dispose();
				}
				// Only a read passes true, so a successful print never completes the step.
				showResult(panel, result, message, !print);
			}
		});
	}

	private void showResult(final StepProgressPanel panel, final StepProgressPanel.State result,
			final String message, final boolean read)
	{
		// Row and step state are touched only on the Swing thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The message is set before the state so the failure row shows it; a cancel keeps
				// its message unused.
				if (result == StepProgressPanel.State.FAILURE && message != null)
				{
					panel.setFailureMessage(message);
				}
				panel.setState(result);
				if (read && result == StepProgressPanel.State.COMPLETE)
				{
					setState(StepState.COMPLETED);
				}
				// Enables again; enableComponents still keeps everything off if the G7 entry has
				// gone.
				enableComponents(true);
			}
		});
	}

	@Override
	public void enableComponents(boolean enabled)
	{
		// Recomputed on every call, so enabling with no G7 entry still leaves everything disabled.
		boolean hasData = g7ModeData() != null;
		printButton.setEnabled(enabled && hasData);
		readButton.setEnabled(enabled && hasData);
		printPanel.setEnabled(enabled && hasData);
		readPanel.setEnabled(enabled && hasData);
	}

	@Override
	public void processModeChange(Object source, IMode newMode)
	{
		// The same mode arriving again keeps the row states as they are.
		if (mode == newMode)
		{
			return;
		}
		mode = newMode;
		// A new mode makes both rows incomplete, since any earlier print or read was for the old
		// mode.
		printPanel.setState(StepProgressPanel.State.INCOMPLETE);
		readPanel.setState(StepProgressPanel.State.INCOMPLETE);
		enableComponents(true);
		// The base handling runs after the local mode and rows are updated.
		super.processModeChange(source, newMode);
	}

	@Override
	public String getHeadline()
	{
		return StepDefinition.G7_VALIDATION_STEP.getDescription();
	}

	@Override
	public String getName()
	{
		return StepDefinition.G7_VALIDATION_STEP.getName();
	}

	@Override
	public String getID()
	{
		return StepDefinition.G7_VALIDATION_STEP.getID();
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries()
	{
		// Built from the current mode on each call, so it follows mode changes.
		return StatusPanelCreator.createStatusPanels(mode);
	}
}
