/*
 * Lays out a wizard-style container from up to eight components, each registered under a string
 * constraint: a steps column on the left and a help column on the right, each with a header
 * component on top; an instructions strip across the top between them; status and navigation
 * strips at the bottom; and a main panel in the remaining space. addLayoutComponent stores each
 * component in its own field and removeLayoutComponent clears it. The size queries and
 * layoutContainer read those fields, the visibility flags and the width limits under the AWT tree
 * lock. The show methods change a flag and lay out the target at once, so the constructor's
 * container must be the one using this layout.
 */
package onyx.framework.controls.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class WizardDialogLayout implements LayoutManager2
{
	/**
	 * Constraint strings accepted by addLayoutComponent; each picks the field that holds the
	 * component. The HIDE_ constraints name the header placed in the top row above the matching
	 * side column.
	 */
	public static final String HIDE_STEPS_PANEL= "Hide Steps Panel";
	public static final String STEPS_PANEL= "Steps Panel";
	public static final String HIDE_HELP_PANEL= "Hide Help Panel";
	public static final String HELP_PANEL= "Help Panel";
	public static final String INSTRUCTIONS_PANEL= "Instructions Panel";
	public static final String MAIN_PANEL= "Main Panel";
	public static final String NAV_PANEL= "Nav Panel";
	public static final String STATUS_PANEL= "Status Panel";

	/**
	 * The show methods call doLayout on this container, and a replaced main panel is removed from
	 * it.
	 */
	public WizardDialogLayout(Container target)
	{
		this.target= target;
	}

	/**
	 * The default of -1 means no minimum; the preferred size and layoutContainer widen both side
	 * columns to this value.
	 */
	public void setMinimumSidePanelWidth(int minSidePanelWidth)
	{
		this.minSidePanelWidth= minSidePanelWidth;
	}

	/**
	 * The default of -1 means no cap; layoutContainer applies it to the steps column after the
	 * minimum, so when both are set the maximum wins.
	 */
	public void setMaximumSizePanelWidth(int maxSidePanelWidth)
	{
		this.maxSidePanelWidth= maxSidePanelWidth;
	}

	/**
	 * Lays out the target again at its current size through doLayout, without invalidating it, so
	 * enclosing containers are not resized to the new preferred size.
	 */
	public void showSteps(boolean show)
	{
		stepsShowing= show;
		target.doLayout();
	}

	public void showHelp(boolean show)
	{
		helpShowing= show;
		target.doLayout();
	}

	public void showStatusPanel(boolean show)
	{
		statusPanelShowing= show;
		target.doLayout();
	}

	/**
	 * A null constraint counts as MAIN_PANEL. Any other known string overwrites its field without
	 * removing an earlier component from the container. An unknown string or a non-string
	 * constraint throws IllegalArgumentException.
	 */
	public void addLayoutComponent(Component comp, Object constraints)
	{
		synchronized (comp.getTreeLock())
		{
			if ((constraints == null) || (constraints instanceof String))
			{
				if ((constraints == null) || (constraints.equals(MAIN_PANEL)))
				{
					// Container.remove calls back into removeLayoutComponent, which nulls
					// mainPanel before the new component is stored.
					if (mainPanel != null)
						target.remove(mainPanel);

					mainPanel= comp;
				}
				else if (constraints.equals(HIDE_STEPS_PANEL))
					hideStepsPanel= comp;
				else if (constraints.equals(STEPS_PANEL))
					stepsPanel= comp;
				else if (constraints.equals(HIDE_HELP_PANEL))
					hideHelpPanel= comp;
				else if (constraints.equals(HELP_PANEL))
					helpPanel= comp;
				else if (constraints.equals(INSTRUCTIONS_PANEL))
					instructionsPanel= comp;
				else if (constraints.equals(NAV_PANEL))
					navPanel= comp;
				else if (constraints.equals(STATUS_PANEL))
					statusPanel= comp;
				else
					throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraints);
			}
			else
				throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
		}
	}

	/**
	 * @deprecated replaced by <code>addLayoutComponent(Component, Object)</code>.
	 */
	@Deprecated
	public void addLayoutComponent(String name, Component comp)
	{}

	/**
	 * Compares the component by identity against every slot and nulls each match; a component that
	 * was never registered changes nothing.
	 */
	public void removeLayoutComponent(Component comp)
	{
		synchronized (comp.getTreeLock())
		{
			if (comp == mainPanel)
				mainPanel= null;

			if (comp == hideStepsPanel)
				hideStepsPanel= null;

			if (comp == stepsPanel)
				stepsPanel= null;

			if (comp == hideHelpPanel)
				hideHelpPanel= null;

			if (comp == helpPanel)
				helpPanel= null;

			if (comp == instructionsPanel)
				instructionsPanel= null;

			if (comp == navPanel)
				navPanel= null;

			if (comp == statusPanel)
				statusPanel= null;
		}
	}

	/**
	 * Width is the steps column plus the help column plus the wider of instructions and main.
	 * Height is the tallest of each showing column (header plus body) and instructions plus main.
	 * For example, a 100x30 steps header over an 80x200 list with a minimum of 120 gives a 120 by
	 * 230 column; with a 300x30 instructions panel and a 300x200 main panel the result is 420 by
	 * 230, plus 40 for a nav panel and the insets.
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension dim;

		synchronized (parent.getTreeLock())
		{
			dim= new Dimension(0, 0);

			if (stepsShowing && (hideStepsPanel != null) && (stepsPanel != null))
			{
				Dimension hideStepsDim= hideStepsPanel.getPreferredSize();
				Dimension stepsDim= stepsPanel.getPreferredSize();
				int width= Math.max(hideStepsDim.width, stepsDim.width);

				// The minimum only widens the column; the maximum width is not used for the
				// preferred size.
				if (minSidePanelWidth != -1)
					width= Math.max(width, minSidePanelWidth);

				dim.width+= width;
				dim.height= Math.max(dim.height, hideStepsDim.height + stepsDim.height);
			}

			if (helpShowing && (hideHelpPanel != null) && (helpPanel != null))
			{
				Dimension hideHelpDim= hideHelpPanel.getPreferredSize();
				Dimension helpDim= helpPanel.getPreferredSize();
				int width= Math.max(hideHelpDim.width, helpDim.width);

				if (minSidePanelWidth != -1)
					width= Math.max(width, minSidePanelWidth);

				dim.width+= width;
				dim.height= Math.max(dim.height, hideHelpDim.height + helpDim.height);
			}

			Dimension instructionsDim= new Dimension();

			if (instructionsPanel != null)
				instructionsDim= instructionsPanel.getPreferredSize();

			Dimension mainDim= new Dimension();

			if (mainPanel != null)
				mainDim= mainPanel.getPreferredSize();

			dim.width+= Math.max(instructionsDim.width, mainDim.width);
			dim.height= Math.max(dim.height, instructionsDim.height + mainDim.height);

			// Reserves a fixed 40 pixels for the navigation strip instead of asking navPanel for
			// its preferred height.
			if (navPanel != null)
				dim.height+= 40;

			if (statusPanelShowing && (statusPanel != null))
			{
				Dimension statusDim= statusPanel.getPreferredSize();

				dim.height+= statusDim.height;
			}

			Insets insets= parent.getInsets();

			dim.width+= insets.left + insets.right;
			dim.height+= insets.top + insets.bottom;
		}

		return dim;
	}

	/**
	 * Follows preferredLayoutSize, but uses minimum sizes only for instructions, main and status.
	 * The side columns still use preferred sizes without the minimum width, and nothing is added
	 * for the nav panel.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		Dimension dim;

		synchronized (parent.getTreeLock())
		{
			dim= new Dimension(0, 0);

			if (stepsShowing && (hideStepsPanel != null) && (stepsPanel != null))
			{
				Dimension hideStepsDim= hideStepsPanel.getPreferredSize();
				Dimension stepsDim= stepsPanel.getPreferredSize();

				dim.width+= Math.max(hideStepsDim.width, stepsDim.width);
				dim.height= Math.max(dim.height, hideStepsDim.height + stepsDim.height);
			}

			if (helpShowing && (hideHelpPanel != null) && (helpPanel != null))
			{
				Dimension hideHelpDim= hideHelpPanel.getPreferredSize();
				Dimension helpDim= helpPanel.getPreferredSize();

				dim.width+= Math.max(hideHelpDim.width, helpDim.width);
				dim.height= Math.max(dim.height, hideHelpDim.height + helpDim.height);
			}

			Dimension instructionsDim= new Dimension();

			if (instructionsPanel != null)
				instructionsDim= instructionsPanel.getMinimumSize();

			Dimension mainDim= new Dimension();

			if (mainPanel != null)
				mainDim= mainPanel.getMinimumSize();

			dim.width+= Math.max(instructionsDim.width, mainDim.width);
			dim.height= Math.max(dim.height, instructionsDim.height + mainDim.height);

			if (statusPanelShowing && (statusPanel != null))
			{
				Dimension statusDim= statusPanel.getMinimumSize();

				dim.height+= statusDim.height;
			}

			Insets insets= parent.getInsets();

			dim.width+= insets.left + insets.right;
			dim.height+= insets.top + insets.bottom;
		}

		return dim;
	}

    /**
     * No upper bound, so the container may be stretched to any size.
     */
    public Dimension maximumLayoutSize(Container target)
	{
    	return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

	/**
	 * The order matters. The shared top-row height is found first, then each showing side column
	 * takes width from the left or right edge, and the instructions panel fills the gap. Status
	 * and then nav take height from the bottom, and main gets whatever rectangle remains.
	 */
	public void layoutContainer(Container target)
	{
		synchronized (target.getTreeLock())
		{
			Insets insets= target.getInsets();
			int top= insets.top;
			int bottom= target.getHeight() - insets.bottom;
			int left= insets.left;
			int right= target.getWidth() - insets.right;
			// set when anything occupies the top row, so the main area starts below it
			boolean hasInstructions= false;

			// The top row is as tall as the tallest of instructions and both headers, even headers
			// whose columns are hidden, so toggling a column does not change the row height.
			int instructionsHeight= (instructionsPanel == null) ? 0 : instructionsPanel.getPreferredSize().height;

			if (hideStepsPanel != null)
				instructionsHeight= Math.max(instructionsHeight, hideStepsPanel.getPreferredSize().height);

			if (hideHelpPanel != null)
				instructionsHeight= Math.max(instructionsHeight, hideHelpPanel.getPreferredSize().height);

			if (stepsShowing && (hideStepsPanel != null) && (stepsPanel != null))
			{
				hasInstructions= true;
				Dimension hideStepsDim= hideStepsPanel.getPreferredSize();
				Dimension stepsDim= stepsPanel.getPreferredSize();

				// For a scroll pane, the column width comes from the viewport's preferred width
				// plus the border insets, which ignores the pane's current scroll bar. A scroll
				// bar width is added when the pane's preferred height will not fit below the
				// header. For example, with 400 pixels available, a 30-pixel header and a
				// preferred height of 500, 500 exceeds 370, so the width grows by the bar's width.
				if (stepsPanel instanceof JScrollPane)
				{
					JScrollPane scroll= (JScrollPane)stepsPanel;
					stepsDim.width= scroll.getViewport().getPreferredSize().width;

					Border border= scroll.getBorder();

					if (border != null)
					{
						Insets borderInsets= border.getBorderInsets(scroll);

						if (borderInsets != null)
							stepsDim.width+= borderInsets.left + borderInsets.right;
					}

					if (stepsDim.height > ((bottom - top) - hideStepsDim.height))
						stepsDim.width+= scroll.getVerticalScrollBar().getPreferredSize().width;
				}

				int stepsWidth= Math.max(hideStepsDim.width, stepsDim.width);

				if (minSidePanelWidth != -1)
					stepsWidth= Math.max(stepsWidth, minSidePanelWidth);

				if (maxSidePanelWidth != -1)
					stepsWidth= Math.min(stepsWidth, maxSidePanelWidth);

				// The header fills the top row over the column width and the body fills all the
				// height below it. left then advances so later parts start to the right of the
				// column.
				hideStepsPanel.setSize(stepsWidth, instructionsHeight);
				hideStepsPanel.setBounds(left, top, stepsWidth, instructionsHeight);
				stepsPanel.setSize(stepsWidth, (bottom - top) - instructionsHeight);
				stepsPanel.setBounds(left, top + instructionsHeight, stepsWidth, (bottom - top) - instructionsHeight);

				left+= stepsWidth;
			}
			else
			{
				// A hidden column gets zero bounds instead of being set invisible, so its
				// components stay in the container but take no space.
				if (hideStepsPanel != null)
					hideStepsPanel.setBounds(0, 0, 0, 0);

				if (stepsPanel != null)
					stepsPanel.setBounds(0, 0, 0, 0);
			}

			if (helpShowing && (hideHelpPanel != null) && (helpPanel != null))
			{
				hasInstructions= true;
				Dimension hideHelpDim= hideHelpPanel.getPreferredSize();
				Dimension helpDim= helpPanel.getPreferredSize();

				if (helpPanel instanceof JScrollPane)
				{
					JScrollPane scroll= (JScrollPane)helpPanel;
					helpDim.width= scroll.getViewport().getPreferredSize().width;

					Border border= scroll.getBorder();

					if (border != null)
					{
						Insets borderInsets= border.getBorderInsets(scroll);

						if (borderInsets != null)
							helpDim.width+= borderInsets.left + borderInsets.right;
					}

					if (helpDim.height > ((bottom - top) - hideHelpDim.height))
						helpDim.width+= scroll.getVerticalScrollBar().getPreferredSize().width;
				}

				int helpWidth= Math.max(hideHelpDim.width, helpDim.width);

				if (minSidePanelWidth != -1)
					helpWidth= Math.max(helpWidth, minSidePanelWidth);

				hideHelpPanel.setSize(helpWidth, instructionsHeight);
				// The help column is anchored to the right edge and right moves inward by its
				// width.
				hideHelpPanel.setBounds(right - helpWidth, top, helpWidth, instructionsHeight);
				helpPanel.setSize(helpWidth, (bottom - top) - instructionsHeight);
				helpPanel.setBounds(right - helpWidth, top + instructionsHeight, helpWidth, (bottom - top) - instructionsHeight);

				right-= helpWidth;
			}
			else
			{
				if (hideHelpPanel != null)
					hideHelpPanel.setBounds(0, 0, 0, 0);

				if (helpPanel != null)
					helpPanel.setBounds(0, 0, 0, 0);
			}

			// The instructions span the space between the side columns. Calling doLayout directly
			// lays out its children at the new bounds right away.
			if (instructionsPanel != null)
			{
				hasInstructions= true;
				instructionsPanel.setSize(right - left, instructionsHeight);
				instructionsPanel.setBounds(left, top, right - left, instructionsHeight);
				instructionsPanel.doLayout();
			}

			// The main area moves down only when something fills the top row; otherwise the
			// headers' heights take up no space.
			if (hasInstructions)
				top+= instructionsHeight;

			// The status strip is shown only if it is a JComponent with at least one child. A
			// component with no children, such as the single JLabel that main adds, gets zero
			// bounds. It is taken from the bottom first, so it sits below the navigation strip.
			if (statusPanelShowing && (statusPanel != null) && (statusPanel instanceof JComponent) && ((JComponent)statusPanel).getComponentCount() > 0)
			{
				Dimension statusDim= statusPanel.getPreferredSize();
				statusPanel.setSize(right - left, statusDim.height);
				statusPanel.setBounds(left, bottom - statusDim.height, right - left, statusDim.height);

				bottom-= statusDim.height;
			}
			else if (statusPanel != null)
				statusPanel.setBounds(0, 0, 0, 0);

			// The navigation strip uses its own preferred height and sits directly above the
			// status strip, between the side columns.
			if (navPanel != null)
			{
				int navHeight= navPanel.getPreferredSize().height;
				navPanel.setSize(right - left, navHeight);
				navPanel.setBounds(left, bottom - navHeight, right - left, navHeight);
				navPanel.doLayout();

				bottom-= navHeight;
			}

			// The main panel gets the rectangle left after the top row, both columns and the
			// bottom strips are removed.
			if (mainPanel != null)
			{
				mainPanel.setSize(right - left, bottom - top);
				mainPanel.setBounds(left, top, right - left, bottom - top);
				mainPanel.doLayout();
			}
		}
	}

	/**
	 * Both alignments are centred.
	 */
	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	/**
	 * Sizes are recomputed on every query, so there is no cache to clear.
	 */
	public void invalidateLayout(Container target)
	{}

	private Container target;

	/**
	 * Each slot holds at most one component; null means none is registered, and every sizing
	 * method skips null slots.
	 */
	private Component hideStepsPanel= null;
	private Component stepsPanel= null;
	private Component hideHelpPanel= null;
	private Component helpPanel= null;
	private Component instructionsPanel= null;
	private Component mainPanel= null;
	private Component navPanel= null;
	private Component statusPanel= null;

	/**
	 * All flags start true. A side column shows only when its flag is set and both its header and
	 * body are registered.
	 */
	private boolean stepsShowing= true;
	private boolean helpShowing= true;
	private boolean statusPanelShowing= true;

	/**
	 * -1 is the "not set" value checked before either limit is applied.
	 */
	private int minSidePanelWidth= -1;
	private int maxSidePanelWidth= -1;

	/**
	 * Builds a demo frame with a list in each side column and a hide button as each header.
	 * Because a header belongs to its column, hiding a column also hides its button, and the show
	 * buttons in the instructions strip bring the column back.
	 */
	public static void main(String[] args)
	{
		JFrame frame= new JFrame();
		frame.setTitle("Wizard Dialog Layout Test");
		frame.setSize(new Dimension(640, 480));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel panel= new JPanel();
		final WizardDialogLayout layout= new WizardDialogLayout(panel);
		layout.setMinimumSidePanelWidth(120);
		JButton hideStep= new JButton("Hide Steps");
		hideStep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				layout.showSteps(false);
			}
		});
		JButton hideHelp= new JButton("Hide Help");
		hideHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				layout.showHelp(false);
			}
		});
		JButton showStep= new JButton("Show Steps");
		showStep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				layout.showSteps(true);
			}
		});
		JButton showHelp= new JButton("Show Help");
		showHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				layout.showHelp(true);
			}
		});
		panel.setLayout(layout);
		panel.add(hideStep, HIDE_STEPS_PANEL);
		panel.add(new JList(), STEPS_PANEL);
		panel.add(hideHelp, HIDE_HELP_PANEL);
		panel.add(new JList(), HELP_PANEL);
		panel.add(new JLabel("This is the status panel"), STATUS_PANEL);

		JPanel instructions= new JPanel();
		instructions.setLayout(new BoxLayout(instructions, BoxLayout.X_AXIS));
		instructions.add(new JLabel("Instructions go here..."));
		instructions.add(Box.createHorizontalGlue());
		instructions.add(showStep);
		instructions.add(showHelp);
		panel.add(instructions, INSTRUCTIONS_PANEL);

		JPanel main= new JPanel();
		main.setBackground(Color.BLUE);
		main.add(new JButton(MAIN_PANEL));
		panel.add(main, MAIN_PANEL);

		frame.getContentPane().add(panel);
		frame.setVisible(true);
	}
}
