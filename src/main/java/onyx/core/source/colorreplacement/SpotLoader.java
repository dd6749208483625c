package onyx.core.source.colorreplacement;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.InvalidDataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ColorStrings;
import onyx.framework.utils.ErrorLog;

/**
 * Loads a list of spot colors from the CORE in a background thread. 
 * Presents a dialog until the spots are ready.
 * 
 */
@LanguageResourceKey("core/sourcetool/colorreplacement")
public class SpotLoader {
	/** The list of loaded spots. */
	/*packaged*/ static Vector<SpotColor> spots = null;
	/** The dialog shown while spots are being loaded. */
	private static BasicDialog spotDialog = null;

	static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(SpotLoader.class, key);
	}
	
	/**
	 * Returns a list of spot colors, although the method may show a dialog to
	 * let the user know to wait for the list to load.
	 * 
	 * @return The list of spot colors
	 */
	public static Vector<SpotColor> getSpots() {
		/* If a non-empty list of spots has been loaded before, return it */
		if (spots != null && spots.size() > 0)
			return spots;
		
		/* Show the dialog and wait for spots to load */
		if (spotDialog == null)
			spotDialog = new SpotLoadingDialog();
		// The dialog is modal, so this blocks until the loading thread disposes it or the user
		// closes it.
		spotDialog.showDialog(true);
		
		// Returns an empty list, never null, when loading failed or the dialog was closed early.
		if (spots == null)
			spots = new Vector<SpotColor>();
		return spots;
	}

	/** Loads the spot colors from the CORE */
	static native byte[] getSpotColors(); // Load names

	/** Shows a message in a dialog, as the spots are loading */
	static class SpotLoadingDialog extends BasicDialog {
		SpotLoadingDialog() {
			super(OnyxApp.getOwningFrame(), true);

			JPanel BackgroundPanel = new JPanel();
			BackgroundPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			BackgroundPanel.add(new ProgressStatusPanel(SpotLoader.getString("retrieving_spots"), true));
			setView(BackgroundPanel);

			// Closing the window only hides it; loading keeps running and may fill spots later.
			setWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					setVisible(false);
				}
			});
			
			/* Load the spots in a background thread, so the GUI thread
			 * stays free for other messages. */
			Thread loadingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] spotBlob;
					DataTree retrievedTree;
					try {
						spotBlob = getSpotColors(); // Load names
						ByteArrayDO byteSpotList = new ByteArrayDO(spotBlob);
						// Now pump the encoded spot list into a datatree
						try {
							retrievedTree = new DataTree(byteSpotList, new XMLDataTreeStrategy());
						} catch (IOException e) {
							ErrorLog.getInstance().logError("Unable to get spot names");
							closeDialog();
							return;
						} catch (InvalidDataTree e) {
							ErrorLog.getInstance().logError("Unable to get spot names");
							closeDialog();
							return;
						}
					} catch (Exception e) {
						closeDialog();
						return;
					}
					// We reach this point on success
					spots = new Vector<SpotColor>();
					for (String nodeName : retrievedTree.getNodeNames()) {
						Color tempColor = ColorStrings.getColor(retrievedTree.getNodeValue(nodeName));
						spots.add(new SpotColor(nodeName, tempColor));
					}
					// Spots are sorted by their natural order before the dialog closes, so callers
					// always get them in that order.
					Collections.sort(spots);
					closeDialog(); // close dialog
				}
			});
			loadingThread.start();
		}

		/** Disposes the dialog on the GUI thread and allows a later call to load again. */
		private void closeDialog() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					spotDialog = null;
					dispose();
				}
			});
		}
	}
}
