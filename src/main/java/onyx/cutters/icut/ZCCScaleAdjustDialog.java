/*
 * Asks for the X and Y distances between two marks, in millimetres or inches, below a block of
 * instruction text. The values live in the public fields xDistance and yDistance, kept in
 * whichever unit is selected, and getUseMM tells the caller which one that is. stateChanged copies
 * spinner edits into the fields. actionPerformed handles a unit switch by converting both fields
 * by 25.4 and swapping each spinner to that unit's number model. The updating flag stops
 * stateChanged from reading the spinners while their models are being swapped.
 */
package onyx.cutters.icut;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.LayoutUtil;

public class ZCCScaleAdjustDialog extends BasicDialog implements ChangeListener{
    private ZCCCutterSetting setting;
    private JPanel content;
    private JSpinner XSpinner;
    private JSpinner YSpinner;
    private JCheckBox PatternSpreadingCheck;
	private JRadioButton mmAdjust;
	private JRadioButton inchAdjust;
    /**
     * Current X distance in the unit reported by getUseMM; yDistance follows the same rule.
     */
    public double xDistance;
    public double yDistance;
    /**
     * The dialog opens in millimetres, so the constructor's distances are taken as millimetres.
     */
    private boolean UnitInMM = true;
    
    /**
     * True only while actionPerformed swaps models and sets values, so stateChanged ignores the
     * ChangeEvents those calls fire.
     */
    private boolean updating = false;
    
    /**
     * One model per axis per unit, each ranging from 0 to 32768; the mm models step by 0.5 and the
     * inch models by 0.05. Because they are built from double arguments they hold Double values,
     * which the casts in actionPerformed and stateChanged need.
     */
    private SpinnerNumberModel snmXmm;
    private SpinnerNumberModel snmYmm;
    private SpinnerNumberModel snmXin;
    private SpinnerNumberModel snmYin;
    private int LastRow;


    /**
     * XdistanceIn and YdistanceIn are treated as millimetres and become the starting spinner
     * values.
     */
    public ZCCScaleAdjustDialog(double XdistanceIn, double YdistanceIn, boolean isMod){
        super(OnyxApp.getOwningFrame(), isMod);
        this.xDistance = XdistanceIn;
        this.yDistance = YdistanceIn;
        this.LastRow = 0;
        setupUI();
    }

    private void setupUI() {
        this.setTitle(ZCCCutter.getString("line_dialog_title"));
        
		String text = HTMLWrapper.wrap( new StringBuilder()
						.append( "<center>" )
						.append( ZCCCutter.getString("line_instructions0") + "<br>" )
						.append( ZCCCutter.getString("line_instructions1") + "<br>" )
						.append( ZCCCutter.getString("line_instructions2") + "<br>" )
						.append( ZCCCutter.getString("line_instructions3") + "<br>" )
						.append( ZCCCutter.getString("line_instructions4") + "<br>" )
						.append( ZCCCutter.getString("line_instructions5") + "<br>" )
						.append( "<br></center>" ).toString() );
		JLabel instructions = new JLabel( text );
		instructions.setBackground( Customizer.getInstance().getColor( 
		        "desktop_color" ) );
		instructions.setOpaque(true);
		instructions.setAlignmentY( 0.5f );
		// Padding the preferred size by 50 by 30 pixels and pinning the minimum and maximum to it
		// keeps the BoxLayout parents from stretching or squeezing the label.
		Dimension dim = instructions.getPreferredSize();
		instructions.setHorizontalAlignment(SwingConstants.CENTER);
		dim.width += 50;
		dim.height += 30;
		instructions.setPreferredSize( dim );
		instructions.setMaximumSize( dim );
		instructions.setMinimumSize( dim );

        
        JLabel XLabel = new JLabel("X Distance between marks");
		JLabel YLabel = new JLabel("Y Distance between marks");
        this.snmXmm = new SpinnerNumberModel(0.0, 0.0, 32768.0, 0.5);
        this.snmYmm = new SpinnerNumberModel(0.0, 0.0, 32768.0, 0.5);
        this.snmXin = new SpinnerNumberModel(0.0, 0.0, 32768.0, 0.05);
        this.snmYin = new SpinnerNumberModel(0.0, 0.0, 32768.0, 0.05);
        this.XSpinner = new JSpinner(snmXmm);
        this.YSpinner = new JSpinner(snmYmm);
        // Set after the models are attached and before the listeners are added, so these initial
        // values do not pass through stateChanged.
        this.XSpinner.setValue(this.xDistance);
        this.YSpinner.setValue(this.yDistance);
        this.XSpinner.addChangeListener(this);
        this.YSpinner.addChangeListener(this);
		this.mmAdjust = new JRadioButton(ZCCCutter.getString("measurement_in_mm"));
		this.inchAdjust = new JRadioButton(ZCCCutter.getString("measurement_in_inches"));
        // Both radio buttons report to actionPerformed, which works out the switch from their
        // selected state rather than from the event source.
        this.mmAdjust.addActionListener(this);
        this.inchAdjust.addActionListener(this);
        // Only millimetres is preselected; the ButtonGroup below keeps the two choices exclusive.
        this.mmAdjust.setSelected(UnitInMM);

        JPanel Adjustpanel = new JPanel();
        Adjustpanel.setLayout(new SpringLayout());
        Adjustpanel.add(XLabel);
        Adjustpanel.add(this.XSpinner);
        Adjustpanel.add(YLabel);
        Adjustpanel.add(this.YSpinner);

		ButtonGroup bg =  new ButtonGroup();
		bg.add( this.mmAdjust);
		bg.add( this.inchAdjust);

        JPanel unitpanel = new JPanel();
		unitpanel.add( this.mmAdjust);
		unitpanel.add( this.inchAdjust);
		unitpanel.setLayout(new SpringLayout());
        // Two rows by two columns place each label beside its spinner; the unit panel gets two
        // rows of one button each.
        LayoutUtil.makeCompactGrid(Adjustpanel, 2, 2, 5, 5, 3, 3);//build settings grid
        LayoutUtil.makeCompactGrid(unitpanel, 2, 1, 5, 5, 3, 3);//build settings grid
        
			
        //add tool up down location OBJECTS to second grid !
		Dimension ao = new Dimension( 100, 100 );
		JLabel toolunit = new JLabel( ZCCCutter.getString("line_tool_down") );
        toolunit.setMinimumSize( ao );
		JLabel toolunit2 = new JLabel( ZCCCutter.getString("line_tool_up") );
        toolunit2.setMinimumSize( ao );
		JLabel mini_mm1 = new JLabel( ZCCCutter.getString("line_in_mm") );
		JLabel mini_mm2 = new JLabel( ZCCCutter.getString("line_in_mm") );

		JPanel PointsPanel = new JPanel();
		PointsPanel.setLayout(new SpringLayout());

        PointsPanel.add(Box.createHorizontalStrut(10));
        PointsPanel.add(toolunit);
        PointsPanel.add(Box.createHorizontalStrut(10));
        PointsPanel.add(Box.createHorizontalStrut(10));
        PointsPanel.add(toolunit2);

        PointsPanel.add(Box.createHorizontalStrut(10));
            PointsPanel.add(mini_mm1);
        PointsPanel.add(Box.createHorizontalStrut(10));
        PointsPanel.add(Box.createHorizontalStrut(10));
            PointsPanel.add(mini_mm2);
        

        // Two rows of five cells hold the ten components added above: struts around the tool-down
        // and tool-up labels, then their mm captions in the same columns.
        LayoutUtil.makeCompactGrid(PointsPanel, 2, 5, 5, 5, 3, 3);//build settings grid

		//simple pane holds label
		JPanel insPanel = new JPanel();
		
		//box layout for instruction pane with horizontal struts around it
		insPanel.setLayout( new BoxLayout( insPanel, BoxLayout.X_AXIS ) );
		insPanel.setAlignmentX( 0.5f );
		insPanel.setOpaque( false );
		insPanel.add(Box.createHorizontalStrut(20));
		insPanel.add(instructions);
		insPanel.add(Box.createHorizontalStrut(20));

        //add PointsPanel + Data Grid Pane + ADjustPanel to each other
        content = new JPanel();
        content.setLayout(new BoxLayout( content, BoxLayout.Y_AXIS));
        content.setOpaque(false);
        content.add(Box.createVerticalStrut(10));
		content.add(insPanel);
        content.add(Box.createVerticalStrut(5));
        content.add(PointsPanel);
        content.add(Box.createVerticalStrut(5));
        content.add(Adjustpanel);
        content.add(Box.createVerticalStrut(5));
        content.add(unitpanel);

        setView(content);
        this.setAcceptVisible(true);
    }

    /**
     * Converts only when the selected radio button disagrees with UnitInMM, so clicking the unit
     * already in use changes nothing. Switching 10 mm to inches gives 10 / 25.4 = 0.3937, and
     * switching back gives 10 again, up to rounding.
     */
    public void actionPerformed(ActionEvent e) {
        if(this.mmAdjust.isSelected() && !this.UnitInMM ){
            // Without this flag, setting X would fire stateChanged while Y still shows its new
            // model's old value, and yDistance would be overwritten before Y is set.
            this.updating = true;
            //update float values and store them
            this.xDistance *= 25.4; //Convert inches to mm;
            this.yDistance *= 25.4;
            this.UnitInMM = true;
            // The model is swapped before setValue so that the converted value lands in the model
            // for the new unit.
            this.XSpinner.setModel(this.snmXmm);
            this.YSpinner.setModel(this.snmYmm);
            this.XSpinner.setValue(this.xDistance);
            this.YSpinner.setValue(this.yDistance);
            this.updating = false;
        }else if(this.inchAdjust.isSelected() && this.UnitInMM ){
            this.updating = true;
            this.xDistance /= 25.4; //Convert mm to inches;
            this.yDistance /= 25.4;
            this.UnitInMM = false;
            this.XSpinner.setModel(this.snmXin);
            this.YSpinner.setModel(this.snmYin);
            this.XSpinner.setValue(this.xDistance);
            this.YSpinner.setValue(this.yDistance);
            this.updating = false;

        }
        // Reread after every action so the fields match what the spinners show.
        this.xDistance = ((Double)this.XSpinner.getValue()).doubleValue();
        this.yDistance = ((Double)this.YSpinner.getValue()).doubleValue();
        super.actionPerformed(e);
    }
    
    /**
     * Copies both spinners into the fields on each edit, in the current unit; skipped during a
     * unit switch while the models are being swapped.
     */
    public void stateChanged(ChangeEvent e) {
        if(this.updating == false){
            this.xDistance = ((Double)this.XSpinner.getValue()).doubleValue();
            this.yDistance = ((Double)this.YSpinner.getValue()).doubleValue();
        }
    }
	
	// ---------------------------------- helper functions
    private Border getTitledBorder(String title) {
        Border titledBorder =
            new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
            		title);
        return BorderFactory.createCompoundBorder(
            titledBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
	
	/**
	 * Returns true when xDistance and yDistance are in millimetres and false when they are in
	 * inches.
	 */
	public boolean getUseMM(){
		return this.UnitInMM;
	
	}
    
}
