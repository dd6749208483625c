/*
 * Draws a fixed grid of color swatches supplied by a provider and lets the user pick a cell with
 * the mouse. The provider owns both the colors and the selected cell. A mouse press turns
 * coordinates into a clamped column and row and hands them to the provider, while painting reads
 * the selection back to draw a highlight behind that cell before filling each swatch. Providers
 * call back through one registered listener that repaints, so a changed color shows without
 * polling.
 */
package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.ui.ToolPanelUI;

public class SavedColorsPanel extends JPanel implements MouseListener{
	// Default
	private static Color defaultColor = Color.WHITE;
	private static Color highlightColor = Color.BLUE;
	/**
	 * Public, static and mutable: every panel shares these counts, and sizing, hit testing and
	 * painting all read them.
	 */
	public static int numRows = 3;
	public static int numCols = 3;
	// Custom
	private int swatchSize;
	private int paddingSize;
	SavedColorsPanel$ISavedColorsProvider colorsProvider;
	/**
	 * Kept in a field so the same instance can be removed from the old provider when the provider
	 * changes.
	 */
	private IResponse repaintListener = new IResponse() {
		@Override
		public void respond() {repaint();}
	};

	public SavedColorsPanel(SavedColorsPanel$ISavedColorsProvider provider,int swSize, int padSize ){
		// The other constructor registers the listener and mouse handling; only the sizes are
		// overridden afterward.
		this(provider);
		swatchSize = swSize;
		paddingSize = padSize;
	}
	
    public SavedColorsPanel(SavedColorsPanel$ISavedColorsProvider provider){
	    // Non-opaque because paintComponent fills only the highlight and the swatches, not the
	    // whole area.
	    setOpaque(false);  
		swatchSize = 20;
		paddingSize = 2;
		// A no-op provider stands in for null, so later code never has to check colorsProvider for
		// null.
		if(provider == null){
			colorsProvider = new SavedColorsPanel$ISavedColorsProvider(){
				@Override
				public Color getPaintColor(int col, int row) { return null; }
				@Override
				public void setSelectedLocation(Point location) {}
				@Override
				public Point getSelectedLocation() { return null; }
				@Override
				public void addRepaintListener(IResponse listener) {}
				@Override
				public void removeRepaintListener(IResponse listener) {}
			};
		}else{
			colorsProvider = provider;
		}
		colorsProvider.addRepaintListener( repaintListener );
		addMouseListener(this);
	}
   	
   	public void changeColorsProvider( SavedColorsPanel$ISavedColorsProvider newProvider){
		if(newProvider == null){return;}
		// Detaching before swapping stops the old provider from repainting this panel after it has
		// been replaced.
		colorsProvider.removeRepaintListener( repaintListener);	
		colorsProvider = newProvider;
		colorsProvider.addRepaintListener( repaintListener );
		repaint();
	}
	
	@Override
	public void mousePressed(MouseEvent ev){
		// Each cell is one swatch plus its leading gap; with 20 and 2, x = 50 gives 50/22 = 2, and
		// x = 70 gives 3, which is clamped to 2.
		int colAndGap = paddingSize + swatchSize;
		int col = ev.getX()/colAndGap;
		int row = ev.getY()/colAndGap;
		if( col < 0){
			col = 0;
		}else if( col >= numCols){
			col = numCols - 1;
		}
		
		if( row < 0){
			row = 0;
		}else if( row >= numRows){
			row = numRows - 1;
		}
		Point newLoc = new Point( col, row);
		// Point.equals returns false for a null selection, so the first press always sets a
		// location.
		if(!newLoc.equals(colorsProvider.getSelectedLocation()) ){
			colorsProvider.setSelectedLocation(newLoc);
			repaint();
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent ev){}
	@Override
	public void mouseReleased(MouseEvent ev){}
	@Override
	public void mouseEntered(MouseEvent ev){}
	@Override
	public void mouseExited(MouseEvent ev){}

	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize(){
		// One more gap than swatches, for the outer edges: 3 swatches of 20 with 4 gaps of 2 gives
		// 68.
		int width = numCols*swatchSize +  (numCols + 1) * paddingSize;
		int height = numRows*swatchSize +  (numRows + 1) * paddingSize;
		return new Dimension( width, height);
	}
	
    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    public void paintComponent(Graphics g){
		int colAndGap = paddingSize + swatchSize;
		Point loc = colorsProvider.getSelectedLocation();
		// With no selection, the highlight goes to cell (0,0).
		if( loc == null){
			loc = new Point( );
		}else{
			// make sure in bounds
			if( loc.x < 0){
				loc.x = 0;
			}else if( loc.x >= numCols){
				loc.x = numCols - 1;
			}
			if( loc.y < 0){
				loc.y = 0;
			}else if( loc.y >= numRows){
				loc.y = numRows - 1;
			}
		}

		int x = colAndGap * loc.x;
		int y = colAndGap * loc.y;
		g.setColor( highlightColor);
		// The highlight starts at the cell's leading gap and adds one more gap, so it extends a
		// gap's width around the selected swatch on every side.
		g.fillRect( x,y, colAndGap + paddingSize, colAndGap + paddingSize);
		x += paddingSize;
		y += paddingSize;
		g.setColor( getBackground());
		g.fillRect( x,y, swatchSize, swatchSize);

		for( int j = 0; j<numRows; j++){
			for( int i = 0; i<numCols; i++){
				Color c = colorsProvider.getPaintColor( i, j);
				if( c == null){
					// Empty cells are painted white.
					c = defaultColor;
				}
				x = colAndGap * i;
				y = colAndGap * j;
				
				// Add the padding size
				x += paddingSize;
				y += paddingSize;
				g.setColor( c);
				g.fillRect( x,y, swatchSize, swatchSize);
			}
		}
    }

	/**
	 * Demo: click a cell to select it, then press a button to store that color there through the
	 * test provider, which triggers the repaint listener.
	 */
	public static void main(String[] args){
		JFrame f = new JFrame();
		f.setTitle("SavedColorsPanel Test");
		f.setSize(new Dimension(200,200));

		f.setLocation(400,400);
		f.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
	
		final SavedColorsPanel$TestSavedColorsProvider provider = new SavedColorsPanel$TestSavedColorsProvider();
		final SavedColorsPanel p = new SavedColorsPanel(provider);
		JButton redBtn = ToolPanelUI.getButton("make Red",null);
		redBtn.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed( ActionEvent ev){
				provider.setSelectedColor( new OnxColor( 255, 0, 0), "Red");
			}
		});
		
		JButton greenBtn = ToolPanelUI.getButton("make Green-Transparent", null);
		greenBtn.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed( ActionEvent ev){
				provider.setSelectedColor( new OnxColor( 0, 255, 0, 128), "Green-trans");
			}
		});
		
		JButton blueBtn = ToolPanelUI.getButton("make Blue", null);
		blueBtn.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed( ActionEvent ev){
				provider.setSelectedColor( new OnxColor( 0, 0, 255), "Blue");
			}
		});
		
		JPanel mainPanel = ToolPanelUI.getStackedBorderPanel();
		mainPanel.add(p, BorderLayout.CENTER);
		mainPanel.add(redBtn, BorderLayout.SOUTH);
		mainPanel.add(greenBtn, BorderLayout.SOUTH);
		mainPanel.add(blueBtn, BorderLayout.SOUTH);
		f.getContentPane().add(mainPanel);
		f.setVisible(true);
	}
}
