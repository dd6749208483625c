package onyx.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import onyx.framework.controls.HTMLLabel;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.checkboxes.LockCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.utils.ImageUtil;

/** Creates and formats new UI elements
  */
public class ToolPanelUI {

	//
	// Panels
	//
	
	/** Create a new panel that has a compound border. The border will be a standard title with a blank of 5 pixels on the b, l, and r. 
	  */
	public static JPanel getStackedBorderTitledPanel(String sTitle) {
		// Delegates with a standard titled border, so the result matches the TitledBorder overload
		// below.
		return getStackedBorderTitledPanel(ToolPanelUI.getTitledBorder(sTitle));
	}
	
	/** Create a new panel that has a compound border. The border in addition to the specified b will have a blank of 5 pixels on the b, l, and r. 
	  */
	public static JPanel getStackedBorderTitledPanel(TitledBorder b) {
		JPanel pnl = getStackedBorderPanel();
		// The title border is outside and the empty border inside, with insets top 0, left 5,
		// bottom 5, right 5. Top is 0 because the title already takes space there.
		pnl.setBorder(BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		return pnl;
	}
	/** Create a new panel that has a compound border. The border in addition to the specified b will have a blank of 5 pixels on the b, l, and r. 
	  */
	public static JPanel getStackedBorderTitledPanel(TitledBorder b, int intPad) {
		JPanel pnl = getStackedBorderPanel(intPad);
		pnl.setBorder(BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		return (pnl);
	}
	
	/** Create a panel with a gap of 5 pixels between components. Uses the StackedBorderLayout
	  */
	public static JPanel getStackedBorderPanel() {
		return getStackedBorderPanel(5);
	}
	
	/** Create a panel with the specified gap between components. Uses the StackedBorderLayout
	  */
	public static JPanel getStackedBorderPanel(int intPadding) {
		JPanel pnl = new JPanel();
		// The same value is used for the horizontal and vertical gap between components.
		pnl.setLayout(new StackedBorderLayout(intPadding, intPadding));
		// Every factory here clears opacity so the parent's background shows through.
		pnl.setOpaque(false);
		// BoxLayout aligns children by alignmentX, and mixing alignments in one column shifts them
		// sideways, so everything here uses LEFT_ALIGNMENT.
		pnl.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		return pnl;
	}

	/** Set the panel to use the stacked b layout and set a default border with a 5 pixel padding for top, b, l and right 
	  */
	public static void setStackedBorderPanel(JPanel pnl) {
		pnl.setLayout(new StackedBorderLayout(5, 5));
		pnl.setOpaque(false);
		pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	
	/** Set a border on the panel made of the specified b and a 5 pixel blank on the b, l, and r
	  */
	public static void setTitledPanel(JPanel pnl, TitledBorder b) {
		Border border = BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(0, 5, 5, 5));
		pnl.setBorder(border);
	}
	/** Set a border on the panel made of a standard title and a 5 pixel blank on the b, l, and r
	  */
	public static void setTitledPanel(JPanel pnl, String s) {
		setTitledPanel(pnl, getTitledBorder(s));
	}
	
	/** Create a JPanel with a border that has a title and a 5 pixel spacer on the b, l, and r
	  */
	public static JPanel getTitledPanel(String s) {
		JPanel pnl = getPanel();
		pnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(s), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		return pnl;
	}
	
	/** Create a JPanel with the specified b and a 5 pixel spacer on the b, l, and r
	  */
	public static JPanel getTitledPanel(TitledBorder b) {
		JPanel pnl = getPanel();
		pnl.setBorder(BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		return pnl;
	}
	
	/** Create a JPanel that uses a BoxLayout in the Y axis
	  */
	public static JPanel getPanel() {
		JPanel pnl = new JPanel();
		pnl.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		// BoxLayout must be given the same panel it is installed on, or layout throws an AWTError.
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.PAGE_AXIS));
		pnl.setOpaque(false);
		
		return pnl;
	}
	
	/** Create a JPanel that uses a BoxLayout in the X axis
	  */
	public static JPanel getBoxLayoutXPanel() {
		JPanel pnl = new JPanel();
		pnl.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.LINE_AXIS));
		pnl.setOpaque(false);
		
		return pnl;
	}
	
	/** Create a panel that places component c1 and component c2 left to right, separated by a 5 pixel space
	  */
	public static JPanel getGlueLeftPanel(Component c1, Component c2) {
		return getGlueLeftPanel(c1, c2, 5);
	}
	
	/** Create a panel that places component c1 and component c2 left to right, separated by the specified space
	  */
	public static JPanel getGlueLeftPanel(Component c1, Component c2, int space) {
		JPanel pnl = new JPanel();
		pnl.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.LINE_AXIS));
		pnl.setOpaque(false);
		
		if (c1 != null) {
			pnl.add(c1);
		}
		
		// The strut is added even when c1 or c2 is null, so a lone component is still offset by
		// the gap. For example, space 5 gives 5 pixels of blank before c2.
		pnl.add(Box.createHorizontalStrut(space));
		
		if (c2 != null) {
			pnl.add(c2);
		}
		
		return pnl;
	}
	
	/** Create a panel that centers the specified component in it
	  */
	public static JPanel getGlueCenterPanel(JComponent comp) {
		JPanel pnl = new JPanel();
		pnl.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.LINE_AXIS));
		pnl.setOpaque(false);
		// Two glues share any extra width equally, which keeps the component centred.
		pnl.add(Box.createHorizontalGlue());
		if (comp != null) {
			pnl.add(comp);
		}
		pnl.add(Box.createHorizontalGlue());
		
		return pnl;
	}
	
	/** Create a panel that centers the specified components in it, separated by the specified space
	  */
	public static JPanel getGlueCenterPanel(JComponent comp1, JComponent comp2, int space) {
		JPanel pnl = new JPanel();
		pnl.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.LINE_AXIS));
		pnl.setOpaque(false);
		pnl.add(Box.createHorizontalGlue());
		if (comp1 != null) {
			pnl.add(comp1);
		}
		pnl.add(Box.createHorizontalStrut(space));
		if (comp2 != null) {
			pnl.add(comp2);
		}
		pnl.add(Box.createHorizontalGlue());
		
		return pnl;
	}
	
	/** Create a panel that pushes c1 to the left and c2 to the right
	  */
	public static JPanel getGluePanel(JComponent c1, JComponent c2) {
		JPanel pnl = new JPanel();
		pnl.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.LINE_AXIS));
		pnl.setOpaque(false);
		if (c1 != null) {
			pnl.add(c1);
		}
		// A single glue takes all extra width, pushing c1 to the left edge and c2 to the right.
		pnl.add(Box.createHorizontalGlue());
		if (c2 != null) {
			pnl.add(c2);
		}
		
		return pnl;
	}
	
	/** Set the component's min, max and pref size to its preferred height and the specified width
	  */
	public static void sizeComponent(JComponent c, int w) {
		// Height comes from the current preferred size. Setting min, max and preferred to the same
		// value fixes the size, because BoxLayout honours maximum size.
		Dimension d = c.getPreferredSize();
		d.width = w;
		c.setPreferredSize(d);
		c.setMaximumSize(d);
		c.setMinimumSize(d);
	}
	
	//
	// General Components
	//
	
	/** Create a label
	  */
	public static JLabel getLabel(String sText) {
		return getLabel(sText, null);
	}

	/** Create an label
	  */
	public static JLabel getLabel(Icon icon) {
		return getLabel(null, icon);
	}
	
	/** Create a label
	  */
	public static JLabel getLabel(String sText, Icon icon) {
		JLabel lbl = new JLabel();
		lbl.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		lbl.setOpaque(false);
		
		if (sText != null) {
			lbl.setText(sText);
		}
		if (icon != null) {
			lbl.setIcon(icon);
		}
		return lbl;
	}

	/** Create an HTML label
	  */
	public static HTMLLabel getHTMLLabel(String sText, Icon icon) {
		// A null text is replaced with an empty string before the label is built.
		if (sText == null) {
			sText = "";
		}
		
		HTMLLabel lbl = new HTMLLabel(sText);
		lbl.setAlignmentX(HTMLLabel.LEFT_ALIGNMENT);
		lbl.setOpaque(false);
		
		if (icon != null) {
			lbl.setIcon(icon);
		}
		return lbl;
	}
	
	/** Create a button
	  */
	public static JButton getButton(String sText, Icon icon) {
		JButton but = new JButton(sText, icon);
		but.setOpaque(false);
		// Not focusable, so clicking the button does not take focus away from the component being
		// edited.
		but.setFocusable(false);
		return but;
	}
	
	/** Create a button with no content. Usefull for small buttons (up down arrows in dialogs) 
	  */
	public static JButton getButtonIcon(Icon iconSmall, Icon iconHover) {
		JButton but = new JButton();
		but.setAlignmentX(JButton.LEFT_ALIGNMENT);
		but.setOpaque(false);
		but.setFocusable(false);
		but.setBorderPainted(false);
		
		if (iconSmall != null) {
			but.setIcon(iconSmall);
			
			// Min and max are fixed to the icon's size; the preferred size is left to the button.
			Dimension d = new Dimension(iconSmall.getIconWidth(), iconSmall.getIconHeight());
			but.setMinimumSize(d);
			but.setMaximumSize(d);
		}
		
		if (iconHover != null) {
			// The second icon is shown while the button is pressed.
			but.setPressedIcon(iconHover);
		}
		return but;
	}
	
	/** Create a border with the standard title 
	  */
	public static TitledBorder getTitledBorder(String s) {
		return BorderFactory.createTitledBorder(s);
	}
	
	/** Get an icon imbedded in a jar, scaled to the specified size
	  */
	public static ImageIcon getImageIcon(Class clazz, String sImageName, int w, int h) {
		// This may return null if the image is not found, and null is then returned unchanged.
		ImageIcon icon = ImageUtil.createImageIcon(clazz, sImageName);
		
		if (icon != null) {
			Image img = icon.getImage();
			if (img != null) {
				// The image is scaled to exactly w by h, so a different aspect ratio distorts it.
				img = img.getScaledInstance(w, h, Image.SCALE_SMOOTH);
				
				icon = new ImageIcon(img);
			}
		}
		
		return icon;
	}
	
	//
	// Math Components
	//
	
	/** Get a percent
	  */
	public static PercentEdit getPercentEdit(double dblValue, int intPrecision) {
		PercentEdit e = ToolPanelUI.getPercentEdit();
		e.setValue(dblValue);
		e.setPrecision(intPrecision);
		return e;
	}
		
	/** Get a percent
	  */
	public static PercentEdit getPercentEdit(double dblValue) {
		PercentEdit e = ToolPanelUI.getPercentEdit();
		e.setValue(dblValue);
		return e;
	}	

	/** Get a percent
	  */
	public static PercentEdit getPercentEdit(int intPrecision) {
		PercentEdit e = ToolPanelUI.getPercentEdit();
		e.setPrecision(intPrecision);
		return e;
	}	

	/** Get a percent
	  */
	public static PercentEdit getPercentEdit() {
		PercentEdit e = new PercentEdit();
		e.setAlignmentX(PercentEdit.LEFT_ALIGNMENT);
		e.setOpaque(false);
		Dimension d = e.getPreferredSize();
		// Width is fixed at 100 and height is kept from the preferred size. Minimum is not set, so
		// the editor can still shrink.
		d.width = 100;
		e.setMaximumSize(d);
		e.setPreferredSize(d);
		return e;
	}	

	/** Create an integer spinner
	  */
	public static IntegerEdit getIntegerEdit() {
		IntegerEdit e = new IntegerEdit();
		e.setAlignmentX(InchEdit.LEFT_ALIGNMENT);
		e.setOpaque(false);
		Dimension d = e.getPreferredSize();
		d.width = 100;
		e.setMaximumSize(d);
		e.setPreferredSize(d);
		return e;
	}	
	
	/** Create an integer spinner
	  */
	public static IntegerEdit getIntegerEdit(int nVal, int nMin, int nMax, int nInc) {
		IntegerEdit e = new IntegerEdit(nVal, nMin, nMax, nInc);
		e.setAlignmentX(InchEdit.LEFT_ALIGNMENT);
		e.setOpaque(false);
		Dimension d = e.getPreferredSize();
		d.width = 100;
		e.setMaximumSize(d);
		e.setPreferredSize(d);
		return e;
	}	
	
	//
	// Collections
	//
	
	/** Create a combo box
	  */
	public static JComboBox getComboBox() {
		JComboBox combo = new JComboBox();
		combo.setOpaque(false);
		combo.setFocusable(false);
		
		return combo;
	}
	
	/** Make the combo box a set size
	  */
	public static void sizeComboBox(JComboBox combo) {
		Dimension d = combo.getPreferredSize();
		
		int w = 100;
		// The width is never under 100. For example, a preferred width of 140 is kept, while 80 is
		// widened to 100.
		if (d.width > w) {
			w = d.width;
		}

		sizeComboBox(combo, w);
	}
	
	/** Make the combo box a set size
	  */
	public static void sizeComboBox(JComboBox combo, int w) {
		Dimension d = combo.getPreferredSize();
		d.width = w;
		combo.setPreferredSize(d);
		combo.setMaximumSize(d);
		combo.setMinimumSize(d);
	}
	
	/** Create a radiobutton
	  */
	public static JRadioButton getRadioButton(String sText) {
		JRadioButton c = new JRadioButton(sText);
		c.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
		c.setOpaque(false);
		c.setFocusPainted(false);
		return c;
	}
	
	/** Create a radiobutton with the specified icons
	  */
	public static JRadioButton getRadioButton(String sText, ImageIcon iconSelect, ImageIcon iconUnselect) {
		JRadioButton c = getRadioButton(sText);

		if (iconSelect != null) {
			c.setSelectedIcon(iconSelect);
		}
		if (iconUnselect != null) {
			c.setIcon(iconUnselect);
		}
		return c;
	}
	
	/** Create a togglebutton
	  */
	public static JToggleButton getToggleButton(String sText) {
		JToggleButton c = new JToggleButton(sText);
		c.setAlignmentX(JToggleButton.LEFT_ALIGNMENT);
		c.setOpaque(false);
		c.setFocusable(false);
		return c;
	}
	
	/** Create a togglebutton with the specified icons
	  */
	public static JToggleButton getToggleButton(String sText, ImageIcon iconSelect, ImageIcon iconUnselect) {
		JToggleButton c = getToggleButton(sText);

		if (iconSelect != null) {
			c.setSelectedIcon(iconSelect);
		}
		if (iconUnselect != null) {
			c.setIcon(iconUnselect);
		}
		return c;
	}
	
	/** Create a checkbox
	  */
	public static JCheckBox getCheckBox(String sText) {
		JCheckBox c = new JCheckBox(sText);
		c.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
		c.setOpaque(false);
		c.setFocusable(false);
		return c;
	}
	
	/** Return a lock checkbox
	  */
	public static JCheckBox getCheckBoxLock(String sText) {
		JCheckBox cb = new LockCheckBox();
		cb.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
		cb.setOpaque(false);
		cb.setFocusable(false);
		
		if (sText != null) {
			cb.setText(sText);
		}
		return cb;
	}	
	
	/** Create a checkbox with the specified icons
	  */
	public static JCheckBox getCheckBoxIcon(String sText, ImageIcon iconSelect, ImageIcon iconUnselect) {
		JCheckBox c = getCheckBox(sText);

		if (iconSelect != null) {
			c.setSelectedIcon(iconSelect);
		}
		if (iconUnselect != null) {
			c.setIcon(iconUnselect);
		}
		return c;
	}
	
	/** Create a wrapping text area whose preferred width is fixed to nPref
	  */
	public static JTextArea getTextArea(int nRows, int nCols, final int nPref) {
		// This subclass recomputes the preferred size on every call and forces its width to nPref,
		// so nPref still holds after text changes. Height still follows the row count.
		JTextArea pane = new JTextArea(nRows, nCols) {
			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width = nPref;
				return d;
			}
		};
		pane.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
		pane.setOpaque(false);
		// Word wrapping is needed because the width is pinned and long lines would otherwise be
		// cut off.
		pane.setLineWrap(true);
		pane.setWrapStyleWord(true);
		
		return pane;
	}
	
	/** Create a text pane
	  */
	public static WrappingEditorPane getWrappingEditorPane(String sText, JComponent comp) {
		WrappingEditorPane pane = new WrappingEditorPane("text/plain", sText, comp);
		// The tiny 10x10 preferred size leaves the real size to the surrounding layout.
		pane.setPreferredSize(new Dimension(10, 10));
		pane.setAlignmentX(WrappingEditorPane.LEFT_ALIGNMENT);
		pane.setOpaque(false);
		pane.setEditable(false);
		
		return pane;
	}
	
	/** Create an inch spinner; dblX is used as both the minimum and the initial value
	  */
	public static InchEdit getInchEdit(double dblX, double dblY, double dblStep) {
		InchEdit e = new InchEdit(0.0, 0.0, dblY, dblStep);
		e.setAlignmentX(InchEdit.LEFT_ALIGNMENT);
		e.setOpaque(false);
		Dimension d = e.getPreferredSize();
		d.width = 100;
		e.setMaximumSize(d);
		e.setPreferredSize(d);
		// The minimum is set before the value, so dblX is inside the range when it is applied.
		e.setMinimum(dblX);
		e.setValue(dblX);
		return e;
	}

	/** Create an inch spinner
	  */
	public static InchEdit getInchEdit() {
		InchEdit e = new InchEdit();
		e.setAlignmentX(InchEdit.LEFT_ALIGNMENT);
		e.setOpaque(false);
		Dimension d = e.getPreferredSize();
		d.width = 100;
		e.setMaximumSize(d);
		e.setPreferredSize(d);
		return e;
	}
	
	//
	// Ranges
	//
	
	/** Set the spinner to be a set size
	  */
	public static void sizeSpinner(OnyxSpinner cb) {
		sizeSpinner(cb, 100);
	}

	/** Set the spinner to be a x size
	  */
	public static void sizeSpinner(OnyxSpinner cb, int nSize) {
		Dimension d = cb.getPreferredSize();
		d.width = nSize;
		cb.setPreferredSize(d);
		cb.setMaximumSize(d);
		cb.setMinimumSize(d);
	}
	
	/** Create a horizontal slider with optional labels at the minimum, middle and maximum
	  */
	public static JSlider getSliderHorizontal(int intInitialValue, int intFinalValue, int intValue, JLabel min, JLabel max, JLabel mid) {
		JSlider slider = getSliderHorizontal(intInitialValue, intFinalValue, intValue); 
		
		// JSlider's label table maps Integer positions to components; the int keys are autoboxed.
		Hashtable table = new Hashtable();
		if (min != null) {
			table.put(intInitialValue, min);
		}
		if (mid != null) {
			// The midpoint is computed as an offset from the minimum. For example, 10..21 gives 11
			// / 2 = 5, plus 10 = 15 (integer division).
			table.put((intFinalValue - intInitialValue) / 2 + intInitialValue, mid);
		}
		if (max != null) {
			table.put(intFinalValue, max);
		}
		// Labels are painted only when at least one label was given.
		if (!table.isEmpty()) {
			slider.setLabelTable(table);
			slider.setPaintLabels(true);
		}
		
		return slider;
	}
	
	/** Create a horizontal slider
	  */
	public static JSlider getSliderHorizontal(int intInitialValue, int intFinalValue, int intValue) {
		JSlider slider = new JSlider(JSlider.HORIZONTAL, intInitialValue, intFinalValue, intValue);
		slider.setAlignmentX(JSlider.LEFT_ALIGNMENT);
		slider.setOpaque(false);
		slider.setFocusable(false);
		
		return slider;
	}
	
	//
	// Progress Components
	//

	/** Create a progress bar from 0 to 100 with the specified width
	  */
	public static JProgressBar getProgressBarPercent(int width) {
		return getProgressBar(0, 100, width);
	}
	
	/** Create a progress bar; a width of 0 or less keeps the default size
	  */
	public static JProgressBar getProgressBar(int min, int max, int w) {
		JProgressBar bar = new JProgressBar(min, max);
		bar.setAlignmentX(JProgressBar.LEFT_ALIGNMENT);
		bar.setOpaque(false);
		bar.setStringPainted(true);
		
		// Only a positive width fixes the size; 0 or less keeps the bar's default size.
		if (w > 0) {
			Dimension d = bar.getPreferredSize();
			d.width = w;
			bar.setPreferredSize(d);
			bar.setMaximumSize(d);
			bar.setMinimumSize(d);
		}
		return bar;
	}
}
