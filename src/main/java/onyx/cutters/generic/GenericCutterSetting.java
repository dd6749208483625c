/*
 * Holds the command templates, axis scaling, feed direction and origin corner for a generic
 * cutter, and turns integer coordinates into command byte strings. getMoveTo and getLineTo pass a
 * point through convertToUnits, then fill the {n} placeholders of the stored template with the
 * result, swapping the two values unless feedDirX is set. getInit and getEnd return their
 * templates unchanged. The inner GenericCutterProxy panel edits these fields: its first
 * updateProxy call builds the widgets from the current values, and later updateProxy calls and
 * action events copy the widget values back. A document listener keeps settingName in step with
 * the name box, and the calibrate button hands this setting and the port manager to a calibration
 * dialog.
 */
package onyx.cutters.generic;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.comm.PortManager;
import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;
import onyx.framework.utils.UnitConvert;

public class GenericCutterSetting extends AbstractCutterSetting
{
	private static final String DEFAULT_INIT = "IN;PR;";
	private static final String DEFAULT_END = "PU;PA0,0;";
	/**
	 * The {1} and {2} placeholders are filled by getLineTo and getMoveTo; which coordinate lands
	 * in each depends on feedDirX.
	 */
	private static final String DEFAULT_LINE_TO = "PD{1},{2};";
	private static final String DEFAULT_MOVE_TO = "PU{1},{2};";
	
	/**
	 * Used for both unitsX and unitsY; convertToUnits multiplies the mm2inches result by it.
	 */
	private static final double DEFAULT_UNITS = 1016.0;
	
	private static final Corner DEFAULT_CORNER = Corner.TOP_LEFT;
	
	private static final boolean DEFAULT_FEED_DIR_X = false;
	
	/**
	 * Raw template text as typed in the proxy fields; nothing here checks that it is well formed.
	 */
	private String init,lineTo,moveTo,end;
	
	private double unitsX,unitsY;
	
	/**
	 * Stored and shown in the combo box only; the coordinate conversion in this class does not
	 * read it.
	 */
	private Corner origin;
	
	
	/**
	 * The constant order must match the order of the combo box entries, because the proxy selects
	 * the entry by origin.ordinal().
	 */
	private enum Corner
	{
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
		
	}
	
	/**
	 * When false, which is the default, the y value fills {1} and the x value fills {2}.
	 */
	private boolean feedDirX=DEFAULT_FEED_DIR_X;
	
	/**
	 * Transient, so it is not kept with the saved fields; the no-argument constructor leaves it
	 * null, and it is passed as is to the calibration dialog.
	 */
	private transient PortManager portManager;

	
	public GenericCutterSetting()
	{
		initTransients();
		settingName = GenericCutter.getString("default");
		
		init = DEFAULT_INIT;
		end = DEFAULT_END;
		moveTo = DEFAULT_MOVE_TO;
		lineTo = DEFAULT_LINE_TO;
		
		unitsX = DEFAULT_UNITS;
		unitsY = DEFAULT_UNITS;
		
		origin = DEFAULT_CORNER;
		feedDirX = DEFAULT_FEED_DIR_X;
	}
	
	/**
	 * Runs the default constructor first, so every template and scale starts at its default before
	 * the port manager is attached.
	 */
	public GenericCutterSetting(PortManager manager)
	{
		this();
		portManager = manager;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterSetting#getInit()
	 */
	public ByteString getInit()
	{
		return new ByteString(init);
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterSetting#getLineTo(int, int)
	 */
	public ByteString getLineTo(int x, int y)
	{
		// Conversion happens before formatting, so the template only ever receives whole device
		// units.
		Point p = convertToUnits(x,y);
		
		String a = String.valueOf(p.x);
		String b = String.valueOf(p.y);
		
		// Turn "{1}" placeholders into "%1$s" format specifiers.
		String fieldExpr = lineTo.replace("{","%");
		// For example "PD{1},{2};" becomes "PD%1$s,%2$s;". Every brace in the template is
		// rewritten, and String.format also parses any other % the template holds.
		fieldExpr = fieldExpr.replace("}","$s");
		
		// With the default feedDirX of false and a converted point (100,200), the default template
		// yields "PD200,100;"; with feedDirX true it yields "PD100,200;".
		if(feedDirX)
			return new ByteString(String.format(fieldExpr,a,b));
		else
			return new ByteString(String.format(fieldExpr,b,a));
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterSetting#getMoveTo(int, int)
	 */
	public ByteString getMoveTo(int x, int y)
	{
		Point p = convertToUnits(x,y);
		String a = String.valueOf(p.x);
		String b = String.valueOf(p.y);
		
		// Same placeholder rewrite and argument order as getLineTo, applied to the moveTo
		// template.
		String fieldExpr = moveTo.replace("{","%");
		fieldExpr = fieldExpr.replace("}","$s");
		
		if(feedDirX)
			return new ByteString(String.format(fieldExpr,a,b));
		else
			return new ByteString(String.format(fieldExpr,b,a));
	}
	
	 public Point convertToUnits(int x,int y)
	 {
		 // The int cast truncates toward zero: if mm2inches returned 0.5 and unitsX were 1016.0,
		 // deviceX would be 508, and any fractional unit is dropped.
		 int deviceX = (int) (UnitConvert.mm2inches(x)*unitsX);
		 int deviceY = (int) (UnitConvert.mm2inches(y)*unitsY);
		 
		 return new Point(deviceX,deviceY);
		 
	 }

	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterSetting#getEnd()
	 */
	public ByteString getEnd()
	{
		return new ByteString(end);
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.core.cutter.AbstractCutterSetting#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
	 */
	public JComponent createProxy(UIProperty uip, UIType type)
	{
		// The uip and type arguments are ignored; each call registers a fresh proxy with
		// proxyManager.
		return proxyManager.addProxy(new GenericCutterProxy());
	}

	
	/**
	 * Reads and writes the outer setting's fields directly, so the widgets and the setting share
	 * one copy of the state.
	 */
	private class GenericCutterProxy extends JPanel 
		implements ActionListener,FocusListener,IVisualProxy
	{
		private GenericCutterTextField initField,endField,lineToField,moveToField;
		private GenericCutterNumberField unitsXField,unitsYField;
		
		private JRadioButton xFeed,yFeed;
		private JComboBox originBox;
		
		private JButton calibrateButton;
		
		/**
		 * Guards updateProxy so the widget tree is built once per proxy instance.
		 */
		private boolean constructed=false;
		
		public JComponent getComponent()
		{
			return this;
		}
		
		JTextField nameField;
		
		/*
		 * (non-Javadoc)
		 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
		 */
		public void updateProxy(Object data)
		{
			// Build the GUI only once; later calls read the fields back into the setting.
			
			if(constructed==false)
			{
				constructed=true;
				
				this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
				
				this.setOpaque(false);

				JLabel nLabel = new JLabel(GenericCutter.getString("name"));
				
				// The box starts with settingName, and LabelListener writes each edit straight
				// back to settingName.
				nameField = new JTextField(settingName);
				nameField.getDocument().addDocumentListener(new LabelListener());
				// The focus listener selects the whole name on the first focus only; see
				// focusGained.
				nameField.addFocusListener(this);
				
				JPanel namePane = new JPanel();
				namePane.setLayout(new BoxLayout(namePane,BoxLayout.X_AXIS));
				
				namePane.add(nLabel);
				namePane.add(Box.createHorizontalStrut(5));
				namePane.add(nameField);
				
				this.add(namePane);
				
				this.add(Box.createVerticalStrut(10));
				// Construct major components.
				
				/*
				 *  Text Fields.
				 *   
				 */
				initField = new GenericCutterTextField(init,this);
				endField = new GenericCutterTextField(end,this);
				lineToField = new GenericCutterTextField(lineTo,this);
				moveToField = new GenericCutterTextField(moveTo,this);
				
				unitsXField = new GenericCutterNumberField(unitsX,this);
				unitsYField = new GenericCutterNumberField(unitsY,this);
				
				/*
				 * Radio buttons.
				 * 
				 */
				xFeed = new JRadioButton(GenericCutter.getString("x_axis_feed"));
				yFeed = new JRadioButton(GenericCutter.getString("y_axis_feed"));
				
				calibrateButton = new JButton(GenericCutter.getString("calibrate_button_label"));
				
				/*
				 * Corner origin combo box.
				 * 
				 */
				Vector contents = new Vector();
				contents.add(GenericCutter.getString("corner_top_left"));
				contents.add(GenericCutter.getString("corner_top_right"));
				contents.add(GenericCutter.getString("corner_bottom_left"));
				contents.add(GenericCutter.getString("corner_bottom_right"));
				
				// The combo box starts at the stored origin.
				originBox = new JComboBox(contents);
				// Relies on the four entries above being added in the same order as the Corner
				// constants.
				originBox.setSelectedIndex(origin.ordinal());
				originBox.addActionListener(this);
				
				ButtonGroup feedGroup = new ButtonGroup();
				feedGroup.add(xFeed);
				feedGroup.add(yFeed);
				xFeed.addActionListener(this);
				yFeed.addActionListener(this);
				// The radio buttons are initialised from the stored feedDirX.
				feedGroup.setSelected(feedDirX ? xFeed.getModel() : yFeed.getModel(),true);
				
				calibrateButton.addActionListener(this);
				calibrateButton.setAlignmentX(0.5f);
				
				// Only the height comes from initField's preferred size; the width is fixed at
				// 150.
				Dimension d = initField.getPreferredSize();
				d.width=150;
				initField.setPreferredSize(d);
				// Setting the minimum, preferred and maximum sizes to the same value keeps
				// BoxLayout from stretching or shrinking each control.
				initField.setMinimumSize(d);
				initField.setMaximumSize(d);
				endField.setPreferredSize(d);
				endField.setMinimumSize(d);
				endField.setMaximumSize(d);
				lineToField.setPreferredSize(d);
				lineToField.setMinimumSize(d);
				lineToField.setMaximumSize(d);
				moveToField.setPreferredSize(d);
				moveToField.setMinimumSize(d);
				moveToField.setMaximumSize(d);
				
				unitsXField.setPreferredSize(d);
				unitsXField.setMinimumSize(d);
				unitsXField.setMaximumSize(d);
				unitsYField.setPreferredSize(d);
				unitsYField.setMinimumSize(d);
				unitsYField.setMaximumSize(d);
				calibrateButton.setPreferredSize(d);
				calibrateButton.setMinimumSize(d);
				calibrateButton.setMaximumSize(d);
				
				// Labels are 100 wide and match the field height, so each grid row lines up.
				Dimension labDim = new Dimension(100,d.height);
				/*
				 *  Code below constructs a grid with appropiate labels for the text fields 
				 * added above.
				 * 
				 */
				
				JPanel textFieldPanel = new JPanel();
				textFieldPanel.setOpaque(false);
				textFieldPanel.setLayout(new SpringLayout());
				
				JLabel tempLabel;
				
				tempLabel = new JLabel(GenericCutter.getString("init_lbl"));
				tempLabel.setPreferredSize(labDim);
				tempLabel.setMaximumSize(labDim);
				tempLabel.setMinimumSize(labDim);
				
				textFieldPanel.add(tempLabel);
				
				textFieldPanel.add(initField);
				
				tempLabel = new JLabel(GenericCutter.getString("end_lbl"));
				tempLabel.setPreferredSize(labDim);
				tempLabel.setMaximumSize(labDim);
				tempLabel.setMinimumSize(labDim);
				textFieldPanel.add(tempLabel);								

				textFieldPanel.add(endField);
				
				tempLabel = new JLabel(GenericCutter.getString("line_to_lbl"));
				tempLabel.setPreferredSize(labDim);
				tempLabel.setMaximumSize(labDim);
				tempLabel.setMinimumSize(labDim);
				textFieldPanel.add(tempLabel);
				textFieldPanel.add(lineToField);
				
				tempLabel = new JLabel(GenericCutter.getString("move_to_lbl"));
				tempLabel.setPreferredSize(labDim);
				tempLabel.setMaximumSize(labDim);
				tempLabel.setMinimumSize(labDim);
				textFieldPanel.add(tempLabel);
				textFieldPanel.add(moveToField);
				
				tempLabel = new JLabel(GenericCutter.getString("units_x_lbl"));
				tempLabel.setPreferredSize(labDim);
				tempLabel.setMaximumSize(labDim);
				tempLabel.setMinimumSize(labDim);
				textFieldPanel.add(tempLabel);
				textFieldPanel.add(unitsXField);
				
				tempLabel = new JLabel(GenericCutter.getString("units_y_lbl"));
				tempLabel.setPreferredSize(labDim);
				tempLabel.setMaximumSize(labDim);
				tempLabel.setMinimumSize(labDim);
				textFieldPanel.add(tempLabel);
				textFieldPanel.add(unitsYField);
				
				// 6 rows, 2 columns.
				LayoutUtil.makeCompactGrid(textFieldPanel,6,2,5,5,3,3); 
				
				JPanel buttonFieldPanel = new JPanel();
				buttonFieldPanel.setBorder(BorderFactory.createEtchedBorder());
				buttonFieldPanel.setOpaque(false);
				
				buttonFieldPanel.setLayout(new BoxLayout(buttonFieldPanel,BoxLayout.Y_AXIS));
				xFeed.setAlignmentX(0.5f);
				yFeed.setAlignmentX(0.5f);
				
				buttonFieldPanel.add(xFeed);
				buttonFieldPanel.add(yFeed);
				
				// The panel stacks the name row, the label grid, the feed direction box and the
				// calibrate button from top to bottom.
				this.add(textFieldPanel);
				this.add(buttonFieldPanel);
				this.add(Box.createVerticalStrut(5));
				this.add(calibrateButton);
				this.add(Box.createVerticalStrut(10));
			}
			else
			{
				// Setting the text fires LabelListener, which copies the same value back into
				// settingName.
				nameField.setText(settingName);
				
				init = initField.getText();
				end = endField.getText();
				lineTo = lineToField.getText();
				moveTo = moveToField.getText();
				
				// Double.valueOf throws NumberFormatException if either units box holds text that
				// does not parse as a number.
				unitsX = Double.valueOf(unitsXField.getText());
				unitsY = Double.valueOf(unitsYField.getText());
				
				feedDirX = xFeed.isSelected();
				
				// The selected label is matched against the resource strings; if none match,
				// origin keeps its previous value.
				String originVal = (String) originBox.getSelectedItem();
				
				if(originVal.equals(GenericCutter.getString("corner_top_left")))
					origin = Corner.TOP_LEFT;
				else if(originVal.equals(GenericCutter.getString("corner_top_right")))
					origin = Corner.TOP_RIGHT;
				else if(originVal.equals(GenericCutter.getString("corner_bottom_left")))
					origin = Corner.BOTTOM_LEFT;
				else if(originVal.equals(GenericCutter.getString("corner_bottom_right")))
					origin = Corner.BOTTOM_RIGHT;
			}
		}

		
		/*
		 * (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			/*
			 * Update cutter setting variables based on changes in proxy text fields.
			 * 
			 */
			if(e.getSource() == calibrateButton)
			{
			    // The early return keeps a calibrate click from copying the field values back into
			    // the setting.
			    GenericCutterCalibratorDialog calibrator =
					new GenericCutterCalibratorDialog(this,true,GenericCutterSetting.this,portManager);
				
				calibrator.setVisible(true);
				
				return;
			}
			// Any other action, from a radio button or the combo box, copies every field back, not
			// just the one that changed.
			init = initField.getText();
			end = endField.getText();
			lineTo = lineToField.getText();
			moveTo = moveToField.getText();
			
			// As in updateProxy, text that does not parse as a number throws here.
			unitsX = Double.valueOf(unitsXField.getText());
			unitsY = Double.valueOf(unitsYField.getText());
			
			feedDirX = xFeed.isSelected();
			
			String originVal = (String) originBox.getSelectedItem();
			
			if(originVal.equals(GenericCutter.getString("corner_top_left")))
				origin = Corner.TOP_LEFT;
			else if(originVal.equals(GenericCutter.getString("corner_top_right")))
				origin = Corner.TOP_RIGHT;
			else if(originVal.equals(GenericCutter.getString("corner_bottom_left")))
				origin = Corner.BOTTOM_LEFT;
			else if(originVal.equals(GenericCutter.getString("corner_bottom_right")))
				origin = Corner.BOTTOM_RIGHT;
		}
	
			/**
			 * Only the first focus on the name box selects its text, so later clicks can place the
			 * caret normally.
			 */
			boolean firstTime=true;
			
			/*
			 * (non-Javadoc)
			 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
			 */
			public void focusGained(FocusEvent e)
			{
				if(e.getSource() == nameField)
					if(firstTime)
					{
						nameField.selectAll();
						firstTime = false;
					}
				
			}
			/*
			 * (non-Javadoc)
			 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
			 */
			public void focusLost(FocusEvent e)
			{
			}
		
		/**
		 * Copies the name box into settingName on every insert, removal or attribute change, so
		 * the name needs no separate commit step.
		 */
		private class LabelListener implements DocumentListener
		{

			/* 
			 * (non-Javadoc)
			 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
			 */
			public void insertUpdate(DocumentEvent e)
			{
				
				settingName = nameField.getText();
			}
			/* 
			 * (non-Javadoc)
			 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
			 */
			public void removeUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();	
				
			}
	
			/* 
			 * (non-Javadoc)
			 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
			 */
			public void changedUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
				
			}	
		}
	}
	
	/**
	 * Runs the placeholder rewrite on a fixed point with the swapped (y, x) argument order and
	 * prints "PD501,150".
	 */
	public static void main(String[] args)
	{
		Point p = new Point(150,501);
		
		String lineTo = "PD{1},{2}";
		
		String a = String.valueOf(p.x);
		String b = String.valueOf(p.y);
		
		String fieldExpr = lineTo.replace("{","%");
		fieldExpr = fieldExpr.replace("}","$s");
	
		System.out.println(String.format(fieldExpr,b,a));
	}
}
