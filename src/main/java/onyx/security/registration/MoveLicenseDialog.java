/*
 * Builds a modal warning dialog, titled with the manage_license string, that shows the
 * move_warning text before a license is moved, with accept and cancel buttons. Both actions only
 * dispose the dialog, and the class keeps no record of which button was pressed.
 */
package onyx.security.registration;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.framework.controls.TextLabel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Displays a warning before the license is moved.
 *
 */
@SuppressWarnings("serial")
public class MoveLicenseDialog extends BasicDialog implements DialogListener {

	public MoveLicenseDialog(Component parent) {
		super( parent, true );
		setAcceptVisible( true );
		setDefaultButton( 0 );
		setCancelVisible( true );
		setTitle( RegistrationApp.getString( "manage_license" ));
		
		JPanel panel = new TransPanel( new StackedBorderLayout());
		panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
		panel.add( new TextLabel( RegistrationApp.getString( "move_warning" ), 4, 40 ), "NorthCenter" );
		
		setView( panel );
		setListener( this );
	}

	public void accept() {
		dispose();
	}

	@Override
	public void cancel() {
		dispose();
	}

	@Override
	public void help() {
	}

}
