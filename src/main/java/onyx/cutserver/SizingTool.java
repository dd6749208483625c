/*
 * A Swing panel that edits a cut file's horizontal and vertical scale factors, either as
 * magnifications or as a physical width and height in a chosen unit. A lock keeps the X to Y scale
 * ratio fixed. User edits arrive in stateChanged, which computes new scales from the edited
 * spinner, writes them into the cut file, calls updateProxy to redraw every spinner from the file,
 * and then notifies the single registered ChangeListener. The updating flag is raised while
 * updateProxy writes spinner values, so those programmatic changes are not taken as user edits.
 * For rotations other than 0 and 180, the width and X controls show the file's height and yScale,
 * and the height and Y controls show its width and xScale. Units and precision come from
 * application properties and are applied again whenever an admin settings change message arrives.
 */
package onyx.cutserver;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRotation;
import onyx.framework.controls.comboboxes.UnitsComboBox;
import onyx.framework.controls.comboboxes.UnitsComboBox.Units;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Encapsulates the user interface for the Onyx Cut Server image sizing parameters
 */
@LanguageResourceKey("cutserver")
public class SizingTool extends JPanel implements ActionListener, ChangeListener, ISubscriber 
{
    //scaling state modes
    private static final int ALLOW_DIS_SCALING = 0;
    /**
     * The tool and LockButton share these two lock states; DONT_ALLOW_DIS_SCALING (locked) keeps
     * the current X to Y scale ratio when one dimension is edited.
     */
    private static final int DONT_ALLOW_DIS_SCALING = 1;

    //component elements
    public InchEdit heightSpinner;
    public InchEdit widthSpinner;
    public PercentEdit  magnificationYSpinner;
    public PercentEdit magnificationXSpinner;
    private LockPanel lockPanel;
    /**
     * The LockPanel constructor assigns this field, so it stays null until createComponentsPanel
     * builds the LockPanel.
     */
    public LockButton lockButton;
    /**
     * A grid-bag panel that holds the labels, spinners, units combo and lock panel; it is added to
     * the north of this panel.
     */
    private JPanel componentPanel;
    private GridBagConstraints componentConstraints;
    private JPanel valuePanel;
    private JPanel labelsPanel;
    public UnitsComboBox unitsCombo;

    private JLabel widthLabel;
    private JLabel heightLabel;
    
    /**
     * Raised while updateProxy pushes values into the spinners; stateChanged returns early while
     * it is set, so those writes do not feed back into the cut file.
     */
    private boolean updating = false;
    private boolean updatingSizes = false;
    /**
     * The cut file whose xScale and yScale this tool reads and writes. It may be null, in which
     * case stateChanged ignores edits and updateProxy shows defaults.
     */
    private CutFile cf;
    /**
     * Holds a single listener: addChangeListener replaces it rather than adding another.
     */
    private ChangeListener changeListener = null;
    private ActionListener actionListener = null;

    /**
     * Starts locked, which matches the LockButton's initial state. actionPerformed copies it from
     * the button, and updateProxy pushes it back to the button.
     */
    private int scalingState = DONT_ALLOW_DIS_SCALING;
    /**
     * The rotation captured by the last updateProxy; stateChanged uses it to decide whether the
     * edited control maps to xScale or yScale.
     */
    private CutRotation rotation;

    /**
     * Constructor used by this Tool Panel
     * @param cf The cut file whose scaling is edited
     */
    public SizingTool(CutFile cf)
    {
        super();
        //init
        setLayout(new StackedBorderLayout(5,5));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("scale")), 
                    BorderFactory.createEmptyBorder(0,3,3,3)));

    	// Order matters: createComponents builds the spinners and combo, createComponentsPanel
    	// lays them out and creates the lock panel, and setDisplayUnits needs all of them to
    	// exist.
    	updating = true;
    	createComponents();
    	createComponentsPanel();
    	setDisplayUnits();
        add(componentPanel,"North");
    	updating = false;

    	// The cut file is assigned only after createComponentsPanel has already called
    	// updateProxy, so that first pass runs with no file; it runs again here to show the file.
    	setCutFile(cf);
    	getString("width_colon");
        
        // This subscription makes receiveMessage apply units and precision again when admin
        // settings change.
        Messenger.subscribe(this,AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }
    
    public JComponent getComponent() 
    {
        return SizingTool.this;
    }
    
    public String getToolName() 
    {
        return getString("sizingtool_name");
    }
    
    public ImageIcon getToolIcon() 
    {
        return ImageUtil.createImageIcon(SizingTool.class,"images/sizingtool.png");
    }

	public void updateTool()
	{		
	}

	/**
	 * Refreshes every control from the cut file and ignores its argument. Sizes are shown as the
	 * file's unscaled millimetre dimensions times the current scales; for example, width_mm 200
	 * with xScale 0.5 shows 100 mm.
	 */
	public void updateProxy(Object o)
	{	
        // Controls are enabled on every refresh, including when no cut file is set.
        enableControls(true);

        // Set before any value is written, so stateChanged ignores the change events that these
        // writes may fire.
        updating = true;

        double xScale = 1.0;
        double yScale = 1.0;
        // -1.0 marks that there is no size to show and selects the null display below; it stays in
        // place only when there is no cut file.
        double width_mm = -1.0;
        double height_mm = -1.0;
        rotation = CutRotation.ROTATE_0;

        if (cf !=null)
        {
            xScale = cf.xScale;
            yScale = cf.yScale;
        	width_mm = cf.width_mm * xScale;
        	height_mm = cf.height_mm * yScale;
        	
        	rotation = cf.rotation;
        }

        if (width_mm != -1.0)
        {
            // A quarter turn swaps the axes on screen, so the displayed width is the file's
            // height; for example, a 100 x 50 mm file rotated 90 degrees shows width 50 and height
            // 100.
            if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
            {
                widthSpinner.setmmValue(width_mm);
            }
            else
            {
                widthSpinner.setmmValue(height_mm);
            }

            widthSpinner.setNullDisplay(false);
        }
        else
        {
            widthSpinner.setNullDisplay(true);
        }

        if (height_mm != -1.0)
        {
            if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
            {
                heightSpinner.setmmValue(height_mm);
            }
            else
            {
                heightSpinner.setmmValue(width_mm);
            }

            heightSpinner.setNullDisplay(false);
        }
        else
        {
            heightSpinner.setNullDisplay(true);
        }

        // The scales default to 1.0 rather than -1.0, so the magnifications show a value even when
        // there is no file.
        if (xScale != -1.0)
        {
            if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
            {
                magnificationXSpinner.setValue(xScale);
            }
            else
            {
                magnificationXSpinner.setValue(yScale);
            }

            magnificationXSpinner.setNullDisplay(false);
        }
        else
        {
            magnificationXSpinner.setNullDisplay(true);
        }

        if (yScale != -1.0)
        {
            if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
            {
                magnificationYSpinner.setValue(yScale);
            }
            else
            {
                magnificationYSpinner.setValue(xScale);
            }

            magnificationYSpinner.setNullDisplay(false);
        }
        else
        {
            magnificationYSpinner.setNullDisplay(true);
        }

        // Keeps the button icon in step with scalingState, which persists when the cut file
        // changes.
        lockButton.setState(scalingState);
        
		componentPanel.repaint();
        updating = false;
	}

    /**
     * @param bEnabled whether the controls are enabled; disabled controls are reset to zero
     */
    private void enableControls(boolean bEnabled) 
    {
        // lockPanel's setEnabled override also enables or disables the lock button.
        widthSpinner.setEnabled(bEnabled);
        heightSpinner.setEnabled(bEnabled);
        magnificationXSpinner.setEnabled(bEnabled);
        magnificationYSpinner.setEnabled(bEnabled);
        unitsCombo.setEnabled(bEnabled);
        lockPanel.setEnabled(bEnabled);
        
        if(!bEnabled)
        {
            widthSpinner.setValue(0.0);
            heightSpinner.setValue(0.0);
            magnificationXSpinner.setValue(0.0);
            magnificationYSpinner.setValue(0.0);
        }
    }    
    
    /* ---------- BEGIN ActionListener implementation ---------- */

    @Override
    public void actionPerformed(ActionEvent evt)
    {
		// Lock button events arrive from LockButton's own listener after it has already toggled,
		// so its new state is simply copied.
		if (evt.getSource() == lockButton)
		{
			scalingState = lockButton.getState();
			return;
		}
        else if (evt.getSource().equals(unitsCombo))
        {
        	// The outer listener receives a fresh event whose source is the combo, with id 0 and
        	// an empty command, before the panel switches controls.
        	if (actionListener != null)
        	{
        		actionListener.actionPerformed(new ActionEvent(unitsCombo, 0, ""));
        	}
        	
        	updateComponentsPanel();
        }
    }

    /* ---------- END ActionListener implementation ---------- */

    /* ---------- BEGIN ChangeListener implementations ---------- */
    
    @Override
    public void stateChanged(ChangeEvent e) 
    {
    	// Edits are ignored when there is no cut file; this also covers change events fired during
    	// construction, before setCutFile runs.
    	if (cf != null)
    	{
    		if (e.getSource().equals(magnificationXSpinner))
    		{
    			if (magnificationXSpinner.isChanging())
    			{
    				return;
    			}
    			
	            // Skips the changes fired by updateProxy's own setValue calls.
	            if (updating)
	            {
	                return;
	            }

	            updatingSizes = true;

                double xScaleValue;
                double yScaleValue;

	            // The ratio is taken before the edit, and when locked the other axis is recomputed
	            // from it. For example, xScale 2.0 and yScale 1.0 give a ratio of 2.0; setting X
	            // to 3.0 at rotation 0 then gives yScale 1.5.
	            double cfScaleRatio = cf.xScale / cf.yScale;
                
                if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
                {
                    xScaleValue = (Double)magnificationXSpinner.getValue();
                    yScaleValue = (Double)magnificationYSpinner.getValue(); 

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        yScaleValue = xScaleValue/cfScaleRatio;
                    }
                }
                else
                {
                    // When rotated, the X control holds yScale, so the entered value goes to
                    // yScale. When locked, xScale becomes yScale times the ratio: 3.0 * 2.0 = 6.0
                    // in the example above.
                    yScaleValue = (Double)magnificationXSpinner.getValue();
                    xScaleValue = (Double)magnificationYSpinner.getValue(); 

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        xScaleValue = yScaleValue*cfScaleRatio;
                    }
                }

                // Written directly into the shared cut file. updateProxy then redraws all four
                // spinners from it, which is how the locked partner spinner gets its new value.
                cf.xScale = xScaleValue;
                cf.yScale = yScaleValue;
                
	            updatingSizes = false;
                
                updateProxy(null);
                
                if (changeListener != null)
                {
                	// The listener is notified after the file and the controls are updated; the
                	// event source shows which control was edited.
                	changeListener.stateChanged(new ChangeEvent(magnificationXSpinner));
                }

	            return;
    		}
    		
    		if (e.getSource().equals(magnificationYSpinner))
    		{
    			if (magnificationYSpinner.isChanging())
    			{
    				return;
    			}
    			
	            if (updating)
	            {
	                return;
	            }

	            updatingSizes = true;

                double xScaleValue;
                double yScaleValue;

	            // Follows the same scheme as the X branch with the roles swapped: when locked,
	            // xScale follows from yScale times the earlier ratio.
	            double cfScaleRatio = cf.xScale / cf.yScale;
                
                if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
                {
                    xScaleValue = (Double)magnificationXSpinner.getValue();
                    yScaleValue = (Double)magnificationYSpinner.getValue(); 

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        xScaleValue = yScaleValue*cfScaleRatio;
                    }
                }
                else
                {
                    yScaleValue = (Double)magnificationXSpinner.getValue();
                    xScaleValue = (Double)magnificationYSpinner.getValue(); 

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        yScaleValue = xScaleValue/cfScaleRatio;
                    }
                }

                cf.xScale = xScaleValue;
                cf.yScale = yScaleValue;
                
	            updatingSizes = false;
                
                updateProxy(null);
                
                if (changeListener != null)
                {
                	changeListener.stateChanged(new ChangeEvent(magnificationYSpinner));
                }

	            return;
    		}
    		
    		if (e.getSource().equals(widthSpinner))
    		{
    			if (widthSpinner.isChanging())
    			{
    				return;
    			}
    			
	            if (updating)
	            {
	                return;
	            }

	            updatingSizes = true;

                // Width is compared in millimetres against the file's unscaled size (its height
                // when rotated a quarter turn), so the new scale is new over original. For
                // example, width_mm 100 and an entry of 150 mm give xScale 1.5; if locked with
                // equal scales, yScale also becomes 1.5.
                double originalValueMM = rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180 ? cf.width_mm : cf.height_mm;
                double newValueMM = widthSpinner.getmmValue();
                Double newXScale = 1.0;
                Double newYScale = 1.0;

	            double cfScaleRatio = cf.xScale / cf.yScale;
                
                if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
                {
                    newXScale = newValueMM/originalValueMM;
                    // When unlocked, the other axis keeps its current scale.
                    newYScale = cf.yScale;

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        newYScale = newXScale/cfScaleRatio;
                    }
                }
                else
                {
                    newYScale = newValueMM/originalValueMM;
                    newXScale = cf.xScale;

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        newXScale = newYScale*cfScaleRatio;
                    }
                }

                cf.xScale = newXScale;
                cf.yScale = newYScale;
                
	            updatingSizes = false;
                
                updateProxy(null);
                
                if (changeListener != null)
                {
                	changeListener.stateChanged(new ChangeEvent(widthSpinner));
                }
                
                return;
            }
    		
    		if (e.getSource().equals(heightSpinner))
    		{
    			if (heightSpinner.isChanging())
    			{
    				return;
    			}
    			
	            if (updating)
	            {
	                return;
	            }

	            updatingSizes = true;

                // Mirrors the width branch: height maps to the file's height_mm, or to width_mm
                // when rotated a quarter turn.
                double originalValueMM = rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180 ? cf.height_mm : cf.width_mm;
                double newValueMM = heightSpinner.getmmValue();
                Double newXScale = 1.0;
                Double newYScale = 1.0;

	            double cfScaleRatio = cf.xScale / cf.yScale;
                
                if (rotation == CutRotation.ROTATE_0 || rotation == CutRotation.ROTATE_180)
                {
                    newYScale = newValueMM/originalValueMM;
                    newXScale = cf.xScale;

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        newXScale = newYScale*cfScaleRatio;
                    }
                }
                else
                {
                    newXScale = newValueMM/originalValueMM;
                    newYScale = cf.yScale;

                    if (scalingState == DONT_ALLOW_DIS_SCALING)
                    {
                        newYScale = newXScale/cfScaleRatio;
                    }
                }

                cf.xScale = newXScale;
                cf.yScale = newYScale;
                
	            updatingSizes = false;


                updateProxy(null);

                if (changeListener != null)
                {
                	changeListener.stateChanged(new ChangeEvent(heightSpinner));
                }

	            return;
            }
    	}
    }
    
    /* ---------- END ChangeListener implementations ---------- */

    
	private void createComponents()
	{
		// Spinners report edits to this tool through stateChanged, and the combo reports through
		// actionPerformed.
		widthLabel = new JLabel(getString("width_colon"));
		widthSpinner = new InchEdit();
		widthSpinner.enablePopup(false);
		widthSpinner.addChangeListener(this);
		
		heightLabel = new JLabel(getString("height_colon"));
		heightSpinner = new InchEdit();
		heightSpinner.enablePopup(false);
		heightSpinner.addChangeListener(this);

		magnificationXSpinner = new PercentEdit();
		// Removes the upper bound so magnifications are limited only by any minimum set through
		// setMinimumMagnification.
		magnificationXSpinner.setMaximum(Double.MAX_VALUE);
        magnificationXSpinner.addChangeListener(this);
		
		magnificationYSpinner = new PercentEdit();
		magnificationYSpinner.setMaximum(Double.MAX_VALUE);
        magnificationYSpinner.addChangeListener(this);
		
		unitsCombo = new UnitsComboBox();
		// Starts at the first item; setDisplayUnits later selects centimetres or inches.
		unitsCombo.setSelectedIndex(0);
		unitsCombo.addActionListener(this);
		
		componentPanel = new JPanel();
		componentPanel.setLayout(new GridBagLayout());
		// A single GridBagConstraints is reused and changed field by field in
		// createComponentsPanel, so earlier settings carry over to later adds.
		componentConstraints = new GridBagConstraints();
	}
	
	private void updateComponentsPanel()
	{
		// The magnification and length spinners share grid cells, so only one pair is visible at a
		// time, chosen by whether the combo shows magnification.
		boolean isMagnification = (unitsCombo.getSelectedItem() == Units.MAGNIFICATION);

		widthSpinner.setVisible(!isMagnification);
		magnificationXSpinner.setVisible(isMagnification);
		heightSpinner.setVisible(!isMagnification);
		magnificationYSpinner.setVisible(isMagnification);

		if (!isMagnification)
		{
		    Object obj = unitsCombo.getSelectedItem();
		    
            // Any length unit not matched below, inches included, keeps the inch display.
            InchEdit.DISPLAY_TYPE newDisplayType = InchEdit.DISPLAY_TYPE.INCHES;
    
		    //set spinners mask
            if ( obj.equals(Units.FEET) )
                newDisplayType = InchEdit.DISPLAY_TYPE.FEET;
            else if (obj.equals(Units.MILLIMETERS) )
                newDisplayType = InchEdit.DISPLAY_TYPE.MILLIMETERS;
            else if (obj.equals(Units.CENTIMETERS) )
                newDisplayType = InchEdit.DISPLAY_TYPE.CENTIMETERS;
            else if (obj.equals(Units.METERS) )
                newDisplayType = InchEdit.DISPLAY_TYPE.METERS;
          
            widthSpinner.setDisplay(newDisplayType);
            heightSpinner.setDisplay(newDisplayType);
		}
	}
	
	// do a whole bunch of craziness with Grid bag layouts to make things line up
	private void createComponentsPanel()
	{
		Object obj = unitsCombo.getSelectedItem();
		Units units = Units.MAGNIFICATION;
		
	
		componentConstraints.fill = GridBagConstraints.BOTH;
		componentConstraints.gridheight = 1;
		componentConstraints.insets = new Insets(0,0,0,0);

		componentConstraints.gridx = 0;
		componentConstraints.gridy = 0;
		componentConstraints.ipadx = 5;
		componentConstraints.ipady = 5;
		componentPanel.add(widthLabel,componentConstraints);

		componentConstraints.gridx = 0;
		componentConstraints.gridy = 1;
		componentPanel.add(heightLabel,componentConstraints);

        componentConstraints.insets = new Insets(1,1,1,1);
		
		componentConstraints.gridx = 1;
        componentConstraints.gridy = 0;
        // Both spinners of each pair go into the same cell; updateComponentsPanel hides one of
        // them.
        componentPanel.add(magnificationXSpinner,componentConstraints);
        componentPanel.add(widthSpinner,componentConstraints);

        componentConstraints.gridx = 1;
        componentConstraints.gridy = 1;
        componentPanel.add(magnificationYSpinner,componentConstraints);
        componentPanel.add(heightSpinner,componentConstraints);
		
		componentConstraints.gridx = 1;
		componentConstraints.gridy = 2;
		componentPanel.add(unitsCombo,componentConstraints);
		
		updateComponentsPanel();

        // Creating LockPanel also creates lockButton, which updateProxy and enableControls both
        // use, so this has to come before the updateProxy call below.
        lockPanel = new LockPanel();
		componentConstraints.gridx = 2;
		componentConstraints.gridy = 0;
		// Spans the width and height rows so that its bracket lines can link them.
		componentConstraints.gridheight = 2;
		componentConstraints.insets = new Insets(0, 5, 0, 0);
		componentPanel.add(lockPanel,componentConstraints);
        
        // During construction this runs while cf is still null, so the spinners are filled with
        // defaults.
        updateProxy(null);
	}

    /**
     * Passes the minimums straight to the width and height spinners. This overload takes doubles
     * rather than a Dimension and leaves the panel's own minimum size unchanged.
     */
    public void setMinimumSize(double xMinimum, double yMinimum)
    {
    	widthSpinner.setMinimum(xMinimum);
    	heightSpinner.setMinimum(yMinimum);
    }

    public void setMinimumMagnification(double xMagnification, double yMagnification)
    {
    	magnificationXSpinner.setMinimum(xMagnification);
    	magnificationYSpinner.setMinimum(yMagnification);
    }
    
    /**
     * Builds a compact, non-focusable icon button whose clicks go to this tool's actionPerformed.
     */
    private JButton createButton(String tooltip,ImageIcon icon)
    {
        JButton b = new JButton(icon);
        b.setFocusable(false);
        b.setMargin(new Insets(2,2,2,2));
        b.setToolTipText(tooltip);
        b.addActionListener(this);
        return b;
    }
    
    private static String getString(String key)
    {
    	return ResourceProvider.Factory.getInstance().getString(SizingTool.class,key);
    }

    @Override
    public void receiveMessage(Object source, Message message) 
    {
        // Other message types are ignored. Applying units again also resets the combo to
        // centimetres or inches, which replaces any unit the user picked.
        if(message instanceof AdminSettingsChangedMessage)
        {
            setDisplayUnits();
        }
    }
    
    private void setDisplayUnits()
    {
        // metric or imperial
        if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) 
        {
            widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            // Selecting a combo item can trigger actionPerformed, which forwards to the outer
            // action listener and applies the display unit again through updateComponentsPanel.
            unitsCombo.setSelectedItem(UnitsComboBox.Units.CENTIMETERS);
        } 
        else 
        {
            widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            unitsCombo.setSelectedItem(UnitsComboBox.Units.INCHES);
        }
        
        String precisionValue = OnyxApp.getProperty("precision");
        int precision;
        
        if(precisionValue != null)
        {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException.
            precision = Integer.parseInt(precisionValue);
        }
        else
        {
            precision = 1;
            // A missing precision defaults to 1 and is written back to the properties, so later
            // reads find it.
            OnyxApp.setProperty("precision","1");
        }
        
        widthSpinner.setPrecision(precision);
        heightSpinner.setPrecision(precision);
        magnificationXSpinner.setPrecision(precision);
        magnificationYSpinner.setPrecision(precision);
    }

    public void setCutFile(CutFile cutFile)
    {
        // Null is accepted; updateProxy then shows blank sizes and scales of 1.0.
        this.cf = cutFile;
        updateProxy(null);
    }

    public void addChangeListener(ChangeListener changeListener)
    {
        this.changeListener = changeListener;
    }
    
    public void addActionListener(ActionListener actionListener)
    {
        // Replaces any earlier listener; only one is kept.
        this.actionListener = actionListener;
    }

    /**
     * Toggle button switching between proportional and free scaling.
     */
    class LockButton extends JButton
    {
        /**
         * Values other than the two constants are stored but leave the icon unchanged.
         */
        int state;
        
        private Icon lockedIcon;
        private Icon unlockedIcon;

        public LockButton()
        {
            super();

            setFocusPainted(false);
            setMargin(new Insets(0,0,0,0));

            // getClass() here is the runtime class of the button, so the icon paths resolve
            // relative to it.
            Class clazz = getClass();

            lockedIcon = ImageUtil.createImageIcon(clazz, "images/lock.png");
            unlockedIcon = ImageUtil.createImageIcon(clazz, "images/unlock.png");

            setState(DONT_ALLOW_DIS_SCALING);
            setContentAreaFilled(false);

            setRolloverEnabled(true);
            
            // toggles the lock and notifies the owning tool
            super.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Toggles first, so the tool's actionPerformed reads the new state.
                    setState(state == ALLOW_DIS_SCALING ? DONT_ALLOW_DIS_SCALING : ALLOW_DIS_SCALING);
                    SizingTool.this.actionPerformed(e);
                }
            });
            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseEntered(MouseEvent e)
                {
                    // Fills on hover only when enabled, which highlights the otherwise transparent
                    // button.
                    setContentAreaFilled(isEnabled());
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    setContentAreaFilled(false);
                }
            });
        }

        // outside listeners are ignored; the tool is notified directly
        @Override
        public void addActionListener(ActionListener al)
        {
        }

        public void setState(int desiredState)
        {
            state = desiredState;
            
            switch (desiredState)
            {
                case ALLOW_DIS_SCALING:
                    setIcon(unlockedIcon);
                    break;

                case DONT_ALLOW_DIS_SCALING:
                    setIcon(lockedIcon);
                    break;

    			default:
    				break;
            }
        }

        public int getState()
        {
            return state;
        }
    }

    /**
     * Panel holding the lock button with bracket lines linking width and height.
     */
    class LockPanel extends JPanel
    {
        public LockPanel()
        {
            super();

            setOpaque(false);
            setLayout(new StackedBorderLayout());
            // Assigns the tool's lockButton field, which is why that field exists only after this
            // panel is built.
            lockButton = new LockButton();
            add(lockButton, "Center");
        }

        @Override
        public void setEnabled(boolean bEnabled)
        {
        	super.setEnabled(bEnabled);
        	
        	// Forwarded because enabling the panel alone would not reach the button.
        	lockButton.setEnabled(bEnabled);
        }
        
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            
            Dimension size = getSize();
            Point buttonLocation = lockButton.getLocation();

            // Draws a bracket: horizontal lines along the top and bottom edges run to the centre,
            // and vertical lines run from them to within 3 px of the button. For example, a 20 x
            // 60 panel with a 20 px tall button at y 20 gets verticals at x 10 from y 0 to 17 and
            // from y 59 to 43.
            g.drawLine(0, 0, size.width/2, 0);
            g.drawLine(size.width/2, 0, size.width/2, buttonLocation.y - 3);
            g.drawLine(0, size.height - 1, size.width/2, size.height - 1);
            g.drawLine(size.width/2, size.height - 1, size.width/2, buttonLocation.y + lockButton.getHeight() + 3);
        }
    }

}
