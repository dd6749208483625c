/*
 * Dialog that lists the spots held in the shared listModel and lets the user insert, edit, remove
 * and reorder them. Each action changes listModel and, when the media has a color info, that color
 * info as well, so the two keep the same order. Accepting closes the dialog and refreshes the spot
 * count. The JList created here is stored on the shared step as spotList, which editSpot and
 * saveChanges read later.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;
import onyx.printer.ColorInfo;

class BasicSettingsStep$SpotListDialog extends BasicDialog implements ActionListener, BasicDialog.DialogListener {

	/**
	 * All buttons start disabled through createButton, and except for insert they follow the list
	 * selection.
	 */
	private JButton insertSpotBtn;
	JButton editSpotBtn;
	
	JButton removeSpotBtn;
	JButton moveUpBtn;
	JButton moveDownBtn;
	final BasicSettingsStep settings;
	BasicSettingsStep$SpotListDialog(BasicSettingsStep settings) {
		super(true);
		this.settings = settings;
		this.setAcceptVisible(true);
		this.setCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setDefaultButton(0);
		this.setDisposeOnAction(false);
		this.setIconsOnButtons(false);
		this.setTitle(BasicSettingsStep.getString("spot_color_setup"));
		
		TransPanel pnlMain = new TransPanel();
		pnlMain.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.X_AXIS));
		 //clear any existing listeners of settings.spotList
		if(settings.spotList != null) {
			 // The old list's mouse listeners are removed before a new list replaces it, so the
			 // old list no longer triggers editSpot on a double-click.
			 MouseListener[] mouseListenerArray = settings.spotList.getMouseListeners();
			 if(mouseListenerArray != null) {
				 for(MouseListener temp:mouseListenerArray) {
					 settings.spotList.removeMouseListener(temp);
				 }
			 }
		 }
        // The new list shares listModel with the step, so changes made by updateSpots, loadSpots
        // and this dialog all show in it.
        settings.spotList  = new JList(settings.listModel);
        settings.spotList.addMouseListener(new MouseAdapter() {
        	// A double-click edits the selected spot through the same path as the edit button,
        	// except that the color info's order is not recopied afterward.
        	public void mouseClicked(MouseEvent e) {
        		if (e.getClickCount() == 2) {
        			settings.editSpot();
        		}
        	}
        });
        
        settings.spotList.setCellRenderer(new BasicSettingsStep$SpotListRenderer(settings));
		
		settings.spotList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		Dimension spotColorTabDim = new Dimension(300,300);
		settings.spotList.setPreferredSize(spotColorTabDim);
		settings.spotList.setMinimumSize(spotColorTabDim);
		settings.spotList.setMaximumSize(spotColorTabDim);
		settings.spotList.setSize(spotColorTabDim);
 
        settings.spotList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				SpotDefinition def = (SpotDefinition) settings.spotList.getSelectedValue();
				if (def != null) {
					// Every button except insert needs a selected spot, so those are enabled or
					// disabled together with the selection; insert stays enabled.
					insertSpotBtn.setEnabled(true);
					editSpotBtn.setEnabled(true);
					removeSpotBtn.setEnabled(true);
					moveUpBtn.setEnabled(true);
					moveDownBtn.setEnabled(true);
				}else{
					insertSpotBtn.setEnabled(true);
					editSpotBtn.setEnabled(false);
					removeSpotBtn.setEnabled(false);
					moveUpBtn.setEnabled(false);
					moveDownBtn.setEnabled(false);

				}
				
			}

        });
		pnlMain.add(new JScrollPane(settings.spotList));
		
		
		TransPanel buttonPanel = new TransPanel();
		buttonPanel.setLayout(new StackedBorderLayout(5, 5));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		
		
		
		// createButton disables every button it creates, so insert, which needs no selection, is
		// enabled immediately.
		insertSpotBtn = createButton("insert");
		insertSpotBtn.setEnabled(true);
		editSpotBtn = createButton("edit");
		removeSpotBtn = createButton("delete");
		
		moveUpBtn = createButton("move_up");
		moveDownBtn = createButton("move_down");
		
		buttonPanel.add(insertSpotBtn, BorderLayout.NORTH);
		buttonPanel.add(editSpotBtn, BorderLayout.NORTH);
		buttonPanel.add(removeSpotBtn, BorderLayout.NORTH);
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(moveUpBtn, BorderLayout.NORTH);
		buttonPanel.add(moveDownBtn, BorderLayout.NORTH);
		
		pnlMain.add(buttonPanel);
		pnlMain.add(Box.createHorizontalGlue());
		this.setView(pnlMain);
		this.setListener(this);
	}

	/**
	 * Override dialog's accept method, to dispose the dialog 
	 */
	public void accept() {	  
		// Every spot change was already applied as each button was used, so accepting only closes
		// the dialog and refreshes the count. cancel and help are empty, so no change is undone.
		this.dispose();
		settings.spotColorsStep.updateSpotCount();
	}

	/**
	 * Override dialog's cancel method
	 */
	public void cancel() {}
	
	/**
	 * Override dialog's help method
	 */
	public void help() {}
	
	
	/**
	 * Labels the button from the resource key, routes its clicks to this dialog and starts it
	 * disabled.
	 */
	private JButton createButton(String keyName) {
		JButton btn = new JButton(BasicSettingsStep.getString(keyName));
		btn.addActionListener(this);
		btn.setEnabled(false);
		return btn;
	}
	
	
	
	/**
	 * Dispatches on the source button; each branch acts on the spot list and the media's color
	 * info.
	 */
	public void actionPerformed(ActionEvent event) {
	
		if (event.getSource().equals(insertSpotBtn)) {
			//Insert a new spot
			
			ColorInfo ci = settings.getColorInfo();
			if (ci == null)
				return;
			
			// A color info with 12 or more colors, spots included, gets no new spot; the refusal
			// is only logged.
			if (ci.getNumColors() >= 12) {
				ErrorLog.getInstance().logInfo("Only 12 process colors can be created. No more spots can be added");
				return;	
			}
			// The new spot gets the color info's next spot name and a random color, and it is
			// added to both the color info and the list before validation.
			SpotDefinition spotDef = settings.newSpot(ci, null, null, null, null);	
			ci.addSpotDefinition(spotDef, true);
			settings.listModel.addElement(spotDef);
			settings.insertedSpots++;
			
			settings.validateColorSetup(ci);
		}else if (event.getSource().equals(removeSpotBtn)) {
			//remove  spot

			SpotDefinition spotDef = (SpotDefinition) settings.spotList.getSelectedValue();
			int i = settings.spotList.getSelectedIndex();
			if (spotDef != null) {
				settings.insertedSpots--;
				
				// The spot is removed from the media's color info directly, not through
				// getColorInfo, so with no color info only the list changes.
				ColorInfo ciToUse = settings.media.getColorInfo();
				if (ciToUse != null) {
					ciToUse.removeSpotDefinition(spotDef, settings.insertedSpots >= 0);
					settings.validateColorSetup(ciToUse);
				}
	
				settings.listModel.removeElement(spotDef);
				// The selection stays at the same index, or moves to the new last row when the
				// last row was removed. With three rows, removing index 2 selects index 1, and
				// removing index 0 selects the row that moved into index 0. Removing the only row
				// selects -1.
				if (i >= settings.listModel.getSize()) {
					settings.spotList.setSelectedIndex(i - 1);
				}else {
					settings.spotList.setSelectedIndex(i);
				}
			}

		} else if (event.getSource().equals(editSpotBtn)) {
			//edit spots
			settings.editSpot();
			
			// editSpot changes the selected definition object in place, and then the list's full
			// order is copied into the color info.
			ColorInfo ciToUse = settings.media.getColorInfo();
			if (ciToUse != null) {
				ArrayList<SpotDefinition> defs = new ArrayList<SpotDefinition>();
				for (int i=0; i<settings.listModel.getSize(); i++) {
					defs.add((SpotDefinition)settings.listModel.get(i));
				}
				ciToUse.setSpotDefinitions(defs);
			}
		} else if(event.getSource().equals(moveUpBtn)) {
			//move spot up
			SpotDefinition spot = (SpotDefinition) settings.spotList.getSelectedValue();
			if (spot != null) {
				// Moves the selected spot one row up, for example from index 2 to 1, and keeps it
				// selected; row 0 stays put. The color info then receives the list's order.
				int index = settings.listModel.indexOf(spot);
				if (index > 0) {
					settings.listModel.removeElement(spot);
					settings.listModel.add(index - 1, spot);
					settings.spotList.setSelectedIndex(index - 1);		
					
					ColorInfo ciToUse = settings.media.getColorInfo();
					if (ciToUse != null) {
						ArrayList<SpotDefinition> list = new ArrayList<SpotDefinition>();
						for (int x = 0; x < settings.listModel.getSize(); x++) {
							list.add((SpotDefinition) settings.listModel.get(x));
						}
						ciToUse.setSpotDefinitions(list);
					}
				}
			}		
		}else if(event.getSource().equals(moveDownBtn)) {
			//move one spot down
			SpotDefinition spot = (SpotDefinition) settings.spotList.getSelectedValue();
			if (spot != null) {
				int index = settings.listModel.indexOf(spot);
				// Mirror of move up; the last row stays put.
				if (index < (settings.listModel.size() - 1)) {
					settings.listModel.removeElement(spot);
					settings.listModel.add(index + 1, spot);
					settings.spotList.setSelectedIndex(index + 1);		
					
					ColorInfo ciToUse = settings.media.getColorInfo();
					if (ciToUse != null) {
						ArrayList<SpotDefinition> list = new ArrayList<SpotDefinition>();
						for (int x = 0; x < settings.listModel.getSize(); x++) {
							list.add((SpotDefinition) settings.listModel.get(x));
						}
						ciToUse.setSpotDefinitions(list);
					}
				}
			}
		} else {
			// Any other source goes to BasicDialog's own handler.
			super.actionPerformed(event);
		}
	}
}
