package onyx.cutters.ioline;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * A bounded integer setting sent to the cutter as its command text followed by the current value.
 * Each Proxy shows a spinner limited to min..max in steps of stepSize.
 */
public class IolineBoundedRangeSetting implements IVisualProxyProvider
{

	// MEMBER VARIABLES ******************************************************************

	// settings
	protected int min;
	protected int max;
	protected int stepSize;
	protected int value;
	/**
	 * Transient members are rebuilt by initTransients, so they are not carried over when the
	 * object is restored.
	 */
	private transient VisualProxyManager proxyManager;
	private transient IActiveObjectDelegate activeDelegate;

	// ui
	public static final UIProperty CONFIGURATION_UI = new 
		UIProperty( "IolineBoundedRangeSetting.CONFIGURATION_UI" );

	private String command;
	private String name;


	// CONSTRUCTOR ***********************************************************************
	
	private IolineBoundedRangeSetting()
	{
		// The no-argument constructor sets only the transients and leaves the other fields at
		// their defaults.
		initTransients();
	}

	public IolineBoundedRangeSetting( String command, String name,
		int min, int max,  int value, int stepSize )
	{
		proxyManager = new VisualProxyManager();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();

		this.min = min;
		this.max = max;
		this.stepSize = stepSize;
		this.value = value;
		this.command = command;
		this.name = name;
	}

	/**
	 * This must be called after restoring a saved instance, or proxyManager and activeDelegate
	 * stay null.
	 */
	public void initTransients()
	{
		proxyManager = new VisualProxyManager();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}


	// PUBLIC METHODS ********************************************************************

	/**
	 * {@inheritDoc}
	 * This component provides a single editable JSpinner (Java GUI widget).
	 */
	public JComponent createProxy( UIProperty property, UIType type )
	{

		if ( property == CONFIGURATION_UI )
		{
			// Only CONFIGURATION_UI gets a live spinner registered for updates. Any other property
			// gets an empty panel that never changes.
			return proxyManager.addProxy( new Proxy() );
		} else
			return new JPanel();

	}

	/**
	* Returns the receiver as a ByteString -- ignores proxies.
	* This will be used as the setting for the attached force hardware
	* device.
	*/
	public ByteString toByteString()
	{
		// The value is appended straight after the command with no separator. For example, "SF"
		// with value 50 gives "SF50".
		return new ByteString( command + value );
	}
	
	/**
	* Sets to the given value.  Uses active object pattern to set the
	* internal value, then calls update for all proxies.
	*/
	private void setValue( final int value1 )
	{
		// When the call is handed to the active thread, that thread calls this method again with
		// the same value. The queueing call must return false on that second pass, or the value is
		// never stored.
		boolean queued = activeDelegate.queueActiveMethod( new IActiveMessage() {
			public void performAction() {
				IolineBoundedRangeSetting.this.setValue(value1);

			}
		} );
		if (queued)
			{ return; }

		// The value is stored and proxies refreshed only on the pass that was not queued.
		this.value = value1;
		proxyManager.updateProxies();
	}

	public String getName()
	{
		return name;
	}


	// INNER CLASSES *********************************************************************

	/**
	* UI component
	*/
	private class Proxy extends JSpinner 
		implements ChangeListener, IVisualProxy
	{

		/**
		 * The first updateProxy builds the model, and later calls only copy the current value.
		 */
		private boolean constructed = false;
		private boolean updating = false;

		public Proxy()
		{
			super();

			// follow Proxy object pattern -- call updateProxy first
			updateProxy( new Object() );
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy( Object update )
		{
			if ( !constructed )
			{
				constructed = true;
				setOpaque( false );

				// create our model
				setModel( new SpinnerNumberModel( value, min, max, stepSize ) );
				addChangeListener( this );
			} else
			{
				// While the outer value is being copied in, the updating flag stops stateChanged
				// from sending it back.
				updating = true;
				setValue( value );
				updating = false;
			}
		}
		
		public void stateChanged( ChangeEvent event )
		{
			if ( updating )
				{ return; }
		
			// A spinner edit starts the outer setValue, which updates every proxy, including this
			// one.
			IolineBoundedRangeSetting.this.setValue( (Integer)getModel().getValue() );
		}

	}


}
