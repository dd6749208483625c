/*
 * Builds the wizard's home page as one shared step: a welcome headline, a get-started label and
 * the help link inside a MainMenuPanel. It also starts a mouse-gesture recognizer that reports to
 * processGesture. Gesture "DR" shuts the application down and "L" moves the wizard back one step;
 * both act only when the wizard's window has focus.
 */
package onyx.mediamanager.steps;

import com.smardec.mousegestures.MouseGestures;
import com.smardec.mousegestures.MouseGesturesListener;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ToolBar;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicAppWizardManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;

public class HomeStep extends BasicStep implements MouseGesturesListener {
	private MouseGestures mouseGestures;
	private ToolBar toolBar;
	
	private JPanel mainPanel;
	private JLabel startedLabel;
    private HomeHelpPanel helpPanel;
	
	@GuardedBy("HomeStep.class")
	private static HomeStep instance;
	
	/**
	 * The first call builds the UI and starts gesture recognition; later calls only rebind the
	 * wizard, so the recognizer is started once.
	 */
	public static synchronized HomeStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new HomeStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}
	
	private HomeStep(IWizard wizard) {
		super(wizard, null);
	}
	
	public void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}
	
	private void initUI() {
		topics.clear();
		
		mainPanel = new JPanel();
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new StackedBorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(50, 70, 50, 50));

		// A plain label's font is the base: the welcome text uses it bold and 16 points larger,
		// the get-started text 8 points larger.
		Font defaultFont = new JLabel().getFont();
		
		JLabel welcomeLabel = new JLabel(StepUtils.getString("welcome_to_media_manager"));
		welcomeLabel.setFont(defaultFont.deriveFont(defaultFont.getStyle() | Font.BOLD, 
				defaultFont.getSize() + 16));

		startedLabel = new JLabel(StepUtils.getString("get_started"));
		Font startedFont = defaultFont.deriveFont(defaultFont.getStyle(),
				defaultFont.getSize() + 8);
		startedLabel.setFont(startedFont);
		
		helpPanel = new HomeHelpPanel(this);

		mainPanel.add(welcomeLabel, "NorthLeft");
		mainPanel.add(Box.createVerticalStrut(25), "North");
		mainPanel.add(startedLabel, "NorthLeft");
		mainPanel.add(Box.createVerticalStrut(25), "North");
		mainPanel.add(helpPanel, "NorthLeft");	
		
		stepUI = new MainMenuPanel(mainPanel, null, null, null) {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
			}
		};
		
		// Starts recognition with this step as listener, so gestures are handled for as long as
		// the recognizer runs.
		mouseGestures = new MouseGestures();
		mouseGestures.addMouseGesturesListener(this);
		mouseGestures.start();
	}
	
	@Override
	public String getName() {
		return StepUtils.getString("home");
	}
	
	@Override
	public String getShortName() {
		return StepUtils.getString("home");		
	}
	
	@Override
	public Icon getLargeIcon() {
		return ImageUtil.createImageIcon(this.getClass(), "images/home.png");
	}
	
	@Override
	public String getHeadline() {
		return StepUtils.getString("home_headline");
	}
	
	// MouseGesturesListener implementation
	
	public void processGesture(String gesture) {
		// Ignored unless the wizard is an AbstractWizard with a manager. A dialog manager must
		// have a focused dialog (a null dialog passes); an app manager needs a focused ancestor
		// window, or its own focus when it has none. Other manager types pass unchecked.
		if (gesture.compareTo("DR") == 0) {
			if (! ((wizard != null) && (wizard instanceof AbstractWizard))) {
				return;
			}
			
			IWizardManager wizardManager = ((AbstractWizard) wizard).getWizardManager();
			if (wizardManager == null) {
				return;
			}
			
			if (wizardManager instanceof BasicWizardManager) {
				JDialog dialog = ((BasicWizardManager) wizardManager).getDialog();
				if ((dialog != null) && (! dialog.isFocused())) {
					return;
				}
			} else if (wizardManager instanceof BasicAppWizardManager) {
				Window window = SwingUtilities.getWindowAncestor((BasicAppWizardManager) wizardManager);
				if (window != null) {
					if (! window.isFocused()) {
						return;
					}
				} else {
					if (! ((BasicAppWizardManager) wizardManager).isFocusOwner()) {
						return;
					}
				}
			}
			
			MediaManagerApp.getInstance().shutdown();
		}

		else if (gesture.compareTo("L") == 0) {
			if (! ((wizard != null) && (wizard instanceof AbstractWizard))) {
				return;
			}
			
			IWizardManager wizardManager = ((AbstractWizard) wizard).getWizardManager();
			if (wizardManager == null) {
				return;
			}
			
			if (wizardManager instanceof BasicWizardManager) {
				JDialog dialog = ((BasicWizardManager) wizardManager).getDialog();
				if ((dialog != null) && (! dialog.isFocused())) {
					return;
				}
			} else if (wizardManager instanceof BasicAppWizardManager) {
				Window window = SwingUtilities.getWindowAncestor((BasicAppWizardManager) wizardManager);
				if (window != null) {
					if (! window.isFocused()) {
						return;
					}
				} else {
					if (! ((BasicAppWizardManager) wizardManager).isFocusOwner()) {
						return;
					}
				}
			}
			
			// Steps back one entry in the wizard's step list. With steps A, B, C and C current, B
			// becomes current; at index 0 nothing happens; a current step not in the list (index
			// -1) hands control to its parent step through stepClicked.
			IStep currentStep = wizardManager.getCurrentStep();
			if (currentStep == null) {
				return;
			}

			ArrayList<IStep> steps = wizard.getSteps();

			int currentIndex = steps.indexOf(currentStep);

			if (currentIndex < 1) {
				if (currentIndex < 0) {
					IStep parentStep = currentStep.getParentStep();
					if (parentStep != null) {
						wizard.stepClicked(parentStep);
					}
				}
			} else {
				IStep lastStep = steps.get(currentIndex - 1);

				wizardManager.setCurrentStep(lastStep);
			}
		}
	}
	
	/**
	 * Intermediate movements are ignored; only completed gestures reach processGesture.
	 */
	public void gestureMovementRecognized(String movement) {
	}
}
