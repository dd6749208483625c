/*
 * Builds one tab of the ink-restrictions editor for a single ChannelItem. A left column holds
 * per-separation spinners, a density-mode combo, an optional linear-process checkbox, a density
 * table and reset/advanced controls, with a graph beside it. The owning editor drives the panel:
 * updateGraph refreshes the graph, the table and a per-separation summary grid from density point
 * lists, and setAdvanced rebuilds the spinner layout. User actions on the reset button, the linear
 * checkbox and the combo write to the shared ChannelItem or its separations, then ask the editor
 * to recompute, which feeds fresh points back through updateGraph.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

import net.miginfocom.swing.MigLayout;

import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;

/**
 * The GraphPanel extends JPanel. It is the placeholder for the
 * ink restrictions graph and sets up the layout for all buttons and graph-tables for the InkRestrictionsEditor.
 */
class GraphPanel extends JPanel implements ActionListener
{
    private static final long	          serialVersionUID = 1L;
    
    private JButton          				  resetButton;
    private NewInkRestrictionsGraph                  graph;
    private JCheckBox       				  advancedButton;
    private JCheckBox       				  linearButton;
    private ChannelItem                       channelItem;
    private JLabel							  startLabel;
    private JLabel							  maxLabel;
    private JLabel							  endLabel;
    private JLabel					  		  transitionLabel;
    
    /**
     * Index 0 is relative max density and index 1 is absolute ink volume; updateGraph treats index
     * 1 as ink-volume mode.
     */
    private JComboBox						  densityCombo;
    
    /**
     * Built once here; setAdvanced re-adds it to channelPanel each time advanced mode is switched
     * on.
     */
    private JPanel							  comboPanel;
    private JPanel							  spinnerPanel;
    private JPanel							  channelPanel;
    
    private CompTitledPane					  volumePanel;
    private DensityTable                      densityTable;
    
    /** The owning editor. */
    final InkRestrictionsEditor               editor;
    
    /**
     * Constructor.<br /><br />
     * Sets up the layout with spinboxes and buttons and a graph canvas.
     * @param editor The base InkRestrictionsEditor.
     * @param channelItem ChannelItem to query and update.
     */
    public GraphPanel(final InkRestrictionsEditor editor, ChannelItem channelItem)
    {
        this.editor = editor;
        this.channelItem = channelItem;
        
        // Panel background color, also used for the volume pane.
        Color darkBorderColor = new Color(248, 248, 248);
        
        setLayout(new StackedBorderLayout(10, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setBackground(darkBorderColor);
        
        resetButton = new JButton(InkRestrictionsEditor.getString("reset")); 
        resetButton.setOpaque(false);
        resetButton.addActionListener(this);
        
        advancedButton = new JCheckBox(InkRestrictionsEditor.getString("show_advanced"));
        advancedButton.setOpaque(false);
        // The editor listens instead of this panel, so one toggle switches every GraphPanel and
        // stores the choice in the advanced_ir_panel property.
        advancedButton.addActionListener(editor);
        
        graph = new NewInkRestrictionsGraph(channelItem, false);
        graph.setPreferredSize(new Dimension(350, 180));
        graph.setOpaque(false);
        
        spinnerPanel = new JPanel();
    	// Children are placed with MigLayout "cell col row" constraints built in setAdvanced.
    	spinnerPanel.setLayout(new MigLayout("gap 5px 5px"));
        spinnerPanel.setOpaque(false);
        
        densityCombo = new JComboBox();
    	densityCombo.addItem(InkRestrictionsEditor.getString("relative_max_density"));
    	densityCombo.addItem(InkRestrictionsEditor.getString("absolute_ink_volume"));
    	// The selection is set before this panel is added as a listener, so construction does not
    	// fire actionPerformed or write to the channel item.
    	densityCombo.setSelectedIndex(0);
    	densityCombo.addActionListener(this);
    	
    	linearButton = new JCheckBox(InkRestrictionsEditor.getString("linear_process"));
        linearButton.setOpaque(false);
        linearButton.addActionListener(this);
    	
    	startLabel = new JLabel(InkRestrictionsEditor.getString("start"));
    	maxLabel = new JLabel(InkRestrictionsEditor.getString("max"));
    	endLabel = new JLabel(InkRestrictionsEditor.getString("end"));
    	transitionLabel = new JLabel(InkRestrictionsEditor.getString("transition"));
    	
        densityTable = new DensityTable();
        densityTable.setShowGrid(false);
        densityTable.setFillsViewportHeight(false);
        
        volumePanel = new CompTitledPane(darkBorderColor);
        JLabel volumeTitlePanel = new JLabel(InkRestrictionsEditor.getString("ink_volume_density"));
        volumeTitlePanel.setOpaque(false);
        volumePanel.setTitleComponent(volumeTitlePanel);
        volumePanel.getContentPane().setLayout(new SpringLayout());        
        
        JPanel wingrid = new JPanel();
        wingrid.setOpaque(false);
        wingrid.setLayout(new StackedBorderLayout(5, 5));
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new StackedBorderLayout(10, 10));
        buttonPanel.add(advancedButton, "WestCenter");
        buttonPanel.add(resetButton, "EastCenter");
                
        ArrayList<ChannelSeparation> channelSeps = channelItem.getChannelSeps();
        // The last separation names the combo label; an empty separation list would make get throw
        // here.
        ChannelSeparation sep = channelSeps.get(channelSeps.size()-1);
        comboPanel = new JPanel();
        comboPanel.setOpaque(false);
        comboPanel.setLayout(new StackedBorderLayout(5,5));
        comboPanel.add(new JLabel(InkRestrictionsEditor.getString("max")+" " + sep.getName() + ":"), "West");
        comboPanel.add(densityCombo, "West");
        
        channelPanel = new JPanel();
        channelPanel.setOpaque(false);
        channelPanel.setLayout(new StackedBorderLayout(10, 10));
        channelPanel.add(comboPanel, "North");
        // The linear-process checkbox is offered only for single-separation channels, and
        // setAdvanced applies the same rule.
        if(channelSeps.size() == 1)
        	channelPanel.add(linearButton, "South");
        
        // Set to stored state
        String advancedStringState = OnyxApp.getProperty("advanced_ir_panel");
        // A missing property means normal mode, and parseBoolean yields false for anything other
        // than "true" in any case.
        boolean advanced = advancedStringState != null ? Boolean.parseBoolean(advancedStringState) : false;
        advancedButton.setSelected(advanced);
        // setAdvanced clears spinnerPanel and channelPanel and re-adds comboPanel, so it must run
        // after all three are built.
        setAdvanced(advanced);
        
        JPanel densityTablePanel = new JPanel();
        densityTablePanel.setOpaque(false);
        // Borrows a fresh scroll pane's border so the table looks framed without being scrolled.
        densityTablePanel.setBorder(new JScrollPane().getBorder());
        densityTablePanel.setLayout(new StackedBorderLayout());
        
        // The header is added by hand because the table is not inside a JScrollPane, which would
        // normally show it.
        densityTablePanel.add(densityTable.getTableHeader(), "North");
        densityTablePanel.add(densityTable, "North");
        
        JPanel wingridLeft = new JPanel();
        wingridLeft.setLayout(new StackedBorderLayout(5,10));
        wingridLeft.setOpaque(false);
        wingridLeft.add(spinnerPanel, "North");
        wingridLeft.add(channelPanel, "NorthLeft");
        wingridLeft.add(densityTablePanel, "South");
        wingridLeft.add(buttonPanel, "South");
        
        add(wingridLeft, "West");
        add(graph, "Center");
    }
    
    /**
     * Sets the combo box list to an index.
     * @param index Index to switch to.
     */
    public void setInkVolumeIndex(int index)
    {
    	// Detached so the programmatic selection does not reach actionPerformed, which would call
    	// setInkVol and make the editor recompute every graph.
    	densityCombo.removeActionListener(this);
    	densityCombo.setSelectedIndex(index);
    	densityCombo.addActionListener(this);
    }
    
    /**
     * A nonzero index checks the linear-process box and zero clears it.
     */
    public void setLinearProcess(int index)
    {
    	linearButton.addActionListener(this);
    	linearButton.setSelected(index != 0);
    	linearButton.removeActionListener(this);
    }
    
    /**
     * Updates the InkRestriction graph and the graphtable.
     * @param densityPoints Density points to update with.
     */
    public void updateGraph(ArrayList<ArrayList<DensityPoint>> densityPoints)
    {
    	graph.updateGraph(densityPoints);
    	boolean inkVolumeMode = densityCombo.getSelectedIndex() == 1;
    	densityTable.updateData(channelItem, densityPoints, inkVolumeMode);
    	// The summary grid is rebuilt from scratch on each call, and it stays empty when
    	// densityPoints is empty.
    	volumePanel.getContentPane().removeAll();
    	
    	if(densityPoints.size() > 0)
    	{
	    	// Find the point of max density for each separation.
	    	ArrayList<DensityPoint> maxPoints = new ArrayList<DensityPoint>();
	    	double maxDensity;
	        for(ArrayList<DensityPoint> points : densityPoints)
	        { 
	            DensityPoint maxPoint = null;
	            // Starting at -1 lets any non-negative density win. Because the comparison is
	            // strict, ties keep the first point. For densities 0.4, 1.2, 1.2 the first 1.2
	            // point is chosen, and an empty list leaves maxPoint null.
	            maxDensity = -1;
	            for(DensityPoint point : points)
	            {
	                if(point.getDensity() > maxDensity)
	                {
	                    maxDensity = point.getDensity();
	                    maxPoint = point;
	                }
	            }
	            maxPoints.add(maxPoint);
	        }
	        
	        boolean hasStat = false;
	        ArrayList<ChannelSeparation> channelSeps = channelItem.getChannelSeps();
	        for(ChannelSeparation sep : channelSeps)
	        {
	        	volumePanel.getContentPane().add(new JLabel(sep.getName()));
	        	
	        	// maxPoints follows the order of densityPoints, so this assumes one point list per
	        	// separation in separation order; fewer lists make get throw.
	        	int i = channelSeps.indexOf(sep);
	        	DensityPoint point = maxPoints.get(i);
	        	
	        	if(point != null)
	        	{
	        		Double volumePercentage, deltaE;
	        		// In ink-volume mode the last separation shows its max spinner value as a
	        		// percent instead of the point's Y, so a spinner value of 0.85 becomes 85.
	        		if(inkVolumeMode && i == channelSeps.size() - 1)
	        			volumePercentage = ((Double)sep.getMaxSpinner().getValue()) * 100;
	        		else
	        			volumePercentage = maxPoints.get(i).getY();
	        		
	        		deltaE = maxPoints.get(i).getDensity();
	        		
	        		Double densityT = maxPoints.get(i).getDensityStatT();
	        		
	        		// The percent formatter multiplies by 100, so the value is scaled back first:
	        		// Y 72.5 gives 0.725, shown as 72.5% with one decimal.
	        		volumePanel.getContentPane().add(new JLabel(editor.volumeFormatter.format(volumePercentage/100)));
		        	volumePanel.getContentPane().add(new JLabel(editor.densityFormatter.format(deltaE)));
		        	
		        	// A negative value means there is no status-T density; a blank label is added
		        	// in its place so the row keeps four cells.
		        	if(densityT >= 0)
		        	{
		        		hasStat = true;
		        		volumePanel.getContentPane().add(new JLabel(editor.densityFormatter.format(densityT)));
		        	}
		        	else
		        		volumePanel.getContentPane().add(new JLabel(""));
	        	}
	        	else
	        	{
	        		// Three blanks keep a row of four cells when a separation has no maximum
	        		// point.
	        		volumePanel.getContentPane().add(new JLabel(""));
	        		volumePanel.getContentPane().add(new JLabel(""));
	        		volumePanel.getContentPane().add(new JLabel(""));
	        	}
	        }
	        
	        // The grid is one row per separation with four columns: name, ink volume, spectral
	        // density and density. Each branch above adds exactly four children per row, which
	        // makeCompactGrid requires. Cells get 15px horizontal and 5px vertical padding.
	        SpringUtilities.makeCompactGrid(volumePanel.getContentPane(),
		        	channelSeps.size(), 4,
		        	0, 0,
		        	15, 5);
	        
	        // The title names the density column only when at least one separation supplied a
	        // status-T density.
	        if(hasStat)
	        {
		        JLabel densityLabel = new JLabel("Ink Volume/Spectral Density/Density");
		        densityLabel.setOpaque(false);
		        volumePanel.setTitleComponent(densityLabel);
	        }
	        else
	        {
	        	JLabel densityLabel = new JLabel("Ink Volume/Spectral Density");
		        densityLabel.setOpaque(false);
		        volumePanel.setTitleComponent(densityLabel);
	        }
    	}
        
        // Needed because children were removed and added after the panel was laid out.
        volumePanel.getContentPane().validate();
        volumePanel.getContentPane().repaint();
    }

    /**
     * Toggles between advanced and normal mode.
     * @param advanced Flag to indicate whether to uses advanced mode.
     */
    public void setAdvanced(boolean advanced)
    {
        advancedButton.removeActionListener(editor);
        advancedButton.setSelected(advanced);
        advancedButton.addActionListener(editor);

    	// Both panels are refilled below, but channelPanel only in advanced mode, so normal mode
    	// hides the combo and the linear checkbox.
    	spinnerPanel.removeAll();
    	channelPanel.removeAll();
    	// Update spinner panel.
    	if(advanced)
    	{	
        	// Row 0 holds the column headers in columns 1 to 4, and column 0 is left for
        	// separation names.
        	spinnerPanel.add(startLabel, "cell 1 0");
        	spinnerPanel.add(maxLabel, "cell 2 0");
        	spinnerPanel.add(endLabel, "cell 3 0");
        	spinnerPanel.add(transitionLabel, "cell 4 0");
        	
            ArrayList<ChannelSeparation> channelSeps = channelItem.getChannelSeps();
        	int row = 1;
            for(ChannelSeparation sep : channelSeps)
            {
            	int col = 0;
            	
            	JLabel label = new JLabel(sep.getName());
            	label.setHorizontalAlignment(JLabel.RIGHT);
            	// The post-increment walks columns 0 to 4 within a row; the second separation, in
            	// row 2, gets "cell 0 2" through "cell 4 2".
            	spinnerPanel.add(label,  "cell " + col++ + " " + row + ", alignx right, width 20");
            	spinnerPanel.add(sep.getStartSpinner(), "cell " + col++ + " " + row);
            	spinnerPanel.add(sep.getMaxSpinner(), "cell " + col++ + " " + row);
            	spinnerPanel.add(sep.getEndSpinner(), "cell " + col++ + " " + row);
            	spinnerPanel.add(sep.getTransitionSpinner(), "cell " + col++ + " " + row);
            	
            	row++;
            }
            
            channelPanel.add(comboPanel, "North");
        	if(channelSeps.size() == 1)
        		channelPanel.add(linearButton, "South");
    	}
    	else
    	{
        	// Normal mode shows only the max column, with its header in column 1 over the max
        	// spinners.
        	spinnerPanel.add(maxLabel, "cell 1 0");
        	ArrayList<ChannelSeparation> channelSeps = channelItem.getChannelSeps();
        	int row = 1;
            for(ChannelSeparation sep : channelSeps)
            {
            	int col = 0;
            	JLabel label = new JLabel(sep.getName());
            	label.setHorizontalAlignment(JLabel.RIGHT);
            	spinnerPanel.add(label, "cell " + col++ + " " + row + ", alignx right, width 20");
            	spinnerPanel.add(sep.getMaxSpinner(), "cell " + col++ + " " + row);
            	row++;
            }
    	}
    	
		spinnerPanel.validate();
		spinnerPanel.repaint();
		
		channelPanel.validate();
		channelPanel.repaint();
    	
        validate();
        repaint();
    }
    
    @Override
    /** {@inheritDoc} */
    public void setEnabled(boolean enabled)
    {
    	// Disabling a Swing container does not disable its children, so each inner panel's
    	// components are set one by one below.
    	super.setEnabled(enabled);

    	volumePanel.setEnabled(enabled);
    	Component[] comps = volumePanel.getContentPane().getComponents();
    	for(Component comp : comps)
    		comp.setEnabled(enabled);
    	
    	spinnerPanel.setEnabled(enabled);
        comps = spinnerPanel.getComponents();
    	for(Component comp : comps)
    		comp.setEnabled(enabled);
    	
    	comboPanel.setEnabled(enabled);
        comps = comboPanel.getComponents();
    	for(Component comp : comps)
    		comp.setEnabled(enabled);

    	linearButton.setEnabled(enabled);
    	resetButton.setEnabled(enabled);
    	advancedButton.setEnabled(enabled);
    	graph.setEnabled(enabled);
    	densityTable.setEnabled(enabled);
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Reset restores each separation's swatch options and then reloads the spinners from the
        // step's stored options, since a null argument makes updateSpinners fetch them.
        if(event.getSource().equals(resetButton)) // Reset button clicked.
        {
            for(ChannelSeparation sep : channelItem.getChannelSeps())
            {
                sep.resetSwatchOptions();
            }
            editor.updateSpinners(null);
        }
        else if(event.getSource().equals(linearButton)) // Linear button clicked.
        {
            // Flags are stored as the strings "1" and "0", the same form updateSpinners reads back
            // from the linearProcess attribute.
            if(linearButton.isSelected())
                channelItem.setLinearProcess("1");
            else
                channelItem.setLinearProcess("0");
            
            editor.updateGraph();
        }
        else if(event.getSource().equals(densityCombo)) // Combo box clicked. Change spectral density to relative max density or vice versa.
        {
            // Any nonzero index selects absolute ink volume.
            if(densityCombo.getSelectedIndex() != 0)
                channelItem.setInkVol("1");
            else
                channelItem.setInkVol("0");
            
            // The editor recomputes points for every channel, which comes back here through
            // updateGraph with the new combo mode applied.
            editor.updateGraph();
        }
    }
}
