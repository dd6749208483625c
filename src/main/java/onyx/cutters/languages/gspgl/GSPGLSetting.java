package onyx.cutters.languages.gspgl;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectMethod;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

public class GSPGLSetting
	implements IVisualProxyProvider
		{
        /**
         * Key under which this setting's configuration view is requested.
         */
        public static final UIProperty CONFIGURATION_UI =
            new UIProperty("onyx.cutters.languages.gspgl.GSPGLSetting.CONFIGURATION_UI");
        
        /*
         * Instance Data
         */
        
        // The ID of this setting
        private GSPGLSetting.ID settingID;
        
		// The value of the setting.
		float value;
		
		// The minimum value of the setting.
		float minimumValue;
		
		// The maximum value of the setting.
		float maximumValue;
		
		// The amount this setting is incremented or decremented.
		float increment;
		
		// Whether this setting is user-configurable
		boolean userConfigurable;
		
		private transient VisualProxyManager proxyManager;
		private transient IActiveObjectDelegate activeDelegate;
		
		/*
		 * Constructors
		 */
		
		// Private 'null' constructor.  Only creates the transients.
		private GSPGLSetting()
			{
			//
			// Create all a priori transients
			//
			
			initTransients();
			}
			
		// Public constructor.
		public GSPGLSetting(	// ID
								final GSPGLSetting.ID settingID,
								// The initial value for this setting
								final float value,
								// The minimum adjustable setting value. 
								final float minimumValue,
								// The maximum adjustable setting value.
								final float maximumValue,
								// The increment that this setting is incremented or decremented
								final float increment,
								// Whether the user can configure this setting	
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
			
			this.settingID = settingID;
			this.value = value;
			this.minimumValue = minimumValue;
			this.maximumValue = maximumValue;
			this.increment = increment;
			this.userConfigurable = userConfigurable;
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
		 * Visual Proxy Methods
		 */
		public javax.swing.JComponent createProxy(	final UIProperty property,
                                                    final UIType type)
            {
            return proxyManager.addProxy(new ConfigurationProxy());
            }
		
		/*
		 * Configuration
		 */
		 
		 public boolean isUserConfigurable() { return userConfigurable; }
		 
		 /*
		  * Value Setter
		  */
		  final void setValue(final float newValue)
		  	{
			// hand the call to the active delegate if it queues it
			if (activeDelegate.queueActiveMethod(new IActiveObjectMethod()
				{
				public void callActiveMethod()
					{
                    if (activeDelegate.queueSynchronousMethod(this)) return;
					synchronized(activeDelegate)
						{
						setValue(newValue);
						}
					}
				}))
				{
				// queued
				return;
				}
		    	// The value is stored before the proxies refresh so each spinner shows it.
		    	value = newValue;
		    proxyManager.updateProxies();
		  	}

		  
		/*
		 * Commands
		 */
		 
		public ByteString toByteString()
			{
			// Byte layout is a two-byte token then the value; e.g. SPEED gives 94, 1 and the four
			// float bytes.
			ByteString bytes = new ByteString(32);
			switch(settingID)	// Tokens
				{
				case SPEED:	
					bytes.add(94)
					     .add(1); break;
					     
				case ACCELERATION:
					bytes.add(94)
					     .add(2);
					break;
				case FORCE:	
					bytes.add(94)
					     .add(3)
					     ; break;
					     
				case OFFSET:
					bytes.add(94)
					     .add(4);
					break;
				
				case POUNCE:
					bytes.add(92)
					     .add(0); break;
				
				// MAXIMUM_SETTINGS yields an empty byte string with no token.
				default:	return new ByteString(32);
				}
			
			// POUNCE sends its value truncated to one byte plus a 0 pad, e.g. 2.7 gives 2, 0,
			// instead of four float bytes.
			if(settingID == ID.POUNCE)
				{
				return bytes.add((Float.valueOf(value)).byteValue())
					 		.add(0);  // pad value
				}
			else
				{				 		  // value
				return bytes.add(ConvertFloat((Float.valueOf(value)).floatValue()));   	
				}
			
			}

			
		/*
		 * Information methods
		 */
		
		public String getName() { return getSettingName(settingID); }
	    public String getUnits() { return getUnitName(settingID); }
		
		/*
		 * Private methods which converts a float to a ByteString
		 */
		private static ByteString ConvertFloat (final float value)
		{
			// Get the integer value of the float bits
			final int bits = (new Float (value)).hashCode();
			
			final ByteString bytes = new ByteString(4);
			// Big-endian order: most significant byte first; e.g. 1.0f (0x3F800000) gives 3F, 80,
			// 00, 00.
			bytes.add (bits >> 24);
			bytes.add (bits >> 16);
			bytes.add (bits >> 8);
			bytes.add (bits);
			return bytes;
			}
			
		/*
		 * Private members which convert from settings to Strings
		 */
		private static String getSettingName(GSPGLSetting.ID id)
			{
			switch(id)
				{
				case SPEED:	return GSPGL.getString("gspglsetting_speed"); 
				
				case ACCELERATION:	return GSPGL.getString("gspglsetting_acceleration");
					
				case FORCE:	return GSPGL.getString("gspglsetting_force");
				
				case OFFSET: return GSPGL.getString("gspglsetting_offset");
					
				case POUNCE: return GSPGL.getString("gspglsetting_pounce");
				
				}
			return "";
			}
		private static String getUnitName(GSPGLSetting.ID id)
			{
			switch(id)
				{
				case SPEED:	return "in/s"; 
				
				case ACCELERATION:	return "g";
					
				case FORCE:	return "ounces";
				
				case OFFSET: return "inches";
					
				case POUNCE: return "g";
				
				}
			return "";
			}
		
		/*
		 * Setting IDs
		 */
		enum ID
			{
			/**
			 * Order here differs from the token numbers; toByteString maps by name, not ordinal.
			 */
			SPEED,
			FORCE,
            ACCELERATION,
			OFFSET,
			POUNCE,
			MAXIMUM_SETTINGS
			}
		
		/*
		 * Spinner proxy for editing this setting's value
		 */
		class ConfigurationProxy
			extends JSpinner
			implements ChangeListener, IVisualProxy
			{
			// The model which manages this spinner
			SpinnerNumberModel model;
			
			// Whether or not we are updating the proxy.  
			// We check this whenever we receive an action,
			// and abort the action if we're updating
		    private boolean updating = false;
			
			public ConfigurationProxy()
	            {
	            super();
	            // The spinner's range and step come from the setting at creation; the model holds
	            // float values.
	            model = new SpinnerNumberModel(GSPGLSetting.this.value, GSPGLSetting.this.minimumValue,
	            		GSPGLSetting.this.maximumValue, GSPGLSetting.this.increment);
	            setOpaque(false);
	            setModel(model);
	            addChangeListener(this);
				// Non-configurable settings show a disabled spinner, and stateChanged also ignores
				// them.
				setEnabled(GSPGLSetting.this.userConfigurable);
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
				// Guards against the model's change event being taken as a user edit during
				// refresh.
				updating = true;
	            model.setValue(Float.valueOf(GSPGLSetting.this.value).floatValue());
				updating = false;
	            }
	            
	            
	        /*
	         * Change Listener Method
	         */
	        public void stateChanged(ChangeEvent e)
	            {
	            // abort if we're updating
				if (updating) return;                                        
	            
	            // reassign
	            if((e.getSource() == this) && (GSPGLSetting.this.userConfigurable))
					GSPGLSetting.this.setValue(((Number)getValue()).floatValue());
	            }
			}
	}
