package onyx.core.printer;

import java.util.Collection;
import java.util.LinkedList;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.Definitions.ServerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;

/**
 * <p>
 * This is a list of print methods that can be used when printing documents.
 */
public enum PrintMethod {

    /**
     * No print method is available.
     */
    NONE,

    /**
     * Direct printing to a printer device.
     */
    PRINT_DIRECT,

    /**
     * Send a RIP'ed print job to the Onyx RIP Queue.
     */
    RIP_QUEUE,

    /**
     * Write the job to an image file.
     */
    IMAGE_WRITER,

    /**
     * Use the system driver to print.
     */
    SYSTEM_DRIVER,

    /**
     * Print screen rendering of the document.
     */
    SCREEN_PRINTER;

    /**
     * Returns a collection of supported print methods. Only the printing
     * methods that are licensed or enabled by application properties are
     * returned.
     * 
     * @return a collection of supported print methods
     */
    public static Collection<PrintMethod> getSupportedPrintMethods() {
        // Insertion order matters: getAppPrintMethod falls back to the first entry, so
        // PRINT_DIRECT, when allowed, wins over RIP_QUEUE and the property-driven methods.
        LinkedList<PrintMethod> methods = new LinkedList<PrintMethod>();

        // Layout checks its layout print feature; every other application checks the server print
        // feature instead.
        if ((OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_PRINT)) ||
            (OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) == false && OnyxSecurityManager.getProvider().isServerFeatureSupported(ServerFeature.SERVERFEATURE_PRINT))) {
            methods.add(PRINT_DIRECT);
        }

        // For Layout the RIP queue needs its layout feature; elsewhere it needs the RIP
        // application to be supported.
        if ((OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE)) ||
            (OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) == false && OnyxSecurityManager.getProvider().isApplicationSupported(Application.APPLICATION_RIP))) {
            methods.add(RIP_QUEUE);
        }

        // check the application properties, see if we want to include the
        // screen printer
        String value = OnyxApp.getProperty("allow_print_method_screen");
        // Boolean.valueOf is true only for "true", ignoring case; any other text leaves the method
        // out.
        if (value != null && Boolean.valueOf(value)) {
            methods.add(SCREEN_PRINTER);
        }

        // check the application properties, see if we want to include the
        // system driver
        value = OnyxApp.getProperty("allow_print_method_systemdriver");
        if (value != null && Boolean.valueOf(value)) {
            methods.add(SYSTEM_DRIVER);
        }

        value = OnyxApp.getProperty("allow_image_writer");
        if (value != null && Boolean.valueOf(value)) {
            methods.add(IMAGE_WRITER);
        }

        return methods;
    }

    /**
     * Gets the current print method being used by the application.
     * 
     * @return the current print method
     */
    public static PrintMethod getAppPrintMethod() {
        // With no stored property PRINT_DIRECT is assumed; a stored name that is not a constant
        // makes valueOf throw IllegalArgumentException.
        PrintMethod method = PrintMethod.valueOf(OnyxApp.getProperty("print_method", PRINT_DIRECT.toString()));
        Collection<PrintMethod> supportedMethods = PrintMethod.getSupportedPrintMethods();

        if (supportedMethods.size() == 0) {
            return NONE;
        }

        // make sure method is supported
        if (supportedMethods.contains(method) == false) {
            // An unsupported stored method is replaced by the first supported one, and the stored
            // property is left unchanged.
            method = supportedMethods.iterator().next();
        }
        boolean directSupported = supportedMethods.contains(PrintMethod.PRINT_DIRECT);

        // check that the selected method is still allowed
        switch (method) {
        case SYSTEM_DRIVER:
            String value = OnyxApp.getProperty("allow_print_method_systemdriver");
            if (value == null || Boolean.valueOf(value) == false) {
                return directSupported ? PRINT_DIRECT: PrintMethod.IMAGE_WRITER;
            }
            break;
        case SCREEN_PRINTER:
            value = OnyxApp.getProperty("allow_print_method_screen");
            if (value == null || Boolean.valueOf(value) == false) {
                return directSupported ? PRINT_DIRECT: PrintMethod.IMAGE_WRITER;
            }
            break;
        case RIP_QUEUE:
            if (OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE) == false) {
                return directSupported ? PRINT_DIRECT: PrintMethod.IMAGE_WRITER;
            }
            break;
        }
        return method;
    }

    /**
     * Sets the current application print method. This is a global printing
     * method that will be used app wide when printing documents. No check is
     * made to determine whether or not the method is supported. It is up to
     * the caller to determine whether or not the method is allowed to be set.
     * 
     * @param printMethod a print method to use for all print operations within
     * the current application
     */
    public static void setAppPrintMethod(PrintMethod printMethod) {
        // A null method throws a NullPointerException here.
        OnyxApp.setProperty("print_method", printMethod.toString());
    }
}
