/*
 * Swing spinner delegate with "+" and "-" buttons that step the value once per click, and
 * repeatedly while the left mouse button is held down. installUI builds the spinner in order: it
 * sets the layout and border, creates the buttons and adds them with the editor under named
 * constraints, then pushes the spinner's enabled state down to every child before installing
 * keyboard actions. One ArrowButtonHandler per direction is shared by all spinners. A handler
 * finds its target spinner by walking up the parents from the event source, and a Swing timer
 * drives the auto-repeat.
 */
package onyx.framework.onyxlf;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

/**
 * Default Onyx spinner.
 * 
 */
public class OnyxLFSpinnerUI extends BasicSpinnerUI {

	private JButton nextButton;
	private JButton previousButton;
	/**
	 * Both handlers are static, so every spinner shares the same pair; the spinner a handler acts
	 * on is set per mouse press or button action.
	 */
	private final static ArrowButtonHandler nextButtonHandler = new ArrowButtonHandler(true);
	private final static ArrowButtonHandler previousButtonHandler = new ArrowButtonHandler(false);

	/**
	 * Creates OnyxLFSpinner UI.
	 * 
	 * @param c component
	 * @return spinner ui
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OnyxLFSpinnerUI();
	}

	/**
	 * Null children are skipped, so a button factory that returns null leaves that slot empty.
	 */
	private void maybeAdd(Component c, String s) {
		if (c != null) {
			spinner.add(c, s);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void installUI(JComponent c) {
		// The field must be set before installDefaults and maybeAdd, which both use it. The
		// constraint names "Next", "Previous" and "Editor" are the ones the layout from
		// createLayout places children by.
		this.spinner = (JSpinner) c;
		installDefaults();
		installListeners();
		nextButton = (JButton) createNextButton();
		previousButton = (JButton) createPreviousButton();
		maybeAdd(nextButton, "Next");
		maybeAdd(previousButton, "Previous");
		maybeAdd(createEditor(), "Editor");
		// This runs after all children are added, so the buttons and the editor start in the
		// spinner's enabled state.
		updateEnabledState();
		installKeyboardActions();

	}

	/** {@inheritDoc} */
	@Override
	protected void installDefaults() {
		spinner.setLayout(createLayout());
		LookAndFeel.installBorder(spinner, "Spinner.border");
	}

	/** {@inheritDoc} */
	@Override
	protected Component createPreviousButton() {
		JButton b = new JButton("-");
		b.addActionListener(previousButtonHandler);
		b.addMouseListener(previousButtonHandler);
		return b;
	}

	public JButton getPreviousButton() {
		return previousButton;
	}

	/** {@inheritDoc} */
	@Override
	protected Component createNextButton() {
		JButton b = new JButton("+");
		b.addActionListener(nextButtonHandler);
		b.addMouseListener(nextButtonHandler);
		return b;
	}

	public JButton getNextButton() {
		return nextButton;
	}

	private void updateEnabledState() {
		updateEnabledState(spinner, spinner.isEnabled());
	}

	/**
	 * The walk is depth-first and recursive, so nested parts such as the editor's text field are
	 * enabled or disabled too.
	 */
	void updateEnabledState(Container c, boolean enabled) {
		for (int counter = c.getComponentCount() - 1; counter >= 0; counter--) {
			Component child = c.getComponent(counter);

			child.setEnabled(enabled);
			if (child instanceof Container) {
				updateEnabledState((Container) child, enabled);
			}
		}
	}

	/**
	 * Only the ancestor-of-focused condition gets a map from UIManager; every other condition
	 * yields null.
	 */
	private InputMap getInputMap(int condition) {
		if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
			return (InputMap) UIManager.get("Spinner.ancestorInputMap");
		}
		return null;
	}

	/**
	 * The same handler serves two roles: it is the buttons' action and mouse listener, and it is
	 * also the listener of its own repeat timer.
	 */
	static class ArrowButtonHandler extends MouseAdapter implements ActionListener {
		final javax.swing.Timer autoRepeatTimer;
		final boolean isNext;
		JSpinner spinner = null;

		ArrowButtonHandler(boolean isNext) {
			this.isNext = isNext;
			// The first repeat fires 300 ms after a press and the next ones every 60 ms, each
			// calling actionPerformed with the timer as the event source.
			autoRepeatTimer = new javax.swing.Timer(60, this);
			autoRepeatTimer.setInitialDelay(300);
		}

		private JSpinner eventToSpinner(AWTEvent e) {
			Object src = e.getSource();

			// Climbs the component parents until it reaches a JSpinner, and yields null if there
			// is none.
			while ((src instanceof Component) && !(src instanceof JSpinner)) {
				src = ((Component) src).getParent();
			}
			return (src instanceof JSpinner) ? (JSpinner) src : null;
		}

		public void actionPerformed(ActionEvent e) {
			// Timer ticks reuse the spinner stored by mousePressed; a button action resolves the
			// spinner again from its own source.
			if (e.getSource() != autoRepeatTimer) {
				spinner = eventToSpinner(e);
			}
			if (spinner != null) {
				try {
					// Committing first turns typed but uncommitted text into the value before
					// stepping. A ParseException or IllegalArgumentException leaves the value
					// unchanged and only gives error feedback.
					spinner.commitEdit();
					Object value = (isNext) ? spinner.getNextValue() : spinner.getPreviousValue();

					// A null next or previous value, which the model returns at its bound, leaves
					// the value as it is.
					if (value != null) {
						spinner.setValue(value);
					}
				} catch (IllegalArgumentException | ParseException iae) {
					UIManager.getLookAndFeel().provideErrorFeedback(spinner);
				}

			}
		}

		public void mousePressed(MouseEvent e) {
			// A press with another mouse button, or on a disabled button, neither sets the spinner
			// nor starts auto-repeat.
			if (SwingUtilities.isLeftMouseButton(e) && e.getComponent().isEnabled()) {
				spinner = eventToSpinner(e);
				autoRepeatTimer.start();
			}
		}

		public void mouseReleased(MouseEvent e) {
			// Releasing any mouse button stops the repeat and forgets the target spinner.
			autoRepeatTimer.stop();
			spinner = null;
		}
	}

}
