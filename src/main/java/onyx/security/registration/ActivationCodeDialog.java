/*
 * Collects an activation code, passes it to the security provider's unlockLicense, and reports the
 * outcome. The accept button stays disabled until the field holds non-blank text. Because
 * dispose-on-action is off, the dialog stays open until the task started in accept, or cancel,
 * disposes it. accept runs the unlock inside a ProgressDialog task and maps a SecurityException
 * error code to a localized message. On success it decodes the returned bit mask into a license
 * type, a version and an option list, then saves the system profile. With shutdownOnClose set,
 * closing the window, cancelling and accepting each end the process.
 */
package onyx.security.registration;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.framework.controls.HyperlinkPane;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.ProgressDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.jni.exceptions.SecurityException;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.security.provider.ProviderFactory;

public class ActivationCodeDialog extends BasicDialog implements DialogListener {
	
	JTextField			activationField;
	
	/**
	 * Reset to false before each unlock attempt and set true only when unlockLicense returns
	 * without throwing.
	 */
	boolean				unlockResult;
	/**
	 * When true, cancel, accept and the window-closed listener all call System.exit.
	 */
	private boolean		shutdownOnClose;
	
	public ActivationCodeDialog( Component parent ) {
		this(parent, false);
	}

	public ActivationCodeDialog( Component parent, boolean shutdownOnClose ) {
		super( parent, true );

		this.shutdownOnClose = shutdownOnClose;
		
		setTitle( getString("product_activation"));
		
		setAcceptVisible( true );
		setCancelVisible( true );
		setDefaultButton( 0 );
		enableAcceptButton( false );
		// Keeps the dialog open after accept so it can show results; disposal happens at the end
		// of the progress task or in cancel.
		setDisposeOnAction( false );
		
		JPanel panel = new TransPanel( new StackedBorderLayout( 0, 20 ));
		panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));

		panel.add( new JLabel( getString("enter_activation") ), "NorthCenter" );
		
		activationField = new JTextField( 20 );
		activationField.addKeyListener( new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				// Re-evaluated on every key release, so typing only spaces keeps accept disabled.
				enableAcceptButton( (activationField.getText().trim().isEmpty() == false) );
				
			}
		} );
		panel.add( activationField, "NorthCenter" );
		
		panel.add( new JLabel( getString("request_click") ), "NorthCenter" );
		
		try {
			panel.add( new HyperlinkPane( "http://activate.vendor.example", null ), "NorthCenter" );
		} catch (IOException e) {
			// ignore
		}
		
		setView( panel );
		setListener( this );
		
		if (shutdownOnClose)
			setWindowListener( new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
					System.exit( 0 );
				}	
			} );
		
		setPosition( WindowPosition.CENTER );
		setWindowPosition();
	}
	
	static String getString(String key) {
		return RegistrationApp.getString( key );
	}

	public void accept() {
		String activationCode = activationField.getText().trim();
		
		// Second check on the trimmed text; a blank code shows a message and leaves the dialog
		// open.
		if (activationCode.isEmpty()) {
			MessageDialog md = new MessageDialog( getRootPane(), getString("activation_missing"), null, 0, true, true);
			md.showDialog( true );
			return;
		}
		
		// The current cursor is saved so the task can restore it before disposing the dialog.
		Cursor cursor = getCursor();
		setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
		

		unlockResult = false;
		new ProgressDialog(parent, getString( "processing" ), null, false) {

			@Override
			public void doTask() {
				// -1 marks failure; it stays -1 when unlockLicense throws, which suppresses the
				// success report below.
				int result = -1;
				MessageDialog md = null;
				try {
					result = ProviderFactory.getProvider().unlockLicense(activationCode, false);
					unlockResult = true;
				} catch (SecurityException e) {
					int errorCode = e.getErrorCode();
					
					result = -1;

					// Message lookup falls back in three steps: the error_ key for this code, then
					// the error_depricated key if that lookup returns null or throws, and finally
					// the exception's own message.
					try {
						// retrieve "error_#" for errorCode #
						String message = getString("error_" + errorCode);
						if (message == null)
							message = getString("error_depricated");
						md = new MessageDialog( ActivationCodeDialog.this.parent, message, null, 0 );
					} catch (Exception ex) {
						try {
							String message = getString("error_depricated");
							md = new MessageDialog( ActivationCodeDialog.this.parent, message, null, 0 );
						} catch (Exception ex1) {
							md = new MessageDialog( ActivationCodeDialog.this.parent, e.getMessage(), null, 0 );
						}
					}
				}
				finally {
					// Runs whether or not the unlock threw, so the progress dialog closes before
					// any result dialog appears.
					close();
				}
				
				if (md != null )
					md.showDialog( true );
				
				if (result != -1) {
					// Report the license type, version and enabled options of the unlocked license
					ArrayList<String> messages = new ArrayList<String>();

					// Each set bit adds one localized option name; for example, result 0x04000003
					// adds RSA and Decrypt.
					int pos = result;
					if ((pos & 0x0001) != 0)
						messages.add( getString("RSA") );
					if ((pos & 0x0002) != 0)
						messages.add( getString("Decrypt") );
					if ((pos & 0x0004) != 0)
						messages.add( getString("16Bit") );
					if ((pos & 0x0008) != 0)
						messages.add( getString("Metadata") );
					if ((pos & 0x0010) != 0)
						messages.add( getString("Download") );
					if ((pos & 0x0020) != 0)
						messages.add( getString("Md3x") );
					if ((pos & 0x0040) != 0)
						messages.add( getString("Onyx") );
					if ((pos & 0x0080) != 0)
						messages.add( getString("OnySix") );
					if ((pos & 0x0100) != 0)
						messages.add( getString("Promise") );
					if ((pos & 0x0200) != 0)
						messages.add( getString("FileType") );
					if ((pos & 0x0400) != 0)
						messages.add( getString("Calibration") );
					if ((pos & 0x0800) != 0)
						messages.add( getString("Shutdown") );
					if ((pos & 0x10000) != 0)
						messages.add( getString("Jreport") );
					if ((pos & 0x100000) != 0)
						messages.add( getString("Integration") );

					String licenseType = "";
					// Bit 31 clear means the pro variant, and isServer tests bit 25, since 0x0400
					// shifted left by 15 is 0x02000000. For 0x04000003 both bits are clear, so the
					// type is onyx_pro.
					pos = (result >> 31) & 0x01;
					boolean isPro = ((pos & 0x01) == 0);
					boolean isServer = (((result >> 15) & 0x0400) != 0);
					if (isServer)
						licenseType = isPro ? getString("enterprise_server") : getString("server");
					else
						licenseType = isPro ? getString("onyx_pro") : getString("onyx_standard");
					
					// Bits 25 to 29 give the major version; 0x04000003 shifted right by 25 is 2,
					// shown as 2.x.
					pos = (result >> 25) & 0x1F;
					String version = pos + ".x"; 
					
					String message = getString("activation_success") + licenseType + '\n'
                     					    + getString("version") + version + '\n' + '\n'
                     						+ getString("enabled_options") + '\n';
					
					for (String option: messages) {
						message = message + "  " + option + '\n';
					}
					message += '\n';
					
					message += getString("restart");

					md = new MessageDialog( ActivationCodeDialog.this.parent, message, null, 1 );
					// A failure to save the profile is ignored, so the success message is still
					// shown.
					try {
						ProviderFactory.getProvider().saveOnyxSystemProfile( null, false );
					} catch (Exception e) {
					}
					md.showDialog( true );
				}

				// Restores the cursor saved before the task and closes the activation dialog on
				// both success and failure.
				ActivationCodeDialog.this.setCursor( cursor );
				ActivationCodeDialog.this.dispose();
			}

		};

		// Exits right after the progress dialog is created when shutdownOnClose is set.
		if (shutdownOnClose)
			System.exit( 0 );
	}
	
	/**
	 * Disposes first, then ends the process only for the shutdownOnClose variant.
	 */
	public void cancel() {
		dispose();

		if (shutdownOnClose)
			System.exit( 0 );
	}

	public void help() {
	}
	
}
