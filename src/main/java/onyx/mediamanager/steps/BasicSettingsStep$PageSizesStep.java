/*
 * Shows the active printer's enabled page sizes as a check-box table inside an optional wizard
 * step; the table model reads and writes the media's page sizes through the shared
 * BasicSettingsStep. The table and its scroll pane are stored on that shared step. setMedia swaps
 * a freshly built table into the existing scroll pane, so the constructor must have run first.
 * pageSizeChecked reports the current check marks for backup.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.OnyxTable;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;

class BasicSettingsStep$PageSizesStep extends BasicStep {


		final BasicSettingsStep settings;
		BasicSettingsStep$PageSizesStep(BasicSettingsStep settings) {
			super(settings.wizard, settings);
			this.settings = settings;
			JPanel stepMain = new TransPanel(
					new StackedBorderLayout(5, 5));
			stepMain.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			StepProgressPanel pnlStepUI = new StepProgressPanel(-1,
					BasicSettingsStep.getString("page_sizes_select"));
			pnlStepUI.setOptional(true, null);
			// The model reads settings.media and savedPageRows while it is built, so the table
			// reflects the media that is current at this moment.
			CheckBoxTable table = new CheckBoxTable(new BasicSettingsStep$PageSizesStep$PageSizeTableModel(this));
			settings.pagesTable = table;

			// Resize the enable column
			JTableHeader th = table.getTableHeader();
			if (th != null) {
				TableColumnModel tcm = th.getColumnModel();
				if (tcm != null) {
					int colCount = tcm.getColumnCount();
					if (colCount > 0) {
						TableColumn tc = tcm.getColumn(0);
						if (tc != null) {
							// Only the check-box column is capped at 50 pixels; the name column
							// takes the remaining width.
							tc.setMaxWidth(50);
						}
					}
				}
			}
			table.setIntercellSpacing(new Dimension(4,2));
			table.setPreferredScrollableViewportSize(BasicSettingsStep.SCROLL_SIZE);
			table.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
			// Rows are 4 pixels taller than the table's default height.
			table.setRowHeight(table.getRowHeight() + 4);

			settings.scroll = new JScrollPane(table);
			settings.scroll.setBorder(BorderFactory.createEmptyBorder(0, 28, 0, 24));
			settings.scroll.setOpaque(false);
			pnlStepUI.add(settings.scroll, BorderLayout.NORTH);
			stepMain.add(pnlStepUI, BorderLayout.CENTER);
			this.stepUI = stepMain;

		}

		@Override
		public String getHeadline() {
			return BasicSettingsStep.getString("page_sizes");
		}

		/**
		 * This method is used to set the name of this media step.
		 * 
		 * @return A string for the name of media settings
		 */
		public String getName() {
			return BasicSettingsStep.getString("page_sizes");
		}

		/** {@inheritDoc} */
		@Override
		public StepState getState() {
			return StepState.COMPLETED;
		}

		/**
		 * pMedia is ignored; the new model reads settings.media, which BasicSettingsStep.setMedia
		 * assigns before calling here. The new table replaces the old one both as the scroll
		 * pane's view and as settings.pagesTable.
		 */
		public void setMedia(IMedia pMedia) {
			CheckBoxTable table = new CheckBoxTable(new BasicSettingsStep$PageSizesStep$PageSizeTableModel(this));
			settings.pagesTable = table;
			// Resize the enable column
			JTableHeader th = table.getTableHeader();
			TableColumnModel tcm = th.getColumnModel();
			TableColumn tc = tcm.getColumn(0);
			tc.setMaxWidth(50);
			settings.scroll.setViewportView(table);
			table.setPreferredScrollableViewportSize(BasicSettingsStep.SCROLL_SIZE);
		}

		/**
		 * This method is used to check to see which rows are checked.
		 * 
		 * @return boolean array of which rows were checked
		 */
		public boolean[] pageSizeChecked() {
			// Returns one flag per row, in row order, read from the check-box column. Returns null
			// before any table exists. Each cell must hold a Boolean, because it is unboxed.
			if (settings.pagesTable == null)
				return null;
			else {
				int rowCount = settings.pagesTable.getRowCount();
				boolean[] boolArray = new boolean[rowCount];

				for (int row = 0; row < rowCount; row++) {
					Boolean checked = (Boolean) settings.pagesTable.getValueAt(row, 0);
					boolArray[row] = checked.booleanValue();
				}
				return boolArray;
			}
		}
	}
