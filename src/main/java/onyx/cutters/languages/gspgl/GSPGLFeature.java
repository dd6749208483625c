package onyx.cutters.languages.gspgl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectMethod;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

public class GSPGLFeature
	implements IVisualProxyProvider
	{
        /**
         * Key under which this feature's configuration view is requested.
         */
        public static final UIProperty CONFIGURATION_UI =
            new UIProperty("onyx.cutters.languages.gspgl.GSPGLFeature.CONFIGURATION_UI");
        
        /*
         * Instance Data
         */
        
        // The ID of this feature
        private GSPGLFeature.ID featureID;
        
		// Whether this feature is enabled.
		boolean enabled;
		
		// Whether the user may configure this feature
		private boolean userConfigurable;
		
		/**
		 * Transient fields are rebuilt by initTransients, which every constructor runs through the
		 * private constructor.
		 */
		private transient VisualProxyManager proxyManager;
		private transient IActiveObjectDelegate activeDelegate;
		
		/*
		 * Constructors
		 */
		
		// Private 'null' constructor.  Only creates the transients.
		private GSPGLFeature()
			{
			//
			// Create all a priori transients
			//
			
			initTransients();
			}
			
		// Public constructor.
		public GSPGLFeature(	// What feature this object represents.
								final GSPGLFeature.ID featureID,
								// Whether the feature should enable.
								final boolean enabled,
								// Whether the user can configure this feature
							    final boolean userConfigurable	
												)
			{
			//
			// Create all a priori transients
			//
			
			this();
			
			//
			// Initialize our instance data.
			//
			
			this.featureID = featureID;
			this.enabled = enabled;
			this.userConfigurable = userConfigurable;
			}	
			
		/*
		 * The Name of the feature
		 */
		public String getName()
			{
			return getFeatureName(featureID);
			}			
			
		/*
		 * Initialize all transient information
		 */
		public void initTransients()
			{
			proxyManager = new VisualProxyManager();
			activeDelegate = ActiveObjectDelegate.getActiveDelegate();
			}
		
		/*
		 * Select Methods
		 */
		public boolean isEnabled()
			{
			return enabled;
			}
			
		public void setEnabled(final boolean newState)
			{
			// If the active delegate takes the call, it runs later on the delegate's thread, so
			// the field is not changed here and the caller returns at once.
			if (activeDelegate.queueActiveMethod(new IActiveObjectMethod()
				{
				public void callActiveMethod()
					{
					// On the delegate's thread this re-enters setEnabled under the delegate's
					// lock; a true result means it was handed on again synchronously instead.
					if (activeDelegate.queueSynchronousMethod(this)) return;
					synchronized(activeDelegate)
						{
						setEnabled(newState);
						}
					}
				}))
				{
				return;
				}
			// The field changes before the proxies refresh, so each check box reads the new state
			// in updateProxy.
			enabled = newState;
			proxyManager.updateProxies();
			}
			
		public boolean isUserConfigurable()
			{
			return userConfigurable;
			}
			
		/*
		 * Commands
		 */
		 
		// Enable. 
		public ByteString enableCommand()
			{
			// Capacity of 3; the enable command is a 0 byte followed by the feature's command
			// byte, e.g. SKEW_CONTROL gives 0, 3.
			return new ByteString(3).add(0).add(getCommand(featureID));
			}
		
		// Supports Command.
		public ByteString supportCommand()
			{
			// The supports query is 34, 0 and the command byte, e.g. JOB_SCALING gives 34, 0, 7.
			return new ByteString(3).add(34).add(0).add(getCommand(featureID));
			}
			
		/*
		 * Visual Proxy Methods
		 */
		public javax.swing.JComponent createProxy(	final UIProperty property,
                                                    final UIType type)
            {
            // Every call makes a new check box registered with the manager, so all of them refresh
            // together on a state change.
            return proxyManager.addProxy(new ConfigurationProxy());
            }
		

			
		/*
		 * Private members which convert from feature IDs to Command bytes
		 */
		private static byte getCommand(GSPGLFeature.ID id)
			{
			switch(id)
				{
				case AUTO_TARGET:			return 1;
					
				case MULTI_TARGET:			return 2;
				
				case SKEW_CONTROL:			return 3;
				
				case COVER_OPEN_SENSOR:		return 4;
				
				case MATERIAL_PRESENT_DETECTOR:	return 5;
					
				case MULTI_JOB_RUN_MODE:	return 6;
					
				case JOB_SCALING:			return 7;
				
				case SKEW_CONTROL_METHOD:   return 8;
				
				}
			// MAXIMUM_FEATURES and any unmapped ID fall through to command byte 0.
			return (byte)0;
			}
		private static String getFeatureName(GSPGLFeature.ID id)
			{
			return id.toString();
			}
			
		/*
		 * Feature IDs
		 */
		enum ID
			{
			AUTO_TARGET,
			MULTI_TARGET,
			SKEW_CONTROL,
			COVER_OPEN_SENSOR,
			MATERIAL_PRESENT_DETECTOR,
			MULTI_JOB_RUN_MODE,
			JOB_SCALING,
			SKEW_CONTROL_METHOD,
			/**
			 * MAXIMUM_FEATURES has no command byte and maps to 0 in getCommand.
			 */
			MAXIMUM_FEATURES,
			}
		
		/*
		 * Check box proxy showing whether this feature is enabled
		 */
		public class ConfigurationProxy
			extends JCheckBox
			implements ActionListener, IVisualProxy
			{
			// Whether or not we are updating the proxy.  
			// We check this whenever we receive an action,
			// and abort the action if we're updating
		    private boolean updating = false;
			
			public ConfigurationProxy()
	            {
	            super();
	            addActionListener(this);
	            }
	        
	        /*
	         * Visual Proxy Methods
	         */
	        public javax.swing.JComponent getComponent()
	            {
	            return this;
	            }
	        
	        public void updateProxy(Object data)
	            {
				// The flag suppresses the action event that setSelected may fire, so a refresh is
				// not written back as a user change.
				updating = true;
	            setSelected(GSPGLFeature.this.enabled);
				updating = false;
	            }
	            
	            
	        /*
	         * Action Listener Methods
	         */
	        public void actionPerformed(ActionEvent e)
	            {
	            // abort if we're updating
				if (updating) return;                                        
	            
	            // assign
	            if(e.getSource() == this)
					{
	                // This writes the field directly, bypassing setEnabled, so other proxies are
	                // not refreshed.
	                GSPGLFeature.this.enabled = isSelected();
					}
	            }
			}
	}
