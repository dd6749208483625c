/*
 * Shows trial-license expiry dialogs. showWarning acts only when a HaspSrmProvider instance exists
 * and reports a trial. It then compares the provider's expiration date with the current time in
 * seconds and opens either a warning with the remaining count or the expired dialog. The expired
 * dialog ends the process when its window closes or when cancel is pressed, while its accept
 * button only disposes it.
 */
package onyx.security.registration;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TextLabel;
import onyx.framework.controls.TransPanel;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.haspsrm.HaspSrmProvider;

public abstract class Expiration {

	public static void showWarning(FeatureDefinition fdef) {
		IProvider provider = OnyxSecurityManager.getProvider();
		HaspSrmProvider hsp = HaspSrmProvider.getInstance();
		
		if ((hsp != null) && hsp.isTrial()) {
			// Expiration is treated as seconds since the epoch; an expiration 3600 seconds ahead
			// gives timeleft 3600, and zero or less picks the expired dialog.
			double now_s = System.currentTimeMillis() / 1000.0; // seconds past epoch
			int timeleft =  (int) (provider.getLicenseExpirationDate() - now_s);
			if (timeleft <= 0) {
				ExpiredDialog ed = new ExpiredDialog();
				ed.showDialog( true );
			} else {
				WarningDialog wd = new WarningDialog(timeleft);
				wd.showDialog( true );
			}
		}
	}

	public static void showExpiredDialog() {
		ExpiredDialog ed = new ExpiredDialog();
		ed.showDialog( true );
	}
	
	@SuppressWarnings("serial")
	static class WarningDialog extends BasicDialog {
		
		WarningDialog(int timeleft) {
			setTitle( getString("demo"));
			
			JPanel panel = new TransPanel();
			panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
			panel.add( new JLabel( String.format( getString("demo_remaining_fmt"), timeleft ) ));
			setAcceptVisible( true );
			setDefaultButton( 0 );
			
			
			setView( panel );
		}
	}
	
	@SuppressWarnings("serial")
	static class ExpiredDialog extends BasicDialog implements DialogListener {
		/**
		 * Has no parent and is modal; the accept button is relabelled with the activate string.
		 */
		ExpiredDialog() {
			super( null, true );

			setTitle( getString("demo_expired"));
			setAcceptText( getString("activate"));
			setAcceptVisible( true );
			setCancelVisible( true );

			setDefaultButton( 0 );
			
			JPanel panel = new TransPanel();
			panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
			panel.add(new TextLabel( getString("expired_text"), 5, 40));
			
			setView( panel );
			setListener( this );
			
			// Closing this window exits the application.
			setWindowListener( new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					System.exit( 0 );
				}
			} );
			
			setPosition( WindowPosition.CENTER );
			setWindowPosition();
		}

		/**
		 * Only disposes the dialog, whereas cancel exits the process.
		 */
		public void accept() {
			dispose();
		}

		public void cancel() {
			System.exit( 0 );
			
		}

		public void help() {
		}
	}
	
	static String getString(String key) {
		return RegistrationApp.getString( key );
	}
}
