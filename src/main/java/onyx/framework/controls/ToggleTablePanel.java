/*
 * Shows a set of toggle buttons as a grid inside a popup menu, placing each button by its row and
 * column and filling empty cells with blank labels. The buttons share one ButtonGroup, and the
 * selected field mirrors the current choice. hashButtons maps each position to its button and
 * backs every enable and selection method. Clicking a different button updates the selection and
 * calls each registered IResponse listener.
 */
package onyx.framework.controls;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SpringLayout;

import onyx.framework.activeobject.IResponse;
import onyx.framework.controls.layout.SpringUtilities;

public class ToggleTablePanel extends JPopupMenu implements ActionListener
{
	/**
	 * Keys are points whose x holds the row and y the column; stays null when the constructor gets
	 * no buttons.
	 */
	HashMap<Point, ToggleTableButton> hashButtons;
	private ToggleTableButton selected;
	private Collection<IResponse> selectionChangedListeners; 
	
	public ToggleTablePanel(Collection<ToggleTableButton> buttons)
	{
		this(buttons, null);
	}
	
	public ToggleTablePanel(Collection<ToggleTableButton> buttons, Object defaultItemId)
	{		
		super();
		setLayout(new SpringLayout());
		
		if (buttons==null || buttons.isEmpty())
		{
			return;
		}

		// The first button in iteration order is the fallback selection; any later button whose
		// identifier equals defaultItemId replaces it, so the last match wins.
		selected = buttons.iterator().next();
		hashButtons = new HashMap<Point, ToggleTableButton>();
		
		int i=0, j=0;
		
		for (ToggleTableButton b : buttons)
		{			
			b.addActionListener(this);
			Point p = new Point(b.row, b.col);
			// A later button at the same row and column replaces the earlier one here, so only the
			// later one is placed in the grid.
			hashButtons.put(p, b);
			// i and j end as the row and column counts: buttons at (0,0) and (1,2) give i=2 and
			// j=3.
			i = Math.max(i, b.row+1);
			j = Math.max(j, b.col+1);
			
			if (defaultItemId!=null && defaultItemId.equals(b.identifier))
			{
				selected = b;
			}
		}
		
		ButtonGroup bg = new ButtonGroup();
		
		// Cells are visited in row-major order so each of the i*j cells gets exactly one child; in
		// the example above, four of the six cells get blank labels.
		for (int r=0; r<i; r++)
		{
			for (int c=0; c<j; c++)
			{								
				Point p = new Point(r, c);
				ToggleTableButton b = hashButtons.get(p);
				
				if (b==null)
				{
					// add an empty label
					JLabel l = new JLabel();
					add(l);
				}
				else
				{
					// add the button as a toggle
					bg.add(b);
					add(b);
				}			
			}
		}
		
		// Because all buttons share the group, selecting this one clears any other.
		selected.setSelected(true);
		
		SpringUtilities.makeCompactGrid(this, i, j, 0, 0, 0, 0);
		
		selectionChangedListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
	}
	
    
    /**
     * Selects the button whose identifier equals the given one, if any.
     */
    public void setSelectedItem(Object identifier)
    {
    	// Every button is scanned, since the map is keyed by position rather than identifier;
    	// identifier must not be null.
    	Set<Point> points = hashButtons.keySet();
    
    	ToggleTableButton match = null;
    	
        for (Point p : points)
    	{	
        	ToggleTableButton b = hashButtons.get(p);
        	
        	if (identifier.equals(b.identifier))
        	{
        		match = b;
        		break;
        	}
    	}
         
       // An unknown identifier leaves the selection unchanged; setSelected fires no action event,
       // so listeners are not notified here.
       if (match != null)
       {
    	   selected = match;
    	   selected.setSelected(true);
       }
    }
    
    public ToggleTableButton getSelectedButton()
    {
    	return selected;
    }
    
    public void setEnabledAllItems(boolean enabled)
    {
    	for (ToggleTableButton b : hashButtons.values())
    	{
    		b.setEnabled(enabled);
    		
    		// Disabling also clears the tooltip, and enabling does not restore it.
    		if (!enabled)
    		{
    			b.setToolTipText(null);
    		}
    	}
    }
    
    
    public void setEnabled(Object identifier, boolean enabled)
    {
    	for (ToggleTableButton b : hashButtons.values())
    	{
    		if (b.identifier.equals(identifier))
    		{
    			b.setEnabled(enabled);
    			
    			if (!enabled)
    			{
    				b.setToolTipText(null);
    			}
    		}
    	}
    }
       
    public void setOnlyEnabledItem(Object identifier)
    {		
    	for (ToggleTableButton b : hashButtons.values())
    	{
    		// The matching button keeps its current enabled state; it is not switched on here.
    		if (!b.identifier.equals(identifier))
			{
				b.setEnabled(false);
				b.setToolTipText(null);
			}
    	}
    }
    
    	
	public void setEnabled(int r, int c, boolean enabled)
	{	
		Point p = new Point(r,c);
    	ToggleTableButton b = hashButtons.get(p);
    	    	
    	if (b==null){
    		return;
    	}
    	
    	b.setEnabled(enabled);
    	
    	if (!enabled)
		{
			b.setToolTipText(null);
		}		
	}
    
    public void setEnabledRow(int r, boolean enabled)
    {
    	for (ToggleTableButton b : hashButtons.values())
    	{
    		if (b.row==r)
    		{
    			b.setEnabled(enabled);
    			
    			if (!enabled)
    			{
    				b.setToolTipText(null);
    			}
    		}
    	}
    }
    
    public void setEnabledCol(int c, boolean enabled)
    {
    	for (ToggleTableButton b : hashButtons.values())
    	{
    		if (b.col==c)
    		{
    			b.setEnabled(enabled);
    			
    			if (!enabled)
    			{
    				b.setToolTipText(null);
    			}
    		}
    	}    	
    }
    
	@Override
	public void actionPerformed(ActionEvent e) 
	{		
		ToggleTableButton b=(ToggleTableButton)e.getSource();
		
		// Clicking the already selected button changes nothing and sends no notification.
		if (selected!= null && !(selected.equals(b)))
		{
			selected = b;
			notifySelectionChangedListeners();		
		}
	}
	
	private void notifySelectionChangedListeners()
	{
		// Iterating over a copy lets a listener add or remove listeners inside respond without
		// disturbing this loop.
		IResponse[] listeners = selectionChangedListeners.toArray(new IResponse[]{});

		for (IResponse r : listeners)
		{
			r.respond();
		}
	}
	
	public void addSelectionChangedListener(IResponse listener)
	{
		// Null and already registered listeners are ignored, so each listener is called once per
		// change.
		if (listener!=null && !selectionChangedListeners.contains(listener))
		{
			selectionChangedListeners.add(listener);
		}
	}
	
	public void removeSelectionChangedListener(IResponse listener)
	{
		if (listener!=null && selectionChangedListeners.contains(listener))
		{
			selectionChangedListeners.remove(listener);
		}
	}
		
		

}
