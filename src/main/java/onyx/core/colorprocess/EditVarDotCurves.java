/*
 * Wraps native routines from the jcolorprocess library that edit and export the variable-dot
 * curves of an ink configuration. The static block loads the library and registers its natives
 * once per class load, and any failure leaves loaded false, so each public method returns its
 * fallback (null or 0) without touching native code. Ink configurations cross the native boundary
 * as XML text: toXMLString on the way out and fromXMLString on the way back. Editing goes through
 * the lazily created singleton from getInstance, while exporting is static and needs no instance.
 */
package onyx.core.colorprocess;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.printer.InkConfig;

public class EditVarDotCurves {
	@GuardedBy("EditVarDotCurves.class") 
	static private EditVarDotCurves instance;	

	static private final String NATIVE_LIBRARY = "jcolorprocess";
	/**
	 * Set once by the static block and read by every public method as the gate for native calls.
	 */
	static private boolean loaded=false;;
	
    static{
    	loaded = DllLoader.load(NATIVE_LIBRARY );
    	if(loaded){
    		try{
    			RegisterNatives();
    		}catch(Throwable e){
    			// Catching Throwable also covers link errors raised during registration, so the
    			// class still loads and simply reports itself unavailable.
    			loaded = false;
    		}
    	}
    }
    
    // Instance variables
    private long objPtr = 0L;
    
    // Prevent calling constructor 
    private EditVarDotCurves(){
    	if(loaded && objPtr == 0L){
       	}
     }
    
    // Synchronized access to object
    static synchronized public EditVarDotCurves getInstance(){
    	if(instance == null){
    		instance = new EditVarDotCurves();
    	}
        return instance;
    }
    

	/**
	 * Returns null when the library is unavailable, when serialising gives null or empty XML, or
	 * when the editor hands back null or empty text. A native exception goes to cleanupError,
	 * which shows, logs and rethrows it as ColorProcessException, so the final return null is
	 * reached only on non-exception paths.
	 */
	public InkConfig displayVarDotCurvesEditor(InkConfig inkConfig) throws ColorProcessException{
		if(!loaded) return null;
		String xmlStr = InkConfig.toXMLString(inkConfig);
		String newXmlStr="";
		if(xmlStr != null && xmlStr.length() > 0){
			try{
				newXmlStr=editVarDotCurves(xmlStr);
				if(newXmlStr != null && newXmlStr.length() > 0){
					return InkConfig.fromXMLString(newXmlStr);
				}
			}catch(Exception e){
				cleanupError( e.getMessage() );
			}
		}
		return null;
	}

//========================================================================
    /**
     * Exports the variable dot curves of the ink configuration to a file.
	 * @return the native status, or 0 if unavailable or on error.
     */
	static public int exportVarDotCurves(InkConfig inkConfig, String fileName) {
		// 0 is both the "not attempted" result and whatever the native call returns, so callers
		// cannot tell the two apart.
		int stat = 0;
		if(!loaded) return stat;
		String xmlStr = InkConfig.toXMLString(inkConfig);
		if(xmlStr != null && fileName != null && !fileName.isEmpty()){
			try{
				stat=exportVarDotCurves(xmlStr, fileName);
			}catch(Exception e){
				// Unlike the editor path, export failures are only logged: no dialog, no
				// exception, and stat stays 0.
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
		return stat;
	}
	
//========================================================================
    //Exception handler for routines that throw exceptions
	private void cleanupError(String errMsg) throws ColorProcessException{
		
		// Display and log error
		MessageDialog msgBox = new MessageDialog(OnyxApp.getOwningFrame(), errMsg, "", 0);
		msgBox.showDialog(true);
		
		ErrorLog.getInstance().logError(errMsg);

		// Always throws, so no caller continues past a call to cleanupError.
		throw new ColorProcessException(errMsg);
	}

 	public boolean isAvailable(){
		return loaded;
	}

//========================================================================
// The following are native methods.
	private static native String editVarDotCurves(String inkConfigXmlStr) throws Exception;
	private static native int exportVarDotCurves(String inkConfigXmlStr, String filename) throws Exception;
	private static native void RegisterNatives();
//========================================================================


}
