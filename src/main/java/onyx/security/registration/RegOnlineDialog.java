/*
 * Online variant of the user-info dialog. It loads the user's details through retrieveUserInfo on
 * construction and, on accept, validates them and sends them with sendRequestRegister. Native
 * failures during loading open RegOfflineDialog with the parsed error code, and a missing native
 * library shows a message; both clear isOnlineOK.
 */
package onyx.security.registration;

import java.awt.Component;
import java.awt.Cursor;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.StringUtils;
import onyx.jnit.NativeException;

/**
 * Displays user registration information and sends it to the server.
 * 
 */
@SuppressWarnings("serial")
public class RegOnlineDialog extends UserInfoDialog {
	
	/**
	 * Selects the instruction text and the confirmation message, and is passed on to
	 * sendRequestRegister.
	 */
	private boolean isRegistered;
	
	public RegOnlineDialog(Component parent, boolean isRegistered) {
		super( parent );
		this.isRegistered = isRegistered;
		
		setTitle( getString( "registrationAppName" ));
		
		String instruction;
		if (isRegistered)
			instruction = StringUtils.parseLineBreaks( getString( "registered_instruction" ));
		else
			instruction = getString( "instruction" );
		
		uiPanel = new UserInfoDialogUI( this, instruction, true );
		setView( uiPanel );
		this.pack();
		
		// Called last, after the view is set and packed, so the panel exists when loadData fills
		// it.
		getUserInfo();
	}
	
	public void getUserInfo() {
		try {
			retrieveUserInfo( userInfo );
			uiPanel.loadData( userInfo );
		} catch (NativeException e) {
			// The exception message must start with a numeric code followed by a space; a message
			// starting 12029 gives 12029 for the offline dialog.
			String[] tokens = e.getMessage().split( " " );
			int errorCode = Integer.parseInt( tokens[0] );
			RegOfflineDialog rod = new RegOfflineDialog( (Component) parent, userInfo.serialNumber, errorCode );
			rod.showDialog( true );
			// Online retrieval was not successful or the call failed
			isOnlineOK = false;
		} catch (UnsatisfiedLinkError e) {
			String message = getString("no_native_lib") + '\n' + "OnxHttpDll";
			MessageDialog md = new MessageDialog( message, "", 0 );
			md.showDialog( true );
			
			isOnlineOK = false;
		}
	}
	
	public void accept() {
		// online registration submitted
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
		boolean ok = submit();
		setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
		
		// On failure the dialog stays open so the user can correct and resubmit.
		if (ok) {
			if (isRegistered) {
				MessageDialog md = new MessageDialog( StringUtils.parseLineBreaks( getString( "update_sent" )), "", 1 );
				md.showDialog( true );
			} else {
				MessageDialog md = new MessageDialog( StringUtils.parseLineBreaks( getString( "request_sent" )), "", 1 );
				md.showDialog( true );
			}
			
			dispose();
		}
	}
	
	public boolean submit() {
		if (!verifyInfo()) {
			String message = StringUtils.parseLineBreaks( getString( "please_correct" ));
			MessageDialog md = new MessageDialog( message, "", 2 );
			md.showDialog( true );
			return false;
		}
		
		uiPanel.showStatus( getString( "connecting" ));
		// Copies the edited fields into userInfo before sending.
		uiPanel.updateData( userInfo );
		
		try {
			sendRequestRegister( userInfo, isRegistered );
		} catch (Exception e) {
			String message = e.getMessage();			
			// Error number is the message's first word, so a message starting with 42 and a space
			// yields 42, which is formatted into reg_error_fmt.
			String firstWord = message.substring(0, message.indexOf(' '));
			int errorNo = Integer.parseInt(firstWord);
			
			Integer[] args = {errorNo};
			String fmt = String.format(getString("reg_error_fmt"), (Object[]) args);
			
			MessageDialog md = new MessageDialog( fmt, "", 0 );
			md.showDialog( true );
			return false;
		} finally {
			// Clears the connecting status on success and failure alike.
			uiPanel.showStatus(null);
		}
		
		return true;
	}
}
