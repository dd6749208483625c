package onyx.framework.security;

/**
 * Turns the printer numbers a licence counts (0 to 1023) into printer type IDs. The IDs follow
 * the key viewer's own fallback naming: printer number n is type 0x1200 + n.
 */
public class PrinterID {

    private static final long FIRST_PRINTER_ID = 0x1200;

    private static PrinterID instance;

    private PrinterID() {
    }

    public static synchronized PrinterID getInstance() {
        if (instance == null)
            instance = new PrinterID();
        return instance;
    }

    public long printerNumToID(int num) {
        // Printer number 5 gives 0x1205 (4613). Nothing checks the 0 to 1023 range, so other
        // numbers map the same way.
        return FIRST_PRINTER_ID + num;
    }
}
