/*
 * Wraps one native print object, known by a long handle that create returns for a printer name and
 * that stays live until destroy zeroes it. Each Java-side call forwards that handle to a native
 * method of the same name. start, scanlineReady and processArray first check an abort flag that
 * abortCallback sets, and throw PrintAbortException once it is set. setCurrentStatus and
 * setErrorMessage store progress and error text, which the getters return. The static initializer
 * loads the native library and binds its methods before any instance is built.
 */
package onyx.core.printer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.exception.PrintAbortException;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.printer.exception.PrintException;

public class PrintBridge {
    private static final String NATIVE_LIBRARY = "OnxJNI";

    /**
     * Atomic, so a set made on one thread is seen by print calls on another. Nothing shown clears
     * it, so once set, every later start, scanlineReady and processArray call throws.
     */
    private final AtomicBoolean aborted = new AtomicBoolean(false);
    private double spoolProgress = 0.0d;
    private double printProgress = 0.0d;
    private boolean spooling = false;
    private boolean printToRipQueue = false;
    private String errorMessage;

    static {
        // Natives are registered only when the library loads. A failed registration, including
        // UnsatisfiedLinkError, is logged instead of thrown, so class initialization still reaches
        // InitIDs.
        if (DllLoader.load(NATIVE_LIBRARY)) {
            try {
                RegisterNatives();
            }
            catch (Exception | UnsatisfiedLinkError ex) {
                ErrorLog.getInstance().logError(ex.getMessage());
            }
        }

        // called even when the library could not be loaded
        InitIDs();
    }

    /**
     * Zero means the native object is already destroyed. Reads and the reset in destroy happen
     * under the instance lock.
     */
    @GuardedBy("this") private long nativePtr;

    static PrintBridge createPrintObject(String printer) {
        return new PrintBridge(create(printer));
    }

    private PrintBridge(long printBridge) {
        this.nativePtr = printBridge;
    }

    /**
     * Starts the native print job with the given driver properties, which
     * are passed on as XML.
     * 
     * @param properties DataTree with printer driver properties
     * @param printer buffer handed to the native code
     * @param arraySize size handed to the native code
     */
    void start(DataTree properties, ByteBuffer printer, int arraySize) throws PrintException {
        if (aborted.get()) {
            throw new PrintAbortException("Printer driver aborted printing");
        }

        // The match ignores case, so "TRUE" and "true" both turn spooling on. A null or any other
        // value leaves the flag as it was. Nothing here sets it back to false.
        String spool = properties.getNodeValue("spool_print");
        if (spool != null && spool.equalsIgnoreCase("true")) {
            spooling = true;
        }

        // The local variable shadows the field of the same name, so the assignment needs this.
        String printToRipQueue = properties.getNodeValue("print_to_ripqueue");
        if (printToRipQueue != null && printToRipQueue.equalsIgnoreCase("true")) {
            this.printToRipQueue = true;
        }

        // The driver properties reach native code as XML bytes. If storing fails, the stack trace
        // is printed and start goes on with whatever bytes the data object holds.
        ByteArrayDO dataObject = new ByteArrayDO();
        try {
            properties.storeDataTree(dataObject, new XMLDataTreeStrategy());
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        byte[] binary = dataObject.getByteArray();
        start(nativePtr, binary, printer, arraySize);
    }

    /**
     * Passes a null buffer and a size of 0 to the native start.
     */
    void start(DataTree properties) throws PrintException {
        start(properties, null, 0);
    }

    private native void start(long printBridge, byte[] packet,
                      ByteBuffer printer, int arraySize) throws PrintException;

    private static native void RegisterNatives();

    private static native long create(String printer);

    void scanlineReady(int pageNumber) throws PrintException {
        if (aborted.get()) {
            throw new PrintAbortException("Printer driver aborted printing");
        }
        scanlineReady(nativePtr, pageNumber);
    }

    private native void scanlineReady(long printPtr, int pageNumber) throws PrintException;

    void processArray(byte[] array, int zero) throws PrintException {
        if (aborted.get()) {
            throw new PrintAbortException("Printer driver aborted printing");
        }
        processArray(nativePtr, array, zero);
    }

    private native void processArray(long printPtr, byte[] array, int zero) throws PrintException;

    /**
     * finish, getDotCount and cancel skip the abort check, so they still reach native code after
     * an abort.
     */
    void finish() {
        finish(nativePtr);
    }

    private native void finish(long printPtr);

    public String getDotCount() {
        return getDotCount(nativePtr);
    }

    private native String getDotCount(long printPtr);

    void cancel() {
        cancel(nativePtr);
    }

    private native void cancel(long printPtr);

    private static native void InitIDs();

    /**
     * The zero check makes repeated calls harmless. For example, an explicit destroy followed by
     * finalize frees the native object once, because the second call sees 0.
     */
    public synchronized void destroy() {
        if (nativePtr != 0) {
            destroy(nativePtr);
            nativePtr = 0;
        }
    }

    private native void destroy(long printPtr);

    /**
     * Destroy native object when garbage collected
     */
    @Override
    protected void finalize() throws Throwable {
        // Frees the native object at collection time if no explicit destroy has run yet.
        destroy();
        super.finalize();
    }

    // marks the print job as aborted; later print calls throw
    boolean abortCallback() {
        aborted.set(true);
        return true;
    }

    /**
     * Both progress values are replaced together on each call.
     */
    void setCurrentStatus(double spoolProgress, double printProgress) {
        this.spoolProgress = spoolProgress;
        this.printProgress = printProgress;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    double getPrintProgress() {
        return printProgress;
    }

    double getSpoolProgress() {
        return spoolProgress;
    }

    boolean isSpooling() {
        return spooling;
    }

    boolean isPrintToRipQueue() {
        return printToRipQueue;
    }
}
