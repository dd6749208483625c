/*
 * Drives a cutter connected to a port so the user can jog its head step by step, to check the
 * cut-job settings before cutting. The constructor picks the port and builds the layout; after
 * that, each button press and spinner change comes back to this dialog's two listener methods.
 * Clicking Cut or Move picks the blade mode and, on first use, opens the port and sends the
 * setting's init sequence. Arrow clicks then update the head coordinates and send one line-to or
 * move-to command built by the setting. Any other action sends the end sequence, closes the port
 * and passes the event on to BasicDialog.
 */
package onyx.cutters.generic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.comm.IPort;
import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.util.ByteString;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.ImageUtil;

/**
 * Dialog that lets the user jog the cutter head over the port, with the
 * blade either down (cut) or up (move), to check what the cutter will do.
 */
public class GenericCutJobCalibratorDialog
    extends BasicDialog
    implements ChangeListener
{

    // SECTION FIELDS
    
    // instance data
    private GenericCutJobSetting setting;

    // ui components
    private JPanel content;
    /**
     * Cut and Move only choose the blade mode and open the port; the four arrow buttons send the
     * actual head commands.
     */
    private JButton cutButton;
    private JButton moveButton;
    private JButton upButton;
    private JButton downButton;
    private JButton leftButton;
    private JButton rightButton;
    /**
     * Edits the jog distance; stateChanged turns its value into stepSize.
     */
    private JSpinner distanceSpinner;
    
    // graphics
    private static final ImageIcon upArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Up_Arrow.png");
    /**
     * Any of these icons may be null, and setupUI then gives that button a text label instead.
     */
    private static final ImageIcon downArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Down_Arrow.png");
    private static final ImageIcon leftArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Left_Arrow.png");
    private static final ImageIcon rightArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Right_Arrow.png");
    // port and head state
    private IPort port;
    /**
     * Head position sent to the cutter. It starts at 0, and the up and left moves clamp at 0, so
     * neither coordinate goes below zero.
     */
    private int x;
    private int y;
    /**
     * True after Cut, false after Move; doAction reads it to choose line-to or move-to.
     */
    private boolean penDown = false;
    /**
     * Set once the port has opened. While false, arrow clicks do not reach the move branches.
     */
    private boolean portIsOpen = false;
    /**
     * Distance of one arrow step: the spinner value times 1000, so the default 1000 matches the
     * spinner's starting value of 1.0.
     */
    private int stepSize = 1000;

    
    // !SECTION
    
    // SECTION CONSTRUCTORS
    
    /**
     * Constructor. Uses the active port of the given port manager, or a
     * default RS232 port when no manager is given.
     */
    public GenericCutJobCalibratorDialog(Component parent, boolean modal, GenericCutJobSetting setting, PortManager pm)
    {
        // The port is only chosen here, not opened; it opens the first time Cut or Move is
        // pressed.
        super(parent, modal);
        this.setting = setting;
    	
    	if((pm!= null)){
    		port = pm.getActivePort();
    	}else{
    		// With no manager, an RS232 port is requested with an empty name.
    		port = IPort.Factory.getPort(PortType.RS232, "");
    	}
    	
    	// reset x and y...
    	x = 0;
    	y = 0;
    	
        // Runs last, so every listener it registers already sees the chosen port and zeroed
        // position.
        setupUI();
    }
    
    // !SECTION
    
    // SECTION METHODS
    
    private void setupUI()
    {
        setTitle(GenericCutter.getString("calibrate_dialog_title"));
        
        // setup instruction label...
        String htmlString = HTMLWrapper.wrap("<center>" +
        		"<b>" + GenericCutter.getString("cutter_instruction0") + "</b>" +
				"<br>" + GenericCutter.getString("cutter_instruction1") +
				"<br>" + GenericCutter.getString("cutter_instruction2") +
				"<br>" + GenericCutter.getString("cutter_instruction3") + 
				"<br></center>"); 
        JLabel infoLabel = new JLabel(htmlString);
        infoLabel.setBackground(Customizer.getInstance().getColor("desktop_color"));
        infoLabel.setOpaque(true);
        infoLabel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
        // set the label to its preferred size, then add on 30 more pixels...
        Dimension d = infoLabel.getPreferredSize();
        infoLabel.setHorizontalAlignment(JLabel.CENTER);
        // Fixing the minimum, preferred and maximum sizes to the enlarged size keeps BoxLayout
        // from stretching or shrinking the label.
        d.width += 30;
        d.height += 30;
        infoLabel.setPreferredSize(d);
        infoLabel.setMaximumSize(d);
        infoLabel.setMinimumSize(d);
        
        
        // setup user input area
        SpinnerNumberModel snm = new SpinnerNumberModel(1.0D,0.05D,10.0D,0.05D);
        distanceSpinner = new JSpinner(snm);
        distanceSpinner.addChangeListener(this);
        distanceSpinner.setAlignmentY(JSpinner.CENTER_ALIGNMENT);
        d = distanceSpinner.getPreferredSize();
        distanceSpinner.setPreferredSize(d);
        distanceSpinner.setMinimumSize(d);
        distanceSpinner.setMaximumSize(d);
        
        
        // setup command buttons...
        cutButton = new JButton(GenericCutter.getString("cut_button_label"));
        // The dialog itself is the listener for every button, so actionPerformed tells them apart
        // by event source.
        cutButton.addActionListener(this);
        cutButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
        moveButton = new JButton(GenericCutter.getString("move_button_label"));
        moveButton.addActionListener(this);
        moveButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
        
        // setup movement buttons...
        d = new Dimension(68,68);
        if (upArrow != null)
        {
            upButton = new JButton(upArrow);
        }
        else
        {
            upButton = new JButton(GenericCutter.getString("up_lbl"));
        }
        upButton.setToolTipText(GenericCutter.getString("move_up_tool_tip"));
        upButton.addActionListener(this);
        upButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        upButton.setPreferredSize(d);
        upButton.setMinimumSize(d);
        upButton.setMaximumSize(d);
        
        if (downArrow != null)
        {
            downButton = new JButton(downArrow);
        }
        else
        {
            downButton = new JButton(GenericCutter.getString("down_lbl"));
        }
        downButton.setToolTipText(GenericCutter.getString("move_down_tool_tip"));
        downButton.addActionListener(this);
        downButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
        downButton.setPreferredSize(d);
        downButton.setMinimumSize(d);
        downButton.setMaximumSize(d);
        
        if (leftArrow != null)
        {
            leftButton = new JButton(leftArrow);
        }
        else
        {
            leftButton = new JButton(GenericCutter.getString("left_lbl"));
        }
        leftButton.setToolTipText(GenericCutter.getString("move_left_tool_tip"));
        leftButton.addActionListener(this);
        leftButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
        leftButton.setPreferredSize(d);
        leftButton.setMinimumSize(d);
        leftButton.setMaximumSize(d);
        
        if (rightArrow != null)
        {
            rightButton = new JButton(rightArrow);
        }
        else
        {
            rightButton = new JButton(GenericCutter.getString("right_lbl"));
        }
        rightButton.setToolTipText(GenericCutter.getString("move_right_tool_tip"));
        rightButton.addActionListener(this);
        rightButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
        rightButton.setPreferredSize(d);
        rightButton.setMinimumSize(d);
        rightButton.setMaximumSize(d);
        
        
        // add controls to control panel
        // put cut and move buttons on top...
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        buttonPanel.setOpaque(false);
        buttonPanel.add(cutButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(moveButton);
        
        // add the user input stuff below...
        JLabel distLabel = new JLabel(GenericCutter.getString("distance_lbl"));
        distLabel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
        JPanel labelPanel = new JPanel();
        labelPanel.setOpaque(false);
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        labelPanel.add(distLabel);
        labelPanel.add(Box.createHorizontalStrut(10));
        labelPanel.add(distanceSpinner);
        
        // create the vertical box to mix in side the horizontal box...
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        controlPanel.setOpaque(false);
        controlPanel.setAlignmentY(JPanel.CENTER_ALIGNMENT);
        controlPanel.add(buttonPanel);
        controlPanel.add(Box.createVerticalGlue());
        controlPanel.add(labelPanel);
        
        // announce main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        mainPanel.setOpaque(false);
        mainPanel.add(Box.createHorizontalStrut(10));
        mainPanel.add(infoLabel);
        mainPanel.add(Box.createHorizontalStrut(10));
        mainPanel.add(controlPanel);
        mainPanel.add(Box.createHorizontalStrut(10));
        
        // put the left, down and right arrow buttons in a row
        JPanel arrowPanel = new JPanel();
        arrowPanel.setLayout(new BoxLayout(arrowPanel, BoxLayout.X_AXIS));
        arrowPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        arrowPanel.setOpaque(false);
        arrowPanel.add(leftButton);
        arrowPanel.add(downButton);
        arrowPanel.add(rightButton);
        
        
        // announce main content area
        // NOTE add the main panel, up button and arrow panel to a vertical box...
        content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setOpaque(false);
        content.add(Box.createVerticalStrut(10));
        content.add(mainPanel);
        content.add(Box.createVerticalStrut(10));
        content.add(upButton);
        content.add(Box.createVerticalStrut(10));
        content.add(arrowPanel);
        content.add(Box.createVerticalStrut(10));
        
        setView(content);
        setAcceptVisible(true);
    }
    
    /**
     * Action event handler. This handles calibration events.
     * @param ae the action event
     */
    public void actionPerformed(ActionEvent ae) 
    {
    	// Each arrow branch also requires an open port. If the port is closed, an arrow click
    	// skips every branch up to the final block and is handed to BasicDialog unchanged.
    	if(portIsOpen && ae.getSource() == upButton){
    		// Clamps at zero rather than going negative. With y at 500 and a step of 1000, 500 -
    		// 1000 is not above 0, so y becomes 0; with y at 1000 the result is 0 as well.
    		y = y - stepSize > 0 ? y - stepSize : 0;
    		doAction();
            return;
    	}else if(portIsOpen && ae.getSource() == downButton){
    		// Down and right have no upper bound, so repeated clicks keep adding stepSize.
    		y = y + stepSize;
    		doAction();
            return;
    	}else if(portIsOpen && ae.getSource() == leftButton){
    		x = x - stepSize > 0 ? x - stepSize : 0;
    		doAction();
            return;
    	}else if (portIsOpen && ae.getSource() == rightButton){
    		x = x + stepSize;
    		doAction();
            return;
    		
    	}else if (ae.getSource() == cutButton || ae.getSource() == moveButton){
            
    		// The mode changes even when the port is already open, so later arrow clicks switch
    		// between cutting and moving without reopening the port.
    		if (ae.getSource() == cutButton){
                penDown = true;
            }else{
                penDown = false;
            }
    		// The init sequence is only sent once per opening of the port.
    		if (portIsOpen){
                return;
            }
    		
    		try{
    			port.open();
            	// The flag is set before the init write, so if that write fails the port still
            	// counts as open.
            	portIsOpen = true;
            	port.write(setting.getInit());
            }catch (IOException ioe){
            	new MessageDialog(content, GenericCutter.getString("calibrator_io_error_message"), GenericCutter.getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
            }catch(InterruptedException ie){
            	new MessageDialog(content, GenericCutter.getString("calibrator_io_error_message"), GenericCutter.getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
            }
    		return;
    	}
    	
    	
        // any other action ends the calibration:
        // write the end sequence and close the port first...
        try
        {
            // Reached by any action that is not Cut or Move, and also by arrow clicks while the
            // port is closed. With nothing open, the event goes straight to BasicDialog.
            if (!portIsOpen)
            {
                // close things up.
            	super.actionPerformed(ae);
            	return;
            }
            // The end sequence is written before the port is closed. If either call throws
            // IOException, portIsOpen stays true.
            port.write(setting.getEnd());
            port.close();
            portIsOpen = false;
        }
        catch (IOException ioe)
        {
            MessageDialog md = new MessageDialog(content,
                GenericCutter.getString("calibrator_io_error_message"),
                GenericCutter.getString("calibrator_io_error_title"),
                MessageDialog.ERROR_MESSAGE);
            md.showDialog(true);
        }
        // Also make sure to close the dialog.
        super.actionPerformed(ae);
    	return;
    	
    }
    
    /**
     * Sends one command for the current x and y; the caller has already updated the coordinates. A
     * write failure shows an error, but the coordinates keep their new values.
     */
    private void doAction(){
    	try{
    		ByteString cmd = null;
    	
    		// Cut mode sends a line-to, so the head moves with the blade down; Move mode sends a
    		// move-to.
    		if (penDown){
    			cmd = setting.getLineTo(x, y);
    		}else{
    			cmd = setting.getMoveTo(x, y);
    		}
    		port.write(cmd);
		}catch (IOException e) {
            MessageDialog md = new MessageDialog(content,
                    GenericCutter.getString("calibrator_io_error_message"),
                    GenericCutter.getString("calibrator_io_error_title"),
                    MessageDialog.ERROR_MESSAGE);
                md.showDialog(true);
		}
    	
    }

    /**
     * Change event handler. This calculates the step size.
     * @param ce the change event
     */
    public void stateChanged(ChangeEvent ce) 
    {
    	// are we updating the measurements?
        if (ce.getSource() == distanceSpinner)
        {
        	SpinnerNumberModel snm = (SpinnerNumberModel) distanceSpinner.getModel();
    		Number distance = snm.getNumber();
    		
    		// Turns the spinner value into step units; for example, 1.5 becomes 1500.0.
    		double step = distance.doubleValue()*1000.0;
    		String string = step+""; 
    		// intValue truncates toward zero, so a product just below a whole number, such as
    		// 49.999, gives 49.
    		stepSize = Double.valueOf(string).intValue();
    		
        }
    }
    
    // !SECTION
}
