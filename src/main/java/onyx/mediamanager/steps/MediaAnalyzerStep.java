/*
 * Opens the external media analyzer when the step's UI is requested, and stands in the wizard as
 * an empty panel. A single shared instance is built once by getInstance. Its constructor records
 * whether the proofing server feature is supported. Each getUI call hands the work to a Worker,
 * which either shows an unsupported-feature message or shows a wait dialog and starts the analyzer
 * process.
 */
package onyx.mediamanager.steps;

import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.TimedDialog;
import onyx.framework.security.Definitions.ServerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

public class MediaAnalyzerStep extends BasicStep
{
	@GuardedBy("MediaAnalyzerStep.class") private static MediaAnalyzerStep instance;

    /**
     * Overwritten by the constructor. Each worker that getUI starts reads it to choose between the
     * message and the launch.
     */
    boolean proofingEnabled = true;
	
	/**
	 * Singleton constructor
	 * @param wizard
	 * @param previousStep
	 * @return
	 */
	public static synchronized MediaAnalyzerStep getInstance(IWizard wizard, IStep previousStep)
	{ 
		// Only the first call builds and initializes the instance. Later calls rebind the wizard
		// only, so their previousStep argument is ignored.
		if (instance == null)
		{
			instance = new MediaAnalyzerStep(wizard, previousStep);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	/**
	 * Constructor. We do this to check if we have proofing enabled, so we only have to do it once.
	 * @param wizard
	 * @param previousStep
	 */
	private MediaAnalyzerStep(IWizard wizard, IStep previousStep)
	{
		super(wizard, previousStep);
		
        // Queried once for the life of the singleton, so a later change in server features is not
        // seen by this step.
        proofingEnabled = OnyxSecurityManager.getProvider().isServerFeatureSupported(ServerFeature.SERVERFEATURE_PROOF);
	}

	/**
	 * Initialize our UI
	 */
	private void initUI()
	{
		stepUI = new TransPanel();
	}
	
	/**
	 * Get the UI for this wizard step.
	 * 
	 * @return JComponent object
	 */
	public JComponent getUI()
	{
		// Each call starts a new Worker, so every time the UI is fetched another launch is
		// attempted. The returned panel itself stays empty.
		new Worker
		(
			new IWorkMessage()
			{
				public void performWork(Worker worker)
				{
			    	if (!proofingEnabled)
					{ 
						new MessageDialog(StepUtils.getString("app_unsupported_key"), "", 0, true, false).showDialog(true);
					}
					else
					{
						try
						{
							BasicDialog dlg = new BasicDialog(true);
							
							JPanel waitPanel = new JPanel();
							waitPanel.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));
							
							waitPanel.add(new JLabel(StepUtils.getString("wait_for_analyzer")));
	
							dlg.setView(waitPanel);
							dlg.pack();
							
							new TimedDialog(dlg, 4000);
							
							// Runtime.exec is given a bare file name, so the executable is looked
							// up by the operating system rather than by an absolute path.
							String eXeName = "MediaAnalyzer";
							
							if (OnyxApp.useDebugDLLs())
							{
								try
								{
									// With debug DLLs enabled, a failure here falls back to the
									// release name. If that fallback also fails, its IOException
									// reaches the outer catch and is logged there.
									Runtime.getRuntime().exec(eXeName + "_d.exe");
								}
								catch (IOException ioe2)
								{
									ErrorLog.getInstance().logError("Unable to load debug file \"MediaAnalyzer_d.exe\". Trying release version.");
									Runtime.getRuntime().exec(eXeName + ".exe");
								}
							}
							else
							{
								Runtime.getRuntime().exec(eXeName + ".exe");
							}
						}
					    catch (IOException ioe)
					    {
					        ErrorLog.getInstance().logError("Unable to load Media Analyzer. \"MediaAnalyzer.exe\" not found in path.");
					    }
					}
				}
			},
			
			new IResponse()
			{
				// Nothing follows the launch attempt, so the step's state is left unchanged.
				public void respond()
				{
				}
			}
		);

		return stepUI;
	}

	/**
	 * Get the name of this step.
	 * 
	 * @return the step name
	 */
	public String getName()
	{
		return StepUtils.getString("media_analyzer");
	}
	
	/**
	 * Get the small step icon.
	 * 
	 * @return the icon
	 */
	public Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/media_analyzer_small.png");
	}

	/**
	 * Get the large step icon.
	 * 
	 * @return the icon
	 */
	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/media_analyzer_large.png");
	}
}
