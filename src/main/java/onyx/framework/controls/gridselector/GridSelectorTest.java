/*
 * Builds a demo window that stacks four GridSelector instances: a one-row image grid, a
 * single-selection color grid with row and column headers, a multiple-selection color grid with no
 * headers, and a cap-selection grid built from a color-space swatch. The frame registers itself as
 * each grid's listener and prints the row and column of every selection event it receives. All
 * sizing and borders are set before pack, because the frame is sized from each grid's preferred
 * size.
 */
package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.utils.ImageUtil;

public class GridSelectorTest extends JFrame implements GridSelectionListener {

	/**
	 * Constructs a <code>GridSelectorTest</code>.
	 */
	public GridSelectorTest() {

		super();

		// Create main panel for components.
		JPanel mainPanel = new JPanel();
		// Y_AXIS stacks each caption label, strut and grid in the order they are added.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Build image grid.
		int rows = 1;
		int columns = 6;
		Image image = null;
		GridImageSelectable[][] imageCells = new GridImageSelectable[rows][columns];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// c % 3 cycles the three images: columns 0 and 3 get testImage01, 1 and 4 get
				// testImage02, 2 and 5 get testImage03. Each cell loads its image again.
				switch (c % 3) {
					case 1:
						image = ImageUtil.createImageIcon(this.getClass(), "testImage02.png").getImage();
					break;

					case 2:
						image = ImageUtil.createImageIcon(this.getClass(), "testImage03.png").getImage();
					break;

					case 0:
					default:
						image = ImageUtil.createImageIcon(this.getClass(), "testImage01.png").getImage();
					break;
				}
				imageCells[r][c] = new GridImageSelectable(image);
			}
		}
		// Setting the flag directly fires no event. In SINGLE_SELECTION_ROW mode a press on an
		// already-selected cell returns early, so clicking column 1 prints nothing until another
		// column is chosen first.
		imageCells[0][1].setSelected(true);

		// Build labels.
		String[] rowLabels = null;
		// Only column headers are supplied. The null row array leaves the grid without row labels,
		// so no row label width is reserved in sizing, painting or mouse mapping.
		String[] columnLabels = new String[columns];
		for (int c = 0; c < columns; c++) {
			columnLabels[c] = "Image " + c;
		}

		// Create image grid selector.
		GridSelector gridSelector = new GridSelector(imageCells, rowLabels,
			columnLabels, GridSelector.SINGLE_SELECTION_ROW);

		gridSelector.addGridSelectionListener(this);
		gridSelector.setGridBorder(BorderFactory.createLineBorder(Color.RED));
		gridSelector.drawGridBorder(true);
		// With the default spacing of 2, the preferred width is 6*60 + 5*2 = 370, plus 1 + 1 for
		// the red line border's insets, giving 372. The height is 60 + 24 for the column labels +
		// 2, giving 86.
		gridSelector.setCellSize(60, 60);
		gridSelector.setColumnLabelHeight(24);
		mainPanel.add(new JLabel("Single Image Selection"));
		mainPanel.add(gridSelector);

		// Build color selector cells swatch.
		rows = 4;
		columns = 20;
		GridColorSelectable[][] s = new GridColorSelectable[rows][columns];
		Color c0 = Color.red;
		for (int r = 0; r < rows; r++) {
			switch (r) {
				case 0: c0 = Color.red; break;
				case 1: c0 = Color.green; break;
				case 2: c0 = Color.blue; break;
				case 3: c0 = Color.white; break;
				default: break;
			}
			for (int c = 0; c < columns; c++) {
				// h falls linearly from 255 at column 0 to 0 at column 19. For example, c = 10
				// gives 255 - (int)(10/19*255) = 255 - 134 = 121. Dividing by columns - 1 makes
				// the last column reach exactly 0.
				int h = 255 - (int)(((double)c / (double)(columns - 1)) * 255);
				Color c1 = null;
				switch (r) {
					case 0:
						c1 = new Color(h, 255, 255);
					break;
					case 1:
						c1 = new Color(255, h, 255);
					break;
					case 2:
						c1 = new Color(255, 255, h);
					break;
					case 3:
						c1 = new Color(h, h, h);
					break;
					default:
					break;
				}
				s[r][c] = new GridColorSelectable(c1);
				// Every cell in a row shares that row's selection color, c0.
				s[r][c].setSelectionColor(c0);
			}
		}

		// Build the labels.
		String[] rowLabels2 = new String[]{"C", "M", "Y", "K"};
		String[] columnLabels2 = new String[columns];
		for (int c = 0; c < columns; c++) {
			// The headers run 5, 10, ... 100 across the 20 columns.
			columnLabels2[c] = Integer.toString((c + 1) * 5);
		}

		GridSelector gridSelector2 = new GridSelector(s, rowLabels2, columnLabels2,
			GridSelector.SINGLE_SELECTION_ROW);
		gridSelector2.addGridSelectionListener(this);
		// A border on the panel itself adds to getInsets. getPreferredSize adds those insets and
		// adjustMousePoint subtracts them, so presses still map onto the right cells.
		gridSelector2.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		gridSelector2.setCellSize(28, 28);
		gridSelector2.setGridBackground(Color.lightGray);
		gridSelector2.setGridBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		Font font = gridSelector2.getFont();
		gridSelector2.setFont(font.deriveFont(font.getStyle() | Font.BOLD, font.getSize()));
		mainPanel.add(Box.createVerticalStrut(8));
		mainPanel.add(new JLabel("Single Color Selection"));
		mainPanel.add(gridSelector2);

		// Create a multiple select color grid cells swatch.
		GridColorSelectable[][] s2 = new GridColorSelectable[rows][columns];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int h = 255 - (int)(((double)c / (double)(columns - 1)) * 255);
				Color c1 = null;
				switch (r) {
					case 0:
						c1 = new Color(255, h, h);
					break;
					case 1:
						c1 = new Color(h, 255, h);
					break;
					case 2:
						c1 = new Color(h, h, 255);
					break;
					case 3:
						c1 = new Color(h, h, h);
					break;
					default:
					break;
				}
				s2[r][c] = new GridColorSelectable(c1);
			}
		}

		// MULTIPLE_SELECTION toggles the pressed cell on each press, and mouseDragged returns
		// without selecting in this mode.
		GridSelector gridSelector3 = new GridSelector(s2, GridSelector.MULTIPLE_SELECTION);
		gridSelector3.addGridSelectionListener(this);
		gridSelector3.setCellSize(28, 28);
		mainPanel.add(Box.createVerticalStrut(8));
		mainPanel.add(new JLabel("Multiple Color Selection"));
		mainPanel.add(gridSelector3);

		// Create a grayscale cap grid swatch.
		columns = 20;
		String[] captions = new String[columns];
		for (int i = 0; i < columns; i++) {
			// 100.0 / 20 = 5.0, so the captions run from 5 (i = 0) to 100 (i = 19).
			captions[i] = Integer.toString((int)((i + 1) * (100.0 / columns)));
		}
		ColorSpace cs = OnxColorSpace.getInstance(3005);
		ColorSpaceSwatch grayScaleSwatch = new ColorSpaceSwatch(cs, captions.length, captions);
		ArrayList visibleRows = new ArrayList();
		visibleRows.add(Integer.valueOf(1));
		visibleRows.add(Integer.valueOf(3));
		grayScaleSwatch.setVisibleRows(visibleRows);
		GridSelector grayScaleSelector = new GridSelector(grayScaleSwatch, GridSelector.CAP_SELECTION_ROW);
		grayScaleSelector.addGridSelectionListener(this);
		grayScaleSelector.setCellSize(28, 28);
		grayScaleSelector.setGridBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// In CAP_SELECTION_ROW mode this selects column 10 of row 1 and marks columns 0 to 10 as
		// in cap range. Because the listener is already registered, it prints "row = 1, column =
		// 10". An out-of-range index would return silently.
		grayScaleSelector.selectCell(1, 10);
		mainPanel.add(Box.createVerticalStrut(8));
		mainPanel.add(new JLabel("Color Cap Selection"));
		mainPanel.add(grayScaleSelector);

		this.add(mainPanel);
		this.pack();
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setVisible(true);
	}


	/**
	 * Main.
	 */
	public static void main(String[] args) {

		new GridSelectorTest();
	}


	public void gridSelectionPerformed(GridSelectionEvent evt) {

		// evt.getRow and evt.getColumn carry the indices passed to the GridSelectionEvent
		// constructor by selectCell or setCellSelected.
		System.out.println("Grid Event: row = " +  evt.getRow() + ", column = " + evt.getColumn());
	}
}
